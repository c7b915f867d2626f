/*
 * Performs one UI action, chosen by label, each time compute() runs. Labels 0 and 2 copy a string
 * to the clipboard, and label 1 starts or stops the foreground service and records its state. Any
 * other label resets server stats and increments a counter. Each path returns the Unit instance
 * and shows text localized through LocaleStrings.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welverex.mcp.service.McpForegroundService;

public final class ServiceToggleAction implements Supplier2 {

   /** Selects which action compute() performs. */
   public final int label;
   public final Context context;
   public final LocaleStrings localeConfig;
   /**
    * Holds a String for labels 0 and 2, a Boolean for label 1 and a Number for any other label;
    * compute casts it to match the label.
    */
   public final MutableValue runningState;

   /**
    * Creates the start/stop toggle action, label 1.
    */
   public ServiceToggleAction(Context context, MutableValue runningState, LocaleStrings localeConfig) {
      this.label = 1;
      this.context = context;
      this.runningState = runningState;
      this.localeConfig = localeConfig;
   }

   public ServiceToggleAction(Context context, LocaleStrings localeConfig, MutableValue runningState, int label) {
      super();
      this.label = label;
      this.context = context;
      this.runningState = runningState;
      this.localeConfig = localeConfig;
   }

   @Override
   public final Object compute() {
      switch (label) {
         // Labels 0 and 2 behave the same way: each copies the current string using the localized
         // copied label.
         case 0:
            Context context = this.context;
            LocaleStrings localeConfig = this.localeConfig;
            UtilsKt.copyToClipboard(context, (String) this.runningState.getValue(), localeConfig.copiedLabel);
            return UnitValue.INSTANCE;
         case 1:
            Context context2 = this.context;
            MutableValue runningState = this.runningState;
            LocaleStrings localeConfig2 = this.localeConfig;
            UnitValue unitValue = UnitValue.INSTANCE;
            Object result2;
            // A true value means running, so this branch clears the service's static flag, sends
            // the stop action through startService and records false.
            if (((Boolean) runningState.getValue()).booleanValue()) {
               boolean serviceRunning = McpForegroundService.running;
               context2.getClass();
               McpForegroundService.running = false;
               context2.startService(new Intent(context2, McpForegroundService.class).setAction("com.welverex.mcp.STOP"));
               runningState.setValue(Boolean.FALSE);
               result2 = unitValue;
            } else {
               Object result3;
               try {
                  boolean serviceRunning = McpForegroundService.running;
                  context2.getClass();
                  context2.getApplicationContext().getClass();
                  android.content.Intent action = new Intent(context2, McpForegroundService.class)
                        .setAction("com.welverex.mcp.START");
                  action.getClass();
                  // If this call throws, the state is never set to true and the error is captured
                  // in the wrapper instead.
                  context2.startForegroundService(action);
                  runningState.setValue(Boolean.TRUE);
                  result3 = unitValue;
               } catch (Throwable t) {
                  result3 = new ExceptionWrapper(t);
               }
               // Success shows a short toast and failure a long one. Either way Unit is returned,
               // so the caller does not see the failure.
               if (!(result3 instanceof ExceptionWrapper)) {
                  UnitValue startResult = (UnitValue) result3;
                  String string = localeConfig2.isChinese ? "服务启动中…" : "Starting…";
                  Toast.makeText(context2, string, 0).show();
               }
               if (ResultUtils.exceptionOrNull(result3) != null) {
                  String errorText = localeConfig2.isChinese ? "启动失败" : "Failed to start";
                  Toast.makeText(context2, errorText, 1).show();
               }
               result2 = unitValue;
            }
            return result2;
         case 2:
            Context context3 = this.context;
            LocaleStrings localeConfig3 = this.localeConfig;
            UtilsKt.copyToClipboard(context3, (String) this.runningState.getValue(), localeConfig3.copiedLabel);
            return UnitValue.INSTANCE;
         default:
            Context context4 = this.context;
            LocaleStrings localeConfig4 = this.localeConfig;
            MutableValue runningState2 = this.runningState;
            // If no server is found, the reset is skipped, but the counter is still incremented
            // (for example, 4 becomes 5) and the toast is still shown.
            McpServer mcpServer = Dialogs.findServer(context4);
            if (mcpServer != null) {
               mcpServer.getStats().reset();
            }
            int value = ((Number) runningState2.getValue()).intValue();
            runningState2.setValue(value + 1);
            String resetText = localeConfig4.isChinese ? "隧道统计已重置" : "Tunnel stats reset";
            Toast.makeText(context4, resetText, 0).show();
            return UnitValue.INSTANCE;
      }
   }
}
