/*
 * Shows a full-screen dialog that lists the current zone's service accounts, each with a status
 * line, and sends taps on a row to account management. onCreateDialog inflates the view and binds
 * one shared items list to the adapter. onResume then sends a device command, sets the title and
 * calls refreshServiceList, which rebuilds that list from the zone's device details and tells the
 * adapter. A tapped row either asks to power the zone on first or goes to openAccountManage, which
 * shows a reset-confirm dialog for one fixed id and an AccountManageFragment for every other id.
 * The lateinit fields are only set in onCreateDialog, so the methods that read them depend on it
 * having run first.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import app.items.Account
import app.adapters.AccountAdapter
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.rooms.Checks
import app.search.AlertDialogFragment
import p8.FirmwareChecker
import app.nowplaying.DialogDismissListener
import app.settings.DialogClickListener2
import app.ui.util.UiHelper
import com.dalratix.av.musiccastcontroller.R

class AccountListDialog : ManagedFragment(), AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Assigned in onCreateDialog; onResume writes the zone name and the account-setting label into
     * it.
     */
    lateinit var titleView: TextView
    lateinit var listView: ListView
    lateinit var adapter: AccountAdapter
    /**
     * The same instance is handed to the adapter in onCreateDialog and is only cleared and
     * refilled afterwards, never replaced, so the adapter keeps showing it; onItemClick reads the
     * tapped row from it by position.
     */
    lateinit var items: ArrayList<Account>

    /**
     * Routes a service id to its screen: the one id compared here gets a reset-confirm dialog, and
     * every other id gets an AccountManageFragment built from the current zone.
     */
    fun openAccountManage(id: String) {
        try {
            if ("spotify" == id) {
                showSpotifyResetDialog()
            } else {
                // Returns early while a fragment with this tag is still registered, so a second
                // tap does not stack another copy of the manage screen.
                if (parentFragmentManager.findFragmentByTag("AccountManageFragment") != null) {
                    return
                }

                // The bundle carries the control URL of the zone's device, the zone number and the
                // service id; currentZone!! throws if there is no zone, and the surrounding catch
                // then ends the call.
                Bundle().apply {
                    putString("key_control_url", currentZone!!.device.getControlUrl())
                    putInt("key_zone_num", zoneNumber)
                    putString("service_id", id)
                }.let {
                    AccountManageFragment().apply {
                        arguments = it
                    }.show(parentFragmentManager, "AccountManageFragment")
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * The title is the zone's own name for the service. The positive button gets an
     * ActionClickListener built with this fragment and 0, and the negative button gets a
     * DialogDismissListener; what either one does next is decided inside those listener classes.
     */
    fun showSpotifyResetDialog() {
        val alertDialog = AlertDialogFragment(activity).apply {
            setTitle(currentZone!!.getServiceName("spotify")!!)
            setMessage(R.string.text_spotify_desc_reset_registration)
            setPositiveButton(R.string.text_spotify_reset_registration, ActionClickListener(this@AccountListDialog, 0))
            setNegativeButton(R.string.text_cancel, DialogDismissListener(23))
        }
        alertDialog.show(parentFragmentManager, "")
    }

    /**
     * Rebuilds items in place. In demo mode it adds three fixed rows; otherwise it adds one row
     * per account in deviceDetails, plus a trailing row when the zone's inputs contain the id
     * checked at the end. If deviceDetails is null the list stays empty, but the adapter is still
     * notified.
     */
    fun refreshServiceList() {
        items.clear()

        currentZone!!.run {
            // Demo mode reads no account data; each of the three rows gets the same demo text as
            // its status.
            if (device.isDemoMode()) {
                items.add(Account("rhapsody", getString(R.string.text_demo)))
                items.add(Account("siriusxm", getString(R.string.text_demo)))
                items.add(Account("pandora", getString(R.string.text_demo)))
            } else {
                deviceDetails?.run {
                    accounts.forEach {
                        // These locals map the account's login status, registered flag, service
                        // id, plan and status text; desc starts empty and stays empty for any
                        // combination a branch does not match.
                        val signed = it.loginStatus
                        val registered = it.registered
                        var phase: String? = it.serviceId
                        val freeTrial = it.plan
                        var trialTimeLeft = it.statusText
                        var desc = ""

                        // Each branch picks the status from registered, plan and status text. In
                        // most branches a non-empty status text from the device takes priority
                        // over the generic signed-in string.
                        when (phase) {
                            "rhapsody" -> {
                                // Example: registered, plan "formal", empty status text and login
                                // status "logged_in" gives the signed-in text; any login status
                                // other than the two listed gives the registration-error title
                                // instead.
                                desc = if (registered) {
                                    if ("formal" == freeTrial) {
                                        if (trialTimeLeft != null && 0 < trialTimeLeft!!.length) {
                                            trialTimeLeft
                                        } else if ("logged_in" == signed || "logged_out" == signed) {
                                            getString(R.string.text_signed_in)
                                        } else {
                                            getString(R.string.text_rhapsody_register_account_error_title)
                                        }
                                    } else if ("trial" == freeTrial) {
                                        getString(R.string.text_rhapsody_trial)
                                    } else if ("expired" == freeTrial) {
                                        getString(R.string.text_expired)
                                    } else {
                                        ""
                                    }
                                } else if ("formal" == freeTrial) {
                                    getString(R.string.text_not_signed_in)
                                } else if ("trial" == freeTrial) {
                                    getString(R.string.text_free_trial_expired)
                                } else if ("expired" == freeTrial) {
                                    getString(R.string.text_not_signed_in)
                                } else {
                                    ""
                                }
                            }
                            "napster" -> {
                                // This branch builds its result in trialTimeLeft and copies it
                                // into desc only when the account is registered; an unregistered
                                // account whose plan matches none of the three values keeps desc
                                // empty.
                                if (registered) {
                                    if ("formal" == freeTrial) {
                                        if (trialTimeLeft != null && 0 < trialTimeLeft!!.length) {
                                            trialTimeLeft = trialTimeLeft
                                        } else if ("logged_in" == signed || "logged_out" == signed) {
                                            trialTimeLeft = getString(R.string.text_signed_in)
                                        } else {
                                            trialTimeLeft = getString(R.string.text_napster_register_account_error_title)
                                        }
                                    } else if ("trial" == freeTrial) {
                                        trialTimeLeft = getString(R.string.text_napster_trial)
                                    } else if ("expired" == freeTrial) {
                                        trialTimeLeft = getString(R.string.text_expired)
                                    } else {
                                        trialTimeLeft = ""
                                    }
                                    desc = trialTimeLeft
                                } else {
                                    if ("formal" == freeTrial) {
                                        desc = getString(R.string.text_not_signed_in)
                                    } else if ("trial" == freeTrial) {
                                        desc = getString(R.string.text_free_trial_expired)
                                    } else if ("expired" == freeTrial) {
                                        desc = getString(R.string.text_not_signed_in)
                                    }
                                }
                            }
                            "siriusxm" -> {
                                // Every check after this point depends on the plan being "formal".
                                val isPaid = "formal" == freeTrial
                                if (registered) {
                                    if (isPaid) {
                                        desc = if (trialTimeLeft != null && 0 < trialTimeLeft!!.length) {
                                            trialTimeLeft
                                        } else {
                                            getString(R.string.text_signed_in)
                                        }
                                    } else if ("trial" == freeTrial) {
                                        // Any value other than the two handled below is put into
                                        // the time-left format string by UiHelper.formatSafely;
                                        // for example, 30 gives the time-left text filled with 30.
                                        val timeLeft = it.trialTime

                                        // -1: trial expired, -2: still connecting
                                        desc = when (timeLeft) {
                                            -1 -> getString(R.string.text_free_trial_expired)
                                            -2 -> getString(R.string.text_connecting)
                                            else -> UiHelper.formatSafely(
                                                    getString(R.string.text_trial_time_left),
                                                    it.trialTime
                                            )
                                        }
                                    }
                                } else {
                                    // An unregistered account on a plan other than these two keeps
                                    // an empty desc.
                                    if (isPaid) {
                                        desc = getString(R.string.text_not_signed_in)
                                    } else if ("trial" == freeTrial) {
                                        desc = getString(R.string.text_free_trial_expired)
                                    }
                                }
                            }
                            "pandora" -> {
                                // The plan is ignored here; only registration and the status text
                                // decide the result.
                                desc = if (registered) {
                                    if (trialTimeLeft != null && 0 < trialTimeLeft!!.length) {
                                        trialTimeLeft
                                    } else {
                                        getString(R.string.text_signed_in)
                                    }
                                } else {
                                    getString(R.string.text_not_signed_in)
                                }
                            }
                            "juke" -> {
                                // Checked in order: not registered, then plan "unpaid", then the
                                // status text, so an unpaid account shows expired even when it has
                                // status text.
                                desc = if (!registered) {
                                    getString(R.string.text_not_signed_in)
                                } else if ("unpaid" == freeTrial) {
                                    getString(R.string.text_expired)
                                } else {
                                    if (trialTimeLeft != null && 0 < trialTimeLeft!!.length) {
                                        trialTimeLeft
                                    } else {
                                        getString(R.string.text_signed_in)
                                    }
                                }
                            }
                            "qobuz" -> {
                                desc = if (!registered) {
                                    getString(R.string.text_not_signed_in)
                                } else if ("expired" == freeTrial) {
                                    getString(R.string.text_expired)
                                } else {
                                    if (trialTimeLeft != null && 0 < trialTimeLeft!!.length) {
                                        trialTimeLeft
                                    } else {
                                        getString(R.string.text_signed_in)
                                    }
                                }
                            }
                            "radiko" -> {
                                // A registered account whose plan is not "formal", "unpaid" or
                                // "trial" gets an empty status.
                                desc = if (!registered) {
                                    getString(R.string.text_not_signed_in)
                                } else if ("formal" == freeTrial) {
                                    if (trialTimeLeft != null && 0 < trialTimeLeft!!.length) {
                                        trialTimeLeft
                                    } else {
                                        getString(R.string.text_signed_in)
                                    }
                                } else if ("unpaid" == freeTrial) {
                                    getString(R.string.text_radiko_unpaid_desc)
                                } else if ("trial" == freeTrial) {
                                    getString(R.string.text_radiko_trial_desc)
                                } else {
                                    ""
                                }
                            }
                            "tidal" -> {
                                desc = if (!registered) {
                                    getString(R.string.text_not_signed_in)
                                } else if ("expired" == freeTrial) {
                                    getString(R.string.text_expired)
                                } else {
                                    if (trialTimeLeft != null && 0 < trialTimeLeft!!.length) {
                                        trialTimeLeft
                                    } else {
                                        getString(R.string.text_signed_in)
                                    }
                                }
                            }
                            "deezer" -> {
                                desc = if (registered) {
                                    if ("expired" == freeTrial) {
                                        getString(R.string.text_expired)
                                    } else {
                                        if (trialTimeLeft != null && 0 < trialTimeLeft!!.length) {
                                            trialTimeLeft
                                        } else {
                                            getString(R.string.text_signed_in)
                                        }
                                    }
                                } else {
                                    getString(R.string.text_not_signed_in)
                                }
                            }
                            else -> {
                                // Ids without their own branch fall back to the same rules as the
                                // branch just above: expired plan first, then status text, then
                                // signed-in.
                                desc = if (registered) {
                                    if ("expired" == freeTrial) {
                                        getString(R.string.text_expired)
                                    } else {
                                        if (trialTimeLeft != null && 0 < trialTimeLeft!!.length) {
                                            trialTimeLeft
                                        } else {
                                            getString(R.string.text_signed_in)
                                        }
                                    }
                                } else {
                                    getString(R.string.text_not_signed_in)
                                }
                            }
                        }

                        // Entries with this id are never added, whatever desc was worked out;
                        // every other entry is added unless FirmwareChecker reports its service
                        // hidden.
                        if ("juke" != phase) {
                            // The device manager's error text goes to the hidden check as null
                            // whenever deviceManager is null.
                            if (!FirmwareChecker.isServiceHidden(activity, deviceManager?.errorText, phase)) {
                                items.add(Account(phase, desc))
                            }
                        }
                    }

                    // features!! throws if features is null. This row is added after every account
                    // row and always has an empty status, so its position in items follows the
                    // account count.
                    if (features!!.inputs["spotify"] != null) {
                        if (!FirmwareChecker.isServiceHidden(activity, deviceManager?.errorText, "spotify")) {
                            items.add(Account("spotify", ""))
                        }
                    }
                }
            }
        }

        // The list was changed in place, so the adapter has to be notified before the list height
        // is recalculated from the new rows.
        adapter.notifyDataSetChanged()
        Checks.updateListHeight(listView)
    }

    /**
     * Runs on every resume, so each return to the dialog sends the command again and rebuilds the
     * rows. If currentZone is null, the title and the list keep whatever they held before.
     */
    override fun onResume() {
        super.onResume()

        // deviceManager!! throws if it is null, before the zone check below.
        deviceManager!!.sendCommand(28677, zoneNumber, controlUrl)

        if (currentZone != null) {
            // The resolver is set before refreshServiceList so the adapter already has the current
            // zone when it draws the new rows.
            adapter.resolver = currentZone
            titleView.run {
                // Example: a zone named Kitchen gives the title "Kitchen/" followed by the
                // account-setting string.
                text = StringBuilder()
                        .append(currentZone!!.getDisplayName(false))
                        .append('/')
                        .append(getString(R.string.text_account_setting))
                        .toString()
            }

            refreshServiceList()
        }
    }

    override fun onClick(view: View) {
        // The back button is the only view that registers this listener, so any other id is
        // ignored.
        if (view.id == R.id.btn_back) {
            dismiss()
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes the same items list the adapter shows, so the row tapped is the account
        // read here.
        val item = items[position]
        val serviceId = item.serviceId
        // True when the zone lists a power function; it says nothing about whether the zone is
        // switched on, which the sync source's power field below decides.
        val poweredOn = currentZone!!.hasFunction("power")
        val source = currentZone?.syncSource

        // Ask to power the device on before opening the account screen
        if (poweredOn && "on" != source?.power) {
            // The prompt appears when the zone has a power function and the sync source's power is
            // not "on", and that includes a missing sync source. The positive listener is given
            // the service id so the follow-up action can refer to the tapped service.
            val alertDialog = AlertDialogFragment(activity).apply {
                setTitle(currentZone!!.getServiceName(serviceId)!!)
                setMessage(R.string.text_desc_confirm_power_on_account)
                setPositiveButton(R.string.text_yes, DialogClickListener2(this@AccountListDialog, 15, serviceId))
                setNegativeButton(R.string.text_no, DialogDismissListener(22))
            }
            alertDialog.show(parentFragmentManager, "")
        } else {
            openAccountManage(serviceId)
        }
    }

    /**
     * Builds the view and the list wiring that every other method depends on; items and adapter
     * are created here, so refreshServiceList, onResume and onItemClick must not run before this
     * method.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater

        fragmentView = inflater.inflate(R.layout.fragment_account_list, null, false).also {
            ViewUtils.setLayoutSize(it, -1, -1)

            it.findViewById<View>(R.id.btn_back).setOnClickListener(this)
            it.findViewById<View>(R.id.layout_setting_header)
            titleView = it.findViewById<View>(R.id.text_title) as TextView
            listView = it.findViewById<View>(R.id.listView1) as ListView
            // Row taps arrive in onItemClick, and the back button arrives in onClick.
            listView.setOnItemClickListener(this)

            items = ArrayList()
            adapter = AccountAdapter(requireActivity(), items)
            listView.adapter = adapter
        }

        // The no-title feature is requested first, because Android only accepts window features
        // before the dialog's content is set.
        return Dialog(requireActivity(), R.style.PanelDialogTheme).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            ViewUtils.applyLayout(ViewUtils.attachContent(fragmentView, -1, -1, this, fragmentView), -1, -1, this, 32)
        }
    }

    companion object {
        const val DEFAULT_FLAGS: Int = 0
        const val ACCOUNT_LIST: Int = 0
    }
}
