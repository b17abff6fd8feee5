package com.dalratix.av.musiccastcontroller.activity

import android.Manifest
import android.animation.ValueAnimator
import android.app.Dialog
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.Window
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.ui.animation.AnimatorUpdateHandler

import com.airbnb.lottie.LottieAnimationView
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.devices.TempData

import app.dmc.ClickHandler

import app.binding.DeviceListStore

import app.discovery.DeviceInfo

import app.tasks.ResultListener

import app.setup.DeviceSetupFragment

import app.search.AlertDialogFragment

import app.ixdavan.IxdavanLookup
import app.settings.DialogClickListener
import app.settings.DialogClickListener2
import app.settings.DialogKeyListener
import app.settings.DismissListener
import app.settings.FirmwareUpdateListener
import app.settings.ItemClickListener
import app.reporting.LocationPrefs
import p8.FirmwareChecker
import viewutil.ViewLookup

/**
 * Activity that shows the splash dialog and the firmware, Ixdavan, permission and message
 * dialogs, and receives device search results through ResultListener.
 */
class MainActivity :
    AppCompatActivity(),
    ResultListener,
    ClickHandler,
    View.OnClickListener {
    private lateinit var bindingSplash: DeviceListStore
    private var splashDialog: Dialog? = null
    private var fadeAnimator: ValueAnimator? = null
    var tempData: TempData? = null
    private var alertDialog: AlertDialogFragment? = null
    private var lastUdn: String? =
        null

    private var ixdavanNoticeDialog: AlertDialogFragment? =
        null

    private var ixdavanSelectDialog: AlertDialogFragment? =
        null

    private var mFadeInViewB: View? = null
    private var demoModeButton: View? = null
    private var connectToExistingButton: View? = null
    private var debugModeText: TextView? = null
    private var bannerView: View? = null
    private var mFadeInViewG: View? = null
    private var currentDevice: DeviceInfo? = null
    private var selectedIndex: Int = 0
    private var lastVolume: Int = 0
    private var initialized: Boolean = true

    fun showSplashScreen() {
        // initialized starts true and is cleared on the first call, so the splash is built at most
        // once per instance and later calls do nothing.
        if (initialized) {
            initialized = false
            // A dialog that is still showing is dismissed before its reference is overwritten, so
            // it is not left on screen without a handle.
            if (splashDialog != null) {
                if (splashDialog!!.isShowing())
                    splashDialog!!.dismiss()
            }
            splashDialog = Dialog(this, R.style.SplashScreen)
            splashDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Inflate splash layout and set contentView of dialog
            val layout = layoutInflater.inflate(R.layout.view_splash, null, false)
            // A required view missing from the layout is reported by its resource name
            fun missingView(id: Int): Nothing =
                throw NullPointerException("Missing required view with ID: " + layout.resources.getResourceName(id))
            val connectButton = ViewLookup.findChildViewById<TextView>(layout, R.id.btn_connect_to_existing_system)
                ?: missingView(R.id.btn_connect_to_existing_system)
            val demoButton = ViewLookup.findChildViewById<TextView>(layout, R.id.btn_demo_mode)
                ?: missingView(R.id.btn_demo_mode)
            val refreshButton = ViewLookup.findChildViewById<TextView>(layout, R.id.btn_opening_refresh)
                ?: missingView(R.id.btn_opening_refresh)
            val setupButton = ViewLookup.findChildViewById<TextView>(layout, R.id.btn_setup)
                ?: missingView(R.id.btn_setup)
            val backgroundImage = ViewLookup.findChildViewById<ImageView>(layout, R.id.img_opening_background)
                ?: missingView(R.id.img_opening_background)
            // The root of view_splash must be a FrameLayout or this cast throws
            // ClassCastException; the same frame fills two slots of DeviceListStore.
            val frame = layout as FrameLayout
            val lottieView = ViewLookup.findChildViewById<LottieAnimationView>(layout, R.id.lottieAnimationView)
                ?: missingView(R.id.lottieAnimationView)
            val progressBar = ViewLookup.findChildViewById<ProgressBar>(layout, R.id.progress_splash)
                ?: missingView(R.id.progress_splash)
            val findDeviceText = ViewLookup.findChildViewById<TextView>(layout, R.id.text_opening_to_find_device)
                ?: missingView(R.id.text_opening_to_find_device)
            bindingSplash = DeviceListStore(
                frame, connectButton, demoButton, refreshButton, setupButton, backgroundImage, frame,
                lottieView, progressBar, findDeviceText
            )
            // Content must be set before the findViewById calls below; until then the dialog finds
            // no views and the !! calls would throw.
            splashDialog!!.setContentView(frame)
            // Back and outside touches cannot dismiss the splash; key events go to
            // DialogKeyListener instead.
            splashDialog!!.setCancelable(false)
            splashDialog!!.setOnKeyListener(DialogKeyListener(0, this))
            mFadeInViewB = splashDialog!!.findViewById(R.id.btn_setup)
            mFadeInViewB!!.setOnClickListener(this)
            // The setup button is shown only while no location id is stored.
            if (LocationPrefs.getCurrentLocationId(this) != null) {
                mFadeInViewB!!.setVisibility(View.GONE)
            } else {
                mFadeInViewB!!.setVisibility(View.VISIBLE)
            }
            demoModeButton = splashDialog!!.findViewById(R.id.btn_demo_mode)
            demoModeButton!!.setOnClickListener(this)
            connectToExistingButton =
                splashDialog!!.findViewById(R.id.btn_connect_to_existing_system)
            connectToExistingButton!!.setOnClickListener(this)
            bannerView = splashDialog!!.findViewById(R.id.progress_splash)
            mFadeInViewG = splashDialog!!.findViewById(R.id.btn_opening_refresh)
            mFadeInViewG!!.setOnClickListener(this)
            debugModeText = splashDialog!!.findViewById(R.id.text_opening_to_find_device)
            val s = getString(R.string.text_to_find_musiccast_device)
            val content = SpannableString(s)
            // The underline spans the whole string, from 0 to s.length; an empty string gets a
            // zero-length span.
            content.setSpan(UnderlineSpan(), 0, s.length, 0)
            debugModeText?.setText(content)
            // Runs once (repeatCount 0) from 1.0 to 1.1 over 3000 ms, slowing toward the end.
            fadeAnimator = ValueAnimator.ofFloat(1.0f, 1.1f)
            fadeAnimator?.duration = 3000
            fadeAnimator?.interpolator = DecelerateInterpolator()
            fadeAnimator?.repeatCount = 0
            // A pivot at (0, 0) keeps the top-left corner of animatedView fixed under scaling; it
            // is set before start so the first frame already uses it.
            bindingSplash.animatedView.pivotX = 0f
            bindingSplash.animatedView.pivotY = 0f
            fadeAnimator?.addUpdateListener(AnimatorUpdateHandler(4, this))
            fadeAnimator?.start()
            lastVolume = 0
            splashDialog!!.show()
        }
    }

    fun showFirmwareUpdateDialog(udn: String?, triggeredByUser: Boolean) {
        val room =
            getDeviceController().clientManager.findRoom(0, udn)

        // A udn with no matching room shows no dialog at all.
        if (room == null)
            return

        val dialog = AlertDialogFragment(this)
        dialog.setTitle(R.string.text_firmware_update)

        when {
            room.isMasterRole -> {
                val stateFw =
                    FirmwareChecker.checkUpdateState(
                        getDeviceController(),
                        room,
                        false
                    )

                // Codes 0 and 5 share the no-new-firmware message. A code not listed here leaves a
                // dialog with only a title and no buttons.
                when (stateFw) {
                    2 -> {
                        dialog.setMessage(getString(R.string.text_preparing_fwupdate))
                        dialog.setPositiveButton(
                            R.string.text_ok,
                            DismissListener(4)
                        )
                    }

                    0,
                    5 -> {
                        dialog.setMessage(getString(R.string.text_new_firmware_none))
                        dialog.setPositiveButton(
                            R.string.text_ok,
                            DismissListener(5)
                        )
                    }
                    4 -> {
                        dialog.setMessage(
                            getString(
                                if (room.getPairFlag("master_surround_pair"))
                                    R.string.text_mcss_fw_update_lost_slave_warning_surr
                                else
                                    R.string.text_mcss_fw_update_lost_slave_warning_stereo
                            )
                        )
                        dialog.setPositiveButton(
                            R.string.text_ok,
                            DismissListener(6)
                        )
                    }
                    1 -> {
                        dialog.setMessage(R.string.text_fw_update_update_new_fw)
                        dialog.setPositiveButton(
                            R.string.text_fw_update_yes,
                            FirmwareUpdateListener(this, room, 0)
                        )
                        dialog.setNegativeButton(
                            R.string.text_fw_update_later,
                            FirmwareUpdateListener(this, room, 1)
                        )
                    }
                }
            }
            else -> {
                val netInfo = room.netInfo
                // A null netInfo counts as not enabled. A user-triggered check skips this branch
                // and goes on to the pair and update cases.
                if (netInfo?.enabled != true && !triggeredByUser) {
                    dialog.setMessage(getString(R.string.text_new_firmware_none))
                    dialog.setPositiveButton(
                        R.string.text_ok,
                        DismissListener(8)
                    )
                } else if (room.isMasterSpeaker) {
                    dialog.setMessage(R.string.text_desc_fw_update_for_stereo_pair)
                    dialog.setPositiveButton(
                        R.string.text_ok,
                        DismissListener(7)
                    )
                } else {
                    dialog.setMessage(R.string.text_fw_update_update_new_fw)
                    dialog.setPositiveButton(
                        R.string.text_fw_update_yes,
                        DialogClickListener2(this, 0, udn)
                    )
                    dialog.setNegativeButton(
                        R.string.text_fw_update_later,
                        FirmwareUpdateListener(room, this)
                    )
                }

            }

        }
        dialog.show(supportFragmentManager, "")
    }

    fun showIxdavanSelectDialog(ixdavanUtil: IxdavanLookup) {
        // Only a dialog that is still shown is dismissed; otherwise the old reference is simply
        // replaced.
        if (ixdavanSelectDialog?.isShown == true)
            ixdavanSelectDialog!!.dismissDialog(false, false)
        ixdavanSelectDialog = AlertDialogFragment(this)
        ixdavanSelectDialog!!.setTitle(R.string.text_ixdavan_select)
        val albumArtList = ixdavanUtil.pendingResults
        val artList = ArrayList<String>()

        // artList keeps the iteration order of pendingResults, so a list position maps to the same
        // entry that ItemClickListener receives in albumArtList. Every result needs a non-null
        // artUrl, because a null one throws before the dialog is built.
        val iterator = albumArtList.iterator()
        while(iterator.hasNext())
            artList.add(iterator.next().artUrl!!)


        ixdavanSelectDialog!!.setListItems(artList, ItemClickListener(albumArtList, ixdavanUtil, this, 0))
        ixdavanSelectDialog!!.show(supportFragmentManager, "")
    }

    fun showIxdavanNoticeDialog(i: Int, ixdavanUtil: IxdavanLookup, controlUrl: String?) {
        if (isSplashHidden()) {
            // Results for a device or index that is no longer current are dropped. When there is
            // no current device, a null controlUrl still matches.
            if (controlUrl == currentDevice?.getControlUrl() && i == selectedIndex) {
                if (ixdavanNoticeDialog?.isShown == true)
                    ixdavanNoticeDialog!!.dismissDialog(false, false)
                ixdavanNoticeDialog = AlertDialogFragment(this)
                ixdavanNoticeDialog!!.setTitle(R.string.text_ixdavan_notice_title)
                ixdavanNoticeDialog!!.setMessage(R.string.text_ixdavan_notice_desc)
                ixdavanNoticeDialog!!.setPositiveButton(
                    R.string.text_yes,
                    DialogClickListener2(this, 2, ixdavanUtil)
                )
                ixdavanNoticeDialog!!.setNegativeButton(
                    R.string.text_no,
                    DialogClickListener(1, ixdavanUtil)
                )
                ixdavanNoticeDialog!!.show(supportFragmentManager, "")
            }
        }
    }

    fun showPermissionDialog(permission: String?) {
        val dialog = AlertDialogFragment(this)
        val sb = StringBuilder()

        // A permission matching neither branch, including null, gets a dialog with no title or
        // message but still both buttons.
        when {
            // The storage text reuses the location header and footer strings. Blank lines separate
            // the four paragraphs.
            permission == Manifest.permission.READ_EXTERNAL_STORAGE || permission == Manifest.permission.READ_MEDIA_AUDIO -> {
                dialog.setTitle(R.string.text_setup_storage_permission)
                sb.append(getString(R.string.text_setup_location_permission_header)).append("\n\n")
                sb.append(getString(R.string.text_setup_storage_permission)).append("\n\n")
                sb.append(getString(R.string.text_setup_storage_permission_desc)).append("\n\n")
                sb.append(getString(R.string.text_setup_location_permission_footer))

                dialog.setMessage(sb.toString())
            }
            permission == Manifest.permission.ACCESS_FINE_LOCATION -> {
                dialog.setTitle(R.string.text_setup_location_permission)
                sb.append(getString(R.string.text_setup_location_permission_header)).append("\n\n")
                sb.append(getString(R.string.text_setup_location_permission)).append("\n\n")
                sb.append(getString(R.string.text_setup_location_permission_desc)).append("\n\n")
                sb.append(getString(R.string.text_setup_location_permission_footer))

                dialog.setMessage(sb.toString())
            }
        }

        dialog.setPositiveButton(
            R.string.text_setup_alert_settings,
            DialogClickListener(0, this)
        )
        dialog.setNegativeButton(R.string.text_cancel, DismissListener(1))

        // commitAllowingStateLoss lets the dialog be added after onSaveInstanceState without an
        // IllegalStateException, but the dialog may be lost if state is restored.
        supportFragmentManager.beginTransaction()
            .add(dialog, null)
            .commitAllowingStateLoss()
    }

    override fun onResult(deviceInfo: DeviceInfo?) {
        // Search types other than 2 and 0 ignore the result.
        if (getDeviceDescription2().searchType == 2
            || getDeviceDescription2().searchType == 0
        ) {
            if (tempData != null)
                getDeviceDescription2()

            connectToDevice(deviceInfo)
        }


    }

    fun showMessageDialog(aResourceId: String?) {
        // A dialog that is already up is not replaced; only the shown callback runs again.
        if (alertDialog?.isShown == true) {
            this.onMessageDialogShown()
            return
        }

        val fragmentManager = supportFragmentManager
        // No message dialog is shown while the ConnectFragment or UserAgreementFragment fragment
        // is present.
        val fragment1 = fragmentManager.findFragmentByTag("ConnectFragment") as DeviceSetupFragment?
        if (fragment1 == null) {
            val fragment2 = fragmentManager.findFragmentByTag("UserAgreementFragment")
            if (fragment2 == null) {
                alertDialog = AlertDialogFragment(this)
                alertDialog!!.setTitle(aResourceId)
                // The shown callback runs before show is called, so it also runs when show then
                // fails.
                this.onMessageDialogShown()

                if (!isDialogShowing())
                    getDeviceController().clientManager.refresh()

                alertDialog!!.setNegativeButton(R.string.text_cancel, DismissListener(0))
                // Any exception from show is ignored, and alertDialog keeps the new fragment even
                // when it never appeared.
                try {
                    alertDialog!!.show(fragmentManager, "")
                } catch (_: Exception) {
                }
            }
        }
    }
}
