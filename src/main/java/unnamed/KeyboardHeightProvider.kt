/*
 * Registers itself as a global layout listener on the window's decor view and, on each layout,
 * compares the root view's height with the bottom of the visible frame, reporting only changes.
 * The window is looked up on every use: a DialogFragment's dialog window when there is one, else
 * the activity's, so start must run once that window exists.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/**
 * Watches the visible frame of the fragment's window, and tells the listener the keyboard's height
 * whenever it changes (0 once the keyboard has closed).
 */
class KeyboardHeightProvider(private val fragment: Fragment) : ViewTreeObserver.OnGlobalLayoutListener {

    interface Listener {
        fun onHeightChanged(padding: Int)
    }

    private var listener: Listener? = null
    private var keyboardHeight = 0

    private val windowView: View
        get() = ((fragment as? DialogFragment)?.dialog?.window ?: fragment.requireActivity().window).decorView

    fun start(): KeyboardHeightProvider {
        windowView.viewTreeObserver.addOnGlobalLayoutListener(this)
        return this
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onGlobalLayout() {
        val view = windowView
        val frame = Rect()
        view.getWindowVisibleDisplayFrame(frame)
        // Example: root height 2400 with visible bottom 1500 gives 900; with the keyboard closed
        // the bottom is 2400, giving 0; maxOf keeps the result from going negative.
        val height = maxOf(0, view.rootView.height - frame.bottom)
        if (height != keyboardHeight) {
            keyboardHeight = height
            listener?.onHeightChanged(height)
        }
    }
}
