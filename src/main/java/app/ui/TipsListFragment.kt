/*
 * Shows a full-size list of tips and opens either a detail dialog or the browser when one is
 * tapped. onStart reloads the tips through TipsLoader and copies their values into sections, the
 * list the adapter displays. List positions therefore match indexes into tips.values. onItemClick
 * relies on this: it passes the tapped position as section_num to a TipsDialogFragment when the
 * tip has tags, and otherwise opens the tip's URL.
 */
package app.ui

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ListView
import app.adapters.MultiModeRowAdapter
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.rooms.Checks
import app.model.ListBox
import app.model.RadioStation
import app.settings.Helpers
import com.dalratix.av.musiccastcontroller.R

/**
 * App Tips Dialog using PanelDialogTheme. Opens the FmSetting for a tip if that tip has sub-sections.
 * Otherwise launches the default web-browser with the provided URL, if any.
 *
 */
class TipsListFragment : ManagedFragment(), View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Holds the latest load result; while it is null the list is empty and item clicks do nothing.
     */
    private var tips: ListBox? = null
    private var sections: ArrayList<RadioStation>? = null
    private var adapter: MultiModeRowAdapter? = null
    private var listView: ListView? = null
    private var backButton: View? = null


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        fragmentView = inflater.inflate(R.layout.fragment_tips_list, null, false)
        ViewUtils.setLayoutSize(fragmentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        backButton = fragmentView!!.findViewById<View>(R.id.btn_back)
        backButton!!.visibility = View.VISIBLE
        backButton!!.setOnClickListener(this)

        sections = arrayListOf()
        adapter = MultiModeRowAdapter(requireActivity(), R.layout.row_tips_list, sections!!, 8)

        listView = (ViewUtils.findRequiredView(fragmentView, R.id.listView, "null cannot be cast to non-null type android.widget.ListView")) as ListView

        // A transparent selector removes the pressed highlight on rows.
        listView!!.setSelector(R.color.transparent)
        listView!!.onItemClickListener = this

        listView!!.adapter = adapter

        val activity = requireActivity()
        val dialog = Dialog(activity, R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val panel = fragmentView
        ViewUtils.setupDialogWindow(ViewUtils.attachContentView(panel, -1, -1, dialog, panel), -1, -1, dialog, 32)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        tips = TipsLoader(requireActivity()).loadTips()
        // Clearing first means each start shows exactly the freshly loaded tips instead of
        // appending them to the old ones.
        sections!!.clear()
        tips?.let { current ->
            for (section in current.values as ArrayList<RadioStation>) {
                sections!!.add(section)
            }
        }
        adapter!!.notifyDataSetChanged()
        Checks.adjustListView(listView!!)
    }


    override fun onClick(v: View) {
        if (v.id == R.id.btn_back) {
            dismiss()
        }
    }


    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        val mgr = parentFragmentManager
        if (mgr.findFragmentByTag(FM_TAG) != null ) {  // prevent accidental launching twice
            return
        }
        tips?.apply {
            // position indexes tips.values directly, which holds because sections was filled from
            // the same values in the same order.
            val tip = values[position] as RadioStation
            val url = tip.url
            // Tags decide the branch: a tip with at least one tag opens the dialog even if it also
            // has a URL. The URL is used only when tags is empty, and a tip with neither does
            // nothing.
            if (tip.tags.size > 0) {
                val setting = TipsDialogFragment()
                val args = Bundle()
                args.putInt("section_num", position)
                setting.arguments = args

                setting.show(parentFragmentManager, FM_TAG)

            } else if (url != null) {
                // Launch default browser
                val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                // The URL is parsed as given and the view intent is started from this fragment.
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
        }
    }

    companion object {
        /**
         * The tag under which TipsDialogFragment is shown, and the one onItemClick looks up before
         * opening another.
         */
        private const val FM_TAG = "TipsPagerFragment"
    }
}
