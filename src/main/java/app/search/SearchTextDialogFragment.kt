/*
 * Shows a full-screen search dialog whose autocomplete dropdown lists recent searches kept in
 * shared preferences as JSON. onCreateDialog inflates the layout, wires the listeners and binds
 * the adapter to recentSearches. onStart then reloads that list from storage, so it relies on the
 * adapter already existing. Typing keeps queryText current. A search action with long enough input
 * and no open dropdown stores the query, saves the newest ten, passes it to searchListener and
 * dismisses.
 */
package app.search

import android.app.Dialog
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.PopupMenu
import android.widget.TextView
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.views.ShowAllAutoCompleteTextView
import app.base.ManagedFragment
import alrefen.MenuItemClickListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.min

class SearchTextDialogFragment : ManagedFragment(), TextView.OnEditorActionListener, TextWatcher, View.OnClickListener {

    lateinit var autoCompleteView: ShowAllAutoCompleteTextView
    lateinit var optionButton: View
    /**
     * This list is the adapter's backing data and is ordered newest first, so any change here must
     * be followed by notifyDataSetChanged.
     */
    val recentSearches: ArrayList<String> = ArrayList<String>()
    lateinit var adapter: ArrayAdapter<String>
    /**
     * Holds the trimmed text from the most recent edit and stays null until the user has typed.
     */
    var queryText: String? = null
    @JvmField var searchListener: OnSearchListener? = null
    /**
     * This is compared against the UTF-8 byte count and must be strictly exceeded: with 0, one
     * byte is enough, and "é" counts as 2.
     */
    var minimumLength = 0

    /**
     * Sets the option menu container's top margin to the general_48 dimension in whole pixels and
     * clears its right margin. It runs on start and on every configuration change.
     */
    fun updateOptionMargins() {
        val view = fragmentView!!.findViewById<View>(R.id.layout_optionmenu_base)
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = resources.getDimension(R.dimen.general_48).toInt()
        lp.rightMargin = 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun afterTextChanged(s: Editable?) {
        if (s == null) {
            return
        }
        // For example, "  jazz " is stored as "jazz".
        queryText = s.toString().trim()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onStart() {
        super.onStart()
        // Clearing first keeps repeated starts from doubling the entries, and the check below
        // drops any duplicate strings that were stored.
        this.recentSearches.clear()
        // Mode 0 is private. The stored value has the shape {"array":[{"str":...},...]}.
        val saved = requireActivity().getSharedPreferences("search_options.dat", 0).getString("search_recents", null )
        if (saved != null) {
            try {
                val jsonArray: JSONArray = JSONObject(saved).getJSONArray("array")
                var i = 0
                val length = jsonArray.length()
                while (i < length) {
                    val jsonObject: JSONObject = jsonArray[i] as JSONObject
                    val str: String = jsonObject.getString("str")
                    if (!this.recentSearches.contains(str)) {
                        this.recentSearches.add(str)
                    }
                    i++
                }
                // If the stored JSON is malformed, any entries read before the error stay in the
                // list, but this notify is skipped.
                this.adapter.notifyDataSetChanged()
            } catch (e: JSONException) {
            }
        }
        resources.configuration.orientation
        updateOptionMargins()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_option) {
            val popupMenu = PopupMenu(context, optionButton)
            val menu: Menu = popupMenu.menu
            menu.add(0, 0, 0, getString(R.string.text_delete_search_history))
            // The single menu item has id 0, and handling its click is left to
            // MenuItemClickListener.
            popupMenu.setOnMenuItemClickListener(MenuItemClickListener(1, this))
            popupMenu.show()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateOptionMargins()
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // 3 is the IME "search" action
        if (actionId == 3) {
            // The length is measured in encoded bytes, not characters, to match minimumLength.
            val text: ByteArray = this.autoCompleteView.text.toString().toByteArray(Charsets.UTF_8)
            val contentsBackupNameListBytes = text.size
            if (contentsBackupNameListBytes > minimumLength) {
                val autoComplete: ShowAllAutoCompleteTextView = this.autoCompleteView
                // While the dropdown is open or suppressed, a search press only closes the
                // dropdown, so the user has to press a second time to search.
                if (!autoComplete.isPopupShowing && !autoComplete.popupSuppressed) {
                    if (v != null) {
                        val inputMethodManager = requireActivity().getSystemService("input_method") as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
                    }
                    if (queryText != null) {
                        // Prepending keeps the newest search first. An equal older entry is not
                        // removed here, but the reload in onStart drops duplicates.
                        recentSearches.add(0, queryText!!)
                        val edit: SharedPreferences.Editor = requireActivity().getSharedPreferences("search_options.dat", 0).edit()
                        try {
                            val jsonObject = JSONObject()
                            val jsonArray = JSONArray()
                            // only the 10 most recent entries are stored
                            val count: Int = min(recentSearches.size, 10)
                            for (i in 0 until count) {
                                val jsonObject2 = JSONObject()
                                jsonObject2.put("str", recentSearches[i])
                                jsonArray.put(jsonObject2)
                            }
                            jsonObject.put("array", jsonArray)
                            edit.putString("search_recents", jsonObject.toString())
                            // commit writes synchronously, and its boolean result is ignored.
                            edit.commit()
                        } catch (e: JSONException) {
                        }
                        searchListener?.onSearch(queryText)
                    }
                    // The dialog closes even when queryText is null and nothing was stored or
                    // reported.
                    dismiss()
                } else {
                    autoCompleteView.dismissDropDown()
                }
            }
        }
        // Returning true consumes every editor action, including non-search actions and input that
        // is too short.
        return true
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.MyDialogThemeNoAnimation)
        val from = requireActivity().layoutInflater
        fragmentView = from.inflate(R.layout.fragment_search_text, null, false)
        // Tapping the root view outside the inner controls closes the dialog.
        fragmentView!!.setOnClickListener { dismissAllowingStateLoss() }
        autoCompleteView = fragmentView!!.findViewById( R.id.autoCompleteTextView )
        autoCompleteView.setOnEditorActionListener( this )
        autoCompleteView.addTextChangedListener( this )
        adapter = ArrayAdapter( requireActivity(), R.layout.row_simple_dropdown_item_1line, recentSearches )
        autoCompleteView.setAdapter(adapter)
        // A threshold of 0 lets the recent searches appear with empty input. Posting showDropDown
        // defers it until the focus change has finished.
        autoCompleteView.threshold = 0
        autoCompleteView.onFocusChangeListener = View.OnFocusChangeListener { _, focused ->
            if (focused && !autoCompleteView.isPopupShowing) {
                autoCompleteView.post { autoCompleteView.showDropDown() }
            }
        }
        optionButton = fragmentView!!.findViewById(R.id.btn_option)
        optionButton.setOnClickListener( this )
        if (arguments != null) {
            val hint = requireArguments().getString("key_hint", null)
            if (hint != null) {
                autoCompleteView.hint = hint
            }
            // Without arguments, minimumLength stays 0 and the layout's own hint is kept.
            minimumLength = requireArguments().getInt("key_minimum", 0)
        }
        // 1 = no title bar
        dialog.requestWindowFeature(1)
        dialog.setContentView(fragmentView!!)
        // What happens when the dialog is shown is handled by SearchDialogListener with this
        // fragment and 0.
        dialog.setOnShowListener(SearchDialogListener(this, 0))
        val window = dialog.window!!
        val layoutParams = window.attributes
        // top | end, filling the screen
        layoutParams.gravity = 53
        layoutParams.width = -1
        layoutParams.height = -1
        window.attributes = layoutParams
        // adjust resize
        window.setSoftInputMode(16)
        return dialog
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
