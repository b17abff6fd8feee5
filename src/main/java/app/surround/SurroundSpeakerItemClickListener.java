/*
 * Handles picks in two list dialogs of the surround build screen, selected by caseIndex_idfk.
 * Index 0 sets whether the master stereo speaker sits on the left (item 0) or the right (item 1).
 * Any other index sets whether one (item 0) or two (item 1) surround speakers are used. Each
 * branch changes the owner fragment's flag and layout visibility only when the pick differs from
 * the current state, and records that in the shared changeFlag. Follow-up work, such as
 * autoSelectCompatibleSpeaker, runs only when that flag is true. The dialog closes after every
 * pick.
 */
package app.surround;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.internal.view.SupportMenu;
import androidx.fragment.app.DialogFragment;

import com.dalratix.av.musiccastcontroller.R;

import app.rooms.Checks;
import app.search.AlertDialogFragment;
import kotlin.jvm.internal.Ref;

public final class SurroundSpeakerItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public final void onItemClick(AdapterView<?> av, View v, int index, long l) {
        switch (caseIndex_idfk) {
            case 0:
                int i = SurroundBuildFragment.DEFAULT_FLAG;
                SurroundBuildFragment owner = this.owner;
                // changeFlag is a shared boolean holder that this handler only ever sets to true,
                // never clears, so the caller holding the same reference can see that a change
                // happened.
                Ref.BooleanRef isMasterPositionChanged = this.changeFlag;
                DialogFragment builder = this.builder;
                Checks.checkParameter(owner, "this$0");
                Checks.checkParameter(isMasterPositionChanged, "$isMasterPositionChanged");
                Checks.checkParameter(builder, "$builder");
                // Only items 0 and 1 act. Item 1 while already on the right, item 0 while already
                // on the left, or any other index leaves the state untouched.
                if (index != 0) {
                    if (index == 1 && owner.isStereoLeft) {
                        // The flag is set before the UI is redrawn, and the check further down
                        // reads it to decide on auto-selection.
                        isMasterPositionChanged.element = true;
                        owner.isStereoLeft = false;
                        TextView textView = owner.stereoMasterPositionText;
                        Checks.checkNotNull(textView);
                        textView.setText(R.string.text_right);
                        View layout = owner.layoutSpSingle;
                        Checks.checkNotNull(layout);
                        // Both positions hide the single-speaker layout and show the left and
                        // right layouts. This handler never shows the single layout again.
                        layout.setVisibility(View.GONE);

                        View layout2_vis = owner.layoutSpLeft;
                        Checks.checkNotNull(layout2_vis);
                        layout2_vis.setVisibility(View.VISIBLE);
                        View layout2_vis_2 = owner.layoutSpRight;
                        Checks.checkNotNull(layout2_vis_2);
                        layout2_vis_2.setVisibility(View.VISIBLE);

                        ImageView imageView = owner.soundSpLeftFront;
                        Checks.checkNotNull(imageView);
                        imageView.setVisibility(View.VISIBLE);
                        ImageView imageView_2 = owner.soundSpRightFront;
                        Checks.checkNotNull(imageView_2);
                        imageView_2.setVisibility(View.VISIBLE);
                        ImageView imageView_3 = owner.soundSpCenterFront;
                        Checks.checkNotNull(imageView_3);
                        // Both positions show the left and right front sound images and hide the
                        // centre one.
                        imageView_3.setVisibility(View.GONE);
                        // For the right position, the right image is always shown and the left
                        // image only when a stereo pair device is set. INVISIBLE keeps the view's
                        // space in the layout, while GONE removes it.
                        if (owner.stereoPairDevice != null) {
                            ImageView imageView2 = owner.leftSpImage;
                            Checks.checkNotNull(imageView2);
                            imageView2.setVisibility(View.VISIBLE);
                        } else {
                            ImageView imageView2_hide = owner.leftSpImage;
                            Checks.checkNotNull(imageView2_hide);
                            imageView2_hide.setVisibility(View.INVISIBLE);
                        }
                        ImageView imageView3_vis = owner.rightSpImage;
                        Checks.checkNotNull(imageView3_vis);
                        imageView3_vis.setVisibility(View.VISIBLE);
                    }
                } else if (!owner.isStereoLeft) {
                    // Mirror of the right case above, entered only when moving from right to left.
                    isMasterPositionChanged.element = true;
                    owner.isStereoLeft = true;
                    TextView textView2 = owner.stereoMasterPositionText;
                    Checks.checkNotNull(textView2);
                    textView2.setText(R.string.text_left);
                    View layout2 = owner.layoutSpSingle;
                    Checks.checkNotNull(layout2);
                    layout2.setVisibility(View.GONE);

                    View layout2_vis = owner.layoutSpLeft;
                    Checks.checkNotNull(layout2_vis);
                    layout2_vis.setVisibility(View.VISIBLE);
                    View layout2_vis_2 = owner.layoutSpRight;
                    Checks.checkNotNull(layout2_vis_2);
                    layout2_vis_2.setVisibility(View.VISIBLE);

                    ImageView imageView4 = owner.soundSpLeftFront;
                    Checks.checkNotNull(imageView4);
                    imageView4.setVisibility(View.VISIBLE);
                    ImageView imageView5 = owner.soundSpRightFront;
                    Checks.checkNotNull(imageView5);
                    imageView5.setVisibility(View.VISIBLE);
                    ImageView imageView6 = owner.soundSpCenterFront;
                    Checks.checkNotNull(imageView6);
                    imageView6.setVisibility(View.GONE);

                    // Here the left image is always shown, and the right one depends on
                    // stereoPairDevice.
                    ImageView imageView7_vis = owner.leftSpImage;
                    Checks.checkNotNull(imageView7_vis);
                    imageView7_vis.setVisibility(View.VISIBLE);

                    if (owner.stereoPairDevice == null) {
                        ImageView imageView8 = owner.rightSpImage;
                        Checks.checkNotNull(imageView8);
                        imageView8.setVisibility(View.INVISIBLE);
                    } else {
                        ImageView imageView8_2 = owner.rightSpImage;
                        Checks.checkNotNull(imageView8_2);
                        imageView8_2.setVisibility(View.VISIBLE);
                    }
                }
                // A changed position triggers autoSelectCompatibleSpeaker(2) only when no pair
                // device is chosen yet. For example, switching from left to right with
                // stereoPairDevice null calls it, while the same switch with a pair set only
                // redraws.
                if (isMasterPositionChanged.element) {
                    if (owner.stereoPairDevice == null) {
                        owner.autoSelectCompatibleSpeaker(2);
                    }
                }
                // The dialog closes on every pick, including picks that change nothing.
                builder.dismiss();
                return;
            default:
                int i2 = SurroundBuildFragment.DEFAULT_FLAG;
                SurroundBuildFragment owner2 = this.owner;
                // In this branch the same changeFlag field records a change of surround speaker
                // type.
                Ref.BooleanRef isTypeChanged = this.changeFlag;
                DialogFragment builder2 = this.builder;
                Checks.checkParameter(owner2, "this$0");
                Checks.checkParameter(isTypeChanged, "$isTypeChanged");
                Checks.checkParameter(builder2, "$builder");

                // The surround images are hidden only when the speaker type changes.
                typeSwitch:
                {
                    // break typeSwitch skips the whole block, including the image hiding at its
                    // end, when the pick matches the current type or is neither 0 nor 1. For
                    // example, item 1 with useTwoSurrounds already true exits at once.
                    if (index != 0) {
                        if (index != 1 || owner2.useTwoSurrounds) {
                            break typeSwitch;
                        }
                        isTypeChanged.element = true;
                        owner2.useTwoSurrounds = true;
                        TextView textView_2 = owner2.surroundTypeText;
                        Checks.checkNotNull(textView_2);
                        textView_2.setText(R.string.text_use_2_surround_speakers);
                        // Two-surround mode swaps pair layout 1 for pair layout 2. It shows the
                        // left and right surround layouts, hides the centre one, and does the same
                        // for the back sound images.
                        View layout3 = owner2.surroundPair1Layout;
                        Checks.checkNotNull(layout3);
                        layout3.setVisibility(View.GONE);
                        View layout2_vis = owner2.surroundPair2Layout;
                        Checks.checkNotNull(layout2_vis);
                        layout2_vis.setVisibility(View.VISIBLE);
                        View layout2_vis_L = owner2.layoutSpSurLeft;
                        Checks.checkNotNull(layout2_vis_L);
                        layout2_vis_L.setVisibility(View.VISIBLE);
                        View layout2_vis_R = owner2.layoutSpSurRight;
                        Checks.checkNotNull(layout2_vis_R);
                        layout2_vis_R.setVisibility(View.VISIBLE);
                        View layout2_gone = owner2.layoutSpSurCenter;
                        Checks.checkNotNull(layout2_gone);
                        layout2_gone.setVisibility(View.GONE);
                        ImageView imageView9 = owner2.soundSpLeftBack;
                        Checks.checkNotNull(imageView9);
                        imageView9.setVisibility(View.VISIBLE);
                        ImageView imageView10 = owner2.soundSpRightBack;
                        Checks.checkNotNull(imageView10);
                        imageView10.setVisibility(View.VISIBLE);
                        ImageView imageView11 = owner2.soundSpCenterBack;
                        Checks.checkNotNull(imageView11);
                        imageView11.setVisibility(View.GONE);
                    } else {
                        if (!owner2.useTwoSurrounds) {
                            break typeSwitch;
                        }
                        isTypeChanged.element = true;
                        owner2.useTwoSurrounds = false;
                        TextView surroundTypeText = owner2.surroundTypeText;
                        Checks.checkNotNull(surroundTypeText);
                        surroundTypeText.setText(R.string.text_use_1_surround_speaker);
                        // One-surround mode is the exact inverse: pair layout 1 and the centre
                        // surround layout and image are visible, while left and right are hidden.
                        View layout4 = owner2.surroundPair1Layout;
                        Checks.checkNotNull(layout4);
                        layout4.setVisibility(View.VISIBLE);
                        View surroundPair2Layout = owner2.surroundPair2Layout;
                        Checks.checkNotNull(surroundPair2Layout);
                        surroundPair2Layout.setVisibility(View.GONE);

                        View layout4_gone = owner2.layoutSpSurLeft;
                        Checks.checkNotNull(layout4_gone);
                        layout4_gone.setVisibility(View.GONE);
                        View layout5_gone = owner2.layoutSpSurRight;
                        Checks.checkNotNull(layout5_gone);
                        layout5_gone.setVisibility(View.GONE);
                        View layout5_gone_C = owner2.layoutSpSurCenter;
                        Checks.checkNotNull(layout5_gone_C);
                        layout5_gone_C.setVisibility(View.VISIBLE);

                        ImageView imageView14 = owner2.soundSpLeftBack;
                        Checks.checkNotNull(imageView14);
                        imageView14.setVisibility(View.GONE);
                        ImageView imageView15 = owner2.soundSpRightBack;
                        Checks.checkNotNull(imageView15);
                        imageView15.setVisibility(View.GONE);
                        ImageView imageView16 = owner2.soundSpCenterBack;
                        Checks.checkNotNull(imageView16);
                        imageView16.setVisibility(View.VISIBLE);
                    }
                    // Reached only after a real type change. The three selected-speaker images are
                    // hidden because the selections behind them are cleared below.
                    ImageView imageView17 = owner2.surCenterImage;
                    Checks.checkNotNull(imageView17);
                    imageView17.setVisibility(View.GONE);

                    ImageView surLeftImage2 = owner2.surLeftImage;
                    Checks.checkNotNull(surLeftImage2);
                    surLeftImage2.setVisibility(View.GONE);

                    ImageView surRightImage2 = owner2.surRightImage;
                    Checks.checkNotNull(surRightImage2);
                    surRightImage2.setVisibility(View.GONE);
                }

                // Runs whenever the shared flag is true. Each room label goes back to the
                // select-speaker text, and each selected-status text shows its not-selected
                // message in SupportMenu.CATEGORY_MASK colour.
                if (isTypeChanged.element) {
                    TextView surLeftRoomText = owner2.surLeftRoomText;
                    Checks.checkNotNull(surLeftRoomText);
                    surLeftRoomText.setText(R.string.text_select_speaker);

                    TextView surRightRoomText = owner2.surRightRoomText;
                    Checks.checkNotNull(surRightRoomText);
                    surRightRoomText.setText(R.string.text_select_speaker);

                    TextView surSystemRoomText2 = owner2.surSystemRoomText;
                    Checks.checkNotNull(surSystemRoomText2);
                    surSystemRoomText2.setText(R.string.text_select_speaker);

                    TextView surLeftSelectedText = owner2.surLeftSelectedText;
                    Checks.checkNotNull(surLeftSelectedText);
                    surLeftSelectedText.setText(R.string.text_sur_left_speaker_not_selected);

                    TextView surLeftSelectedText2 = owner2.surLeftSelectedText;
                    Checks.checkNotNull(surLeftSelectedText2);
                    surLeftSelectedText2.setTextColor(SupportMenu.CATEGORY_MASK);

                    TextView surRightSelectedText2 = owner2.surRightSelectedText;
                    Checks.checkNotNull(surRightSelectedText2);
                    surRightSelectedText2.setText(R.string.text_sur_right_speaker_not_selected);

                    TextView surRightSelectedText3 = owner2.surRightSelectedText;
                    Checks.checkNotNull(surRightSelectedText3);
                    surRightSelectedText3.setTextColor(SupportMenu.CATEGORY_MASK);

                    TextView surSpeakerSelectedText2 = owner2.surSpeakerSelectedText;
                    Checks.checkNotNull(surSpeakerSelectedText2);
                    surSpeakerSelectedText2.setText(R.string.text_sur_speaker_not_selected);

                    TextView surSpeakerSelectedText3 = owner2.surSpeakerSelectedText;
                    Checks.checkNotNull(surSpeakerSelectedText3);
                    surSpeakerSelectedText3.setTextColor(SupportMenu.CATEGORY_MASK);

                    // The three surround device choices are dropped together, so no selection from
                    // the old type survives. updateOkButtonAlpha is called afterwards so that it
                    // sees the cleared state.
                    owner2.surLrDevice = null;
                    owner2.surRightDevice = null;
                    owner2.surLeftDevice = null;
                    owner2.updateOkButtonAlpha();

                    // The auto-select argument follows the new type: picking one surround (item 0)
                    // passes 1, and picking two (item 1) passes 0. Any other index skips
                    // auto-selection.
                    if (index != 0) {
                        if (index == 1) {
                            owner2.autoSelectCompatibleSpeaker(0);
                        }
                    } else {
                        owner2.autoSelectCompatibleSpeaker(1);
                    }
                }
                builder2.dismiss();
        }

    }

    /**
     * id picks the branch: 0 for the stereo position dialog, any other value for the surround type
     * dialog. The caller keeps changeFlag and builder as well.
     */
    public SurroundSpeakerItemClickListener(SurroundBuildFragment surroundBuildFragment, Ref.BooleanRef changeFlag, AlertDialogFragment builder, int id) {
        caseIndex_idfk = id;
        owner = surroundBuildFragment;
        this.changeFlag = changeFlag;
        this.builder = builder;
    }

    public final int caseIndex_idfk;
    public final SurroundBuildFragment owner;
    public final Ref.BooleanRef changeFlag;
    /**
     * The dialog that hosts the list; onItemClick dismisses it after every pick.
     */
    public final AlertDialogFragment builder;

}
