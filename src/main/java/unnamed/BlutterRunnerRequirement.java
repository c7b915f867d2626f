/*
 * Value type holding engineRevision, dartVersion, abi and two boolean flags. Its equality, hash
 * code and text form are derived from all five fields.
 */
package unnamed;

public final class BlutterRunnerRequirement {
    public final String engineRevision;
    public final String dartVersion;
    public final String abi;
    public final boolean compressedPointers;
    public final boolean analysis;

    public BlutterRunnerRequirement(String engineRevision, String dartVersion, String abi, boolean compressedPointers, boolean analysis) {
        this.engineRevision = engineRevision;
        this.dartVersion = dartVersion;
        this.abi = abi;
        this.compressedPointers = compressedPointers;
        this.analysis = analysis;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof BlutterRunnerRequirement) {
                BlutterRunnerRequirement other = (BlutterRunnerRequirement) o;
                // The two version strings are compared through Objects2.areEqual, while abi calls
                // its own equals, so a null abi on this instance throws NullPointerException.
                if (Objects2.areEqual(engineRevision, other.engineRevision)
                        && Objects2.areEqual(dartVersion, other.dartVersion)
                        && this.abi.equals(other.abi)
                        && compressedPointers == other.compressedPointers
                        && analysis == other.analysis) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String engineRevision = this.engineRevision;
        // Fields are folded in declaration order with multiplier 31, and a null string contributes
        // 0; for example, both strings null give result 0 and result2 0.
        int result = (engineRevision == null ? 0 : engineRevision.hashCode()) * 31;
        String dartVersion = this.dartVersion;
        int result2 = (result + (dartVersion != null ? dartVersion.hashCode() : 0)) * 31;
        // HashCombiner mixes in abi and then compressedPointers. The hash of analysis is added
        // last without a further multiply.
        int result3 = HashCombiner.combine(HashCombiner.combine(abi, result2, 31), 31, compressedPointers);
        return Boolean.hashCode(analysis) + result3;
    }

    @Override
    public final String toString() {
        return new StringBuilder("BlutterRunnerRequirement(engineRevision=").append(engineRevision).append(", dartVersion=").append(dartVersion).append(", abi=").append(abi)
                .append(", compressedPointers=").append(compressedPointers).append(", analysis=").append(analysis).append(")").toString();
    }
}
