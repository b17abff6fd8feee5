/*
 * One dialog click handler shared by three dialogs, choosing its behavior from the id given to the
 * constructor and reading four captured values from generic fields. Id 0 saves a user label for a
 * tuner preset to shared preferences and refreshes the preset, now-playing and room views. Id 1
 * sends a delete request for the checked scenes while a progress dialog is shown. Every other id
 * sends an edited source label to the room's device. The captured objects must have the types each
 * branch casts them to, or the cast throws a ClassCastException.
 */
package app.listeners;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.BaseAdapter;
import android.widget.EditText;

import app.base.ManagedFragment;
import app.model.RoomInfo;
import app.model.CachedEntry;
import app.model.ChannelSettings;
import app.nowplaying.NowPlayingFragment;
import app.nowplaying.RoomListFragment;
import app.nowplaying.RoutineFragment;
import app.reporting.LocationPrefs;
import app.rooms.HostHelper;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.rooms.DistributionManager;
import app.rooms.TunerScope;
import app.ui.EditSourceFragment;
import app.ui.util.UiHelper;
import app.ui2.CustomProgressDialog;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.items.DeleteAlexaSceneItem;

public final class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Types depend on the id: for 0 the edit box, preset, preferences and fragment; for 1 the item
     * list, fragment, base URL and access token; otherwise the edit box, fragment, room and id
     * string.
     */
    public final Object f$0;
    public final Object f$1;
    public final Object f$2;
    public final Object f$3;
    /**
     * Selects the branch in onClick; only 0 and 1 have their own branch, and every other value
     * takes the default branch.
     */
    public final int $r8$classId;

    public ConfirmClickListener2(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.f$0 = obj;
        this.f$1 = obj2;
        this.f$2 = obj3;
        this.f$3 = obj4;
        this.$r8$classId = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.$r8$classId) {
            case 0:
                EditText edit = (EditText) this.f$0;
                CachedEntry dummyPreset = (CachedEntry) this.f$1;
                SharedPreferences sp = (SharedPreferences) this.f$2;
                PresetListFragment2 this$0 = (PresetListFragment2) this.f$3;
                Checks.checkNotNullParameter(edit, "$edit");
                Checks.checkNotNullParameter(dummyPreset, "$tunerPresetParam");
                Checks.checkNotNullParameter(sp, "$sp");
                Checks.checkNotNullParameter(this$0, "this$0");
                // The text is read at click time, so whatever the edit box holds when the button
                // is pressed is what gets saved, empty text included.
                String label = edit.getText().toString();
                if (label.length() >= 0) {
                    // Presets named "dab" are stored under "dab_service_label_user" plus the band,
                    // e.g. band 5 gives "dab_service_label_user5", and band 0 saves nothing; every
                    // other preset uses "rds_program_service_user" plus the band, band 0 included.
                    if (Checks.areEqual(dummyPreset.name, "dab")) {
                        if (dummyPreset.band != 0) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString(new StringBuilder("dab_service_label_user").append(dummyPreset.band).toString(), label);
                            // commit writes synchronously, so the label is stored before the list
                            // below is redrawn and reads it.
                            editor.commit();
                        }
                    } else {
                        SharedPreferences.Editor editor2 = sp.edit();
                        Checks.checkNotNullExpressionValue(editor2, "sp.edit()");
                        editor2.putString(new StringBuilder("rds_program_service_user").append(dummyPreset.band).toString(), label);
                        editor2.commit();
                    }
                    BaseAdapter baseAdapter = this$0.getAdapter();
                    Checks.checkNotNull(baseAdapter);
                    baseAdapter.notifyDataSetChanged();
                    RoomInfo roomInfo = this$0.getCurrentZone();
                    Checks.checkNotNull(roomInfo);
                    ChannelSettings streamSource = roomInfo.syncSource;
                    Checks.checkNotNull(streamSource);
                    // The now-playing screen is refreshed only when the current zone's source tag
                    // is "tuner", while the room list is refreshed for every source; each refresh
                    // runs only if its fragment is found by tag.
                    if (Checks.areEqual("tuner", streamSource.tag)) {
                        NowPlayingFragment nowPlayingFragment = (NowPlayingFragment) this$0.requireActivity().getSupportFragmentManager().findFragmentByTag("NowPlayingFragment");
                        if (nowPlayingFragment != null) {
                            nowPlayingFragment.refreshPlayback();
                        }
                    }
                    RoomListFragment roomListFragment = (RoomListFragment) this$0.requireActivity().getSupportFragmentManager().findFragmentByTag("RoomlistFragment");
                    if (roomListFragment != null) {
                        roomListFragment.updateRooms(false);
                    }
                }
                // The dialog is closed after the label has been handled.
                dialog.dismiss();
                break;
            case 1:
                // This branch does not dismiss the dialog itself.
                ArrayList<DeleteAlexaSceneItem> itemList = (ArrayList) this.f$0;
                RoutineFragment this$02 = (RoutineFragment) this.f$1;
                String baseUrl = (String) this.f$2;
                String accessToken = (String) this.f$3;
                Checks.checkNotNullParameter(itemList, "$itemList");
                Checks.checkNotNullParameter(this$02, "this$0");
                // Only checked items contribute their scene id; with none checked the branch ends
                // here and sends nothing.
                ArrayList<Integer> idList = new ArrayList<>();
                for (DeleteAlexaSceneItem musicSetupListItem : itemList) {
                    if (musicSetupListItem.checked) {
                        idList.add(Integer.valueOf(musicSetupListItem.scene.id));
                    }
                }
                if (!idList.isEmpty()) {
                    // A missing ccsManager stops the click through
                    // Checks.throwUninitializedPropertyAccessException before any dialog or
                    // request is touched.
                    HostHelper ccsManager = this$02.ccsManager;
                    if (ccsManager == null) {
                        Checks.throwUninitializedPropertyAccessException("ccsManager");
                        throw null;
                    }
                    // A non-null base URL replaces the manager's service name, which the request
                    // URL below is built from; a null keeps the old one.
                    if (baseUrl != null) {
                        ccsManager.serviceName = baseUrl;
                    }
                    Dialog progressDialog = this$02.progressDialog;
                    // A progress dialog still on screen is closed first, so the new non-cancelable
                    // one does not sit on top of it.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        Dialog progressDialog2 = this$02.progressDialog;
                        Checks.checkNotNull(progressDialog2);
                        progressDialog2.dismiss();
                    }
                    (this$02.progressDialog = new CustomProgressDialog(this$02.requireContext())).setCancelable(false);
                    CustomProgressDialog progressDialog3 = this$02.progressDialog;
                    Checks.checkNotNull(progressDialog3);
                    progressDialog3.show();
                    HostHelper ccsManager2 = this$02.ccsManager;
                    if (ccsManager2 == null) {
                        Checks.throwUninitializedPropertyAccessException("ccsManager");
                        throw null;
                    }
                    this$02.refreshState();
                    // The body holds the access token, a new request id and the selected ids under
                    // "num", e.g. ids 3 and 7 give "num":[3,7].
                    JSONObject dataObject = new JSONObject();
                    try {
                        dataObject.put("access_token", accessToken);
                        dataObject.put("requestId", Checks.generateRequestId());
                        JSONArray sceneArray = new JSONArray();
                        Iterator<Integer> it2 = idList.iterator();
                        while (it2.hasNext()) {
                            sceneArray.put(it2.next().intValue());
                        }
                        dataObject.put("num", sceneArray);
                    } catch (JSONException unused) {
                    }
                    String data = dataObject.toString();
                    Checks.checkNotNullExpressionValue(data, "dataObject.toString()");
                    LocationPrefs.checkMessage("CCS Scene Delete :".concat(idList.toString()));
                    // The URL is the service name with "ccs/presets" appended directly and no
                    // separator added; the body and 49412 are passed unchanged.
                    new TunerScope(ccsManager2, StringUtils.concat(new StringBuilder(), ccsManager2.serviceName, "ccs/presets"), data, 49412).launch();
                    break;
                }
                break;
            default:
                EditText edit2 = (EditText) this.f$0;
                ManagedFragment ListenerThis = (EditSourceFragment) this.f$1;
                RoomInfo roomInfo2 = (RoomInfo) this.f$2;
                String str = (String) this.f$3;
                Checks.checkNotNullParameter(edit2, "$edit");
                Checks.checkNotNullParameter(ListenerThis, "this$0");
                Checks.checkNotNullParameter(roomInfo2, "$mRoomInfo");
                Checks.checkNotNullParameter(str, "$param");
                String label2 = edit2.getText().toString();
                if (label2.length() >= 0) {
                    DeviceCommander deviceController = ListenerThis.deviceManager;
                    Checks.checkNotNull(deviceController);
                    // The room's device id and zone index address the request, and the captured id
                    // string names the source being renamed.
                    String deviceId = roomInfo2.device.getId();
                    int mSourceIndex = roomInfo2.zoneIndex;
                    DistributionManager distributionManager = deviceController.clientManager;
                    // getClass is called only for its effect: a null manager throws a
                    // NullPointerException here, before the JSON is built.
                    distributionManager.getClass();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("id", str);
                        // The label is passed through UiHelper.trimStringToMaxBytes with 64 before
                        // being put into the request.
                        json.put("text", UiHelper.trimStringToMaxBytes(64, label2));
                        distributionManager.putRequest(deviceId, 4103, mSourceIndex, json.toString());
                    } catch (JSONException e) {
                        // A JSON error prints the trace and skips the request, but the dialog is
                        // still dismissed below.
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
                break;
        }
    }
}
