/*
 * Extends BaseConfig under another name without declaring any members of its own.
 */
package unnamed;

public interface ConfigProvider extends BaseConfig {
}
