/*
 * Holds one shared LocalValue whose default comes from the DefaultValueFactory singleton.
 */
package unnamed;

public abstract class Defaults4
{
	public static final LocalValue DEFAULT_SERIALIZER = new LocalValue(DefaultValueFactory.INSTANCE);
}
