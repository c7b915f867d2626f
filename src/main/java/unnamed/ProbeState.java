/*
 * Immutable snapshot of one probed endpoint: its url, whether it is online, its last error, its
 * tool list, and timing and count statistics. equals compares every field, hashCode folds all of
 * them through HashCombiner with multiplier 31, and toString prints them all inside State(...).
 * copyWith builds a new snapshot from an older one, and the flags constructor lets a caller
 * replace chosen arguments with defaults by bit.
 */
package unnamed;

import java.util.List;

public final class ProbeState {
    public final String url;
    public final boolean online;
    public final String lastError;
    public final List tools;
    public final long lastCheckedAt;
    public final long lastLatencyMs;
    public final long probes;
    public final long probeFailures;
    public final long totalLatencyMs;
    public final long maxLatencyMs;

    public ProbeState(String url, boolean online, String lastError, List tools,
                      long lastCheckedAt, long lastLatencyMs, long probes, long probeFailures,
                      long totalLatencyMs, long maxLatencyMs) {
        this.url = url;
        this.online = online;
        this.lastError = lastError;
        this.tools = tools;
        this.lastCheckedAt = lastCheckedAt;
        this.lastLatencyMs = lastLatencyMs;
        this.probes = probes;
        this.probeFailures = probeFailures;
        this.totalLatencyMs = totalLatencyMs;
        this.maxLatencyMs = maxLatencyMs;
    }

    /**
     * Keeps url, probeFailures, totalLatencyMs and maxLatencyMs from state, and takes the tools
     * list, check time, latency and probe count from the arguments. It always sets online to false
     * and lastError to the empty string. For example, a state with probeFailures 2 copied with
     * probes 5 yields probes 5, probeFailures 2 and online false.
     */
    public static ProbeState copyWith(ProbeState state, List list, long checkedMs, long latencyMs, long probes) {
        String url = state.url;
        boolean online = false;
        String lastError = "";
        long updatedProbes      = probes;
        long probeFailures      = state.probeFailures;
        long total = state.totalLatencyMs;
        long max   = state.maxLatencyMs;
        return new ProbeState(url, online, lastError, list, checkedMs, latencyMs, updatedProbes, probeFailures, total, max);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProbeState)) {
            return false;
        }
        ProbeState that = (ProbeState) obj;
        // Fields are compared in declaration order: url, lastError and tools through
        // Objects2.areEqual, and the primitives with ==.
        if (!Objects2.areEqual(this.url, that.url)) {
            return false;
        }
        if (this.online != that.online) {
            return false;
        }
        if (!Objects2.areEqual(this.lastError, that.lastError)) {
            return false;
        }
        if (!Objects2.areEqual(this.tools, that.tools)) {
            return false;
        }
        if (this.lastCheckedAt != that.lastCheckedAt) {
            return false;
        }
        if (this.lastLatencyMs != that.lastLatencyMs) {
            return false;
        }
        if (this.probes != that.probes) {
            return false;
        }
        if (this.probeFailures != that.probeFailures) {
            return false;
        }
        if (this.totalLatencyMs != that.totalLatencyMs) {
            return false;
        }
        return this.maxLatencyMs == that.maxLatencyMs;
    }

    @Override
    public final int hashCode() {
        // url.hashCode is called directly, so url must be non-null here; every other field passes
        // through a HashCombiner helper. maxLatencyMs is added last as Long.hashCode rather than
        // mixed with 31.
        int hash = HashCombiner.combine(this.url.hashCode() * 31, 31, this.online);
        int hash2 = HashCombiner.mixString(this.lastError, hash, 31);
        int hash3 = HashCombiner.mixLong(HashCombiner.mixLong(HashCombiner.mixLong(HashCombiner.mixLong(HashCombiner.mixLong(
                HashCombiner.combineList(this.tools, hash2, 31), 31, this.lastCheckedAt), 31, this.lastLatencyMs),
                31, this.probes), 31, this.probeFailures), 31, this.totalLatencyMs);
        return Long.hashCode(this.maxLatencyMs) + hash3;
    }

    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder("State(url=");
        result.append(this.url);
        result.append(", online=");
        result.append(this.online);
        result.append(", lastError=");
        result.append(this.lastError);
        result.append(", tools=");
        result.append(this.tools);
        result.append(", lastCheckedAt=");
        result.append(this.lastCheckedAt);
        result.append(", lastLatencyMs=").append(this.lastLatencyMs).append(", probes=");
        result.append(this.probes);
        result.append(", probeFailures=").append(this.probeFailures).append(", totalLatencyMs=");
        result.append(this.totalLatencyMs);
        result.append(", maxLatencyMs=");
        result.append(this.maxLatencyMs);
        result.append(")");
        return result.toString();
    }

    public ProbeState(String url, boolean online, String lastError, List tools,
                      long lastCheckedAt, long lastLatencyMs, long probes, long probeFailures,
                      long totalLatencyMs, int flags) {
        // Each set bit replaces one argument with a default. Bit 1 sets url to the empty string, 2
        // sets online to false, 4 sets lastError to empty and 8 sets tools to an empty list. Bits
        // 16, 64, 128, 256 and 512 set lastCheckedAt, lastLatencyMs, probes, probeFailures and
        // totalLatencyMs to 0. maxLatencyMs is always 0 through this constructor. For example,
        // flags 6 keeps url but clears online and lastError.
        this(
                (flags & 1) != 0 ? "" : url,
                (flags & 2) != 0 ? false : online,
                (flags & 4) != 0 ? "" : lastError,
                (flags & 8) != 0 ? kotlin.collections.CollectionsKt.emptyList() : tools,
                (flags & 16) != 0 ? 0L : lastCheckedAt,
                (64 & flags) != 0 ? 0L : lastLatencyMs,
                (128 & flags) != 0 ? 0L : probes,
                (256 & flags) != 0 ? 0L : probeFailures,
                (flags & 512) != 0 ? 0L : totalLatencyMs,
                0L
        );
    }
}
