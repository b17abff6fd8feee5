/*
 * Builds a speaker group around the current zone by adding a stereo-pair partner, one or two
 * surround speakers and a subwoofer, then sends the build request and reports how it ends. Toggle
 * clicks in onClick reset a section and try autoSelectCompatibleSpeaker. Selection dialogs lead to
 * the on*Selected methods, which store a RoomInfo field, start a speaker test and a blinking
 * light, and refresh the OK button. OK checks hasValidSelection and allDevicesWiredOrExtend before
 * applySurroundSettings shows a progress dialog timed by two main-thread handlers. onBuildResult
 * stops those handlers and either closes with analytics or calls showErrorDialog, while onPause,
 * onResume and checkBuildStatus carry a running build across a pause.
 */
package app.surround;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import app.adapters.McSurroundRoomSelectAdapter;
import app.alexa.TaskRunnable;
import app.alexa.ViewUtils;
import app.analytics2.AnalyticsHelper;
import app.base.ManagedFragment;
import app.devices.DeviceConfigLoader;
import app.items.RoomItem;
import app.json.ErrorCode;
import app.listeners.ConfirmDialogClickListener;
import app.listeners.OptionItemClickListener;
import app.model.ChannelSettings;
import app.model.NetworkInfo2;
import app.model.RoomInfo;
import app.model.ServiceIndex;
import app.model.StationInfo;
import app.nowplaying.DialogDismissListener;
import app.parser.ResponseParser;
import app.reporting.LocationPrefs;
import app.requests.ParamBuilder;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.rooms.DistributionManager;
import app.rooms.JsonSendTask;
import app.rooms.ServiceInfo2;
import app.search.AlertDialogFragment;
import app.settings.AlphaAnimatorListener;
import app.settings.Helpers;
import app.ui.util.UiHelper;
import app.ui2.CustomProgressDialog;
import kotlin.jvm.internal.Ref;
import app.res.ContextColors;
import app.views.ViewFinder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalratix.av.musiccastcontroller.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class SurroundBuildFragment extends ManagedFragment implements View.OnClickListener, DialogInterface.OnKeyListener {
    public static final int DEFAULT_FLAG = 0;
    public TextView subwooferRoomText;
    /**
     * Status lines under each role (pair partner, surround left, surround right, single surround,
     * subwoofer). A toggle flip in onClick resets them to red not-selected text. The matching
     * on*Selected method then writes the selected or auto-selected text in customGray1, so the
     * color shows at a glance which roles still need a device.
     */
    public TextView pairSpeakerSelectedText;
    public TextView surLeftSelectedText;
    /**
     * Set in onCreateDialog. It holds the back row, the three section toggle rows, their
     * SwitchCompat switches, the title and the subwoofer separator. The switches' checked states
     * decide which sections count in hasValidSelection, confirmExit and applySurroundSettings, so
     * they must stay in step with the section views that onClick shows and hides.
     */
    public SurroundBuildBinding binding;
    public TextView surRightSelectedText;
    /**
     * Set in b0. While true, checkBuildStatus reopens or drops a paused build's progress dialog.
     */
    public boolean isPaused;
    /**
     * Set in onPause when the progress dialog was showing. Only then does checkBuildStatus reopen
     * or drop the progress dialog.
     */
    private boolean buildPaused;
    public TextView surSpeakerSelectedText;
    public TextView subwooferSelectedText;
    /**
     * Spots in the speaker diagram: a single front speaker, left and right stereo speakers,
     * center, subwoofer and the three surround positions. onResume lays them out per target, and
     * the toggles in onClick switch between the single-speaker and left/right views and show or
     * hide the surround and subwoofer spots.
     */
    public View layoutSpCenter;
    public View okButton;
    public View layoutSpLeft;
    /**
     * Read from the "target" argument in onCreate. The values "surround", "stereo_pair" and
     * "subwoofer" pick the layout onResume builds and the request branch in applySurroundSettings.
     * confirmExit uses it only to choose its dialog title.
     */
    public String target;
    public View layoutSpRight;
    public View layoutSpSingle;
    public View layoutSpSubwoofer;
    /**
     * Rooms chosen per role. Each one is set only by its on*Selected method and reset to null when
     * its section's toggle is flipped. surLeftDevice and surRightDevice serve two-speaker surround
     * mode, and surLrDevice serves the single surround speaker used when useTwoSurrounds is false.
     */
    public RoomInfo surLeftDevice;
    public View layoutSpSurLeft;
    public RoomInfo surRightDevice;
    public View layoutSpSurRight;
    public RoomInfo surLrDevice;
    public View layoutSpSurCenter;
    /**
     * Partner of the stereo pair. The current zone is the master, on the side given by
     * isStereoLeft, and this room takes the opposite slave role in both the speaker test and the
     * build request.
     */
    public RoomInfo stereoPairDevice;
    public ImageView tvImage;
    /**
     * Only while the subwoofer switch is on does applySurroundSettings add this room's IP address
     * as the slave_subwoofer entry, so a chosen subwoofer with its switch off is ignored by the
     * request.
     */
    public RoomInfo subwooferDevice;
    public ImageView masterImage;
    /**
     * Three blink slots shared by the light images. leftAnimator serves the left and surround-left
     * lights, subwooferAnimator serves the subwoofer light, and rightAnimator serves every other
     * light. Starting a blink in a slot cancels that slot's previous one. For example, picking a
     * surround-left speaker stops a left-speaker blink that is still running.
     */
    public ValueAnimator leftAnimator;
    public ImageView leftSpImage;
    public ValueAnimator rightAnimator;
    public ImageView rightSpImage;
    public ValueAnimator subwooferAnimator;
    public ImageView subwooferImage;
    /**
     * Created in onCreate. Its second member is cast to FirebaseAnalytics to log "mcss_build"
     * after a request and "mcss_setup_result" after a success. showErrorDialog uses its
     * logMcssSetupResult for failures.
     */
    public AnalyticsHelper analyticsTracker;
    public ImageView surLeftImage;
    /**
     * The latest speaker selection dialog. While its shown flag is set, showSpeakerSelectionDialog
     * will not open another. checkBuildStatus dismisses it before closing the fragment.
     */
    public AlertDialogFragment speakerDialog;
    public ImageView surRightImage;
    /**
     * Non-cancelable dialog shown while a build is in flight. showProgressDialog replaces it on
     * each call. isShowing() on it is how checkBuildStatus, onPause and onBuildResult tell whether
     * a build is still running.
     */
    public CustomProgressDialog progressDialog;
    public ImageView surCenterImage;
    /**
     * Light overlays of the diagram's speaker spots. startBlinkAnimation reads their view ids to
     * choose a shared animator slot.
     */
    public ImageView leftLightImage;
    public ImageView rightLightImage;
    /**
     * Reset to 0 each time showProgressDialog opens a new progress dialog.
     */
    public int progressValue;
    public ImageView subwooferLightImage;
    public ImageView surLeftLightImage;
    public ImageView surRightLightImage;
    /**
     * Created in onCreate. showErrorDialog uses it to record the displayed error code together
     * with the master's modelInfo.
     */
    public AnalyticsHelper apiClient;
    public ImageView surCenterLightImage;
    public View masterFrontSpeakers;
    /**
     * Sound-wave icons around the diagram, one per front, back and subwoofer position. They are
     * toggled with the matching sections so the drawing shows which speakers will play.
     */
    public ImageView soundSpLeftFront;
    public ImageView soundSpLeftBack;
    public ImageView soundSpRightFront;
    public ImageView soundSpRightBack;
    public ImageView soundSubwoofer;
    public ImageView soundSpCenterFront;
    public ImageView soundSpCenterBack;
    /**
     * Room photo at the top. onResume loads it from a key built from host, zone number and input
     * value, and falls back to a default drawable.
     */
    public ImageView roomPhoto;
    public ScrollView scrollView;
    /**
     * Settings sections of the form. onResume shows the one that fits target, and the toggles show
     * the detail and pair layouts inside them.
     */
    public View stereoPairLayout;
    public View stereoPairDetailLayout;
    public View surroundLayout;
    public View surroundPair2Layout;
    public View surroundPair1Layout;
    public View subwooferLayout;
    public View surroundTypeButton;
    public View subwooferButton;
    public TextView stereoMasterPositionText;
    public TextView stereoRoomText;
    public TextView surroundTypeText;
    public TextView surLeftRoomText;
    public TextView surRightRoomText;
    public TextView surSystemRoomText;
    /**
     * Marker that onResume passes to checkBuildStatus. The pause flags are cleared only for a
     * non-dummy value equal to controlUrl, so a call with this tag only rechecks the paused
     * dialog.
     */
    public final String resumeDummyTag = "resume_dummy";
    /**
     * True when the current zone plays the left channel of the stereo pair, so the partner takes
     * the right role. The stereo toggle sets it from the zone's label. It decides the partner side
     * in autoSelectCompatibleSpeaker, onStereoPairSelected and showSpeakerSelectionDialog, and the
     * role names in applySurroundSettings.
     */
    public boolean isStereoLeft = true;
    /**
     * True for separate left and right surround speakers, false for one combined surround speaker
     * held in surLrDevice. Turning the surround toggle on always resets it to true and shows the
     * two-speaker layout.
     */
    public boolean useTwoSurrounds = true;
    /**
     * Main-looper handler that holds the 151 s timeoutTask. Every path that starts, finishes or
     * pauses a build clears it with removeCallbacksAndMessages(null), so at most one timeout is
     * ever pending.
     */
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted on timeoutHandler by showProgressDialog. onClick also builds the same
     * ScrollOrTimeoutTask class with codes 0, 1 and 2 and posts those on the ScrollView, where the
     * handler clears never reach them.
     */
    public final ScrollOrTimeoutTask timeoutTask = new ScrollOrTimeoutTask(this, 3);
    /**
     * Drives progressTick, first posted 1000 ms after the progress dialog appears. It is cleared
     * together with timeoutHandler whenever a build starts, ends or pauses.
     */
    public final Handler progressHandler = new Handler(Looper.getMainLooper());
    public final TaskRunnable progressTick = new TaskRunnable(4, this);

    /**
     * Returns true when targetRoom is null, which lets the first speaker of a pair through.
     * Otherwise both rooms must share modelInfo.tag and differ in host name. Example: myRoom with
     * tag X on hostA and targetRoom with tag X on hostB gives true. The same host gives false, and
     * tag Y gives false. myRoom's modelInfo must be set.
     */
    public static boolean isSameModelOtherDevice(RoomInfo myRoom, RoomInfo targetRoom) {
        if (targetRoom != null) {
            StationInfo model = targetRoom.modelInfo;
            Checks.checkNotNull(model);
            String str = model.tag;
            StationInfo model2 = myRoom.modelInfo;
            Checks.checkNotNull(model2);
            return Checks.areEqual(str, model2.tag) && !Checks.areEqual(targetRoom.deviceInfo.getHostName(), myRoom.deviceInfo.getHostName());
        }
        return true;
    }

    /**
     * Picks the first speaker that fits role i and selects it as an automatic choice. Role 0 needs
     * a left and right surround pair, 1 a single surround speaker, 2 the stereo partner and 3 a
     * subwoofer. After a selection it shows the auto-selected snackbar and returns. When nothing
     * fits it changes nothing and shows nothing.
     */
    public final void autoSelectCompatibleSpeaker(int i) {
        ArrayList<ServiceInfo2> loadRoomsForActivity = ResponseParser.loadRoomsForActivity(getActivity());
        String currentLocationId = LocationPrefs.getCurrentLocationId(requireActivity());
        RoomInfo roomInfo = null;
        RoomInfo roomInfo2 = null;
        // Saved services are scanned in list order, and every room index is tried for each one.
        // The earliest service that has a fitting room wins, and a room can be reached again
        // through a later service.
        for (ServiceInfo2 serviceInfo2 : loadRoomsForActivity) {
            if (serviceInfo2.matchesServiceId(currentLocationId)) {
                DeviceCommander deviceController = this.deviceManager;
                Checks.checkNotNull(deviceController);
                // The room count is read once from roomKeys. getRoom may return null for an index,
                // and the next test skips such entries.
                int size = deviceController.clientManager.roomKeys.size();
                for (int i2 = 0; i2 < size; i2++) {
                    DeviceCommander deviceController2 = this.deviceManager;
                    Checks.checkNotNull(deviceController2);
                    RoomInfo room = deviceController2.clientManager.getRoom(i2);
                    // A room belongs to this service when it is playable and controllable, its
                    // host name equals the service url, and its zoneIndex equals the service
                    // version.
                    if (room != null && room.isPlayable() && room.isControllable() && Checks.areEqual(room.deviceInfo.getHostName(), serviceInfo2.url) && room.zoneIndex == serviceInfo2.version) {
                        String hostName = room.deviceInfo.getHostName();
                        RoomInfo roomInfo3 = this.currentZone;
                        Checks.checkNotNull(roomInfo3);
                        // Rejects the current zone's own device and any room that is hidden,
                        // linked, a server or a slave, already has a slave member, plays a slave
                        // speaker role, or is not zone 0. Only a free main zone can take the new
                        // role.
                        if (!Checks.areEqual(hostName, roomInfo3.deviceInfo.getHostName()) && room.isRoomVisible() && !room.isLinkedRoom() && !room.isLinked() && !room.isServerRoom()
                                && !room.isSlaveRoom() && !room.hasGroupMember("slave") && !room.isSlaveSpeakerRole() && room.zoneIndex == 0) {
                            // Role 0 sorts rooms with the slave_surround_pair_l_or_r flag into
                            // left and right by their labels. It selects only once both slots are
                            // filled, so a lone left speaker is never selected.
                            if (i == 0) {
                                if (!room.getPairFlag("slave_surround_pair_l_or_r")) {
                                    continue;
                                }
                                // A room labeled with the localized left-speaker text fills the
                                // left slot, and one with the right-speaker text fills the right
                                // slot. Each newcomer is checked against the other slot. Example:
                                // left found with tag X on hostA, a right with tag Y is skipped,
                                // and a right with tag X on hostB completes the pair.
                                String roomLabel = room.getRoomLabel(false);
                                if (Checks.areEqual(getString(R.string.text_left_speaker), roomLabel)) {
                                    if (roomInfo == null && isSameModelOtherDevice(room, roomInfo2)) {
                                        roomInfo = room;
                                    }
                                } else if (Checks.areEqual(getString(R.string.text_right_speaker), roomLabel) && roomInfo2 == null && isSameModelOtherDevice(room, roomInfo)) {
                                    roomInfo2 = room;
                                }
                                if (roomInfo == null || roomInfo2 == null) {
                                    continue;
                                }
                                // clearSpeakerRoles runs before the new selection, so every device
                                // chosen so far gets the reset speaker-test call before new tests
                                // start.
                                clearSpeakerRoles();
                                // Left first, then right. Each call starts its own test and blink
                                // and updates the OK button. In two-speaker mode the button
                                // becomes fully opaque only after the second call.
                                onSurLeftSelected(roomInfo, true);
                                onSurRightSelected(roomInfo2, true);
                            } else if (i == 1) {
                                if (!room.getPairFlag("slave_surround_pair_lr")) {
                                    continue;
                                }
                                clearSpeakerRoles();
                                onSurSpeakerSelected(room, true);
                            } else if (i == 2) {
                                if (!room.getPairFlag("master_stereo_pair")) {
                                    continue;
                                }
                                String roomLabel = room.getRoomLabel(false);
                                if (this.isStereoLeft) {
                                    if (!Checks.areEqual(getString(R.string.text_right_speaker), roomLabel)) {
                                        continue;
                                    }
                                } else if (!Checks.areEqual(getString(R.string.text_left_speaker), roomLabel)) {
                                    continue;
                                }
                                RoomInfo roomInfo4 = this.currentZone;
                                Checks.checkNotNull(roomInfo4);
                                // The current zone goes in first, so the null shortcut of
                                // isSameModelOtherDevice never applies here. The partner must
                                // share the master's model tag on a different host.
                                if (!isSameModelOtherDevice(roomInfo4, room)) {
                                    continue;
                                }
                                clearSpeakerRoles();
                                onStereoPairSelected(room, true);
                            } else {
                                // Role 3 takes the first free room with the slave_subwoofer_pair
                                // flag. Any other value of i never selects anything, because every
                                // branch ends in continue.
                                if (i != 3 || !room.getPairFlag("slave_subwoofer_pair")) {
                                    continue;
                                }
                                clearSpeakerRoles();
                                onSubwooferSelected(room, true);
                            }
                            // Reached only right after a selection. Every branch that does not
                            // select continues the loop instead.
                            UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_compatible_speaker_is_auto_selected, 0);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * With every switch off there is no selection to lose, and dismiss() is called without
     * asking. Otherwise a yes/no dialog asks first. Its title follows target: "surround" or
     * "stereo_pair" get their own, and any other value, null included, gets the combined title.
     */
    public final void confirmExit() {
        if (!binding.switchSurround.isChecked() && !binding.switchSubwoofer.isChecked() && !binding.switchStereoPair.isChecked()) {
            dismiss();
            return;
        }
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment(getActivity());
        String str = this.target;
        int i4 = R.string.text_mcss_surround_stereo_settings;
        if (Checks.areEqual(str, "surround")) {
            i4 = R.string.text_mcss_surround_settings;
        } else if (Checks.areEqual(str, "stereo_pair")) {
            i4 = R.string.text_mcss_stereo_settings;
        }
        alertDialogFragment.setTitle(i4);
        alertDialogFragment.setMessage(R.string.text_cancel_setup_desc);
        alertDialogFragment.setPositiveButton(R.string.text_yes, new DialogClickHandler(this, 0));
        alertDialogFragment.setNegativeButton(R.string.text_no, new DialogDismissListener(2));
        alertDialogFragment.show(getParentFragmentManager(), "");
    }

    /**
     * Readiness is shown only by alpha: 1.0 when hasValidSelection passes and 0.3 otherwise. The
     * button stays clickable, so onClick repeats the check and shows a snackbar. Nothing changes
     * before onCreateDialog has set okButton.
     */
    public final void updateOkButtonAlpha() {
        if (hasValidSelection()) {
            View view = this.okButton;
            if (view == null) {
                return;
            }
            view.setAlpha(1.0f);
            return;
        }
        View view2 = this.okButton;
        if (view2 == null) {
            return;
        }
        view2.setAlpha(0.3f);
    }

    /**
     * Blinks a light by animating 0 to 1 over 500 ms, reversing on each of 9 repeats. The 10
     * passes end after 5000 ms. The view's id chooses a shared animator slot, and that slot's
     * running animation is cancelled first. Any id not matched, and a null view, falls to
     * rightAnimator.
     */
    public final void startBlinkAnimation(ImageView imageView) {
        ValueAnimator valueAnimator;
        Integer valueOf;
        if (imageView != null) {
            valueOf = Integer.valueOf(imageView.getId());
        } else {
            valueOf = null;
        }
        int i = 1;
        // Example: img_sp_sur_right_light matches neither test and uses rightAnimator, the slot
        // the right and surround-center lights also use, so selecting one of them stops the
        // others' blink.
        if (valueOf != null && valueOf.intValue() == R.id.img_sp_subwoofer_light) {
            ValueAnimator valueAnimator2 = this.subwooferAnimator;
            if (valueAnimator2 != null) {
                valueAnimator2.cancel();
            }
            // A new animator is built on every call instead of restarting the old one, so
            // listeners from earlier calls never pile up on a reused instance.
            this.subwooferAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            ValueAnimator valueAnimator3 = this.subwooferAnimator;
            Checks.checkNotNull(valueAnimator3);
            valueAnimator3.setDuration(500L);
            ValueAnimator valueAnimator4 = this.subwooferAnimator;
            Checks.checkNotNull(valueAnimator4);
            // Repeat mode 2 is ValueAnimator.REVERSE, so each repeat runs back the other way and
            // the light fades up and down instead of jumping.
            valueAnimator4.setRepeatMode(2);
            ValueAnimator valueAnimator5 = this.subwooferAnimator;
            Checks.checkNotNull(valueAnimator5);
            valueAnimator5.setRepeatCount(9);
            ValueAnimator valueAnimator6 = this.subwooferAnimator;
            Checks.checkNotNull(valueAnimator6);
            valueAnimator6.addUpdateListener(new AlphaAnimatorListener(imageView, i));
            ValueAnimator valueAnimator7 = this.subwooferAnimator;
            Checks.checkNotNull(valueAnimator7);
            valueAnimator7.addListener(new AnimationListener(imageView, 0));
            valueAnimator = this.subwooferAnimator;
        } else if ((valueOf != null && valueOf.intValue() == R.id.img_sp_left_light) || (valueOf != null && valueOf.intValue() == R.id.img_sp_sur_left_light)) {
            ValueAnimator valueAnimator8 = this.leftAnimator;
            if (valueAnimator8 != null) {
                valueAnimator8.cancel();
            }
            this.leftAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            ValueAnimator valueAnimator9 = this.leftAnimator;
            Checks.checkNotNull(valueAnimator9);
            valueAnimator9.setDuration(500L);
            ValueAnimator valueAnimator10 = this.leftAnimator;
            Checks.checkNotNull(valueAnimator10);
            valueAnimator10.setRepeatMode(2);
            ValueAnimator valueAnimator11 = this.leftAnimator;
            Checks.checkNotNull(valueAnimator11);
            valueAnimator11.setRepeatCount(9);
            ValueAnimator valueAnimator12 = this.leftAnimator;
            Checks.checkNotNull(valueAnimator12);
            valueAnimator12.addUpdateListener(new AlphaAnimatorListener(imageView, 2));
            ValueAnimator valueAnimator13 = this.leftAnimator;
            Checks.checkNotNull(valueAnimator13);
            valueAnimator13.addListener(new AnimationListener(imageView, i));
            valueAnimator = this.leftAnimator;
        } else {
            // Every light not matched above lands here, including the right, surround-right and
            // surround-center lights.
            ValueAnimator valueAnimator14 = this.rightAnimator;
            if (valueAnimator14 != null) {
                valueAnimator14.cancel();
            }
            this.rightAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            ValueAnimator valueAnimator15 = this.rightAnimator;
            Checks.checkNotNull(valueAnimator15);
            valueAnimator15.setDuration(500L);
            ValueAnimator valueAnimator16 = this.rightAnimator;
            Checks.checkNotNull(valueAnimator16);
            valueAnimator16.setRepeatMode(2);
            ValueAnimator valueAnimator17 = this.rightAnimator;
            Checks.checkNotNull(valueAnimator17);
            valueAnimator17.setRepeatCount(9);
            ValueAnimator valueAnimator18 = this.rightAnimator;
            Checks.checkNotNull(valueAnimator18);
            valueAnimator18.addUpdateListener(new AlphaAnimatorListener(imageView, 3));
            ValueAnimator valueAnimator19 = this.rightAnimator;
            Checks.checkNotNull(valueAnimator19);
            valueAnimator19.addListener(new AnimationListener(imageView, 2));
            valueAnimator = this.rightAnimator;
        }
        // Each branch has just stored a fresh animator in its slot, so the one started here is the
        // one configured above.
        Checks.checkNotNull(valueAnimator);
        valueAnimator.start();
    }

    /**
     * Every section that is switched on needs its devices, and at least one section must be on.
     * Examples: stereo on with a partner and the others off gives true. All switches off gives
     * false. Surround on in two-speaker mode with only the left speaker chosen gives false.
     */
    public final boolean hasValidSelection() {
        if (binding.switchStereoPair.isChecked() && stereoPairDevice == null) {
            return false;
        }
        // In two-speaker mode both side fields must be set. In one-speaker mode only surLrDevice
        // counts, and any leftover side fields are ignored.
        if (binding.switchSurround.isChecked()) {
            if (this.useTwoSurrounds) {
                if (surLeftDevice == null || surRightDevice == null) {
                    return false;
                }
            } else if (surLrDevice == null) {
                return false;
            }
        }
        // Reached once the stereo and surround checks pass. The subwoofer passes when its switch
        // is off or a subwoofer is chosen, and then the any-switch-on rule gives the result.
        if (!binding.switchSubwoofer.isChecked() || subwooferDevice != null) {
            return binding.switchStereoPair.isChecked() || binding.switchSurround.isChecked() || binding.switchSubwoofer.isChecked();
        }
        return false;
    }

    /**
     * Checks the current zone and all five role fields for a roomConfig.connection of "wired_lan"
     * or "extend_1". A missing device, roomConfig or connection counts as passing, so only a known
     * other connection type returns false. Example: master wired_lan, surround left extend_1 and a
     * subwoofer with any other value gives false.
     */
    public final boolean allDevicesWiredOrExtend() {
        if (this.currentZone != null) {
            RoomInfo roomInfo = this.currentZone;
            Checks.checkNotNull(roomInfo);
            if (roomInfo.roomConfig != null) {
                RoomInfo roomInfo2 = this.currentZone;
                Checks.checkNotNull(roomInfo2);
                NetworkInfo2 network = roomInfo2.roomConfig;
                Checks.checkNotNull(network);
                if (network.connection != null) {
                    RoomInfo roomInfo3 = this.currentZone;
                    Checks.checkNotNull(roomInfo3);
                    NetworkInfo2 network2 = roomInfo3.roomConfig;
                    Checks.checkNotNull(network2);
                    String networkType = network2.connection;
                    if (!Checks.areEqual(networkType, "wired_lan") && !Checks.areEqual(networkType, "extend_1")) {
                        return false;
                    }
                }
            }
        }
        // The same test repeats for each role field in turn: stereo partner, surround left,
        // surround right, single surround, subwoofer. The first device that fails ends the scan
        // with false.
        if (this.stereoPairDevice != null) {
            RoomInfo roomInfo4 = this.stereoPairDevice;
            Checks.checkNotNull(roomInfo4);
            if (roomInfo4.roomConfig != null) {
                RoomInfo roomInfo5 = this.stereoPairDevice;
                Checks.checkNotNull(roomInfo5);
                NetworkInfo2 network3 = roomInfo5.roomConfig;
                Checks.checkNotNull(network3);
                if (network3.connection != null) {
                    RoomInfo roomInfo6 = this.stereoPairDevice;
                    Checks.checkNotNull(roomInfo6);
                    NetworkInfo2 network4 = roomInfo6.roomConfig;
                    Checks.checkNotNull(network4);
                    String networkType2 = network4.connection;
                    if (!Checks.areEqual(networkType2, "wired_lan") && !Checks.areEqual(networkType2, "extend_1")) {
                        return false;
                    }
                }
            }
        }
        if (this.surLeftDevice != null) {
            RoomInfo roomInfo7 = this.surLeftDevice;
            Checks.checkNotNull(roomInfo7);
            if (roomInfo7.roomConfig != null) {
                RoomInfo roomInfo8 = this.surLeftDevice;
                Checks.checkNotNull(roomInfo8);
                NetworkInfo2 network5 = roomInfo8.roomConfig;
                Checks.checkNotNull(network5);
                if (network5.connection != null) {
                    RoomInfo roomInfo9 = this.surLeftDevice;
                    Checks.checkNotNull(roomInfo9);
                    NetworkInfo2 network6 = roomInfo9.roomConfig;
                    Checks.checkNotNull(network6);
                    String networkType3 = network6.connection;
                    if (!Checks.areEqual(networkType3, "wired_lan") && !Checks.areEqual(networkType3, "extend_1")) {
                        return false;
                    }
                }
            }
        }
        if (this.surRightDevice != null) {
            RoomInfo roomInfo10 = this.surRightDevice;
            Checks.checkNotNull(roomInfo10);
            if (roomInfo10.roomConfig != null) {
                RoomInfo roomInfo11 = this.surRightDevice;
                Checks.checkNotNull(roomInfo11);
                NetworkInfo2 network7 = roomInfo11.roomConfig;
                Checks.checkNotNull(network7);
                if (network7.connection != null) {
                    RoomInfo roomInfo12 = this.surRightDevice;
                    Checks.checkNotNull(roomInfo12);
                    NetworkInfo2 network8 = roomInfo12.roomConfig;
                    Checks.checkNotNull(network8);
                    String networkType4 = network8.connection;
                    if (!Checks.areEqual(networkType4, "wired_lan") && !Checks.areEqual(networkType4, "extend_1")) {
                        return false;
                    }
                }
            }
        }
        if (this.surLrDevice != null) {
            RoomInfo roomInfo13 = this.surLrDevice;
            Checks.checkNotNull(roomInfo13);
            if (roomInfo13.roomConfig != null) {
                RoomInfo roomInfo14 = this.surLrDevice;
                Checks.checkNotNull(roomInfo14);
                NetworkInfo2 network9 = roomInfo14.roomConfig;
                Checks.checkNotNull(network9);
                if (network9.connection != null) {
                    RoomInfo roomInfo15 = this.surLrDevice;
                    Checks.checkNotNull(roomInfo15);
                    NetworkInfo2 network10 = roomInfo15.roomConfig;
                    Checks.checkNotNull(network10);
                    String networkType5 = network10.connection;
                    if (!Checks.areEqual(networkType5, "wired_lan") && !Checks.areEqual(networkType5, "extend_1")) {
                        return false;
                    }
                }
            }
        }
        if (this.subwooferDevice != null) {
            RoomInfo roomInfo16 = this.subwooferDevice;
            Checks.checkNotNull(roomInfo16);
            if (roomInfo16.roomConfig != null) {
                RoomInfo roomInfo17 = this.subwooferDevice;
                Checks.checkNotNull(roomInfo17);
                NetworkInfo2 network11 = roomInfo17.roomConfig;
                Checks.checkNotNull(network11);
                if (network11.connection != null) {
                    RoomInfo roomInfo18 = this.subwooferDevice;
                    Checks.checkNotNull(roomInfo18);
                    NetworkInfo2 network12 = roomInfo18.roomConfig;
                    Checks.checkNotNull(network12);
                    String networkType6 = network12.connection;
                    if (!Checks.areEqual(networkType6, "wired_lan") && !Checks.areEqual(networkType6, "extend_1")) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Calls startSpeakerTest with mode 0, no role and false for the current zone and for each
     * chosen device. This is the counterpart of the mode-5 calls with a role made by the
     * on*Selected methods. Null fields are skipped, and the fields themselves stay set.
     */
    public final void clearSpeakerRoles() {
        if (this.currentZone != null) {
            DeviceCommander deviceController = this.deviceManager;
            Checks.checkNotNull(deviceController);
            RoomInfo roomInfo = this.currentZone;
            Checks.checkNotNull(roomInfo);
            deviceController.startSpeakerTest(0, roomInfo.deviceInfo.getId(), null, false);
        }
        if (this.subwooferDevice != null) {
            DeviceCommander deviceController2 = this.deviceManager;
            Checks.checkNotNull(deviceController2);
            RoomInfo roomInfo2 = this.subwooferDevice;
            Checks.checkNotNull(roomInfo2);
            deviceController2.startSpeakerTest(0, roomInfo2.deviceInfo.getId(), null, false);
        }
        if (this.stereoPairDevice != null) {
            DeviceCommander deviceController3 = this.deviceManager;
            Checks.checkNotNull(deviceController3);
            RoomInfo roomInfo3 = this.stereoPairDevice;
            Checks.checkNotNull(roomInfo3);
            deviceController3.startSpeakerTest(0, roomInfo3.deviceInfo.getId(), null, false);
        }
        if (this.surLeftDevice != null) {
            DeviceCommander deviceController4 = this.deviceManager;
            Checks.checkNotNull(deviceController4);
            RoomInfo roomInfo4 = this.surLeftDevice;
            Checks.checkNotNull(roomInfo4);
            deviceController4.startSpeakerTest(0, roomInfo4.deviceInfo.getId(), null, false);
        }
        if (this.surRightDevice != null) {
            DeviceCommander deviceController5 = this.deviceManager;
            Checks.checkNotNull(deviceController5);
            RoomInfo roomInfo5 = this.surRightDevice;
            Checks.checkNotNull(roomInfo5);
            deviceController5.startSpeakerTest(0, roomInfo5.deviceInfo.getId(), null, false);
        }
        if (this.surLrDevice != null) {
            DeviceCommander deviceController6 = this.deviceManager;
            Checks.checkNotNull(deviceController6);
            RoomInfo roomInfo6 = this.surLrDevice;
            Checks.checkNotNull(roomInfo6);
            deviceController6.startSpeakerTest(0, roomInfo6.deviceInfo.getId(), null, false);
        }
    }

    /**
     * Sends the build request that target selects and, if one went out, logs an "mcss_build"
     * event. Each sending branch shows the progress dialog first and sets z. A branch missing a
     * device shows the not-selected snackbar and sends nothing. Any other target value sends and
     * logs nothing.
     */
    public final void applySurroundSettings() {
        if (this.target != null) {
            String str;
            RoomInfo subwoofer;
            // str is the subwoofer IP while its switch is on and a subwoofer is chosen, otherwise
            // null. Every branch below passes it along.
            if (binding.switchSubwoofer.isChecked() && (subwoofer = this.subwooferDevice) != null) {
                str = subwoofer.deviceInfo.ipAddress;
            } else {
                str = null;
            }
            String target2 = this.target;
            String str2 = "";
            boolean z = false;
            if (target2 != null) {
                switch (target2) {
                    // Subwoofer target: createStereoPair pairs the master at controlUrl with the
                    // subwoofer IP. Without a subwoofer only the snackbar appears.
                    case "subwoofer":
                        if (str == null) {
                            UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_surround_speaker_not_selected, 0);
                        } else {
                            showProgressDialog();
                            DeviceCommander deviceController = this.deviceManager;
                            Checks.checkNotNull(deviceController);
                            deviceController.createStereoPair(this.controlUrl, str);
                            z = true;
                        }
                        break;
                    case "stereo_pair":
                        // With the stereo switch on, the request is built here instead of through
                        // a DeviceCommander helper. The master takes master_stereopair_l or _r
                        // from isStereoLeft, the partner takes the opposite slave role, and the
                        // subwoofer is added as a second slave.
                        if (binding.switchStereoPair.isChecked()) {
                            if (this.stereoPairDevice != null) {
                                showProgressDialog();
                                boolean z2 = this.isStereoLeft;
                                DeviceCommander deviceController3 = this.deviceManager;
                                Checks.checkNotNull(deviceController3);
                                String str5 = this.controlUrl;
                                RoomInfo roomInfo2 = this.stereoPairDevice;
                                Checks.checkNotNull(roomInfo2);
                                String pairIp = roomInfo2.deviceInfo.ipAddress;
                                DistributionManager manager = deviceController3.clientManager;
                                try {
                                    ParamBuilder params = new ParamBuilder(20);
                                    params.put(z2 ? "master_stereopair_l" : "master_stereopair_r", "role");
                                    // Random request id from 1 to 1000000. Math.random() is in
                                    // [0,1), so 0.25 gives (int)(250000 + 1) = 250001, and values
                                    // just under 1 stay below 1000001.
                                    params.put((int) (1000000 * Math.random() + 1), "id");
                                    JSONArray slaves = new JSONArray();
                                    if (pairIp != null) {
                                        JSONObject slave = new JSONObject();
                                        slave.put("role", z2 ? "slave_stereopair_r" : "slave_stereopair_l");
                                        slave.put("ip_address", pairIp);
                                        slaves.put(slave);
                                    }
                                    if (str != null) {
                                        JSONObject slave = new JSONObject();
                                        slave.put("role", "slave_subwoofer");
                                        slave.put("ip_address", str);
                                        slaves.put(slave);
                                    }
                                    // Example slave_info for a left master with a partner and a
                                    // subwoofer: a slave_stereopair_r entry with the partner's IP,
                                    // then a slave_subwoofer entry with the subwoofer's IP. A
                                    // missing IP leaves its entry out.
                                    params.put(slaves, "slave_info");
                                    boolean poweredOn = false;
                                    // The master is looked up by controlUrl in zone 0. If it has
                                    // the power feature and its syncSource name is not "on", it is
                                    // powered on and poweredOn delays the send.
                                    if (manager.findRoom(0, str5) != null) {
                                        RoomInfo master = manager.findRoom(0, str5);
                                        Checks.checkNotNull(master);
                                        if (master.hasFeature("power")) {
                                            ChannelSettings status = master.syncSource;
                                            if (!Checks.areEqual("on", status != null ? status.name : null)) {
                                                manager.setPower(0, str5, "on", true);
                                                poweredOn = true;
                                            }
                                        }
                                    }
                                    DeviceCommander controller = manager.mDeviceController;
                                    // A slave found by IP that has the power feature and is not on
                                    // first gets command 8198 with "mc_link", unless its
                                    // syncSource tag is already "mc_link". Then it is powered on
                                    // in its own zone. Slaves not found by IP are sent the request
                                    // as they are.
                                    if (pairIp != null) {
                                        RoomInfo slaveRoom = controller.findRoomByIp(pairIp);
                                        if (slaveRoom != null) {
                                            String slaveId = slaveRoom.deviceInfo.getId();
                                            int zone = slaveRoom.zoneIndex;
                                            if (slaveRoom.hasFeature("power")) {
                                                ChannelSettings status = slaveRoom.syncSource;
                                                if (!Checks.areEqual("on", status != null ? status.name : null)) {
                                                    ChannelSettings status2 = slaveRoom.syncSource;
                                                    if (!Checks.areEqual("mc_link", status2 != null ? status2.tag : null)) {
                                                        manager.sendCommandWithArg(8198, zone, slaveId, "mc_link");
                                                    }
                                                    manager.setPower(zone, slaveId, "on", true);
                                                    poweredOn = true;
                                                }
                                            }
                                        }
                                    }
                                    if (str != null) {
                                        RoomInfo slaveRoom = controller.findRoomByIp(str);
                                        if (slaveRoom != null) {
                                            String slaveId = slaveRoom.deviceInfo.getId();
                                            int zone = slaveRoom.zoneIndex;
                                            if (slaveRoom.hasFeature("power")) {
                                                ChannelSettings status = slaveRoom.syncSource;
                                                if (!Checks.areEqual("on", status != null ? status.name : null)) {
                                                    ChannelSettings status2 = slaveRoom.syncSource;
                                                    if (!Checks.areEqual("mc_link", status2 != null ? status2.tag : null)) {
                                                        manager.sendCommandWithArg(8198, zone, slaveId, "mc_link");
                                                    }
                                                    manager.setPower(zone, slaveId, "on", true);
                                                    poweredOn = true;
                                                }
                                            }
                                        }
                                    }
                                    // devices that were just powered on get time to wake up before the request
                                    int delay = poweredOn ? 2000 : 0;
                                    // Example: only the subwoofer was off, so poweredOn is true
                                    // and JsonSendTask runs on the main looper after 2000 ms. With
                                    // every device already on it is posted with no delay.
                                    new Handler(Looper.getMainLooper()).postDelayed(new JsonSendTask(manager, str5, params, 1), delay);
                                } catch (JSONException e) {
                                    // the request is dropped when its payload cannot be built
                                }
                                z = true;
                            } else {
                                UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_surround_speaker_not_selected, 0);
                            }
                        } else if (str == null) {
                            UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_surround_speaker_not_selected, 0);
                        } else {
                            showProgressDialog();
                            DeviceCommander deviceController2 = this.deviceManager;
                            Checks.checkNotNull(deviceController2);
                            deviceController2.createStereoPair(this.controlUrl, str);
                            z = true;
                        }
                        break;
                    case "surround":
                        // Surround switch off: createSurroundGroup gets no surround IPs, only the
                        // subwoofer, and the analytics suffix stays empty.
                        if (!binding.switchSurround.isChecked()) {
                            if (str == null) {
                                UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_surround_speaker_not_selected, 0);
                            } else {
                                showProgressDialog();
                                DeviceCommander deviceController6 = this.deviceManager;
                                Checks.checkNotNull(deviceController6);
                                deviceController6.createSurroundGroup(this.controlUrl, null, null, str);
                                str2 = "";
                                z = true;
                            }
                        } else if (this.useTwoSurrounds) {
                            if (this.surLeftDevice == null || this.surRightDevice == null) {
                                UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_surround_speaker_not_selected, 0);
                            } else {
                                showProgressDialog();
                                DeviceCommander deviceController5 = this.deviceManager;
                                Checks.checkNotNull(deviceController5);
                                String str7 = this.controlUrl;
                                RoomInfo roomInfo4 = this.surLeftDevice;
                                Checks.checkNotNull(roomInfo4);
                                String str8 = roomInfo4.deviceInfo.ipAddress;
                                RoomInfo roomInfo5 = this.surRightDevice;
                                Checks.checkNotNull(roomInfo5);
                                deviceController5.createSurroundGroup(str7, str8, roomInfo5.deviceInfo.ipAddress, str);
                                str2 = "SURR2";
                                z = true;
                            }
                        } else if (this.surLrDevice == null) {
                            UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_surround_speaker_not_selected, 0);
                        } else {
                            showProgressDialog();
                            DeviceCommander deviceController4 = this.deviceManager;
                            Checks.checkNotNull(deviceController4);
                            String str6 = this.controlUrl;
                            RoomInfo roomInfo3 = this.surLrDevice;
                            Checks.checkNotNull(roomInfo3);
                            String surroundIp = roomInfo3.deviceInfo.ipAddress;
                            DistributionManager manager = deviceController4.clientManager;
                            try {
                                ParamBuilder params = new ParamBuilder(20);
                                params.put("master_multi_main", "role");
                                params.put((int) (1000000 * Math.random() + 1), "id");
                                JSONArray slaves = new JSONArray();
                                if (surroundIp != null) {
                                    JSONObject slave = new JSONObject();
                                    slave.put("role", "slave_surround_lr");
                                    slave.put("ip_address", surroundIp);
                                    slaves.put(slave);
                                }
                                if (str != null) {
                                    JSONObject slave = new JSONObject();
                                    slave.put("role", "slave_subwoofer");
                                    slave.put("ip_address", str);
                                    slaves.put(slave);
                                }
                                params.put(slaves, "slave_info");
                                boolean poweredOn = false;
                                if (manager.findRoom(0, str6) != null) {
                                    RoomInfo master = manager.findRoom(0, str6);
                                    Checks.checkNotNull(master);
                                    if (master.hasFeature("power")) {
                                        ChannelSettings status = master.syncSource;
                                        if (!Checks.areEqual("on", status != null ? status.name : null)) {
                                            manager.setPower(0, str6, "on", true);
                                            poweredOn = true;
                                        }
                                    }
                                }
                                DeviceCommander controller = manager.mDeviceController;
                                if (surroundIp != null) {
                                    RoomInfo slaveRoom = controller.findRoomByIp(surroundIp);
                                    if (slaveRoom != null) {
                                        String slaveId = slaveRoom.deviceInfo.getId();
                                        int zone = slaveRoom.zoneIndex;
                                        if (slaveRoom.hasFeature("power")) {
                                            ChannelSettings status = slaveRoom.syncSource;
                                            if (!Checks.areEqual("on", status != null ? status.name : null)) {
                                                ChannelSettings status2 = slaveRoom.syncSource;
                                                if (!Checks.areEqual("mc_link", status2 != null ? status2.tag : null)) {
                                                    manager.sendCommandWithArg(8198, zone, slaveId, "mc_link");
                                                }
                                                manager.setPower(zone, slaveId, "on", true);
                                                poweredOn = true;
                                            }
                                        }
                                    }
                                }
                                if (str != null) {
                                    RoomInfo slaveRoom = controller.findRoomByIp(str);
                                    if (slaveRoom != null) {
                                        String slaveId = slaveRoom.deviceInfo.getId();
                                        int zone = slaveRoom.zoneIndex;
                                        if (slaveRoom.hasFeature("power")) {
                                            ChannelSettings status = slaveRoom.syncSource;
                                            if (!Checks.areEqual("on", status != null ? status.name : null)) {
                                                ChannelSettings status2 = slaveRoom.syncSource;
                                                if (!Checks.areEqual("mc_link", status2 != null ? status2.tag : null)) {
                                                    manager.sendCommandWithArg(8198, zone, slaveId, "mc_link");
                                                }
                                                manager.setPower(zone, slaveId, "on", true);
                                                poweredOn = true;
                                            }
                                        }
                                    }
                                }
                                // devices that were just powered on get time to wake up before the request
                                int delay = poweredOn ? 2000 : 0;
                                new Handler(Looper.getMainLooper()).postDelayed(new JsonSendTask(manager, str6, params, 0), delay);
                            } catch (JSONException e) {
                                // the request is dropped when its payload cannot be built
                            }
                            str2 = "SURR1";
                            z = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            // The event label is rebuilt from the chosen fields, so these values replace the
            // suffix set in the switch. modelInfo.id 1 gives AVR, 2 gives BAR and any other id
            // SINGLE. With no current zone the type stays empty until it becomes unknown.
            if (z) {
                RoomInfo roomInfo6 = this.currentZone;
                String modelName;
                String str3;
                if (roomInfo6 != null) {
                    modelName = roomInfo6.deviceInfo.getModelName();
                    RoomInfo roomInfo7 = this.currentZone;
                    Checks.checkNotNull(roomInfo7);
                    StationInfo model = roomInfo7.modelInfo;
                    Checks.checkNotNull(model);
                    if (1 == model.id) {
                        str3 = "AVR";
                    } else {
                        RoomInfo roomInfo8 = this.currentZone;
                        Checks.checkNotNull(roomInfo8);
                        StationInfo model2 = roomInfo8.modelInfo;
                        Checks.checkNotNull(model2);
                        if (2 == model2.id) {
                            str3 = "BAR";
                        } else {
                            str3 = "SINGLE";
                        }
                    }
                } else {
                    str3 = "";
                    modelName = "";
                }
                // The first field set in the order surround left, surround right, single surround,
                // stereo partner supplies param2 and the suffix. A stereo partner alone replaces
                // the type with PAIR and adds no suffix.
                RoomInfo roomInfo9 = this.surLeftDevice;
                String modelName2;
                if (roomInfo9 == null) {
                    roomInfo9 = this.surRightDevice;
                    if (roomInfo9 == null) {
                        RoomInfo roomInfo11 = this.surLrDevice;
                        if (roomInfo11 != null) {
                            modelName2 = roomInfo11.deviceInfo.getModelName();
                            str2 = "SURR1";
                        } else {
                            RoomInfo roomInfo12 = this.stereoPairDevice;
                            if (roomInfo12 != null) {
                                modelName2 = roomInfo12.deviceInfo.getModelName();
                                str3 = "PAIR";
                            } else {
                                modelName2 = "";
                            }
                        }
                    } else {
                        modelName2 = roomInfo9.deviceInfo.getModelName();
                        str2 = "SURR2";
                    }
                } else {
                    modelName2 = roomInfo9.deviceInfo.getModelName();
                    str2 = "SURR2";
                }
                RoomInfo roomInfo13 = this.subwooferDevice;
                String subwooferModel;
                String subwooferTag;
                if (roomInfo13 != null) {
                    subwooferModel = roomInfo13.deviceInfo.getModelName();
                    subwooferTag = "SW";
                } else {
                    subwooferModel = "";
                    subwooferTag = "";
                }
                // Assembles param1. Examples: model id 2 with two surrounds and a subwoofer gives
                // BAR_SURR2_SW. A stereo partner alone gives PAIR, or PAIR_SW with a subwoofer.
                // One surround on model id 7 gives SINGLE_SURR1.
                if (Checks.areEqual(str3, "")) {
                    str3 = "unknown";
                }
                if (!Checks.areEqual(str2, "")) {
                    str3 = str3 + "_" + str2;
                }
                if (!Checks.areEqual(subwooferTag, "")) {
                    str3 = str3 + "_" + subwooferTag;
                }
                Checks.checkNotNullParameter(str3 + " / " + modelName2 + " / " + subwooferModel + " / " + modelName, "msg");
                AnalyticsHelper analyticsHelper = this.analyticsTracker;
                Checks.checkNotNull(analyticsHelper);
                // param2 holds the surround or partner model, param3 the subwoofer model and
                // "model" the master's model name. Empty strings stand in for devices that were
                // not chosen.
                Bundle bundle = new Bundle();
                bundle.putString("action", "build");
                bundle.putString("param1", str3);
                bundle.putString("param2", modelName2);
                bundle.putString("param3", subwooferModel);
                bundle.putString("model", modelName);
                ((FirebaseAnalytics) analyticsHelper.second).logEvent("mcss_build", bundle);
            }
        }
    }

    /**
     * Applies a chosen stereo partner. z marks an automatic pick and switches the status to its
     * auto text. Both speaker images are shown, the light on the partner's side blinks, and a
     * mode-5 test starts on the partner with its slave role. The field is stored before
     * updateOkButtonAlpha, which reads it.
     */
    public final void onStereoPairSelected(RoomInfo roomInfo, boolean z) {
        TextView textView = this.stereoRoomText;
        Checks.checkNotNull(textView);
        textView.setText(roomInfo.getRoomLabel(false));
        if (z) {
            TextView textView2 = this.pairSpeakerSelectedText;
            Checks.checkNotNull(textView2);
            textView2.setText(R.string.text_pair_speaker_selected_auto);
        } else {
            TextView textView3 = this.pairSpeakerSelectedText;
            Checks.checkNotNull(textView3);
            textView3.setText(R.string.text_pair_speaker_selected);
        }
        TextView textView4 = this.pairSpeakerSelectedText;
        Checks.checkNotNull(textView4);
        // The status text turns from the red not-selected color set by the toggle to customGray1
        // once a partner is chosen. The other selection methods follow the same pattern.
        textView4.setTextColor(ContextColors.getColor(requireActivity(), R.color.customGray1));
        ImageView imageView = this.leftSpImage;
        Checks.checkNotNull(imageView);
        imageView.setVisibility(0);
        ImageView imageView2 = this.rightSpImage;
        Checks.checkNotNull(imageView2);
        imageView2.setVisibility(0);
        String str2 = roomInfo.deviceInfo.getId();
        DeviceCommander deviceController;
        String str;
        // The partner sits opposite the master. A left master blinks the right light and tests the
        // partner as slave_stereopair_r, and a right master uses the left light and
        // slave_stereopair_l.
        if (this.isStereoLeft) {
            startBlinkAnimation(this.rightLightImage);
            deviceController = this.deviceManager;
            Checks.checkNotNull(deviceController);
            str = "slave_stereopair_r";
        } else {
            startBlinkAnimation(this.leftLightImage);
            deviceController = this.deviceManager;
            Checks.checkNotNull(deviceController);
            str = "slave_stereopair_l";
        }
        deviceController.startSpeakerTest(5, str2, str, true);
        this.stereoPairDevice = roomInfo;
        updateOkButtonAlpha();
    }

    /**
     * Subwoofer slot: room label, auto or manual text in gray, the subwoofer image shown, its
     * light blinking through subwooferAnimator and a mode-5 test with role slave_subwoofer. The
     * field is set last so updateOkButtonAlpha sees it.
     */
    public final void onSubwooferSelected(RoomInfo roomInfo, boolean z) {
        TextView textView = this.subwooferRoomText;
        Checks.checkNotNull(textView);
        textView.setText(roomInfo.getRoomLabel(false));
        if (z) {
            TextView textView2 = this.subwooferSelectedText;
            Checks.checkNotNull(textView2);
            textView2.setText(R.string.text_subwoofer_selected_auto);
        } else {
            TextView textView3 = this.subwooferSelectedText;
            Checks.checkNotNull(textView3);
            textView3.setText(R.string.text_subwoofer_selected);
        }
        TextView textView4 = this.subwooferSelectedText;
        Checks.checkNotNull(textView4);
        textView4.setTextColor(ContextColors.getColor(requireActivity(), R.color.customGray1));
        ImageView imageView = this.subwooferImage;
        Checks.checkNotNull(imageView);
        imageView.setVisibility(0);
        startBlinkAnimation(this.subwooferLightImage);
        String str = roomInfo.deviceInfo.getId();
        DeviceCommander deviceController = this.deviceManager;
        Checks.checkNotNull(deviceController);
        deviceController.startSpeakerTest(5, str, "slave_subwoofer", true);
        this.subwooferDevice = roomInfo;
        updateOkButtonAlpha();
    }

    /**
     * Left surround slot. Its light blinks through leftAnimator, the slot the front-left light
     * shares, and the mode-5 test uses role slave_surround_l. autoSelectCompatibleSpeaker calls it
     * just before onSurRightSelected.
     */
    public final void onSurLeftSelected(RoomInfo roomInfo, boolean z) {
        TextView textView = this.surLeftRoomText;
        Checks.checkNotNull(textView);
        textView.setText(roomInfo.getRoomLabel(false));
        if (z) {
            TextView textView2 = this.surLeftSelectedText;
            Checks.checkNotNull(textView2);
            textView2.setText(R.string.text_sur_left_speaker_selected_auto);
        } else {
            TextView textView3 = this.surLeftSelectedText;
            Checks.checkNotNull(textView3);
            textView3.setText(R.string.text_sur_left_speaker_selected);
        }
        TextView textView4 = this.surLeftSelectedText;
        Checks.checkNotNull(textView4);
        textView4.setTextColor(ContextColors.getColor(requireActivity(), R.color.customGray1));
        ImageView imageView = this.surLeftImage;
        Checks.checkNotNull(imageView);
        imageView.setVisibility(0);
        startBlinkAnimation(this.surLeftLightImage);
        String str = roomInfo.deviceInfo.getId();
        DeviceCommander deviceController = this.deviceManager;
        Checks.checkNotNull(deviceController);
        deviceController.startSpeakerTest(5, str, "slave_surround_l", true);
        this.surLeftDevice = roomInfo;
        updateOkButtonAlpha();
    }

    /**
     * Right surround slot. Its light falls into rightAnimator, and the test uses slave_surround_r.
     * Only after both side methods have run does hasValidSelection pass in two-speaker mode.
     */
    public final void onSurRightSelected(RoomInfo roomInfo, boolean z) {
        TextView textView = this.surRightRoomText;
        Checks.checkNotNull(textView);
        textView.setText(roomInfo.getRoomLabel(false));
        if (z) {
            TextView textView2 = this.surRightSelectedText;
            Checks.checkNotNull(textView2);
            textView2.setText(R.string.text_sur_right_speaker_selected_auto);
        } else {
            TextView textView3 = this.surRightSelectedText;
            Checks.checkNotNull(textView3);
            textView3.setText(R.string.text_sur_right_speaker_selected);
        }
        TextView textView4 = this.surRightSelectedText;
        Checks.checkNotNull(textView4);
        textView4.setTextColor(ContextColors.getColor(requireActivity(), R.color.customGray1));
        ImageView imageView = this.surRightImage;
        Checks.checkNotNull(imageView);
        imageView.setVisibility(0);
        startBlinkAnimation(this.surRightLightImage);
        String str = roomInfo.deviceInfo.getId();
        DeviceCommander deviceController = this.deviceManager;
        Checks.checkNotNull(deviceController);
        deviceController.startSpeakerTest(5, str, "slave_surround_r", true);
        this.surRightDevice = roomInfo;
        updateOkButtonAlpha();
    }

    /**
     * Single surround speaker. It fills surLrDevice, the only surround field checked in
     * one-speaker mode, and tests with slave_surround_lr. Its center light also blinks through
     * rightAnimator.
     */
    public final void onSurSpeakerSelected(RoomInfo roomInfo, boolean z) {
        TextView textView = this.surSystemRoomText;
        Checks.checkNotNull(textView);
        textView.setText(roomInfo.getRoomLabel(false));
        if (z) {
            TextView textView2 = this.surSpeakerSelectedText;
            Checks.checkNotNull(textView2);
            textView2.setText(R.string.text_sur_speaker_selected_auto);
        } else {
            TextView textView3 = this.surSpeakerSelectedText;
            Checks.checkNotNull(textView3);
            textView3.setText(R.string.text_sur_speaker_selected);
        }
        TextView textView4 = this.surSpeakerSelectedText;
        Checks.checkNotNull(textView4);
        textView4.setTextColor(ContextColors.getColor(requireActivity(), R.color.customGray1));
        ImageView imageView = this.surCenterImage;
        Checks.checkNotNull(imageView);
        imageView.setVisibility(0);
        startBlinkAnimation(this.surCenterLightImage);
        String str = roomInfo.deviceInfo.getId();
        DeviceCommander deviceController = this.deviceManager;
        Checks.checkNotNull(deviceController);
        deviceController.startSpeakerTest(5, str, "slave_surround_lr", true);
        this.surLrDevice = roomInfo;
        updateOkButtonAlpha();
    }

    /**
     * Reports a failed build. i is the title string and i2 the error code, which apiClient records
     * with the master's model. A non-zero code gets a per-device layout with reboot choices, and
     * zero gets a plain message with an OK button. Either way the failure is then logged through
     * analyticsTracker.
     */
    public final void showErrorDialog(int i, int i2) {
        ErrorCode errorCode = new ErrorCode(i2, 4);
        AnalyticsHelper apiClient = this.apiClient;
        Checks.checkNotNull(apiClient);
        // The code shown to the user, recorded and logged is always "-6" followed by
        // errorCode.getCodeSuffix(), built the same way in three places.
        String code = "-6" + errorCode.getCodeSuffix();
        RoomInfo roomInfo = this.currentZone;
        Checks.checkNotNull(roomInfo);
        apiClient.recordConnectError(code, roomInfo.modelInfo);
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment(getActivity());
        alertDialogFragment.setTitle(i);
        if (i2 != 0) {
            Activity activity = getActivity();
            RoomInfo roomInfo2 = this.currentZone;
            RoomInfo roomInfo3 = this.stereoPairDevice;
            RoomInfo roomInfo4 = this.surLeftDevice;
            RoomInfo roomInfo5 = this.surRightDevice;
            RoomInfo roomInfo6 = this.surLrDevice;
            RoomInfo roomInfo7 = this.subwooferDevice;
            View inflate = activity.getLayoutInflater().inflate(R.layout.view_mcss_error_dialog, null);
            ((TextView) inflate.findViewById(R.id.text_mcss_error_error_code)).setText("(-6" + errorCode.getCodeSuffix() + ")");
            boolean surroundMaster;
            // By operator precedence this is A || (B && !C). It is true for a master_surround_pair
            // zone, or for a master_subwoofer_pair zone that is not also a master_stereo_pair.
            // Example: flags master_subwoofer_pair and master_stereo_pair only give false. It
            // selects the description wording for the master and subwoofer rows.
            if (roomInfo2 != null && (roomInfo2.getPairFlag("master_surround_pair")
                    || roomInfo2.getPairFlag("master_subwoofer_pair") && !roomInfo2.getPairFlag("master_stereo_pair"))) {
                surroundMaster = true;
            } else {
                surroundMaster = false;
            }
            View findViewById = inflate.findViewById(R.id.layout_mcss_error_master);
            // A row shows only when Helpers.parseIntRange gives a non-zero value for its slice and
            // that role has a device. Ranges 0-1 through 6-7 are read in the order master,
            // surround left, surround right, single surround, stereo left, stereo right,
            // subwoofer.
            int parseIntRange = Helpers.parseIntRange(errorCode, 0, 1, 16);
            if (parseIntRange != 0 && roomInfo2 != null) {
                findViewById.setVisibility(0);
                ((TextView) inflate.findViewById(R.id.text_mcss_error_master_name)).setText(roomInfo2.getRoomLabel(false));
                ((TextView) inflate.findViewById(R.id.text_mcss_error_master_role)).setText(R.string.text_mcss_role_master);
                ((TextView) inflate.findViewById(R.id.text_mcss_error_master_error_title)).setText(ErrorCode.getErrorTitle(parseIntRange));
                ((TextView) inflate.findViewById(R.id.text_mcss_error_master_error_desc)).setText(ErrorCode.getErrorDescription(parseIntRange, surroundMaster));
            } else {
                findViewById.setVisibility(8);
            }
            View findViewById2 = inflate.findViewById(R.id.layout_mcss_error_stereo_left);
            // Both stereo rows name the same stereoPairDevice. Which of them appears depends only
            // on which slice of the code is non-zero.
            int parseIntRange2 = Helpers.parseIntRange(errorCode, 4, 5, 16);
            if (parseIntRange2 != 0 && roomInfo3 != null) {
                findViewById2.setVisibility(0);
                ((TextView) inflate.findViewById(R.id.text_mcss_error_stereo_left_name)).setText(roomInfo3.getRoomLabel(false));
                ((TextView) inflate.findViewById(R.id.text_mcss_error_stereo_left_role)).setText(R.string.text_mcss_role_slave_stereopair_l);
                ((TextView) inflate.findViewById(R.id.text_mcss_error_stereo_left_error_title)).setText(ErrorCode.getErrorTitle(parseIntRange2));
                ((TextView) inflate.findViewById(R.id.text_mcss_error_stereo_left_error_desc)).setText(ErrorCode.getErrorDescription(parseIntRange2, false));
            } else {
                findViewById2.setVisibility(8);
            }
            View findViewById3 = inflate.findViewById(R.id.layout_mcss_error_stereo_right);
            int parseIntRange3 = Helpers.parseIntRange(errorCode, 5, 6, 16);
            if (parseIntRange3 != 0 && roomInfo3 != null) {
                findViewById3.setVisibility(0);
                ((TextView) inflate.findViewById(R.id.text_mcss_error_stereo_right_name)).setText(roomInfo3.getRoomLabel(false));
                ((TextView) inflate.findViewById(R.id.text_mcss_error_stereo_right_role)).setText(R.string.text_mcss_role_slave_stereopair_r);
                ((TextView) inflate.findViewById(R.id.text_mcss_error_stereo_right_error_title)).setText(ErrorCode.getErrorTitle(parseIntRange3));
                ((TextView) inflate.findViewById(R.id.text_mcss_error_stereo_right_error_desc)).setText(ErrorCode.getErrorDescription(parseIntRange3, false));
            } else {
                findViewById3.setVisibility(8);
            }
            View findViewById4 = inflate.findViewById(R.id.layout_mcss_error_sur_left);
            int parseIntRange4 = Helpers.parseIntRange(errorCode, 1, 2, 16);
            // Surround rows pass true to getErrorDescription and stereo rows pass false, while the
            // master and subwoofer rows use surroundMaster.
            if (parseIntRange4 != 0 && roomInfo4 != null) {
                findViewById4.setVisibility(0);
                ((TextView) inflate.findViewById(R.id.text_mcss_error_sur_left_name)).setText(roomInfo4.getRoomLabel(false));
                ((TextView) inflate.findViewById(R.id.text_mcss_error_sur_left_role)).setText(R.string.text_surround_left);
                ((TextView) inflate.findViewById(R.id.text_mcss_error_sur_left_error_title)).setText(ErrorCode.getErrorTitle(parseIntRange4));
                ((TextView) inflate.findViewById(R.id.text_mcss_error_sur_left_error_desc)).setText(ErrorCode.getErrorDescription(parseIntRange4, true));
            } else {
                findViewById4.setVisibility(8);
            }
            View findViewById5 = inflate.findViewById(R.id.layout_mcss_error_sur_right);
            int parseIntRange5 = Helpers.parseIntRange(errorCode, 2, 3, 16);
            if (parseIntRange5 != 0 && roomInfo5 != null) {
                findViewById5.setVisibility(0);
                ((TextView) inflate.findViewById(R.id.text_mcss_error_sur_right_name)).setText(roomInfo5.getRoomLabel(false));
                ((TextView) inflate.findViewById(R.id.text_mcss_error_sur_right_role)).setText(R.string.text_surround_right);
                ((TextView) inflate.findViewById(R.id.text_mcss_error_sur_right_error_title)).setText(ErrorCode.getErrorTitle(parseIntRange5));
                ((TextView) inflate.findViewById(R.id.text_mcss_error_sur_right_error_desc)).setText(ErrorCode.getErrorDescription(parseIntRange5, true));
            } else {
                findViewById5.setVisibility(8);
            }
            View findViewById6 = inflate.findViewById(R.id.layout_mcss_error_sur_lr);
            int parseIntRange6 = Helpers.parseIntRange(errorCode, 3, 4, 16);
            if (parseIntRange6 != 0 && roomInfo6 != null) {
                findViewById6.setVisibility(0);
                ((TextView) inflate.findViewById(R.id.text_mcss_error_sur_lr_name)).setText(roomInfo6.getRoomLabel(false));
                ((TextView) inflate.findViewById(R.id.text_mcss_error_sur_lr_role)).setText(R.string.text_surround_speaker);
                ((TextView) inflate.findViewById(R.id.text_mcss_error_sur_lr_error_title)).setText(ErrorCode.getErrorTitle(parseIntRange6));
                ((TextView) inflate.findViewById(R.id.text_mcss_error_sur_lr_error_desc)).setText(ErrorCode.getErrorDescription(parseIntRange6, true));
            } else {
                findViewById6.setVisibility(8);
            }
            View findViewById7 = inflate.findViewById(R.id.layout_mcss_error_subwoofer);
            int parseIntRange7 = Helpers.parseIntRange(errorCode, 6, 7, 16);
            if (parseIntRange7 != 0 && roomInfo7 != null) {
                findViewById7.setVisibility(0);
                ((TextView) inflate.findViewById(R.id.text_mcss_error_subwoofer_name)).setText(roomInfo7.getRoomLabel(false));
                ((TextView) inflate.findViewById(R.id.text_mcss_error_subwoofer_role)).setText(R.string.text_subwoofer);
                ((TextView) inflate.findViewById(R.id.text_mcss_error_subwoofer_error_title)).setText(ErrorCode.getErrorTitle(parseIntRange7));
                ((TextView) inflate.findViewById(R.id.text_mcss_error_subwoofer_error_desc)).setText(ErrorCode.getErrorDescription(parseIntRange7, surroundMaster));
            } else {
                findViewById7.setVisibility(8);
            }
            // The custom layout replaces the message. The two buttons are reboot, through
            // RebootDialogClickListener with the activity, and do-not-reboot.
            alertDialogFragment.setContentView(inflate);
            FragmentActivity activity2 = getActivity();
            alertDialogFragment.setPositiveButton(R.string.text_reboot, new RebootDialogClickListener(this, activity2));
            alertDialogFragment.setNegativeButton(R.string.text_do_not_reboot, new DialogDismissListener(3));
        } else {
            // Plain case: the title text is repeated as the message with the code in parentheses.
            // Example: title T and suffix s read "T(-6s)".
            alertDialogFragment.setMessageText(getString(i) + "(-6" + errorCode.getCodeSuffix() + ")");
            alertDialogFragment.setPositiveButton(R.string.text_ok, new DialogDismissListener(4));
        }
        alertDialogFragment.show(getParentFragmentManager(), "");
        RoomInfo roomInfo8 = this.currentZone;
        String modelName;
        String str;
        if (roomInfo8 != null) {
            modelName = roomInfo8.deviceInfo.getModelName();
            RoomInfo roomInfo9 = this.currentZone;
            Checks.checkNotNull(roomInfo9);
            StationInfo model = roomInfo9.modelInfo;
            Checks.checkNotNull(model);
            if (1 == model.id) {
                str = "AVR";
            } else {
                RoomInfo roomInfo10 = this.currentZone;
                Checks.checkNotNull(roomInfo10);
                StationInfo model2 = roomInfo10.modelInfo;
                Checks.checkNotNull(model2);
                if (2 == model2.id) {
                    str = "BAR";
                } else {
                    str = "SINGLE";
                }
            }
        } else {
            str = "";
            modelName = "";
        }
        // Unlike applySurroundSettings, the suffix here starts as SURR2. It becomes SURR1 for a
        // single surround and is cleared for a lone stereo partner, which makes the type PAIR.
        // Example: model id 1 with a single surround and no subwoofer gives AVR_SURR1.
        RoomInfo roomInfo11 = this.surLeftDevice;
        String str2 = "SURR2";
        String modelName2;
        if (roomInfo11 == null) {
            roomInfo11 = this.surRightDevice;
            if (roomInfo11 == null) {
                RoomInfo roomInfo13 = this.surLrDevice;
                if (roomInfo13 != null) {
                    modelName2 = roomInfo13.deviceInfo.getModelName();
                    str2 = "SURR1";
                } else {
                    RoomInfo roomInfo14 = this.stereoPairDevice;
                    if (roomInfo14 != null) {
                        modelName2 = roomInfo14.deviceInfo.getModelName();
                        str = "PAIR";
                        str2 = "";
                    } else {
                        str2 = "";
                        modelName2 = "";
                    }
                }
            } else {
                modelName2 = roomInfo11.deviceInfo.getModelName();
            }
        } else {
            modelName2 = roomInfo11.deviceInfo.getModelName();
        }
        RoomInfo roomInfo15 = this.subwooferDevice;
        String subwooferTag;
        String subwooferModel;
        if (roomInfo15 != null) {
            subwooferModel = roomInfo15.deviceInfo.getModelName();
            subwooferTag = "SW";
        } else {
            subwooferTag = "";
            subwooferModel = "";
        }
        if (Checks.areEqual(str, "")) {
            str = "unknown";
        }
        if (!Checks.areEqual(str2, "")) {
            str = str + "_" + str2;
        }
        if (!Checks.areEqual(subwooferTag, "")) {
            str = str + "_" + subwooferTag;
        }
        // The same code string as in the dialog goes to logMcssSetupResult, between the subwoofer
        // model and the master model.
        String str4 = "-6" + errorCode.getCodeSuffix();
        Checks.checkNotNullParameter(str + " / " + modelName2 + " / " + subwooferModel + " / " + str4 + " / " + modelName, "msg");
        AnalyticsHelper analyticsHelper = this.analyticsTracker;
        Checks.checkNotNull(analyticsHelper);
        analyticsHelper.logMcssSetupResult(str, modelName2, subwooferModel, str4, modelName);
    }

    /**
     * Replaces any showing progress dialog with a new one at determinate maximum 151 and restarts
     * both timers. progressTick comes after 1000 ms and timeoutTask after 151000 ms, the same 151
     * counted in seconds. removeCallbacksAndMessages(null) drops earlier posts, so repeated calls
     * never queue two timeouts.
     */
    public final void showProgressDialog() {
        Dialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            Dialog dialog2 = this.progressDialog;
            Checks.checkNotNull(dialog2);
            dialog2.dismiss();
        }
        (this.progressDialog = new CustomProgressDialog(getActivity())).setCancelable(false);
        CustomProgressDialog customProgressDialog2 = this.progressDialog;
        Checks.checkNotNull(customProgressDialog2);
        customProgressDialog2.showDeterminateProgress(151);
        CustomProgressDialog customProgressDialog3 = this.progressDialog;
        Checks.checkNotNull(customProgressDialog3);
        customProgressDialog3.show();
        CustomProgressDialog customProgressDialog4 = this.progressDialog;
        Checks.checkNotNull(customProgressDialog4);
        customProgressDialog4.setMessage(getString(R.string.text_surround_stereo_processing));
        this.progressValue = 0;
        Handler handler = this.progressHandler;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this.progressTick, 1000L);
        Handler handler1 = this.timeoutHandler;
        handler1.removeCallbacksAndMessages(null);
        handler1.postDelayed(this.timeoutTask, 151000L);
    }

    /**
     * Lists the speakers that fit the role of button i in a ListView dialog. z adds a Clear button
     * when the role already has a device. While an earlier selection dialog is shown, the call
     * does nothing. The id sets the title, the adapter's mode string and a reference room.
     */
    public final void showSpeakerSelectionDialog(int i, boolean z) {
        AlertDialogFragment alertDialogFragment = this.speakerDialog;
        if (alertDialogFragment != null && alertDialogFragment.shown) {
            return;
        }
        FragmentActivity activity = getActivity();
        AlertDialogFragment alertDialogFragment2 = this.speakerDialog = new AlertDialogFragment(activity);
        String str = null;
        RoomInfo roomInfo;
        int i2;
        switch (i) {
            // The stereo reference is the current zone, and the mode names the partner side
            // opposite isStereoLeft. For a left or right surround the reference is the other
            // side's chosen device. The subwoofer and single surround have none.
            case R.id.btn_select_stereo_pair:
                if (this.isStereoLeft) {
                    str = "stereo_pair_r";
                } else {
                    str = "stereo_pair_l";
                }
                roomInfo = this.currentZone;
                i2 = R.string.text_select_stereo_pair_speaker;
                break;
            case R.id.btn_select_subwoofer:
                roomInfo = null;
                str = "subwoofer";
                i2 = R.string.text_select_subwoofer;
                break;
            case R.id.btn_select_surround_l:
                roomInfo = this.surRightDevice;
                str = "surround_l";
                i2 = R.string.text_select_surround_l_speaker;
                break;
            case R.id.btn_select_surround_lr:
                roomInfo = null;
                str = "surround_lr";
                i2 = R.string.text_select_surround_speaker_system;
                break;
            case R.id.btn_select_surround_r:
                roomInfo = this.surLeftDevice;
                str = "surround_r";
                i2 = R.string.text_select_surround_r_speaker;
                break;
            default:
                roomInfo = null;
                i2 = 0;
                break;
        }
        alertDialogFragment2.setTitle(i2);
        ArrayList arrayList = new ArrayList<>();
        FragmentActivity activity1 = requireActivity();
        // str stays null for ids other than the five handled above, so only those button ids are
        // expected as i.
        Checks.checkNotNull(str);
        McSurroundRoomSelectAdapter mcSurroundRoomSelectAdapter = new McSurroundRoomSelectAdapter(activity1, str, arrayList);
        mcSurroundRoomSelectAdapter.selectedRoom = roomInfo;
        ArrayList<ServiceInfo2> loadRoomsForActivity = ResponseParser.loadRoomsForActivity(getActivity());
        String currentLocationId = LocationPrefs.getCurrentLocationId(requireActivity());
        // First pass: rooms tied to saved services of the current location, matched by host and
        // zone index as in autoSelectCompatibleSpeaker but without its free-room tests.
        for (ServiceInfo2 serviceInfo2 : loadRoomsForActivity) {
            if (serviceInfo2.matchesServiceId(currentLocationId)) {
                DeviceCommander deviceController = this.deviceManager;
                Checks.checkNotNull(deviceController);
                int size = deviceController.clientManager.roomKeys.size();
                for (int i4 = 0; i4 < size; i4++) {
                    DeviceCommander deviceController2 = this.deviceManager;
                    Checks.checkNotNull(deviceController2);
                    RoomInfo room = deviceController2.clientManager.getRoom(i4);
                    if (room != null && room.isPlayable() && room.isControllable() && Checks.areEqual(room.deviceInfo.getHostName(), serviceInfo2.url) && room.zoneIndex == serviceInfo2.version) {
                        String hostName = room.deviceInfo.getHostName();
                        RoomInfo roomInfo2 = this.currentZone;
                        Checks.checkNotNull(roomInfo2);
                        if (!Checks.areEqual(hostName, roomInfo2.deviceInfo.getHostName()) && room.isRoomVisible()) {
                            boolean eligible;
                            switch (i) {
                                // Stereo partners and left or right surrounds must also pass the
                                // adapter's isSameRoom against the reference room. Subwoofer and
                                // single-surround candidates need only their pair flag.
                                case R.id.btn_select_stereo_pair:
                                    eligible = room.getPairFlag("master_stereo_pair");
                                    if (eligible) {
                                        eligible = mcSurroundRoomSelectAdapter.isSameRoom(room);
                                    }
                                    break;
                                case R.id.btn_select_subwoofer:
                                    eligible = room.getPairFlag("slave_subwoofer_pair");
                                    break;
                                case R.id.btn_select_surround_l:
                                case R.id.btn_select_surround_r:
                                    eligible = room.getPairFlag("slave_surround_pair_l_or_r");
                                    if (eligible) {
                                        eligible = mcSurroundRoomSelectAdapter.isSameRoom(room);
                                    }
                                    break;
                                case R.id.btn_select_surround_lr:
                                    eligible = room.getPairFlag("slave_surround_pair_lr");
                                    break;
                                default:
                                    continue;
                            }
                            // The break leaves the room scan for this service at its first
                            // eligible room, so each service entry adds at most one room.
                            if (eligible) {
                                arrayList.add(new RoomItem(room));
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Second pass: every room that is playable and has playback available, saved or not, under
        // the same host, visibility and eligibility tests. Matching is by reference against the
        // first pass's RoomItems.
        DeviceCommander deviceController3 = this.deviceManager;
        Checks.checkNotNull(deviceController3);
        int size2 = deviceController3.clientManager.roomKeys.size();
        for (int i5 = 0; i5 < size2; i5++) {
            DeviceCommander deviceController4 = this.deviceManager;
            Checks.checkNotNull(deviceController4);
            RoomInfo room2 = deviceController4.clientManager.getRoom(i5);
            if (room2 != null && room2.isPlayable() && room2.isPlaybackAvailable()) {
                String hostName = room2.deviceInfo.getHostName();
                RoomInfo roomInfo3 = this.currentZone;
                Checks.checkNotNull(roomInfo3);
                if (!Checks.areEqual(hostName, roomInfo3.deviceInfo.getHostName()) && room2.isRoomVisible()) {
                    boolean eligible;
                    switch (i) {
                        case R.id.btn_select_stereo_pair:
                            eligible = room2.getPairFlag("master_stereo_pair");
                            if (eligible) {
                                eligible = mcSurroundRoomSelectAdapter.isSameRoom(room2);
                            }
                            break;
                        case R.id.btn_select_subwoofer:
                            eligible = room2.getPairFlag("slave_subwoofer_pair");
                            break;
                        case R.id.btn_select_surround_l:
                        case R.id.btn_select_surround_r:
                            eligible = room2.getPairFlag("slave_surround_pair_l_or_r");
                            if (eligible) {
                                eligible = mcSurroundRoomSelectAdapter.isSameRoom(room2);
                            }
                            break;
                        case R.id.btn_select_surround_lr:
                            eligible = room2.getPairFlag("slave_surround_pair_lr");
                            break;
                        default:
                            continue;
                    }
                    // A room the first pass listed already is not listed twice.
                    for (Object listed : arrayList) {
                        if (((RoomItem) listed).room == room2) {
                            eligible = false;
                        }
                    }
                    if (eligible) {
                        arrayList.add(new RoomItem(room2));
                    }
                }
            }
        }
        // With no candidates the dialog shows a message instead of a list: the stereo text for the
        // stereo button, the surround text for the three surround buttons, and the combined text
        // for the subwoofer.
        if (arrayList.size() == 0) {
            int i6;
            switch (i) {
                case R.id.btn_select_stereo_pair:
                    i6 = R.string.text_stereo_device_not_found;
                    break;
                case R.id.btn_select_surround_l:
                case R.id.btn_select_surround_lr:
                case R.id.btn_select_surround_r:
                    i6 = R.string.text_surround_device_not_found;
                    break;
                default:
                    i6 = R.string.text_surround_stereo_device_not_found;
                    break;
            }
            AlertDialogFragment alertDialogFragment3 = this.speakerDialog;
            Checks.checkNotNull(alertDialogFragment3);
            alertDialogFragment3.setMessage(i6);
            AlertDialogFragment alertDialogFragment4 = this.speakerDialog;
            Checks.checkNotNull(alertDialogFragment4);
            alertDialogFragment4.setPositiveButton(R.string.text_ok, new DialogDismissListener(6));
        } else {
            FragmentActivity activity2 = getActivity();
            ListView listView = new ListView(activity2);
            listView.setScrollingCacheEnabled(false);
            // The click listener receives the adapter, the same list the adapter shows and the
            // button id. The list is filled only after the adapter is built.
            listView.setOnItemClickListener(new OptionItemClickListener(this, mcSurroundRoomSelectAdapter, arrayList, i));
            listView.setAdapter(mcSurroundRoomSelectAdapter);
            AlertDialogFragment alertDialogFragment5 = this.speakerDialog;
            Checks.checkNotNull(alertDialogFragment5);
            alertDialogFragment5.setContentView(listView);
            if (z) {
                AlertDialogFragment alertDialogFragment6 = this.speakerDialog;
                Checks.checkNotNull(alertDialogFragment6);
                // Clear goes through ConfirmDialogClickListener with the button id and code 5, and
                // appears only when the caller reports a device for the role.
                alertDialogFragment6.setNeutralButton(R.string.text_clear, new ConfirmDialogClickListener(this, i, 5));
            }
        }
        AlertDialogFragment alertDialogFragment7 = this.speakerDialog;
        Checks.checkNotNull(alertDialogFragment7);
        alertDialogFragment7.show(getParentFragmentManager(), "");
    }

    /**
     * Handles a build result. It is ignored when getActivity() returns null, when there is no current zone,
     * or when the result is for another controlUrl. On "success" it shows a toast, logs an
     * "mcss_setup_result" event and calls dismiss(). "ch_overlap" gets its own title, and
     * any other result the generic failure title. i is passed on as the error code, so 0 shows the
     * plain error dialog.
     */
    public final void onBuildResult(int i, String controlUrl, String result) {
        Checks.checkNotNullParameter(controlUrl, "controlUrl");
        Checks.checkNotNullParameter(result, "result");
        if (getActivity() != null && this.currentZone != null && Checks.areEqual(this.controlUrl, controlUrl)) {
            // A result ends the build. buildPaused is cleared and both timers are cancelled, so
            // the timeout cannot fire after the answer and a later resume will not reopen the
            // progress dialog.
            this.buildPaused = false;
            this.timeoutHandler.removeCallbacksAndMessages(null);
            this.progressHandler.removeCallbacksAndMessages(null);
            Dialog dialog = this.progressDialog;
            if (dialog != null && dialog.isShowing()) {
                CustomProgressDialog customProgressDialog = this.progressDialog;
                Checks.checkNotNull(customProgressDialog);
                ProgressBar progressBar = customProgressDialog.horizontalProgress;
                // The bar is moved to its maximum of 151 before the dialog closes.
                if (progressBar != null) {
                    progressBar.setProgress(151);
                }
                Dialog dialog2 = this.progressDialog;
                Checks.checkNotNull(dialog2);
                dialog2.dismiss();
            }
            if (Checks.areEqual("success", result)) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Toast.makeText(activity, R.string.text_build_surround_success, 0).show();
                }
                // Same label scheme as showErrorDialog. Example: model id 2 with only a stereo
                // partner gives PAIR, with the partner's model as param2 and an empty param3.
                RoomInfo roomInfo = this.currentZone;
                String modelName;
                String str3;
                if (roomInfo != null) {
                    modelName = roomInfo.deviceInfo.getModelName();
                    RoomInfo roomInfo2 = this.currentZone;
                    Checks.checkNotNull(roomInfo2);
                    StationInfo model = roomInfo2.modelInfo;
                    Checks.checkNotNull(model);
                    if (1 == model.id) {
                        str3 = "AVR";
                    } else {
                        RoomInfo roomInfo3 = this.currentZone;
                        Checks.checkNotNull(roomInfo3);
                        StationInfo model2 = roomInfo3.modelInfo;
                        Checks.checkNotNull(model2);
                        if (2 == model2.id) {
                            str3 = "BAR";
                        } else {
                            str3 = "SINGLE";
                        }
                    }
                } else {
                    modelName = "";
                    str3 = "";
                }
                RoomInfo roomInfo4 = this.surLeftDevice;
                String str7 = "SURR2";
                String str4;
                if (roomInfo4 == null) {
                    roomInfo4 = this.surRightDevice;
                    if (roomInfo4 == null) {
                        RoomInfo roomInfo5 = this.surLrDevice;
                        if (roomInfo5 != null) {
                            str4 = roomInfo5.deviceInfo.getModelName();
                            str7 = "SURR1";
                        } else {
                            RoomInfo roomInfo6 = this.stereoPairDevice;
                            if (roomInfo6 != null) {
                                str4 = roomInfo6.deviceInfo.getModelName();
                                str3 = "PAIR";
                                str7 = "";
                            } else {
                                str4 = "";
                                str7 = "";
                            }
                        }
                    } else {
                        str4 = roomInfo4.deviceInfo.getModelName();
                    }
                } else {
                    str4 = roomInfo4.deviceInfo.getModelName();
                }
                RoomInfo roomInfo7 = this.subwooferDevice;
                String subwooferModel;
                String str5;
                if (roomInfo7 != null) {
                    subwooferModel = roomInfo7.deviceInfo.getModelName();
                    str5 = "SW";
                } else {
                    subwooferModel = "";
                    str5 = "";
                }
                if (Checks.areEqual(str3, "")) {
                    str3 = "unknown";
                }
                if (!Checks.areEqual(str7, "")) {
                    str3 = str3 + "_" + str7;
                }
                if (!Checks.areEqual(str5, "")) {
                    str3 = str3 + "_" + str5;
                }
                Checks.checkNotNullParameter(str3 + " / " + str4 + " / " + subwooferModel + " / " + modelName, "msg");
                AnalyticsHelper analyticsHelper = this.analyticsTracker;
                Checks.checkNotNull(analyticsHelper);
                Bundle bundle = new Bundle();
                bundle.putString("action", "success");
                bundle.putString("param1", str3);
                bundle.putString("param2", str4);
                bundle.putString("param3", subwooferModel);
                bundle.putString("model", modelName);
                ((FirebaseAnalytics) analyticsHelper.second).logEvent("mcss_setup_result", bundle);
                // dismiss() runs last, after the toast and event, so the success path closes the
                // whole fragment.
                dismiss();
            } else {
                showErrorDialog(Checks.areEqual("ch_overlap", result) ? R.string.text_surround_ch_overlap : R.string.text_build_surround_failed, i);
            }
        }
    }

    /**
     * Reads target from requireArguments() when arguments are set. Without it, target stays null, c0 skips the layout
     * setup and applySurroundSettings sends nothing.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            this.target = requireArguments().getString("target", null);
            requireArguments().getBoolean("test_for_avr", false);
        }
        this.apiClient = new AnalyticsHelper(getActivity(), 20);
        this.analyticsTracker = new AnalyticsHelper(requireActivity(), 19);
    }

    /**
     * Called from c0 with resumeDummyTag; other calls pass a controlUrl. After a pause during a
     * build, the progress dialog follows the zone. It is reopened when the zone is isReadyBasic, restarting
     * at 0 with a full 151 s timeout, and dismissed otherwise. isPaused is cleared only by a call
     * with this fragment's controlUrl, never by the dummy tag.
     */
    public final void checkBuildStatus(String controlUrl) {
        Checks.checkNotNullParameter(controlUrl, "controlUrl");
        if (getActivity() != null) {
            RoomInfo roomInfo = this.currentZone;
            if (roomInfo != null) {
                if (this.isPaused) {
                    if (this.buildPaused && roomInfo.isReadyBasic()) {
                        Dialog dialog2 = this.progressDialog;
                        if (dialog2 != null) {
                            if (!dialog2.isShowing()) {
                                showProgressDialog();
                            }
                        } else {
                            showProgressDialog();
                        }
                    } else if (this.buildPaused) {
                        Dialog dialog3 = this.progressDialog;
                        if (dialog3 != null) {
                            if (dialog3.isShowing()) {
                                Dialog dialog4 = this.progressDialog;
                                Checks.checkNotNull(dialog4);
                                dialog4.dismiss();
                            }
                        }
                    }
                    if (!Checks.areEqual(this.resumeDummyTag, controlUrl) && Checks.areEqual(this.controlUrl, controlUrl)) {
                        this.isPaused = false;
                        this.buildPaused = false;
                    }
                }
                // After the pause handling, the fragment closes when the current zone is a server,
                // slave or linked room, has another room active, is linked, has a pending zone or
                // has a master group member. If none of these holds it returns and stays open.
                RoomInfo roomInfo2 = this.currentZone;
                Checks.checkNotNull(roomInfo2);
                if (!roomInfo2.isServerRoom()) {
                    RoomInfo roomInfo3 = this.currentZone;
                    Checks.checkNotNull(roomInfo3);
                    if (!roomInfo3.isSlaveRoom()) {
                        RoomInfo roomInfo4 = this.currentZone;
                        Checks.checkNotNull(roomInfo4);
                        if (!roomInfo4.isLinkedRoom()) {
                            RoomInfo roomInfo5 = this.currentZone;
                            Checks.checkNotNull(roomInfo5);
                            if (!roomInfo5.hasOtherRoomActive()) {
                                RoomInfo roomInfo6 = this.currentZone;
                                Checks.checkNotNull(roomInfo6);
                                if (!roomInfo6.isLinked()) {
                                    RoomInfo roomInfo7 = this.currentZone;
                                    Checks.checkNotNull(roomInfo7);
                                    if (!roomInfo7.hasPendingZone()) {
                                        RoomInfo roomInfo8 = this.currentZone;
                                        Checks.checkNotNull(roomInfo8);
                                        if (!roomInfo8.hasGroupMember("master")) {
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // While the progress dialog shows, the fragment stays open, and onBuildResult
                // handles the end of the build.
                Dialog dialog5 = this.progressDialog;
                if (dialog5 != null && dialog5.isShowing()) {
                    return;
                }
                // An open selection dialog is dismissed together with the fragment.
                AlertDialogFragment alertDialogFragment = this.speakerDialog;
                if (alertDialogFragment != null && alertDialogFragment.shown) {
                    AlertDialogFragment alertDialogFragment2 = this.speakerDialog;
                    Checks.checkNotNull(alertDialogFragment2);
                    alertDialogFragment2.dismiss();
                }
                dismiss();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.isPaused = true;
        // buildPaused only builds up here. Once a paused build set it, it stays true across later
        // pauses until onBuildResult or checkBuildStatus clears it.
        this.buildPaused = this.buildPaused || (this.progressDialog != null && this.progressDialog.isShowing());
        // The timers stop so the 151 s timeout cannot fire while paused. If the dialog is
        // reopened, showProgressDialog restarts both with full time.
        this.timeoutHandler.removeCallbacksAndMessages(null);
        this.progressHandler.removeCallbacksAndMessages(null);
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            Checks.checkNotNull(dialog);
            if (dialog.isShowing()) {
                Dialog dialog2 = this.progressDialog;
                Checks.checkNotNull(dialog2);
                dialog2.dismiss();
            }
        }
        // end() jumps each running blink to its final frame instead of leaving it mid-fade.
        // Animators that are not running are left alone.
        ValueAnimator valueAnimator = this.leftAnimator;
        if (valueAnimator != null) {
            Checks.checkNotNull(valueAnimator);
            if (valueAnimator.isRunning()) {
                ValueAnimator valueAnimator2 = this.leftAnimator;
                Checks.checkNotNull(valueAnimator2);
                valueAnimator2.end();
            }
        }
        ValueAnimator valueAnimator3 = this.rightAnimator;
        if (valueAnimator3 != null) {
            Checks.checkNotNull(valueAnimator3);
            if (valueAnimator3.isRunning()) {
                ValueAnimator valueAnimator4 = this.rightAnimator;
                Checks.checkNotNull(valueAnimator4);
                valueAnimator4.end();
            }
        }
        ValueAnimator valueAnimator5 = this.subwooferAnimator;
        if (valueAnimator5 != null) {
            Checks.checkNotNull(valueAnimator5);
            if (valueAnimator5.isRunning()) {
                ValueAnimator valueAnimator6 = this.subwooferAnimator;
                Checks.checkNotNull(valueAnimator6);
                valueAnimator6.end();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // currentZone must be set by the time the fragment resumes. The title shows its label on
        // every resume.
        RoomInfo zone = this.currentZone;
        Checks.checkNotNull(zone);
        String label = zone.getRoomLabel(false);
        binding.titleText.setText(label);
        // The section layout is built only on a fresh resume, not after a pause, so a return from
        // the background keeps the layout the user's toggles produced.
        if (!this.isPaused && this.target != null) {
            RoomInfo zone2 = this.currentZone;
            Checks.checkNotNull(zone2);
            StationInfo model = zone2.modelInfo;
            Checks.checkNotNull(model);
            // i is the master's modelInfo.id. The subwoofer target uses the AVR drawing for ids 3
            // and 5, and the surround target for id 1.
            int i = model.id;
            String str3 = this.target;
            if (str3 != null) {
                // The subwoofer and stereo_pair targets share the final step that hides the back
                // and subwoofer sound icons.
                if (str3.equals("subwoofer") || str3.equals("stereo_pair")) {
                    // Subwoofer target: the subwoofer switch row is hidden and the subwoofer
                    // section shown directly, with the TV image hidden and the front sound icons
                    // off.
                    if (str3.equals("subwoofer")) {
                        binding.subwooferSwitchHolder.setVisibility(8);
                        View view13 = this.subwooferLayout;
                        Checks.checkNotNull(view13);
                        view13.setVisibility(0);
                        ImageView imageView7 = this.tvImage;
                        Checks.checkNotNull(imageView7);
                        imageView7.setVisibility(8);
                        if (3 == i || 5 == i) {
                            View view16 = this.layoutSpSingle;
                            Checks.checkNotNull(view16);
                            view16.setVisibility(8);
                            View view17 = this.layoutSpCenter;
                            Checks.checkNotNull(view17);
                            view17.setVisibility(0);
                            ImageView imageView8 = this.masterImage;
                            Checks.checkNotNull(imageView8);
                            imageView8.setImageResource(R.drawable.img_mcsurround_avr);
                            View view18 = this.masterFrontSpeakers;
                            Checks.checkNotNull(view18);
                            view18.setVisibility(0);
                        } else {
                            View view14 = this.layoutSpSingle;
                            Checks.checkNotNull(view14);
                            view14.setVisibility(0);
                            View view15 = this.layoutSpCenter;
                            Checks.checkNotNull(view15);
                            view15.setVisibility(8);
                        }
                        View view19 = this.layoutSpSingle;
                        Checks.checkNotNull(view19);
                        view19.setVisibility(8);
                        View view20 = this.layoutSpLeft;
                        Checks.checkNotNull(view20);
                        view20.setVisibility(8);
                        View view21 = this.layoutSpRight;
                        Checks.checkNotNull(view21);
                        view21.setVisibility(8);
                        View view22 = this.layoutSpSubwoofer;
                        Checks.checkNotNull(view22);
                        view22.setVisibility(8);
                        View view23 = this.layoutSpCenter;
                        Checks.checkNotNull(view23);
                        view23.setVisibility(0);
                        View view26 = this.layoutSpSurCenter;
                        Checks.checkNotNull(view26);
                        view26.setVisibility(8);
                        View view25 = this.layoutSpSurLeft;
                        Checks.checkNotNull(view25);
                        view25.setVisibility(8);
                        View view24 = this.layoutSpSurRight;
                        Checks.checkNotNull(view24);
                        view24.setVisibility(8);
                        ImageView imageView9 = this.soundSpRightFront;
                        Checks.checkNotNull(imageView9);
                        imageView9.setVisibility(8);
                        ImageView imageView10 = this.soundSpLeftFront;
                        Checks.checkNotNull(imageView10);
                        imageView10.setVisibility(8);
                        ImageView imageView11 = this.soundSpCenterFront;
                        Checks.checkNotNull(imageView11);
                        imageView11.setVisibility(8);
                    } else {
                        // Stereo target: the stereo section shows, and the subwoofer section only
                        // when the zone has the master_subwoofer_pair flag. The diagram starts as
                        // one speaker with its front-center sound icon until the stereo toggle
                        // splits it into left and right.
                        View view2 = this.stereoPairLayout;
                        Checks.checkNotNull(view2);
                        view2.setVisibility(0);
                        RoomInfo zone3 = this.currentZone;
                        Checks.checkNotNull(zone3);
                        if (zone3.getPairFlag("master_subwoofer_pair")) {
                            binding.subwooferSwitchHolder.setVisibility(0);
                            View view3 = this.subwooferLayout;
                            Checks.checkNotNull(view3);
                            view3.setVisibility(0);
                        } else {
                            binding.subwooferSwitchHolder.setVisibility(8);
                            View view4 = this.subwooferLayout;
                            Checks.checkNotNull(view4);
                            view4.setVisibility(8);
                        }
                        ImageView imageView3 = this.tvImage;
                        Checks.checkNotNull(imageView3);
                        imageView3.setVisibility(8);
                        View view5 = this.layoutSpSingle;
                        Checks.checkNotNull(view5);
                        view5.setVisibility(0);
                        View view6 = this.layoutSpLeft;
                        Checks.checkNotNull(view6);
                        view6.setVisibility(8);
                        View view7 = this.layoutSpRight;
                        Checks.checkNotNull(view7);
                        view7.setVisibility(8);
                        View view8 = this.layoutSpSubwoofer;
                        Checks.checkNotNull(view8);
                        view8.setVisibility(8);
                        View view9 = this.layoutSpCenter;
                        Checks.checkNotNull(view9);
                        view9.setVisibility(8);
                        View view12 = this.layoutSpSurCenter;
                        Checks.checkNotNull(view12);
                        view12.setVisibility(8);
                        View view11 = this.layoutSpSurLeft;
                        Checks.checkNotNull(view11);
                        view11.setVisibility(8);
                        View view10 = this.layoutSpSurRight;
                        Checks.checkNotNull(view10);
                        view10.setVisibility(8);
                        ImageView imageView4 = this.soundSpRightFront;
                        Checks.checkNotNull(imageView4);
                        imageView4.setVisibility(8);
                        ImageView imageView5 = this.soundSpLeftFront;
                        Checks.checkNotNull(imageView5);
                        imageView5.setVisibility(8);
                        ImageView imageView6 = this.soundSpCenterFront;
                        Checks.checkNotNull(imageView6);
                        imageView6.setVisibility(0);
                    }
                    ImageView imageView12 = this.soundSpRightBack;
                    Checks.checkNotNull(imageView12);
                    imageView12.setVisibility(8);
                    ImageView imageView13 = this.soundSpLeftBack;
                    Checks.checkNotNull(imageView13);
                    imageView13.setVisibility(8);
                    ImageView imageView14 = this.soundSpCenterBack;
                    Checks.checkNotNull(imageView14);
                    imageView14.setVisibility(8);
                    ImageView imageView15 = this.soundSubwoofer;
                    Checks.checkNotNull(imageView15);
                    imageView15.setVisibility(8);
                } else if (str3.equals("surround")) {
                    View surroundView = this.surroundLayout;
                    Checks.checkNotNull(surroundView);
                    surroundView.setVisibility(0);
                    RoomInfo zone3 = this.currentZone;
                    Checks.checkNotNull(zone3);
                    if (zone3.getPairFlag("master_subwoofer_pair")) {
                        binding.subwooferSwitchHolder.setVisibility(0);
                        View view = this.subwooferLayout;
                        Checks.checkNotNull(view);
                        view.setVisibility(0);
                    } else {
                        binding.subwooferSwitchHolder.setVisibility(8);
                        View view = this.subwooferLayout;
                        Checks.checkNotNull(view);
                        view.setVisibility(8);
                    }
                    ImageView tv = this.tvImage;
                    Checks.checkNotNull(tv);
                    tv.setVisibility(0);
                    View single = this.layoutSpSingle;
                    Checks.checkNotNull(single);
                    single.setVisibility(8);
                    View left = this.layoutSpLeft;
                    Checks.checkNotNull(left);
                    left.setVisibility(8);
                    View right = this.layoutSpRight;
                    Checks.checkNotNull(right);
                    right.setVisibility(8);
                    View sub = this.layoutSpSubwoofer;
                    Checks.checkNotNull(sub);
                    sub.setVisibility(8);
                    View center = this.layoutSpCenter;
                    Checks.checkNotNull(center);
                    center.setVisibility(0);
                    View surCenter = this.layoutSpSurCenter;
                    Checks.checkNotNull(surCenter);
                    surCenter.setVisibility(8);
                    View surLeft = this.layoutSpSurLeft;
                    Checks.checkNotNull(surLeft);
                    surLeft.setVisibility(8);
                    View surRight = this.layoutSpSurRight;
                    Checks.checkNotNull(surRight);
                    surRight.setVisibility(8);
                    ImageView rightFront = this.soundSpRightFront;
                    Checks.checkNotNull(rightFront);
                    rightFront.setVisibility(8);
                    ImageView leftFront = this.soundSpLeftFront;
                    Checks.checkNotNull(leftFront);
                    leftFront.setVisibility(8);
                    ImageView centerFront = this.soundSpCenterFront;
                    Checks.checkNotNull(centerFront);
                    centerFront.setVisibility(8);
                    ImageView rightBack = this.soundSpRightBack;
                    Checks.checkNotNull(rightBack);
                    rightBack.setVisibility(8);
                    ImageView leftBack = this.soundSpLeftBack;
                    Checks.checkNotNull(leftBack);
                    leftBack.setVisibility(8);
                    ImageView centerBack = this.soundSpCenterBack;
                    Checks.checkNotNull(centerBack);
                    centerBack.setVisibility(8);
                    ImageView soundSub = this.soundSubwoofer;
                    Checks.checkNotNull(soundSub);
                    soundSub.setVisibility(8);
                    if (1 == i) {
                        ImageView master = this.masterImage;
                        Checks.checkNotNull(master);
                        master.setImageResource(R.drawable.img_mcsurround_avr);
                        View front = this.masterFrontSpeakers;
                        Checks.checkNotNull(front);
                        front.setVisibility(0);
                    } else {
                        ImageView master = this.masterImage;
                        Checks.checkNotNull(master);
                        master.setImageResource(R.drawable.img_mcsurround_soundbar);
                        View front = this.masterFrontSpeakers;
                        Checks.checkNotNull(front);
                        front.setVisibility(8);
                    }
                }
            }
        }
        // str4 and i2 copy controlUrl and zoneNumber just before the test, so only getActivity()
        // != null decides whether the photo loads.
        String str4 = this.controlUrl;
        int i2 = this.zoneNumber;
        if (getActivity() != null && Checks.areEqual(this.controlUrl, str4) && this.zoneNumber == i2) {
            RoomInfo roomInfo = this.currentZone;
            int zoneValue;
            // zoneValue comes from the zone's inputMap for its zoneIndex, or 0 when the zone or
            // map is missing.
            if (roomInfo != null && roomInfo.inputMap != null) {
                RoomInfo roomInfo2 = this.currentZone;
                Checks.checkNotNull(roomInfo2);
                ServiceIndex inputMap = roomInfo2.inputMap;
                Checks.checkNotNull(inputMap);
                RoomInfo roomInfo3 = this.currentZone;
                Checks.checkNotNull(roomInfo3);
                zoneValue = inputMap.getZoneValue(roomInfo3.zoneIndex);
            } else {
                zoneValue = 0;
            }
            RoomInfo roomInfo4 = this.currentZone;
            Checks.checkNotNull(roomInfo4);
            // The photo key joins host name, zone number and zoneValue as text. Example: hostA
            // with zone 1 and value 3 gives "hostA13". Without a stored bitmap the default room
            // image is shown.
            String str5 = roomInfo4.deviceInfo.getHostName() + i2 + zoneValue;
            Bitmap loadBitmap = Checks.loadBitmap(getActivity(), str5, zoneValue == 64);
            if (loadBitmap != null) {
                ImageView imageView16 = this.roomPhoto;
                Checks.checkNotNull(imageView16);
                imageView16.setImageBitmap(loadBitmap);
            } else {
                ImageView imageView17 = this.roomPhoto;
                Checks.checkNotNull(imageView17);
                imageView17.setImageResource(R.drawable.img_room_00);
            }
        }
        updateOkButtonAlpha();
        // After a pause, checkBuildStatus with the dummy tag rechecks the paused progress dialog
        // and may close the fragment if the zone has changed role.
        if (this.isPaused) {
            checkBuildStatus(this.resumeDummyTag);
        }
    }

    /**
     * Handles every button in the layout. Toggle rows flip their switch, reset their section and
     * try an automatic pick when turned on, then fall through to updateOkButtonAlpha. All other
     * buttons return early.
     */
    @Override
    public final void onClick(View v) {
        Checks.checkNotNullParameter(v, "v");
        switch (v.getId()) {
            case R.id.btn_back:
                confirmExit();
                return;
            // OK with a valid selection: all devices wired or extend_1 but a syncSource prefix
            // other than "speed" opens the speed_boost notice (DialogClickHandler 3/4). Some other
            // connection with prefix "speed" opens the standard notice (1/2). Example: all wired
            // with prefix "speed" builds at once. The zone's syncSource must be set.
            case R.id.btn_ok:
                if (hasValidSelection()) {
                    if (allDevicesWiredOrExtend()) {
                        RoomInfo roomInfo = this.currentZone;
                        Checks.checkNotNull(roomInfo);
                        ChannelSettings channelSettings = roomInfo.syncSource;
                        Checks.checkNotNull(channelSettings);
                        if (!Checks.areEqual("speed", channelSettings.prefix)) {
                            AlertDialogFragment alertDialogFragment2 = new AlertDialogFragment(getActivity());
                            alertDialogFragment2.setTitle(R.string.text_notice);
                            alertDialogFragment2.setMessage(R.string.text_surround_guide_speed_boost_desc);
                            alertDialogFragment2.setPositiveButton(R.string.text_yes, new DialogClickHandler(this, 3));
                            alertDialogFragment2.setNegativeButton(R.string.text_no, new DialogClickHandler(this, 4));
                            alertDialogFragment2.show(getParentFragmentManager(), "");
                            return;
                        }
                    }
                    if (!allDevicesWiredOrExtend()) {
                        RoomInfo roomInfo2 = this.currentZone;
                        Checks.checkNotNull(roomInfo2);
                        ChannelSettings channelSettings2 = roomInfo2.syncSource;
                        Checks.checkNotNull(channelSettings2);
                        if (Checks.areEqual("speed", channelSettings2.prefix)) {
                            AlertDialogFragment alertDialogFragment = new AlertDialogFragment(getActivity());
                            alertDialogFragment.setTitle(R.string.text_notice);
                            alertDialogFragment.setMessage(R.string.text_surround_guide_standard_desc);
                            alertDialogFragment.setPositiveButton(R.string.text_yes, new DialogClickHandler(this, 1));
                            alertDialogFragment.setNegativeButton(R.string.text_no, new DialogClickHandler(this, 2));
                            alertDialogFragment.show(getParentFragmentManager(), "");
                            return;
                        }
                    }
                    applySurroundSettings();
                    return;
                }
                // An incomplete selection only gets the not-selected snackbar, which matches the
                // dimmed OK button.
                UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_surround_speaker_not_selected, 0);
                return;
            case R.id.btn_select_stereo_pair:
                // The second argument tells whether the role already has a device, which adds the
                // Clear button to the list.
                showSpeakerSelectionDialog(v.getId(), this.stereoPairDevice != null);
                return;
            // Master position and surround type are single-choice lists handled by
            // SurroundSpeakerItemClickListener with codes 0 and 1, each with a fresh BooleanRef
            // and its own dialog.
            case R.id.btn_select_stereo_pair_master_position:
                AlertDialogFragment alertDialogFragment3 = new AlertDialogFragment(getActivity());
                alertDialogFragment3.setTitle(R.string.text_select_master_speaker_position);
                ArrayList arrayList = new ArrayList<>();
                arrayList.add(getString(R.string.text_left));
                arrayList.add(getString(R.string.text_right));
                Ref.BooleanRef changeFlag = new Ref.BooleanRef();
                alertDialogFragment3.setSingleChoiceItems(arrayList, new SurroundSpeakerItemClickListener(this, changeFlag, alertDialogFragment3, 0));
                alertDialogFragment3.show(getParentFragmentManager(), "");
                return;
            case R.id.btn_select_subwoofer:
                showSpeakerSelectionDialog(v.getId(), this.subwooferDevice != null);
                return;
            case R.id.btn_select_surround_l:
                showSpeakerSelectionDialog(v.getId(), this.surLeftDevice != null);
                return;
            case R.id.btn_select_surround_lr:
                showSpeakerSelectionDialog(v.getId(), this.surLrDevice != null);
                return;
            case R.id.btn_select_surround_r:
                showSpeakerSelectionDialog(v.getId(), this.surRightDevice != null);
                return;
            case R.id.btn_select_surround_type:
                AlertDialogFragment alertDialogFragment4 = new AlertDialogFragment(getActivity());
                alertDialogFragment4.setTitle(R.string.text_select_surround_speaker_number);
                ArrayList arrayList2 = new ArrayList<>();
                arrayList2.add(getString(R.string.text_use_1_surround_speaker));
                arrayList2.add(getString(R.string.text_use_2_surround_speakers));
                Ref.BooleanRef changeFlag2 = new Ref.BooleanRef();
                alertDialogFragment4.setSingleChoiceItems(arrayList2, new SurroundSpeakerItemClickListener(this, changeFlag2, alertDialogFragment4, 1));
                alertDialogFragment4.show(getParentFragmentManager(), "");
                return;
            // Stereo toggle: the row click flips the switch by hand. Turning it on takes the
            // master's side from the current zone's label. A zone labeled with the right-speaker
            // text becomes the right master, any other label or a missing zone the left master.
            case R.id.btn_stereo_pair: {
                boolean isChecked = !binding.switchStereoPair.isChecked();
                binding.switchStereoPair.setChecked(isChecked);
                View view2 = this.stereoPairDetailLayout;
                Checks.checkNotNull(view2);
                if (isChecked) {
                    view2.setVisibility(0);
                    RoomInfo roomInfo3 = this.currentZone;
                    if (Checks.areEqual(roomInfo3 != null ? roomInfo3.getRoomLabel(false) : null, getString(R.string.text_right_speaker))) {
                        this.isStereoLeft = false;
                        TextView textView = this.stereoMasterPositionText;
                        Checks.checkNotNull(textView);
                        textView.setText(R.string.text_right);
                        ImageView imageView18 = this.leftSpImage;
                        Checks.checkNotNull(imageView18);
                        // Visibility 4 hides the partner's image but keeps its space.
                        // onStereoPairSelected shows both images once a partner is chosen.
                        imageView18.setVisibility(4);
                        ImageView imageView19 = this.rightSpImage;
                        Checks.checkNotNull(imageView19);
                        imageView19.setVisibility(0);
                    } else {
                        this.isStereoLeft = true;
                        TextView textView2 = this.stereoMasterPositionText;
                        Checks.checkNotNull(textView2);
                        textView2.setText(R.string.text_left);
                        ImageView imageView20 = this.leftSpImage;
                        Checks.checkNotNull(imageView20);
                        imageView20.setVisibility(0);
                        ImageView imageView21 = this.rightSpImage;
                        Checks.checkNotNull(imageView21);
                        imageView21.setVisibility(4);
                    }
                    // The diagram moves from the single front speaker to left and right speakers
                    // with both front sound icons. Turning off restores the single speaker and
                    // center icon.
                    View singleLayout = this.layoutSpSingle;
                    Checks.checkNotNull(singleLayout);
                    singleLayout.setVisibility(8);
                    View leftLayout = this.layoutSpLeft;
                    Checks.checkNotNull(leftLayout);
                    leftLayout.setVisibility(0);
                    View rightLayout = this.layoutSpRight;
                    Checks.checkNotNull(rightLayout);
                    rightLayout.setVisibility(0);
                    ImageView imageView22 = this.soundSpLeftFront;
                    Checks.checkNotNull(imageView22);
                    imageView22.setVisibility(0);
                    ImageView imageView23 = this.soundSpRightFront;
                    Checks.checkNotNull(imageView23);
                    imageView23.setVisibility(0);
                    ImageView imageView24 = this.soundSpCenterFront;
                    Checks.checkNotNull(imageView24);
                    imageView24.setVisibility(8);
                } else {
                    view2.setVisibility(8);
                    View singleLayout = this.layoutSpSingle;
                    Checks.checkNotNull(singleLayout);
                    singleLayout.setVisibility(0);
                    View leftLayout = this.layoutSpLeft;
                    Checks.checkNotNull(leftLayout);
                    leftLayout.setVisibility(8);
                    View rightLayout = this.layoutSpRight;
                    Checks.checkNotNull(rightLayout);
                    rightLayout.setVisibility(8);
                    ImageView imageView25 = this.soundSpLeftFront;
                    Checks.checkNotNull(imageView25);
                    imageView25.setVisibility(8);
                    ImageView imageView26 = this.soundSpRightFront;
                    Checks.checkNotNull(imageView26);
                    imageView26.setVisibility(8);
                    ImageView imageView27 = this.soundSpCenterFront;
                    Checks.checkNotNull(imageView27);
                    imageView27.setVisibility(0);
                }
                // Every flip, on or off, drops the partner and shows it as not selected in red,
                // since -65536 is opaque red.
                TextView textView3 = this.stereoRoomText;
                Checks.checkNotNull(textView3);
                textView3.setText(R.string.text_select_speaker);
                TextView textView4 = this.pairSpeakerSelectedText;
                Checks.checkNotNull(textView4);
                textView4.setText(R.string.text_pair_speaker_not_selected);
                TextView textView5 = this.pairSpeakerSelectedText;
                Checks.checkNotNull(textView5);
                textView5.setTextColor(-65536);
                this.stereoPairDevice = null;
                // autoSelectCompatibleSpeaker runs after isStereoLeft is set, because role 2 picks
                // the partner by side. ScrollOrTimeoutTask code 0 is posted on the ScrollView 500
                // ms later.
                if (isChecked) {
                    autoSelectCompatibleSpeaker(2);
                    ScrollView scrollView = this.scrollView;
                    Checks.checkNotNull(scrollView);
                    scrollView.postDelayed(new ScrollOrTimeoutTask(this, 0), 500L);
                }
                break;
            }
            // Subwoofer toggle: shows or hides the subwoofer select button, diagram spot and sound
            // icon, then always clears the chosen subwoofer and its texts.
            case R.id.btn_subwoofer: {
                boolean isChecked2 = !binding.switchSubwoofer.isChecked();
                binding.switchSubwoofer.setChecked(isChecked2);
                View view3 = this.subwooferButton;
                Checks.checkNotNull(view3);
                if (isChecked2) {
                    view3.setVisibility(0);
                    View view4 = this.layoutSpSubwoofer;
                    Checks.checkNotNull(view4);
                    view4.setVisibility(0);
                    ImageView imageView28 = this.soundSubwoofer;
                    Checks.checkNotNull(imageView28);
                    imageView28.setVisibility(0);
                } else {
                    view3.setVisibility(8);
                    View view5 = this.layoutSpSubwoofer;
                    Checks.checkNotNull(view5);
                    view5.setVisibility(8);
                    ImageView imageView29 = this.soundSubwoofer;
                    Checks.checkNotNull(imageView29);
                    imageView29.setVisibility(8);
                }
                // The subwoofer image hides on every flip, since no subwoofer is chosen right
                // afterwards. Only onSubwooferSelected shows it again.
                ImageView imageView30 = this.subwooferImage;
                Checks.checkNotNull(imageView30);
                imageView30.setVisibility(8);
                TextView textView6 = this.subwooferRoomText;
                Checks.checkNotNull(textView6);
                textView6.setText(R.string.text_select_speaker);
                TextView textView7 = this.subwooferSelectedText;
                Checks.checkNotNull(textView7);
                textView7.setText(R.string.text_subwoofer_not_selected);
                TextView textView8 = this.subwooferSelectedText;
                Checks.checkNotNull(textView8);
                textView8.setTextColor(-65536);
                this.subwooferDevice = null;
                if (isChecked2) {
                    autoSelectCompatibleSpeaker(3);
                    ScrollView scrollView2 = this.scrollView;
                    Checks.checkNotNull(scrollView2);
                    scrollView2.postDelayed(new ScrollOrTimeoutTask(this, 2), 500L);
                }
                break;
            }
            // Surround toggle: on starts in two-speaker mode with the pair-2 layout, both side
            // spots and both back sound icons. Off hides all surround views. Either way all three
            // surround fields and texts are reset before the role-0 auto pick.
            case R.id.btn_surround: {
                boolean isChecked3 = !binding.switchSurround.isChecked();
                binding.switchSurround.setChecked(isChecked3);
                View view6 = this.surroundTypeButton;
                Checks.checkNotNull(view6);
                if (isChecked3) {
                    view6.setVisibility(0);
                    View view7 = this.surroundPair1Layout;
                    Checks.checkNotNull(view7);
                    view7.setVisibility(8);
                    View view8 = this.surroundPair2Layout;
                    Checks.checkNotNull(view8);
                    view8.setVisibility(0);
                    TextView textView9 = this.surroundTypeText;
                    Checks.checkNotNull(textView9);
                    textView9.setText(R.string.text_use_2_surround_speakers);
                    this.useTwoSurrounds = true;
                    View view9 = this.layoutSpSurLeft;
                    Checks.checkNotNull(view9);
                    view9.setVisibility(0);
                    View view10 = this.layoutSpSurRight;
                    Checks.checkNotNull(view10);
                    view10.setVisibility(0);
                    View view11 = this.layoutSpSurCenter;
                    Checks.checkNotNull(view11);
                    view11.setVisibility(8);
                    ImageView imageView31 = this.soundSpLeftBack;
                    Checks.checkNotNull(imageView31);
                    imageView31.setVisibility(0);
                    ImageView imageView32 = this.soundSpRightBack;
                    Checks.checkNotNull(imageView32);
                    imageView32.setVisibility(0);
                } else {
                    view6.setVisibility(8);
                    View view12 = this.surroundPair1Layout;
                    Checks.checkNotNull(view12);
                    view12.setVisibility(8);
                    View view13 = this.surroundPair2Layout;
                    Checks.checkNotNull(view13);
                    view13.setVisibility(8);
                    View view14 = this.layoutSpSurLeft;
                    Checks.checkNotNull(view14);
                    view14.setVisibility(8);
                    View view15 = this.layoutSpSurRight;
                    Checks.checkNotNull(view15);
                    view15.setVisibility(8);
                    View view16 = this.layoutSpSurCenter;
                    Checks.checkNotNull(view16);
                    view16.setVisibility(8);
                    ImageView imageView33 = this.soundSpLeftBack;
                    Checks.checkNotNull(imageView33);
                    imageView33.setVisibility(8);
                    ImageView imageView34 = this.soundSpRightBack;
                    Checks.checkNotNull(imageView34);
                    imageView34.setVisibility(8);
                }
                ImageView imageView35 = this.soundSpCenterBack;
                Checks.checkNotNull(imageView35);
                imageView35.setVisibility(8);
                ImageView imageView36 = this.surCenterImage;
                Checks.checkNotNull(imageView36);
                imageView36.setVisibility(8);
                ImageView imageView37 = this.surLeftImage;
                Checks.checkNotNull(imageView37);
                imageView37.setVisibility(8);
                ImageView imageView38 = this.surRightImage;
                Checks.checkNotNull(imageView38);
                imageView38.setVisibility(8);
                TextView textView10 = this.surLeftRoomText;
                Checks.checkNotNull(textView10);
                textView10.setText(R.string.text_select_speaker);
                TextView textView11 = this.surRightRoomText;
                Checks.checkNotNull(textView11);
                textView11.setText(R.string.text_select_speaker);
                TextView textView12 = this.surSystemRoomText;
                Checks.checkNotNull(textView12);
                textView12.setText(R.string.text_select_speaker);
                TextView textView13 = this.surLeftSelectedText;
                Checks.checkNotNull(textView13);
                textView13.setText(R.string.text_sur_left_speaker_not_selected);
                TextView textView14 = this.surLeftSelectedText;
                Checks.checkNotNull(textView14);
                textView14.setTextColor(-65536);
                TextView textView15 = this.surRightSelectedText;
                Checks.checkNotNull(textView15);
                textView15.setText(R.string.text_sur_right_speaker_not_selected);
                TextView textView16 = this.surRightSelectedText;
                Checks.checkNotNull(textView16);
                textView16.setTextColor(-65536);
                TextView textView17 = this.surSpeakerSelectedText;
                Checks.checkNotNull(textView17);
                textView17.setText(R.string.text_sur_speaker_not_selected);
                TextView textView18 = this.surSpeakerSelectedText;
                Checks.checkNotNull(textView18);
                textView18.setTextColor(-65536);
                this.surLrDevice = null;
                this.surRightDevice = null;
                this.surLeftDevice = null;
                if (isChecked3) {
                    autoSelectCompatibleSpeaker(0);
                    ScrollView scrollView3 = this.scrollView;
                    Checks.checkNotNull(scrollView3);
                    scrollView3.postDelayed(new ScrollOrTimeoutTask(this, 1), 500L);
                }
                break;
            }
            default:
                return;
        }
        // Reached only by the three toggle cases, whose break leaves the switch. Every other case
        // has returned already.
        updateOkButtonAlpha();
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int i, KeyEvent event) {
        Checks.checkNotNullParameter(dialog, "dialog");
        Checks.checkNotNullParameter(event, "event");
        // Only the back key, code 4, on release, action 1 (ACTION_UP), goes to confirmExit. Other
        // keys and the key press itself return false.
        if (i != 4 || event.getAction() != 1) {
            return false;
        }
        confirmExit();
        // Returning true consumes the release, so the dialog's own back handling does not close it
        // before confirmExit has decided.
        return true;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflates the layout and checks each required view in a fixed order. It then builds the
        // binding, keeps the views the other methods use, sets this as click listener, and returns
        // a full-screen Dialog without a title that sends keys to onKey.
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        View inflate = layoutInflater.inflate(R.layout.fragment_mc_surround_build, null, false);
        // i names the view to report if a check fails. It starts as btn_back for the first check,
        // and each failed branch below replaces it. Example: with text_title missing and every
        // earlier view present, i becomes R.id.text_title.
        int i = R.id.btn_back;
        LinearLayout linearLayout = (LinearLayout) ViewFinder.findView(inflate, R.id.btn_back);
        if (linearLayout != null) {
            if (ViewFinder.findView(inflate, R.id.btn_ok) != null) {
                if (ViewFinder.findView(inflate, R.id.btn_select_stereo_pair) != null) {
                    if (ViewFinder.findView(inflate, R.id.btn_select_stereo_pair_master_position) != null) {
                        if (ViewFinder.findView(inflate, R.id.btn_select_subwoofer) != null) {
                            if (ViewFinder.findView(inflate, R.id.btn_select_surround_l) != null) {
                                if (ViewFinder.findView(inflate, R.id.btn_select_surround_lr) != null) {
                                    if (ViewFinder.findView(inflate, R.id.btn_select_surround_r) != null) {
                                        if (ViewFinder.findView(inflate, R.id.btn_select_surround_type) != null) {
                                            LinearLayout linearLayout9 = (LinearLayout) ViewFinder.findView(inflate, R.id.btn_stereo_pair);
                                            if (linearLayout9 != null) {
                                                LinearLayout linearLayout10 = (LinearLayout) ViewFinder.findView(inflate, R.id.btn_subwoofer);
                                                if (linearLayout10 != null) {
                                                    LinearLayout linearLayout11 = (LinearLayout) ViewFinder.findView(inflate, R.id.btn_surround);
                                                    if (linearLayout11 != null) {
                                                        if (ViewFinder.findView(inflate, R.id.img_room_photo) != null) {
                                                            if (ViewFinder.findView(inflate, R.id.layout_setting_header) != null) {
                                                                if (ViewFinder.findView(inflate, R.id.layout_stereo_pair) != null) {
                                                                    if (ViewFinder.findView(inflate, R.id.layout_stereo_pair_detail) != null) {
                                                                        if (ViewFinder.findView(inflate, R.id.layout_subwoofer) != null) {
                                                                            if (ViewFinder.findView(inflate, R.id.layout_surround) != null) {
                                                                                if (ViewFinder.findView(inflate, R.id.layout_surround_pair_1) != null) {
                                                                                    if (ViewFinder.findView(inflate, R.id.layout_surround_pair_2) != null) {
                                                                                        if (ViewFinder.findView(inflate, R.id.scrollView) != null) {
                                                                                            SwitchCompat switchCompat = (SwitchCompat) ViewFinder.findView(inflate, R.id.switch_stereo_pair);
                                                                                            if (switchCompat != null) {
                                                                                                SwitchCompat switchCompat2 = (SwitchCompat) ViewFinder.findView(inflate, R.id.switch_subwoofer);
                                                                                                if (switchCompat2 != null) {
                                                                                                    SwitchCompat switchCompat3 = (SwitchCompat) ViewFinder.findView(inflate, R.id.switch_surround);
                                                                                                    if (switchCompat3 != null) {
                                                                                                        if (ViewFinder.findView(inflate, R.id.text_pair_speaker_selected) != null) {
                                                                                                            if (ViewFinder.findView(inflate, R.id.text_stereo_pair_master_position) != null) {
                                                                                                                if (ViewFinder.findView(inflate, R.id.text_stereo_pair_room) != null) {
                                                                                                                    if (ViewFinder.findView(inflate, R.id.text_subwoofer_room) != null) {
                                                                                                                        if (ViewFinder.findView(inflate, R.id.text_subwoofer_selected) != null) {
                                                                                                                            if (ViewFinder.findView(inflate, R.id.text_surround_l_room) != null) {
                                                                                                                                if (ViewFinder.findView(inflate, R.id.text_surround_left_selected) != null) {
                                                                                                                                    if (ViewFinder.findView(inflate, R.id.text_surround_r_room) != null) {
                                                                                                                                        if (ViewFinder.findView(inflate, R.id.text_surround_right_selected) != null) {
                                                                                                                                            if (ViewFinder.findView(inflate, R.id.text_surround_speaker_selected) != null) {
                                                                                                                                                if (ViewFinder.findView(inflate, R.id.text_surround_system_room) != null) {
                                                                                                                                                    if (ViewFinder.findView(inflate, R.id.text_surround_type) != null) {
                                                                                                                                                        TextView textView14 = (TextView) ViewFinder.findView(inflate, R.id.text_title);
                                                                                                                                                        if (textView14 != null) {
                                                                                                                                                            View findView = ViewFinder.findView(inflate, R.id.view_mc_surround);
                                                                                                                                                            if (findView != null) {
                                                                                                                                                                DeviceConfigLoader.bind(findView);
                                                                                                                                                                View findView2 = ViewFinder.findView(inflate, R.id.view_subwoofer_separator);
                                                                                                                                                                if (findView2 != null) {
                                                                                                                                                                    // The inflated root must be a LinearLayout. It
                                                                                                                                                                    // becomes both the binding root and fragmentView.
                                                                                                                                                                    LinearLayout root = (LinearLayout) inflate;
                                                                                                                                                                    // Only the back row, the three toggle rows, the
                                                                                                                                                                    // three switches, the title and the subwoofer
                                                                                                                                                                    // separator go into the binding. Everything else is
                                                                                                                                                                    // looked up below and kept in fields.
                                                                                                                                                                    binding = new SurroundBuildBinding(root, linearLayout, linearLayout9, linearLayout10, linearLayout11, switchCompat, switchCompat2, switchCompat3, textView14, findView2);
                                                                                                                                                                    // fragmentView is set before the lookups that
                                                                                                                                                                    // follow, all of which read it, and the snackbars in
                                                                                                                                                                    // other methods use it as their anchor.
                                                                                                                                                                    this.fragmentView = root;
                                                                                                                                                                    ViewUtils.setLayoutSize(root, -1, -1);
                                                                                                                                                                    binding.backButton.setOnClickListener(this);
                                                                                                                                                                    View root3 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root3);
                                                                                                                                                                    this.roomPhoto = (ImageView) root3.findViewById(R.id.img_room_photo);
                                                                                                                                                                    View root4 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root4);
                                                                                                                                                                    View findViewById = root4.findViewById(R.id.view_mc_surround);
                                                                                                                                                                    this.layoutSpCenter = findViewById.findViewById(R.id.layout_sp_center);
                                                                                                                                                                    this.layoutSpSingle = findViewById.findViewById(R.id.layout_sp_single);
                                                                                                                                                                    this.layoutSpSubwoofer = findViewById.findViewById(R.id.layout_sp_subwoofer);
                                                                                                                                                                    this.layoutSpLeft = findViewById.findViewById(R.id.layout_sp_left);
                                                                                                                                                                    this.layoutSpRight = findViewById.findViewById(R.id.layout_sp_right);
                                                                                                                                                                    this.layoutSpSurLeft = findViewById.findViewById(R.id.layout_sp_sur_left);
                                                                                                                                                                    this.layoutSpSurRight = findViewById.findViewById(R.id.layout_sp_sur_right);
                                                                                                                                                                    this.layoutSpSurCenter = findViewById.findViewById(R.id.layout_sp_sur_center);
                                                                                                                                                                    this.masterFrontSpeakers = findViewById.findViewById(R.id.view_master_front_speakers);
                                                                                                                                                                    findViewById.findViewById(R.id.view_master_front_speakers_light);
                                                                                                                                                                    this.tvImage = (ImageView) findViewById.findViewById(R.id.img_tv);
                                                                                                                                                                    findViewById.findViewById(R.id.img_chair);
                                                                                                                                                                    this.masterImage = (ImageView) findViewById.findViewById(R.id.img_master);
                                                                                                                                                                    findViewById.findViewById(R.id.img_sp_single);
                                                                                                                                                                    ImageView imageView3 = (ImageView) findViewById.findViewById(R.id.img_sp_subwoofer);
                                                                                                                                                                    this.subwooferImage = imageView3;
                                                                                                                                                                    Checks.checkNotNull(imageView3);
                                                                                                                                                                    // The speaker images start invisible rather than
                                                                                                                                                                    // gone, so the diagram keeps its shape until a
                                                                                                                                                                    // selection shows them.
                                                                                                                                                                    imageView3.setVisibility(4);
                                                                                                                                                                    ImageView imageView4 = (ImageView) findViewById.findViewById(R.id.img_sp_left);
                                                                                                                                                                    this.leftSpImage = imageView4;
                                                                                                                                                                    Checks.checkNotNull(imageView4);
                                                                                                                                                                    imageView4.setVisibility(4);
                                                                                                                                                                    ImageView imageView5 = (ImageView) findViewById.findViewById(R.id.img_sp_right);
                                                                                                                                                                    this.rightSpImage = imageView5;
                                                                                                                                                                    Checks.checkNotNull(imageView5);
                                                                                                                                                                    imageView5.setVisibility(4);
                                                                                                                                                                    ImageView imageView6 = (ImageView) findViewById.findViewById(R.id.img_sp_sur_left);
                                                                                                                                                                    this.surLeftImage = imageView6;
                                                                                                                                                                    Checks.checkNotNull(imageView6);
                                                                                                                                                                    imageView6.setVisibility(4);
                                                                                                                                                                    ImageView imageView7 = (ImageView) findViewById.findViewById(R.id.img_sp_sur_right);
                                                                                                                                                                    this.surRightImage = imageView7;
                                                                                                                                                                    Checks.checkNotNull(imageView7);
                                                                                                                                                                    imageView7.setVisibility(4);
                                                                                                                                                                    ImageView imageView8 = (ImageView) findViewById.findViewById(R.id.img_sp_sur_center);
                                                                                                                                                                    this.surCenterImage = imageView8;
                                                                                                                                                                    Checks.checkNotNull(imageView8);
                                                                                                                                                                    imageView8.setVisibility(4);
                                                                                                                                                                    findViewById.findViewById(R.id.img_sp_single_light);
                                                                                                                                                                    // These are the light views whose ids
                                                                                                                                                                    // startBlinkAnimation compares to choose an animator
                                                                                                                                                                    // slot.
                                                                                                                                                                    this.subwooferLightImage = (ImageView) findViewById.findViewById(R.id.img_sp_subwoofer_light);
                                                                                                                                                                    this.leftLightImage = (ImageView) findViewById.findViewById(R.id.img_sp_left_light);
                                                                                                                                                                    this.rightLightImage = (ImageView) findViewById.findViewById(R.id.img_sp_right_light);
                                                                                                                                                                    this.surLeftLightImage = (ImageView) findViewById.findViewById(R.id.img_sp_sur_left_light);
                                                                                                                                                                    this.surRightLightImage = (ImageView) findViewById.findViewById(R.id.img_sp_sur_right_light);
                                                                                                                                                                    this.surCenterLightImage = (ImageView) findViewById.findViewById(R.id.img_sp_sur_center_light);
                                                                                                                                                                    this.soundSpLeftFront = (ImageView) findViewById.findViewById(R.id.img_sound_sp_l_f);
                                                                                                                                                                    this.soundSpLeftBack = (ImageView) findViewById.findViewById(R.id.img_sound_sp_l_b);
                                                                                                                                                                    this.soundSpRightFront = (ImageView) findViewById.findViewById(R.id.img_sound_sp_r_f);
                                                                                                                                                                    this.soundSpRightBack = (ImageView) findViewById.findViewById(R.id.img_sound_sp_r_b);
                                                                                                                                                                    this.soundSpCenterFront = (ImageView) findViewById.findViewById(R.id.img_sound_sp_c_f);
                                                                                                                                                                    this.soundSpCenterBack = (ImageView) findViewById.findViewById(R.id.img_sound_sp_c_b);
                                                                                                                                                                    this.soundSubwoofer = (ImageView) findViewById.findViewById(R.id.img_sound_sub);
                                                                                                                                                                    View root5 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root5);
                                                                                                                                                                    this.scrollView = (ScrollView) root5.findViewById(R.id.scrollView);
                                                                                                                                                                    View root6 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root6);
                                                                                                                                                                    this.stereoPairLayout = root6.findViewById(R.id.layout_stereo_pair);
                                                                                                                                                                    View root7 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root7);
                                                                                                                                                                    this.stereoPairDetailLayout = root7.findViewById(R.id.layout_stereo_pair_detail);
                                                                                                                                                                    View root8 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root8);
                                                                                                                                                                    this.surroundPair2Layout = root8.findViewById(R.id.layout_surround_pair_2);
                                                                                                                                                                    View root9 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root9);
                                                                                                                                                                    this.surroundPair1Layout = root9.findViewById(R.id.layout_surround_pair_1);
                                                                                                                                                                    View root10 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root10);
                                                                                                                                                                    this.subwooferLayout = root10.findViewById(R.id.layout_subwoofer);
                                                                                                                                                                    View root11 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root11);
                                                                                                                                                                    this.surroundLayout = root11.findViewById(R.id.layout_surround);
                                                                                                                                                                    // The three toggle rows and all select buttons route
                                                                                                                                                                    // to onClick. surroundTypeButton and subwooferButton
                                                                                                                                                                    // are also kept in fields because the toggles show
                                                                                                                                                                    // and hide them.
                                                                                                                                                                    binding.stereoPairButton.setOnClickListener(this);
                                                                                                                                                                    binding.subwooferButton.setOnClickListener(this);
                                                                                                                                                                    binding.surroundButton.setOnClickListener(this);
                                                                                                                                                                    View root12 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root12);
                                                                                                                                                                    View findViewById2 = root12.findViewById(R.id.btn_select_stereo_pair_master_position);
                                                                                                                                                                    Checks.checkNotNull(findViewById2);
                                                                                                                                                                    findViewById2.setOnClickListener(this);
                                                                                                                                                                    View root13 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root13);
                                                                                                                                                                    View findViewById3 = root13.findViewById(R.id.btn_select_stereo_pair);
                                                                                                                                                                    Checks.checkNotNull(findViewById3);
                                                                                                                                                                    findViewById3.setOnClickListener(this);
                                                                                                                                                                    View root14 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root14);
                                                                                                                                                                    View findViewById4 = root14.findViewById(R.id.btn_select_surround_type);
                                                                                                                                                                    this.surroundTypeButton = findViewById4;
                                                                                                                                                                    Checks.checkNotNull(findViewById4);
                                                                                                                                                                    findViewById4.setOnClickListener(this);
                                                                                                                                                                    View root15 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root15);
                                                                                                                                                                    View findViewById5 = root15.findViewById(R.id.btn_select_surround_l);
                                                                                                                                                                    Checks.checkNotNull(findViewById5);
                                                                                                                                                                    findViewById5.setOnClickListener(this);
                                                                                                                                                                    View root16 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root16);
                                                                                                                                                                    View findViewById6 = root16.findViewById(R.id.btn_select_surround_r);
                                                                                                                                                                    Checks.checkNotNull(findViewById6);
                                                                                                                                                                    findViewById6.setOnClickListener(this);
                                                                                                                                                                    View root17 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root17);
                                                                                                                                                                    View findViewById7 = root17.findViewById(R.id.btn_select_surround_lr);
                                                                                                                                                                    Checks.checkNotNull(findViewById7);
                                                                                                                                                                    findViewById7.setOnClickListener(this);
                                                                                                                                                                    View root18 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root18);
                                                                                                                                                                    View findViewById8 = root18.findViewById(R.id.btn_select_subwoofer);
                                                                                                                                                                    this.subwooferButton = findViewById8;
                                                                                                                                                                    Checks.checkNotNull(findViewById8);
                                                                                                                                                                    findViewById8.setOnClickListener(this);
                                                                                                                                                                    View root19 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root19);
                                                                                                                                                                    this.stereoMasterPositionText = (TextView) root19.findViewById(R.id.text_stereo_pair_master_position);
                                                                                                                                                                    View root20 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root20);
                                                                                                                                                                    this.stereoRoomText = (TextView) root20.findViewById(R.id.text_stereo_pair_room);
                                                                                                                                                                    View root21 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root21);
                                                                                                                                                                    this.surroundTypeText = (TextView) root21.findViewById(R.id.text_surround_type);
                                                                                                                                                                    View root22 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root22);
                                                                                                                                                                    this.surLeftRoomText = (TextView) root22.findViewById(R.id.text_surround_l_room);
                                                                                                                                                                    View root23 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root23);
                                                                                                                                                                    this.surRightRoomText = (TextView) root23.findViewById(R.id.text_surround_r_room);
                                                                                                                                                                    View root24 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root24);
                                                                                                                                                                    this.surSystemRoomText = (TextView) root24.findViewById(R.id.text_surround_system_room);
                                                                                                                                                                    View root25 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root25);
                                                                                                                                                                    this.subwooferRoomText = (TextView) root25.findViewById(R.id.text_subwoofer_room);
                                                                                                                                                                    View root26 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root26);
                                                                                                                                                                    this.pairSpeakerSelectedText = (TextView) root26.findViewById(R.id.text_pair_speaker_selected);
                                                                                                                                                                    View root27 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root27);
                                                                                                                                                                    this.surLeftSelectedText = (TextView) root27.findViewById(R.id.text_surround_left_selected);
                                                                                                                                                                    View root28 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root28);
                                                                                                                                                                    this.surRightSelectedText = (TextView) root28.findViewById(R.id.text_surround_right_selected);
                                                                                                                                                                    View root29 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root29);
                                                                                                                                                                    this.surSpeakerSelectedText = (TextView) root29.findViewById(R.id.text_surround_speaker_selected);
                                                                                                                                                                    View root30 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root30);
                                                                                                                                                                    this.subwooferSelectedText = (TextView) root30.findViewById(R.id.text_subwoofer_selected);
                                                                                                                                                                    View root31 = this.fragmentView;
                                                                                                                                                                    Checks.checkNotNull(root31);
                                                                                                                                                                    View findViewById9 = root31.findViewById(R.id.btn_ok);
                                                                                                                                                                    // okButton is kept so updateOkButtonAlpha can dim or
                                                                                                                                                                    // light it.
                                                                                                                                                                    this.okButton = findViewById9;
                                                                                                                                                                    Checks.checkNotNull(findViewById9);
                                                                                                                                                                    findViewById9.setOnClickListener(this);
                                                                                                                                                                    Dialog dialog = new Dialog(requireActivity(), R.style.PanelDialogTheme);
                                                                                                                                                                    // requestWindowFeature(1) is FEATURE_NO_TITLE. The
                                                                                                                                                                    // key listener sends the back key to onKey, so
                                                                                                                                                                    // leaving goes through confirmExit.
                                                                                                                                                                    dialog.requestWindowFeature(1);
                                                                                                                                                                    View root32 = this.fragmentView;
                                                                                                                                                                    ViewUtils.setWindowParams(ViewUtils.createWindowParams(root32, -1, -1, dialog, root32), -1, -1, dialog, 32);
                                                                                                                                                                    dialog.setOnKeyListener(this);
                                                                                                                                                                    return dialog;
                                                                                                                                                                }
                                                                                                                                                                i = R.id.view_subwoofer_separator;
                                                                                                                                                            } else {
                                                                                                                                                                i = R.id.view_mc_surround;
                                                                                                                                                            }
                                                                                                                                                        } else {
                                                                                                                                                            i = R.id.text_title;
                                                                                                                                                        }
                                                                                                                                                    } else {
                                                                                                                                                        i = R.id.text_surround_type;
                                                                                                                                                    }
                                                                                                                                                } else {
                                                                                                                                                    i = R.id.text_surround_system_room;
                                                                                                                                                }
                                                                                                                                            } else {
                                                                                                                                                i = R.id.text_surround_speaker_selected;
                                                                                                                                            }
                                                                                                                                        } else {
                                                                                                                                            i = R.id.text_surround_right_selected;
                                                                                                                                        }
                                                                                                                                    } else {
                                                                                                                                        i = R.id.text_surround_r_room;
                                                                                                                                    }
                                                                                                                                } else {
                                                                                                                                    i = R.id.text_surround_left_selected;
                                                                                                                                }
                                                                                                                            } else {
                                                                                                                                i = R.id.text_surround_l_room;
                                                                                                                            }
                                                                                                                        } else {
                                                                                                                            i = R.id.text_subwoofer_selected;
                                                                                                                        }
                                                                                                                    } else {
                                                                                                                        i = R.id.text_subwoofer_room;
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    i = R.id.text_stereo_pair_room;
                                                                                                                }
                                                                                                            } else {
                                                                                                                i = R.id.text_stereo_pair_master_position;
                                                                                                            }
                                                                                                        } else {
                                                                                                            i = R.id.text_pair_speaker_selected;
                                                                                                        }
                                                                                                    } else {
                                                                                                        i = R.id.switch_surround;
                                                                                                    }
                                                                                                } else {
                                                                                                    i = R.id.switch_subwoofer;
                                                                                                }
                                                                                            } else {
                                                                                                i = R.id.switch_stereo_pair;
                                                                                            }
                                                                                        } else {
                                                                                            i = R.id.scrollView;
                                                                                        }
                                                                                    } else {
                                                                                        i = R.id.layout_surround_pair_2;
                                                                                    }
                                                                                } else {
                                                                                    i = R.id.layout_surround_pair_1;
                                                                                }
                                                                            } else {
                                                                                i = R.id.layout_surround;
                                                                            }
                                                                        } else {
                                                                            i = R.id.layout_subwoofer;
                                                                        }
                                                                    } else {
                                                                        i = R.id.layout_stereo_pair_detail;
                                                                    }
                                                                } else {
                                                                    i = R.id.layout_stereo_pair;
                                                                }
                                                            } else {
                                                                i = R.id.layout_setting_header;
                                                            }
                                                        } else {
                                                            i = R.id.img_room_photo;
                                                        }
                                                    } else {
                                                        i = R.id.btn_surround;
                                                    }
                                                } else {
                                                    i = R.id.btn_subwoofer;
                                                }
                                            } else {
                                                i = R.id.btn_stereo_pair;
                                            }
                                        } else {
                                            i = R.id.btn_select_surround_type;
                                        }
                                    } else {
                                        i = R.id.btn_select_surround_r;
                                    }
                                } else {
                                    i = R.id.btn_select_surround_lr;
                                }
                            } else {
                                i = R.id.btn_select_surround_l;
                            }
                        } else {
                            i = R.id.btn_select_subwoofer;
                        }
                    } else {
                        i = R.id.btn_select_stereo_pair_master_position;
                    }
                } else {
                    i = R.id.btn_select_stereo_pair;
                }
            } else {
                i = R.id.btn_ok;
            }
        }
        // Reached only when a check failed. getResourceName gives the package:id/name form, so the
        // message names the missing view.
        String resourceName = inflate.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
