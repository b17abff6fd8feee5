/*
 * Manages sign-in, sign-out and account switching for one streaming input of one zone, inside a
 * full-screen dialog fragment. onCreateDialog builds and binds the views. onResume configures them
 * for the serviceId read from the "service_id" argument, then calls onAccountStatusUpdated, which
 * chooses the sign-in form or the settings layout from the zone's account record. Clicks handled
 * in onClick send requests through deviceManager. Results are applied through the public methods
 * onAccountStatusUpdated, updatePandoraAccounts, showErrorDialog and showSuccessToast. The flags
 * pendingAccountCheck, pendingRegisterSuccess, loadingAllowed and dialogDismissed carry state
 * between these calls, and navigateToBrowse consumes pendingAccountCheck to close this dialog once
 * a sign-in is confirmed.
 */
package app.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox

import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

import app.adapters.MultiModeRowAdapter
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.listeners.BrowseFragment
import app.listeners.ConfirmDialogClickListener
import app.listeners.SwitchingItemClickListener
import app.util.StringUtils
import app.res.ContextColors
import app.search.AlertDialogFragment
import app.model.Option as AccountInfo
import app.nowplaying.DialogDismissListener
import app.nowplaying.TabHostFragment
import app.nowplaying.SourceFragment
import app.rooms.Checks
import app.rooms.EditFocusOnShow
import app.rooms.FocusListener
import app.settings.DialogClickListener
import app.settings.DialogClickListener2
import app.settings.Helpers
import app.surround.TaskRunnable
import app.ui.util.UiHelper
import app.ui2.CustomProgressDialog

import java.net.URLEncoder
import java.util.ArrayList

/**
 * The fragment is its own listener for the show-password checkbox, the buttons and links, and the
 * username field's text and focus, so one set of callbacks serves every view bound in
 * onCreateDialog. The view fields stay null until onCreateDialog runs, and most methods
 * dereference them with !!, so they must not be called before the dialog is created.
 */
class AccountManageFragment : ManagedFragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    /**
     * Input id taken from the "service_id" argument in onCreate. Every service-specific branch
     * compares against it by string equality. When it is null, requestTrialInfo,
     * requestAccountIndex, requestSwitchAccount and onAccountStatusUpdated do nothing.
     */
    @JvmField
    var serviceId: String? = null
    var logoImage: ImageView? = null
    var signInLayout: View? = null
    var settingLayout: View? = null
    var serviceDescView: TextView? = null
    var usernameEdit: EditText? = null
    var passwordEdit: EditText? = null
    var showPasswordCheckBox: AppCompatCheckBox? = null
    var signInButton: TextView? = null
    var forgetDescView: TextView? = null
    var trialDescView: TextView? = null
    var helpDescView: TextView? = null
    var trialButton: TextView? = null
    var statusText: TextView? = null
    var removeAccountButton: TextView? = null
    var listTopSeparator: View? = null
    var accountListView: ListView? = null
    var accountAdapter: MultiModeRowAdapter? = null
    /**
     * Backing list for accountAdapter. updatePandoraAccounts clears and refills this same
     * instance, so the adapter built over it in onCreateDialog shows the new rows after
     * notifyDataSetChanged.
     */
    @JvmField var accountList: ArrayList<AccountInfo>? = null
    var footerView: View? = null
    /**
     * Latest username text, updated on every edit by afterTextChanged and used to prefill the
     * reset-password dialog. It starts as an empty string rather than null.
     */
    var lastTypedUsername: String? = ""
    /**
     * Shared slot for alerts. Each method that fills it first dismisses the instance already
     * stored here if it is shown, so at most one alert held in this field is visible at a time.
     */
    @JvmField var alertDialog: AlertDialogFragment? = null
    /**
     * Non-cancelable spinner shown while a request to the device is outstanding.
     * showProgressDialog reuses an instance that is already showing, and dismissProgressDialog
     * closes it when a result is applied.
     */
    var progressDialog: CustomProgressDialog? = null
    /**
     * Separate spinner for the "tidal", "deezer" and "amazon_music" ids while they are signed out.
     * Its lifetime is governed by loadingAllowed and a delayed task on handler, not by request
     * results.
     */
    var loadingDialog: CustomProgressDialog? = null
    /**
     * Main-thread handler used only for the delayed task posted by showLoadingDialog.
     * showLoadingDialog removes all pending callbacks before posting, so only the most recent
     * timer survives.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Gate for showLoadingDialog. It is cleared when the loading spinner is shown or the account
     * is found signed in, and it is set again only in onPause, so the loading spinner appears at
     * most once between pauses.
     */
    var loadingAllowed = true
    /**
     * Set when a login, account switch or authorization result is awaited. navigateToBrowse does
     * nothing unless this flag is set and clears it on first use, so the browse screen opens at
     * most once per attempt.
     */
    @JvmField
    var pendingAccountCheck = false
    /**
     * Set by onAuthResult on an "authorized" status and consumed by the next onResume, which
     * reports completion to the device and shows the success toast.
     */
    var pendingRegisterSuccess = false
    /**
     * Code from the authorization result, sent as the "code" query value when onResume reports
     * completion. When it is null, the "code" pair is left out of the query.
     */
    var authCode: String? = null
    /**
     * Set in onDismiss. From then on showProgressDialog refuses to open a spinner, so a later
     * result or timeout cannot raise a spinner after the screen has closed.
     */
    var dialogDismissed = false

    /**
     * Returns false with no side effects unless pendingAccountCheck is set. Otherwise it clears
     * the flag, may offer to copy the typed credentials to another room, dismisses this dialog and
     * returns true. onAccountStatusUpdated and updatePandoraAccounts return right away on true, so
     * they make no further view changes after the dismiss.
     */
    fun navigateToBrowse(): Boolean {
        if (!pendingAccountCheck) return false
        pendingAccountCheck = false
        // The room scan is skipped for "amazon_music", "tidal" and "deezer", and for "qobuz" when
        // the zone's features report auth type "oauth".
        if (serviceId != "amazon_music" && serviceId != "tidal" && serviceId != "deezer") {
            if (serviceId != "qobuz" || currentZone?.features?.authType != "oauth") {
                val roomKeys = deviceManager!!.clientManager.roomKeys
                // Walks the rooms by index over roomKeys, looking for one that is playable,
                // controllable, not busy and reached through a different control URL, and whose
                // account record for this input exists but is signed out. Example: room 0 on this
                // controlUrl is passed over, and a signed-out room 1 on another URL matches.
                for (i in roomKeys.indices) {
                    val room = deviceManager!!.clientManager.getRoom(i)
                    if (room != null && room.isPlayable && room.isControllable && !room.commandState.isBusy && room.commandState.controlUrl() != controlUrl) {
                        val details = room.deviceDetails
                        val acc = details?.getAccount(serviceId)
                        if (acc != null && !acc.isLoggedIn) {
                            // The copy offer needs a non-empty username field. With an empty field
                            // nothing is shown, but the loop still breaks at the first matching
                            // room, so later rooms are never checked.
                            if (usernameEdit!!.text.toString().length > 0) {
                                val copyDialog = AccountCopyDialog()
                                // The copy dialog receives this room's control URL, zone number
                                // and input, plus the typed username and password, under
                                // "parent_*" keys.
                                val args = Bundle()
                                args.putString("parent_control_url", controlUrl)
                                args.putInt("parent_zone", zoneNumber)
                                args.putString("parent_input", serviceId)
                                args.putString("parent_account", usernameEdit!!.text.toString())
                                args.putString("parent_password", passwordEdit!!.text.toString())
                                copyDialog.arguments = args
                                copyDialog.show(parentFragmentManager, "AccountCopyFragment")
                            }
                            break
                        }
                    }
                }
            }
        }
        // This dialog is dismissed before any browse screen is opened, whatever the scan found.
        dismiss()
        val act = activity as MainActivity
        // The browse screen opens only when the activity reports its splash as hidden and the main
        // tab host has navigation_main selected. In every other case the method still returns true
        // after dismissing.
        if (act.isSplashHidden()) {
            val tab = parentFragmentManager.findFragmentByTag("MainTabHostFragment") as TabHostFragment?
            if (tab != null && tab.navigationItemId == R.id.navigation_main) {
                val source = parentFragmentManager.findFragmentByTag("SourceFragment") as SourceFragment?
                val browse = BrowseFragment()
                val args = Bundle()
                args.putString("key_control_url", controlUrl)
                args.putInt("key_zone_num", zoneNumber)
                args.putString("key_input", serviceId)
                browse.arguments = args
                // BrowseFragment is shown as a child of the fragment tagged "SourceFragment",
                // under the tag "YxcBrowseFragment", with the same control URL, zone and input as
                // this dialog.
                source!!.showChildFragment(null, browse, "YxcBrowseFragment")
            }
        }
        return true
    }

    /**
     * Does nothing when no spinner exists or the spinner is already hidden.
     */
    fun dismissProgressDialog() {
        val d = progressDialog
        if (d != null && d.isShowing) d.dismiss()
    }

    /**
     * Sends command 28680 with the input id as its value, behind a spinner. Nothing is sent when
     * serviceId is null or the zone's command state is busy. A failure for this code is worded by
     * the table in accessErrorMessage that 28680 shares with 28678 and 28679.
     */
    fun requestTrialInfo() {
        if (serviceId != null && !currentZone!!.commandState.isBusy) {
            showProgressDialog()
            deviceManager!!.sendCommandWithValue(28680, zoneNumber, controlUrl, serviceId)
        }
    }

    /**
     * Sends put request 28674 aimed at a list entry by index, behind a spinner, with the same null
     * and busy guards as requestTrialInfo. Example: index 2 passes the pairs ("input", serviceId),
     * ("index", "2") and ("timeout", "60000") to StringUtils.buildQuery.
     */
    fun requestAccountIndex(index: Int) {
        if (serviceId != null && !currentZone!!.commandState.isBusy) {
            showProgressDialog()
            val params = StringUtils.buildQuery("input", serviceId, "index", index.toString(), "timeout", "60000")
            deviceManager!!.clientManager.putRequest(controlUrl, 28674, zoneNumber, params)
        }
    }

    /**
     * Replaces any shown alert with a service-specific expiry message. The url chosen below goes
     * to the positive listener. A Cancel button is added only when a url exists, so "siriusxm" and
     * other ids get an OK button alone. Ids outside the three named branches get neither a title
     * nor a message.
     */
    fun showExpiredAccountDialog() {
        if (alertDialog != null && alertDialog!!.shown) alertDialog!!.dismiss()
        alertDialog = AlertDialogFragment(activity)
        val url: String?
        when {
            serviceId == "rhapsody" -> {
                alertDialog!!.setTitle(R.string.text_rhapsody_register_expired_account_title)
                alertDialog!!.setMessage(R.string.text_rhapsody_register_expired_account_desc)
                url = "http://account.rhapsody.com"
            }
            serviceId == "napster" -> {
                alertDialog!!.setTitle(R.string.text_napster_register_account_error_title)
                alertDialog!!.setMessage(R.string.text_napster_register_account_error_desc)
                url = "http://account.napster.com"
            }
            serviceId == "siriusxm" -> {
                alertDialog!!.setTitle(R.string.text_sirius_register_expired_account_title)
                alertDialog!!.setMessage(R.string.text_sirius_register_expired_account_desc)
                url = null
            }
            else -> url = null
        }
        alertDialog!!.setPositiveButton(R.string.text_ok, DialogClickListener2(url, this, 16))
        if (url != null) {
            alertDialog!!.setNegativeButton(R.string.text_cancel, DialogDismissListener(25))
        }
        alertDialog!!.show(parentFragmentManager, "")
    }

    /**
     * Opens a new non-cancelable spinner unless one is already showing or the fragment's dialog
     * has been dismissed. The second check stops late callers, such as onWaitTimeout, from opening
     * a spinner after onDismiss.
     */
    fun showProgressDialog() {
        val d = progressDialog
        if (d != null && d.isShowing) return
        if (dialogDismissed) return
        progressDialog = CustomProgressDialog(activity)
        progressDialog!!.setCancelable(false)
        progressDialog!!.show()
    }

    /**
     * Shows the loading spinner at most once until onPause resets loadingAllowed. An older
     * instance that is still showing is dismissed first, with IllegalArgumentException ignored.
     * Every callback pending on handler is removed before a new task is posted 6000 ms (6 s)
     * later.
     */
    fun showLoadingDialog() {
        if (!loadingAllowed) return
        loadingAllowed = false
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            try {
                loadingDialog?.dismiss()
            } catch (e: IllegalArgumentException) { /* ignored */ }
        }
        loadingDialog = CustomProgressDialog(activity)
        loadingDialog!!.setCancelable(false)
        loadingDialog!!.show()
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(TaskRunnable(2, this), 6000)
    }

    /**
     * Builds the same query as requestAccountIndex but sends code 28676. It also sets
     * pendingAccountCheck, so the next signed-in update with status "logged_in" calls
     * navigateToBrowse. accessErrorMessage words failures for 28676 only for "pandora".
     */
    fun requestSwitchAccount(index: Int) {
        if (serviceId != null && !currentZone!!.commandState.isBusy) {
            showProgressDialog()
            pendingAccountCheck = true
            val params = StringUtils.buildQuery("input", serviceId, "index", index.toString(), "timeout", "60000")
            deviceManager!!.clientManager.putRequest(controlUrl, 28676, zoneNumber, params)
        }
    }

    /**
     * Builds the create-account prompt from the room found by zone number and control URL. If that
     * room or its zoneVolume record is absent, it returns after only closing the spinner. The
     * record's code is formatted into the not-signed-in text and shown in a selectable TextView.
     */
    fun showPandoraCreateAccount() {
        dismissProgressDialog()
        val room = deviceManager!!.clientManager.getRoomByKey(zoneNumber, controlUrl)
        val info = room?.zoneVolume ?: return
        if (alertDialog != null && alertDialog!!.shown) alertDialog!!.dismiss()
        val code = info.code
        val url = info.url
        val position = info.position
        alertDialog = AlertDialogFragment(activity)
        alertDialog!!.setTitle(R.string.text_pandora_create_account)
        val tv = TextView(activity)
        tv.setTextColor(ContextColors.getColor(requireActivity(), R.color.text_main))
        tv.setTextIsSelectable(true)
        tv.setTextSize(0, resources.getDimension(R.dimen.text_medium))
        val text = getString(R.string.text_pandora_not_signed_in)
        tv.text = UiHelper.formatSafely(text, code)
        val padding = resources.getDimension(R.dimen.general_8).toInt()
        tv.setPadding(padding, padding, padding, padding)
        alertDialog!!.setContentView(tv)
        // The record's position goes to the OK listener together with this fragment.
        alertDialog!!.setPositiveButton(R.string.text_ok, ConfirmDialogClickListener(this, position, 6))
        var domain = url.replace("http://", "", false)
        domain = domain.replace("https://", "", false)
        alertDialog!!.setNeutralButton(domain, null)
        alertDialog!!.setNegativeButton(R.string.text_cancel, DismissClickListener(2))
        alertDialog!!.showListener = ShowListener(this, url)
        alertDialog!!.show(parentFragmentManager, "")
    }

    /**
     * Shows a failure alert for a request code (intent) and a result code. It starts from the
     * generic access-error title and description and lets accessErrorMessage override each part on
     * its own: a non-null first element replaces the title, and a non-null second element is a
     * string resource id that replaces the description.
     */
    fun showErrorDialog(intent: Int, code: Int) {
        dismissProgressDialog()
        if (alertDialog != null && alertDialog!!.shown) alertDialog!!.dismiss()
        var title = getString(R.string.text_access_error)
        var desc = getString(R.string.text_access_error_desc)
        val custom = accessErrorMessage(intent, code)
        if (custom.first != null) title = custom.first!!
        if (custom.second != null) desc = getString(custom.second!!)
        alertDialog = AlertDialogFragment(activity)
        // An empty title or description is not set at all. Example: intent 28673, code 100 and
        // serviceId "amazon_music" give Pair("", null), so the alert has no title above the
        // generic description. Code 999 gives Pair(null, null), so both generic texts are shown.
        if (title.isNotEmpty()) alertDialog!!.setTitle(title)
        if (desc.isNotEmpty()) alertDialog!!.setMessage(desc)
        // Both listeners receive the request code, and the OK listener also receives the result
        // code.
        val posListener = ConfirmClickListener(intent, code, this)
        alertDialog!!.setPositiveButton(R.string.text_ok, posListener)
        alertDialog!!.cancelListener = CancelListener(intent, this)
        alertDialog!!.show(parentFragmentManager, "")
    }

    // Title and description for a failed request; a null part keeps the generic access error text.
    private fun accessErrorMessage(intent: Int, code: Int): Pair<String?, Int?> = when (intent) {
        // Request code 28673 uses the register_* strings. For result codes 100, 102, 103, 104 and
        // 105, an unlisted id falls to Pair("", null), which suppresses the title. For 101, 106,
        // 107, 108, 112, 115, 117 and any other code, only the named ids are customized and every
        // other id keeps both generic texts.
        28673 -> when (code) {
            100 -> when {
                serviceId == "rhapsody" -> Pair(getString(R.string.text_rhapsody_register_access_error_title), R.string.text_rhapsody_register_access_error_desc)
                serviceId == "napster" -> Pair(getString(R.string.text_napster_register_access_error_title), R.string.text_napster_register_access_error_desc)
                serviceId == "pandora" -> Pair(getString(R.string.text_pandora_register_access_error_title), R.string.text_pandora_register_access_error_desc)
                serviceId == "siriusxm" -> Pair(getString(R.string.text_sirius_register_access_error_title), R.string.text_sirius_register_access_error_desc)
                serviceId == "juke" -> Pair(getString(R.string.text_juke_register_access_error_title), R.string.text_juke_register_access_error_desc)
                serviceId == "radiko" -> Pair(getString(R.string.text_radiko_register_access_error_title), R.string.text_radiko_register_access_error_desc)
                serviceId == "qobuz" -> Pair(getString(R.string.text_qobuz_register_access_error_title), R.string.text_qobuz_register_access_error_desc)
                serviceId == "tidal" -> Pair(getString(R.string.text_tidal_register_access_error_title), R.string.text_tidal_register_access_error_desc)
                serviceId == "deezer" -> Pair(getString(R.string.text_deezer_register_access_error_title), R.string.text_deezer_register_access_error_desc)
                else -> Pair("", null)
            }
            101 -> if (serviceId == "pandora") Pair(getString(R.string.text_pandora_register_other_error_title), R.string.text_pandora_register_other_error_desc) else Pair(null, null)
            102 -> when {
                serviceId == "rhapsody" -> Pair(getString(R.string.text_rhapsody_register_wrong_username_title), R.string.text_rhapsody_register_wrong_username_desc)
                serviceId == "napster" -> Pair(getString(R.string.text_napster_register_wrong_username_title), R.string.text_napster_register_wrong_username_desc)
                serviceId == "pandora" -> Pair(getString(R.string.text_pandora_register_wrong_username_title), R.string.text_pandora_register_wrong_username_desc)
                serviceId == "siriusxm" -> Pair(getString(R.string.text_sirius_register_wrong_username_title), R.string.text_sirius_register_wrong_username_desc)
                // Under code 102 several ids pair their access-error title with a try-again
                // description, and "radiko" keeps both generic texts.
                serviceId == "juke" -> Pair(getString(R.string.text_juke_register_access_error_title), R.string.text_juke_register_access_error_try_again)
                serviceId == "radiko" -> Pair(null, null)
                serviceId == "qobuz" -> Pair(getString(R.string.text_qobuz_register_expired_account_title), R.string.text_qobuz_register_access_error_try_again)
                serviceId == "tidal" -> Pair(getString(R.string.text_tidal_register_access_error_title), R.string.text_tidal_register_access_error_try_again)
                serviceId == "deezer" -> Pair(getString(R.string.text_deezer_register_access_error_title), R.string.text_deezer_register_access_error_try_again)
                else -> Pair("", null)
            }
            103 -> when {
                serviceId == "rhapsody" -> Pair(getString(R.string.text_rhapsody_register_wrong_password_title), R.string.text_rhapsody_register_wrong_password_desc)
                serviceId == "napster" -> Pair(getString(R.string.text_napster_register_wrong_password_title), R.string.text_napster_register_wrong_password_desc)
                serviceId == "pandora" -> Pair(getString(R.string.text_pandora_register_wrong_password_title), R.string.text_pandora_register_wrong_password_desc)
                serviceId == "siriusxm" -> Pair(getString(R.string.text_sirius_register_wrong_password_title), R.string.text_sirius_register_wrong_password_desc)
                // Code 103 has no "qobuz" branch, so "qobuz" falls to Pair("", null) here.
                serviceId == "juke" -> Pair(null, null)
                serviceId == "radiko" -> Pair(null, null)
                serviceId == "tidal" -> Pair(getString(R.string.text_tidal_register_access_error_title), R.string.text_tidal_register_access_error_try_again)
                serviceId == "deezer" -> Pair(getString(R.string.text_deezer_register_access_error_title), R.string.text_deezer_register_access_error_try_again)
                else -> Pair("", null)
            }
            104 -> when {
                serviceId == "rhapsody" -> Pair(getString(R.string.text_rhapsody_register_expired_account_title), R.string.text_rhapsody_register_expired_account_desc)
                serviceId == "napster" -> Pair(getString(R.string.text_napster_register_account_error_title), R.string.text_napster_register_account_error_desc)
                serviceId == "pandora" -> Pair(null, null)
                serviceId == "siriusxm" -> Pair(getString(R.string.text_sirius_register_expired_account_title), R.string.text_sirius_register_expired_account_desc)
                serviceId == "juke" -> Pair(null, null)
                serviceId == "radiko" -> Pair(null, null)
                serviceId == "tidal" -> Pair(getString(R.string.text_tidal_register_access_error_title), R.string.text_tidal_register_access_error_try_again)
                serviceId == "deezer" -> Pair(getString(R.string.text_deezer_register_access_error_title), R.string.text_deezer_register_access_error_try_again)
                else -> Pair("", null)
            }
            105 -> when {
                serviceId == "rhapsody" -> Pair(getString(R.string.text_rhapsody_register_expired_account_title), R.string.text_rhapsody_register_expired_account_desc)
                serviceId == "napster" -> Pair(getString(R.string.text_napster_register_account_error_title), R.string.text_napster_register_account_error_desc)
                serviceId == "pandora" -> Pair(getString(R.string.text_pandora_register_suspended_account_title), R.string.text_pandora_register_suspended_account_desc)
                serviceId == "siriusxm" -> Pair(null, null)
                serviceId == "juke" -> Pair(null, null)
                serviceId == "radiko" -> Pair(null, null)
                serviceId == "tidal" -> Pair(getString(R.string.text_tidal_register_access_error_title), R.string.text_tidal_register_access_error_try_again)
                serviceId == "deezer" -> Pair(getString(R.string.text_deezer_register_access_error_title), R.string.text_deezer_register_access_error_try_again)
                else -> Pair("", null)
            }
            106 -> if (serviceId == "pandora") Pair(getString(R.string.text_pandora_register_max_account_title), R.string.text_pandora_register_max_account_desc) else Pair(null, null)
            107 -> if (serviceId == "pandora") Pair(getString(R.string.text_pandora_register_system_maintenance_title), R.string.text_pandora_register_system_maintenance_desc) else Pair(null, null)
            108 -> when {
                serviceId == "rhapsody" -> Pair(getString(R.string.text_rhapsody_register_account_error_title), R.string.text_rhapsody_register_account_error_desc)
                serviceId == "napster" -> Pair(getString(R.string.text_napster_register_account_error_title), R.string.text_napster_register_account_error_desc)
                serviceId == "radiko" -> Pair(getString(R.string.text_radiko_register_incorrect_title), R.string.text_radiko_register_incorrect_desc)
                serviceId == "tidal" -> Pair(getString(R.string.text_tidal_register_access_error_title), R.string.text_tidal_register_access_error_try_again)
                serviceId == "deezer" -> Pair(getString(R.string.text_deezer_register_access_error_title), R.string.text_deezer_register_access_error_try_again)
                else -> Pair(null, null)
            }
            112 -> if (serviceId == "radiko") Pair(getString(R.string.text_radiko_register_incorrect_title), R.string.text_radiko_desc_login_restriction_error) else Pair(null, null)
            115 -> if (serviceId == "radiko") Pair(getString(R.string.text_radiko_register_incorrect_title), R.string.text_radiko_desc_simultaneous_login_error) else Pair(null, null)
            117 -> if (serviceId == "siriusxm") Pair(getString(R.string.text_sirius_register_access_error_title), R.string.text_sirius_error_account_lock) else Pair(null, null)
            else -> Pair(null, null)
        }
        // Request code 28674 uses the remove_* strings. It is the only code with an "amazon_music"
        // entry, and its only other customized result code is 107, for "pandora".
        28674 -> when (code) {
            100 -> when {
                serviceId == "rhapsody" -> Pair(getString(R.string.text_rhapsody_remove_access_error_title), R.string.text_rhapsody_remove_access_error_desc)
                serviceId == "napster" -> Pair(getString(R.string.text_napster_remove_access_error_title), R.string.text_napster_remove_access_error_desc)
                serviceId == "pandora" -> Pair(getString(R.string.text_pandora_remove_access_error_title), R.string.text_pandora_remove_access_error_desc)
                serviceId == "siriusxm" -> Pair(getString(R.string.text_sirius_remove_access_error_title), R.string.text_sirius_remove_access_error_desc)
                serviceId == "juke" -> Pair(getString(R.string.text_juke_remove_access_error_title), R.string.text_juke_remove_access_error_desc)
                serviceId == "radiko" -> Pair(getString(R.string.text_radiko_remove_access_error_title), R.string.text_radiko_remove_access_error_desc)
                serviceId == "qobuz" -> Pair(getString(R.string.text_qobuz_remove_access_error_title), R.string.text_qobuz_remove_access_error_desc)
                serviceId == "tidal" -> Pair(getString(R.string.text_tidal_remove_access_error_title), R.string.text_tidal_remove_access_error_desc)
                serviceId == "deezer" -> Pair(getString(R.string.text_deezer_remove_access_error_title), R.string.text_deezer_remove_access_error_desc)
                serviceId == "amazon_music" -> Pair(getString(R.string.text_amazon_music_access_error_title), R.string.text_amazon_music_unregister_error_desc)
                else -> Pair("", null)
            }
            107 -> if (serviceId == "pandora") Pair(getString(R.string.text_pandora_remove_system_maintenance_title), R.string.text_pandora_remove_system_maintenance_desc) else Pair(null, null)
            else -> Pair(null, null)
        }
        // Codes 28675 and 28681 each customize only one id, and code 28676 customizes only
        // "pandora".
        28675 -> when (code) {
            100 -> if (serviceId == "siriusxm") Pair(getString(R.string.text_sirius_create_access_error_title), R.string.text_sirius_create_access_error_desc) else Pair(null, null)
            101 -> if (serviceId == "siriusxm") Pair(getString(R.string.text_sirius_create_other_error_title), R.string.text_sirius_create_other_error_desc) else Pair(null, null)
            102 -> if (serviceId == "siriusxm") Pair(getString(R.string.text_sirius_create_wrong_username_title), R.string.text_sirius_create_wrong_username_desc) else Pair(null, null)
            else -> Pair(null, null)
        }
        28676 -> when (code) {
            100 -> if (serviceId == "pandora") Pair(getString(R.string.text_pandora_switch_access_error_title), R.string.text_pandora_switch_access_error_desc) else Pair(null, null)
            101 -> if (serviceId == "pandora") Pair(getString(R.string.text_pandora_switch_other_error_title), R.string.text_pandora_switch_other_error_desc) else Pair(null, null)
            105 -> if (serviceId == "pandora") Pair(getString(R.string.text_pandora_switch_suspended_account_title), R.string.text_pandora_switch_suspended_account_desc) else Pair(null, null)
            else -> Pair(null, null)
        }
        // Three request codes share one table. 28678 is sent from onAccountStatusUpdated, 28679
        // from onResume and 28680 from requestTrialInfo.
        28678, 28679, 28680 -> when (code) {
            100 -> if (serviceId == "pandora") Pair(getString(R.string.text_pandora_serviceinfo_access_error_title), R.string.text_pandora_serviceinfo_access_error_desc) else Pair(null, null)
            101 -> if (serviceId == "pandora") Pair(getString(R.string.text_pandora_serviceinfo_other_error_title), R.string.text_pandora_serviceinfo_other_error_desc) else Pair(null, null)
            109 -> if (serviceId == "pandora") Pair(getString(R.string.text_pandora_licensing_error_title), R.string.text_pandora_licensing_error_desc) else Pair(null, null)
            else -> Pair(null, null)
        }
        28681 -> when (code) {
            100 -> if (serviceId == "pandora") Pair(getString(R.string.text_pandora_resetpassword_access_error_title), R.string.text_pandora_resetpassword_access_error_desc) else Pair(null, null)
            101 -> if (serviceId == "pandora") Pair(getString(R.string.text_pandora_resetpassword_other_error_title), R.string.text_pandora_resetpassword_other_error_desc) else Pair(null, null)
            102 -> if (serviceId == "pandora") Pair(getString(R.string.text_pandora_resetpassword_wrong_email_title), R.string.text_pandora_resetpassword_wrong_email_desc) else Pair(null, null)
            else -> Pair(null, null)
        }
        else -> Pair(null, null)
    }

    /**
     * Opens the zone's login URI in an external viewer through Helpers. When the login record or
     * its URI is missing, an error snackbar is shown instead.
     */
    fun openLoginUrl() {
        val loginInfo = currentZone!!.loginInfo
        if (loginInfo == null || loginInfo.uri == null) {
            UiHelper.showViewSnackbarRes(fragmentView, R.string.text_amazon_music_register_error_desc, 0)
            return
        }
        val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
        // For "qobuz", a redirect_url parameter holding the app's own scheme, URL-encoded as
        // UTF-8, is appended after "&", so the URI is expected to already carry a query. For other
        // ids, every ":return:" placeholder becomes "0". Example: a URI ending in "state=:return:"
        // ends in "state=0".
        val uri = if (serviceId == "qobuz") {
            loginInfo.uri + "&redirect_url=" + URLEncoder.encode("musiccast://qobuz-oauth", "UTF-8")
        } else {
            loginInfo.uri.replace(":return:", "0", false)
        }
        Helpers.setDataAndStart(uri, intent, this, intent)
    }

    /**
     * Applies the result of an external authorization. On "authorized" it only records state (both
     * pending flags and the code) and leaves the device report and toast to the next onResume. Any
     * other status, null included, replaces the alert with an error dialog whose texts depend only
     * on whether the id is "tidal".
     */
    fun onAuthResult(status: String?, code: String?) {
        if ("authorized" == status) {
            pendingRegisterSuccess = true
            pendingAccountCheck = true
            authCode = code
        } else {
            if (alertDialog != null && alertDialog!!.shown) alertDialog!!.dismiss()
            alertDialog = AlertDialogFragment(activity)
            if (serviceId == "tidal") {
                alertDialog!!.setTitle(R.string.text_tidal_register_access_error_title)
                alertDialog!!.setMessage(R.string.text_tidal_register_access_error_desc)
            } else {
                alertDialog!!.setTitle(R.string.text_amazon_music_access_error_title)
                alertDialog!!.setMessage(R.string.text_amazon_music_register_error_desc)
            }
            alertDialog!!.setPositiveButton(R.string.text_ok, DialogDismissListener(28))
            alertDialog!!.show(parentFragmentManager, "")
        }
    }

    /**
     * Confirms a successful request by its code. 28673 gives a service-specific toast, 28674 a
     * snackbar on the fragment view, and 28675 a toast for "siriusxm" only. Other codes and
     * unlisted ids show nothing, and toasts are skipped when no activity is attached.
     */
    fun showSuccessToast(intent: Int) {
        when (intent) {
            28673 -> {
                val id = when {
                    serviceId == "rhapsody" -> R.string.text_rhapsody_register_success
                    serviceId == "napster" -> R.string.text_napster_register_success
                    serviceId == "pandora" -> R.string.text_pandora_register_success
                    serviceId == "siriusxm" -> R.string.text_sirius_register_success
                    serviceId == "juke" -> R.string.text_juke_register_success
                    serviceId == "radiko" -> R.string.text_radiko_register_success
                    serviceId == "qobuz" -> R.string.text_qobuz_register_success
                    serviceId == "tidal" -> R.string.text_tidal_register_success
                    serviceId == "deezer" -> R.string.text_deezer_register_success
                    else -> return
                }
                val act = activity ?: return
                Toast.makeText(act, id, Toast.LENGTH_SHORT).show()
            }
            28674 -> {
                val view = fragmentView
                val id = when {
                    serviceId == "rhapsody" -> R.string.text_rhapsody_remove_success
                    serviceId == "napster" -> R.string.text_napster_remove_success
                    serviceId == "pandora" -> R.string.text_pandora_remove_success
                    serviceId == "siriusxm" -> R.string.text_sirius_remove_success
                    serviceId == "juke" -> R.string.text_juke_remove_success
                    serviceId == "radiko" -> R.string.text_radiko_remove_success
                    serviceId == "qobuz" -> R.string.text_qobuz_remove_success
                    serviceId == "tidal" -> R.string.text_tidal_remove_success
                    serviceId == "deezer" -> R.string.text_deezer_remove_success
                    serviceId == "amazon_music" -> R.string.text_amazon_music_unregister_success
                    else -> return
                }
                UiHelper.showViewSnackbarRes(view, id, 0)
            }
            28675 -> if (serviceId == "siriusxm") {
                val act = activity ?: return
                Toast.makeText(act, R.string.text_sirius_create_success, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Redraws the screen from the zone's account record for serviceId. Updates for another control
     * URL, a null serviceId, or a zone without a record for this input are ignored, and in those
     * cases the spinner is left open.
     */
    fun onAccountStatusUpdated(controlUrl: String) {
        if (this.controlUrl == null || this.controlUrl != controlUrl || serviceId == null) return
        if (currentZone!!.deviceDetails?.getAccount(serviceId) == null) return
        dismissProgressDialog()
        val acc = currentZone!!.deviceDetails!!.getAccount(serviceId)!!
        val loggedIn = acc.isLoggedIn
        val sub = acc.subscription
        // Signed in: the settings layout replaces the sign-in form, and the loading spinner is
        // closed and blocked until onPause. Most ids show the remove button and hide the account
        // list; "pandora" does the reverse.
        if (loggedIn) {
            signInLayout!!.visibility = View.GONE
            settingLayout!!.visibility = View.VISIBLE
            loadingAllowed = false
            if (loadingDialog != null && loadingDialog!!.isShowing) loadingDialog?.dismiss()
            val status = acc.status
            when {
                serviceId == "rhapsody" -> {
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                    when {
                        // In these branches the subscription is checked before the status. A
                        // "trial" subscription shows the trial text even when the status is
                        // unexpected, and "expired" also opens the expiry dialog over whatever
                        // status text was set.
                        sub == "trial" -> statusText!!.setText(R.string.text_rhapsody_trial)
                        status == "logged_in" || status == "logged_out" -> statusText!!.setText(R.string.text_signed_in)
                        else -> statusText!!.setText(R.string.text_rhapsody_register_account_error_title)
                    }
                    if (sub == "expired") showExpiredAccountDialog()
                }
                serviceId == "napster" -> {
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                    when {
                        sub == "trial" -> statusText!!.setText(R.string.text_napster_trial)
                        status == "logged_in" || status == "logged_out" -> statusText!!.setText(R.string.text_signed_in)
                        else -> statusText!!.setText(R.string.text_napster_register_account_error_title)
                    }
                    if (sub == "expired") showExpiredAccountDialog()
                }
                serviceId == "pandora" -> {
                    statusText!!.setText(R.string.text_signed_in)
                    removeAccountButton!!.visibility = View.GONE
                    listTopSeparator!!.visibility = View.VISIBLE
                    accountListView!!.visibility = View.VISIBLE
                }
                serviceId == "siriusxm" -> {
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                    if (sub == "trial") {
                        val days = acc.trialDaysLeft
                        // trialDaysLeft uses -1 for an expired trial and -2 for a pending
                        // connection. Any other value is formatted into the time-left text; for
                        // example, 5 gives text_trial_time_left formatted with 5.
                        when (days) {
                            -1 -> statusText!!.setText(R.string.text_free_trial_expired)
                            -2 -> statusText!!.setText(R.string.text_connecting)
                            else -> statusText!!.text = UiHelper.formatSafely(getString(R.string.text_trial_time_left), days)
                        }
                    } else {
                        statusText!!.setText(R.string.text_signed_in)
                    }
                }
                serviceId == "juke" -> {
                    if (sub != "unpaid") statusText!!.setText(R.string.text_signed_in) else statusText!!.setText(R.string.text_juke_unpaid_account_desc)
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                }
                // For "radiko", a subscription other than "formal", "unpaid" or "trial" leaves the
                // earlier status text in place.
                serviceId == "radiko" -> {
                    when {
                        sub == "formal" -> statusText!!.setText(R.string.text_signed_in)
                        sub == "unpaid" -> statusText!!.setText(R.string.text_radiko_unpaid_desc_long)
                        sub == "trial" -> statusText!!.setText(R.string.text_radiko_trial_desc_long)
                    }
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                }
                serviceId == "qobuz" -> {
                    if (sub != "expired") statusText!!.setText(R.string.text_signed_in) else statusText!!.setText(R.string.text_expired)
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                }
                serviceId == "tidal" -> {
                    if (sub != "expired") statusText!!.setText(R.string.text_signed_in) else statusText!!.setText(R.string.text_expired)
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                }
                serviceId == "deezer" -> {
                    if (sub == "expired") statusText!!.setText(R.string.text_expired) else statusText!!.setText(R.string.text_signed_in)
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                }
                serviceId == "amazon_music" -> {
                    if (sub == "expired") statusText!!.setText(R.string.text_expired) else statusText!!.setText(R.string.text_signed_in)
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                }
                else -> {
                    // Unknown ids get a single space, so no text left from an earlier state stays
                    // on screen.
                    statusText!!.text = " "
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                }
            }
            // Only status "logged_in" calls navigateToBrowse. When that navigates, the method
            // returns before the "pandora" request at the end.
            if (status == "logged_in" && navigateToBrowse()) return
        } else {
            // Signed out: the sign-in form is shown. For "rhapsody", "napster" and "siriusxm", a
            // "trial" subscription opens the expiry dialog. "pandora" hands off to
            // updatePandoraAccounts. The last group starts the loading spinner, which
            // showLoadingDialog limits to once between pauses.
            signInLayout!!.visibility = View.VISIBLE
            settingLayout!!.visibility = View.GONE
            when {
                serviceId == "rhapsody" -> {
                    statusText!!.setText(R.string.text_rhapsody_not_signed_in)
                    if (sub == "trial") showExpiredAccountDialog()
                }
                serviceId == "napster" -> {
                    statusText!!.setText(R.string.text_napster_not_signed_in)
                    if (sub == "trial") showExpiredAccountDialog()
                }
                serviceId == "pandora" -> updatePandoraAccounts()
                serviceId == "siriusxm" -> {
                    statusText!!.setText(R.string.text_sirius_not_signed_in)
                    if (sub == "trial") showExpiredAccountDialog()
                }
                serviceId == "juke" -> statusText!!.setText(R.string.text_juke_not_signed_in)
                serviceId == "radiko" -> statusText!!.setText(R.string.text_not_signed_in)
                serviceId == "tidal" || serviceId == "deezer" || serviceId == "amazon_music" -> {
                    statusText!!.setText(R.string.text_not_signed_in)
                    showLoadingDialog()
                }
                else -> statusText!!.text = " "
            }
        }
        // Each update for "pandora" that did not navigate away sends 28678 behind a spinner,
        // unless the zone is busy.
        if (serviceId == "pandora" && serviceId != null && !currentZone!!.commandState.isBusy) {
            showProgressDialog()
            deviceManager!!.sendCommandWithValue(28678, zoneNumber, this.controlUrl, serviceId)
        }
    }

    /**
     * Rebuilds the account list from the zone's accountSync record. When there is no record, it
     * returns after only closing the spinner. A non-empty list shows the settings layout with the
     * list whether or not the current account is signed in; an empty list shows the sign-in form.
     */
    fun updatePandoraAccounts() {
        dismissProgressDialog()
        val acc = currentZone!!.deviceDetails?.getAccount(serviceId)
        val serviceInfo = currentZone!!.accountSync ?: return
        val syncAccounts = serviceInfo.account_list
        if (syncAccounts.size > 0) {
            signInLayout!!.visibility = View.GONE
            settingLayout!!.visibility = View.VISIBLE
            removeAccountButton!!.visibility = View.GONE
            listTopSeparator!!.visibility = View.VISIBLE
            accountListView!!.visibility = View.VISIBLE
            // A missing account entry for this service is shown as not signed in.
            if (acc != null && acc.isLoggedIn) {
                statusText!!.setText(R.string.text_signed_in)
                // A signed-in account with status "logged_in" may end the screen through
                // navigateToBrowse; on true the list refresh below is skipped.
                if (acc.status == "logged_in" && navigateToBrowse()) return
            } else {
                statusText!!.setText(R.string.text_not_signed_in)
            }
        } else {
            signInLayout!!.visibility = View.VISIBLE
            settingLayout!!.visibility = View.GONE
            if (acc != null && acc.isLoggedIn) statusText!!.setText(R.string.text_signed_in)
            else statusText!!.setText(R.string.text_pandora_not_signed_in)
        }
        // The list passed to the adapter in onCreateDialog is refilled in place rather than
        // replaced, and the list view is then passed to Checks.revealView.
        accountList!!.clear()
        accountList!!.addAll(syncAccounts)
        accountAdapter!!.notifyDataSetChanged()
        Checks.revealView(accountListView!!)
    }

    /**
     * Reopens the request spinner. showProgressDialog ignores the call when a spinner is already
     * showing or the fragment has been dismissed.
     */
    fun onWaitTimeout() {
        showProgressDialog()
    }

    /**
     * Closes this screen when the zone at the same control URL reports a sync source named
     * "standby", first dismissing any alert held under the "DefaultAlertDialog" tag. Other URLs
     * and source names are ignored.
     */
    fun onStandbyStatus(controlUrl: String) {
        if (controlUrl == this.controlUrl) {
            val source = currentZone!!.syncSource
            if ("standby" == source?.name) {
                val alert = parentFragmentManager.findFragmentByTag("DefaultAlertDialog") as AlertDialogFragment?
                alert?.dismiss()
                dismiss()
            }
        }
    }

    /**
     * serviceId stays null when no arguments were given or the "service_id" key is absent.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (arguments != null) serviceId = requireArguments().getString("service_id", null)
    }

    /**
     * Turns auto polling back on; onCreateDialog turned it off, so the two calls bracket the life
     * of this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        deviceManager!!.setAutoPolling(true)
    }

    /**
     * Keeps the text so the reset-password dialog can be prefilled with it.
     */
    override fun afterTextChanged(s: Editable) {
        lastTypedUsername = s.toString()
    }

    /**
     * Lets showLoadingDialog show the loading spinner again after the next resume.
     */
    override fun onPause() {
        super.onPause()
        loadingAllowed = true
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // no action
    }

    /**
     * Reconfigures the form for serviceId on every resume, then applies the current account state,
     * finishes any pending authorization and sends command 8193 for the zone. A resource index of
     * -1 from getSourceIndex clears the logo.
     */
    override fun onResume() {
        super.onResume()
        if (serviceId != null) {
            val resId = currentZone!!.getSourceIndex(serviceId)
            if (resId != -1) logoImage!!.setImageResource(resId) else logoImage!!.setImageDrawable(null)
            when {
                serviceId == "rhapsody" -> {
                    serviceDescView!!.setText(R.string.text_rhapsody_service_desc)
                    usernameEdit!!.setHint(R.string.text_rhapsody_tf_username)
                    passwordEdit!!.setHint(R.string.text_rhapsody_tf_password)
                    showPasswordCheckBox!!.setText(R.string.text_rhapsody_display_password)
                    signInButton!!.setText(R.string.text_rhapsody_sign_in)
                    trialButton!!.visibility = View.VISIBLE
                    trialButton!!.setText(R.string.text_rhapsody_trial_link)
                    forgetDescView!!.visibility = View.VISIBLE
                    forgetDescView!!.setText(R.string.text_rhapsody_forget_desc)
                    trialDescView!!.visibility = View.VISIBLE
                    trialDescView!!.setText(R.string.text_rhapsody_trial_desc)
                    helpDescView!!.visibility = View.VISIBLE
                    helpDescView!!.setText(R.string.text_rhapsody_help_desc)
                    removeAccountButton!!.setText(R.string.text_rhapsody_sign_out)
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                }
                serviceId == "napster" -> {
                    serviceDescView!!.setText(R.string.text_napster_service_desc)
                    usernameEdit!!.setHint(R.string.text_napster_tf_username)
                    passwordEdit!!.setHint(R.string.text_napster_tf_password)
                    showPasswordCheckBox!!.setText(R.string.text_napster_display_password)
                    signInButton!!.setText(R.string.text_napster_sign_in)
                    trialButton!!.visibility = View.VISIBLE
                    trialButton!!.setText(R.string.text_napster_trial_link)
                    forgetDescView!!.visibility = View.VISIBLE
                    forgetDescView!!.setText(R.string.text_napster_forget_desc)
                    trialDescView!!.visibility = View.VISIBLE
                    trialDescView!!.setText(R.string.text_napster_trial_desc)
                    helpDescView!!.visibility = View.VISIBLE
                    helpDescView!!.setText(R.string.text_napster_help_desc)
                    removeAccountButton!!.setText(R.string.text_napster_sign_out)
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                }
                // For "pandora", the list is drawn right away from cached data, and 28679 is then
                // sent without the busy check or spinner that other requests use.
                serviceId == "pandora" -> {
                    serviceDescView!!.visibility = View.GONE
                    usernameEdit!!.setHint(R.string.text_pandora_tf_username)
                    passwordEdit!!.setHint(R.string.text_pandora_tf_password)
                    showPasswordCheckBox!!.setText(R.string.text_pandora_display_password)
                    signInButton!!.setText(R.string.text_pandora_sign_in)
                    trialButton!!.visibility = View.VISIBLE
                    trialButton!!.setText(R.string.text_pandora_create_account)
                    forgetDescView!!.visibility = View.VISIBLE
                    trialDescView!!.visibility = View.GONE
                    helpDescView!!.visibility = View.GONE
                    removeAccountButton!!.setText(R.string.text_pandora_remove_account)
                    removeAccountButton!!.visibility = View.GONE
                    listTopSeparator!!.visibility = View.VISIBLE
                    accountListView!!.visibility = View.VISIBLE
                    updatePandoraAccounts()
                    deviceManager!!.sendCommandWithValue(28679, zoneNumber, controlUrl, serviceId)
                }
                serviceId == "siriusxm" -> {
                    serviceDescView!!.visibility = View.GONE
                    usernameEdit!!.setHint(R.string.text_sirius_tf_username)
                    passwordEdit!!.setHint(R.string.text_sirius_tf_password)
                    showPasswordCheckBox!!.setText(R.string.text_sirius_display_password)
                    signInButton!!.setText(R.string.text_sirius_sign_in)
                    // For "siriusxm", any plan type other than "everest", including a missing one,
                    // shows the trial button and description and hides the forgot link; "everest"
                    // does the reverse.
                    val plan = currentZone?.features?.planType
                    if (plan != "everest") {
                        trialButton!!.visibility = View.VISIBLE
                        trialButton!!.setText(R.string.text_sirius_trial_transition)
                        trialDescView!!.visibility = View.VISIBLE
                        trialDescView!!.setText(R.string.text_sirius_trial_desc)
                        forgetDescView!!.visibility = View.GONE
                    } else {
                        trialButton!!.visibility = View.GONE
                        trialDescView!!.visibility = View.GONE
                        forgetDescView!!.visibility = View.VISIBLE
                        forgetDescView!!.setText(R.string.text_sirius_forget_desc)
                    }
                    helpDescView!!.visibility = View.VISIBLE
                    helpDescView!!.setText(R.string.text_sirius_trial_link)
                    removeAccountButton!!.setText(R.string.text_sirius_sign_out)
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                }
                serviceId == "juke" -> {
                    serviceDescView!!.setText(R.string.text_juke_service_desc)
                    usernameEdit!!.setHint(R.string.text_juke_tf_username)
                    passwordEdit!!.setHint(R.string.text_juke_tf_password)
                    showPasswordCheckBox!!.setText(R.string.text_juke_display_password)
                    signInButton!!.setText(R.string.text_juke_sign_in)
                    trialButton!!.visibility = View.GONE
                    forgetDescView!!.visibility = View.VISIBLE
                    forgetDescView!!.setText(R.string.text_juke_forget_desc)
                    trialDescView!!.visibility = View.GONE
                    helpDescView!!.visibility = View.VISIBLE
                    helpDescView!!.setText(R.string.text_juke_help_desc)
                    removeAccountButton!!.setText(R.string.text_juke_sign_out)
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                }
                serviceId == "qobuz" -> {
                    serviceDescView!!.setText(R.string.text_qobuz_service_desc)
                    val feat = currentZone?.features
                    // With auth type "oauth", "qobuz" hides the credential fields as "tidal" and
                    // "amazon_music" do, and onClick then signs in through command 20531.
                    if (feat?.authType == "oauth") {
                        usernameEdit!!.visibility = View.GONE
                        passwordEdit!!.visibility = View.GONE
                        // Hidden fields get a one-space hint, so no hint set for an earlier
                        // service remains.
                        usernameEdit!!.setHint(" ")
                        passwordEdit!!.setHint(" ")
                        showPasswordCheckBox!!.visibility = View.GONE
                        forgetDescView!!.visibility = View.GONE
                    } else {
                        usernameEdit!!.setHint(R.string.text_qobuz_tf_username)
                        passwordEdit!!.setHint(R.string.text_qobuz_tf_password)
                        showPasswordCheckBox!!.setText(R.string.text_qobuz_display_password)
                        forgetDescView!!.visibility = View.VISIBLE
                        forgetDescView!!.setText(R.string.text_qobuz_forget_desc)
                    }
                    signInButton!!.setText(R.string.text_qobuz_sign_in)
                    trialButton!!.visibility = View.GONE
                    // The trial button and help text get their "qobuz" labels even though both are
                    // hidden.
                    trialButton!!.setText(R.string.text_qobuz_link)
                    trialDescView!!.visibility = View.GONE
                    helpDescView!!.visibility = View.GONE
                    helpDescView!!.setText(R.string.text_qobuz_signup_desc)
                    removeAccountButton!!.setText(R.string.text_qobuz_sign_out)
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                }
                serviceId == "radiko" -> {
                    serviceDescView!!.visibility = View.GONE
                    usernameEdit!!.setHint(R.string.text_radiko_tf_username)
                    passwordEdit!!.setHint(R.string.text_radiko_tf_password)
                    showPasswordCheckBox!!.setText(R.string.text_radiko_display_password)
                    signInButton!!.setText(R.string.text_radiko_sign_in)
                    trialButton!!.visibility = View.GONE
                    forgetDescView!!.visibility = View.VISIBLE
                    forgetDescView!!.setText(R.string.text_radiko_forget_desc)
                    trialDescView!!.visibility = View.GONE
                    helpDescView!!.visibility = View.VISIBLE
                    helpDescView!!.setText(R.string.text_radiko_help_desc)
                    removeAccountButton!!.setText(R.string.text_radiko_sign_out)
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                }
                serviceId == "tidal" -> {
                    serviceDescView!!.setText(R.string.text_tidal_service_desc)
                    usernameEdit!!.visibility = View.GONE
                    passwordEdit!!.visibility = View.GONE
                    usernameEdit!!.setHint(" ")
                    passwordEdit!!.setHint(" ")
                    showPasswordCheckBox!!.visibility = View.GONE
                    signInButton!!.setText(R.string.text_tidal_sign_in)
                    trialButton!!.visibility = View.GONE
                    forgetDescView!!.visibility = View.GONE
                    trialDescView!!.visibility = View.GONE
                    helpDescView!!.visibility = View.GONE
                    removeAccountButton!!.setText(R.string.text_tidal_sign_out)
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                }
                serviceId == "deezer" -> {
                    serviceDescView!!.setText(R.string.text_deezer_service_desc)
                    usernameEdit!!.setHint(R.string.text_deezer_tf_username)
                    passwordEdit!!.setHint(R.string.text_deezer_tf_password)
                    showPasswordCheckBox!!.setText(R.string.text_deezer_display_password)
                    signInButton!!.setText(R.string.text_deezer_sign_in)
                    trialButton!!.visibility = View.GONE
                    forgetDescView!!.visibility = View.GONE
                    trialDescView!!.visibility = View.GONE
                    helpDescView!!.visibility = View.VISIBLE
                    helpDescView!!.setText(R.string.text_deezer_subscribe)
                    removeAccountButton!!.setText(R.string.text_deezer_sign_out)
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                }
                serviceId == "amazon_music" -> {
                    serviceDescView!!.setText(R.string.text_amazon_music_service_description)
                    usernameEdit!!.visibility = View.GONE
                    passwordEdit!!.visibility = View.GONE
                    usernameEdit!!.setHint(" ")
                    passwordEdit!!.setHint(" ")
                    showPasswordCheckBox!!.visibility = View.GONE
                    signInButton!!.setText(R.string.text_amazon_music_sign_in)
                    trialButton!!.visibility = View.GONE
                    forgetDescView!!.visibility = View.GONE
                    trialDescView!!.visibility = View.GONE
                    helpDescView!!.visibility = View.GONE
                    removeAccountButton!!.setText(R.string.text_amazon_music_sign_out)
                    removeAccountButton!!.visibility = View.VISIBLE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                }
                else -> {
                    serviceDescView!!.visibility = View.GONE
                    listTopSeparator!!.visibility = View.GONE
                    accountListView!!.visibility = View.GONE
                    trialButton!!.visibility = View.GONE
                    forgetDescView!!.visibility = View.GONE
                    trialDescView!!.visibility = View.GONE
                    helpDescView!!.visibility = View.GONE
                    usernameEdit!!.setHint(" ")
                    passwordEdit!!.setHint(" ")
                }
            }
        }
        // controlUrl must be set by this point or the !! throws. The status update runs before the
        // pending-registration block, so a navigateToBrowse armed by onAuthResult happens before
        // completion is reported.
        onAccountStatusUpdated(controlUrl!!)
        // Completes a registration recorded by onAuthResult. The flag is cleared first so the
        // block runs once. Put request 20532 goes to zone 0 with status "complete", plus the
        // stored code when there is one, unless the client manager reports the device offline. The
        // toast is shown even when offline.
        if (pendingRegisterSuccess) {
            pendingRegisterSuccess = false
            val clientManager = deviceManager!!.clientManager
            val url = controlUrl
            val input = serviceId
            val code = authCode
            if (!clientManager.isOffline(url)) {
                val params = if (code != null) {
                    StringUtils.buildQuery("input", input, "status", "complete", "code", code)
                } else {
                    StringUtils.buildQuery("input", input, "status", "complete")
                }
                clientManager.putRequest(url, 20532, 0, params)
            }
            // Only "tidal" has its own success text; every other id shows the "amazon_music" text.
            if (serviceId == "tidal") {
                val act = activity
                if (act != null) {
                    Toast.makeText(act, R.string.text_tidal_register_success, Toast.LENGTH_SHORT).show()
                }
            } else {
                val act = activity
                if (act != null) {
                    Toast.makeText(act, R.string.text_amazon_music_register_success, Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Sent on every resume, whatever serviceId is.
        deviceManager!!.sendCommand(8193, zoneNumber, controlUrl)
    }

    /**
     * Switches the password field between two fixed input type values: 0x91 while the box is
     * checked and 0x81 otherwise. Each assignment replaces the field's whole input type.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        passwordEdit!!.inputType = if (isChecked) 0x91 else 0x81
    }

    /**
     * Dispatches clicks by view id for every view that has this fragment as its click listener,
     * including the forgot link inside the account-creation dialog.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> dismiss()
            // Forgot link: most ids open an external page; "pandora" opens the in-app reset dialog
            // instead, and other ids do nothing.
            R.id.text_accountmanage_forget_desc -> if (serviceId != null) {
                if (serviceId == "rhapsody") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://www.rhapsody.com/forgotpassword", intent, this, intent)
                } else if (serviceId == "napster") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://www.napster.com/", intent, this, intent)
                } else if (serviceId == "pandora") {
                    showPandoraForgotDialog()
                } else if (serviceId == "siriusxm") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://www.siriusxm.com/forgot", intent, this, intent)
                } else if (serviceId == "juke") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://juke.com/", intent, this, intent)
                } else if (serviceId == "qobuz") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://www.qobuz.com/reset-password", intent, this, intent)
                } else if (serviceId == "radiko") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://radiko.jp/rg/member/remind/password_page/", intent, this, intent)
                }
            }
            // Help link: each listed id opens its page; "pandora" and unlisted ids do nothing.
            R.id.text_accountmanage_help_desc -> if (serviceId != null) {
                if (serviceId == "rhapsody") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://www.rhapsody.com/help", intent, this, intent)
                } else if (serviceId == "napster") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://www.napster.com/", intent, this, intent)
                } else if (serviceId == "pandora") {
                    // no help page for this service
                } else if (serviceId == "siriusxm") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://www.siriusxm.com/serviceterms", intent, this, intent)
                } else if (serviceId == "juke") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://juke.com/", intent, this, intent)
                } else if (serviceId == "radiko") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://radiko.jp/rg/member/howto/premium", intent, this, intent)
                } else if (serviceId == "qobuz") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://www.qobuz.com/yamaha", intent, this, intent)
                } else if (serviceId == "deezer") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://dzr.fm/airable", intent, this, intent)
                } else if (serviceId == "tidal") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://tidal.com/try-now", intent, this, intent)
                }
            }
            // Asks for confirmation before removing the account. The title is the zone's
            // translated name for the input, and the service's sign-out text is both the message
            // and the positive label; for "pandora" and unknown ids that text is empty.
            // DialogClickListener(10, this) handles the confirmation.
            R.id.btn_accountmanage_removeaccount -> {
                val removeDialog = AlertDialogFragment(activity)
                val removeTitle = when {
                    serviceId == "rhapsody" -> getString(R.string.text_rhapsody_sign_out)
                    serviceId == "napster" -> getString(R.string.text_napster_sign_out)
                    serviceId == "pandora" -> ""
                    serviceId == "siriusxm" -> getString(R.string.text_sirius_sign_out)
                    serviceId == "juke" -> getString(R.string.text_juke_sign_out)
                    serviceId == "radiko" -> getString(R.string.text_radiko_sign_out)
                    serviceId == "qobuz" -> getString(R.string.text_qobuz_sign_out)
                    serviceId == "tidal" -> getString(R.string.text_tidal_sign_out)
                    serviceId == "deezer" -> getString(R.string.text_deezer_sign_out)
                    serviceId == "amazon_music" -> getString(R.string.text_amazon_music_sign_out)
                    else -> ""
                }
                removeDialog.setTitle(currentZone!!.getTranslatedName(serviceId)!!)
                removeDialog.setMessage(removeTitle)
                removeDialog.setPositiveButton(removeTitle, DialogClickListener(10, this))
                removeDialog.setNegativeButton(R.string.text_cancel, DialogDismissListener(27))
                removeDialog.show(parentFragmentManager, "")
            }
            // Sign-in: "napster" only shows a not-available snackbar. The browser-authorized ids
            // send command 20531 on zone 0 without a busy check. All other ids need a free zone
            // and both fields filled, and "pandora" also needs a username that passes
            // UiHelper.isValidEmail. Input that fails these checks is ignored without feedback.
            R.id.btn_accountmanage_signin -> {
                if (serviceId == "napster") {
                    UiHelper.showViewSnackbarRes(fragmentView, R.string.text_napster_not_available, 0)
                } else if (serviceId == "amazon_music" || serviceId == "tidal" || (serviceId == "qobuz" && currentZone?.features?.authType == "oauth")) {
                    deviceManager!!.sendCommandWithValue(20531, 0, controlUrl, serviceId)
                } else if (serviceId != null && !currentZone!!.commandState.isBusy) {
                    if (usernameEdit!!.length() > 0 && passwordEdit!!.length() > 0) {
                        if (serviceId != "pandora" || UiHelper.isValidEmail(usernameEdit!!.text.toString())) {
                            showProgressDialog()
                            // pendingAccountCheck is set before the login is sent, so the
                            // signed-in update that follows can open the browse screen.
                            pendingAccountCheck = true
                            deviceManager!!.setStreamingLogin(controlUrl, zoneNumber, serviceId, usernameEdit!!.text.toString(), passwordEdit!!.text.toString())
                        }
                    }
                }
            }
            // Trial button: external pages for three ids, the trial-info request for "pandora",
            // and an account-creation dialog for "siriusxm".
            R.id.btn_accountmanage_trial -> if (serviceId != null) {
                if (serviceId == "rhapsody") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://www.rhapsody.com/yamaha", intent, this, intent)
                } else if (serviceId == "napster") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://www.napster.com/", intent, this, intent)
                } else if (serviceId == "pandora") {
                    requestTrialInfo()
                } else if (serviceId == "siriusxm") {
                    val createDialog = AlertDialogFragment(activity)
                    createDialog.setTitle(R.string.text_sirius_trial_transition)
                    // The creation dialog reuses the add-account layout. The username field takes
                    // the email, and the password field takes the postal code with input type
                    // 0x71. The show-password box is made INVISIBLE, so it still takes up its
                    // space.
                    val createView = requireActivity().layoutInflater.inflate(R.layout.view_add_account, null)
                    val emailEdit = createView.findViewById<EditText>(R.id.editText_accountmange_usename)
                    val postalEdit = createView.findViewById<EditText>(R.id.editText_accountmanage_password)
                    emailEdit.setHint(R.string.text_sirius_tf_email)
                    postalEdit.setHint(R.string.text_sirius_tf_postal)
                    postalEdit.inputType = 0x71
                    // The layout's forgot link is given this fragment as its listener and then
                    // hidden, so it receives no clicks.
                    createView.findViewById<TextView>(R.id.text_accountmanage_forget_desc).apply {
                        setOnClickListener(this@AccountManageFragment)
                        visibility = View.GONE
                    }
                    createView.findViewById<View>(R.id.btn_accountmanage_trial).visibility = View.GONE
                    createView.findViewById<AppCompatCheckBox>(R.id.checkBox_accountmanage_showpassword).visibility = View.INVISIBLE
                    createDialog.setContentView(createView)
                    createDialog.setPositiveButton(R.string.text_ok, CredentialsDialogListener(this, emailEdit, postalEdit, 0))
                    createDialog.setNegativeButton(R.string.text_cancel, DialogDismissListener(29))
                    emailEdit.onFocusChangeListener = FocusListener(createDialog, 8)
                    createDialog.showListener = EditFocusOnShow(emailEdit, 9)
                    createDialog.show(parentFragmentManager, "")
                } else if (serviceId == "qobuz") {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    Helpers.setDataAndStart("http://www.qobuz.com/store-router/pages/yamaha", intent, this, intent)
                }
            }
            else -> {}
        }
    }

    /**
     * Asks for the username whose password should be reset. It reuses the room-rename layout with
     * its spinner hidden and prefills the field from lastTypedUsername. It dismisses any shown
     * alertDialog but does not store itself in that field, so methods that dismiss alertDialog
     * later leave this dialog open.
     */
    private fun showPandoraForgotDialog() {
        val current = alertDialog
        if (current != null && current.shown) current.dismiss()
        val forgotDialog = AlertDialogFragment(activity)
        forgotDialog.setTitle(R.string.text_pandora_forget_desc)
        val layout = requireActivity().layoutInflater.inflate(R.layout.view_roomrename, null)
        val usernameInput = layout.findViewById<EditText>(R.id.editText1)
        layout.findViewById<Spinner>(R.id.spinner1).visibility = View.GONE
        usernameInput.setHint(R.string.text_pandora_tf_username)
        usernameInput.setText(lastTypedUsername)
        forgotDialog.setContentView(layout)
        forgotDialog.setPositiveButton(R.string.text_pandora_reset_password, DialogClickListener2(usernameInput, 17, this))
        forgotDialog.setNegativeButton(R.string.text_cancel, DialogDismissListener(26))
        usernameInput.onFocusChangeListener = FocusListener(forgotDialog, 7)
        forgotDialog.showListener = EditFocusOnShow(usernameInput, 8)
        forgotDialog.show(parentFragmentManager, "")
    }

    /**
     * On close, the main activity pops its child screen when the account record exists, is not
     * logged in, its status is not "logged_in" and the splash is hidden; a missing record skips
     * this. The spinner is then closed, and dialogDismissed blocks new spinners.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val acc = currentZone?.deviceDetails?.getAccount(serviceId)
        if (acc != null && !acc.isLoggedIn && acc.status != "logged_in" && activity != null) {
            val act = activity as MainActivity
            if (act.isSplashHidden()) {
                (activity as MainActivity).popChildFragment()
            }
        }
        dismissProgressDialog()
        dialogDismissed = true
    }

    /**
     * When the username field loses focus for "pandora", its text color shows whether the text
     * passes UiHelper.isValidEmail: the theme's main text color if it does, a fixed color literal
     * if not. Other ids never change the color.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus && v.id == R.id.editText_accountmange_usename && serviceId == "pandora") {
            val color = if (UiHelper.isValidEmail(usernameEdit!!.text.toString())) {
                ContextColors.getColor(requireActivity(), R.color.text_main)
            } else {
                -0x10000
            }
            usernameEdit!!.setTextColor(color)
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // no action
    }

    /**
     * Builds the full-screen dialog. It inflates the layout into fragmentView, binds each view
     * field with its listeners and prepares the account list. It has to run before onResume, which
     * dereferences these fields.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater: LayoutInflater = requireActivity().layoutInflater
        fragmentView = inflater.inflate(R.layout.fragment_account_manage, null, false)
        ViewUtils.setSize(fragmentView, -1, -1)
        fragmentView!!.findViewById<View>(R.id.btn_back)!!.setOnClickListener(this)
        logoImage = fragmentView!!.findViewById(R.id.img_accountmanage_logo)
        signInLayout = fragmentView!!.findViewById(R.id.layout_accountmanage_signin)
        settingLayout = fragmentView!!.findViewById(R.id.layout_accountmanage_setting)
        serviceDescView = fragmentView!!.findViewById(R.id.text_accountmanage_service_desc)
        usernameEdit = fragmentView!!.findViewById(R.id.editText_accountmange_usename)
        usernameEdit!!.addTextChangedListener(this)
        usernameEdit!!.onFocusChangeListener = this
        passwordEdit = fragmentView!!.findViewById(R.id.editText_accountmanage_password)
        showPasswordCheckBox = fragmentView!!.findViewById(R.id.checkBox_accountmanage_showpassword)
        showPasswordCheckBox!!.setOnCheckedChangeListener(this)
        signInButton = fragmentView!!.findViewById(R.id.btn_accountmanage_signin)
        signInButton!!.setOnClickListener(this)
        trialButton = fragmentView!!.findViewById(R.id.btn_accountmanage_trial)
        trialButton!!.setOnClickListener(this)
        forgetDescView = fragmentView!!.findViewById(R.id.text_accountmanage_forget_desc)
        forgetDescView!!.setOnClickListener(this)
        trialDescView = fragmentView!!.findViewById(R.id.text_accountmanage_trial_desc)
        helpDescView = fragmentView!!.findViewById(R.id.text_accountmanage_help_desc)
        helpDescView!!.setOnClickListener(this)
        statusText = fragmentView!!.findViewById(R.id.text_accountmanage_status)
        removeAccountButton = fragmentView!!.findViewById(R.id.btn_accountmanage_removeaccount)
        removeAccountButton!!.setOnClickListener(this)
        listTopSeparator = fragmentView!!.findViewById(R.id.view_listview_top_separator)
        accountListView = fragmentView!!.findViewById(R.id.listView_account_status)
        // Row taps go to SwitchingItemClickListener and long presses to
        // RemoveAccountLongClickListener, and both receive this fragment.
        accountListView!!.onItemClickListener = SwitchingItemClickListener(2, this)
        accountListView!!.setOnItemLongClickListener(RemoveAccountLongClickListener(this))
        accountList = ArrayList<AccountInfo>()
        accountAdapter = MultiModeRowAdapter(requireActivity(), R.layout.row_list_pandora_account, accountList!!, 1)
        footerView = inflater.inflate(R.layout.view_addnewdevice, null)
        footerView!!.findViewById<TextView>(R.id.textview_add_new_device).setText(R.string.text_pandora_add_account)
        // The footer is added before the adapter is set, an order ListView requires on older
        // platform versions.
        accountListView!!.addFooterView(footerView)
        accountListView!!.adapter = accountAdapter
        deviceManager!!.setAutoPolling(false)
        // A plain Dialog with the panel theme and no title bar hosts fragmentView through the
        // ViewUtils layout helpers.
        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        ViewUtils.applyDialogLayout(
            ViewUtils.createDialogLayout(fragmentView, -1, -1, dialog, fragmentView),
            -1, -1, dialog, 32
        )
        return dialog
    }

    companion object {
        /** 0: the companion constant the dialog listeners read before they act on the fragment. */
        const val ZERO = 0
        /**
         * Holds the same value as ZERO.
         */
        const val ACCOUNT_MANAGE_NAME = 0
    }
}
