package unnamed;

/**
 * Supported security features.
 */
public enum SecurityFeature
{
	/**
	 * Declaration order fixes ordinal(), so reordering changes ordinal values.
	 */
	VERIFY_APP_PACKAGE,

	SECURE_XML_PARSER,
}
