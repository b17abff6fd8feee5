/*
 * Shows string labels as a list in a popup dialog placed at the bottom right. The labels come from
 * the "items" argument, and an optional "title" argument fills a header. onCreateDialog() reads
 * the arguments, inflates the layout and binds an empty adapter over the items list. onResume()
 * then copies the labels into that list and positions the panel, and onConfigurationChanged()
 * positions it again. The item click listener can be set before or after the dialog exists.
 */
package app.search

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import app.base.ManagedFragment

import com.dalratix.av.musiccastcontroller.R

class OptionMenuFragment()
    : ManagedFragment() {

    companion object {
        const val NO_FLAGS = 0
    }

    private var adapter: ArrayAdapter<String>? = null
    private var itemClickListener: AdapterView.OnItemClickListener? = null
    private var items: ArrayList<String>? = null
    private var listView: ListView? = null

    private var labels: Array<String>? = null
    private var title: String? = null

    /**
     * Needs fragmentView from onCreateDialog(), and throws before it is set. The margins are
     * changed on the base layout's existing params object, while only the gravity is written back
     * to the window attributes.
     */
    private fun adjustMenuPosition() {
        val menuPage = fragmentView!!.findViewById<View>(R.id.layout_optionmenu_base)
        val params = menuPage.layoutParams as ViewGroup.MarginLayoutParams

        // Returns without moving anything while the dialog or its window is missing.
        val windowWrapper = dialog ?: return

        val windowWrapper2 = windowWrapper.window ?: return

        val layoutParams = windowWrapper2.attributes
        layoutParams.gravity = Gravity.RIGHT or Gravity.BOTTOM
        params.rightMargin = 0

        params.bottomMargin = resources.getDimension(R.dimen.general_172).toInt()
        windowWrapper2.attributes = layoutParams
    }

    fun setItemClickListener(listener: AdapterView.OnItemClickListener?) {
        itemClickListener = listener
        // listView is null until onCreateDialog() builds it. The stored listener is applied there.
        listView?.onItemClickListener = listener
    }

    override fun onResume() {
        super.onResume()
        val orientation = resources.configuration.orientation
        adjustMenuPosition()
        // An activity is required, and labels is non-null only when the arguments held an "items"
        // array.
        if ((activity != null) && (labels != null)) {
            // Cleared first so running onResume() again does not duplicate entries. When labels is null
            // the list is left as it is.
            items!!.clear()
            val labelArray = labels!!
            val count = labelArray.size

            for (index in 0 until count) {
                items!!.add(labels!![index])
            }
            // Without this notification the adapter would keep drawing the empty list it was
            // created with.
            adapter!!.notifyDataSetChanged()
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adjustMenuPosition()
    }

    /**
     * When arguments is null, labels and title keep whatever values they held before.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = this.arguments
        arguments?.apply {
            labels = getStringArray("items")
            title = getString("title", null)
        }

        val dialog = Dialog(requireActivity(), R.style.PopupDialogTheme).apply {
            val inflater = requireActivity().layoutInflater
            fragmentView = inflater.inflate(R.layout.fragment_optionmenu, null, false)
            // A click that reaches the root view itself cancels the dialog.
            fragmentView!!.setOnClickListener {
                this@OptionMenuFragment.dialog?.cancel()
            }

            // Without a title the header keeps the visibility it has in the layout.
            if (title != null) {
                fragmentView!!.findViewById<View>(R.id.layout_list_header).visibility = View.VISIBLE

                val titleView = fragmentView!!.findViewById<TextView>(R.id.text_title)
                titleView.text = title
            }

            items = ArrayList()
            listView = fragmentView!!.findViewById<ListView>(R.id.listView1)
            itemClickListener?.run {
                // Applies a listener that was set before the list existed.
                listView!!.onItemClickListener = this
            }
            // The adapter starts empty and is filled in onResume().
            adapter = ArrayAdapter(requireActivity(), R.layout.row_simple_list_item_1, items!!)
            listView!!.adapter = adapter

            requestWindowFeature(Window.FEATURE_NO_TITLE)

            setContentView(fragmentView!!)
            setCanceledOnTouchOutside(true)
            // The fixed width of general_280 and the bottom-right gravity match the placement that
            // adjustMenuPosition() reapplies later.
            window!!.apply {
                val params = attributes
                params.gravity = Gravity.RIGHT or Gravity.BOTTOM
                params.width = resources.getDimension(R.dimen.general_280).toInt()
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                attributes = params
            }

        }

        return dialog
    }

    override fun show(
        manager: FragmentManager,
        tag: String?
    ) {
        // A null or empty tag becomes "OptionMenuFragment", and any exception thrown by
        // super.show() is caught and dropped.
        try {
            super.show(
                manager,
                if (tag.isNullOrEmpty()) {
                    "OptionMenuFragment"
                } else {
                    tag
                }
            )
        } catch (e: Exception) {
        }
    }
}
