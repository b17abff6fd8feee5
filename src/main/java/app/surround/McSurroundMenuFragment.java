/*
 * Runs the surround and stereo pairing menu for one room, shown as a full-size panel dialog.
 * onCreateDialog inflates the layout, fails fast if any expected view is missing and wires its
 * buttons to onClick. onResume then fills in the labels and the room photo and calls updateViews
 * and updatePreview, which decide from currentZone which rows are visible. onClick turns taps into
 * child dialogs (build, sound, info), into confirmation alerts whose buttons call back through
 * MenuCallback, or into speaker tests sent through deviceManager after sendUpdateRequests. Release
 * outcomes arrive in onReleaseResult, which closes the progress dialog, logs to analytics and, on
 * failure, lists the failed speakers through showBuildError.
 */
package app.surround;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.nowplaying.DialogDismissListener;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalratix.av.musiccastcontroller.R;

import app.settings.AlphaAnimatorListener;
import app.settings.DialogClickListener2;
import app.settings.Helpers;

import app.json.ErrorCode;

import app.rooms.SurroundSpeakerLayout;
import app.rooms.Checks;
import app.rooms.DeviceCommander;

import app.views.ViewFinder;

import app.analytics2.AnalyticsHelper;

import app.model.ChannelSettings;
import app.model.RoomInfo;

import app.search.AlertDialogFragment;

import app.ui2.CustomProgressDialog;

import app.binding.ThreeLabelRowBinding;

import app.ui.util.UiHelper;

import app.util.StringUtils;

import app.alexa.ViewUtils;

import app.devices.DeviceConfigLoader;

import app.base.ManagedFragment;

/**
 * Reads currentZone, controlUrl, zoneNumber and deviceManager from the ManagedFragment base and,
 * of that inherited state, writes only fragmentView. A single onClick serves every view registered
 * with this fragment as its listener.
 */
public final class McSurroundMenuFragment extends ManagedFragment implements View.OnClickListener {
	public static final int DEFAULT_ZONE = 0;
    /**
     * Progress dialog that onPause and onReleaseResult dismiss only when it is non-null and
     * showing, so it may stay null throughout.
     */
    public CustomProgressDialog menuDialog;
    
    /**
     * Created in onCreate with id 19 from requireActivity(). onReleaseResult logs release outcomes
     * through its second member, cast to FirebaseAnalytics.
     */
    public AnalyticsHelper analyticsTracker;
    /**
     * Created in onCreate with id 20. showBuildError records the "-6"-prefixed error code and the
     * room model through it.
     */
    public AnalyticsHelper buildRequester;
    /**
     * Built in onCreateDialog and written by onResume, so the dialog must exist before onResume
     * reads these text fields.
     */
    public ThreeLabelRowBinding binding;
    /**
     * Processing row and its label, shown only while currentZone is busy. Tapping the row asks
     * whether to stop the running process.
     */
    public View processingView;
    public TextView processingText;
    /**
     * updateViews sets the visibility of these four controls together in each branch. A control
     * missing from a branch keeps whatever visibility it had before.
     */
    public View setupSurroundButton;
    public View disbandButton;
    public View surroundInfoButton;
    public View soundSettingButton;
    /**
     * Filled in onResume from a cached room image, falling back to img_room_00 when none loads.
     */
    public ImageView roomPhotoView;
    /**
     * Options heading, made visible only in the master-room branch of updateViews.
     */
    public TextView sectionOptionText;
    /**
     * Bound to the main looper. onPause and onReleaseResult clear every callback and message on it
     * with removeCallbacksAndMessages(null).
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TaskRunnable pendingTask = new TaskRunnable(0, this);
    /**
     * At most one pulse runs at a time: pulsePreview cancels the previous animator before
     * replacing it, and onPause ends a running one.
     */
    public ValueAnimator pulseAnimator;
    /**
     * Holds the speaker slots (stereo left and right, surround left, right and centre, subwoofer)
     * and their indicator views. onClick, sendUpdateRequests and showBuildError read its device
     * fields, and any slot may be null.
     */
    public final SurroundSpeakerLayout previewUpdater = new SurroundSpeakerLayout();
    /**
     * Stays true until updateViews runs once with the fragment's own controlUrl. While it is true,
     * a linked room does not close the menu.
     */
    public boolean initialCheck = true;

    @Override
    public final void onPause() {
        super.onPause();
        // Stops everything this menu started on screen (queued handler work, the progress dialog
        // and the speaker pulse), so none of it outlives the visible fragment.
        handler.removeCallbacksAndMessages(null);
        Dialog dialog = menuDialog;
        if (dialog != null && dialog.isShowing()) {
            menuDialog.dismiss();
        }
        ValueAnimator valueAnimator = pulseAnimator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            // end() rather than cancel() jumps the animator to its final value and runs the end
            // callback of its AnimationListener before the fragment pauses.
            pulseAnimator.end();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Room label first, then the two description lines. A room flagged as surround-pair master
        // gets the surround texts; any other room gets the stereo texts.
        binding.textRightBottom.setText(currentZone.getRoomLabel(false));
        if (currentZone.getPairFlag("master_surround_pair")) {
            binding.textLeftTop.setText(R.string.text_surround_build_desc_surr);
            binding.textLeftBottom.setText(R.string.text_surround_release_desc_surr);
        } else {
            binding.textLeftTop.setText(R.string.text_surround_build_desc_stereo);
            binding.textLeftBottom.setText(R.string.text_surround_release_desc_stereo);
        }
        String str = controlUrl;
        int i = zoneNumber;
        // The room photo is loaded only while the fragment is attached, because loadRoomImage is
        // given the activity.
        if (getActivity() != null && Checks.areEqual(controlUrl, str) && zoneNumber == i) {
            RoomInfo roomInfo = currentZone;
            // The zone value falls back to 0 when the room or its input map is missing; it becomes
            // part of the image cache key.
            int currentZoneValue = (roomInfo == null || roomInfo.inputMap == null) ? 0 : currentZone.inputMap.getZoneValue(currentZone.zoneIndex);
            // The cache key joins the holder's key, the zone number and the zone value as text.
            // For key "abc", zone 1 and value 64 it is "abc164".
            String str2 = currentZone.controlUrlHolder.getCacheKey() + zoneNumber + currentZoneValue;
            boolean z = true;
            // Only a zone value of exactly 64 sets the flag passed to loadRoomImage.
            if (currentZoneValue != 64) {
                z = false;
            }
            Bitmap decodeFile = Checks.loadRoomImage(getActivity(), str2, z);
            if (decodeFile != null) {
                roomPhotoView.setImageBitmap(decodeFile);
            } else {
                roomPhotoView.setImageResource(R.drawable.img_room_00);
            }
        }
        // Visibility is set first, then the speaker preview. Both read currentZone, so it must be
        // set before onResume.
        updateViews(controlUrl);
        updatePreview(controlUrl);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the view becomes the dialog's content further down.
        View inflate = requireActivity().getLayoutInflater().inflate(R.layout.fragment_mc_surround_menu, null, false);
        // i always holds the id being looked up, so the exception at the end names the first
        // missing view. Each lookup runs only if every earlier one succeeded.
        int i = R.id.btn_back;
        LinearLayout linearLayout = (LinearLayout) ViewFinder.findView(inflate, R.id.btn_back);
        if (linearLayout != null) {
            i = R.id.btn_disband_network_speakers;
            LinearLayout linearLayout2 = (LinearLayout) ViewFinder.findView(inflate, R.id.btn_disband_network_speakers);
            if (linearLayout2 != null) {
                i = R.id.btn_mc_surround_info;
                LinearLayout linearLayout3 = (LinearLayout) ViewFinder.findView(inflate, R.id.btn_mc_surround_info);
                if (linearLayout3 != null) {
                    i = R.id.btn_musiccast_surround_website;
                    LinearLayout linearLayout4 = (LinearLayout) ViewFinder.findView(inflate, R.id.btn_musiccast_surround_website);
                    if (linearLayout4 != null) {
                        i = R.id.btn_setup_surround;
                        LinearLayout linearLayout5 = (LinearLayout) ViewFinder.findView(inflate, R.id.btn_setup_surround);
                        if (linearLayout5 != null) {
                            i = R.id.btn_sound_setting;
                            LinearLayout linearLayout6 = (LinearLayout) ViewFinder.findView(inflate, R.id.btn_sound_setting);
                            if (linearLayout6 != null) {
                                i = R.id.img_room_photo;
                                ShapeableImageView shapeableImageView = (ShapeableImageView) ViewFinder.findView(inflate, R.id.img_room_photo);
                                if (shapeableImageView != null) {
                                    i = R.id.layout_setting_header;
                                    FrameLayout frameLayout = (FrameLayout) ViewFinder.findView(inflate, R.id.layout_setting_header);
                                    if (frameLayout != null) {
                                        i = R.id.scrollView;
                                        ScrollView scrollView = (ScrollView) ViewFinder.findView(inflate, R.id.scrollView);
                                        if (scrollView != null) {
                                            i = R.id.section_option;
                                            TextView textView = (TextView) ViewFinder.findView(inflate, R.id.section_option);
                                            if (textView != null) {
                                                i = R.id.text_mc_surround_stereo_settings;
                                                TextView textView2 = (TextView) ViewFinder.findView(inflate, R.id.text_mc_surround_stereo_settings);
                                                if (textView2 != null) {
                                                    i = R.id.text_mcss_build_desc;
                                                    TextView textView3 = (TextView) ViewFinder.findView(inflate, R.id.text_mcss_build_desc);
                                                    if (textView3 != null) {
                                                        i = R.id.text_mcss_release_desc;
                                                        TextView textView4 = (TextView) ViewFinder.findView(inflate, R.id.text_mcss_release_desc);
                                                        if (textView4 != null) {
                                                            i = R.id.text_surround_processing;
                                                            TextView textView5 = (TextView) ViewFinder.findView(inflate, R.id.text_surround_processing);
                                                            if (textView5 != null) {
                                                                i = R.id.text_title;
                                                                TextView textView6 = (TextView) ViewFinder.findView(inflate, R.id.text_title);
                                                                if (textView6 != null) {
                                                                    i = R.id.view_mc_surround;
                                                                    View findView = ViewFinder.findView(inflate, R.id.view_mc_surround);
                                                                    if (findView != null) {
                                                                        DeviceConfigLoader.bind(findView);
                                                                        i = R.id.view_surround_processing;
                                                                        LinearLayout linearLayout7 = (LinearLayout) ViewFinder.findView(inflate, R.id.view_surround_processing);
                                                                        if (linearLayout7 != null) {
                                                                            // The binding keeps only the root, the back button
                                                                            // and three of the text views. The other lookups
                                                                            // serve only to prove that those views exist.
                                                                            binding = new ThreeLabelRowBinding((LinearLayout) inflate, linearLayout, textView3, textView4, textView6);
                                                                            // Inherited field that snackbars, updateViews and
                                                                            // the button lookups below all read. It has to be
                                                                            // assigned here before any of them run.
                                                                            fragmentView = inflate;
                                                                            // -1 is the value Android uses for MATCH_PARENT; the
                                                                            // same pair goes to the dialog layout calls below.
                                                                            ViewUtils.setSize((LinearLayout) inflate, -1, -1);
                                                                            binding.linearLayout.setOnClickListener(this);
                                                                            View view = fragmentView;
                                                                            // Repeating requireNonNull for each lookup means a
                                                                            // missing control fails here, at dialog creation,
                                                                            // rather than later in onClick or updateViews.
                                                                            Checks.requireNonNull(view);
                                                                            setupSurroundButton = view.findViewById(R.id.btn_setup_surround);
                                                                            Checks.requireNonNull(setupSurroundButton);
                                                                            setupSurroundButton.setOnClickListener(this);
                                                                            View view2 = fragmentView;
                                                                            Checks.requireNonNull(view2);
                                                                            view2.findViewById(R.id.btn_musiccast_surround_website).setOnClickListener(this);
                                                                            View view3 = fragmentView;
                                                                            Checks.requireNonNull(view3);
                                                                            disbandButton = view3.findViewById(R.id.btn_disband_network_speakers);
                                                                            Checks.requireNonNull(disbandButton);
                                                                            disbandButton.setOnClickListener(this);
                                                                            View view4 = fragmentView;
                                                                            Checks.requireNonNull(view4);
                                                                            processingView = view4.findViewById(R.id.view_surround_processing);
                                                                            Checks.requireNonNull(processingView);
                                                                            processingView.setOnClickListener(this);
                                                                            View view5 = fragmentView;
                                                                            Checks.requireNonNull(view5);
                                                                            // processingText, sectionOptionText and
                                                                            // roomPhotoView get no null check here; updateViews
                                                                            // checks the first two when it uses them.
                                                                            processingText = (TextView) view5.findViewById(R.id.text_surround_processing);
                                                                            View view6 = fragmentView;
                                                                            Checks.requireNonNull(view6);
                                                                            sectionOptionText = (TextView) view6.findViewById(R.id.section_option);
                                                                            View view7 = fragmentView;
                                                                            Checks.requireNonNull(view7);
                                                                            soundSettingButton = view7.findViewById(R.id.btn_sound_setting);
                                                                            Checks.requireNonNull(soundSettingButton);
                                                                            soundSettingButton.setOnClickListener(this);
                                                                            View view8 = fragmentView;
                                                                            Checks.requireNonNull(view8);
                                                                            surroundInfoButton = view8.findViewById(R.id.btn_mc_surround_info);
                                                                            Checks.requireNonNull(surroundInfoButton);
                                                                            surroundInfoButton.setOnClickListener(this);
                                                                            View view9 = fragmentView;
                                                                            Checks.requireNonNull(view9);
                                                                            roomPhotoView = (ImageView) view9.findViewById(R.id.img_room_photo);
                                                                            View view10 = fragmentView;
                                                                            SurroundSpeakerLayout surroundSpeakerLayout = previewUpdater;
                                                                            // Passes this fragment as the third argument. Within
                                                                            // this method, none of the speaker ids that onClick
                                                                            // handles (btn_master, btn_sub, btn_sp_*) get a
                                                                            // listener.
                                                                            surroundSpeakerLayout.initViews(view10, true, this);
                                                                            // A plain Dialog built here, so that
                                                                            // PanelDialogTheme applies to it.
                                                                            Dialog dialog = new Dialog(requireActivity(), (int) R.style.PanelDialogTheme);
                                                                            // 1 is Window.FEATURE_NO_TITLE, which has to be
                                                                            // requested before the content is set.
                                                                            dialog.requestWindowFeature(1);
                                                                            View view11 = fragmentView;
                                                                            View prepareLayout = ViewUtils.prepareLayout(view11, -1, -1, dialog, view11);
                                                                            ViewUtils.applyWindowParams(prepareLayout, -1, -1, dialog, 32);
                                                                            return dialog;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nested lookups returned null. getResourceName turns the id
        // held in i into its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onClick(View view) {
        // The bundle is filled before dispatch and reused by the info and sound dialogs.
        // currentZone must be non-null for every tap, the back button included.
        Checks.checkParameterIsNotNull(view, "v");
        Bundle extras = new Bundle();
        RoomInfo roomInfo = currentZone;
        Checks.requireNonNull(roomInfo);
        extras.putString("key_control_url", roomInfo.controlUrlHolder.getUrl());
        extras.putInt("key_zone_num", zoneNumber);
        switch (view.getId()) {
        	// The shown-check keeps a second info, build or sound dialog from stacking on one that
        	// is already open.
        	case R.id.btn_mc_surround_info:
        		if (!isSurroundFragmentShown()) {
	            	SurroundInfoDialogFragment surroundInfoFragment = new SurroundInfoDialogFragment();
	            	surroundInfoFragment.setArguments(extras);
	            	surroundInfoFragment.show(getParentFragmentManager(), "McSurroundInfoFragment");
        		}
        		break;
        	
        	case R.id.btn_setup_surround:
        		if (!isSurroundFragmentShown()) {
        			RoomInfo roomInfo2 = currentZone;
        			Checks.requireNonNull(roomInfo2);
        			// A slave speaker cannot start a new setup. The alert offers a reset instead,
        			// and its OK handler receives the room through DialogClickListener2 with code
        			// 14.
        			if (roomInfo2.isSlaveSpeakerRole()) {
	                	RoomInfo roomInfo3 = currentZone;
	                	Checks.requireNonNull(roomInfo3);
	                	AlertDialogFragment alertDialogFragment = new AlertDialogFragment(getActivity());
	                    alertDialogFragment.setTitle(R.string.text_reset_this_speaker_setting);
	            		alertDialogFragment.setMessage(R.string.text_reset_not_available_mc_surround_setting_desc);
	                    alertDialogFragment.setPositiveButton(R.string.text_ok, new DialogClickListener2(this, 14, roomInfo3));
	                    alertDialogFragment.setNegativeButton(R.string.text_cancel, new DialogDismissListener(16));
	                    alertDialogFragment.show(getParentFragmentManager(), "");
	                } else {
		            	showBuildFragment();
        			}
        		}
        		break;
        		
        	case R.id.btn_disband_network_speakers:
                // Disband has no shown-check. OK runs MenuCallback with code 3, and the message
                // depends on whether the room is a surround-pair or a stereo-pair master.
                AlertDialogFragment alertDialogFragment2 = new AlertDialogFragment(getActivity());
                alertDialogFragment2.setTitle(R.string.text_release_network_speakers);
                RoomInfo roomInfo4 = currentZone;
                Checks.requireNonNull(roomInfo4);
                int n = R.string.text_release_network_speakers_stereo_desc;
                if (roomInfo4.getPairFlag("master_surround_pair")) {
                    n = R.string.text_release_network_speakers_surr_desc;
                }
                alertDialogFragment2.setMessage(n);
                alertDialogFragment2.setPositiveButton(R.string.text_ok, new MenuCallback(this, 3));
                alertDialogFragment2.setNegativeButton(R.string.text_cancel, new DialogDismissListener(15));
                alertDialogFragment2.show(getParentFragmentManager(), "");
                return;
            
        	case R.id.view_surround_processing:
                // The title follows the running process: building shows the processing text and
                // anything else the releasing text, matching the label set in updateViews.
                RoomInfo roomInfo5 = currentZone;
                Checks.requireNonNull(roomInfo5);
                confirmStopProcess(roomInfo5.isBuildingRoom() ? R.string.text_surround_stereo_processing : R.string.text_surround_stereo_releasing);
                return;
            
        	case R.id.btn_back:
                dismiss();
                return;
        		
        	// Opens sound settings only for a master room that is not busy; any other room gets a
        	// snackbar. When another child dialog is already open, the tap is ignored without a
        	// snackbar.
        	case R.id.btn_sound_setting:
                RoomInfo roomInfo6 = currentZone;
                Checks.requireNonNull(roomInfo6);
                if (roomInfo6.isMasterRole()) {
                	RoomInfo roomInfo7 = currentZone;
                	Checks.requireNonNull(roomInfo7);
                	if (!roomInfo7.isBusy()) {
                		if (!isSurroundFragmentShown()) {
                        	RoomInfo roomInfo8 = currentZone;
	                    	Checks.requireNonNull(roomInfo8);
                        	// Rooms with a power feature need a syncSource named "on". A null
                        	// syncSource counts as not on and brings up the power-on prompt, whose
                        	// Yes runs MenuCallback code 1.
                        	if (roomInfo8.hasZoneFeature("power")) {
                        		RoomInfo roomInfo9 = currentZone;
		                        Checks.requireNonNull(roomInfo9);
			                    ChannelSettings channelSettings = roomInfo9.syncSource;
		                        String str = channelSettings != null ? channelSettings.name : null;
	                    		if (!Checks.areEqual("on", str)) {
			                        AlertDialogFragment alertDialogFragment3 = new AlertDialogFragment(getActivity());
			                        alertDialogFragment3.setTitle(R.string.text_surround_speaker_setup);
                        			alertDialogFragment3.setMessage(R.string.text_desc_confirm_power_on);
	                                alertDialogFragment3.setPositiveButton(R.string.text_yes, new MenuCallback(this, 1));
	                                alertDialogFragment3.setNegativeButton(R.string.text_no, new DialogDismissListener(13));
	                                alertDialogFragment3.show(getParentFragmentManager(), "");
	                        		return;
	                    		}
                    		}
                			app.surround.SurroundSettingsFragment soundSettingsFragment = new app.surround.SurroundSettingsFragment();
                        	soundSettingsFragment.setArguments(extras);
                        	soundSettingsFragment.show(getParentFragmentManager(), "McSurroundSoundFragment");
                        	return;
                		}
                		return;
            		}
                }
                UiHelper.showViewSnackbarRes(fragmentView, R.string.text_link_error_not_selectable, 0);
                return;

        	// Each speaker button pulses its indicator first, even when no test can be sent. It
        	// then calls sendUpdateRequests before starting a mode 5 test for a single role.
        	case R.id.btn_master: {
                View masterLight = previewUpdater.masterFrontSpeakersLight;
                pulsePreview(masterLight);
                RoomInfo masterRoom = currentZone;
                if (masterRoom != null) {
                    // The surround pair is checked before the stereo pair, and a room with neither
                    // flag gets only the pulse. This test targets the fragment's controlUrl, not a
                    // device URL.
                    if (masterRoom.getPairFlag("master_surround_pair")) {
                        sendUpdateRequests();
                        DeviceCommander deviceController = deviceManager;
                        Checks.requireNonNull(deviceController);
                        deviceController.startSpeakerTest(5, controlUrl, "master_multi_main", true);
                        return;
                    }
                    RoomInfo masterRoom2 = currentZone;
                    Checks.requireNonNull(masterRoom2);
                    if (masterRoom2.getPairFlag("master_stereo_pair")) {
                        sendUpdateRequests();
                        DeviceCommander deviceController = deviceManager;
                        Checks.requireNonNull(deviceController);
                        deviceController.startSpeakerTest(5, controlUrl, "master_stereo_lr", true);
                        return;
                    }
                }
                return;
            }

        	// An empty subwoofer slot gives the app-to-speaker error. A filled slot still gets its
        	// test, and a warning is added when the room lacks a slave_subwoofer link.
        	case R.id.btn_sub: {
                ImageView subwooferLight = previewUpdater.subwooferLightImage;
                pulsePreview(subwooferLight);
                if (previewUpdater.subwooferDevice != null) {
                    sendUpdateRequests();
                    DeviceCommander deviceController = deviceManager;
                    Checks.requireNonNull(deviceController);
                    // The test goes to the subwoofer's own URL, while the link check asks the
                    // current room.
                    deviceController.startSpeakerTest(5, previewUpdater.subwooferDevice.controlUrlHolder.getUrl(), "slave_subwoofer", true);
                    RoomInfo zone = currentZone;
                    Checks.requireNonNull(zone);
                    if (!zone.hasLinkedRole("slave_subwoofer")) {
                        UiHelper.showViewSnackbarRes(fragmentView, R.string.text_surround_error_between_speakers, 0);
                    }
                    return;
                }
                UiHelper.showViewSnackbarRes(fragmentView, R.string.text_surround_error_between_app_and_speaker, 0);
                return;
            }

        	// Same pattern as the subwoofer, but a missing link shows text_speaker_missing instead
        	// of the between-speakers text.
        	case R.id.btn_sp_c_b: {
                ImageView surCenterLight = previewUpdater.surCenterLightImage;
                pulsePreview(surCenterLight);
                if (previewUpdater.surCenterDevice != null) {
                    sendUpdateRequests();
                    DeviceCommander deviceController = deviceManager;
                    Checks.requireNonNull(deviceController);
                    deviceController.startSpeakerTest(5, previewUpdater.surCenterDevice.controlUrlHolder.getUrl(), "slave_surround_lr", true);
                    RoomInfo zone = currentZone;
                    Checks.requireNonNull(zone);
                    if (!zone.hasLinkedRole("slave_surround_lr")) {
                        UiHelper.showViewSnackbarRes(fragmentView, R.string.text_speaker_missing, 0);
                    }
                    return;
                }
                UiHelper.showViewSnackbarRes(fragmentView, R.string.text_surround_error_between_app_and_speaker, 0);
                return;
            }

        	// Tests the current room itself with the stereo role, so the only failure case is a
        	// null currentZone.
        	case R.id.btn_sp_c_f: {
                ImageView singleLight = previewUpdater.singleLightImage;
                pulsePreview(singleLight);
                if (currentZone != null) {
                    sendUpdateRequests();
                    DeviceCommander deviceController = deviceManager;
                    Checks.requireNonNull(deviceController);
                    RoomInfo zone = currentZone;
                    Checks.requireNonNull(zone);
                    deviceController.startSpeakerTest(5, zone.controlUrlHolder.getUrl(), "master_stereo_lr", true);
                    return;
                }
                UiHelper.showViewSnackbarRes(fragmentView, R.string.text_surround_error_between_app_and_speaker, 0);
                return;
            }

        	case R.id.btn_sp_l_b: {
                ImageView surLeftLight = previewUpdater.surLeftLightImage;
                pulsePreview(surLeftLight);
                if (previewUpdater.surLeftDevice != null) {
                    sendUpdateRequests();
                    DeviceCommander deviceController = deviceManager;
                    Checks.requireNonNull(deviceController);
                    deviceController.startSpeakerTest(5, previewUpdater.surLeftDevice.controlUrlHolder.getUrl(), "slave_surround_l", true);
                    RoomInfo zone = currentZone;
                    Checks.requireNonNull(zone);
                    if (!zone.hasLinkedRole("slave_surround_l")) {
                        UiHelper.showViewSnackbarRes(fragmentView, R.string.text_surround_error_between_speakers, 0);
                    }
                    return;
                }
                UiHelper.showViewSnackbarRes(fragmentView, R.string.text_surround_error_between_app_and_speaker, 0);
                return;
            }

        	// Front left and front right check the opposite slot. The warning appears only when
        	// the other front speaker is a master and lacks the matching slave_stereopair link; an
        	// empty opposite slot gives no warning.
        	case R.id.btn_sp_l_f: {
                ImageView leftLight = previewUpdater.leftLightImage;
                pulsePreview(leftLight);
                if (previewUpdater.stereoLeftDevice != null) {
                    sendUpdateRequests();
                    DeviceCommander deviceController = deviceManager;
                    Checks.requireNonNull(deviceController);
                    deviceController.startSpeakerTest(5, previewUpdater.stereoLeftDevice.controlUrlHolder.getUrl(), "master_stereopair_l", true);
                    RoomInfo rightDevice = previewUpdater.stereoRightDevice;
                    if (rightDevice != null && rightDevice.isMasterRole() && !previewUpdater.stereoRightDevice.hasLinkedRole("slave_stereopair_l")) {
                        UiHelper.showViewSnackbarRes(fragmentView, R.string.text_surround_error_between_speakers, 0);
                    }
                    return;
                }
                UiHelper.showViewSnackbarRes(fragmentView, R.string.text_surround_error_between_app_and_speaker, 0);
                return;
            }

        	case R.id.btn_sp_r_b: {
                ImageView surRightLight = previewUpdater.surRightLightImage;
                pulsePreview(surRightLight);
                if (previewUpdater.surRightDevice != null) {
                    sendUpdateRequests();
                    DeviceCommander deviceController = deviceManager;
                    Checks.requireNonNull(deviceController);
                    deviceController.startSpeakerTest(5, previewUpdater.surRightDevice.controlUrlHolder.getUrl(), "slave_surround_r", true);
                    RoomInfo zone = currentZone;
                    Checks.requireNonNull(zone);
                    if (!zone.hasLinkedRole("slave_surround_r")) {
                        UiHelper.showViewSnackbarRes(fragmentView, R.string.text_surround_error_between_speakers, 0);
                    }
                    return;
                }
                UiHelper.showViewSnackbarRes(fragmentView, R.string.text_surround_error_between_app_and_speaker, 0);
                return;
            }

        	case R.id.btn_sp_r_f: {
                ImageView rightLight = previewUpdater.rightLightImage;
                pulsePreview(rightLight);
                if (previewUpdater.stereoRightDevice != null) {
                    sendUpdateRequests();
                    DeviceCommander deviceController = deviceManager;
                    Checks.requireNonNull(deviceController);
                    deviceController.startSpeakerTest(5, previewUpdater.stereoRightDevice.controlUrlHolder.getUrl(), "master_stereopair_r", true);
                    RoomInfo leftDevice = previewUpdater.stereoLeftDevice;
                    if (leftDevice != null && leftDevice.isMasterRole() && !previewUpdater.stereoLeftDevice.hasLinkedRole("slave_stereopair_r")) {
                        UiHelper.showViewSnackbarRes(fragmentView, R.string.text_surround_error_between_speakers, 0);
                    }
                    return;
                }
                UiHelper.showViewSnackbarRes(fragmentView, R.string.text_surround_error_between_app_and_speaker, 0);
                return;
            }

        	// Ids without a case, such as btn_musiccast_surround_website, end here without action.
        	default:
                return;
        }
    }
    
    /**
     * Cancelling a running animator runs its end callbacks for the previously pulsed view before
     * the new animator is built.
     */
    public final void pulsePreview(View v) {
    	if (pulseAnimator != null) {
    		pulseAnimator.cancel();
    	}
    	// Repeat mode 2 is ValueAnimator.REVERSE, and 9 repeats give 10 passes of 500 ms each. The
    	// value alternates 0 to 1, then 1 to 0, for 5 s and finishes on 0.
    	pulseAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		Checks.requireNonNull(pulseAnimator);
		pulseAnimator.setDuration(500);
		Checks.requireNonNull(pulseAnimator);
		pulseAnimator.setRepeatMode(2);
		Checks.requireNonNull(pulseAnimator);
		pulseAnimator.setRepeatCount(9);
		Checks.requireNonNull(pulseAnimator);
		pulseAnimator.addUpdateListener(new AlphaAnimatorListener(v, 4));
		Checks.requireNonNull(pulseAnimator);
		pulseAnimator.addListener(new AnimationListener(v, 3));
		Checks.requireNonNull(pulseAnimator);
		pulseAnimator.start();
    }
    
    /**
     * These tags match the ones passed to show() for the build, sound and info dialogs. Changing a
     * tag there without changing it here would let those dialogs stack.
     */
    public final boolean isSurroundFragmentShown() {
    	Fragment buildFragment = getParentFragmentManager().findFragmentByTag("McSurroundBuildFragment");
        if (buildFragment != null) {
        	return true;
    	}
        Fragment soundFragment = getParentFragmentManager().findFragmentByTag("McSurroundSoundFragment");
        if (soundFragment != null) {
        	return true;
    	}
    	Fragment infoFragment = getParentFragmentManager().findFragmentByTag("McSurroundInfoFragment");
    	if (infoFragment != null) {
        	return true;
    	}
    	return false;
	}

	/**
	 * Used by the setup button for non-slave rooms. The "target" argument tells the build screen
	 * which pairing to work on.
	 */
	public final void showBuildFragment() {
    	Bundle extras = new Bundle();
        RoomInfo roomInfo = currentZone;
        Checks.requireNonNull(roomInfo);
        extras.putString("key_control_url", roomInfo.controlUrlHolder.getUrl());
        extras.putInt("key_zone_num", zoneNumber);
        RoomInfo roomInfo2 = currentZone;
        Checks.requireNonNull(roomInfo2);
        // Stereo pair wins over surround pair, and a room with no pair flag at all gets
        // "surround". "subwoofer" goes only to a room with neither the stereo nor the surround
        // flag but with the subwoofer flag.
        if (!roomInfo2.getPairFlag("master_stereo_pair")) {
        	RoomInfo roomInfo3 = currentZone;
            Checks.requireNonNull(roomInfo3);
            if (!roomInfo3.getPairFlag("master_surround_pair")) {
            	RoomInfo roomInfo4 = currentZone;
                Checks.requireNonNull(roomInfo4);
                if (roomInfo4.getPairFlag("master_subwoofer_pair")) {
                	extras.putString("target", "subwoofer");
                } else {
            		extras.putString("target", "surround");
                }
            } else {
        		extras.putString("target", "surround");
            }
        } else {
        	extras.putString("target", "stereo_pair");
        }
        app.surround.SurroundBuildFragment surroundBuildFragment = new app.surround.SurroundBuildFragment();
        surroundBuildFragment.setArguments(extras);
        surroundBuildFragment.show(getParentFragmentManager(), "McSurroundBuildFragment");
	}
    
    /**
     * Sends mode 0 with no role and false to the current room and to every filled speaker slot, up
     * to seven calls. onClick runs this before each mode 5 test. With only the two front slots
     * filled, three calls go out: room, left, right.
     */
    public final void sendUpdateRequests() {
    	if (currentZone != null) {
            DeviceCommander deviceController = deviceManager;
            Checks.requireNonNull(deviceController);
            RoomInfo roomInfo = currentZone;
            Checks.requireNonNull(roomInfo);
            deviceController.startSpeakerTest(0, roomInfo.controlUrlHolder.getUrl(), null, false);
        }
    	if (previewUpdater.subwooferDevice != null) {
    		DeviceCommander deviceController2 = deviceManager;
            Checks.requireNonNull(deviceController2);
            deviceController2.startSpeakerTest(0, previewUpdater.subwooferDevice.controlUrlHolder.getUrl(), null, false);
        }
    	if (previewUpdater.stereoLeftDevice != null) {
    		DeviceCommander deviceController3 = deviceManager;
            Checks.requireNonNull(deviceController3);
            deviceController3.startSpeakerTest(0, previewUpdater.stereoLeftDevice.controlUrlHolder.getUrl(), null, false);
        }
    	if (previewUpdater.stereoRightDevice != null) {
    		DeviceCommander deviceController4 = deviceManager;
            Checks.requireNonNull(deviceController4);
            deviceController4.startSpeakerTest(0, previewUpdater.stereoRightDevice.controlUrlHolder.getUrl(), null, false);
        }
    	if (previewUpdater.surLeftDevice != null) {
    		DeviceCommander deviceController5 = deviceManager;
            Checks.requireNonNull(deviceController5);
            deviceController5.startSpeakerTest(0, previewUpdater.surLeftDevice.controlUrlHolder.getUrl(), null, false);
        }
    	if (previewUpdater.surRightDevice != null) {
    		DeviceCommander deviceController6 = deviceManager;
            Checks.requireNonNull(deviceController6);
            deviceController6.startSpeakerTest(0, previewUpdater.surRightDevice.controlUrlHolder.getUrl(), null, false);
        }
    	if (previewUpdater.surCenterDevice != null) {
    		DeviceCommander deviceController7 = deviceManager;
            Checks.requireNonNull(deviceController7);
            deviceController7.startSpeakerTest(0, previewUpdater.surCenterDevice.controlUrlHolder.getUrl(), null, false);
        }
	}
    
	public final void showBuildError(int titleRes, int error) {
        // Wraps the raw number with 4; both getCode() and the range checks below read from this
        // wrapper.
        ErrorCode errorCode = new ErrorCode(error, 4);
        AnalyticsHelper analyticsHelper = buildRequester;
        Checks.requireNonNull(analyticsHelper);
        // The analytics code is "-6" followed by getCode(). If getCode() returns "05", it reads
        // "-605", the same text the message shows in brackets.
        String concat = "-6".concat(errorCode.getCode());
        RoomInfo roomInfo = currentZone;
        Checks.requireNonNull(roomInfo);
        analyticsHelper.recordConnectError(concat, roomInfo.modelInfo);
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment(getActivity());
        alertDialogFragment.setTitle(titleRes);
        StringBuilder sb;
        String string;
        String effectTypeText;
        // A non-zero error uses the generic build description as the body and then names speakers.
        // Zero uses the title text itself and lists nobody.
        if (error != 0) {
	        sb = new StringBuilder();
	        string = getString(R.string.text_mcss_error_build_desc);
	        sb.append(string);
        	sb.append("(-6");
        	sb.append(errorCode.getCode());
        	sb.append(")");
            effectTypeText = sb.toString();
            // Each flagged bit of the error code names a speaker that failed
            if (Helpers.parseIntRange(errorCode, 0, 1, 16) != 0 && currentZone != null) {
            	StringBuilder sb4 = Helpers.appendChar(effectTypeText,'\n');
            	RoomInfo roomInfo5 = currentZone;
                Checks.requireNonNull(roomInfo5);
            	effectTypeText = sb4.append(roomInfo5.getRoomLabel(false)).toString();
            }
            // Ranges 0 to 6 stand for room, surround left, surround right, surround centre, stereo
            // left, stereo right and subwoofer. Labels are appended in the order room, stereo left
            // and right, surround left, right and centre, then subwoofer, and a flagged slot that
            // is empty adds nothing.
            if (Helpers.parseIntRange(errorCode, 4, 5, 16) != 0) {
            	SurroundSpeakerLayout surroundSpeakerLayout = previewUpdater;
            	if (surroundSpeakerLayout.stereoLeftDevice != null) {
    	        	StringBuilder sb5 = Helpers.appendChar(effectTypeText,'\n');
    	        	effectTypeText = sb5.append(surroundSpeakerLayout.stereoLeftDevice.getRoomLabel(false)).toString();
            	}
            }
            if (Helpers.parseIntRange(errorCode, 5, 6, 16) != 0) {
            	SurroundSpeakerLayout surroundSpeakerLayout = previewUpdater;
            	if (surroundSpeakerLayout.stereoRightDevice != null) {
    	        	StringBuilder sb6 = Helpers.appendChar(effectTypeText,'\n');
    	        	effectTypeText = sb6.append(surroundSpeakerLayout.stereoRightDevice.getRoomLabel(false)).toString();
            	}
            }
            if (Helpers.parseIntRange(errorCode, 1, 2, 16) != 0) {
            	SurroundSpeakerLayout surroundSpeakerLayout = previewUpdater;
            	if (surroundSpeakerLayout.surLeftDevice != null) {
    	        	StringBuilder sb7 = Helpers.appendChar(effectTypeText,'\n');
    	        	effectTypeText = sb7.append(surroundSpeakerLayout.surLeftDevice.getRoomLabel(false)).toString();
            	}
            }
            if (Helpers.parseIntRange(errorCode, 2, 3, 16) != 0) {
            	SurroundSpeakerLayout surroundSpeakerLayout = previewUpdater;
            	if (surroundSpeakerLayout.surRightDevice != null) {
    	        	StringBuilder sb8 = Helpers.appendChar(effectTypeText,'\n');
    	        	effectTypeText = sb8.append(surroundSpeakerLayout.surRightDevice.getRoomLabel(false)).toString();
            	}
            }
            if (Helpers.parseIntRange(errorCode, 3, 4, 16) != 0) {
            	SurroundSpeakerLayout surroundSpeakerLayout = previewUpdater;
            	if (surroundSpeakerLayout.surCenterDevice != null) {
    	        	StringBuilder sb9 = Helpers.appendChar(effectTypeText,'\n');
    	        	effectTypeText = sb9.append(surroundSpeakerLayout.surCenterDevice.getRoomLabel(false)).toString();
            	}
            }
            if (Helpers.parseIntRange(errorCode, 6, 7, 16) != 0) {
            	SurroundSpeakerLayout surroundSpeakerLayout = previewUpdater;
            	if (surroundSpeakerLayout.subwooferDevice != null) {
    	        	StringBuilder sb9 = Helpers.appendChar(effectTypeText,'\n');
    	        	effectTypeText = sb9.append(surroundSpeakerLayout.subwooferDevice.getRoomLabel(false)).toString();
            	}
            }
        } else {
	        sb = new StringBuilder();
	        string = getString(titleRes);
	        sb.append(string);
	        sb.append("(-6");
	        sb.append(errorCode.getCode());
	        sb.append(")");
            effectTypeText = sb.toString();
        }
        // Both branches end with a blank line and the reset description, so the Yes button
        // (MenuCallback code 2) offers a reset after any failure.
        StringBuilder extras = StringUtils.joinText(effectTypeText, "\n\n");
        extras.append(getString(R.string.text_mcss_reset_desc));
        effectTypeText = extras.toString();
        alertDialogFragment.setMessageText(effectTypeText);
        alertDialogFragment.setPositiveButton(R.string.text_yes, new MenuCallback(this, 2));
        alertDialogFragment.setNegativeButton(R.string.text_no, new DialogDismissListener(14));
        alertDialogFragment.show(getParentFragmentManager(), "");
    }
	
	/**
	 * Hands deviceManager and currentZone to previewUpdater.update, which receives both the device
	 * commander and the room.
	 */
	public final void updatePreview(String controlUrl) {
    	// && binds tighter than ||, so a null controlUrl refreshes the preview even when getActivity()
    	// returns null.
    	if (getActivity() != null && Checks.areEqual(this.controlUrl, controlUrl) || controlUrl == null) {
    		previewUpdater.update(deviceManager, currentZone);
		}
	}

	/**
	 * Yes runs MenuCallback code 0 and No a DialogDismissListener with 12. The caller chooses the
	 * title according to the process in progress.
	 */
	public final void confirmStopProcess(int stringId) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment(getActivity());
        alertDialogFragment.setTitle(stringId);
        alertDialogFragment.setMessage(R.string.text_surround_confirm_stop_process);
        alertDialogFragment.setPositiveButton(R.string.text_yes, new MenuCallback(this, 0));
        alertDialogFragment.setNegativeButton(R.string.text_no, new DialogDismissListener(12));
        alertDialogFragment.show(getParentFragmentManager(), "");
    }

	/**
	 * When getActivity() is non-null, currentZone must be non-null. There are four outcomes. A busy room
	 * shows only the processing row. A slave, linked, grouped or pending room closes the menu. A
	 * master shows release, options, sound and info. Any other room shows only setup.
	 */
	public final void updateViews(String controlUrl) {
		// Nothing changes while the fragment is detached, and initialCheck stays set.
		if (getActivity() != null) {
            RoomInfo roomInfo = currentZone;
            Checks.requireNonNull(roomInfo);
		    if (roomInfo.isBusy()) {
				View view = setupSurroundButton;
				Checks.requireNonNull(view);
				view.setVisibility(View.GONE);
				View view2 = disbandButton;
				Checks.requireNonNull(view2);
				view2.setVisibility(View.GONE);
				View view3 = processingView;
				Checks.requireNonNull(view3);
				view3.setVisibility(View.VISIBLE);
				RoomInfo roomInfo2 = currentZone;
				Checks.requireNonNull(roomInfo2);
				if (roomInfo2.isBuildingRoom()) {
					TextView textView = processingText;
					Checks.requireNonNull(textView);
					textView.setText(R.string.text_surround_stereo_processing);
				} else {
					TextView textView2 = processingText;
					Checks.requireNonNull(textView2);
					textView2.setText(R.string.text_surround_stereo_releasing);
				}
				View view4 = sectionOptionText;
				Checks.requireNonNull(view4);
				view4.setVisibility(View.GONE);
				View view5 = soundSettingButton;
				Checks.requireNonNull(view5);
				view5.setVisibility(View.GONE);
				View view6 = surroundInfoButton;
				Checks.requireNonNull(view6);
				view6.setVisibility(View.GONE);
			} else {
                RoomInfo roomInfo2 = currentZone;
                Checks.requireNonNull(roomInfo2);
                // Any of these six conditions leaves visibility untouched: the menu either closes
                // or, on the first check for a linked room, stays exactly as it was.
                if (roomInfo2.isSlaveRoom() || roomInfo2.isLinkedRoom() || roomInfo2.hasOtherRoomActive()
                        || roomInfo2.isLinked() || roomInfo2.hasPendingZone() || roomInfo2.hasGroupMember("master")) {
                    // The menu only stays open for a linked room on the first check
                    if (!roomInfo2.isLinkedRoom() || !initialCheck) {
                        dismiss();
                    }
                } else {
                    RoomInfo roomInfo9 = currentZone;
                    Checks.requireNonNull(roomInfo9);
                    if (roomInfo9.isMasterRole()) {
                        View view7 = setupSurroundButton;
                        Checks.requireNonNull(view7);
                        view7.setVisibility(View.GONE);
                        View view8 = disbandButton;
                        Checks.requireNonNull(view8);
                        view8.setVisibility(View.VISIBLE);
                        View view9 = processingView;
                        Checks.requireNonNull(view9);
                        view9.setVisibility(View.GONE);
                        View view10 = sectionOptionText;
                        Checks.requireNonNull(view10);
                        view10.setVisibility(View.VISIBLE);
                        View view11 = soundSettingButton;
                        Checks.requireNonNull(view11);
                        view11.setVisibility(View.VISIBLE);
                        View view12 = surroundInfoButton;
                        Checks.requireNonNull(view12);
                        view12.setVisibility(View.VISIBLE);
                    } else {
                        View view13 = setupSurroundButton;
                        Checks.requireNonNull(view13);
                        view13.setVisibility(View.VISIBLE);
                        View view14 = disbandButton;
                        Checks.requireNonNull(view14);
                        view14.setVisibility(View.GONE);
                        View view15 = processingView;
                        Checks.requireNonNull(view15);
                        view15.setVisibility(View.GONE);
                        View view16 = sectionOptionText;
                        Checks.requireNonNull(view16);
                        view16.setVisibility(View.GONE);
                        View view17 = soundSettingButton;
                        Checks.requireNonNull(view17);
                        view17.setVisibility(View.GONE);
                        View view18 = surroundInfoButton;
                        Checks.requireNonNull(view18);
                        view18.setVisibility(View.GONE);
                    }
                }
			}
            // Example: the first call from onResume with the own URL and a linked room keeps the
            // menu open and clears initialCheck. A later update for the same URL with the room
            // still linked dismisses it. Calls for another URL never clear the flag.
            if (Checks.areEqual(controlUrl, this.controlUrl) && initialCheck) {
                initialCheck = false;
            }
        }
	}

	@Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // buildRequester takes getActivity(), while analyticsTracker uses requireActivity(), which
        // throws if the fragment is not attached.
        buildRequester = new AnalyticsHelper(getActivity(),20);
        analyticsTracker = new AnalyticsHelper(requireActivity(),19);
    }

	/**
	 * Results for another URL, or arriving while getActivity() or currentZone is null, are dropped.
	 */
	public final void onReleaseResult(int errorCode, String controlUrl, String result) {
		Checks.checkParameterIsNotNull(controlUrl, "controlUrl");
		Checks.checkParameterIsNotNull(result, "result");
		if (getActivity() == null || currentZone == null || !Checks.areEqual(this.controlUrl, controlUrl)) {
			return;
		}
		// Cancels queued handler work and closes the progress dialog before showing the outcome,
		// so no pending step runs after the result.
		handler.removeCallbacksAndMessages(null);
		Dialog dialog = menuDialog;
		if (dialog != null && dialog.isShowing()) {
			CustomProgressDialog customProgressDialog = menuDialog;
			Checks.requireNonNull(customProgressDialog);
			customProgressDialog.dismiss();
		}
		// Only the exact string "success" counts as success; any other result, an empty one
		// included, goes to the error path.
		if (Checks.areEqual("success", result)) {
			UiHelper.showViewSnackbarRes(fragmentView, R.string.text_delete_surround_success, 0);
			AnalyticsHelper analyticsHelper = analyticsTracker;
			Checks.requireNonNull(analyticsHelper);
			Bundle bundle = new Bundle();
			bundle.putString("action", "success");
			((FirebaseAnalytics) analyticsHelper.second).logEvent("mcss_release_result", bundle);
		} else {
			// Example: errorCode 3 with result "timeout" gives title text_delete_surround_failed,
			// shows the code through showBuildError and logs action failure with error "3". Result
			// "ch_overlap" changes only the title.
			showBuildError(Checks.areEqual("ch_overlap", result) ? R.string.text_surround_ch_overlap : R.string.text_delete_surround_failed, errorCode);
			AnalyticsHelper analyticsHelper2 = analyticsTracker;
			Checks.requireNonNull(analyticsHelper2);
			Bundle createPairBundle = Helpers.createPairBundle("action", "failure", "error", String.valueOf(errorCode));
			((FirebaseAnalytics) analyticsHelper2.second).logEvent("mcss_release_result", createPairBundle);
		}
	}
}
