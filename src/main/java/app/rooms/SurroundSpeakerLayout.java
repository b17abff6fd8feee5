/*
 * Shows a room's speaker group as a diagram. initViews binds all the diagram views under
 * view_mc_surround, and update then shows or hides them to match the RoomInfo's pair flags, master
 * role and linked-speaker options. update writes to the fields initViews fills, so initViews must
 * run first. Each linked speaker named by an option value is looked up with
 * DeviceCommander.findClientByIp and kept in the matching device field. The subwoofer and surround
 * images are cleared when their entry is working and the speaker is found, and tinted with
 * CATEGORY_MASK otherwise.
 */
package app.rooms;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.internal.view.SupportMenu;

import app.model.StationInfo;
import app.model.RoomInfo;

import com.dalratix.av.musiccastcontroller.R;

public final class SurroundSpeakerLayout {
    /**
     * Container for the eight speaker buttons. initViews makes it visible only when clicks are
     * enabled.
     */
    public View clickLayout;
    public View masterButton;
    public View leftFrontButton;
    public View centerFrontButton;
    public View rightFrontButton;
    public View leftBackButton;
    public View centerBackButton;
    public View rightBackButton;
    public View subwooferButton;
    public View masterFrontSpeakers;
    public View masterFrontSpeakersLight;
    public View singleLayout;
    public View leftLayout;
    public View rightLayout;
    public View centerLayout;
    public View subwooferLayout;
    public View surLeftLayout;
    public View surRightLayout;
    public View surCenterLayout;
    public ImageView tvImage;
    public ImageView masterImage;
    public ImageView masterLightImage;
    public ImageView singleLightImage;
    public ImageView leftImage;
    public ImageView leftLightImage;
    public ImageView rightImage;
    public ImageView rightLightImage;
    public ImageView subwooferImage;
    public ImageView subwooferLightImage;
    public ImageView surLeftImage;
    public ImageView surLeftLightImage;
    public ImageView surRightImage;
    public ImageView surRightLightImage;
    public ImageView surCenterImage;
    public ImageView surCenterLightImage;
    public ImageView masterSpLeftLightImage;
    public ImageView masterSpRightLightImage;
    public ImageView soundCenterFrontImage;
    public ImageView soundLeftFrontImage;
    public ImageView soundRightFrontImage;
    public ImageView soundSubImage;
    public ImageView soundLeftBackImage;
    public ImageView soundRightBackImage;
    public ImageView soundCenterBackImage;
    /**
     * The linked speakers found by the last update. A field is written only when its option is
     * present, so it can still hold the value from an earlier update.
     */
    public RoomInfo stereoLeftDevice;
    public RoomInfo stereoRightDevice;
    public RoomInfo subwooferDevice;
    public RoomInfo surLeftDevice;
    public RoomInfo surRightDevice;
    public RoomInfo surCenterDevice;

    /**
     * Looks up every view once and keeps it in the fields. Clicks are wired only when b is true
     * and onClickListener is non-null. In that case clickLayout is shown and all eight buttons
     * share the one listener, and otherwise the buttons keep whatever listeners and visibility the
     * layout gives them.
     */
    public final void initViews(final View view, final boolean b, final View.OnClickListener onClickListener) {
        final View viewById = view.findViewById(R.id.view_mc_surround);
        ((FrameLayout) viewById.findViewById(R.id.layout_base)).setLayoutTransition(null);
        // Clearing the base layout's transition makes the many visibility changes in update take
        // effect at once, without animation.
        this.centerLayout = viewById.findViewById(R.id.layout_sp_center);
        this.singleLayout = viewById.findViewById(R.id.layout_sp_single);
        this.subwooferLayout = viewById.findViewById(R.id.layout_sp_subwoofer);
        this.leftLayout = viewById.findViewById(R.id.layout_sp_left);
        this.rightLayout = viewById.findViewById(R.id.layout_sp_right);
        this.surLeftLayout = viewById.findViewById(R.id.layout_sp_sur_left);
        this.surRightLayout = viewById.findViewById(R.id.layout_sp_sur_right);
        this.surCenterLayout = viewById.findViewById(R.id.layout_sp_sur_center);
        this.masterFrontSpeakers = viewById.findViewById(R.id.view_master_front_speakers);
        this.masterFrontSpeakersLight = viewById.findViewById(R.id.view_master_front_speakers_light);
        this.tvImage = (ImageView) viewById.findViewById(R.id.img_tv);
        final ImageView chairImage = (ImageView) viewById.findViewById(R.id.img_chair);
        this.masterImage = (ImageView) viewById.findViewById(R.id.img_master);
        this.masterLightImage = (ImageView) viewById.findViewById(R.id.img_master_light);
        this.masterSpLeftLightImage = (ImageView) viewById.findViewById(R.id.img_master_sp_l_light);
        this.masterSpRightLightImage = (ImageView) viewById.findViewById(R.id.img_master_sp_r_light);
        final ImageView singleImage = (ImageView) viewById.findViewById(R.id.img_sp_single);
        this.subwooferImage = (ImageView) viewById.findViewById(R.id.img_sp_subwoofer);
        this.leftImage = (ImageView) viewById.findViewById(R.id.img_sp_left);
        this.rightImage = (ImageView) viewById.findViewById(R.id.img_sp_right);
        this.surLeftImage = (ImageView) viewById.findViewById(R.id.img_sp_sur_left);
        this.surRightImage = (ImageView) viewById.findViewById(R.id.img_sp_sur_right);
        this.surCenterImage = (ImageView) viewById.findViewById(R.id.img_sp_sur_center);
        this.singleLightImage = (ImageView) viewById.findViewById(R.id.img_sp_single_light);
        this.subwooferLightImage = (ImageView) viewById.findViewById(R.id.img_sp_subwoofer_light);
        this.leftLightImage = (ImageView) viewById.findViewById(R.id.img_sp_left_light);
        this.rightLightImage = (ImageView) viewById.findViewById(R.id.img_sp_right_light);
        this.surLeftLightImage = (ImageView) viewById.findViewById(R.id.img_sp_sur_left_light);
        this.surRightLightImage = (ImageView) viewById.findViewById(R.id.img_sp_sur_right_light);
        this.surCenterLightImage = (ImageView) viewById.findViewById(R.id.img_sp_sur_center_light);
        this.soundLeftFrontImage = (ImageView) viewById.findViewById(R.id.img_sound_sp_l_f);
        this.soundLeftBackImage = (ImageView) viewById.findViewById(R.id.img_sound_sp_l_b);
        this.soundRightFrontImage = (ImageView) viewById.findViewById(R.id.img_sound_sp_r_f);
        this.soundRightBackImage = (ImageView) viewById.findViewById(R.id.img_sound_sp_r_b);
        this.soundCenterFrontImage = (ImageView) viewById.findViewById(R.id.img_sound_sp_c_f);
        this.soundCenterBackImage = (ImageView) viewById.findViewById(R.id.img_sound_sp_c_b);
        this.soundSubImage = (ImageView) viewById.findViewById(R.id.img_sound_sub);
        this.clickLayout = viewById.findViewById(R.id.layout_for_click);
        this.masterButton = viewById.findViewById(R.id.btn_master);
        this.leftFrontButton = viewById.findViewById(R.id.btn_sp_l_f);
        this.centerFrontButton = viewById.findViewById(R.id.btn_sp_c_f);
        this.rightFrontButton = viewById.findViewById(R.id.btn_sp_r_f);
        this.leftBackButton = viewById.findViewById(R.id.btn_sp_l_b);
        this.centerBackButton = viewById.findViewById(R.id.btn_sp_c_b);
        this.rightBackButton = viewById.findViewById(R.id.btn_sp_r_b);
        this.subwooferButton = viewById.findViewById(R.id.btn_sub);
        if (b && onClickListener != null) {
            this.clickLayout.setVisibility(View.VISIBLE);
            this.masterButton.setOnClickListener(onClickListener);
            this.centerFrontButton.setOnClickListener(onClickListener);
            this.leftFrontButton.setOnClickListener(onClickListener);
            this.rightFrontButton.setOnClickListener(onClickListener);
            this.leftBackButton.setOnClickListener(onClickListener);
            this.rightBackButton.setOnClickListener(onClickListener);
            this.centerBackButton.setOnClickListener(onClickListener);
            this.subwooferButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Does nothing without a manager, a room or its modelInfo. The three pair-flag checks are
     * tried in the order surround, subwoofer, stereo, so a room with several flags gets only the
     * first matching layout. The later role and option sections then change visibility on top of
     * that.
     */
    public final void update(final DeviceCommander collectionManager, final RoomInfo roomInfo) {
        if (collectionManager == null || roomInfo == null) {
            return;
        }
        final StationInfo playlistFromList = roomInfo.modelInfo;
        if (playlistFromList == null) {
            return;
        }
        // The modelInfo id picks the master artwork. In the surround pair only 1 gets the AVR
        // images and front speakers, and in the subwoofer pair 3 and 5 do.
        final int effectSplSrcCount = playlistFromList.id;
        if (roomInfo.getPairFlag("master_surround_pair")) {
            this.tvImage.setVisibility(View.VISIBLE);
            this.singleLayout.setVisibility(View.GONE);
            this.leftLayout.setVisibility(View.GONE);
            this.rightLayout.setVisibility(View.GONE);
            this.centerLayout.setVisibility(View.VISIBLE);
            this.centerFrontButton.setVisibility(View.GONE);
            this.leftFrontButton.setVisibility(View.GONE);
            this.rightFrontButton.setVisibility(View.GONE);
            this.masterButton.setVisibility(View.VISIBLE);
            // For example, id 1 shows the AVR image with both front speaker lights, and any other
            // id shows the soundbar image with the lights hidden (8 is View.GONE).
            if (1 == effectSplSrcCount) {
                this.masterFrontSpeakers.setVisibility(View.VISIBLE);
                this.masterImage.setImageResource(R.drawable.img_mcsurround_avr);
                this.masterLightImage.setImageResource(R.drawable.img_mcsurround_avr_light);
                this.masterSpLeftLightImage.setVisibility(View.VISIBLE);
                this.masterSpRightLightImage.setVisibility(View.VISIBLE);
            } else {
                this.masterFrontSpeakers.setVisibility(View.GONE);
                this.masterImage.setImageResource(R.drawable.img_mcsurround_soundbar);
                this.masterLightImage.setImageResource(R.drawable.img_mcsurround_soundbar_light);
                this.masterSpLeftLightImage.setVisibility(8);
                this.masterSpRightLightImage.setVisibility(8);
            }
        } else if (roomInfo.getPairFlag("master_subwoofer_pair")) {
            this.tvImage.setVisibility(View.GONE);
            this.leftLayout.setVisibility(View.GONE);
            this.rightLayout.setVisibility(View.GONE);
            this.surCenterLayout.setVisibility(View.GONE);
            this.surLeftLayout.setVisibility(View.GONE);
            this.surRightLayout.setVisibility(View.GONE);
            this.leftFrontButton.setVisibility(View.GONE);
            this.rightFrontButton.setVisibility(View.GONE);
            this.centerBackButton.setVisibility(View.GONE);
            this.leftBackButton.setVisibility(View.GONE);
            this.rightBackButton.setVisibility(View.GONE);
            // With id 3 or 5 the master sits in the centre layout with the AVR artwork. Any other
            // id shows the single-speaker layout and its centre-front button instead.
            if (3 == effectSplSrcCount || 5 == effectSplSrcCount) {
                this.singleLayout.setVisibility(View.GONE);
                this.centerLayout.setVisibility(View.VISIBLE);
                this.masterImage.setImageResource(R.drawable.img_mcsurround_avr);
                this.masterLightImage.setImageResource(R.drawable.img_mcsurround_avr_light);
                this.masterSpLeftLightImage.setVisibility(View.VISIBLE);
                this.masterSpRightLightImage.setVisibility(View.VISIBLE);
                this.masterFrontSpeakers.setVisibility(View.VISIBLE);
                this.centerFrontButton.setVisibility(View.GONE);
                this.masterButton.setVisibility(View.VISIBLE);
            } else {
                this.singleLayout.setVisibility(View.VISIBLE);
                this.centerLayout.setVisibility(View.GONE);
                this.masterFrontSpeakers.setVisibility(View.GONE);
                this.centerFrontButton.setVisibility(View.VISIBLE);
                this.masterButton.setVisibility(View.GONE);
            }
        } else if (roomInfo.getPairFlag("master_stereo_pair")) {
            // A stereo pair has no TV, centre or surround parts, so all of those are hidden.
            this.tvImage.setVisibility(View.GONE);
            this.centerLayout.setVisibility(View.GONE);
            this.surCenterLayout.setVisibility(View.GONE);
            this.surLeftLayout.setVisibility(View.GONE);
            this.surRightLayout.setVisibility(View.GONE);
            this.centerFrontButton.setVisibility(View.GONE);
            this.centerBackButton.setVisibility(View.GONE);
            this.leftBackButton.setVisibility(View.GONE);
            this.rightBackButton.setVisibility(View.GONE);
        }
        final String optionValue = roomInfo.getOptionValue("slave_stereopair_r");
        final String optionValue2 = roomInfo.getOptionValue("slave_stereopair_l");
        // This room is the left master and its right partner is named by slave_stereopair_r, so
        // the room fills the left slot and the partner is looked up for the right.
        if (roomInfo.isRoleNamed("master_stereopair_l") && optionValue != null) {
            this.stereoLeftDevice = roomInfo;
            this.stereoRightDevice = collectionManager.findClientByIp(optionValue);
            this.singleLayout.setVisibility(View.GONE);
            this.leftLayout.setVisibility(View.VISIBLE);
            this.rightLayout.setVisibility(View.VISIBLE);
            this.soundCenterFrontImage.setVisibility(View.GONE);
            this.soundLeftFrontImage.setVisibility(View.VISIBLE);
            this.soundRightFrontImage.setVisibility(View.VISIBLE);
            this.centerFrontButton.setVisibility(View.GONE);
            this.leftFrontButton.setVisibility(View.VISIBLE);
            this.rightFrontButton.setVisibility(View.VISIBLE);
            // A working entry is cleared only when its device is also found. A missing device, or
            // an entry that is not working, tints the right image.
            if (roomInfo.isWorkingEntry("slave_stereopair_r")) {
                this.rightImage.clearColorFilter();
                if (this.stereoRightDevice != null) {
                    this.rightImage.clearColorFilter();
                } else {
                    this.rightImage.setColorFilter(SupportMenu.CATEGORY_MASK);
                }
            } else if (roomInfo.getOptionValue("slave_stereopair_r") == null) {
                this.rightLayout.setVisibility(View.GONE);
                this.soundRightFrontImage.setVisibility(View.GONE);
                this.rightFrontButton.setVisibility(View.GONE);
            } else {
                this.rightImage.setColorFilter(SupportMenu.CATEGORY_MASK);
            }
        } else if (roomInfo.isRoleNamed("master_stereopair_r") && optionValue2 != null) {
            this.stereoRightDevice = roomInfo;
            this.stereoLeftDevice = collectionManager.findClientByIp(optionValue2);
            this.singleLayout.setVisibility(View.GONE);
            this.leftLayout.setVisibility(View.VISIBLE);
            this.rightLayout.setVisibility(View.VISIBLE);
            this.soundCenterFrontImage.setVisibility(View.GONE);
            this.soundLeftFrontImage.setVisibility(View.VISIBLE);
            this.soundRightFrontImage.setVisibility(View.VISIBLE);
            this.centerFrontButton.setVisibility(View.GONE);
            this.leftFrontButton.setVisibility(View.VISIBLE);
            this.rightFrontButton.setVisibility(View.VISIBLE);
            if (roomInfo.isWorkingEntry("slave_stereopair_l")) {
                this.leftImage.clearColorFilter();
                if (this.stereoLeftDevice != null) {
                    this.leftImage.clearColorFilter();
                } else {
                    this.leftImage.setColorFilter(SupportMenu.CATEGORY_MASK);
                }
            } else if (roomInfo.getOptionValue("slave_stereopair_l") == null) {
                this.leftLayout.setVisibility(View.GONE);
                this.soundLeftFrontImage.setVisibility(8);
                this.leftFrontButton.setVisibility(8);
            } else {
                this.leftImage.setColorFilter(SupportMenu.CATEGORY_MASK);
            }
        } else {
            // A room with no stereo partner shows the single front speaker only for a stereo pair,
            // or for a subwoofer pair without a surround pair whose id is not 3 or 5. For example,
            // a subwoofer pair with id 2 shows it, while id 3 hides it because the centre layout
            // shows the master.
            if (roomInfo.getPairFlag("master_stereo_pair") || (!roomInfo.getPairFlag("master_surround_pair")
                    && roomInfo.getPairFlag("master_subwoofer_pair") && 3 != effectSplSrcCount && 5 != effectSplSrcCount)) {
                this.singleLayout.setVisibility(View.VISIBLE);
                this.soundCenterFrontImage.setVisibility(View.VISIBLE);
                this.centerFrontButton.setVisibility(View.VISIBLE);
            } else {
                this.singleLayout.setVisibility(View.GONE);
                this.soundCenterFrontImage.setVisibility(View.GONE);
                this.centerFrontButton.setVisibility(View.GONE);
            }
            // Without a partner, both stereo slots and their sound and button views are hidden in
            // every case.
            this.leftLayout.setVisibility(View.GONE);
            this.rightLayout.setVisibility(View.GONE);
            this.soundLeftFrontImage.setVisibility(View.GONE);
            this.soundRightFrontImage.setVisibility(View.GONE);
            this.leftFrontButton.setVisibility(View.GONE);
            this.rightFrontButton.setVisibility(View.GONE);
        }
        // Each linked speaker option below shows its layout, sound image and button when present
        // and hides all three when absent. Its value is looked up as the speaker's IP address.
        final String optionValue3 = roomInfo.getOptionValue("slave_subwoofer");
        if (optionValue3 != null) {
            this.subwooferLayout.setVisibility(View.VISIBLE);
            this.soundSubImage.setVisibility(View.VISIBLE);
            this.subwooferButton.setVisibility(View.VISIBLE);
            this.subwooferDevice = collectionManager.findClientByIp(optionValue3);
            // Cleared only when the entry is working and the speaker is found, and tinted
            // otherwise.
            if (roomInfo.isWorkingEntry("slave_subwoofer")) {
                this.subwooferImage.clearColorFilter();
                if (this.subwooferDevice != null) {
                    this.subwooferImage.clearColorFilter();
                } else {
                    this.subwooferImage.setColorFilter(SupportMenu.CATEGORY_MASK);
                }
            } else {
                this.subwooferImage.setColorFilter(SupportMenu.CATEGORY_MASK);
            }
        } else {
            this.subwooferLayout.setVisibility(8);
            this.soundSubImage.setVisibility(8);
            this.subwooferButton.setVisibility(8);
        }
        // The slave_surround_lr speaker is drawn in the centre-back position.
        final String optionValue4 = roomInfo.getOptionValue("slave_surround_lr");
        if (optionValue4 != null) {
            this.surCenterLayout.setVisibility(View.VISIBLE);
            this.soundCenterBackImage.setVisibility(View.VISIBLE);
            this.centerBackButton.setVisibility(View.VISIBLE);
            this.surCenterDevice = collectionManager.findClientByIp(optionValue4);
            if (roomInfo.isWorkingEntry("slave_surround_lr")) {
                this.surCenterImage.clearColorFilter();
                if (this.surCenterDevice != null) {
                    this.surCenterImage.clearColorFilter();
                } else {
                    this.surCenterImage.setColorFilter(SupportMenu.CATEGORY_MASK);
                }
            } else {
                this.surCenterImage.setColorFilter(SupportMenu.CATEGORY_MASK);
            }
        } else {
            this.surCenterLayout.setVisibility(8);
            this.soundCenterBackImage.setVisibility(8);
            this.centerBackButton.setVisibility(8);
        }
        // The surround-left speaker fills the left-back position, using the same found-and-working
        // tint rule.
        final String optionValue5 = roomInfo.getOptionValue("slave_surround_l");
        if (optionValue5 != null) {
            this.surLeftLayout.setVisibility(View.VISIBLE);
            this.soundLeftBackImage.setVisibility(View.VISIBLE);
            this.leftBackButton.setVisibility(View.VISIBLE);
            this.surLeftDevice = collectionManager.findClientByIp(optionValue5);
            if (roomInfo.isWorkingEntry("slave_surround_l")) {
                this.surLeftImage.clearColorFilter();
                if (this.surLeftDevice != null) {
                    this.surLeftImage.clearColorFilter();
                } else {
                    this.surLeftImage.setColorFilter(SupportMenu.CATEGORY_MASK);
                }
            } else {
                this.surLeftImage.setColorFilter(SupportMenu.CATEGORY_MASK);
            }
        } else {
            this.surLeftLayout.setVisibility(8);
            this.soundLeftBackImage.setVisibility(8);
            this.leftBackButton.setVisibility(8);
        }
        // The surround-right speaker fills the right-back position.
        final String optionValue6 = roomInfo.getOptionValue("slave_surround_r");
        if (optionValue6 != null) {
            this.surRightLayout.setVisibility(View.VISIBLE);
            this.soundRightBackImage.setVisibility(View.VISIBLE);
            this.rightBackButton.setVisibility(View.VISIBLE);
            this.surRightDevice = collectionManager.findClientByIp(optionValue6);
            if (roomInfo.isWorkingEntry("slave_surround_r")) {
                this.surRightImage.clearColorFilter();
                if (this.surRightDevice != null) {
                    this.surRightImage.clearColorFilter();
                    // This is the last step of update, so returning here only skips the tint
                    // below.
                    return;
                }
            }
            this.surRightImage.setColorFilter(SupportMenu.CATEGORY_MASK);
        } else {
            this.surRightLayout.setVisibility(8);
            this.soundRightBackImage.setVisibility(8);
            this.rightBackButton.setVisibility(8);
        }
    }
}
