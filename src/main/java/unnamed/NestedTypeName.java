/*
 * Names a nested type as the outer and inner names joined by '$', keeping both parts for equality,
 * hashing and component lookup, where the components come from the inner name alone.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

public final class NestedTypeName extends StringKey {

    public final StringKey outer;

    public final StringKey inner;

    public NestedTypeName(StringKey outerName, StringKey innerName) {
        super(JsonResponses.concat(outerName.text, "$", innerName.text));
        this.outer = outerName;
        this.inner = innerName;
        // Mixes both part hashes with the joined text; an inner hash of 1 and an outer hash of 2
        // give 1023 plus the text hash.
        this.hash = (((innerName.hash * 31) + outerName.hash) * 31) + this.text.hashCode();
    }

    @Override
    public List getComponents() {
        return this.inner.getComponents();
    }

    @Override
    public ClassNameRef getInner() {
        return this.inner;
    }

    @Override
    public ClassNameRef getOuter() {
        return this.outer;
    }

    @Override
    public boolean matchesKey(Object obj) {
        if (!super.matchesKey(obj)) {
            return false;
        }
        NestedTypeName o = (NestedTypeName) obj;
        // Equal only when both parts also match, beyond the inherited check.
        return Objects.equals(this.outer, o.outer) && Objects.equals(this.inner, o.inner);
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public String toString() {
        return JsonResponses.concat(this.outer.toString(), "$", this.inner.toString());
    }
}
