/*
 * Composes one screen body as three box sections emitted in fixed order, handing the captured
 * host, theme and mutable state holders to three content blocks. The constructor only stores the
 * values. composeLayout splits them: the first six state holders go to SectionContent, the next
 * eight go to DetailSectionContent, and overlay goes to PromptSettingsContent.
 */
package unnamed;

public final class ComposableScreen implements ComposeAction {
   public final LocaleStrings host;
   public final Context4 theme;
   public final MutableValue topBar;
   public final MutableValue sideBar;
   public final MutableValue content;
   public final MutableValue footer;
   public final MutableValue dialog;
   public final MutableValue banner;
   public final MutableValue toolbar;
   public final MutableValue fab;
   public final MutableValue snackbar;
   public final MutableValue drawer;
   public final MutableValue list;
   public final MutableValue detail;
   public final MutableValue search;
   public final MutableValue menu;
   public final MutableValue overlay;

   public ComposableScreen(LocaleStrings host, Context4 theme, MutableValue topBar, MutableValue sideBar, MutableValue content, MutableValue footer, MutableValue dialog, MutableValue banner, MutableValue toolbar, MutableValue fab, MutableValue snackbar, MutableValue drawer, MutableValue list, MutableValue detail, MutableValue search, MutableValue menu, MutableValue overlay) {
      this.host = host;
      this.theme = theme;
      this.topBar = topBar;
      this.sideBar = sideBar;
      this.content = content;
      this.footer = footer;
      this.dialog = dialog;
      this.banner = banner;
      this.toolbar = toolbar;
      this.fab = fab;
      this.snackbar = snackbar;
      this.drawer = drawer;
      this.list = list;
      this.detail = detail;
      this.search = search;
      this.menu = menu;
      this.overlay = overlay;
   }

   @Override
   public final Object composeLayout(Object scope, Object composer, Object changed) {
      Composer2 target = (Composer2) composer;
      int flags = (Integer) changed;
      // Bit 1 of the changed mask, and whether flags & 17 is anything other than 16, decide
      // whether to run; when the composer declines, skipToGroupEnd keeps the previous output.
      if (!target.shouldExecute(flags & 1, (flags & 17) != 16)) {
         target.skipToGroupEnd();
      } else {
         // Each section wraps one content object in a composableBlock with its own constant
         // integer, and the three boxes take the same trailing arguments.
         RouteBuilder.box(null, null, Comparators.composableBlock(-1343581139, new SectionContent(this.host, this.theme, this.topBar, this.sideBar, this.content, this.footer, this.dialog, this.banner, 2), target), target, 384, 3);
         RouteBuilder.box(null, null, Comparators.composableBlock(-1502407132, new DetailSectionContent(this.host, this.theme, this.toolbar, this.fab, this.snackbar, this.drawer, this.list, this.detail, this.search, this.menu), target), target, 384, 3);
         RouteBuilder.box(null, null, Comparators.composableBlock(2089964325, new PromptSettingsContent(this.host, this.theme, this.overlay, 2), target), target, 384, 3);
      }
      // UnitValue.INSTANCE is returned on both paths, since the result carries no data.
      return UnitValue.INSTANCE;
   }
}
