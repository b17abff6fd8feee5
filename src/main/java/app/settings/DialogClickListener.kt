/*
 * Handles a dialog button press by switching on type and casting target to the class that type
 * expects. The branches open system settings screens, send device commands, reset sound-program
 * parameters, clear search history, apply group or account changes, submit diagnostics data, or
 * clear the main selection. type and target must be given as a matching pair, because a mismatched
 * target throws a ClassCastException at the cast. Types 3 and 11 leave the dialog open, type 2
 * closes it through the target fragment, and type 4 cancels it rather than dismissing it.
 */
package app.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ArrayAdapter
import app.animation3.GroupChildSelectFragment
import app.base.QueueFragment
import dsp.params.ProgramNames
import alrefen.AlreFenDialogFragment
import firmwareupdate.FirmwareUpdateDialog
import app.ixdavan.IxdavanLookup
import androidx.fragment.app.Fragment
import app.galrerix.RoutineEditFragment
import app.search.AlertDialogFragment
import app.search.SearchTextDialogFragment
import app.ui.AccountManageFragment
import app.ui.DiagnosticsDialog
import app.ui.RoomEditFragment
import app.ui.util.UiHelper
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * ダイアログリスナ。
 */
class DialogClickListener(val type: Int, val target: Any) : DialogInterface.OnClickListener {

    /**
     * The lint suppression covers the commit() call in type 6, which writes preferences
     * synchronously on the calling thread.
     */
    @SuppressLint("ApplySharedPref")
    override fun onClick(di: DialogInterface, i: Int) {
        when (type) {
            0 -> {
                // アプリケーション設定画面を表示する。
                val activity = target as MainActivity

                // アプリケーション設定画面を表示する。
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                // The package URI makes the settings app open the details page for this one
                // package.
                intent.data = Uri.parse("package:com.dalratix.av.musiccastcontroller")
                activity.startActivity(intent)

                // ダイアログを閉じる。
                di.dismiss()
            }

            1 -> {
                (target as IxdavanLookup).rememberToc()

                // ダイアログを閉じる。
                di.dismiss()
            }

            // Closes the dialog through the target fragment and not through di.
            2 -> {
                // ダイアログを閉じる。
                val dialog = target as AlertDialogFragment
                dialog.dismiss()
            }

            3 -> {
                val fragment = target as QueueFragment

                // コマンドを送信する。
                fragment.deviceController.sendCommand(20506, fragment.zoneNum, fragment.controlUrl)
            }

            // Resets the current sound program. At a demo address, stereo programs get their
            // balances reset locally and other programs get ratio 0. Otherwise a Reset Execute
            // command is sent for the program's category and label. In both cases the program is
            // set again and the dialog is cancelled.
            4 -> {
                val fragment = target as AlreFenDialogFragment
                val category: String
                val param: String

                // 選択された音場を格納する。
                var soundProgram = fragment.dspManager.getSoundProgram()

                // Maps a program name to the identifier that is sent as the command label.
                val ctbl = ProgramNames.identifierByProgram

                val room = fragment.dspManager.roomInfo
                // room is asserted non-null. The demo-address check decides between changing only
                // local parameters and sending a command to the device.
                if (room!!.deviceInfo.isDemoIpAddress()) {
                    if ("11ch Stereo" == soundProgram
                            || "9ch Stereo" == soundProgram
                            || "7ch Stereo" == soundProgram
                            || "5ch Stereo" == soundProgram
                            || "All Ch Stereo" == soundProgram) {
                        // ステレオ音場ではバランス設定をリセットする。
                        val pset = fragment.dspManager.pendingParamSet
                        // If there is no pending parameter set, a stereo program gets no balance
                        // reset. When there is one, balances become 0, 0 and 5 and the set is
                        // queued.
                        if (pset != null) {
                            pset.setParamValue("Left_Right_Balance", 0)
                            pset.setParamValue("Front_Rear_Balance", 0)
                            pset.setParamValue("Height_Balance", 5)
                            fragment.dspManager.enqueueParamSet(pset)
                        }
                    } else {
                        fragment.dspManager.setParamRatio(soundProgram, 0.0f)
                    }
                } else {
                    // カテゴリー、ラベルを取得する。
                    category = ProgramNames.getCategory(soundProgram)
                    // If the table has no entry for the program, its own name becomes the label.
                    var label: String? = ctbl.get(soundProgram)
                    if (label == null) label = soundProgram
                    // An empty category means no reset command is sent, but the program is still
                    // set afterwards.
                    if ("" != category) {
                        param = "Reset"
                        if (!fragment.dspManager.roomInfo!!.deviceInfo.isDemoIpAddress()) {
                            // 送信キューをクリアする。
                            synchronized(fragment.dspManager.LOCK) {
                                fragment.dspManager.queue.clear();
                                fragment.dspManager.sending = false
                            }

                            // リセットコマンドを送信する。
                            val sender = fragment.dspManager.commandSender;
                            // Nothing is sent when commandSender is null. The arguments are
                            // Main_Zone, Surround, Sound_Program_Param, then category, label and
                            // Reset.
                            sender?.sendCommand(
                                    268505090,
                                    "Execute",
                                    arrayOf("Main_Zone", "Surround", "Sound_Program_Param", category, label, param)
                            );
                        }
                    }
                }
                // 音場を設定する。
                fragment!!.dspManager.setSoundProgram(soundProgram)

                // ダイアログを閉じる。
                di.cancel();
            }

            5 -> {
                val dialog = target as FirmwareUpdateDialog

                // ダイアログを閉じる。
                di.dismiss()
                // Dismisses both di and the firmware update dialog.
                dialog.dismiss()
            }

            6 -> {
                // 候補を初期化する。
                val fragment = target as SearchTextDialogFragment
                val items = fragment.recentSearches
                // Empties the list in place and then binds a new adapter to the emptied list with
                // threshold 0.
                items.clear()
                fragment.adapter = ArrayAdapter(fragment.requireContext(), android.R.layout.simple_dropdown_item_1line, items)
                fragment.autoCompleteView!!.setAdapter(fragment.adapter)
                fragment.autoCompleteView!!.setThreshold(0)
                // 保存済みの履歴も消去する。
                val prefs = fragment.requireContext().getSharedPreferences("search_options.dat", android.content.Context.MODE_PRIVATE)
                val editor = prefs.edit()
                // Writing null removes the search_recents key. commit() makes sure the removal is
                // written before the dialog closes.
                editor.putString("search_recents", null)
                editor.commit()

                // ダイアログを閉じる。
                di.dismiss()
            }

            7 -> {
                // 変更内容を適用する。
                (target as GroupChildSelectFragment)?.applyGroupChanges()

                // ダイアログを閉じる。
                di.dismiss()
            }

            8 -> {
                val fragment = target as Fragment

                // アプリケーション通知設定画面を表示する。
                val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 新しい作法。
                    Intent("android.settings.APP_NOTIFICATION_SETTINGS").apply {
                        putExtra("android.provider.extra.APP_PACKAGE", "com.dalratix.av.musiccastcontroller")
                    }
                } else {
                    // 古い作法。
                    Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
                        data = Uri.parse("package:com.dalratix.av.musiccastcontroller")
                    }
                }
                fragment.startActivity(intent)

                // ダイアログを閉じる。
                di.dismiss()
            }

            9 -> {
                val fragment = target as RoutineEditFragment

                // ダイアログを閉じる。
                di.dismiss()
                // Closes both the confirmation dialog and the routine edit fragment.
                fragment.dismiss()
            }

            10 -> {
                (target as AccountManageFragment)?.requestAccountIndex(0)
                // ダイアログを閉じる。
                di.dismiss()
            }

            // Shows the progress view first. A request is sent only when both a stored user_id and
            // diagnostics data exist. A JSONException is caught and ignored, the snackbar is shown
            // in every case, and the dialog stays open.
            11 -> {
                val dialog = target as DiagnosticsDialog

                // プログレスを表示する。
                dialog.progressView!!.visibility = View.VISIBLE

                // アカウントマネージャから、ユーザーIDを取得する。
                val am = (target as DiagnosticsDialog).myAccountApiManager
                val data = (target as DiagnosticsDialog).diagnosticsValue
                // The user id is read from the us_my_account.dat preferences, and is null if it
                // was never stored.
                val userId = am.context.getSharedPreferences("us_my_account.dat", Context.MODE_PRIVATE)
                        .getString("user_id", null)
                if (userId != null && data != null) {
                    // 診断データを送信する。
                    val obj = JSONObject()
                    try {
                        obj.put("userid", userId)
                        obj.put("domain", "diagnostics.example")
                        obj.put("apikey", "YOUR_API_KEY")
                        obj.put("mcddata", data)
                        // Request 131076 carries a JSON body with userid, domain, apikey and
                        // mcddata.
                        am!!.sendRequest(131076, obj.toString())
                    } catch (e: JSONException) {
                    }
                }
                // Snackbarで送信開始の通知をする。
                UiHelper.showViewSnackbarRes(dialog.submitView, R.string.text_ur_notice_submit_diagnostics, 0)
            }

            else -> {
                // Any other type value, including unknown ones, expects a RoomEditFragment whose
                // activity is a MainActivity.
                val fragment = target as RoomEditFragment

                (fragment.activity as MainActivity).clearSelection()

                // ダイアログを閉じる。
                di.dismiss()
            }
        }
    }
}
