/*
 * Builds a dialog fragment from one layout inflated in the Context constructor, with a title,
 * message, list, custom content and up to three buttons, each revealed by its own setter before
 * show(). onCreateDialog() wraps that already built rootView in a Dialog, sizes the window through
 * applyWindowSize(), and attaches the key and show listeners held in the public fields, so those
 * fields must be set before the dialog is created. Button clicks go through onClick(), which
 * forwards them to the stored DialogInterface listener and then dismisses the fragment. show()
 * sets the shown flag and onDismiss() clears it. The layout listener added to the scroll view's
 * observer is removed again in onDestroy().
 */
package app.search

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import app.res.ContextColors

import app.rooms.Checks

import app.ui.util.UiHelper

import com.dalratix.av.musiccastcontroller.R

import java.util.ArrayList

/**
 * Custom alert dialog built from one inflated layout. Every section starts GONE and is shown only
 * when its setter is called. Use the Context constructor: the no-arg one leaves rootView unset, so
 * onResume() and onCreateDialog() throw UninitializedPropertyAccessException.
 */
class AlertDialogFragment()
    : DialogFragment(), View.OnClickListener {

    companion object {
        const val NO_FLAGS = 0
    }

    private var contentLayout: LinearLayout? = null
    var cancelListener: DialogInterface.OnCancelListener? = null
    private var buttonsLayout: View? = null
    /**
     * Hides Fragment.getContext(). It is set by the Context constructor, or from activity in
     * onCreateDialog() when still null, and every setter that resolves a string, adapter or color
     * reads it with !!.
     */
    private var context: Context? = null
    var dismissListener: DialogInterface.OnDismissListener? = null
    var keyListener: DialogInterface.OnKeyListener? = null
    /**
     * setListItems() and both setSingleChoiceItems() overloads share this list, so a later call
     * replaces the adapter and listener set by an earlier one.
     */
    var listView: ListView? = null
    var messageView: TextView? = null
        private set
    private var negativeButton: AppCompatButton? = null
    private var negativeListener: DialogInterface.OnClickListener? = null
    @JvmField
    var neutralButton: AppCompatButton? = null
    private var neutralListener: DialogInterface.OnClickListener? = null
    private var positiveButton: AppCompatButton? = null
    private var positiveListener: DialogInterface.OnClickListener? = null
    private var scrollView: ScrollView? = null
    /**
     * True from a successful show() call until onDismiss.
     */
    @JvmField var shown: Boolean = false
    @JvmField
    var showListener: DialogInterface.OnShowListener? = null
    private var treeObserver: ViewTreeObserver? = null
    private var titleLayout: View? = null
    private var titleView: TextView? = null
    private lateinit var rootView: View

    /**
     * One instance per fragment, so onDestroy() can remove the same object that the constructor
     * added.
     */
    private val layoutListener = GlobalLayoutListener(this)

    constructor(context: Context?) : this() {
        this.context = context

        // The cast requires an Activity, so any other Context, or null, throws here before any
        // view exists.
        val inflater = (context as Activity).layoutInflater
        rootView = inflater.inflate(R.layout.alert_dialog_fragment, null, false)
        // A click that reaches the root view itself cancels the dialog, and onCancel() then
        // forwards it to cancelListener.
        rootView.setOnClickListener {
            dialog?.cancel()
        }

        titleLayout = rootView.findViewById(R.id.layout_title_dialog)
        titleLayout!!.visibility = View.GONE

        titleView = rootView.findViewById(R.id.title_dialog)
        titleView!!.visibility = View.GONE

        messageView = rootView.findViewById<TextView>(R.id.message_dialog)
        messageView!!.visibility = View.GONE

        scrollView = rootView.findViewById<ScrollView>(R.id.scrollView1)
        // The observer is kept so onDestroy() removes the listener from the same instance it was added to.
        treeObserver = scrollView!!.viewTreeObserver
        treeObserver!!.addOnGlobalLayoutListener(layoutListener)

        // The icon is not kept in a field, so it stays GONE for the life of the dialog.
        val iconView = rootView.findViewById<ImageView>(R.id.icon_dialog)
        iconView.visibility = View.GONE

        contentLayout = rootView.findViewById<LinearLayout>(R.id.content_dialog)
        contentLayout!!.visibility = View.GONE

        listView = rootView.findViewById<ListView>(R.id.listview_dialog)
        listView!!.visibility = View.GONE

        buttonsLayout = rootView.findViewById(R.id.layout_alert_dialog_buttons)
        buttonsLayout!!.visibility = View.GONE

        positiveButton = rootView.findViewById<AppCompatButton>(R.id.btn_alert_dialog_positive)
        positiveButton!!.visibility = View.GONE

        negativeButton = rootView.findViewById<AppCompatButton>(R.id.btn_alert_dialog_negative)
        negativeButton!!.visibility = View.GONE

        neutralButton = rootView.findViewById<AppCompatButton>(R.id.btn_alert_dialog_neutral)
        neutralButton!!.visibility = View.GONE
    }

    /**
     * Takes the first matching case. A large-screen layout wider than general_400 pixels gets
     * general_400. Any other layout gets general_360 when it is wider than that, or else
     * general_320 when it is wider than that. Everything else, including a large-screen layout not
     * wider than general_400, gets MATCH_PARENT. For example, a layout that is not large, is wider
     * than general_320 and is not wider than general_360 gets general_320. A null dialog is
     * ignored, but a dialog without a window throws.
     */
    fun applyWindowSize(dialog: Dialog?) {
        dialog?.apply {
            val windowWrapper = window!!
            val layoutParams = windowWrapper.attributes
            layoutParams.gravity = Gravity.CENTER
            layoutParams.width = when {
                UiHelper.isLargeScreenLayout(activity) && resources.displayMetrics.widthPixels > resources.getDimension(R.dimen.general_400) -> resources.getDimension(R.dimen.general_400).toInt()
                !UiHelper.isLargeScreenLayout(activity) && resources.displayMetrics.widthPixels > resources.getDimension(R.dimen.general_360) -> resources.getDimension(R.dimen.general_360).toInt()
                !UiHelper.isLargeScreenLayout(activity) && resources.displayMetrics.widthPixels > resources.getDimension(R.dimen.general_320) -> resources.getDimension(R.dimen.general_320).toInt()
                else -> WindowManager.LayoutParams.MATCH_PARENT
            }

            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

            windowWrapper.attributes = layoutParams
        }
    }

    /**
     * choiceMode is not reset here, so calling this after setSingleChoiceItems() keeps
     * single-choice rows checkable.
     */
    fun <T> setListItems(list: List<T>?, listener: AdapterView.OnItemClickListener?) {
        val adapter = ArrayAdapter<T>(context!!, R.layout.row_simple_list_item_1, list)
        listView!!.apply {
            visibility = View.VISIBLE
            setAdapter(adapter)
            onItemClickListener = listener
        }
    }

    fun setMessage(id: Int) {
        messageView!!.visibility = View.VISIBLE
        messageView!!.apply {
            setText(id)
        }
    }

    fun setMessage(message: CharSequence) {
        messageView!!.visibility = View.VISIBLE
        messageView!!.apply {
            text = message
        }
    }

    /**
     * SRC_ATOP paints the color only where the drawable already has pixels, so the drawable's
     * shape is kept while its color is replaced.
     */
    fun applyMenuBackground() {
        messageView!!.apply {
            setBackgroundResource(R.drawable.background_menu)

            val bg = background
            val filter = PorterDuffColorFilter(ContextColors.getColor(this@AlertDialogFragment.context!!, R.color.white_night_mode_gray), PorterDuff.Mode.SRC_ATOP)
            bg.setColorFilter(filter)
        }
    }

    fun setMessageColor(color: Int) {
        messageView!!.setTextColor(color)
    }

    fun setMessagePadding(left: Int, top: Int, right: Int, bottom: Int) {
        messageView!!.setPadding(left, top, right, bottom)
    }

    /**
     * The size is in raw pixels, not sp, so callers pass an already converted value.
     */
    fun setMessageTextSize(size: Int) {
        messageView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
    }

    /**
     * Each id-based overload resolves its string through the stored context, so it works only once
     * the Context constructor or onCreateDialog() has set it.
     */
    fun setNegativeButton(id: Int, listener: DialogInterface.OnClickListener?) {
        setNegativeButton(
            context!!.getString(id),
            listener
        )
    }

    /**
     * Also reveals the shared buttons row. The fragment itself is the click listener, so onClick()
     * can run the stored listener and then dismiss.
     */
    fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener?) {
        negativeListener = listener
        buttonsLayout!!.visibility = View.VISIBLE
        negativeButton!!.visibility = View.VISIBLE
        negativeButton!!.text = text
        negativeButton!!.setOnClickListener(this)
    }

    fun setNeutralButton(id: Int, listener: DialogInterface.OnClickListener?) {
        setNeutralButton(
            context!!.getString(id),
            listener
        )
    }

    fun setNeutralButton(text: String?, listener: DialogInterface.OnClickListener?) {
        neutralListener = listener
        buttonsLayout!!.visibility = View.VISIBLE
        neutralButton!!.visibility = View.VISIBLE
        neutralButton!!.text = text
        neutralButton!!.setOnClickListener(this)
    }

    fun setPositiveButton(id: Int, listener: DialogInterface.OnClickListener?) {
        setPositiveButton(
            context!!.getString(id),
            listener
        )
    }

    fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener?) {
        positiveListener = listener
        buttonsLayout!!.visibility = View.VISIBLE
        positiveButton!!.visibility = View.VISIBLE
        positiveButton!!.text = text
        positiveButton!!.setOnClickListener(this)
    }

    /**
     * This only changes state. The button stays hidden until setPositiveButton() reveals it.
     */
    fun setPositiveButtonEnabled(enabled: Boolean) {
        positiveButton!!.isEnabled = enabled
        positiveButton!!.isClickable = enabled
        positiveButton!!.alpha = if (enabled) {
            1.0f // Fully opaque
        } else {
            0.3f // 30% opaque
        }
    }

    /** A single-choice list with no row checked yet (the surround speaker position pickers). */
    fun <T> setSingleChoiceItems(list: List<T>?, listener: AdapterView.OnItemClickListener?) {
        val listAdapter = ArrayAdapter<T>(context!!, R.layout.row_simple_list_item_single_choice, list)
        listView!!.apply {
            visibility = View.VISIBLE
            choiceMode = ListView.CHOICE_MODE_SINGLE
            setAdapter(listAdapter)
            onItemClickListener = listener
        }
    }

    fun <T> setSingleChoiceItems(
        list: List<T>?,
        checkedPosition: Int,
        listener: AdapterView.OnItemClickListener?
    ) {
        val listAdapter = ArrayAdapter<T>(context!!, R.layout.row_simple_list_item_single_choice, list)
        listView!!.apply {
            visibility = View.VISIBLE
            choiceMode = ListView.CHOICE_MODE_SINGLE
            setAdapter(listAdapter)
            onItemClickListener = listener
            // Checking comes after setAdapter() because ListView clears its checked states when an
            // adapter is set.
            setItemChecked(checkedPosition, true)
        }
    }

    /**
     * Has no effect unless a setSingleChoiceItems() call has already set CHOICE_MODE_SINGLE,
     * because ListView ignores setItemChecked() in CHOICE_MODE_NONE.
     */
    fun setCheckedItem(position: Int) = listView!!.setItemChecked(position, true)

    fun setTitle(id: Int) {
        titleLayout!!.visibility = View.VISIBLE
        titleView!!.visibility = View.VISIBLE
        titleView!!.setText(id)
    }

    fun setTitle(title: CharSequence) {
        titleLayout!!.visibility = View.VISIBLE
        titleView!!.visibility = View.VISIBLE
        titleView!!.text = title
    }

    fun setTitleText(title: CharSequence) = setTitle(title)

    fun setMessageText(message: CharSequence) = setMessage(message)

    fun setView(view: View?) = setContentView(view)

    /**
     * Each call adds one more child and keeps earlier ones, and a view that already has a parent
     * makes addView() throw IllegalStateException.
     */
    fun setContentView(view: View?) {
        contentLayout!!.visibility = View.VISIBLE
        contentLayout!!.addView(view)
        if (view is ListView) {
            Checks.adjustListView(view)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        treeObserver?.run {
            // The check is needed because removing a listener from a dead ViewTreeObserver throws
            // IllegalStateException.
            if (isAlive) {
                treeObserver?.removeOnGlobalLayoutListener(layoutListener)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reading rootView fails fast when the fragment was created without a context.
        rootView
    }

    override fun onCancel(dialog: DialogInterface) {
        cancelListener?.apply { onCancel(dialog) }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // A button whose listener is null returns here, so clicking it does nothing. dismiss()
            // is reached only when a listener ran and the dialog still reports showing afterwards.
            R.id.btn_alert_dialog_positive -> positiveListener?.run {
                // Listeners receive the clicked view's id as the which argument, not a
                // DialogInterface.BUTTON_ constant.
                onClick(dialog, v.id)
                if (dialog?.isShowing != true) return
            } ?: return

            R.id.btn_alert_dialog_negative -> negativeListener?.run {
                onClick(dialog, v.id)
                if (dialog?.isShowing != true) return
            } ?: return

            R.id.btn_alert_dialog_neutral -> neutralListener?.run {
                onClick(dialog, v.id)
                if (dialog?.isShowing != true) return
            } ?: return

            else -> return
        }
        // Dismissing runs onDismiss(), which clears shown and notifies dismissListener.
        dismiss()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the width rules, for example after a rotation changes the display width.
        applyWindowSize(dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        shown = false
        dismissListener?.apply { onDismiss(dialog) }
    }

    /**
     * keyListener and showListener are read once here, and showListener is invoked at once with
     * the new dialog, before that dialog is on screen.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (context == null) {
            // Falls back to the activity when no context was given, but rootView must still exist.
            context = activity
        }
        val dialog = Dialog(context!!, R.style.MyDialogTheme)

        dialog.run {
            // requestWindowFeature() must come before setContentView(). Calling it afterwards
            // throws AndroidRuntimeException.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Reuses the view inflated in the constructor instead of inflating a new one.
            setContentView(rootView)
            setCanceledOnTouchOutside(true)

            val orientation = resources.configuration.orientation

            applyWindowSize(this)

            keyListener?.run { setOnKeyListener(keyListener) }
            showListener?.apply { onShow(this@run) }
        }
        return dialog
    }

    override fun show(
        manager: FragmentManager,
        tag: String?
    ) {
        // A null or empty tag becomes a fixed default. Any exception thrown by super.show() is
        // caught and dropped, and shown then stays false.
        try {
            super.show(
                manager,
                if (tag.isNullOrEmpty()) {
                    "DefaultAlertDialog"
                } else {
                    tag
                }
            )
            shown = true
        } catch (e: Exception) {
        }
    }

    /**
     * Returns null until the fragment has created its dialog.
     */
    fun getWindow(): Window? {
        return dialog?.window
    }

    fun isShown(): Boolean {
        return shown
    }

}
