package unnamed;

public final class HttpServerSettings {
    public final String host;
    public final int port;
    public final long connectionIdleTimeoutSeconds;

    public HttpServerSettings(long connectionIdleTimeoutSeconds, int port, String host) {
        // Throws NullPointerException for a null host.
        host.getClass();
        this.host = host;
        this.port = port;
        this.connectionIdleTimeoutSeconds = connectionIdleTimeoutSeconds;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equality covers host, port and timeout, the same fields hashCode uses.
        if (!(obj instanceof HttpServerSettings) || !Objects2.equal(this.host, ((HttpServerSettings) obj).host) || this.port != ((HttpServerSettings) obj).port || this.connectionIdleTimeoutSeconds != ((HttpServerSettings) obj).connectionIdleTimeoutSeconds) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode(false) is a constant term; reuseAddress is always false and is not
        // stored.
        return Boolean.hashCode(false) + HashCombiner.combine(HashUtil2.mix(this.port, this.host.hashCode() * 31, 31), 31, this.connectionIdleTimeoutSeconds);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("HttpServerSettings(host=");
        sb.append(this.host);
        sb.append(", port=");
        sb.append(this.port);
        sb.append(", connectionIdleTimeoutSeconds=");
        // reuseAddress is always printed as false.
        return HashCombiner.appendFinal(this.connectionIdleTimeoutSeconds, ", reuseAddress=false)", sb);
    }
}
