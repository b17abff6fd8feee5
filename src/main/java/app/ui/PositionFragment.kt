/*
 * Shows a full-screen panel for choosing a speaker position from four rows (indices 0 to 3) and
 * keeps the check marks in step with what the zone reports. onCreateDialog builds the views and
 * dismisses when the zone lacks the beam feature. onStart sets the title, sends two commands and
 * calls syncPosition, which either dismisses or moves the check. A tap runs selectPosition then
 * applyPosition, which sends the mode name and syncs again. The shown index lives in the
 * companion's selectedPosition, with 5 meaning none; the custom-setup row opens
 * ZoneSettingsFragment under a tag that also blocks clicks here.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.StringUtils
import app.alexa.FeatureFlags
import app.alexa.ViewUtils
import app.base.ManagedFragment
import com.dalratix.av.musiccastcontroller.R

class PositionFragment : ManagedFragment(), View.OnClickListener {
    private lateinit var titleText: TextView
    private lateinit var backButton: View
    /**
     * Rows and check icons share index order: 0 left, 1 center, 2 right, 3 custom. selectPosition
     * relies on this pairing.
     */
    private val positionLayouts = arrayOfNulls<LinearLayout>(4)
    private val positionChecks = arrayOfNulls<ImageView>(4)

    /**
     * Set by the custom-setup row so that a later sync landing on index 3 opens the custom screen;
     * cleared once that screen is shown.
     */
    private var openCustomOnSetup = false

    /**
     * onClick looks a view id up here with 5 as the fallback, and a result of 5 makes the click do
     * nothing.
     */
    private val positionByViewId: ResourceMapArray = ResourceMapArray(10)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.fragment_position_simple, null, false)
        fragmentView = view

        positionLayouts[0] = view.findViewById(R.id.layout_position_left)
        positionLayouts[0]!!.setOnClickListener(this)

        positionLayouts[1] = view.findViewById(R.id.layout_position_center)
        positionLayouts[1]!!.setOnClickListener(this)

        positionLayouts[2] = view.findViewById(R.id.layout_position_right)
        positionLayouts[2]!!.setOnClickListener(this)

        positionLayouts[3] = view.findViewById(R.id.layout_position_custom)
        positionLayouts[3]!!.setOnClickListener(this)

        positionChecks[0] = view.findViewById<View>(R.id.check_position_left) as ImageView
        positionChecks[1] = view.findViewById<View>(R.id.check_position_center) as ImageView
        positionChecks[2] = view.findViewById<View>(R.id.check_position_right) as ImageView
        positionChecks[3] = view.findViewById<View>(R.id.check_position_custom) as ImageView

        val customSetupLayout = view.findViewById<LinearLayout>(R.id.layout_position_custom_setup)
        customSetupLayout.setOnClickListener(this)

        // Resetting to 5, which is outside 0..3, makes the first syncPosition see a difference and
        // draw a check.
        selectedPosition = 5
        // Only zones with beam speaker settings supporting this feature keep the panel open
        val zone = currentZone
        val features = zone?.features
        // Each failed check calls dismiss, but the method still goes on to build and return the
        // dialog.
        if (zone == null || features == null || !zone.hasDeviceFeature("speaker_settings")) {
            dismiss()
        } else {
            val beamConfig = features.speakerSettings
            if (beamConfig == null || "beam" != beamConfig.type) {
                dismiss()
            } else {
                val capabilities = beamConfig.common
                if (capabilities == null || !capabilities.c(FeatureFlags.beamFlag)) {
                    dismiss()
                }
            }
        }

        ViewUtils.setLayoutSize(view, -1, -1)
        titleText = view.findViewById(R.id.text_title)
        backButton = view.findViewById(R.id.btn_back)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener(this)

        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(1)
        val content = ViewUtils.createDialogContent(view, -1, -1, dialog, view)
        ViewUtils.showDialogWindow(content, -1, -1, dialog, 32)
        return dialog
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        currentZone?.let {
            val builder = StringUtils.textBuilder(titleText)
            titleText.text = builder.append(it.getDisplayName(false)).append('/').append(getString(R.string.text_position)).toString()
        }

        deviceManager!!.sendCommand(8193, zoneNumber, controlUrl)
        deviceManager!!.sendCommand(45057, zoneNumber, controlUrl)

        // Both checks read currentZone as it stands when onStart runs.
        dismissIfChanged(zoneNumber, controlUrl)
        syncPosition(zoneNumber, controlUrl)
    }

    /**
     * Dismisses only when url and zone match this panel and the zone's syncSource name is not
     * "on"; a mismatch leaves the panel alone.
     */
    private fun dismissIfChanged(zone: Int, url: String?) {
        if (controlUrl != null && controlUrl == url && zoneNumber == zone) {
            val room = currentZone
            if (room == null || room.syncSource == null || "on" != room.syncSource!!.name) {
                dismiss()
            }
        }
    }

    /**
     * Dismisses unless url and zone match and sleepTimer's attribute has beamFlag set. Otherwise
     * the mode name becomes an index, for example "right" gives 2, while an unknown or missing
     * name gives 1 (center).
     */
    fun syncPosition(zone: Int, url: String?) {
        var shouldClose = true
        var positionIndex = 1

        if (controlUrl == url && zoneNumber == zone) {
            val room = currentZone
            if (room != null && room.sleepTimer != null) {
                val speaker = room.sleepTimer!!
                if ((speaker.attribute and FeatureFlags.beamFlag) > 0) {
                    val positionName = speaker.yspPosition?.mode
                    positionIndex = if (positionName != null && positionIndexByName.containsKey(positionName)) {
                        positionIndexByName.get(positionName) as Int
                    } else {
                        1
                    }
                    shouldClose = false
                }
            }
        }

        if (shouldClose) {
            dismiss()
            return
        }

        // Only a change redraws. This is where the custom screen opens, when the zone reports
        // index 3 after the setup row has set openCustomOnSetup.
        if (selectedPosition != positionIndex) {
            selectPosition(positionIndex)
            if (positionIndex == 3 && openCustomOnSetup) {
                showCustomFragment()
            }
        }
    }

    private fun selectPosition(position: Int) {
        // Indices of 4 or more, such as the sentinel 5, are ignored, so the arrays are never read
        // out of range.
        if (position < positionLayouts.size) {
            selectedPosition = position
            for (i in positionLayouts.indices) {
                if (positionLayouts[i]!!.visibility == View.VISIBLE) {
                    // INVISIBLE rather than GONE keeps each row's width when its check is hidden.
                    positionChecks[i]!!.visibility = if (position == i) View.VISIBLE else View.INVISIBLE
                }
            }
        }
    }

    override fun onClick(v: View) {
        // While the custom screen is open under this tag, every click here is ignored, back
        // included.
        if (parentFragmentManager.findFragmentByTag("PositionCustomFragment") != null) {
            return
        }
        when (v.id) {
            R.id.btn_back -> dismiss()
            R.id.layout_position_left, R.id.layout_position_center, R.id.layout_position_right, R.id.layout_position_custom -> {
                val position = positionByViewId.get(v.id, 5)
                if (position != 5 && selectedPosition != position) {
                    selectPosition(position)
                    applyPosition(position)
                }
            }
            R.id.layout_position_custom_setup -> {
                // If 3 is not yet selected, the screen opens only once a later sync reports index
                // 3.
                openCustomOnSetup = true
                if (selectedPosition != 3) {
                    selectPosition(3)
                    applyPosition(3)
                } else {
                    showCustomFragment()
                }
            }
        }
    }

    private fun applyPosition(position: Int) {
        if (position < positionLayouts.size) {
            // This reads selectedPosition, not the argument, so selectPosition has to run first,
            // as both callers do. If the zone still reports the old mode, the following
            // syncPosition moves the check back.
            val name = positionNameByIndex[selectedPosition] as String?
            deviceManager!!.setPlaybackInfo(controlUrl, zoneNumber, name, null, null, null)
            syncPosition(zoneNumber, controlUrl)
        }
    }

    private fun showCustomFragment() {
        openCustomOnSetup = false
        // The tag check stops a second custom screen from being stacked.
        if (parentFragmentManager.findFragmentByTag("PositionCustomFragment") == null) {
            val bundle = Bundle()
            bundle.putString("key_control_url", currentZone!!.device!!.getControlUrl())
            bundle.putInt("key_zone_num", zoneNumber)
            val newInstance = ZoneSettingsFragment()
            newInstance.arguments = bundle
            newInstance.show(parentFragmentManager, "PositionCustomFragment")
        }
    }

    companion object {
        /**
         * Held in the companion, so every instance shares it.
         */
        var selectedPosition: Int = 5
        /**
         * Mode names as the zone reports them, mapped to row indices.
         */
        private val positionIndexByName: StringIntMap = StringIntMap().apply {
            put("left", 0)
            put("center", 1)
            put("right", 2)
            put("manual", 3)
        }
        private val positionNameByIndex: SpeakerNameArray = SpeakerNameArray(3)
    }
}
