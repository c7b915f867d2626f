/*
 * Concrete, empty settings type that adds nothing to SettingsBase's behaviour.
 */
package unnamed;

public final class DefaultSettings extends SettingsBase {}
