package app.search

import android.view.ViewTreeObserver

/**
 * Watches the alert dialog's scrolling content. When a layout pass changes the dialog's height
 * (content added, keyboard, rotation), the window size is worked out again so it stays within the
 * screen.
 */
class GlobalLayoutListener(private val fragment: AlertDialogFragment) : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Height at the last pass that was acted on. Acting only on a change stops a relayout loop.
     */
    private var lastHeight = 0

    override fun onGlobalLayout() {
        val dialog = fragment.dialog ?: return
        val decor = dialog.window?.decorView ?: return
        if (decor.height != lastHeight) {
            lastHeight = decor.height
            fragment.applyWindowSize(dialog)
        }
    }
}
