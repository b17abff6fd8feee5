package app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics2.AnalyticsHelper
import app.base.QueueFragment
import app.binding.FragmentGlobalSettingBinding
import app.search.AlertDialogFragment
import app.settings.Helpers
import app.settings.MultiItemClickListener
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import p8.FirmwareChecker

/**
 * The settings tab. TabHostFragment puts it into layout_fragment_settings under the tag
 * "GlobalSettingFragment". Each row opens one screen: the room list (with a badge while a room
 * has new firmware), app settings, voice-assistant setup, the developer endpoint, tips, release
 * notes, app information, diagnostics, licences, user registration and the user agreement.
 */
class GlobalSettingFragment : QueueFragment(), View.OnClickListener {
    companion object {
        const val INIT_MARKER = 0
        const val INITIAL_STATE = 0

        /** Key in display.json under which the pending "version:model" firmware text is kept. */
        const val FIRMWARE_LATER_KEY = "firmware_later_pairs"
    }

    lateinit var binding: FragmentGlobalSettingBinding

    /**
     * The tab's root view; snackbars about this tab are shown on it.
     */
    @JvmField var rootLayout: View? = null

    /**
     * Where CommitPairsClickListener reads the pending firmware text from.
     */
    @JvmField var firmwareSource: String? = FIRMWARE_LATER_KEY
    @JvmField var setupHelper: AnalyticsHelper? = null

    fun getHostContext(): Context = requireActivity()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentGlobalSettingBinding.inflate(inflater, container, false)
        rootLayout = binding.rootLayout
        binding.roomsButton.setOnClickListener(this)
        binding.appSettingsButton.setOnClickListener(this)
        binding.voiceAssistantButton.setOnClickListener(this)
        binding.developerButton.setOnClickListener(this)
        binding.tipsButton.setOnClickListener(this)
        binding.releaseNotesButton.setOnClickListener(this)
        binding.informationButton.setOnClickListener(this)
        binding.diagnosticsButton.setOnClickListener(this)
        binding.licenseButton.setOnClickListener(this)
        binding.registrationButton.setOnClickListener(this)
        binding.agreementButton.setOnClickListener(this)
        setupHelper = AnalyticsHelper(requireActivity(), 19)
        return binding.rootLayout
    }

    override fun onResume() {
        super.onResume()
        refreshSettingsView(true)
    }

    /**
     * Called by MainActivity: true after the room list was reloaded, false when one device
     * changed. Both refresh the rows; only a reload also rechecks the firmware prompt.
     */
    fun update(reload: Boolean) {
        if (!isAdded || !this::binding.isInitialized) {
            return
        }
        refreshSettingsView(reload)
    }

    /**
     * Rereads everything the rows show. With checkFirmware the firmware badge is recomputed too.
     */
    fun refreshSettingsView(checkFirmware: Boolean) {
        if (activity == null || !this::binding.isInitialized) {
            return
        }
        val mainActivity = activity as MainActivity
        binding.roomsCountText.text = mainActivity.deviceController.clientManager.getRoomCount().toString()
        // Registration is hidden in demo mode, as on the app settings screen.
        binding.registrationButton.visibility = if (mainActivity.analyticsSuppressed) View.GONE else View.VISIBLE
        updateAlexaStatus()
        if (checkFirmware) {
            updateFirmwareBadge()
        }
    }

    /**
     * Shows the badge on the rooms row while any room reports an update (status 1 or 4). When
     * new firmware information has arrived and not been seen yet, the firmware prompt is shown.
     */
    fun updateFirmwareBadge() {
        if (activity == null || !this::binding.isInitialized) {
            return
        }
        val controller = (activity as MainActivity).deviceController
        val manager = controller.clientManager
        var hasUpdate = false
        for (index in 0 until manager.getRoomCount()) {
            val room = manager.getRoom(index) ?: continue
            val status = FirmwareChecker.getUpdateStatus(controller, room, false)
            if (status == 1 || status == 4) {
                hasUpdate = true
                break
            }
        }
        binding.firmwareBadge.visibility = if (hasUpdate) View.VISIBLE else View.GONE
        val display = requireActivity().getSharedPreferences("display.json", 0)
        val pending = FirmwareChecker.loadFirmwareText(getHostContext(), firmwareSource)
        if (hasUpdate && display.getBoolean("update_unchecked", false) && pending.contains(':') &&
            parentFragmentManager.findFragmentByTag("FirmwarePromptDialog") == null
        ) {
            val dialog = AlertDialogFragment(activity)
            dialog.setTitle(R.string.text_firmware_update)
            dialog.setMessage(R.string.text_new_firmware_available)
            dialog.setPositiveButton(R.string.text_ok, CommitPairsClickListener(this, 0))
            dialog.setNegativeButton(R.string.text_fw_update_later, CommitPairsClickListener(this, 1))
            dialog.show(parentFragmentManager, "FirmwarePromptDialog")
        }
    }

    /**
     * The developer-endpoint row shows the endpoint in use while development mode is on.
     */
    fun updateAlexaStatus() {
        if (activity == null || !this::binding.isInitialized) {
            return
        }
        val prefs = requireActivity().getSharedPreferences("alexa_setup.dat", 0)
        if (prefs.getBoolean("alexa_development_mode", false)) {
            binding.developerValueText.text = prefs.getString("endpoint_id", "")
        } else {
            binding.developerValueText.setText(R.string.text_off)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_global_rooms -> {
                RoomEditFragment().show(parentFragmentManager, "RoomsSettingSelectFragment")
            }
            R.id.btn_global_app_settings -> {
                AppSettingsDialogFragment().show(parentFragmentManager, "AppSettingsFragment")
            }
            R.id.btn_global_voice_assistant -> {
                // Rows 0 and 1 pick the setup target and row 2 closes the list (MultiItemClickListener kind 2).
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_global_voice_assistant)
                val targets = ArrayList<Any>()
                targets.add(getString(R.string.text_alexa_setup))
                targets.add(getString(R.string.text_google_action_setup))
                targets.add(getString(R.string.text_cancel))
                dialog.setListItems(targets, MultiItemClickListener(dialog, 2, requireActivity()))
                dialog.show(parentFragmentManager, "")
            }
            R.id.btn_global_developer_endpoint -> {
                CcsDevelopmentFragment().show(parentFragmentManager, "CcsDevelopmentFragment")
            }
            R.id.btn_global_tips -> {
                TipsListFragment().show(parentFragmentManager, "TipsListFragment")
            }
            R.id.btn_global_release_notes -> {
                ReleaseNotesFragment().show(parentFragmentManager, "ReleaseNotesFragment")
            }
            R.id.btn_global_information -> {
                AppInformationDialog().show(parentFragmentManager, "AppInformationFragment")
            }
            R.id.btn_global_diagnostics -> {
                DiagnosticsDialog().show(parentFragmentManager, "DiagnosticsFragment")
            }
            R.id.btn_global_license -> {
                LicenseDialogFragment().show(parentFragmentManager, "LicenseFragment")
            }
            R.id.btn_global_user_registration -> {
                // As on the app settings screen: in app when the account API is available,
                // otherwise in an external viewer.
                if (myAccountApiManager.isUsRegion()) {
                    UserRegistrationDialogFragment().show(parentFragmentManager, "UserRegistrationUsMyAccountFragment")
                } else {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://member-registration.example/MEMBER02")
                    startActivity(intent)
                }
            }
            R.id.btn_global_user_agreement -> {
                UserAgreementDialog().show(parentFragmentManager, "UserAgreementFragment")
            }
        }
    }
}
