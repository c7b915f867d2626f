/*
 * A ChangeStore that holds nothing: it accepts and handles nothing, finds no handler, lists no
 * entries, reports itself empty, ignores start and end events and prints as an empty string.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyHandler extends ChangeStore {
    @Override
    public final boolean accepts(final Change change) {
        return false;
    }

    @Override
    public final boolean handles(final Transform transform) {
        return false;
    }

    @Override
    public final Removal findHandler(final Transform transform) {
        // Returns null rather than a Removal, so callers must check the result before using it.
        return null;
    }

    @Override
    public final List listChildren(final KeyType key) {
        // The shared raw immutable empty list; adding to it throws UnsupportedOperationException.
        return Collections.EMPTY_LIST;
    }

    @Override
    public final List listAll() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public final void onStart(final Change change) {

    }

    @Override
    public final void onEnd(final Transform transform) {

    }

    @Override
    public final String toString() {
        return "";
    }
}
