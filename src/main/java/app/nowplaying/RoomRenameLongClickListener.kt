/*
 * On a long press, builds and shows a rename dialog prefilled with the room's current name, which
 * is read from the shared reference. The OK button hands the edit field and room index to
 * InputDialogClickListener, and Cancel dismisses the dialog.
 */
package app.nowplaying

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import app.listeners.InputDialogClickListener
import app.rooms.ByteLimitWatcher
import app.rooms.EditFocusOnShow
import app.rooms.FocusListener
import app.search.AlertDialogFragment
import kotlin.jvm.internal.Ref
import com.dalratix.av.musiccastcontroller.R

class RoomRenameLongClickListener(val fragment: SourceFragment, val index: Int, val ref: Ref.ObjectRef<*>) : View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        // The reference must hold a String; any other content throws a ClassCastException here.
        val oldName = ref.element as String
        val fragment = AlertDialogFragment(this.fragment.activity)
        fragment.setTitle(R.string.text_rename)
        val inflater = this.fragment.requireActivity().layoutInflater
        val mainFragment = inflater.inflate(R.layout.view_roomrename, null)
        val editText1 = mainFragment.findViewById<View>(R.id.editText1) as EditText
        val spinner = mainFragment.findViewById<View>(R.id.spinner1) as Spinner
        // The shared layout's spinner is hidden, so only the text field is shown.
        spinner.visibility = View.GONE
        // The watcher is attached before setText, so the prefilled name also passes through it.
        editText1.addTextChangedListener(ByteLimitWatcher(editText1, 4))
        editText1.setText(oldName)
        fragment.setContentView(mainFragment)
        fragment.setPositiveButton(R.string.text_ok, InputDialogClickListener(this.fragment, index, editText1))
        fragment.setNegativeButton(R.string.text_cancel, DialogDismissListener(0))
        editText1.onFocusChangeListener = FocusListener(fragment, 5)
        fragment.showListener = EditFocusOnShow(editText1, 6)
        fragment.show(this.fragment.parentFragmentManager, "")
        // Returning true consumes the long press, so no ordinary click follows.
        return true
    }
}
