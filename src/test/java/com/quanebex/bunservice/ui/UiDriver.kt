package com.quanebex.bunservice.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Drives a Compose Activity under Robolectric without the Compose ui-test artifacts (not served):
 * nodes come from the [ViewRootForTest] semantics of the Activity and of the dialogs it shows, and
 * are clicked through their semantics actions. Robolectric never draws, so every step lays out by
 * hand when a layout is pending, and the main looper's clock is moved one frame per step so frame
 * callbacks and coroutine delays run.
 */
object UiDriver {
    private const val FRAME_MS = 16L

    fun root(activity: Activity): ViewRootForTest =
        find(activity.window.decorView) ?: throw AssertionError("no Compose content in ${activity.javaClass.simpleName}")

    private fun find(v: View): ViewRootForTest? {
        if (v is ViewRootForTest) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * The Activity's Compose root and those of the dialogs it shows: a Compose dialog (e.g. an
     * AlertDialog) composes in a window of its own, outside the Activity's decor view.
     */
    private fun roots(activity: Activity): List<ViewRootForTest> =
        listOfNotNull(find(activity.window.decorView)) + dialogRoots()

    private fun dialogRoots(): List<ViewRootForTest> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { d -> d.window?.let { find(it.decorView) } }

    /** One frame: run what is due on the main looper, advance its clock a frame, lay out if needed. */
    fun frame(activity: Activity) {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        looper.idleFor(Duration.ofMillis(FRAME_MS))
        for (r in roots(activity)) if (r.hasPendingMeasureOrLayout) r.measureAndLayoutForTest()
        looper.idle()
    }

    /**
     * Runs frames until [condition] holds or [timeoutMs] of real time pass; real sleeps give the
     * IO threads (DataStore, the server) time to answer.
     */
    fun waitFor(activity: Activity, timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            frame(activity)
            if (condition()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(FRAME_MS)
        }
    }

    fun nodes(activity: Activity): List<SemanticsNode> =
        (listOf(root(activity)) + dialogRoots()).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    /** Text, editable text and content description of a (merged) node. */
    fun texts(node: SemanticsNode): List<String> {
        val c = node.config
        return (c.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            listOfNotNull(c.getOrNull(SemanticsProperties.EditableText)?.text) +
            (c.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())
    }

    fun hasText(activity: Activity, text: String): Boolean = findNode(activity, text) != null

    /** The first node one of whose texts contains [text]; with [clickable], only nodes with a click action. */
    fun findNode(activity: Activity, text: String, clickable: Boolean = false, exact: Boolean = false): SemanticsNode? =
        nodes(activity).firstOrNull { n ->
            (!clickable || n.config.getOrNull(SemanticsActions.OnClick) != null) &&
                texts(n).any { if (exact) it == text else it.contains(text) }
        }

    /** Clicks the clickable node showing [text], then lets one frame pass. */
    fun click(activity: Activity, text: String, exact: Boolean = false) {
        val node = findNode(activity, text, clickable = true, exact = exact)
            ?: throw AssertionError("no clickable node with text '$text' in ${allTexts(activity)}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        frame(activity)
    }

    /** Types [value] into the text field labelled [label], as the keyboard would. */
    fun setText(activity: Activity, label: String, value: String) {
        val node = nodes(activity).firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null && texts(n).any { it.contains(label) }
        } ?: throw AssertionError("no text field '$label' in ${allTexts(activity)}")
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        frame(activity)
    }

    /** Presses the keyboard action (Done, Search...) of the text field labelled [label]. */
    fun imeAction(activity: Activity, label: String) {
        val node = nodes(activity).firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.OnImeAction) != null && texts(n).any { it.contains(label) }
        } ?: throw AssertionError("no text field '$label' in ${allTexts(activity)}")
        node.config[SemanticsActions.OnImeAction].action!!.invoke()
        frame(activity)
    }

    fun allTexts(activity: Activity): List<String> = nodes(activity).flatMap { texts(it) }
}
