/*
 * Starts an update check when invoked, unless one is already running. It sets the checking flag,
 * clears the result text, shows a status message in Chinese or English, and launches
 * UpdateAndAnimScaleTask in the given scope. The task receives the manager, the callback and the
 * same state holders. Nothing here resets the flag, so later invocations stay ignored until other
 * code clears it.
 */
package unnamed;

public final class UpdateCheckRunner extends FunctionReferenceBase implements Supplier2 {
    public final LocaleStrings $uiText;
    public final CoroutineScope2 $scope;
    public final MutableValue $updateChecking;
    public final MutableValue $updateResultText;
    public final MutableValue $updateStatusText;
    public final UpdateManager $updateManager;
    public final Invokable $onResult;
    public final MutableValue $updateAvailable;

    public UpdateCheckRunner(LocaleStrings uiText, CoroutineScope2 scope, MutableValue updateChecking, MutableValue updateResultText, MutableValue updateStatusText, UpdateManager updateManager, Invokable onResult, MutableValue updateAvailable) {
        // The superclass receives the owner class, the name checkUpdates and the JVM signature of
        // the referenced function.
        super(0, Illuminant.class, "checkUpdates", "SettingsUpdatesPage$checkUpdates(Lcom/welverex/mcp/UiText;Lkotlinx/coroutines/CoroutineScope;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Lcom/welverex/mcp/core/GitHubUpdateManager;Lkotlin/jvm/functions/Function1;Landroidx/compose/runtime/MutableState;)V", 0);
        this.$uiText = uiText;
        this.$scope = scope;
        this.$updateChecking = updateChecking;
        this.$updateResultText = updateResultText;
        this.$updateStatusText = updateStatusText;
        this.$updateManager = updateManager;
        this.$onResult = onResult;
        this.$updateAvailable = updateAvailable;
    }

    @Override // unnamed.Supplier2
    public final Object invoke() {
        String string;
        // Ignored while a check is already running
        if (!((Boolean) this.$updateChecking.getValue()).booleanValue()) {
            // The flag is set before the launch, so a second invocation made while the task runs
            // does nothing.
            this.$updateChecking.setValue(true);
            this.$updateResultText.setValue("");
            // isChinese picks the Chinese or the English status string.
            if (this.$uiText.isChinese) {
                string = "\u6b63\u5728\u68c0\u67e5 GitHub Releases…";
            } else {
                string = "Checking GitHub Releases…";
            }
            this.$updateStatusText.setValue(string);
            CoroutineLauncher.launch(this.$scope, null, null, new UpdateAndAnimScaleTask(this.$updateManager, this.$onResult, this.$uiText, this.$updateAvailable, this.$updateStatusText, this.$updateResultText, this.$updateChecking, null), 3);
        }
        // Returns the unit value whether or not a check was started.
        return UnitValue.INSTANCE;
    }
}
