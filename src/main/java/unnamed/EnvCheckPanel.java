/*
 * Draws an environment-check panel from top to bottom: a subtitle, one row per CheckResult in
 * checks, an overall status card, a diagnostic-log card, a fix-log card, and a row holding a fix
 * button and a test button. All of it happens in the single method t, which reads the qr3 holders
 * passed to the constructor each time it runs, so every section reflects what those holders
 * contain at that moment. Click handling is done by objects built inside t and handed on:
 * LogCopyAction for the two copy targets, ToggleAction for expand/collapse, UiActionTask for the
 * fix button and RunAction for the test button. The isChinese flag picks one of two texts for
 * every label.
 */
package unnamed;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

// Environment check panel: status icons + results + test button
public final class EnvCheckPanel implements s12 {
    /**
     * Set once at construction and copied into zh inside t. It selects between the two text
     * variants and is one of the inputs to the dirty checks for the copy and test actions.
     */
    public final boolean isChinese;
    public final EnvHost host;
    public final Context context;
    /**
     * checks is read as a List of CheckResult and testing is only passed to Checks.isRunning.
     * envReady is read as a Boolean that may be null, diagnosticLog and fixLog are read as
     * Strings, logExpanded is unboxed so it must hold a non-null Boolean, and fixing is only
     * passed to Checks.isActive.
     */
    public final qr3 checks;
    public final qr3 testing;
    public final qr3 envReady;
    public final qr3 diagnosticLog;
    public final qr3 logExpanded;
    public final qr3 fixLog;
    public final qr3 fixing;
    /**
     * Never read directly in t. It is handed to UiActionTask and RunAction, and it is one of the
     * inputs checked by dirty3 and dirty4.
     */
    public final ResultProvider actions;

    /**
     * Stores references only; no holder is read until t runs.
     */
    public EnvCheckPanel(boolean isChinese, EnvHost host, Context context, qr3 checks, qr3 testing, qr3 envReady, qr3 diagnosticLog, qr3 logExpanded, qr3 fixLog, qr3 fixing, ResultProvider actions) {
        this.isChinese = isChinese;
        this.host = host;
        this.context = context;
        this.checks = checks;
        this.testing = testing;
        this.envReady = envReady;
        this.diagnosticLog = diagnosticLog;
        this.logExpanded = logExpanded;
        this.fixLog = fixLog;
        this.fixing = fixing;
        this.actions = actions;
    }

    @Override
    public final Object t(Object obj, Object obj2, Object obj3) {
        l32 composer = (l32) obj2;
        int flags = (Integer) obj3;
        cj5 rowArrangement = bo2.e;
        uy columnAlignment = d80.s0;
        eo columnArrangement = bo2.b;
        vy rowAlignment = d80.r0;
        // Drawing happens only when composer.S returns true. Its second argument is false only
        // when bit 0x10 is set and bit 0x01 is clear. Flags 16 gives 16 & 0x11 = 16, so false;
        // flags 17 gives 17 and flags 0 gives 0, both true.
        if (composer.S(flags & 1, (flags & 0x11) != 16)) {
            co3 pad = ao2.D(u85.a, 14.0F, 12.0F);
            // The outer column uses the same column arrangement and alignment as the log and fix
            // cards below. Its d0 sequence is matched by the last of the four composer.r() calls
            // at the end of the method.
            tn0 column = rn0.a(columnArrangement, columnAlignment, composer, 0);
            int keyHash = Long.hashCode(composer.T);
            t64 locals = composer.l();
            co3 materialized = ue0.J(composer, pad);
            nr0.h.getClass();
            js0 node = mr0.b;
            // This run of steps from d0 to the five n56 calls is repeated for every container
            // below. composer.S chooses between k with the node factory and n0. The n56 calls then
            // pass the policy, locals, key hash and materialized modifier in the same order each
            // time.
            composer.d0();
            if (composer.S) {
                composer.k(node);
            } else {
                composer.n0();
            }
            n56.c(mr0.f, composer, column);
            n56.c(mr0.e, composer, locals);
            n56.c(mr0.g, composer, Integer.valueOf(keyHash));
            n56.b(composer, mr0.h);
            n56.c(mr0.d, composer, materialized);

            boolean zh = isChinese;
            String subtitle = zh
                    ? "\u4e00\u952e\u68c0\u6d4b\u6743\u9650\u3001\u5de5\u5177\u94fe\u3001\u7ec8\u7aef\u73af\u5883\u662f\u5426\u5c31\u7eea"
                    : "Check permissions, tools, and terminal environment";
            ks5 subtitleStyle = ((s16) composer.j(v16.a)).l;
            tr5.b(subtitle, null, ((kn0) composer.j(mn0.a)).s, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, subtitleStyle, composer, 0, 0, 131066);
            yn3 modifierBase = yn3.a;
            // Separates the subtitle from the check list with a 10F value. The same bo2.h call is
            // used with 6F, 8F, 4F and 10F to space the later cards.
            bo2.h(composer, u85.c(modifierBase, 10.0F));

            // This local shadows the field of the same name, as testing and envReady do just
            // below. Later reads, such as the test label's isEmpty check, go through these locals.
            sg5 checks = this.checks;
            boolean listEmpty = ((List) checks.getValue()).isEmpty();
            qr3 testing = this.testing;
            sg5 envReady = this.envReady;
            b42 monoFont = im5.c;
            // With an empty list, neither the rows nor the status card are drawn; the else branch
            // only makes an a0/s pair. The test button then shows Start Test.
            if (!listEmpty) {
                // Two a0 calls are made here. Their s() partners come after the loop and after the
                // status card. Every a0 in this method is followed in the same branch by s() or
                // p(false), including branches that draw nothing.
                composer.a0(1578963365);
                composer.a0(-1057445053);
                // getValue is read again rather than reusing the read behind listEmpty. Each
                // CheckResult becomes one row, in list order.
                Iterator it = ((List) checks.getValue()).iterator();
                while (it.hasNext()) {
                    CheckResult check = (CheckResult) it.next();
                    co3 padV = ao2.E(u85.a, 0.0F, 3.0F, 1);

                    // Row items are spaced by 8F. The composer.r() at the end of the loop body
                    // matches this row's d0 sequence.
                    nu4 rowPolicy = mu4.a(new go(8.0F, new db2(6)), rowAlignment, composer, 54);
                    int rowKeyHash = Long.hashCode(composer.T);
                    t64 rowLocals = composer.l();
                    co3 materialized2 = ue0.J(composer, padV);
                    nr0.h.getClass();
                    js0 factory2 = mr0.b;
                    composer.d0();
                    if (composer.S) {
                        composer.k(factory2);
                    } else {
                        composer.n0();
                    }
                    n56.c(mr0.f, composer, rowPolicy);
                    n56.c(mr0.e, composer, rowLocals);
                    n56.c(mr0.g, composer, Integer.valueOf(rowKeyHash));
                    n56.b(composer, mr0.h);
                    n56.c(mr0.d, composer, materialized2);

                    // The running check comes first: while Checks.isRunning(testing) is true,
                    // every row shows the running icon, even rows whose passed is TRUE.
                    // check.passed must be non-null because equals is called on it. Any value
                    // other than TRUE keeps the default icon.
                    String checkIcon = "\u274c";
                    if (Checks.isRunning(testing)) {
                        checkIcon = "\u23f3";
                    } else if (check.passed.equals(Boolean.TRUE)) {
                        checkIcon = "\u2705";
                    }
                    eh5 typography = v16.a;
                    tr5.b(checkIcon, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((s16) composer.j(typography)).l, composer, 0, 0, 131070);

                    String checkName = check.name;
                    ks5 bodyStyle = ((s16) composer.j(typography)).l;
                    long nameColor;
                    // The name color follows the same order as the icon: running gives color s,
                    // passed gives color a, and everything else gives color w. Each branch is
                    // wrapped in its own a0/p(false) pair.
                    if (Checks.isRunning(testing)) {
                        composer.a0(1810280891);
                        nameColor = ((kn0) composer.j(mn0.a)).s;
                        composer.p(false);
                    } else if (check.passed.equals(Boolean.TRUE)) {
                        composer.a0(1810285618);
                        nameColor = ((kn0) composer.j(mn0.a)).a;
                        composer.p(false);
                    } else {
                        composer.a0(1810287216);
                        nameColor = ((kn0) composer.j(mn0.a)).w;
                        composer.p(false);
                    }
                    tr5.b(checkName, new a83(1.0F, true), nameColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, bodyStyle, composer, 0, 0, 131064);

                    String detail = check.detail;
                    // A null detail draws nothing and ends with p(false). Any non-null detail,
                    // including an empty string, is drawn in monoFont with color s and ends with
                    // s().
                    if (detail == null) {
                        composer.a0(-826677129);
                        composer.p(false);
                    } else {
                        composer.a0(-826677128);
                        ks5 detailStyle = ((s16) composer.j(typography)).o;
                        tr5.b(detail, null, ((kn0) composer.j(mn0.a)).s, 0L, null, monoFont, 0L, null, 0L, 2, false, 1, 0, detailStyle, composer, 0, 24960, 110458);
                        composer.s();
                    }

                    composer.r();
                }
                composer.s();

                // The status card needs both conditions: no test running, and envReady holding a
                // non-null value. So during a run, or before any run has set envReady, the card is
                // hidden while the rows remain.
                if (!Checks.isRunning(testing) && (Boolean) envReady.getValue() != null) {
                    composer.a0(1580318902);
                    bo2.h(composer, u85.c(modifierBase, 6.0F));
                    co3 cornerShape1 = n11.f(u85.b(modifierBase), bt4.a(6.0F));

                    // envReady is read again at each use. Calling getClass() on a null reference
                    // throws NullPointerException, so these reads rely on the null check in the
                    // condition above.
                    Boolean readyValue = (Boolean) envReady.getValue();
                    readyValue.getClass();
                    long bgTint;
                    // true tints the card background with color b() and false with color w, both
                    // through gn0.b at 0.08F.
                    if (readyValue) {
                        composer.a0(-1057393186);
                        bgTint = gn0.b(((kn0) composer.j(mn0.a)).b(), 0.08F);
                        composer.s();
                    } else {
                        composer.a0(-1057390338);
                        bgTint = gn0.b(((kn0) composer.j(mn0.a)).w, 0.08F);
                        composer.s();
                    }
                    co3 padded = ao2.D(m63.n(bgTint, cornerShape1), 10.0F, 8.0F);

                    nu4 rowPaddingAlt = mu4.a(new go(8.0F, new db2(6)), rowAlignment, composer, 54);
                    int statusKeyHash = Long.hashCode(rm.w(composer));
                    t64 statusLocals = composer.z();
                    co3 materialized3 = ue0.J(composer, padded);
                    nr0.h.getClass();
                    js0 factory3 = mr0.b();
                    composer.d0();
                    if (composer.D()) {
                        composer.k(factory3);
                    } else {
                        composer.n0();
                    }
                    n56.c(mr0.d(), composer, rowPaddingAlt);
                    n56.c(mr0.f(), composer, statusLocals);
                    n56.c(mr0.c(), composer, Integer.valueOf(statusKeyHash));
                    n56.b(composer, mr0.a());
                    n56.c(mr0.e(), composer, materialized3);

                    Boolean readyFinal = (Boolean) envReady.getValue();
                    readyFinal.getClass();
                    // Icon, text and color all follow the same envReady value. true gives the pass
                    // icon, Environment ready and color b(). false gives the warning icon, the
                    // text pointing to the log below, and color w.
                    String statusIcon = readyFinal.booleanValue() ? "\u2705" : "\u26a0\ufe0f";
                    eh5 typography = v16.a;
                    tr5.b(statusIcon, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((s16) composer.j(typography)).k, composer, 0, 0, 131070);

                    Boolean readyForText = (Boolean) envReady.getValue();
                    readyForText.getClass();
                    String statusText = readyForText.booleanValue()
                            ? (zh ? "\u73af\u5883\u6b63\u5e38\uff0c\u5de5\u5177\u94fe\u5df2\u5c31\u7eea" : "Environment ready")
                            : (zh ? "\u90e8\u5206\u9879\u76ee\u5f02\u5e38\uff0c\u8bf7\u67e5\u770b\u4e0b\u65b9\u65e5\u5fd7\u8be6\u60c5" : "Some checks failed, see log below");

                    ks5 statusStyle = ((s16) composer.j(typography)).l;
                    h02 baseWeight = h02.v;
                    h02 msgMedium = x21.z();
                    Boolean statusFlag = (Boolean) envReady.getValue();
                    statusFlag.getClass();
                    long statusColor;
                    if (statusFlag) {
                        composer.a0(714346956);
                        statusColor = ((kn0) composer.j(mn0.a)).b();
                        composer.s();
                    } else {
                        composer.a0(714349354);
                        statusColor = ((kn0) composer.j(mn0.a)).w;
                        composer.s();
                    }
                    tr5.b(statusText, null, statusColor, 0L, msgMedium, null, 0L, null, 0L, 0, false, 0, 0, statusStyle, composer, 1572864, 0, 131002);

                    // Matches the status row's d0 sequence. The s() right after it pairs with this
                    // branch's a0, and the s() after the else pairs with the first a0 made before
                    // the loop.
                    composer.r();
                    composer.s();
                } else {
                    composer.a0(1581795959);
                    composer.s();
                }
                composer.s();
            } else {
                composer.a0(1581809847);
                composer.s();
            }

            // Diagnostic log card
            qr3 diagnosticLog = this.diagnosticLog;
            // The log card is drawn only when ti5.R0 gives false for the log text and no test is
            // running. It is therefore hidden for the whole of a run and comes back once
            // Checks.isRunning is false.
            boolean logBlank = ti5.R0((String) diagnosticLog.getValue());
            EnvHost host = this.host;
            Context context = this.context;
            qr3 logExpanded = this.logExpanded;
            fv emptySlot = tr0.a;
            // Both branches assign logState and expandedState because RunAction, built for the
            // test button, takes them. Java's definite-assignment rule would reject that
            // constructor call if either branch left them unset.
            sg5 logState;
            sg5 expandedState;
            if (!logBlank && !Checks.isRunning(testing)) {
                composer.a0(1581955640);
                bo2.h(composer, u85.c(modifierBase, 8.0F));
                at4 cornerRadius2 = bt4.a(8.0F);
                co3 cornerShape2 = n11.f(u85.b(modifierBase), cornerRadius2);
                eh5 colors = mn0.a;
                co3 bg = m63.n(gn0.b(((kn0) composer.j(colors)).r, 0.5F), cornerShape2);

                // The non-short-circuit | makes composer.h(host), composer.h(context) and
                // composer.g(zh) all run even after one returns true. dirty is true if any of them
                // does.
                boolean dirty = composer.h(host) | composer.h(context) | composer.g(zh);
                logState = diagnosticLog;
                Object logAction = composer.P();
                // A new LogCopyAction with diagnosticLog and 0 is built when dirty is true or
                // composer.P() returned emptySlot. Otherwise the object P returned is passed on as
                // it is. The fix-log copy below uses the same class with fixLog and 1.
                if (dirty || logAction == emptySlot) {
                    LogCopyAction copyLogFn = new LogCopyAction(host, context, zh, diagnosticLog, 0);
                    composer.k0(copyLogFn);
                    logAction = copyLogFn;
                }
                // The copy action is attached through ng6.h to the card background modifier bg.
                // The toggle action below is attached to the label's own modifier; both calls use
                // the argument 15.
                co3 finalPadding = ao2.C(ng6.h(bg, false, null, (d12) logAction, 15), 10.0F);

                tn0 columnPadding2 = rn0.a(columnArrangement, columnAlignment, composer, 0);
                int logKeyHash = Long.hashCode(rm.w(composer));
                t64 logLocals = composer.z();
                co3 materialized4 = ue0.J(composer, finalPadding);
                nr0.h.getClass();
                js0 factory4 = mr0.b();
                composer.d0();
                if (composer.D()) {
                    composer.k(factory4);
                } else {
                    composer.n0();
                }
                n56.c(mr0.d(), composer, columnPadding2);
                n56.c(mr0.f(), composer, logLocals);
                n56.c(mr0.c(), composer, Integer.valueOf(logKeyHash));
                n56.b(composer, mr0.a());
                n56.c(mr0.e(), composer, materialized4);

                co3 filledModifier = u85.b(modifierBase);
                // The header row uses rowArrangement, unlike the check rows, which use an
                // arrangement spaced by 8F.
                nu4 headerRow = mu4.a(rowArrangement, rowAlignment, composer, 54);
                int headerKeyHash = Long.hashCode(rm.w(composer));
                t64 headerLocals = composer.z();
                co3 headerMaterialized = ue0.J(composer, filledModifier);
                js0 headerFactory = mr0.b();
                composer.d0();
                if (composer.D()) {
                    composer.k(headerFactory);
                } else {
                    composer.n0();
                }
                n56.c(mr0.d(), composer, headerRow);
                n56.c(mr0.f(), composer, headerLocals);
                n56.c(mr0.c(), composer, Integer.valueOf(headerKeyHash));
                n56.b(composer, mr0.a());
                n56.c(mr0.e(), composer, headerMaterialized);

                String labelText = zh ? "\ud83d\udccb \u8bca\u65ad\u65e5\u5fd7\uff08\u70b9\u51fb\u590d\u5236\uff09" : "\ud83d\udccb Diagnostic Log (tap to copy)";
                eh5 typography = v16.a;
                ks5 bodyMedium = ((s16) composer.j(typography)).a();
                h02 baseWeight = h02.v;
                h02 boldMedium = x21.x();
                tr5.b(labelText, null, ((kn0) composer.j(colors)).a(), 0L, boldMedium, null, 0L, null, 0L, 0, false, 0, 0, bodyMedium, composer, 1572864, 0, 131002);

                // logExpanded is unboxed with booleanValue(), so it must hold a non-null Boolean.
                // The label reads Collapse when it is true and Expand when it is false.
                boolean expanded = ((Boolean) logExpanded.getValue()).booleanValue();
                String toggleLabel = expanded ? (zh ? "\u6536\u8d77" : "Collapse") : (zh ? "\u5c55\u5f00" : "Expand");
                ks5 bodyMedium2 = ((s16) composer.j(typography)).a();
                long primaryColor = ((kn0) composer.j(colors)).b();

                Object toggleAction = composer.P();
                // Unlike the copy actions, ToggleAction is rebuilt only when P returns emptySlot,
                // never because an input changed. It takes only logExpanded and the constant 2.
                if (toggleAction == emptySlot) {
                    toggleAction = new ToggleAction(logExpanded, 2);
                    composer.k0(toggleAction);
                }
                co3 toggleModifier = ng6.h(modifierBase, false, null, (d12) toggleAction, 15);
                expandedState = logExpanded;
                tr5.b(toggleLabel, toggleModifier, primaryColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, bodyMedium2, composer, 0, 0, 131064);

                // Matches the header row's d0 sequence. The card column is matched by the r()
                // after the log text.
                composer.r();

                bo2.h(composer, u85.c(modifierBase, 4.0F));

                // Collapsed view shows only the last 6 lines
                String outputLog;
                // When expanded, the full diagnosticLog string is used unchanged.
                if ((Boolean) expandedState.getValue()) {
                    outputLog = (String) logState.getValue();
                } else {
                    outputLog = e25.e0(e25.i0(ti5.V0((String) logState.getValue()), 6), "\n");
                }

                // Only the collapsed text is passed through pu1.k with the literal "\n..."; when
                // expanded, contentText is outputLog itself.
                String contentText = ((Boolean) expandedState.getValue()).booleanValue() ? outputLog : pu1.k(outputLog, "\n...");

                ks5 bodySmall = ((s16) composer.j(typography)).a();
                // Drawn in monoFont with oy.C(16), the same settings used for the fix-log text.
                tr5.b(contentText, null, ((kn0) composer.j(colors)).a(), 0L, null, monoFont, 0L, null, oy.C(16), 0, false, 0, 0, bodySmall, composer, 0, 48, 128890);

                composer.r();
                composer.s();
            } else {
                logState = diagnosticLog;
                expandedState = logExpanded;
                composer.a0(1584107319);
                composer.s();
            }

            // Fix log card
            bo2.h(composer, u85.c(modifierBase, 10.0F));
            qr3 fixLog = this.fixLog;
            // The fix card follows the diagnostic card's pattern, but it hides while
            // Checks.isActive(fixing) is true rather than during a test. It has no collapse step:
            // the whole fixLog string is drawn.
            boolean fixLogBlank = ti5.R0((String) fixLog.getValue());
            qr3 fixing = this.fixing;
            if (!fixLogBlank && !Checks.isActive(fixing)) {
                composer.a0(1584293164);
                bo2.h(composer, u85.c(modifierBase, 8.0F));

                at4 cornerRadius3 = bt4.a(8.0F);
                co3 cornerShape3 = n11.f(u85.b(modifierBase), cornerRadius3);
                eh5 colors = mn0.a;
                co3 padded2 = ao2.C(m63.n(gn0.b(((kn0) composer.j(colors)).r, 0.5F), cornerShape3), 10.0F);

                tn0 fixColumnPolicy = rn0.a(columnArrangement, columnAlignment, composer, 0);
                int fixKeyHash = Long.hashCode(rm.w(composer));
                t64 fixLocals = composer.z();
                co3 materialized5 = ue0.J(composer, padded2);
                nr0.h.getClass();
                js0 factory5 = mr0.b();
                composer.d0();
                if (composer.D()) {
                    composer.k(factory5);
                } else {
                    composer.n0();
                }
                n56.c(mr0.d(), composer, fixColumnPolicy);
                n56.c(mr0.f(), composer, fixLocals);
                n56.c(mr0.c(), composer, Integer.valueOf(fixKeyHash));
                n56.b(composer, mr0.a());
                n56.c(mr0.e(), composer, materialized5);

                co3 fixRow = u85.b(modifierBase);
                nu4 fixHeaderRow = mu4.a(rowArrangement, rowAlignment, composer, 54);
                int fixHeaderKeyHash = Long.hashCode(rm.w(composer));
                t64 fixHeaderLocals = composer.z();
                co3 fixHeaderMaterialized = ue0.J(composer, fixRow);
                js0 fixHeaderFactory = mr0.b();
                composer.d0();
                if (composer.D()) {
                    composer.k(fixHeaderFactory);
                } else {
                    composer.n0();
                }
                n56.c(mr0.d(), composer, fixHeaderRow);
                n56.c(mr0.f(), composer, fixHeaderLocals);
                n56.c(mr0.c(), composer, Integer.valueOf(fixHeaderKeyHash));
                n56.b(composer, mr0.a());
                n56.c(mr0.e(), composer, fixHeaderMaterialized);

                String diagText = zh ? "\ud83d\udd27 \u4fee\u590d\u65e5\u5fd7" : "\ud83d\udd27 Fix Log";
                eh5 typography = v16.a;
                ks5 fixLabelStyle = ((s16) composer.j(typography)).a();
                h02 baseWeight = h02.v;
                h02 fixFont = x21.x();
                tr5.b(diagText, null, ((kn0) composer.j(colors)).a(), 0L, fixFont, null, 0L, null, 0L, 0, false, 0, 0, fixLabelStyle, composer, 1572864, 0, 131002);

                String copyLabel = zh ? "\u70b9\u51fb\u590d\u5236" : "Copy";
                ks5 caption2 = ((s16) composer.j(typography)).a();
                long primaryColor2 = ((kn0) composer.j(colors)).b();

                // dirty2 uses the same three inputs as dirty. This copy action is attached only to
                // the Copy label's modifier, not to the card background.
                boolean dirty2 = composer.h(host) | composer.h(context) | composer.g(zh);
                Object copyFixAction = composer.P();
                if (dirty2 || copyFixAction == emptySlot) {
                    LogCopyAction copyFixFn = new LogCopyAction(host, context, zh, fixLog, 1);
                    composer.k0(copyFixFn);
                    copyFixAction = copyFixFn;
                }
                tr5.b(copyLabel, ng6.h(modifierBase, false, null, (d12) copyFixAction, 15), primaryColor2, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, caption2, composer, 0, 0, 131064);

                composer.r();
                bo2.h(composer, u85.c(modifierBase, 4.0F));

                String fixLogContent = (String) fixLog.getValue();
                ks5 caption = ((s16) composer.j(typography)).a();
                tr5.b(fixLogContent, null, ((kn0) composer.j(colors)).a(), 0L, null, monoFont, 0L, null, oy.C(16), 0, false, 0, 0, caption, composer, 0, 48, 128890);

                composer.r();
                // This 10F spacer sits inside the shown branch. When the fix card is hidden, only
                // the 10F spacer before the card's condition separates the log card from the
                // buttons.
                bo2.h(composer, u85.c(modifierBase, 10.0F));
                composer.s();
            } else {
                composer.a0(1586210359);
                composer.s();
            }

            // Action buttons row
            co3 buttonRowModifier = u85.b(modifierBase);
            // The two buttons share one row spaced 10F apart. Each button's modifier starts from
            // ou4.a(1.0F), with a 10F corner from bt4.a.
            nu4 rowPadding2 = mu4.a(new go(10.0F, new db2(6)), d80.q0, composer, 6);
            int buttonRowKeyHash = Long.hashCode(rm.w(composer));
            t64 buttonRowLocals = composer.z();
            co3 materialized6 = ue0.J(composer, buttonRowModifier);
            nr0.h.getClass();
            js0 factory6 = mr0.b();
            composer.d0();
            if (composer.D()) {
                composer.k(factory6);
            } else {
                composer.n0();
            }
            n56.c(mr0.d(), composer, rowPadding2);
            n56.c(mr0.f(), composer, buttonRowLocals);
            n56.c(mr0.c(), composer, Integer.valueOf(buttonRowKeyHash));
            n56.b(composer, mr0.a());
            n56.c(mr0.e(), composer, materialized6);

            co3 fillModifier = n11.f(ou4.a(1.0F), bt4.a(10.0F));
            long fixBgTint;
            // The fix button is enabled only when neither a fix nor a test is running. The same
            // condition picks color c() at 0.1F for the tint; otherwise color q at 0.05F is used.
            // fixClickable repeats the condition for the click.
            if (!Checks.isActive(fixing) && !Checks.isRunning(testing)) {
                composer.a0(130730434);
                fixBgTint = gn0.b(((kn0) composer.j(mn0.a)).c(), 0.1F);
                composer.s();
            } else {
                composer.a0(130727746);
                fixBgTint = gn0.b(((kn0) composer.j(mn0.a)).q, 0.05F);
                composer.s();
            }
            co3 fixButtonBackground = m63.n(fixBgTint, fillModifier);

            boolean fixClickable = !Checks.isActive(fixing) && !Checks.isRunning(testing);
            ResultProvider actions = this.actions;
            // dirty3 leaves out zh because UiActionTask takes no language flag. It takes actions,
            // fixing, fixLog, context and 0.
            boolean dirty3 = composer.h(actions) | composer.h(context);
            Object fixAction = composer.P();
            if (dirty3 || fixAction == emptySlot) {
                UiActionTask fixFn = new UiActionTask(actions, fixing, fixLog, context, 0);
                composer.k0(fixFn);
                fixAction = fixFn;
            }
            co3 fixButton = ng6.h(fixButtonBackground, fixClickable, null, (d12) fixAction, 14);

            wy boxAlignment = d80.l0;
            tk3 fixBoxPolicy = i20.d(boxAlignment, false);
            int fixBoxKeyHash = Long.hashCode(rm.w(composer));
            t64 fixBoxLocals = composer.z();
            co3 fixBoxMaterialized = ue0.J(composer, fixButton);
            js0 factory7 = mr0.b();
            composer.d0();
            if (composer.D()) {
                composer.k(factory7);
            } else {
                composer.n0();
            }
            n56.c(mr0.d(), composer, fixBoxPolicy);
            n56.c(mr0.f(), composer, fixBoxLocals);
            n56.c(mr0.c(), composer, Integer.valueOf(fixBoxKeyHash));
            n56.b(composer, mr0.a());
            n56.c(mr0.e(), composer, fixBoxMaterialized);

            nu4 fixContentRow = mu4.a(new go(6.0F, new db2(6)), rowAlignment, composer, 54);
            int fixContentKeyHash = Long.hashCode(rm.w(composer));
            t64 fixContentLocals = composer.z();
            co3 fixContentMaterialized = ue0.J(composer, modifierBase);
            js0 fixContentFactory = mr0.b();
            composer.d0();
            if (composer.D()) {
                composer.k(fixContentFactory);
            } else {
                composer.n0();
            }
            n56.c(mr0.d(), composer, fixContentRow);
            n56.c(mr0.f(), composer, fixContentLocals);
            n56.c(mr0.c(), composer, Integer.valueOf(fixContentKeyHash));
            n56.b(composer, mr0.a());
            n56.c(mr0.e(), composer, fixContentMaterialized);

            // While a fix is active, a running icon is placed before the label inside the button's
            // content row.
            if (Checks.isActive(fixing)) {
                composer.a0(1915873979);
                tr5.b("\u23f3", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((s16) composer.j(v16.a)).k, composer, 6, 0, 131070);
                composer.s();
            } else {
                composer.a0(1915979689);
                composer.s();
            }

            String fixLabel;
            // An active fix wins. Otherwise, a fixLog for which ti5.R0 is false gives Fix Again,
            // and anything else gives Attempt Fix. So once a fix has written output, the button
            // keeps offering Fix Again after the fix ends.
            if (Checks.isActive(fixing)) {
                fixLabel = zh ? "\u4fee\u590d\u4e2d\u2026" : "Fixing\u2026";
            } else if (!ti5.R0((String) fixLog.getValue())) {
                fixLabel = zh ? "\ud83d\udd27 \u518d\u6b21\u4fee\u590d" : "\ud83d\udd27 Fix Again";
            } else {
                fixLabel = zh ? "\ud83d\udd27 \u5c1d\u8bd5\u4fee\u590d" : "\ud83d\udd27 Attempt Fix";
            }

            ks5 fixBodyStyle = j61.B(composer).m;
            h02 baseWeight = h02.v;
            h02 fixBold = x21.x();
            long fixTextColor;
            // The text is color a() while fixing and c() otherwise, matching the c() tint of the
            // enabled button.
            if (Checks.isActive(fixing)) {
                composer.a0(754559977);
                fixTextColor = j61.w(composer).a();
                composer.s();
            } else {
                composer.a0(754562657);
                fixTextColor = j61.w(composer).c();
                composer.s();
            }
            tr5.b(fixLabel, null, fixTextColor, 0L, fixBold, null, 0L, null, 0L, 0, false, 0, 0, fixBodyStyle, composer, 1572864, 0, 131002);

            // These two r() calls match the fix content row and the fix box. The button row stays
            // open for the test button.
            composer.r();
            composer.r();

            co3 padHorizontal = n11.f(ou4.a(1.0F), bt4.a(10.0F));
            long testBgTint;
            // The test button depends only on testing: running gives color q at 0.05F and a
            // disabled click, otherwise color b() at 0.1F. A running fix does not disable it,
            // whereas a running test does disable the fix button.
            if (Checks.isRunning(testing)) {
                composer.a0(131453442);
                testBgTint = gn0.b(j61.w(composer).q, 0.05F);
                composer.s();
            } else {
                composer.a0(131456098);
                testBgTint = gn0.b(j61.w(composer).b(), 0.1F);
                composer.s();
            }
            co3 testButtonBackground = m63.n(testBgTint, padHorizontal);

            boolean testClickable = !Checks.isRunning(testing);
            // dirty4 includes zh because RunAction takes it, along with actions, testing, checks,
            // envReady, logState, expandedState and context.
            boolean dirty4 = composer.h(actions) | composer.h(context) | composer.g(zh);
            Object runTestAction = composer.P();
            if (dirty4 || runTestAction == emptySlot) {
                RunAction runFn = new RunAction(actions, testing, checks, envReady, logState, expandedState, context, zh, 0);
                composer.k0(runFn);
                runTestAction = runFn;
            }
            // Only the test button's modifier goes through ao2.E with 12.0F, the same helper that
            // is called with 3.0F for each check row.
            co3 finalButton = ao2.E(ng6.h(testButtonBackground, testClickable, null, (d12) runTestAction, 14), 0.0F, 12.0F, 1);

            tk3 testBoxPolicy = i20.d(boxAlignment, false);
            int testBoxKeyHash = Long.hashCode(rm.w(composer));
            t64 testBoxLocals = composer.z();
            co3 wrapped = ue0.J(composer, finalButton);
            js0 factory8 = mr0.b();
            composer.d0();
            if (composer.D()) {
                composer.k(factory8);
            } else {
                composer.n0();
            }
            n56.c(mr0.d(), composer, testBoxPolicy);
            n56.c(mr0.f(), composer, testBoxLocals);
            n56.c(mr0.c(), composer, Integer.valueOf(testBoxKeyHash));
            n56.b(composer, mr0.a());
            n56.c(mr0.e(), composer, wrapped);

            nu4 testContentRow = mu4.a(new go(6.0F, new db2(6)), rowAlignment, composer, 54);
            int testContentKeyHash = Long.hashCode(rm.w(composer));
            t64 testContentLocals = composer.z();
            co3 testContentMaterialized = ue0.J(composer, modifierBase);
            js0 testContentFactory = mr0.b();
            composer.d0();
            if (composer.D()) {
                composer.k(testContentFactory);
            } else {
                composer.n0();
            }
            n56.c(mr0.d(), composer, testContentRow);
            n56.c(mr0.f(), composer, testContentLocals);
            n56.c(mr0.c(), composer, Integer.valueOf(testContentKeyHash));
            n56.b(composer, mr0.a());
            n56.c(mr0.e(), composer, testContentMaterialized);

            if (Checks.isRunning(testing)) {
                composer.a0(1038900292);
                tr5.b("\u23f3", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, j61.B(composer).k, composer, 6, 0, 131070);
                composer.s();
            } else {
                composer.a0(1039006002);
                composer.s();
            }

            String testLabel;
            // Running gives Testing…, an empty checks list gives Start Test, and a list with
            // results gives Re-test.
            if (Checks.isRunning(testing)) {
                testLabel = zh ? "\u8bca\u65ad\u4e2d\u2026" : "Testing\u2026";
            } else if (((List) checks.getValue()).isEmpty()) {
                testLabel = zh ? "\ud83d\ude80 \u5f00\u59cb\u8bca\u65ad" : "\ud83d\ude80 Start Test";
            } else {
                testLabel = zh ? "\ud83d\udd04 \u91cd\u65b0\u8bca\u65ad" : "\ud83d\udd04 Re-test";
            }

            ks5 testBodyStyle = j61.B(composer).m;
            h02 testBold = x21.x();
            long testTextColor;
            if (Checks.isRunning(testing)) {
                composer.a0(1557554560);
                testTextColor = j61.w(composer).a();
                composer.s();
            } else {
                composer.a0(1557557239);
                testTextColor = j61.w(composer).b();
                composer.s();
            }
            tr5.b(testLabel, null, testTextColor, 0L, testBold, null, 0L, null, 0L, 0, false, 0, 0, testBodyStyle, composer, 1572864, 0, 131002);

            // These four r() calls match, in reverse order, the test content row, the test box,
            // the button row and the outer column.
            composer.r();
            composer.r();
            composer.r();
            composer.r();
        } else {
            // Reached only when composer.S returns false. Nothing else in t runs, and v36.a is
            // still returned.
            composer.V();
        }
        return v36.a;
    }
}
