/*
 * One item-click listener serves six different lists, chosen by `kind`: 0 for browse search
 * options, 1 for the device setup menu, 2 for account management, 3 for the app settings cell
 * size, 4 for the room stereo/mono choice, and any other value for the YPAO settings. Each branch
 * casts `host` to the fragment type it expects and reads or writes that fragment's fields. The
 * listener itself keeps no state beyond `kind` and `host`. A host of the wrong type for its kind
 * fails with a ClassCastException on the first click.
 */
package app.listeners

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import app.model.RoomInfo
import app.rooms.EditFocusOnShow
import app.search.AlertDialogFragment
import app.setup.DeviceSetupFragment
import app.setup.PasswordVisibilityListener
import app.surround.McSurroundMenuFragment
import app.ui.AccountListDialog
import app.ui.AccountManageFragment
import app.ui.AlexaSetupFragment
import app.ui.AppSettingsDialogFragment
import app.ui.CredentialsDialogListener
import app.ui.DismissClickListener
import app.ui.EditSourceFragment
import app.ui.RoomSettingsFragment
import app.ui.YpaoSettingsDialogFragment
import app.ui.util.UiHelper
import com.dalratix.av.musiccastcontroller.R

/**
 * `kind` fixes the branch and the host type for the listener's whole life. `position` is then read
 * differently in each branch.
 */
class SwitchingItemClickListener(private val kind: Int, private val host: Fragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (kind) {
            // Position 0 searches artists and any other position searches tracks. `searchText`
            // remembers the last artist query and `lastSearchText` the last track query.
            0 -> with(host as BrowseFragment) {
                val query = searchEditText!!.text.toString()
                var needLoading = true
                // With an empty query nothing is searched and the dialog is only dismissed.
                if (query.isNotEmpty()) {
                    if (position == 0) {
                        // Repeating the artist query already shown skips the request and the
                        // spinner. Example: "abc" at position 0 searches, and "abc" at position 0
                        // again does not.
                        if (query != searchText) {
                            lastLayer = -1
                            browseState!!.search(0, "search_artist", query)
                        } else needLoading = false

                        searchText = query
                        // Clearing the track memory makes a later track search with the same text
                        // differ from "" and so always run.
                        lastSearchText = ""
                    } else {
                        if (query != lastSearchText) {
                            // lastLayer is reset to -1 before each new search request.
                            lastLayer = -1
                            browseState!!.search(0, "search_track", query)
                        } else needLoading = false
                        lastSearchText = query
                        // Clearing the artist memory works the same way: a later artist search
                        // with the same text always runs.
                        searchText = ""
                    }
                    // The keyboard is hidden only while the fragment is attached, since
                    // requireActivity would throw otherwise.
                    if (context != null) {
                        val im = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        im.hideSoftInputFromWindow(searchEditText!!.windowToken, 0)
                    }
                    if (needLoading) progressView!!.visibility = View.VISIBLE
                }
                // The list dialog is dismissed on every click, whether or not a search was
                // started.
                listDialog!!.dismiss()
            }
            1 -> with(host as DeviceSetupFragment) {
                // Nothing opens while any of these four tagged dialogs is already shown, so a
                // second tap cannot stack another setup dialog on top.
                if (parentFragmentManager.findFragmentByTag("McSurroundMenuFragment") == null && parentFragmentManager.findFragmentByTag("AccountListFragment") == null
                        && parentFragmentManager.findFragmentByTag("SourceEditFragment") == null && parentFragmentManager.findFragmentByTag("AlexaSetupFragment") == null) {
                    val args = Bundle()
                    args.putString("key_control_url", controlUrl)
                    // Every dialog opened from this menu targets zone 0 of the device at
                    // controlUrl.
                    args.putInt("key_zone_num", 0)
                    val room: RoomInfo? = deviceManager!!.clientManager.getRoomByKey(0, controlUrl)
                    // `tag` uses safe calls, but most branches below then dereference `room` with
                    // `!!`.
                    var tag = room?.modelInfo?.tag
                    var actionType: String? = null
                    // The label comes from actionList at the tapped position. Labels not matched
                    // below return without logging analytics.
                    when (actionList[position] as String) {
                        "surround", "stereo" -> {
                            actionType = "mcss"
                            // A linked room, or one with another room active, gets the
                            // cannot-set-up dialog. Its title is chosen by the
                            // "master_surround_pair" flag.
                            val cannotSetUp = room!!.isLinkedRoom() || room!!.hasOtherRoomActive()
                            if (cannotSetUp) {
                                val cannotSetupDialog = AlertDialogFragment(context)
                                if (room!!.getPairFlag("master_surround_pair")) cannotSetupDialog.setTitle(R.string.text_surround_cannot_set_up_surr) else cannotSetupDialog.setTitle(R.string.text_surround_cannot_set_up_stereo)
                                cannotSetupDialog.setMessage(R.string.text_surround_cannot_set_up_desc)
                                cannotSetupDialog.setPositiveButton(R.string.text_ok, DismissClickListener(1))
                                cannotSetupDialog.show(parentFragmentManager, "")
                            } else if (!room!!.isLinked() && !room!!.hasPendingZone()) {
                                // A room that already has a "master" group member gets a disable
                                // dialog instead of the menu. When the master group items contain
                                // "alarm", the alarm message takes priority.
                                if (room!!.hasGroupMember("master")) {
                                    val surrDialog = AlertDialogFragment(context)
                                    if (room!!.getPairFlag("master_surround_pair")) surrDialog.setTitle(R.string.text_mc_surround_build_disable_surr) else surrDialog.setTitle(R.string.text_mc_surround_build_disable_stereo)
                                    if (room!!.getGroupItems("master") != null && room!!.getGroupItems("master")!!.contains("alarm")) surrDialog.setMessage(R.string.text_mcss_alarm_off_desc) else if (room!!.getPairFlag("master_surround_pair")) surrDialog.setMessage(R.string.text_mc_surround_build_disable_surr) else surrDialog.setMessage(R.string.text_mc_surround_build_disable_stereo)
                                    surrDialog.setPositiveButton(R.string.text_ok, DismissClickListener(1))
                                    surrDialog.show(parentFragmentManager, "")
                                } else {
                                    // Only this path opens the menu, tagged
                                    // "McSurroundMenuFragment" so the guard above can find it.
                                    val mcssDialog = McSurroundMenuFragment()
                                    mcssDialog.setArguments(args)
                                    mcssDialog.show(parentFragmentManager, "McSurroundMenuFragment")
                                }
                            } else {
                                val mcssDialog = AlertDialogFragment(context)
                                if (room!!.getPairFlag("master_surround_pair")) mcssDialog.setTitle(R.string.text_surround_cannot_set_up_surr) else mcssDialog.setTitle(R.string.text_surround_cannot_set_up_stereo)
                                mcssDialog.setMessage(R.string.text_surround_cannot_set_up_desc)
                                mcssDialog.setPositiveButton(R.string.text_ok, DismissClickListener(1))
                                mcssDialog.show(parentFragmentManager, "")
                            }
                        }
                        "amazon" -> {
                            actionType = "amazon"
                            // This branch requires API level 22 (LOLLIPOP_MR1) or higher; older
                            // systems get a snackbar instead. The "google" branch below has no
                            // such check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                val amazonDialog = AlexaSetupFragment()
                                val amazonArgs = Bundle()
                                // Both assistant branches open the same fragment class and tag.
                                // Only the "setup_target" argument differs between them.
                                amazonArgs.putString("setup_target", "target_alexa")
                                amazonDialog.arguments = amazonArgs
                                amazonDialog.show(parentFragmentManager, "AlexaSetupFragment")
                            } else UiHelper.showViewSnackbarRes(fragmentView, R.string.text_alexa_setup_error_os_version, 0)
                        }
                        "google" -> {
                            actionType = "google"
                            val googleDialog = AlexaSetupFragment()
                            val googleArgs = Bundle()
                            googleArgs.putString("setup_target", "target_google")
                            googleDialog.arguments = googleArgs
                            googleDialog.show(parentFragmentManager, "AlexaSetupFragment")
                        }
                        "account" -> {
                            actionType = "account_list"
                            // The error dialog appears only when the room has
                            // "streaming_service_use", its playlistState is non-null, and
                            // isFlagSetFor(null) is false.
                            if (room!!.hasFeature("streaming_service_use") && room!!.playlistState != null && !room!!.playlistState!!.isFlagSetFor(null)) {
                                val errDialog = AlertDialogFragment(context)
                                errDialog.setTitle(R.string.text_access_error)
                                errDialog.setMessage(R.string.text_desc_streaming_service_use_error)
                                errDialog.setPositiveButton(R.string.text_ok, DismissClickListener(1))
                                errDialog.show(parentFragmentManager, "")
                                // This early return skips the analytics call, unlike the error
                                // dialogs in the surround branch.
                                return
                            } else {
                                val accountList = AccountListDialog()
                                accountList.setArguments(args)
                                accountList.show(parentFragmentManager, "AccountListFragment")
                            }
                        }
                        "source" -> {
                            actionType = "edit_source"
                            val sourceDialog = EditSourceFragment()
                            sourceDialog.setArguments(args)
                            sourceDialog.show(parentFragmentManager, "SourceEditFragment")
                        }
                        else -> return
                    }
                    // This logs the chosen action once for every matched label, except the account
                    // error path.
                    analyticsHelper!!.logDeviceSetupMisc(actionType, tag)
                }
            }
            2 -> with(host as AccountManageFragment) {
                // Rows below the list size switch to that account; a position at or past the end
                // is the add row. Example: with 3 accounts, position 3 opens the add dialog. With
                // 8 or more accounts, the add row shows an error dialog instead.
                if (position < accountList!!.size) requestSwitchAccount(accountList!![position].code) else if (accountList!!.size >= 8) showErrorDialog(28673, 106) else {
                    var alert: AlertDialogFragment? = AlertDialogFragment(context)
                    // The dialog is stored on the host, and the host is registered below as the
                    // text, click and focus listener for its views.
                    alertDialog = alert
                    alert!!.setTitle(R.string.text_pandora_add_account)
                    val addView = requireActivity().layoutInflater.inflate(R.layout.view_add_account, null)
                    val inputEmail = addView.findViewById<EditText>(R.id.editText_accountmange_usename)
                    val inputPw = addView.findViewById<EditText>(R.id.editText_accountmanage_password)
                    val viewForgetDesc = addView.findViewById<TextView>(R.id.text_accountmanage_forget_desc)
                    val btnTrial = addView.findViewById<TextView>(R.id.btn_accountmanage_trial)
                    val checkPwVisible = addView.findViewById<AppCompatCheckBox>(R.id.checkBox_accountmanage_showpassword)
                    inputEmail.setHint(R.string.text_pandora_tf_username)
                    // Combining the email variation with TYPE_CLASS_TEXT gives the email keyboard
                    // layout.
                    inputEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT)
                    inputPw.setHint(R.string.text_pandora_tf_password)
                    inputEmail.addTextChangedListener(this)
                    viewForgetDesc.setOnClickListener(this)
                    btnTrial.setOnClickListener(this)
                    // The checkbox toggles how the password field shows its text.
                    checkPwVisible.setOnCheckedChangeListener(PasswordVisibilityListener(inputPw, 1))
                    alertDialog!!.setContentView(addView)
                    // The positive button hands both fields and the host to
                    // CredentialsDialogListener; the negative button only dismisses.
                    alertDialog!!.setPositiveButton(R.string.text_pandora_add_account, CredentialsDialogListener(this, inputEmail, inputPw, 1))
                    alertDialog!!.setNegativeButton(R.string.text_cancel, DismissClickListener(1))
                    inputEmail.setOnFocusChangeListener(this)
                    alert = alertDialog
                    // The show listener is attached before show() so it is in place when the
                    // dialog first appears.
                    if (alert != null) alert.showListener = EditFocusOnShow(inputEmail, 10)
                    alertDialog!!.show(parentFragmentManager, "")
                }
            }
            // Only the selection is stored on the host; nothing is sent or dismissed here.
            3 -> (host as AppSettingsDialogFragment).roomCellSizeSelection = position
            4 -> with(host as RoomSettingsFragment) {
                // The label is updated before the request is sent, so it shows the new mode
                // without waiting for the device. Positions other than 0 and 1 send nothing but
                // still dismiss the dialog.
                when (position) {
                    0 -> {
                        networkLabel!!.setText(R.string.text_stereo)
                        deviceManager!!.sendRequest(controlUrl, 4114, zoneNumber, "stereo")
                    }
                    1 -> {
                        networkLabel!!.setText(R.string.text_mono)
                        deviceManager!!.sendRequest(controlUrl, 4114, zoneNumber, "mono")
                    }
                }
                dialog!!.dismiss()
            }
            else -> with(host as YpaoSettingsDialogFragment) {
                // each position sends its own pair of flags with requests 4115 and 4116
                when (position) {
                    0 -> {
                        deviceManager!!.sendRequest(controlUrl, 4115, zoneNumber, true)
                        deviceManager!!.sendRequest(controlUrl, 4116, zoneNumber, false)
                    }
                    1 -> {
                        deviceManager!!.sendRequest(controlUrl, 4115, zoneNumber, false)
                        deviceManager!!.sendRequest(controlUrl, 4116, zoneNumber, true)
                    }
                    2 -> {
                        deviceManager!!.sendRequest(controlUrl, 4115, zoneNumber, true)
                        deviceManager!!.sendRequest(controlUrl, 4116, zoneNumber, true)
                    }
                    3 -> {
                        deviceManager!!.sendRequest(controlUrl, 4115, zoneNumber, false)
                        deviceManager!!.sendRequest(controlUrl, 4116, zoneNumber, false)
                    }
                }
            }
        }
    }
}
