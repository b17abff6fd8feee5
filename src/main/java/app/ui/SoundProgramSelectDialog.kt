/*
 * Shows a zone's sound programs in a full-screen grid dialog, with the current program's name and
 * description, and lets the user pick a program or open an editor. onCreateDialog inflates the
 * layout, builds the binding, and makes this class the click and item listener for an adapter
 * built over programList. onStart fills programList from the zone's room settings, refreshes the
 * description and edit button, and scrolls to the current program. Picking a row only sends a
 * request through deviceManager. The edit button's alpha also serves as state: onClick opens the
 * editor only at full opacity.
 */
package app.ui

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.alexa.DeviceState
import app.base.ManagedFragment
import app.browse.ListRowAdapter
import app.search.AlertDialogFragment
import app.settings.DialogKeyListener
import app.binding.SoundProgramSelectBinding
import app.views.ViewFinder
import com.dalratix.av.musiccastcontroller.R
import dsp.params.ProgramNames
import alrefen.AlreFenDialogFragment

class SoundProgramSelectDialog : ManagedFragment(), AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Assigned only in onCreateDialog; any method that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: SoundProgramSelectBinding

    var adapter: ListRowAdapter? = null
    /**
     * The adapter wraps this same list, so it is cleared and refilled in place rather than
     * replaced, followed by notifyDataSetChanged.
     */
    val programList = ArrayList<Any?>()

    /**
     * Sets the grid's weight inside its LinearLayout parent. For example, a normal-size phone in
     * landscape gets 1.0, and a large screen in any orientation gets 3.0.
     */
    fun updateGridWeight(orientation: Int) {
        val activity = requireActivity()
        var isLargeScreen = false
        // If reading the configuration throws, isLargeScreen stays false and the screen is treated
        // as small or normal.
        try {
            val screenLayout: Int = activity.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
            // Large and xlarge count as large here, and so does an undefined size, since it
            // matches neither check.
            isLargeScreen = screenLayout != Configuration.SCREENLAYOUT_SIZE_SMALL && screenLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL
        }
        catch (e:Exception) {
        }

        when {
            !isLargeScreen && orientation == Configuration.ORIENTATION_LANDSCAPE ->
                    ((binding.gridView1 as GridView).layoutParams as LinearLayout.LayoutParams).weight = 1.0f
            else ->
                    ((binding.gridView1 as GridView).layoutParams as LinearLayout.LayoutParams).weight = 3.0f
        }
    }

    // A dimmed edit button shows an error dialog instead of opening the editor.
    fun updateEditButton(setControlUrl: String?) {
        // Calls for any other control URL are ignored, so only this zone's device can change the
        // button.
        if (setControlUrl != controlUrl) return
        if (currentZone == null || currentZone?.zoneNames == null) return

        (binding.btnEditSoundProgram as AppCompatTextView).alpha = when {
            // onClick compares alpha to exactly 1.0f, so the 0.3f dimmed value is what routes a
            // tap to the error alert.
            currentZone!!.zoneNames!!.headphone -> 0.3f
            else -> 1.0f
        }
    }

    fun updateDescription() {
        // With no current program, the method does nothing and the previous name and description
        // stay on screen.
        val program:String? = currentZone?.syncSource?.region2
        if (program != null) {
            // The adapter keeps the selected program name in its fragment field (sound-program mode).
            adapter?.fragment = program
            adapter?.notifyDataSetChanged()
            (binding.textSoundProgramName as TextView).text = currentZone?.translateLabel(program)

            // Programs without an entry in dspDescriptions fall back to -1, which clears the
            // description text.
            val programLabel = DeviceState.dspDescriptions[program] as Int?
            val programLabelId = if (programLabel != null) programLabel else -1
            if (programLabelId != -1) (binding.textSoundProgramDesc as TextView).setText(programLabelId) else (binding.textSoundProgramDesc as TextView).text = ""

            // Hiding the button by category is separate from the dimming in updateEditButton; a
            // visible button can still be dimmed.
            val mode = ProgramNames.resolveProgramName(program)
            (binding.btnEditSoundProgram as AppCompatTextView).visibility = if (ProgramNames.getCategory(mode).isEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()

        // Applies the current orientation at start, because onConfigurationChanged only covers
        // later rotations.
        updateGridWeight(resources.configuration.orientation)

        adapter?.context = currentZone

        // The list is refilled only when the zone has a program list; otherwise the earlier
        // contents remain.
        currentZone?.roomSettings?.programs?.let {
            programList.clear()
            programList.addAll(currentZone?.roomSettings?.programs!!)
            adapter?.notifyDataSetChanged()
        }

        // Runs after the list refill, so the highlighted row matches the freshly loaded entries.
        updateDescription()
        updateEditButton(controlUrl)

        // Each entry equal to the current program is selected and scrolled to. A match at index 5
        // scrolls row 5 to sit the general_60 dimension below the top, with zero duration.
        val soundProgram = currentZone?.syncSource?.region2
        for (i in 0 until programList.size) {
            if (soundProgram == programList[i]) {
                (binding.gridView1 as GridView).setSelection(i)
                val headerHeight = resources.getDimension(R.dimen.general_60).toInt()
                (binding.gridView1 as GridView).smoothScrollToPositionFromTop(i, headerHeight, 0)
            }
        }

        if (currentZone!!.hasDeviceFeature("headphone")) {
            // Sent only when the zone reports the "headphone" device feature.
            deviceManager?.sendCommand(4111, zoneNumber, controlUrl)
        }
    }

    override fun onClick(v: View) {
        // Every click is ignored while a "AlreFenFragment" is showing, so repeated taps cannot
        // stack a second editor or alert.
        if (parentFragmentManager.findFragmentByTag("AlreFenFragment") != null) return

        val id = v.id
        when (id) {
            R.id.btn_back -> dismiss()
            // The editor is opened only at full opacity. It receives the device's control URL and
            // the zone number, under the same tag the guard above checks.
            R.id.btn_edit_sound_program -> when {
                (binding.btnEditSoundProgram as AppCompatTextView).alpha == 1.0f -> {
                    val newFragment = AlreFenDialogFragment()
                    val arg = Bundle()
                    arg.putString("key_control_url", currentZone!!.device!!.getControlUrl())
                    arg.putInt("key_zone_num", zoneNumber)
                    newFragment.arguments = arg
                    newFragment.show(parentFragmentManager, "AlreFenFragment")
                }
                // When the button is dimmed, an alert is shown; if the fragment has no context,
                // the tap does nothing.
                context != null -> {
                    val alertDialogFragment = AlertDialogFragment(context)
                    alertDialogFragment.setTitle(R.string.text_edit_sound_program)
                    alertDialogFragment.setMessage(R.string.text_error_dsp_adjust_headphone)
                    alertDialogFragment.setPositiveButton(R.string.text_ok, CancelClickListener(9))
                    alertDialogFragment.show(parentFragmentManager, "")
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the grid weight after rotation, so the landscape rule above applies without
        // recreating the dialog.
        updateGridWeight(newConfig.orientation)
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The position indexes programList directly; this matches the grid because the adapter
        // wraps the same list.
        val soundProgram = programList[position]
        // Only the request is sent here. The highlighted row is not changed until
        // updateDescription sets the adapter's selected program.
        deviceManager!!.sendRequest(controlUrl, 12290, zoneNumber, soundProgram)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val factory = requireActivity().layoutInflater
        val view = factory.inflate(R.layout.fragment_sound_program_select, null, false)

        // Each required child is looked up in turn; the id of the first missing one is reported.
        var missingId = R.id.btn_back
        // The lookups are nested: each one runs only if the previous view was found, and missingId
        // is updated just before each lookup.
        val btnBack = ViewFinder.findChildViewById(view, R.id.btn_back) as LinearLayout?
        if (btnBack != null) {
            missingId = R.id.btn_edit_sound_program
            val btnEditSoundProgram = ViewFinder.findChildViewById(view, R.id.btn_edit_sound_program) as AppCompatTextView?
            if (btnEditSoundProgram != null) {
                missingId = R.id.gridView1
                val gridView1 = ViewFinder.findChildViewById(view, R.id.gridView1) as GridView?
                if (gridView1 != null) {
                    missingId = R.id.layout_setting_header
                    val layoutSettingHeader = ViewFinder.findChildViewById(view, R.id.layout_setting_header) as FrameLayout?
                    if (layoutSettingHeader != null) {
                        missingId = R.id.text_sound_program_desc
                        val textSoundProgramDesc = ViewFinder.findChildViewById(view, R.id.text_sound_program_desc) as TextView?
                        if (textSoundProgramDesc != null) {
                            missingId = R.id.text_sound_program_name
                            val textSoundProgramName = ViewFinder.findChildViewById(view, R.id.text_sound_program_name) as TextView?
                            if (textSoundProgramName != null) {
                                missingId = R.id.text_title
                                val textTitle = ViewFinder.findChildViewById(view, R.id.text_title) as TextView?
                                if (textTitle != null) {
                                    // The inflated root must be a LinearLayout; the binding keeps
                                    // all seven found children for the casts used elsewhere.
                                    binding = SoundProgramSelectBinding(view as LinearLayout, btnBack, btnEditSoundProgram, gridView1,
                                            layoutSettingHeader, textSoundProgramDesc, textSoundProgramName, textTitle)
                                    // The fragment's view is the binding root, and it becomes the
                                    // dialog's content below.
                                    fragmentView = binding.root

                                    val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)

                                    (binding.btnBack as LinearLayout).setOnClickListener(this)
                                    (binding.gridView1 as GridView).onItemClickListener = this
                                    adapter = ListRowAdapter(requireActivity(), programList)
                                    (binding.gridView1 as GridView).adapter = adapter
                                    (binding.btnEditSoundProgram as AppCompatTextView).setOnClickListener(this)

                                    // Android requires requestWindowFeature to be called before
                                    // setContentView; calling it afterward throws.
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                    dialog.setContentView(fragmentView!!)
                                    dialog.setOnKeyListener(DialogKeyListener(5, this))

                                    // The window is centered and sized to fill the screen in both
                                    // directions, so the panel theme covers the whole display.
                                    val dialogWindow = dialog.window!!
                                    val lp = dialogWindow.attributes
                                    lp.gravity = Gravity.CENTER
                                    lp.width = WindowManager.LayoutParams.MATCH_PARENT
                                    lp.height = WindowManager.LayoutParams.MATCH_PARENT
                                    dialogWindow.attributes = lp

                                    return dialog
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. For example, if gridView1 is absent, the
        // message names the gridView1 resource.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
