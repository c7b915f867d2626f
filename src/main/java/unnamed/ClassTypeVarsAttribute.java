/*
 * Holds two values fixed at construction: a list of type variables and a map of super-type maps.
 * The attribute type it reports is always KeyType.CLASS_TYPE_VARS.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Attribute holding a class's type variables and its super-type maps.
 */
public final class ClassTypeVarsAttribute implements Removal {
	public final List typeVars;
        public final HashMap superMaps;

        static {
            List list = Collections.EMPTY_LIST;
            Map map = Collections.EMPTY_MAP;
        }

        /**
         * Stores both arguments as given, with no null check and no copy, so later changes the
         * caller makes to the list or map show through this attribute.
         */
        public ClassTypeVarsAttribute(List vars, HashMap sm)
		{
            typeVars = vars;
            superMaps = sm;
        }

    @Override
        public Transform getAttributeType() { return KeyType.CLASS_TYPE_VARS; }
        
    /**
     * The output includes the list and map as rendered by their own toString.
     */
    @Override
	public String toString() { return "ClassTypeVarsAttr{"+typeVars+", "
                                       +"super maps: "+superMaps
                                       +"}";
	}
}
