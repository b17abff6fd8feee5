/*
 * Shows a full-screen dialog for editing the sound program settings of the current zone. It hosts
 * a StandardFragment, AlreFenAdvancedFragment or PositionFragment as a child in container_alrefen,
 * one per tab 0, 1 and 2. onCreateDialog inflates and checks the layout. onStart then binds
 * dspManager to the zone, starts a command-sender thread for a real device or builds demo
 * parameter sets, registers this fragment as the DSP listener and calls applyDspSelection. That
 * method reacts to each new sound program by choosing a tab, either from the stereo check or from
 * the tab saved under dsp_edit_tab in the dsp_edit preferences. onStop stops the sender, logs a
 * pending edit to analytics and dismisses the dialog.
 */
package alrefen

import android.app.Dialog
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.google.firebase.analytics.FirebaseAnalytics
import com.dalratix.av.musiccastcontroller.R

import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.alexa.TaskRunnable
import app.alexa.ViewUtils
import app.binding.ItemRowBinding
import app.devices.DeviceConfigLoader
import app.listeners.DismissClickListener2
import app.reporting.LocationPrefs
import app.search.AlertDialogFragment
import app.settings.AnimationListenerAdapter
import app.settings.DialogClickListener
import app.settings.DialogKeyListener

import dsp.params.DspController
import dsp.DspListener
import dsp.params.DspParam
import dsp.params.DspParamSet
import dsp.params.ProgramNames

import app.res.ContextColors
import network.NsdDiscoveryManager
import app.model.RoomInfo as Zone
import app.views.ViewFinder as ViewLookup

import java.io.IOException

import org.xmlpull.v1.XmlPullParserException

/**
 * Acts as the dialog host, as the click handler for its own buttons and as the DspListener that
 * dspManager notifies. Its layout-dependent fields are filled in onCreateDialog, so most methods
 * assume that has already run.
 */
class AlreFenDialogFragment : ManagedFragment(), View.OnClickListener, DspListener {
    /**
     * The sound program seen on the last applyDspSelection pass. It lets repeated notifications
     * for an unchanged program be ignored.
     */
    private var lastDspName: String? = null
    /**
     * Remembered so that a second reset tap does not open another confirmation while this one is
     * still shown.
     */
    private var confirmDialog: AlertDialogFragment? = null
    /**
     * Set to childFragmentManager in onCreateDialog. Every child-fragment lookup and transaction
     * in this class goes through it, so none of them may run before that method.
     */
    @JvmField var fragmentManager: FragmentManager? = null
    private lateinit var binding: ItemRowBinding // binding of fragment_alrefen_main.xml
    /**
     * Filled in onCreateDialog. applyDspSelection writes the translated region2 label of the
     * zone's sync source into it.
     */
    private var titleView: TextView? = null
    /**
     * Gets its image in onStart, chosen by DSP type, and gets a fade animation there whenever it
     * is visible.
     */
    @JvmField var cinemaDspLogo: ImageView? = null
    /**
     * Created in onCreateDialog and used with a non-null assertion in onStop, so onStop relies on
     * the dialog having been built.
     */
    private var analyticsHelper: AnalyticsHelper? = null

    /**
     * True only when the current program exactly matches one of five stereo names. For example,
     * "7ch Stereo" gives true and "Standard" gives false. The comparison is case-sensitive, and
     * every comparison is evaluated because of the non-short-circuit or.
     */
    val isStereoDsp: Boolean
        get() {
            val soundProgram: String = dspManager.getSoundProgram()
            return (("5ch Stereo" == soundProgram) or ("7ch Stereo" == soundProgram) or ("9ch Stereo" == soundProgram) or ("11ch Stereo" == soundProgram)
                    or ("All Ch Stereo" == soundProgram))
        }

    /**
     * Tells whichever child fragment is showing to reload its views from the current settings. It
     * does nothing when no child is attached or when the child is of another type.
     */
    fun refreshEditFragment() {
        val fragment: Fragment? = fragmentManager!!.findFragmentById(R.id.container_alrefen)
        if (fragment != null) {
            if (fragment is StandardFragment) {
                fragment.syncPositionFromSetting()
            } else if (fragment is AlreFenAdvancedFragment) {
                fragment.updateVisibility()
            } else if (fragment is PositionFragment) {
                fragment.updateBalanceViews()
            }
        }
    }

    /**
     * Updates the tab buttons, then swaps the child fragment only if the one already shown is of
     * the wrong type, so choosing the current tab again keeps its state. The swap is posted to the
     * root view's queue rather than run inline, so it happens after the current call returns. Tab
     * 2 hides the tab bar, and tabs 0 and 1 show it. Any other value only updates the buttons, and
     * updateTabButtons ignores it.
     */
    fun selectTab(TabNum: Int) {
        updateTabButtons(TabNum)
        val container = fragmentManager!!.findFragmentById(R.id.container_alrefen)
        when (TabNum) {
            TAB_BASIC -> {
                if ((container == null) or (container !is StandardFragment)) {
                    fragmentView!!.post(FragmentReplacer(this, 1))
                }
                (binding.checkboxOne as LinearLayout).visibility = View.VISIBLE
            }
            1 -> {
                if ((container == null) or (container !is AlreFenAdvancedFragment)) {
                    fragmentView!!.post(FragmentReplacer(this, 0))
                }
                (binding.checkboxOne as LinearLayout).visibility = View.VISIBLE
            }
            2 -> {
                if ((container == null) or (container !is PositionFragment)) {
                    fragmentView!!.post(FragmentReplacer(this, 2))
                }
                (binding.checkboxOne as LinearLayout).visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * Picks the tall or the compact tab bar. Portrait always gets the tall bar. In landscape, only
     * small and normal screens get the compact one. For example, a landscape large screen has a
     * size class other than small or normal, so isTablet is true and it keeps the tall bar with
     * both tab images.
     */
    fun updateLayoutForOrientation(orientation: Int) {
        var isTablet = false

        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            val context = this.context
            // A missing context or a failed lookup counts as a normal-sized screen
            val screenLayout = context?.let {
                try {
                    it.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
                } catch (e: Exception) {
                    null
                }
            } ?: Configuration.SCREENLAYOUT_SIZE_NORMAL

            isTablet = screenLayout != Configuration.SCREENLAYOUT_SIZE_SMALL && screenLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL
        }

        // Only small and normal screens in landscape get the compact tab bar
        if (Configuration.ORIENTATION_LANDSCAPE != orientation || isTablet) {
            (binding.checkboxOne as LinearLayout).layoutParams.height = resources.getDimension(R.dimen.general_60).toInt()
            (binding.arrowView as ImageView).visibility = View.VISIBLE
            (binding.detailView as ImageView).visibility = View.VISIBLE
            var params = binding.subtitleText.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

            params = binding.titleText.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        } else {
            (binding.checkboxOne as LinearLayout).layoutParams.height = resources.getDimension(R.dimen.general_28).toInt()
            (binding.arrowView as ImageView).visibility = View.GONE
            (binding.detailView as ImageView).visibility = View.GONE
            var params = binding.subtitleText.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.CENTER
            params = binding.titleText.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.CENTER
        }
    }


    /**
     * Stretches the dialog window to the full screen and then sets the margins of the content
     * base. Landscape gets general_4 at the top and bottom and general_80 at the sides, and
     * portrait gets general_40 at the top and bottom and general_4 at the sides. It looks the base
     * up through fragmentView, so it must run after onCreateDialog has assigned that view. A null
     * dialog is ignored.
     */
    fun adjustDialogLayout(dialog: Dialog?, orientation: Int) {
        if (dialog != null) {
            val window: Window = dialog.getWindow()!!
            val windowParams: WindowManager.LayoutParams = window.getAttributes()
            windowParams.gravity = Gravity.CENTER
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.setAttributes(windowParams)
            val baseLayout = fragmentView!!.findViewById<View>(R.id.layout_outputselect_base)
            val layoutParams = baseLayout.layoutParams as ViewGroup.MarginLayoutParams
            // Only the right margin reads this value. The left margin is set directly in each
            // branch to the same dimension.
            var dimension: Float
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.topMargin = resources.getDimension(R.dimen.general_4).toInt()
                layoutParams.bottomMargin = resources.getDimension(R.dimen.general_4).toInt()
                layoutParams.leftMargin = resources.getDimension(R.dimen.general_80).toInt()
                dimension = resources.getDimension(R.dimen.general_80)
            } else {
                layoutParams.topMargin = resources.getDimension(R.dimen.general_40).toInt()
                layoutParams.bottomMargin = resources.getDimension(R.dimen.general_40).toInt()
                layoutParams.leftMargin = resources.getDimension(R.dimen.general_4).toInt()
                dimension = resources.getDimension(R.dimen.general_4)
            }
            // requestLayout is needed because changing the margin fields alone does not trigger a
            // new layout pass.
            layoutParams.rightMargin = dimension.toInt()
            baseLayout.requestLayout()
        }
    }

    /**
     * Highlights the selected tab: the tinted "on" image and tinted text for the chosen tab, and
     * the "off" image with no filter and the gray text for the other. Only tabs 0 and 1 are
     * handled. Tab 2 and any other value return before the subtitle color is set, so the buttons
     * keep their previous look.
     */
    fun updateTabButtons(tab: Int) {
        val subtitleColor: Int
        when (tab) {
            TAB_BASIC -> {
                (binding.detailView as ImageView).setImageResource(R.drawable.btn_dsp_advance_off)
                (binding.detailView as ImageView).clearColorFilter()
                binding.titleText.setTextColor(ContextColors.getColor(requireActivity(), R.color.gray97_night_mode_gray78))
                (binding.arrowView as ImageView).setImageResource(R.drawable.btn_dsp_basic_on)
                (binding.arrowView as ImageView).setColorFilter(ContextColors.getColor(requireActivity(), R.color.tint_color))
                subtitleColor = ContextColors.getColor(requireActivity(), R.color.tint_color)
            }
            1 -> {
                // Tab 1 also forces these two clickable views visible. Tab 0 leaves their
                // visibility unchanged.
                binding.checkContainer.visibility = View.VISIBLE
                (binding.badgeView as FrameLayout).visibility = View.VISIBLE

                (binding.detailView as ImageView).setImageResource(R.drawable.btn_dsp_advance_on)
                (binding.detailView as ImageView).setColorFilter(ContextColors.getColor(requireActivity(), R.color.tint_color))
                binding.titleText.setTextColor(ContextColors.getColor(requireActivity(), R.color.tint_color))
                (binding.arrowView as ImageView).setImageResource(R.drawable.btn_dsp_basic_off)
                (binding.arrowView as ImageView).clearColorFilter()
                subtitleColor = ContextColors.getColor(requireActivity(), R.color.gray97_night_mode_gray78)
            }
            else -> {
                return
            }
        }
        binding.subtitleText.setTextColor(subtitleColor)
    }

    /**
     * Closes the dialog when the update is for this dialog's control URL and the zone reports AB
     * enabled in its zone names. Updates for other URLs, or zones without zone names, are ignored.
     */
    override fun handleUpdate(controlUrl: String?) {
        if (this.controlUrl == controlUrl && currentZone != null && currentZone!!.getZoneNames() != null && currentZone!!.getZoneNames()!!.isAbEnabled()) {
            dismiss()
        }
    }

    /**
     * Runs only for this dialog's control URL, only with a zone set, and only when the sound
     * program differs from lastDspName. That is why onConfigurationChanged resets that field
     * before calling it again.
     */
    override fun applyDspSelection(controlUrl: String?) {
        if ((this.controlUrl == controlUrl) and (currentZone != null)) {
            val dspSoundProgram = dspManager.getSoundProgram()
            if (dspSoundProgram != lastDspName) {
                lastDspName = dspSoundProgram
                // A program that ProgramNames.getCategory maps to an empty string closes the
                // dialog instead of being shown.
                if (ProgramNames.getCategory(dspSoundProgram) != "") {
                    titleView!!.text = currentZone!!.translateLabel(currentZone!!.getSyncSource()!!.region2)
                    if (currentZone!!.deviceInfo.isDemoIpAddress()) {
                        val dspParamSet: DspParamSet? = dspManager.getParamSets().get(dspSoundProgram)
                        if (dspParamSet == null) {
                            LocationPrefs.checkMessage("dspName is not found - $dspSoundProgram")
                        } else {
                            dspManager.getParamSets().put(dspSoundProgram, dspParamSet)
                        }
                    }
                    val alreFenFragment: Fragment? = fragmentManager!!.findFragmentById(R.id.container_alrefen)
                    if (alreFenFragment != null) {
                        if (alreFenFragment !is StandardFragment) {
                            if (alreFenFragment is AlreFenAdvancedFragment) {
                                alreFenFragment.refreshPresenceImage()
                            } else if (alreFenFragment is PositionFragment) {
                            }
                        }
                    }
                    // Stereo programs always open the position tab and ignore the saved tab
                    // choice.
                    if (isStereoDsp) {
                        selectTab(2)
                    } else {

                        val alreFenFragment2: Fragment? = fragmentManager!!.findFragmentById(R.id.container_alrefen)
                        // The saved tab defaults to 0 when none was stored. The onClick tab
                        // buttons write this same key.
                        val selectedTab: Int =
                            requireActivity().getSharedPreferences("dsp_edit", 0).getInt("dsp_edit_tab", 0)
                        // With no child fragment, or with the position child left over from a
                        // stereo program, the saved tab is rebuilt through selectTab. Otherwise
                        // the current child is kept, and only the program and button highlight are
                        // refreshed.
                        if ((alreFenFragment2 == null) or (alreFenFragment2 is PositionFragment)) {
                            selectTab(selectedTab)
                        } else {
                            dspManager.setSoundProgram(dspSoundProgram)
                            updateTabButtons(selectedTab)
                        }
                    }



                } else {
                    dismiss()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Leaving the screen always ends the dialog. Before that, it shuts down the command sender and
     * reports a pending edit, if there is one.
     */
    override fun onStop() {
        super.onStop()
        val dspManager: DspController = dspManager
        if (dspManager.commandSender != null) {
            val commandSender: NsdDiscoveryManager? = dspManager.commandSender
            // The stopped flag is set before the notify, so a waiting sender thread sees it once
            // woken.
            commandSender!!.stopped = true
            // Object.notify must be called while holding that object's monitor, so the block locks
            // the same thread object it notifies. notify wakes a thread waiting on that monitor,
            // and it is only issued when the sender reports that it is waiting.
            synchronized(commandSender.thread as Thread) {
                if (commandSender.waiting) {
                    (commandSender.thread as java.lang.Object).notify()
                }
            }
            // Clearing the reference makes the next onStart create a fresh sender and thread.
            dspManager.commandSender = null
        }

        // A non-null pending parameter set means there is an edit to report. Without one, nothing
        // is logged.
        val dspParamSet = dspManager.pendingParamSet
        if (dspParamSet != null) {
            val modelName = currentZone!!.deviceInfo.displayModelName
            val tag: String? = currentZone!!.getSyncSource()!!.tag
            val selectedTab = requireActivity().getSharedPreferences("dsp_edit", 0)
                .getInt("dsp_edit_tab", 0)
            // Tab 0 is logged as "basic" and tab 1 as "advanced". A stereo program overrides both
            // with "xch".
            var tabName = when (selectedTab) {
                TAB_BASIC -> "basic"
                1 -> "advanced"
                else -> ""
            }
            if (isStereoDsp) {
                tabName = "xch"
            }
            val region2: String? = currentZone!!.getSyncSource()!!.region2
            // Ten slots are prefilled with empty strings, so the bundle receives "" rather than
            // null for parameters the set does not have.
            val paramTexts = arrayOfNulls<String?>(10)
            for (i in 0..<10) {
                paramTexts[i] = ""
            }
            val params = dspParamSet.params
            val paramCount = params.size
            // Each entry reads "name : value". For example, a parameter named DSP_Lvl with display
            // value 5 becomes "DSP_Lvl : 5".
            for (index in 0..<paramCount) {
                paramTexts[index] =
                    params[index].name + " : " + params[index].displayValue
            }
            val helper: AnalyticsHelper = analyticsHelper!!
            // Only the first eight slots are sent, as param3 to param10. param1 is the tab name
            // and param2 the region label.
            val bundle = Bundle()
            bundle.putString("action", "edit")
            bundle.putString("param1", tabName)
            bundle.putString("param2", region2)
            bundle.putString("param3", paramTexts[0])
            bundle.putString("param4", paramTexts[1])
            bundle.putString("param5", paramTexts[2])
            bundle.putString("param6", paramTexts[3])
            bundle.putString("param7", paramTexts[4])
            bundle.putString("param8", paramTexts[5])
            bundle.putString("param9", paramTexts[6])
            bundle.putString("param10", paramTexts[7])
            bundle.putString("input", tag)
            bundle.putString("model", modelName)
            (helper.firebaseAnalytics as FirebaseAnalytics).logEvent("sound_program", bundle)
        }
        dismiss()
    }

    /**
     * Order matters here. The layout is set first. Then dspManager is bound to this zone, the
     * sender or the demo data is prepared, and this fragment becomes the listener.
     * applyDspSelection runs only after all of that.
     */
    override fun onStart() {
        super.onStart()
        updateLayoutForOrientation(resources.configuration.orientation)
        val dspManager: DspController = dspManager
        val currentZone: Zone = this.currentZone!!
        // Cached parameter sets belong to one device. If the previously bound device has a
        // different udn, or none was bound, the cache is cleared before the zone is switched.
        if (dspManager.roomInfo?.deviceInfo?.udn != currentZone.deviceInfo.udn) {
            dspManager.getParamSets().clear()
        }
        dspManager.roomInfo = currentZone
        // A sender is created only for a real device and only if none is running. After onStop has
        // cleared it, the next start builds a new one.
        if (!currentZone.deviceInfo.isDemoIpAddress() && dspManager.commandSender == null) {
            // The user agent reads "<app_name>/<versionName> (Android)". If the package lookup
            // fails, it falls back to version 1.00.
            val user = try {
                val packageName: String = dspManager.getContext()!!.getPackageName()
                val packageInfo: PackageInfo = dspManager.getContext()!!
                    .getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_META_DATA)
                dspManager.getContext()!!.getString(R.string.app_name) +
                        "/" + packageInfo.versionName + " (Android)"
            } catch (unused: PackageManager.NameNotFoundException) {
                dspManager.getContext()!!.getString(R.string.app_name) + "/1.00 (Android)"
            }
            val callback = app.rooms.ResultHandler(dspManager)
            val deviceInfo = currentZone.deviceInfo
            // A missing vendor control URL is replaced with an empty string before being handed to
            // the sender.
            if (deviceInfo.vendorControlUrl == null) {
                deviceInfo.vendorControlUrl = ""
            }
            val url: String? = deviceInfo.vendorControlUrl
            // All sender fields are filled in before its thread starts, so the thread never sees a
            // half-built sender.
            val commandSender = NsdDiscoveryManager()
            commandSender.commands = ArrayList()
            commandSender.stopped = false
            commandSender.waiting = false
            commandSender.url = url
            commandSender.lock = Any()
            commandSender.callback = callback
            commandSender.userAgent = user
            val thread = Thread(TaskRunnable(2, commandSender))
            commandSender.thread = thread
            thread.start()
            dspManager.commandSender = commandSender
        }
        // In demo mode, fixed status values stand in for device answers. The previously registered
        // listener is refreshed directly, because no device reply will arrive.
        if (dspManager.roomInfo!!.deviceInfo.isDemoIpAddress()) {
            val dspInfo = dspManager.dspInfo
            if (dspInfo != null) {
                dspInfo.version = "1.20.1"
                dspInfo.levelStatus = "Small"
                dspInfo.timeStatus = "Small x2"
                dspInfo.cinemaStatus = "Small"
            }
            val listener = dspManager.getListener()
            if (listener != null) {
                (listener as AlreFenDialogFragment).refreshEditFragment()
            }

        } else {
            // A real device gets a "System/Service/Info" command. The non-null assertion relies on
            // the sender having been created above or kept from an earlier start.
            val commandSender2: NsdDiscoveryManager? = dspManager.commandSender
            commandSender2!!.sendCommand(
                268500995,
                328269944,
                arrayOf<String?>("System", "Service", "Info")
            )
        }
        if (currentZone.deviceInfo.isDemoIpAddress()) {
            try {
                // If reading the custom parameters fails with a parse or IO error, the exception
                // is swallowed and demo mode continues without them.
                dspManager.setCustomParams(
                    (DeviceConfigLoader.loadCustomParameters(
                        dspManager.getContext(),
                        dspManager.getDspType()
                    ))
                )
            } catch (e: XmlPullParserException) {
                // the demo parameters stay unset
            } catch (e: IOException) {
                // the demo parameters stay unset
            }
            val stringArray: Array<String> =
                dspManager.getContext()!!.getResources().getStringArray(R.array.dsp_demo)
            // Demo parameter sets are built only when the cache is empty, so a second start on the
            // same demo device keeps the existing sets.
            if (dspManager.getParamSets().size <= 0) {
                val paramSets = ArrayList<DspParamSet>()
                for (programName in stringArray) {
                    val dspParamSet = DspParamSet(programName)
                    val paramNames = ArrayList<String>()
                    // Used as the last name by "Enhanced", which appends it after the names given
                    // to ViewUtils.addNames. Branches that need a different last name overwrite it
                    // with "Rev_Lvl" first.
                    var lastParam = "Sur_Room_Size"
                    when (programName) {
                        "Cellar Club", "The Bottom Line", "Village Vanguard", "Hall in Munich", "Hall in Vienna", "Hall in Amsterdam" -> {
                            ViewUtils.addNames(
                                paramNames,
                                "DSP_Lvl",
                                "Init_Dly",
                                "Room_Size",
                                "Liveness"
                            )
                        }
                        "Warehouse Loft", "The Roxy Theatre" -> {
                            ViewUtils.addNames(
                                paramNames,
                                "DSP_Lvl",
                                "Init_Dly",
                                "Room_Size",
                                "Liveness"
                            )
                            // "Warehouse Loft" and "The Roxy Theatre" add Rev_Time, Rev_Dly and
                            // Rev_Lvl after the four names passed to addNames.
                            paramNames.add("Rev_Time")
                            paramNames.add("Rev_Dly")
                            lastParam = "Rev_Lvl"
                            paramNames.add(lastParam)
                        }

                        "Sci-Fi", "Sports", "Action Game", "Drama", "Spectacle", "Music Video", "Recital/Opera", "Roleplaying Game", "Adventure" -> {
                            ViewUtils.addNames(
                                paramNames, "DSP_Lvl", "Init_Dly", "Room_Size",
                                "Sur_Init_Dly"
                            )
                            paramNames.add("Sur_Room_Size")
                            paramNames.add("Sur_Back_Init_Dly")
                            paramNames.add("Sur_Back_Room_Size")
                        }

                        "Chamber", "Church in Freiburg", "Church in Royaumont" -> {
                            lastParam = "Rev_Lvl"
                            ViewUtils.addNames(
                                paramNames,
                                "DSP_Lvl",
                                "Init_Dly",
                                "Liveness",
                                "Rev_Time"
                            )
                            paramNames.add("Rev_Dly")
                            paramNames.add(lastParam)
                        }

                        "Mono Movie" -> {
                            lastParam = "Rev_Lvl"
                            ViewUtils.addNames(
                                paramNames,
                                "DSP_Lvl",
                                "Init_Dly",
                                "Room_Size",
                                "Rev_Time"
                            )
                            paramNames.add("Rev_Dly")
                            paramNames.add(lastParam)
                        }
                        "Enhanced" -> {
                            ViewUtils.addNames(
                                paramNames,
                                "DSP_Lvl",
                                "Init_Dly",
                                "Room_Size",
                                "Sur_Init_Dly"
                            )
                            paramNames.add(lastParam)
                        }

                        "11ch Stereo", "9ch Stereo", "7ch Stereo" -> ViewUtils.addNames(
                            paramNames,
                            "Lvl",
                            "Front_Rear_Balance",
                            "Left_Right_Balance",
                            "Height_Balance"
                        )
                        "5ch Stereo" -> {
                            // "5ch Stereo" gets level, front/rear and left/right balance but no
                            // height balance, unlike the larger stereo layouts.
                            paramNames.add("Lvl")
                            paramNames.add("Front_Rear_Balance")
                            paramNames.add("Left_Right_Balance")
                        }
                        "Standard" -> {
                            ViewUtils.addNames(
                                paramNames,
                                "DSP_Lvl",
                                "Sur_Init_Dly",
                                "Sur_Room_Size",
                                "Sur_Liveness"
                            )
                            paramNames.add("Sur_Back_Init_Dly")
                            paramNames.add("Sur_Back_Room_Size")
                            paramNames.add("Sur_Back_Liveness")
                        }
                    }
                    // Programs in the demo array that match no branch still get a set, just with
                    // no parameters.
                    val it: kotlin.collections.Iterator<String> =
                        paramNames.iterator()
                    while (it.hasNext()) {
                        dspParamSet.params.add(DspParam(it.next()))
                    }
                    paramSets.add(dspParamSet)
                }
                // All the demo sets are handed over at once, after every program has been built.
                dspManager.loadCustomParams(paramSets)
            }
        }
        // Registering as listener before applyDspSelection lets later device notifications reach
        // this fragment.
        dspManager.setListener(this)
        cinemaDspLogo!!.setImageResource(
            if (((dspManager.getDspType() == 1) or (dspManager.getDspType() == 3)) or (dspManager.getDspType() == 4)) R.drawable.img_cinemadsp_hd3
            else R.drawable.img_cinemadsp_3d
        )
        applyDspSelection(controlUrl)
        if (cinemaDspLogo!!.getVisibility() == View.VISIBLE) {
            // The logo fades in over 1500 ms, then plays once in reverse and fades back out, for
            // 3000 ms in total.
            val alphaAnimation: AlphaAnimation = AlphaAnimation(0.0f, 1.0f)
            alphaAnimation.repeatCount = 1
            alphaAnimation.repeatMode = Animation.REVERSE
            alphaAnimation.duration = 1500
            alphaAnimation.setAnimationListener(AnimationListenerAdapter(1, this))
            cinemaDspLogo!!.startAnimation(alphaAnimation)
        }
    }

    /**
     * Each tab button stores its tab with commit before switching. Because commit writes
     * synchronously, a later applyDspSelection or onStop read of dsp_edit_tab sees the new value.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_close -> dismiss()
            R.id.btn_alrefen_standard -> {
                val edit = requireActivity().getSharedPreferences("dsp_edit", 0).edit()
                edit.putInt("dsp_edit_tab", TAB_BASIC)
                edit.commit()
                selectTab(0)
            }
            R.id.btn_alrefen_advanced -> {
                val edit = requireActivity().getSharedPreferences("dsp_edit", 0).edit()
                edit.putInt("dsp_edit_tab", 1)
                edit.commit()
                selectTab(1)
            }
            R.id.btn_alrefen_reset -> {
                // A new confirmation is built only when none exists or the last one is no longer
                // shown.
                if (confirmDialog == null || !confirmDialog!!.isShown()) {
                    val alertDialog = AlertDialogFragment(context)
                    alertDialog.setTitle(R.string.text_reset)
                    alertDialog.setMessage(R.string.text_dsp_restore_default_setting)
                    // Only the positive button carries this fragment, through DialogClickListener.
                    // Cancel uses a listener without it.
                    alertDialog.setPositiveButton(R.string.text_ok, DialogClickListener(4, this))
                    alertDialog.setNegativeButton(
                        R.string.text_cancel,
                        DismissClickListener2(21)
                    )
                    confirmDialog = alertDialog
                    alertDialog.show(fragmentManager!!, "")
                }
            }
        }
    }

    /**
     * Removes the child fragment with commitNow, so the removal is finished before
     * applyDspSelection runs. With no child found there, and a saved tab in use, selectTab
     * rebuilds it for the new orientation. A stereo program goes to tab 2 anyway.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adjustDialogLayout(dialog, newConfig.orientation)
        // Resetting the remembered program lets the change check in applyDspSelection pass again
        // for the current program.
        lastDspName = ""
        val AlreFenDialogFragment = fragmentManager!!.findFragmentById(R.id.container_alrefen)
        if (AlreFenDialogFragment != null) {
            val transaction: FragmentTransaction = fragmentManager!!.beginTransaction()
            transaction.remove(AlreFenDialogFragment)
            transaction.commitNow()
        }
        applyDspSelection(controlUrl)
        updateLayoutForOrientation(newConfig.orientation)
    }


    /**
     * Builds the dialog by hand from fragment_alrefen_main. Each required child is checked first,
     * and a missing one fails at once with an exception naming its resource. After the checks it
     * fills the binding, fragmentView, fragmentManager and the click listeners. Those must all be
     * set before onStart, applyDspSelection or selectTab use them.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater: LayoutInflater = requireActivity().getLayoutInflater()
        val view: View = inflater.inflate(R.layout.fragment_alrefen_main, null, false)

        // Check presence of all required views
        val btnClose = ViewLookup.findChildViewById(view, R.id.btn_close) as ImageView?
        if (btnClose == null) {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.btn_close)))
        }

        val btnAdvanced = ViewLookup.findChildViewById(view, R.id.btn_alrefen_advanced) as FrameLayout?
        if (btnAdvanced == null) {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.btn_alrefen_advanced)))
        }

        val btnReset = ViewLookup.findChildViewById(view, R.id.btn_alrefen_reset) as AppCompatTextView?
        if (btnReset == null) {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.btn_alrefen_reset)))
        }

        val btnStandard = ViewLookup.findChildViewById(view, R.id.btn_alrefen_standard) as FrameLayout?
        if (btnStandard == null) {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.btn_alrefen_standard)))
        }

        val txtAdvanced = ViewLookup.findChildViewById(view, R.id.btn_text_alrefen_advanced) as TextView?
        if (txtAdvanced == null) {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.btn_text_alrefen_advanced)))
        }

        val txtStandard = ViewLookup.findChildViewById(view, R.id.btn_text_alrefen_standard) as TextView?
        if (txtStandard == null) {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.btn_text_alrefen_standard)))
        }

        val fragmentContainer = ViewLookup.findChildViewById(view, R.id.container_alrefen) as FrameLayout?
        if (fragmentContainer == null) {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.container_alrefen)))
        }

        val cinemaDspLogo = ViewLookup.findChildViewById(view, R.id.img_dspadjust_cinemadsp_logo) as ImageView?
        if (cinemaDspLogo == null) {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.img_dspadjust_cinemadsp_logo)))
        }

        val advanceImgView = ViewLookup.findChildViewById(view, R.id.img_alrefen_advanced) as ImageView?
        if (advanceImgView == null) {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.img_alrefen_advanced)))
        }

        val imgStandard = ViewLookup.findChildViewById(view, R.id.img_alrefen_standard) as ImageView?
        if (imgStandard == null) {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.img_alrefen_standard)))
        }

        val checkContainer = ViewLookup.findChildViewById(view, R.id.layout_base_cardview) as CardView?
        if (checkContainer == null) {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.layout_base_cardview)))
        }

        val basicBadgeView = ViewLookup.findChildViewById(view, R.id.layout_alrefen_tab) as LinearLayout?
        if (basicBadgeView == null) {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.layout_alrefen_tab)))
        }

        val checkboxOne = ViewLookup.findChildViewById(view, R.id.layout_outputselect_base) as LinearLayout?
        if (checkboxOne == null) {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.layout_outputselect_base)))
        }

        val detailView = ViewLookup.findChildViewById(view, R.id.layout_setting_header) as FrameLayout?
        if (detailView == null) {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.layout_setting_header)))
        }

        // The inflated root itself serves as the root of the binding and as fragmentView, so it
        // must be a LinearLayout.
        val arrowView = view as LinearLayout
        val titleView = ViewLookup.findChildViewById(view, R.id.title_alrefen) as TextView?
        if (titleView == null) {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.title_alrefen)))
        }
        

        binding = ItemRowBinding(
            arrowView,
            btnClose,
            btnAdvanced,
            btnStandard,
            txtAdvanced,
            txtStandard,
            advanceImgView,
            imgStandard,
            basicBadgeView,
            checkboxOne
        )

        // The root gets match-parent sizing because it is inflated without a parent and so has no
        // layout parameters of its own.
        fragmentView = arrowView
        fragmentView!!.setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // The child manager is stored before any tab switch, because every later findFragmentById
        // call depends on it.
        fragmentManager = childFragmentManager

        this.titleView = fragmentView!!.findViewById<View?>(R.id.title_alrefen) as TextView?
        fragmentView!!.findViewById<View?>(R.id.btn_close)!!.setOnClickListener(this)
        fragmentView!!.findViewById<View?>(R.id.btn_alrefen_reset)!!.setOnClickListener(this)
        // The two binding views registered here, together with close and reset, are the views
        // whose clicks onClick receives.
        binding.checkContainer.setOnClickListener(this)
        (binding.badgeView as FrameLayout).setOnClickListener(this)
        this.cinemaDspLogo = fragmentView!!.findViewById<View?>(R.id.img_dspadjust_cinemadsp_logo) as ImageView?
        val standardDialog: Dialog  = Dialog(requireActivity(), R.style.MyDialogTheme)

        standardDialog.setOnKeyListener(DialogKeyListener(2, this))
        standardDialog.requestWindowFeature(1)
        standardDialog.setContentView(fragmentView!!)
        // Touching outside dismisses the dialog.
        standardDialog.setCanceledOnTouchOutside(true)
        analyticsHelper = AnalyticsHelper(requireActivity(), 19)
        // Called last because it reads fragmentView, which is assigned above.
        adjustDialogLayout(standardDialog, resources.configuration.orientation)
        return standardDialog
    }

    companion object {
        /**
         * Index of the basic tab. The advanced tab and the position tab use the literals 1 and 2
         * throughout the class.
         */
        const val TAB_BASIC: Int = 0
    }
}
