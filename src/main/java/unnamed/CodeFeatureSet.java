/*
 * Mutable holder of a CodeFeature enum set that starts empty, reports the CODE_FEATURES key and
 * prints its contents as CodeFeatures{...}.
 */
package unnamed;

import java.util.EnumSet;

public final class CodeFeatureSet implements Removal {
    public final EnumSet features = EnumSet.noneOf(CodeFeature.class);

    @Override
    public final Transform getFeatureSupport() {
        return KeyType.CODE_FEATURES;
    }

    @Override
    public final String describe() {
        return "CodeFeatures{" + this.features + "}";
    }
}
