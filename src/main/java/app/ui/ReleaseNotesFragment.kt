/*
 * Shows release notes in a full-size list whose footer holds a next button and a progress
 * indicator. onStart replaces the rows with the entries held by the device manager's event sink.
 * Pressing next downloads the following page off the main thread, and onResult appends it.
 * newsPath carries the next-page path between these steps: it is set only from a non-empty
 * nextPage and decides whether next is visible. Every start also records the current time in
 * shared preferences.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ListView
import app.adapters.MultiModeRowAdapter
import app.alexa.ViewUtils
import app.artwork.DisplayCallback
import app.artwork.DisplayLoader
import app.artwork.WhatsNewDownloader
import app.base.ManagedFragment
import app.device.ConnectionUtils
import app.model.DisplayInfo
import app.model.NewsArticle
import app.util.IconComparator
import com.dalratix.av.musiccastcontroller.R
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * App Release Notes Dialog using PanelDialogTheme.
 *
 */
class ReleaseNotesFragment : ManagedFragment(), View.OnClickListener, DisplayCallback {
    /**
     * This list is shared with the adapter and changed in place. Each change is followed by
     * notifyDataSetChanged so the ListView shows it.
     */
    private var notes: ArrayList<NewsArticle>? = null
    private var adapter: MultiModeRowAdapter? = null
    private var releaseNotesList: ListView? = null
    private var footerView: View? = null
    private var backButton: View? = null
    private var nextButton: View? = null
    private var progressLayout: View? = null
    /**
     * Holds the relative path of the next page, or null when there is none; the next button does
     * nothing while it is null.
     */
    private var newsPath: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        fragmentView = inflater.inflate(R.layout.fragment_release_notes, null, false)
        ViewUtils.setLayoutSize(fragmentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        backButton = fragmentView!!.findViewById<View>(R.id.btn_back)
        backButton!!.visibility = View.VISIBLE
        backButton!!.setOnClickListener(this)

        releaseNotesList = ViewUtils.findRequiredView(fragmentView, R.id.listView1, "null cannot be cast to non-null type android.widget.ListView") as ListView
        notes = arrayListOf()
        adapter = MultiModeRowAdapter(requireActivity(), R.layout.row_whats_new, notes!!, 9)
        footerView = inflater.inflate(R.layout.view_whatsnew_footer, null)
        // The footer is added before the adapter is set. The next button and progress layout are
        // looked up in the footer, not in the dialog root.
        releaseNotesList!!.addFooterView(footerView)
        releaseNotesList!!.adapter = adapter
        nextButton = footerView!!.findViewById<View>(R.id.btn_next)
        nextButton!!.setOnClickListener(this)
        progressLayout = footerView!!.findViewById<View>(R.id.layout_progress)

        val activity = requireActivity()
        val dialog = Dialog(activity, R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val panel = fragmentView
        ViewUtils.setupDialogWindow(ViewUtils.attachContentView(panel, -1, -1, dialog, panel), -1, -1, dialog, 32)
        return dialog
    }


    override fun onStart() {
        super.onStart()

        // Hidden on every start, so a download still running when the dialog stopped does not show
        // as loading.
        progressLayout!!.visibility = View.INVISIBLE

        val eventSink = deviceManager!!.eventSink
        if (eventSink != null) {
            // A null and an empty nextPage both leave show false, which clears newsPath and hides
            // next. A value such as "page2" is kept, and the button is shown.
            var show = false
            eventSink.nextPage?.let {
                if (it.isNotEmpty()) {
                    newsPath = eventSink.nextPage
                    show = true
                }
            }

            if (!show) newsPath = null
            nextButton!!.visibility = if (show) View.VISIBLE else View.INVISIBLE
            // Clearing on each start drops any pages appended by earlier next presses.
            notes!!.clear()
            val tmp = arrayListOf<NewsArticle>()
            tmp.addAll(eventSink.entries)
            // Entries are copied and sorted before being added, so notes never holds them
            // unsorted; the comparator gets 6 and the event sink.
            Collections.sort(tmp, IconComparator(6, eventSink))
            notes!!.addAll(tmp)
        } else {
            newsPath = null
            nextButton!!.visibility = View.INVISIBLE
            notes!!.clear()
        }

        adapter!!.notifyDataSetChanged()

        // analytics - remember the latest moment the release notes were shown
        val now = System.currentTimeMillis()
        // The same name serves as file and key, and the stored time is overwritten on each start.
        // commit writes synchronously on the calling thread.
        val sp = requireActivity().getSharedPreferences("AnalyticsReleaseNote", Context.MODE_PRIVATE)
        val edit = sp.edit()
        edit.putLong("AnalyticsReleaseNote", now)
        edit.commit()
    }

    override fun onResult(success: Boolean, data: DisplayInfo?) {
        // Nothing happens if the fragment is no longer attached to an activity when the result
        // arrives.
        activity?.let {
            progressLayout!!.visibility = View.INVISIBLE
            // For a null result, only the progress indicator is hidden; newsPath and the next
            // button keep their earlier state.
            if (data != null) {
                var show = false
                data.nextPage?.let {
                    if (it.isNotEmpty()) {
                        newsPath = data.nextPage
                        show = true
                    }
                }

                if (!show) newsPath = null
                nextButton!!.visibility = if (show) View.VISIBLE else View.INVISIBLE

                val tmp = ArrayList<NewsArticle>()
                tmp.addAll(data.entries)

                Collections.sort(tmp, IconComparator(6, data))
                // Each page is sorted on its own and appended after the existing rows, not merged
                // into their order.
                notes!!.addAll(tmp)
                adapter!!.notifyDataSetChanged()
            }
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                dismiss()
            }
            R.id.btn_next -> {
                // Next is hidden while loading, so the same page cannot be requested twice before
                // onResult decides whether to show it again.
                newsPath?.let { url ->
                    nextButton!!.visibility = View.INVISIBLE
                    progressLayout!!.visibility = View.VISIBLE
                    val context = requireActivity()
                    val korgl = WhatsNewDownloader(context, deviceManager!!, this, 2)
                    // newsPath goes after the news/Android segment under the base URL.
                    val fullUrl = "$ONLINE_WEBSERVER_BASE_URL/news/Android/$url"
                    // Only the page is fetched; the result comes back through onResult.
                    korgl.launch(Dispatchers.Main) {
                        val page = withContext(Dispatchers.IO) {
                            (DisplayLoader(korgl, fullUrl, null) as suspend CoroutineScope.() -> DisplayInfo?).invoke(this)
                        }
                        onResult(page != null, page)
                    }
                }
            }
        }
    }
}


/**
 * Base of the URL built for next-page requests in onClick.
 */
private const val ONLINE_WEBSERVER_BASE_URL: String = "https://content.example/app"
