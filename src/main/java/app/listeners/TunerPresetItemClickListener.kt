/*
 * Handles a choice in a preset's options list: delete, sort or rename, picked by comparing the
 * chosen item's text with localized strings. Delete sends a PUT with band and preset number to the
 * fragment's control URL. Sort opens TunerPresetSortFragment with band, control URL and zone index
 * as arguments. Rename picks a starting name from cached preferences and the preset label, then
 * opens a text dialog whose OK button goes to ConfirmClickListener2. The options dialog is
 * dismissed afterwards in every case.
 */
package app.listeners

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import app.bundle.CrashlyticsSettings
import app.model.CachedEntry
import app.rooms.ByteLimitWatcher
import app.rooms.EditFocusOnShow
import app.rooms.FocusListener
import app.search.AlertDialogFragment
import app.settings.Helpers
import com.dalratix.av.musiccastcontroller.R

class TunerPresetItemClickListener(private val items: List<String>, private val fragment: PresetListFragment2, private val presetNumber: Int, private val title: String, private val presetParam: CachedEntry, private val dialog: AlertDialogFragment) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long){
        // Matching on displayed text means items must hold exactly these strings; an item matching
        // none only closes the dialog.
        if (items[position] == fragment.getString(R.string.text_favorites_delete)) {
            // Ask the device to delete this preset
            val requestClient = fragment.deviceController.clientManager
            requestClient.getNetworkProc(fragment.controlUrl)
            // The query pairs "band" with the fragment's band and "num" with presetNumber as
            // decimal text, e.g. band fm with num 3.
            requestClient.putRequest(fragment.controlUrl, 16400, fragment.zoneNum, CrashlyticsSettings.buildQueryString("band", fragment.band, "num", presetNumber.toString()))
        } else if (items[position] == fragment.getString(R.string.text_favorites_sort)) {
            val newFragment = TunerPresetSortFragment()
            val newArgs = Bundle()
            newArgs.putString("band", fragment.band)
            // Requires the fragment's current zone and its device to be non-null.
            newArgs.putString("key_control_url", fragment.currentZone!!.device!!.getControlUrl())
            newArgs.putInt("key_zone_num", fragment.currentZone!!.zoneIndex)
            newFragment.setArguments(newArgs)
            newFragment.show(fragment.parentFragmentManager, "TunerPresetSortFragment")
        } else if (items[position] == fragment.getString(R.string.text_favorites_rename)) {
            // The same preferences are handed to ConfirmClickListener2, so lookup and saving share
            // one cache file.
            val cache: SharedPreferences = fragment.requireActivity().getSharedPreferences("tuner_info_cache.dat", Context.MODE_PRIVATE)
            var serviceName = ""
            val serviceBand = presetParam.band
            // The preset's name selects the key family: "dab" uses DAB service labels, anything
            // else uses RDS program service names, each indexed by the preset's band.
            val isDab: Boolean = presetParam.name == "dab"
            if (isDab) {
                val dabServiceLabelUser: String? = Helpers.getIndexedPref("dab_service_label_user", serviceBand, cache, null)
                val dabServiceLabel: String? = Helpers.getIndexedPref("dab_service_label", serviceBand, cache, null)
                // Priority is user label, then the preset's own label, then the cached broadcast
                // label, else empty; empty strings are skipped like null. Example: user label ""
                // and preset label "Radio 1" gives "Radio 1".
                serviceName = if ((dabServiceLabelUser != null) && (dabServiceLabelUser.length > 0)) {
                    dabServiceLabelUser
                } else if ((presetParam.label != null) && (presetParam.label!!.length > 0)) {
                    presetParam.label.toString()
                } else if ((dabServiceLabel != null) && (dabServiceLabel.length > 0)) {
                    dabServiceLabel
                } else {
                    ""
                }
            } else {
                val rdsProgramServiceUser: String? = Helpers.getIndexedPref("rds_program_service_user", serviceBand, cache, null)
                val rdsProgramService: String? = Helpers.getIndexedPref("rds_program_service", serviceBand, cache, null)
                // Same priority as the DAB branch, using the RDS keys.
                serviceName = if ((rdsProgramServiceUser != null) && (rdsProgramServiceUser.length > 0)) {
                    rdsProgramServiceUser
                } else if ((presetParam.label != null) && (presetParam.label!!.length > 0)) {
                    presetParam.label.toString()
                } else if ((rdsProgramService != null) && (rdsProgramService.length > 0)) {
                    rdsProgramService
                } else {
                    ""
                }
            }
            val alertDialog: AlertDialogFragment = AlertDialogFragment(fragment.activity)
            alertDialog.setTitle(R.string.text_rename)
            val view: View = fragment.requireActivity().layoutInflater.inflate(R.layout.view_roomrename, null)
            val editText1: EditText = view.findViewById<View>(R.id.editText1) as EditText
            val spinner1: Spinner = view.findViewById<View>(R.id.spinner1) as Spinner
            // Only the text field is used here, so the layout's spinner is hidden.
            spinner1.visibility = View.GONE
            editText1.setText(serviceName)
            editText1.addTextChangedListener(ByteLimitWatcher(editText1, 2))
            alertDialog.setContentView(view)
            alertDialog.setPositiveButton(R.string.text_ok, ConfirmClickListener2(editText1, presetParam, cache, fragment, 0))
            alertDialog.setNegativeButton(R.string.text_cancel, DismissClickListener2(2))
            editText1.onFocusChangeListener = FocusListener(alertDialog, 2)
            alertDialog.showListener = EditFocusOnShow(editText1, 3)
            alertDialog.show(fragment.parentFragmentManager, "")
        }
        // Runs after every branch, including an unmatched item.
        dialog.dismiss()
    }

}
