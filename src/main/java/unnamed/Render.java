/*
 * Wraps the display of an ApkScanner's content in one composer group. The group is opened with a
 * fixed key, and its body runs or is skipped depending on change flags. When endGroup returns an
 * update holder, a RecomposeLambda is stored in it so the same content can be rendered again.
 */
package unnamed;

/** Renders a scanner's content inside a composition group. */
public final class Render {
    public static final Render INSTANCE = new Render();

    public final void renderContent(ApkScanner scanner, Composer2 composer, int $changed) {
        int $dirty;
        Composer2 $composer = composer;
        $composer.startGroup(1565826668);
        // The scanner's own change bit is 4 when the composer sees it changed and 2 when it does
        // not, and it is merged with the caller's $changed bits.
        $dirty = ($composer.changed((Object) scanner) ? 4 : 2) | $changed;
        if ($composer.shouldExecute($dirty & 1, ($dirty & 3) != 2)) {
            // Passes the scanner's source and cache plus a remembered ContentLambda to
            // ColorConverter.show, with 384 as its own change flags.
            ColorConverter.show((Supplier2) scanner.source, (FlagSettings) scanner.cache, Comparators.rememberLambda(1163527043, new ContentLambda(6, scanner), $composer), $composer, 384);
        } else {
            $composer.skipToGroupEnd();
        }
        Disposable2 t = $composer.endGroup();
        if (t != null) {
            // The lambda keeps $changed, this and scanner, which are the inputs needed to call
            // renderContent again.
            t.onUpdate = new RecomposeLambda($changed, 2, this, scanner);
        }
    }
}
