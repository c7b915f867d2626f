package unnamed;

/**
 * Always returns ConfigDefaults.STANDARD and holds no state of its own.
 */
public final class DefaultConfigProvider extends ConfigProvider {
    @Override
    public final ConfigDefaults getDefaults() {
        return ConfigDefaults.STANDARD;
    }
}
