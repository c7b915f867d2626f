package unnamed;

public class Endpoint implements Address {
	public final AddressType type;
	public String host;
	public int port;

	public Endpoint() {
		super();
		this.type = AddressType.DEFAULT;
		this.host = "0.0.0.0";
		this.port = 80;
	}

	@Override
	public final int getPort() {
		return this.port;
	}

	@Override
	public final String getHost() {
		return this.host;
	}

	@Override
	public final AddressType getType() {
		return this.type;
	}

	@Override
	public final String toString() {
		return this.type.name + " " + this.host + ":" + this.port;
	}
}
