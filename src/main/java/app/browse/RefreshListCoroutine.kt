package app.browse

import android.view.View
import android.widget.BaseAdapter
import android.widget.ListView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the search on Dispatchers.Default, then resumes on the caller's context to touch views. Views are
 * changed before and after the search, so it must be called from the UI thread.
 */
suspend fun refreshList(loadContext: LoadContext) {

    // cancelled is cleared before searching so the new search starts uncancelled.
    loadContext.cancelled = false
    val owner: LocalSearchFragment = loadContext.owner
    val progressBar: View = owner.progressBar!!
    progressBar.visibility = View.VISIBLE

    withContext(Dispatchers.Default) {
        (LoadItemsTask(owner, loadContext, null) as suspend CoroutineScope.() -> Unit).invoke(this)
    }
    val results = owner.matchedItems!!
    // results is emptied and refilled in place rather than reassigned.
    results.clear()
    results.addAll(owner.allItems!!)
    val resultAdapter: BaseAdapter = owner.resultAdapter!!
    resultAdapter.notifyDataSetChanged()
    val listView: ListView = owner.listView!!
    // Returns the list to the top after new results arrive.
    listView.setSelection(0)
    if (results.size > 0) {
        owner.emptyView!!.visibility = View.GONE
    } else {
        owner.emptyView!!.visibility = View.VISIBLE
    }

    owner.progressBar!!.visibility = View.GONE
}
