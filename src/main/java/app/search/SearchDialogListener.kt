package app.search

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.inputmethod.InputMethodManager
import app.animation3.GroupChildSelectFragment

/**
 * Runs when a panel dialog appears. Kind 0 is the search dialog: the search field takes the focus
 * and the keyboard opens for it. Kind 1 is the room link panel: on API 29 and later a panel
 * opened with a translation starts transparent and is animated in here.
 */
class SearchDialogListener(private val target: Any, private val kind: Int) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        when (kind) {
            0 -> {
                val fragment = target as SearchTextDialogFragment
                val field = fragment.autoCompleteView
                field.requestFocus()
                val imm = field.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT)
            }
            else -> {
                val fragment = target as GroupChildSelectFragment
                if (Build.VERSION.SDK_INT >= 29 && fragment.translationY >= 0) {
                    fragment.animateView(fragment.fragmentView, true, fragment.translationY, dialog)
                }
            }
        }
    }
}
