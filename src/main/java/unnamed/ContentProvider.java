/*
 * Provider interface whose one added method returns the provided content.
 */
package unnamed;

public interface ContentProvider extends BaseProvider {
    ProvidedContent getContent();
}
