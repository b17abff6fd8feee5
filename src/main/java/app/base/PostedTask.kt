package app.base

import androidx.fragment.app.Fragment

/**
 * Retries QueueFragment.showChildFragment once the back stack was not empty: posted 500 ms later
 * with the same arguments.
 */
class PostedTask(
    val fragment: QueueFragment,
    val aft: Fragment?,
    val showFra: OverlayFragment?,
    val tag: String?
) : Runnable {
    override fun run() {
        // A fragment that left its activity meanwhile shows nothing.
        if (fragment.activity == null || !fragment.isAdded) {
            return
        }
        fragment.showChildFragment(aft, showFra, tag)
    }
}
