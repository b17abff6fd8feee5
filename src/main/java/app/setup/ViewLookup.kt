package app.setup

import android.view.View

/**
 * Looks up a page view by id below the page root, for the wizard's page bindings.
 */
object ViewLookup {
    @JvmStatic
    fun findChildById(root: View, id: Int): View? = root.findViewById(id)
}
