/*
 * Renders three labelled info rows (state, uptime and keepalive) inside a settings group. Labels
 * follow the localization flag, and row colors follow the values. The composer may skip the whole
 * body.
 */
package unnamed;

public final class ConnectionStatusContent implements ComposeAction {

   public final LocaleStrings localization;
   public final String stateName;
   public final long uptimeMillis;
   public final boolean keepAliveEnabled;


   public ConnectionStatusContent(LocaleStrings loc, String stateNameEn, long uptimeMs, boolean keepAlive) {
      this.localization = loc;
      this.stateName = stateNameEn;
      this.uptimeMillis = uptimeMs;
      this.keepAliveEnabled = keepAlive;
   }

   @Override
   public final Object invoke(Object $this$SettingsGroup, Object $composer, Object $changed) {
      ScopeHolder group = (ScopeHolder)$this$SettingsGroup;
      Composer2 composer = (Composer2)$composer;
      int i = (Integer)$changed;
      // The body runs unless bit 16 of the changed mask is set and bit 0 is clear; in that case
      // the composer skips to the group end.
      if(composer.shouldExecute(i & 1, (i & 17) != 16)) {
         boolean useChinese = this.localization.useChinese;
         String stateLabel = useChinese ? "\u72b6\u6001" : "State";
         String state = this.stateName;
         // Only the exact, case-sensitive text RUNNING gets the active color, and a null state
         // name throws a NullPointerException here.
         InfoRows.row(stateLabel, state, state.equals("RUNNING") ? StatusColors.ACTIVE : StatusColors.INACTIVE, composer, 0);
         String uptimeLabel = useChinese ? "\u8fd0\u884c" : "Uptime";
         long totalSeconds = this.uptimeMillis / 1000L;
         long hours = totalSeconds / 3600L;
         long minutes = totalSeconds % 3600L / 60L;
         long seconds = totalSeconds % 60L;
         String uptime;
         // Example: 3,723,000 ms gives 3723 s, which prints as 1h 2m 3s; 125,000 ms gives 2m 5s;
         // 45,000 ms gives 45s. Once hours appear, zero minutes still print, as in 1h 0m 0s.
         if (hours > 0L) {
            uptime = hours + "h " + minutes + "m " + seconds + "s";
         } else if (minutes <= 0L) {
            uptime = seconds + "s";
         } else {
            uptime = minutes + "m " + seconds + "s";
         }
         InfoRows.row(uptimeLabel, uptime, ((ThemeColors) composer.consume(ThemeLocals.COLORS)).textColor, composer, 0);
         String keepAliveLabel = useChinese ? "\u4fdd\u6d3b" : "Keepalive";
         boolean keepAlive = this.keepAliveEnabled;
         InfoRows.row(keepAliveLabel, keepAlive ? "ON" : "OFF", keepAlive ? StatusColors.ACTIVE : ColorUtils.fromArgb(4287532691L), composer, 0);
      } else {
         composer.skipToGroupEnd();
      }

      return UnitValue.INSTANCE;
   }
}
