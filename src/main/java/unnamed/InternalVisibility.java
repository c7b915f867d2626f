/*
 * va6 subclass supplying the shared INTERNAL instance, named "internal" and marked as not public
 * API.
 */
package unnamed;

public final class InternalVisibility extends va6 {

    public static final InternalVisibility INTERNAL =
            new InternalVisibility("internal", false);

    public InternalVisibility(String name, boolean isPublicApi) {
        super(name, isPublicApi);
    }
}
