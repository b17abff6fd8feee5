/*
 * Drives an advanced DSP adjustment screen. Four effect buttons pick a param group: presence,
 * surround, surround back or reverb. One DragImageLayout draws the chosen non-reverb group, a
 * second draws the reverb params, and seven text rows list each param's title and display value.
 * updateVisibility reads the DSP manager's param set, records which groups exist, shows or hides
 * their buttons and picks a selection; selectEffect then moves the highlight and redraws both
 * layouts and the row colors. selectedId, lastSelectedId, the four has...Params flags and
 * lastValues are shared by these steps, and every later method needs the views that onCreateView
 * looks up.
 */
package alrefen;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.imageview.ShapeableImageView;
import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.views.dspadjustview.DragImageLayout;

import app.base.QueueFragment;
import app.binding.FragmentAlrefenAdvancedBinding;
import app.rooms.Checks;
import app.res.ContextColors;
import app.search.AlertDialogFragment;
import dspadjust.ProgramSelectionListener;
import dspadjust.SoundProgramNames;
import app.settings.Helpers;
import dsp.params.DspParam;
import dsp.params.DspParamSet;
import app.alexa.ViewUtils;
import app.ui.util.UiHelper;
import app.views.ViewFinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves as the click listener of the five image buttons and, as a ProgramSelectionListener, as
 * the listener object of both drag layouts. The screen state lives in the public fields below.
 * updateVisibility recomputes the group flags and any fallback selection from the manager's
 * current param set, while selectedId, lastSelectedId and lastValues carry over between calls.
 */
public final class AlreFenAdvancedFragment extends QueueFragment implements View.OnClickListener,
    ProgramSelectionListener {
    public static final int DEFAULT_BUTTON_ID = 0;

    /**
     * Root LinearLayout returned by onCreateView, sized to match its parent there.
     */
    public LinearLayout rootView;
    /**
     * Draws the presence, surround or surround-back group named by lastSelectedId; onCreateView
     * puts it in portrait mode and makes this fragment its listener.
     */
    public DragImageLayout primaryDragLayout;
    /**
     * Draws Rev_Lvl, Rev_Dly and Rev_Time on every updateSliders call; its image is set once in
     * onCreateView and only cleared again in onDestroy.
     */
    public DragImageLayout reverbDragLayout;
    /**
     * Holds the four button frames and the four selection markers. Every access checks it for null
     * and fails through Checks.throwUninitialized, so onCreateView must have set it before
     * selectEffect or updateVisibility run.
     */
    public FragmentAlrefenAdvancedBinding binding;
    /**
     * Row views indexed by position in the param set's list: row i shows params.get(i). The three
     * arrays stay in step and each holds seven rows.
     */
    public final TextView[] titleViews = new TextView[7];
    public final TextView[] valueViews = new TextView[7];
    /**
     * Display text that updateLabels last wrote for each row; the next edited call compares
     * against it to find rows whose value changed.
     */
    public final String[] lastValues = new String[7];
    /**
     * -1 means no group is chosen yet, and updateVisibility then selects the first group that
     * exists. Otherwise it holds one of the four effect button ids, reverb included.
     */
    public int selectedId = -1;
    /**
     * Last non-reverb selection. It stays at 0 until one is chosen, and 0 matches no case in
     * updateSliders, so until then the primary layout gets no axis enabled.
     */
    public int lastSelectedId;
    public AlertDialogFragment callback;
    /**
     * Recomputed on each updateVisibility call. selectEffect refuses a group whose flag is false,
     * and the two surround flags also need the manager to report that channel enabled.
     */
    public boolean hasPresenceParams;
    public boolean hasSurroundParams;
    public boolean hasSurroundBackParams;
    public boolean hasReverbParams;

    // Sets the named param to the value at the given ratio of its range; returns 1 if it changed, else 0.
    public static int applyParamRatio(DspParamSet paramSet, String name, float ratio) {
        // A name absent from the set leaves the set untouched and returns 0. The current value and
        // both limits pass through Checks.requireNotNull before any arithmetic uses them.
        DspParam param = paramSet.findParam(name);
        if (param != null) {
            Integer value = param.getValue();
            Checks.requireNotNull(value);
            int currentValue = value;
            Integer minLimit = param.minLimit;
            Checks.requireNotNull(minLimit);
            float min = minLimit.intValue();
            Integer maxLimit = param.maxLimit;
            Checks.requireNotNull(maxLimit);
            int max = maxLimit;
            // The ratio scales the subtractBoxed result and min is added back; the int cast
            // truncates toward zero. With a span of 12 from subtractBoxed and min -6, ratio 0.3
            // gives 3.6 - 6 = -2.4, stored as -2, and ratio 0.5 gives exactly 0.
            int newValue = (int) (ratio * Helpers.subtractBoxed(param.minLimit, max) + min);
            // An equal value skips setParam, so a position that maps to the current value writes
            // nothing to the set and counts as 0.
            if (currentValue != newValue) {
                paramSet.setParam(name, newValue);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Inflates the layout, checks that every view the screen depends on exists, builds the
     * binding, wires the listeners and fills the row arrays. Any missing id aborts with a
     * NullPointerException naming that resource, so the layout file and this list of ids have to
     * change together.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Checks.checkParameterNotNull(inflater, "inflater");

        // With a null parent the inflated root comes back unattached; the fragment framework
        // attaches the view that this method returns.
        View rootView = inflater.inflate(R.layout.fragment_alrefen_advanced, null, false);

        /*
          Initialize viewbindings
         */
        int missingId;
        // Each step stores its id before the lookup, so a break leaves missingId naming the first
        // view that was not found. Control then skips the rest of the block and reaches the throw
        // after it. Only when every lookup succeeds does the block return.
        missingView: {
            missingId = R.id.btn_alrefen_help;
            if ((ImageView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.btn_alrefen_presence;
            if ((ImageView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.btn_alrefen_reverb;
            if ((ImageView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.btn_alrefen_surround;
            if ((ImageView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.btn_alrefen_surroundback;
            if ((ImageView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.btn_text_alrefen_presence;
            if ((TextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.btn_text_alrefen_reverb;
            if ((TextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.btn_text_alrefen_surround;
            if ((TextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.btn_text_alrefen_surroundback;
            if ((TextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.dragImagelayout_first;
            if ((DragImageLayout) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.dragImagelayout_second;
            if ((DragImageLayout) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.frame_btn_alrefen_help;
            if ((FrameLayout) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.frame_btn_alrefen_presence;
            // The four frames, and further down the four selection markers, are kept in locals
            // because the binding is built from them. The other lookups only test that the view
            // exists, and several of those views are looked up again with findViewById below.
            FrameLayout presenceFrame = (FrameLayout) ViewFinder.findChildViewById(rootView, missingId);
            if (presenceFrame == null) {
                break missingView;
            }
            missingId = R.id.frame_btn_alrefen_reverb;
            FrameLayout reverbFrame = (FrameLayout) ViewFinder.findChildViewById(rootView, missingId);
            if (reverbFrame == null) {
                break missingView;
            }
            missingId = R.id.frame_btn_alrefen_surround;
            FrameLayout surroundFrame = (FrameLayout) ViewFinder.findChildViewById(rootView, missingId);
            if (surroundFrame == null) {
                break missingView;
            }
            missingId = R.id.frame_btn_alrefen_surroundback;
            FrameLayout surroundBackFrame = (FrameLayout) ViewFinder.findChildViewById(rootView, missingId);
            if (surroundBackFrame == null) {
                break missingView;
            }
            missingId = R.id.img_alrefen_advance_btns_back;
            if ((ShapeableImageView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.text_alrefen_simple_0l;
            if ((AppCompatTextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.text_alrefen_simple_0r;
            if ((AppCompatTextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.text_alrefen_simple_1l;
            if ((AppCompatTextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.text_alrefen_simple_1r;
            if ((AppCompatTextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.text_alrefen_simple_2l;
            if ((AppCompatTextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.text_alrefen_simple_2r;
            if ((AppCompatTextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.text_alrefen_simple_3l;
            if ((AppCompatTextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.text_alrefen_simple_3r;
            if ((AppCompatTextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.text_alrefen_simple_4l;
            if ((AppCompatTextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.text_alrefen_simple_4r;
            if ((AppCompatTextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.text_alrefen_simple_5l;
            if ((AppCompatTextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.text_alrefen_simple_5r;
            if ((AppCompatTextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.text_alrefen_simple_6l;
            if ((AppCompatTextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.text_alrefen_simple_6r;
            if ((AppCompatTextView) ViewFinder.findChildViewById(rootView, missingId) == null) {
                break missingView;
            }
            missingId = R.id.view_alrefen_presence_selected;
            ImageView presenceSelected = (ImageView) ViewFinder.findChildViewById(rootView, missingId);
            if (presenceSelected == null) {
                break missingView;
            }
            missingId = R.id.view_alrefen_reverb_selected;
            ImageView reverbSelected = (ImageView) ViewFinder.findChildViewById(rootView, missingId);
            if (reverbSelected == null) {
                break missingView;
            }
            missingId = R.id.view_alrefen_surround_selected;
            ImageView surroundSelected = (ImageView) ViewFinder.findChildViewById(rootView, missingId);
            if (surroundSelected == null) {
                break missingView;
            }
            missingId = R.id.view_alrefen_surroundback_selected;
            ImageView surroundBackSelected = (ImageView) ViewFinder.findChildViewById(rootView, missingId);
            if (surroundBackSelected == null) {
                break missingView;
            }
            // The binding receives the root plus the eight kept views; the buttons, drag layouts
            // and row texts are reached through findViewById instead.
            this.binding = new FragmentAlrefenAdvancedBinding((LinearLayout) rootView, presenceFrame, reverbFrame,
                    surroundFrame, surroundBackFrame, presenceSelected, reverbSelected, surroundSelected,
                    surroundBackSelected);
            this.rootView = (LinearLayout) rootView;

            // The root came from an inflate with no parent, so it carries no layout params from
            // the XML. -1 for both sizes equals ViewGroup.LayoutParams.MATCH_PARENT.
            ViewUtils.setLayoutSize(this.rootView, -1, -1);

            // The primary layout gets portrait mode and this fragment as listener. Its image is
            // left for selectEffect and refreshPresenceImage to set per group.
            this.primaryDragLayout = rootView.findViewById(R.id.dragImagelayout_first);
            Checks.requireNotNull(this.primaryDragLayout);
            this.primaryDragLayout.listener = this;
            DragImageLayout primaryDragLayout = this.primaryDragLayout;
            Checks.requireNotNull(primaryDragLayout);
            primaryDragLayout.portraitLayout = true;

            // The reverb layout uses the non-portrait mode and a fixed reverb image. selectEffect
            // and refreshPresenceImage only ever swap the primary layout's image.
            this.reverbDragLayout = rootView.findViewById(R.id.dragImagelayout_second);
            Checks.requireNotNull(this.reverbDragLayout);
            this.reverbDragLayout.portraitLayout = false;
            DragImageLayout reverbDragLayout = this.reverbDragLayout;
            Checks.requireNotNull(reverbDragLayout);
            reverbDragLayout.image.setImageResource(R.drawable.img_dspadjust_advanced_reverb);
            DragImageLayout reverbDragLayout2 = this.reverbDragLayout;
            Checks.requireNotNull(reverbDragLayout2);
            reverbDragLayout2.listener = this;

            // All five buttons share this fragment as click listener, and onClick dispatches on
            // the view id.
            ImageView presenceButton = rootView.findViewById(R.id.btn_alrefen_presence);
            Checks.requireNotNull(presenceButton);
            presenceButton.setOnClickListener(this);

            ImageView surroundButton = rootView.findViewById(R.id.btn_alrefen_surround);
            Checks.requireNotNull(surroundButton);
            surroundButton.setOnClickListener(this);

            ImageView surroundBackButton = rootView.findViewById(R.id.btn_alrefen_surroundback);
            Checks.requireNotNull(surroundBackButton);
            surroundBackButton.setOnClickListener(this);

            ImageView reverbButton = rootView.findViewById(R.id.btn_alrefen_reverb);
            Checks.requireNotNull(reverbButton);
            reverbButton.setOnClickListener(this);

            ImageView helpButton = rootView.findViewById(R.id.btn_alrefen_help);
            Checks.requireNotNull(helpButton);
            helpButton.setOnClickListener(this);

            // Grab the text views which will display the param titles and values.

            TextView presenceButtonText = rootView.findViewById(R.id.btn_text_alrefen_presence);
            TextView surroundButtonText = rootView.findViewById(R.id.btn_text_alrefen_surround);
            TextView surroundBackButtonText = rootView.findViewById(R.id.btn_text_alrefen_surroundback);
            TextView reverbButtonText = rootView.findViewById(R.id.btn_text_alrefen_reverb);

            // The left-hand views become titles and the right-hand ones values. Index k of both
            // arrays forms row k, which updateLabels and updateTextColors fill from param k of the
            // param set.
            this.titleViews[0] = rootView.findViewById(R.id.text_alrefen_simple_0l);
            this.titleViews[1] = rootView.findViewById(R.id.text_alrefen_simple_1l);
            this.titleViews[2] = rootView.findViewById(R.id.text_alrefen_simple_2l);
            this.titleViews[3] = rootView.findViewById(R.id.text_alrefen_simple_3l);
            this.titleViews[4] = rootView.findViewById(R.id.text_alrefen_simple_4l);
            this.titleViews[5] = rootView.findViewById(R.id.text_alrefen_simple_5l);
            this.titleViews[6] = rootView.findViewById(R.id.text_alrefen_simple_6l);

            this.valueViews[0] = rootView.findViewById(R.id.text_alrefen_simple_0r);
            this.valueViews[1] = rootView.findViewById(R.id.text_alrefen_simple_1r);
            this.valueViews[2] = rootView.findViewById(R.id.text_alrefen_simple_2r);
            this.valueViews[3] = rootView.findViewById(R.id.text_alrefen_simple_3r);
            this.valueViews[4] = rootView.findViewById(R.id.text_alrefen_simple_4r);
            this.valueViews[5] = rootView.findViewById(R.id.text_alrefen_simple_5r);
            this.valueViews[6] = rootView.findViewById(R.id.text_alrefen_simple_6r);

            return this.rootView;
        }
        // Reached only through a break. getResourceName turns the stored id into its resource name
        // for the message.
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Switches the highlighted group to the given button id. The first switch rejects a group
     * whose params are absent. The matching case then shows that group's controls and icon on one
     * layout, hides them on the other, and shows only that button's selection marker. Slider
     * positions and row colors are recomputed from the current param set at the end.
     */
    public final void selectEffect(int id) {
        switch (id) {
            case R.id.btn_alrefen_presence:
                if (!this.hasPresenceParams) {
                    return;
                }
                break;
            case R.id.btn_alrefen_surround:
                if (!this.hasSurroundParams) {
                    return;
                }
                break;
            case R.id.btn_alrefen_surroundback:
                if (!this.hasSurroundBackParams) {
                    return;
                }
                break;
            case R.id.btn_alrefen_reverb:
                if (!this.hasReverbParams) {
                    return;
                }
                break;
        }

        // Reverb is left out so that lastSelectedId keeps the last presence or surround group,
        // which updateSliders keeps drawing on the primary layout while reverb is selected. For
        // example, choosing presence and then reverb leaves selectedId at reverb and
        // lastSelectedId at presence.
        if (id != R.id.btn_alrefen_reverb) {
            this.lastSelectedId = id;
        }
        this.selectedId = id;

        switch (id) {
            case R.id.btn_alrefen_presence:
                DragImageLayout dragImageLayout = this.primaryDragLayout;
                Checks.requireNotNull(dragImageLayout);
                dragImageLayout.setControlsVisible(true);
                DragImageLayout dragImageLayout2 = this.reverbDragLayout;
                Checks.requireNotNull(dragImageLayout2);
                dragImageLayout2.setControlsVisible(false);

                DragImageLayout dragImageLayout3 = this.primaryDragLayout;
                Checks.requireNotNull(dragImageLayout3);
                ImageView imageView = dragImageLayout3.image;
                String zoneId = getDspManager().getZoneId();
                // The icon comes from SoundProgramNames.iconMap, keyed by zone id. A missing key
                // or a null value falls back to the cinema drawable. refreshPresenceImage repeats
                // the same lookup on resume.
                Map map = SoundProgramNames.iconMap;
                Integer num;
                int pId = R.drawable.img_dspadjust_advanced_cinema;
                if (map.containsKey(zoneId) && (num = (Integer) map.get(zoneId)) != null) {
                    pId = num.intValue();
                }
                imageView.setImageResource(pId);
                DragImageLayout dragImageLayout4 = this.primaryDragLayout;
                Checks.requireNotNull(dragImageLayout4);
                dragImageLayout4.setIconVisible(true);
                DragImageLayout dragImageLayout5 = this.reverbDragLayout;
                Checks.requireNotNull(dragImageLayout5);
                dragImageLayout5.setIconVisible(false);

                FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding = this.binding;
                // throwUninitialized is expected to throw. The throw null after it ends the branch
                // for the compiler, and if the call did return it would still fail with a
                // NullPointerException rather than dereference a null binding.
                if (fragmentAlrefenAdvancedBinding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                fragmentAlrefenAdvancedBinding.viewAlrefenPresenceSelected.setVisibility(View.VISIBLE);
                FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding3 = this.binding;
                if (fragmentAlrefenAdvancedBinding3 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                fragmentAlrefenAdvancedBinding3.viewAlrefenSurroundSelected.setVisibility(View.GONE);
                FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding2 = this.binding;
                if (fragmentAlrefenAdvancedBinding2 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                fragmentAlrefenAdvancedBinding2.viewAlrefenSurroundbackSelected.setVisibility(View.GONE);
                FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding4 = this.binding;
                if (fragmentAlrefenAdvancedBinding4 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                fragmentAlrefenAdvancedBinding4.viewAlrefenReverbSelected.setVisibility(View.GONE);
                break;
            // Surround and surround back differ from presence only in using a fixed image instead
            // of the zone lookup; the control, icon and marker handling is the same.
            case R.id.btn_alrefen_surround:
                DragImageLayout dragImageLayout6 = this.primaryDragLayout;
                Checks.requireNotNull(dragImageLayout6);
                dragImageLayout6.setControlsVisible(true);
                DragImageLayout dragImageLayout7 = this.reverbDragLayout;
                Checks.requireNotNull(dragImageLayout7);
                dragImageLayout7.setControlsVisible(false);

                DragImageLayout dragImageLayout8 = this.primaryDragLayout;
                Checks.requireNotNull(dragImageLayout8);
                dragImageLayout8.image.setImageResource(R.drawable.img_dspadjust_advanced_surround);
                DragImageLayout dragImageLayout9 = this.primaryDragLayout;
                Checks.requireNotNull(dragImageLayout9);
                dragImageLayout9.setIconVisible(true);
                DragImageLayout dragImageLayout10 = this.reverbDragLayout;
                Checks.requireNotNull(dragImageLayout10);
                dragImageLayout10.setIconVisible(false);

                FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding5 = this.binding;
                if (fragmentAlrefenAdvancedBinding5 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                fragmentAlrefenAdvancedBinding5.viewAlrefenPresenceSelected.setVisibility(View.GONE);
                FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding6 = this.binding;
                if (fragmentAlrefenAdvancedBinding6 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                fragmentAlrefenAdvancedBinding6.viewAlrefenSurroundSelected.setVisibility(View.VISIBLE);
                FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding7 = this.binding;
                if (fragmentAlrefenAdvancedBinding7 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                fragmentAlrefenAdvancedBinding7.viewAlrefenSurroundbackSelected.setVisibility(View.GONE);
                FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding8 = this.binding;
                if (fragmentAlrefenAdvancedBinding8 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                fragmentAlrefenAdvancedBinding8.viewAlrefenReverbSelected.setVisibility(View.GONE);
                break;
            case R.id.btn_alrefen_surroundback:
                DragImageLayout dragImageLayout11 = this.primaryDragLayout;
                Checks.requireNotNull(dragImageLayout11);
                dragImageLayout11.setControlsVisible(true);
                DragImageLayout dragImageLayout12 = this.reverbDragLayout;
                Checks.requireNotNull(dragImageLayout12);
                dragImageLayout12.setControlsVisible(false);

                DragImageLayout dragImageLayout13 = this.primaryDragLayout;
                Checks.requireNotNull(dragImageLayout13);
                dragImageLayout13.image.setImageResource(R.drawable.img_dspadjust_advanced_surroundback);
                DragImageLayout dragImageLayout14 = this.primaryDragLayout;
                Checks.requireNotNull(dragImageLayout14);
                dragImageLayout14.setIconVisible(true);
                DragImageLayout dragImageLayout15 = this.reverbDragLayout;
                Checks.requireNotNull(dragImageLayout15);
                dragImageLayout15.setIconVisible(false);

                FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding9 = this.binding;
                if (fragmentAlrefenAdvancedBinding9 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                fragmentAlrefenAdvancedBinding9.viewAlrefenPresenceSelected.setVisibility(View.GONE);
                FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding10 = this.binding;
                if (fragmentAlrefenAdvancedBinding10 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                fragmentAlrefenAdvancedBinding10.viewAlrefenSurroundSelected.setVisibility(View.GONE);
                FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding11 = this.binding;
                if (fragmentAlrefenAdvancedBinding11 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                fragmentAlrefenAdvancedBinding11.viewAlrefenSurroundbackSelected.setVisibility(View.VISIBLE);
                FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding12 = this.binding;
                if (fragmentAlrefenAdvancedBinding12 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                fragmentAlrefenAdvancedBinding12.viewAlrefenReverbSelected.setVisibility(View.GONE);
                break;
            // Reverb swaps the roles: the primary layout loses its controls and icon and the
            // reverb layout gains them. The primary layout still shows lastSelectedId's group
            // through updateSliders, only without controls.
            case R.id.btn_alrefen_reverb:
                DragImageLayout dragImageLayout16 = this.primaryDragLayout;
                Checks.requireNotNull(dragImageLayout16);
                dragImageLayout16.setControlsVisible(false);
                DragImageLayout dragImageLayout17 = this.reverbDragLayout;
                Checks.requireNotNull(dragImageLayout17);
                dragImageLayout17.setControlsVisible(true);

                DragImageLayout dragImageLayout18 = this.primaryDragLayout;
                Checks.requireNotNull(dragImageLayout18);
                dragImageLayout18.setIconVisible(false);
                DragImageLayout dragImageLayout19 = this.reverbDragLayout;
                Checks.requireNotNull(dragImageLayout19);
                dragImageLayout19.setIconVisible(true);

                FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding13 = this.binding;
                if (fragmentAlrefenAdvancedBinding13 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                fragmentAlrefenAdvancedBinding13.viewAlrefenPresenceSelected.setVisibility(View.GONE);
                FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding14 = this.binding;
                if (fragmentAlrefenAdvancedBinding14 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                fragmentAlrefenAdvancedBinding14.viewAlrefenSurroundSelected.setVisibility(View.GONE);
                FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding15 = this.binding;
                if (fragmentAlrefenAdvancedBinding15 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                fragmentAlrefenAdvancedBinding15.viewAlrefenSurroundbackSelected.setVisibility(View.GONE);
                FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding16 = this.binding;
                if (fragmentAlrefenAdvancedBinding16 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                fragmentAlrefenAdvancedBinding16.viewAlrefenReverbSelected.setVisibility(View.VISIBLE);
                break;
        }

        // Both calls read the ids assigned above: updateSliders reads lastSelectedId and
        // updateTextColors reads selectedId. They must therefore follow those assignments.
        updateSliders();
        updateTextColors();
    }

    /**
     * Repositions both drag layouts from the manager's param set. Every axis on both layouts is
     * disabled first and re-enabled only when its param is found, so an axis whose param is absent
     * stays disabled. Each ratio is subtractBoxed of the min limit and the value, divided by
     * subtractBoxed of the two limits.
     */
    public final void updateSliders() {
        DspParamSet dspParamSet = getDspManager().paramSet;
        DragImageLayout dragImageLayout = this.primaryDragLayout;
        Checks.requireNotNull(dragImageLayout);
        dragImageLayout.setVerticalEnabled(false);
        DragImageLayout dragImageLayout2 = this.primaryDragLayout;
        Checks.requireNotNull(dragImageLayout2);
        dragImageLayout2.setHorizontalEnabled(false);
        DragImageLayout dragImageLayout3 = this.primaryDragLayout;
        Checks.requireNotNull(dragImageLayout3);
        dragImageLayout3.setBottomEnabled(false);
        DragImageLayout dragImageLayout4 = this.primaryDragLayout;
        Checks.requireNotNull(dragImageLayout4);
        dragImageLayout4.setRightEnabled(false);

        DragImageLayout dragImageLayout5 = this.reverbDragLayout;
        Checks.requireNotNull(dragImageLayout5);
        dragImageLayout5.setVerticalEnabled(false);
        DragImageLayout dragImageLayout6 = this.reverbDragLayout;
        Checks.requireNotNull(dragImageLayout6);
        dragImageLayout6.setHorizontalEnabled(false);
        DragImageLayout dragImageLayout7 = this.reverbDragLayout;
        Checks.requireNotNull(dragImageLayout7);
        dragImageLayout7.setBottomEnabled(false);
        DragImageLayout dragImageLayout8 = this.reverbDragLayout;
        Checks.requireNotNull(dragImageLayout8);
        dragImageLayout8.setRightEnabled(false);

        // With no param set, both layouts stay fully disabled and are not moved.
        if (dspParamSet != null) {
            Iterator<DspParam> it = dspParamSet.params.iterator();
            while (it.hasNext()) {
                DspParam param = it.next();
                // The group comes from lastSelectedId, not selectedId, so the primary layout
                // reflects the last non-reverb group even while reverb is selected. The initial
                // value 0 matches no case.
                switch (this.lastSelectedId) {
                    case R.id.btn_alrefen_presence:
                        // DSP_Lvl supplies the first coordinate and the vertical axis. The second
                        // coordinate comes from the group's liveness param, looked up by name;
                        // when that param is absent it is 0 and the bottom axis stays disabled.
                        if (Checks.isEqual(param.name, "DSP_Lvl")) {
                            DragImageLayout dragImageLayout9 = this.primaryDragLayout;
                            Checks.requireNotNull(dragImageLayout9);
                            dragImageLayout9.setVerticalEnabled(true);
                            Integer value = param.getValue();
                            Checks.requireNotNull(value);
                            float outputRatio = Helpers.subtractBoxed(param.minLimit, value.intValue()) / Helpers.subtractBoxed(param.minLimit, param.maxLimit);
                            DspParam liveParam = dspParamSet.findParam("Liveness");
                            float livenessRatio = 0.0f;
                            if (liveParam != null) {
                                DragImageLayout dragImageLayout10 = this.primaryDragLayout;
                                Checks.requireNotNull(dragImageLayout10);
                                dragImageLayout10.setBottomEnabled(true);
                                Integer value2 = liveParam.getValue();
                                Checks.requireNotNull(value2);
                                livenessRatio = Helpers.subtractBoxed(liveParam.minLimit, value2.intValue()) / Helpers.subtractBoxed(liveParam.minLimit, liveParam.maxLimit);
                            }
                            DragImageLayout dragImageLayout11 = this.primaryDragLayout;
                            Checks.requireNotNull(dragImageLayout11);
                            dragImageLayout11.setPosition(outputRatio, livenessRatio);
                        }
                        // The breaks in this chain leave the switch, not the loop, so iteration
                        // continues with the next param. Init_Dly feeds the horizontal axis and
                        // left ratio, Liveness the bottom axis and ratio, and Room_Size the right
                        // axis and ratio. Liveness therefore sets the bottom both here and through
                        // the DSP_Lvl lookup above.
                        if (!Checks.isEqual(param.name, "Init_Dly")) {
                            String str = param.name;
                            if (!Checks.isEqual(str, "Liveness")) {
                                if (Checks.isEqual(str, "Room_Size")) {
                                    DragImageLayout dragImageLayout12 = this.primaryDragLayout;
                                    Checks.requireNotNull(dragImageLayout12);
                                    dragImageLayout12.setRightEnabled(true);
                                    Integer value3 = param.getValue();
                                    Checks.requireNotNull(value3);
                                    float roomSizeRatio = Helpers.subtractBoxed(param.minLimit, value3.intValue()) / Helpers.subtractBoxed(param.minLimit, param.maxLimit);
                                    DragImageLayout dragImageLayout13 = this.primaryDragLayout;
                                    Checks.requireNotNull(dragImageLayout13);
                                    dragImageLayout13.setRightRatio(roomSizeRatio);
                                    break;
                                }
                            } else {
                                DragImageLayout dragImageLayout14 = this.primaryDragLayout;
                                Checks.requireNotNull(dragImageLayout14);
                                dragImageLayout14.setBottomEnabled(true);
                                Integer value4 = param.getValue();
                                Checks.requireNotNull(value4);
                                float livenessRatio2 = Helpers.subtractBoxed(param.minLimit, value4.intValue()) / Helpers.subtractBoxed(param.minLimit, param.maxLimit);
                                DragImageLayout dragImageLayout15 = this.primaryDragLayout;
                                Checks.requireNotNull(dragImageLayout15);
                                dragImageLayout15.setBottomRatio(livenessRatio2);
                                break;
                            }
                        } else {
                            DragImageLayout dragImageLayout16 = this.primaryDragLayout;
                            Checks.requireNotNull(dragImageLayout16);
                            dragImageLayout16.setHorizontalEnabled(true);
                            Integer value5 = param.getValue();
                            Checks.requireNotNull(value5);
                            float initDelayRatio = Helpers.subtractBoxed(param.minLimit, value5.intValue()) / Helpers.subtractBoxed(param.minLimit, param.maxLimit);
                            DragImageLayout dragImageLayout17 = this.primaryDragLayout;
                            Checks.requireNotNull(dragImageLayout17);
                            dragImageLayout17.setLeftRatio(initDelayRatio);
                            break;
                        }
                        break;
                    // Surround fills the same slots from the Sur_ names, including Sur_Liveness
                    // for the second coordinate of the DSP_Lvl position.
                    case R.id.btn_alrefen_surround:
                        if (Checks.isEqual(param.name, "DSP_Lvl")) {
                            DragImageLayout dragImageLayout18 = this.primaryDragLayout;
                            Checks.requireNotNull(dragImageLayout18);
                            dragImageLayout18.setVerticalEnabled(true);
                            Integer value6 = param.getValue();
                            Checks.requireNotNull(value6);
                            float outputRatio2 = Helpers.subtractBoxed(param.minLimit, value6.intValue()) / Helpers.subtractBoxed(param.minLimit, param.maxLimit);
                            DspParam liveParam2 = dspParamSet.findParam("Sur_Liveness");
                            float livenessRatio3 = 0.0f;
                            if (liveParam2 != null) {
                                DragImageLayout dragImageLayout19 = this.primaryDragLayout;
                                Checks.requireNotNull(dragImageLayout19);
                                dragImageLayout19.setBottomEnabled(true);
                                Integer value7 = liveParam2.getValue();
                                Checks.requireNotNull(value7);
                                livenessRatio3 = Helpers.subtractBoxed(liveParam2.minLimit, value7.intValue()) / Helpers.subtractBoxed(liveParam2.minLimit, liveParam2.maxLimit);
                            }
                            DragImageLayout dragImageLayout20 = this.primaryDragLayout;
                            Checks.requireNotNull(dragImageLayout20);
                            dragImageLayout20.setPosition(outputRatio2, livenessRatio3);
                        }
                        if (!Checks.isEqual(param.name, "Sur_Init_Dly")) {
                            String str2 = param.name;
                            if (!Checks.isEqual(str2, "Sur_Liveness")) {
                                if (Checks.isEqual(str2, "Sur_Room_Size")) {
                                    DragImageLayout dragImageLayout21 = this.primaryDragLayout;
                                    Checks.requireNotNull(dragImageLayout21);
                                    dragImageLayout21.setRightEnabled(true);
                                    Integer value8 = param.getValue();
                                    Checks.requireNotNull(value8);
                                    float roomSizeRatio2 = Helpers.subtractBoxed(param.minLimit, value8.intValue()) / Helpers.subtractBoxed(param.minLimit, param.maxLimit);
                                    DragImageLayout dragImageLayout22 = this.primaryDragLayout;
                                    Checks.requireNotNull(dragImageLayout22);
                                    dragImageLayout22.setRightRatio(roomSizeRatio2);
                                    break;
                                }
                            } else {
                                DragImageLayout dragImageLayout23 = this.primaryDragLayout;
                                Checks.requireNotNull(dragImageLayout23);
                                dragImageLayout23.setBottomEnabled(true);
                                Integer value9 = param.getValue();
                                Checks.requireNotNull(value9);
                                float livenessRatio4 = Helpers.subtractBoxed(param.minLimit, value9.intValue()) / Helpers.subtractBoxed(param.minLimit, param.maxLimit);
                                DragImageLayout dragImageLayout24 = this.primaryDragLayout;
                                Checks.requireNotNull(dragImageLayout24);
                                dragImageLayout24.setBottomRatio(livenessRatio4);
                                break;
                            }
                        } else {
                            DragImageLayout dragImageLayout25 = this.primaryDragLayout;
                            Checks.requireNotNull(dragImageLayout25);
                            dragImageLayout25.setHorizontalEnabled(true);
                            Integer value10 = param.getValue();
                            Checks.requireNotNull(value10);
                            float initDelayRatio2 = Helpers.subtractBoxed(param.minLimit, value10.intValue()) / Helpers.subtractBoxed(param.minLimit, param.maxLimit);
                            DragImageLayout dragImageLayout26 = this.primaryDragLayout;
                            Checks.requireNotNull(dragImageLayout26);
                            dragImageLayout26.setLeftRatio(initDelayRatio2);
                            break;
                        }
                        break;
                    // Surround back repeats the pattern with the Sur_Back_ names.
                    case R.id.btn_alrefen_surroundback:
                        if (Checks.isEqual(param.name, "DSP_Lvl")) {
                            DragImageLayout dragImageLayout27 = this.primaryDragLayout;
                            Checks.requireNotNull(dragImageLayout27);
                            dragImageLayout27.setVerticalEnabled(true);
                            Integer value11 = param.getValue();
                            Checks.requireNotNull(value11);
                            float outputRatio3 = Helpers.subtractBoxed(param.minLimit, value11.intValue()) / Helpers.subtractBoxed(param.minLimit, param.maxLimit);
                            DspParam liveParam3 = dspParamSet.findParam("Sur_Back_Liveness");
                            float livenessRatio5 = 0.0f;
                            if (liveParam3 != null) {
                                DragImageLayout dragImageLayout28 = this.primaryDragLayout;
                                Checks.requireNotNull(dragImageLayout28);
                                dragImageLayout28.setBottomEnabled(true);
                                Integer value12 = liveParam3.getValue();
                                Checks.requireNotNull(value12);
                                livenessRatio5 = Helpers.subtractBoxed(liveParam3.minLimit, value12.intValue()) / Helpers.subtractBoxed(liveParam3.minLimit, liveParam3.maxLimit);
                            }
                            DragImageLayout dragImageLayout29 = this.primaryDragLayout;
                            Checks.requireNotNull(dragImageLayout29);
                            dragImageLayout29.setPosition(outputRatio3, livenessRatio5);
                        }
                        if (!Checks.isEqual(param.name, "Sur_Back_Init_Dly")) {
                            String str3 = param.name;
                            if (!Checks.isEqual(str3, "Sur_Back_Liveness")) {
                                if (Checks.isEqual(str3, "Sur_Back_Room_Size")) {
                                    DragImageLayout dragImageLayout30 = this.primaryDragLayout;
                                    Checks.requireNotNull(dragImageLayout30);
                                    dragImageLayout30.setRightEnabled(true);
                                    Integer value13 = param.getValue();
                                    Checks.requireNotNull(value13);
                                    float roomSizeRatio3 = Helpers.subtractBoxed(param.minLimit, value13.intValue()) / Helpers.subtractBoxed(param.minLimit, param.maxLimit);
                                    DragImageLayout dragImageLayout31 = this.primaryDragLayout;
                                    Checks.requireNotNull(dragImageLayout31);
                                    dragImageLayout31.setRightRatio(roomSizeRatio3);
                                    break;
                                }
                            } else {
                                DragImageLayout dragImageLayout32 = this.primaryDragLayout;
                                Checks.requireNotNull(dragImageLayout32);
                                dragImageLayout32.setBottomEnabled(true);
                                Integer value14 = param.getValue();
                                Checks.requireNotNull(value14);
                                float livenessRatio6 = Helpers.subtractBoxed(param.minLimit, value14.intValue()) / Helpers.subtractBoxed(param.minLimit, param.maxLimit);
                                DragImageLayout dragImageLayout33 = this.primaryDragLayout;
                                Checks.requireNotNull(dragImageLayout33);
                                dragImageLayout33.setBottomRatio(livenessRatio6);
                                break;
                            }
                        } else {
                            DragImageLayout dragImageLayout34 = this.primaryDragLayout;
                            Checks.requireNotNull(dragImageLayout34);
                            dragImageLayout34.setHorizontalEnabled(true);
                            Integer value15 = param.getValue();
                            Checks.requireNotNull(value15);
                            float initDelayRatio3 = Helpers.subtractBoxed(param.minLimit, value15.intValue()) / Helpers.subtractBoxed(param.minLimit, param.maxLimit);
                            DragImageLayout dragImageLayout35 = this.primaryDragLayout;
                            Checks.requireNotNull(dragImageLayout35);
                            dragImageLayout35.setLeftRatio(initDelayRatio3);
                            break;
                        }
                        break;
                }
                // Reverb params are handled outside the switch, so the reverb layout is updated on
                // every call whatever group is selected. Rev_Lvl supplies the first coordinate and
                // requires a DSP_Lvl param in the set for the second.
                if (Checks.isEqual(param.name, "Rev_Lvl")) {
                    DragImageLayout dragImageLayout36 = this.reverbDragLayout;
                    Checks.requireNotNull(dragImageLayout36);
                    dragImageLayout36.setVerticalEnabled(true);
                    Integer value16 = param.getValue();
                    Checks.requireNotNull(value16);
                    float reverbLevelRatio = Helpers.subtractBoxed(param.minLimit, value16.intValue()) / Helpers.subtractBoxed(param.minLimit, param.maxLimit);
                    DspParam reverbParam = dspParamSet.findParam("DSP_Lvl");
                    Checks.requireNotNull(reverbParam);
                    Integer value17 = reverbParam.getValue();
                    Checks.requireNotNull(value17);
                    // The DSP_Lvl ratio is inverted for the second coordinate. A ratio of 0.25
                    // places it at 0.75, and a full ratio of 1 places it at 0.
                    float reverbOutputRatio = 1.0f - (Helpers.subtractBoxed(reverbParam.minLimit, value17.intValue()) / Helpers.subtractBoxed(reverbParam.minLimit, reverbParam.maxLimit));
                    DragImageLayout dragImageLayout37 = this.reverbDragLayout;
                    Checks.requireNotNull(dragImageLayout37);
                    dragImageLayout37.setPosition(reverbLevelRatio, reverbOutputRatio);
                } else if (Checks.isEqual(param.name, "Rev_Dly")) {
                    DragImageLayout dragImageLayout38 = this.reverbDragLayout;
                    Checks.requireNotNull(dragImageLayout38);
                    dragImageLayout38.setHorizontalEnabled(true);
                    Integer value18 = param.getValue();
                    Checks.requireNotNull(value18);
                    float delayRatio = Helpers.subtractBoxed(param.minLimit, value18.intValue()) / Helpers.subtractBoxed(param.minLimit, param.maxLimit);
                    DragImageLayout dragImageLayout39 = this.reverbDragLayout;
                    Checks.requireNotNull(dragImageLayout39);
                    dragImageLayout39.setLeftRatio(delayRatio);
                } else if (Checks.isEqual(param.name, "Rev_Time")) {
                    DragImageLayout dragImageLayout40 = this.reverbDragLayout;
                    Checks.requireNotNull(dragImageLayout40);
                    dragImageLayout40.setRightEnabled(true);
                    Integer value19 = param.getValue();
                    Checks.requireNotNull(value19);
                    float timeRatio = Helpers.subtractBoxed(param.minLimit, value19.intValue()) / Helpers.subtractBoxed(param.minLimit, param.maxLimit);
                    DragImageLayout dragImageLayout41 = this.reverbDragLayout;
                    Checks.requireNotNull(dragImageLayout41);
                    dragImageLayout41.setRightRatio(timeRatio);
                }
            }
        }
    }

    /**
     * Colors the seven rows so that only params of selectedId's group use the main text color.
     * Every other row, including rows beyond the end of the param list, is gray. With no param set
     * the existing colors are left as they are.
     */
    public final void updateTextColors() {
        DspParamSet dspParamSet = getDspManager().paramSet;
        if (dspParamSet != null) {
            // Every row is reset to gray first so that a previous selection's highlight does not
            // remain.
            for (int c = 0; c < this.titleViews.length; c++) {
                TextView textView = this.titleViews[c];
                Checks.requireNotNull(textView);
                textView.setTextColor(ContextColors.getColor(requireActivity(), R.color.gray97_night_mode_gray78));
                TextView textView2 = this.valueViews[c];
                Checks.requireNotNull(textView2);
                textView2.setTextColor(ContextColors.getColor(requireActivity(), R.color.gray97_night_mode_gray78));
            }
            ArrayList<DspParam> arrayList = dspParamSet.params;
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                String param = arrayList.get(i).name;

                // The main color is looked up for each param, even for rows that end up not
                // matching; a matching row uses it for both title and value.
                int textColor = ContextColors.getColor(requireActivity(), R.color.text_main);
                // Unlike updateSliders, this switches on selectedId. Choosing reverb therefore
                // highlights only the Rev_ rows, while the primary layout keeps drawing the
                // previous group.
                switch (this.selectedId) {
                    case R.id.btn_alrefen_presence:
                        if (param != null) {
                            // The string switch compares hashCode first and confirms with equals,
                            // so only an exact name match colors row i. Row i is the param at
                            // index i of the list, the same row updateLabels writes.
                            switch (param.hashCode()) {
                                case 1483098467:
                                    if (param.equals("Liveness")) {
                                        TextView textView3 = this.titleViews[i];
                                        Checks.requireNotNull(textView3);
                                        textView3.setTextColor(textColor);
                                        TextView textView4 = this.valueViews[i];
                                        Checks.requireNotNull(textView4);
                                        textView4.setTextColor(textColor);
                                        break;
                                    } else {
                                        break;
                                    }
                                case 333380930:
                                    if (param.equals("Init_Dly")) {
                                        TextView textView5 = this.titleViews[i];
                                        Checks.requireNotNull(textView5);
                                        textView5.setTextColor(textColor);
                                        TextView textView6 = this.valueViews[i];
                                        Checks.requireNotNull(textView6);
                                        textView6.setTextColor(textColor);
                                        break;
                                    } else {
                                        break;
                                    }
                                case 935591141:
                                    if (param.equals("Room_Size")) {
                                        TextView textView7 = this.titleViews[i];
                                        Checks.requireNotNull(textView7);
                                        textView7.setTextColor(textColor);
                                        TextView textView8 = this.valueViews[i];
                                        Checks.requireNotNull(textView8);
                                        textView8.setTextColor(textColor);
                                        break;
                                    } else {
                                        break;
                                    }
                                case -1621250972:
                                    if (param.equals("DSP_Lvl")) {
                                        TextView textView9 = this.titleViews[i];
                                        Checks.requireNotNull(textView9);
                                        textView9.setTextColor(textColor);
                                        TextView textView10 = this.valueViews[i];
                                        Checks.requireNotNull(textView10);
                                        textView10.setTextColor(textColor);
                                        break;
                                    } else {
                                        break;
                                    }
                            }
                        }
                        break;
                    // The reverb group highlights Rev_Dly, Rev_Lvl and Rev_Time. DSP_Lvl is not
                    // among them, although updateSliders reads it for the reverb layout's second
                    // coordinate.
                    case R.id.btn_alrefen_reverb:
                        if (param != null) {
                            switch (param.hashCode()) {
                                case -1530690795:
                                    if (param.equals("Rev_Dly")) {
                                        TextView textView11 = this.titleViews[i];
                                        Checks.requireNotNull(textView11);
                                        textView11.setTextColor(textColor);
                                        TextView textView12 = this.valueViews[i];
                                        Checks.requireNotNull(textView12);
                                        textView12.setTextColor(textColor);
                                        break;
                                    } else {
                                        break;
                                    }
                                case -1530682810:
                                    if (param.equals("Rev_Lvl")) {
                                        TextView textView13 = this.titleViews[i];
                                        Checks.requireNotNull(textView13);
                                        textView13.setTextColor(textColor);
                                        TextView textView14 = this.valueViews[i];
                                        Checks.requireNotNull(textView14);
                                        textView14.setTextColor(textColor);
                                        break;
                                    } else {
                                        break;
                                    }
                                case -206300887:
                                    if (param.equals("Rev_Time")) {
                                        TextView textView15 = this.titleViews[i];
                                        Checks.requireNotNull(textView15);
                                        textView15.setTextColor(textColor);
                                        TextView textView16 = this.valueViews[i];
                                        Checks.requireNotNull(textView16);
                                        textView16.setTextColor(textColor);
                                        break;
                                    } else {
                                        break;
                                    }
                            }
                        }
                        break;
                    // Surround highlights its three Sur_ params plus DSP_Lvl, the param that also
                    // sets its vertical axis.
                    case R.id.btn_alrefen_surround:
                        if (param != null) {
                            switch (param.hashCode()) {
                                case 1830215281:
                                    if (param.equals("Sur_Init_Dly")) {
                                        TextView textView17 = this.titleViews[i];
                                        Checks.requireNotNull(textView17);
                                        textView17.setTextColor(textColor);
                                        TextView textView18 = this.valueViews[i];
                                        Checks.requireNotNull(textView18);
                                        textView18.setTextColor(textColor);
                                        break;
                                    } else {
                                        break;
                                    }
                                case -1315034478:
                                    if (param.equals("Sur_Liveness")) {
                                        TextView textView19 = this.titleViews[i];
                                        Checks.requireNotNull(textView19);
                                        textView19.setTextColor(textColor);
                                        TextView textView20 = this.valueViews[i];
                                        Checks.requireNotNull(textView20);
                                        textView20.setTextColor(textColor);
                                        break;
                                    } else {
                                        break;
                                    }
                                case 92815766:
                                    if (param.equals("Sur_Room_Size")) {
                                        TextView textView21 = this.titleViews[i];
                                        Checks.requireNotNull(textView21);
                                        textView21.setTextColor(textColor);
                                        TextView textView22 = this.valueViews[i];
                                        Checks.requireNotNull(textView22);
                                        textView22.setTextColor(textColor);
                                        break;
                                    } else {
                                        break;
                                    }
                                case -1621250972:
                                    if (param.equals("DSP_Lvl")) {
                                        TextView textView23 = this.titleViews[i];
                                        Checks.requireNotNull(textView23);
                                        textView23.setTextColor(textColor);
                                        TextView textView24 = this.valueViews[i];
                                        Checks.requireNotNull(textView24);
                                        textView24.setTextColor(textColor);
                                        break;
                                    } else {
                                        break;
                                    }
                            }
                        }
                        break;
                    // Surround back highlights its three Sur_Back_ params plus DSP_Lvl; the order
                    // of the cases has no effect on the result.
                    case R.id.btn_alrefen_surroundback:
                        if (param != null) {
                            switch (param.hashCode()) {
                                case -2000241204:
                                    if (param.equals("Sur_Back_Liveness")) {
                                        TextView textView25 = this.titleViews[i];
                                        Checks.requireNotNull(textView25);
                                        textView25.setTextColor(textColor);
                                        TextView textView26 = this.valueViews[i];
                                        Checks.requireNotNull(textView26);
                                        textView26.setTextColor(textColor);
                                        break;
                                    } else {
                                        break;
                                    }
                                case 326243740:
                                    if (param.equals("Sur_Back_Room_Size")) {
                                        TextView textView27 = this.titleViews[i];
                                        Checks.requireNotNull(textView27);
                                        textView27.setTextColor(textColor);
                                        TextView textView28 = this.valueViews[i];
                                        Checks.requireNotNull(textView28);
                                        textView28.setTextColor(textColor);
                                        break;
                                    } else {
                                        break;
                                    }
                                case -1621250972:
                                    if (param.equals("DSP_Lvl")) {
                                        TextView textView29 = this.titleViews[i];
                                        Checks.requireNotNull(textView29);
                                        textView29.setTextColor(textColor);
                                        TextView textView30 = this.valueViews[i];
                                        Checks.requireNotNull(textView30);
                                        textView30.setTextColor(textColor);
                                        break;
                                    } else {
                                        break;
                                    }
                                case 1145008555:
                                    if (param.equals("Sur_Back_Init_Dly")) {
                                        TextView textView31 = this.titleViews[i];
                                        Checks.requireNotNull(textView31);
                                        textView31.setTextColor(textColor);
                                        TextView textView32 = this.valueViews[i];
                                        Checks.requireNotNull(textView32);
                                        textView32.setTextColor(textColor);
                                        break;
                                    } else {
                                        break;
                                    }
                            }
                        }
                        break;
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * On each resume, the presence image is refreshed for the current zone. The buttons, selection
     * and rows are then rebuilt from the current param set before the zone is selected again on
     * the DSP manager.
     */
    @Override
    public final void onResume() {
        super.onResume();

        refreshPresenceImage();
        updateVisibility();

        // The zone id read from the manager is passed straight back to its selectZone.
        getDspManager().selectZone(getDspManager().getZoneId());
    }

    /**
     * Help opens a popup menu with a single item, using group 0, item id 0 and order 0. The four
     * group buttons go to selectEffect, which ignores the click when that group has no params. Any
     * other id does nothing.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        Checks.checkParameterNotNull(v, "v");
        switch (v.getId()) {
            case R.id.btn_alrefen_help:
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.getMenu().add(0, 0, 0, getString(R.string.text_help));
                popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(0, this));
                popupMenu.show();
                return;
            case R.id.btn_alrefen_presence:
            case R.id.btn_alrefen_reverb:
            case R.id.btn_alrefen_surround:
            case R.id.btn_alrefen_surroundback:
                selectEffect(v.getId());
                return;
            default:
                return;
        }
    }

    /**
     * Clears both layout images after the superclass runs. The null checks skip layouts that were
     * never set because no view was created.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        DragImageLayout dragImageLayout = this.primaryDragLayout;
        if (dragImageLayout != null) {
            dragImageLayout.image.setImageBitmap(null);
        }
        DragImageLayout dragImageLayout2 = this.reverbDragLayout;
        if (dragImageLayout2 != null) {
            dragImageLayout2.image.setImageBitmap(null);
        }
    }

    /**
     * Updates only the presence image for the current zone, and only while presence is selected.
     * It is skipped while getActivity() returns null.
     */
    public final void refreshPresenceImage() {
        if (getActivity() != null) {
            String zoneId = getDspManager().getZoneId();
            // Only the presence group has a zone-dependent image. For any other selection, the
            // primary image stays as selectEffect set it.
            if (this.selectedId == R.id.btn_alrefen_presence) {
                DragImageLayout dragImageLayout = this.primaryDragLayout;
                Checks.requireNotNull(dragImageLayout);
                ImageView imageView = dragImageLayout.image;
                Map map = SoundProgramNames.iconMap;
                Integer num;
                int pId = R.drawable.img_dspadjust_advanced_cinema;
                if (map.containsKey(zoneId) && (num = (Integer) map.get(zoneId)) != null) {
                    pId = num.intValue();
                }
                imageView.setImageResource(pId);
            }
        }
    }

    /**
     * Rebuilds the four has...Params flags and shows or hides each group's button frame and
     * selection marker. It moves the selection away from a group that vanished, then refreshes
     * sliders, colors and labels with edit styles cleared. While the manager has no param set
     * nothing happens, not even the default selection.
     */
    public final void updateVisibility() {
        if (getDspManager().paramSet != null) {
            DspParamSet dspParamSet = getDspManager().paramSet;
            // The flags are reset before the scan, so a group present on an earlier call but
            // missing now is reported absent.
            this.hasPresenceParams = false;
            this.hasSurroundParams = false;
            this.hasSurroundBackParams = false;
            this.hasReverbParams = false;
            if (dspParamSet != null) {
                Iterator it = dspParamSet.params.iterator();
                while (it.hasNext()) {
                    DspParam param = (DspParam) it.next();
                    // Any one of a group's three params is enough to mark it present; DSP_Lvl
                    // alone marks no group.
                    if (Checks.isEqual(param.name, "Init_Dly") || Checks.isEqual(param.name, "Liveness") || Checks.isEqual(param.name, "Room_Size")) {
                        this.hasPresenceParams = true;
                    }
                    if (Checks.isEqual(param.name, "Sur_Init_Dly") || Checks.isEqual(param.name, "Sur_Liveness") || Checks.isEqual(param.name, "Sur_Room_Size")) {
                        // Surround params count only while the manager reports surround enabled,
                        // and surround-back params likewise. updateLabels applies the same two
                        // tests to blank those rows.
                        if (getDspManager().isSurroundEnabled()) {
                            this.hasSurroundParams = true;
                        }
                    }
                    if (Checks.isEqual(param.name, "Sur_Back_Init_Dly") || Checks.isEqual(param.name, "Sur_Back_Liveness") || Checks.isEqual(param.name, "Sur_Back_Room_Size")) {
                        if (getDspManager().isSurroundBackEnabled()) {
                            this.hasSurroundBackParams = true;
                        }
                    }
                    if (Checks.isEqual(param.name, "Rev_Time") || Checks.isEqual(param.name, "Rev_Dly") || Checks.isEqual(param.name, "Rev_Lvl")) {
                        this.hasReverbParams = true;
                    }
                }
                if (this.hasPresenceParams) {
                    FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding = this.binding;
                    if (fragmentAlrefenAdvancedBinding == null) {
                        Checks.throwUninitialized("binding");
                        throw null;
                    }
                    fragmentAlrefenAdvancedBinding.frameBtnAlrefenPresence.setVisibility(View.VISIBLE);
                    if (this.selectedId == R.id.btn_alrefen_presence) {
                        FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding2 = this.binding;
                        if (fragmentAlrefenAdvancedBinding2 == null) {
                            Checks.throwUninitialized("binding");
                            throw null;
                        }
                        fragmentAlrefenAdvancedBinding2.viewAlrefenPresenceSelected.setVisibility(View.VISIBLE);
                    } else {
                        FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding3 = this.binding;
                        if (fragmentAlrefenAdvancedBinding3 == null) {
                            Checks.throwUninitialized("binding");
                            throw null;
                        }
                        fragmentAlrefenAdvancedBinding3.viewAlrefenPresenceSelected.setVisibility(View.GONE);
                    }
                } else {
                    FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding4 = this.binding;
                    if (fragmentAlrefenAdvancedBinding4 == null) {
                        Checks.throwUninitialized("binding");
                        throw null;
                    }
                    fragmentAlrefenAdvancedBinding4.frameBtnAlrefenPresence.setVisibility(View.GONE);
                    // The fallback passes through selectEffect's guard. If surround has no params
                    // either, the call returns early and selectedId is left unchanged.
                    if (this.selectedId == R.id.btn_alrefen_presence) {
                        selectEffect(R.id.btn_alrefen_surround);
                    }
                }
                if (this.hasSurroundParams) {
                    FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding5 = this.binding;
                    if (fragmentAlrefenAdvancedBinding5 == null) {
                        Checks.throwUninitialized("binding");
                        throw null;
                    }
                    fragmentAlrefenAdvancedBinding5.frameBtnAlrefenSurround.setVisibility(View.VISIBLE);
                    if (this.selectedId == R.id.btn_alrefen_surround) {
                        FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding6 = this.binding;
                        if (fragmentAlrefenAdvancedBinding6 == null) {
                            Checks.throwUninitialized("binding");
                            throw null;
                        }
                        fragmentAlrefenAdvancedBinding6.viewAlrefenSurroundSelected.setVisibility(View.VISIBLE);
                    } else {
                        FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding7 = this.binding;
                        if (fragmentAlrefenAdvancedBinding7 == null) {
                            Checks.throwUninitialized("binding");
                            throw null;
                        }
                        fragmentAlrefenAdvancedBinding7.viewAlrefenSurroundSelected.setVisibility(View.GONE);
                    }
                } else {
                    FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding8 = this.binding;
                    if (fragmentAlrefenAdvancedBinding8 == null) {
                        Checks.throwUninitialized("binding");
                        throw null;
                    }
                    fragmentAlrefenAdvancedBinding8.frameBtnAlrefenSurround.setVisibility(View.GONE);
                    // A vanished surround or surround-back selection falls back to presence
                    // through the same guard.
                    if (this.selectedId == R.id.btn_alrefen_surround) {
                        selectEffect(R.id.btn_alrefen_presence);
                    }
                }
                if (this.hasSurroundBackParams) {
                    FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding9 = this.binding;
                    if (fragmentAlrefenAdvancedBinding9 == null) {
                        Checks.throwUninitialized("binding");
                        throw null;
                    }
                    fragmentAlrefenAdvancedBinding9.frameBtnAlrefenSurroundback.setVisibility(View.VISIBLE);
                    if (this.selectedId == R.id.btn_alrefen_surroundback) {
                        FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding10 = this.binding;
                        if (fragmentAlrefenAdvancedBinding10 == null) {
                            Checks.throwUninitialized("binding");
                            throw null;
                        }
                        fragmentAlrefenAdvancedBinding10.viewAlrefenSurroundbackSelected.setVisibility(View.VISIBLE);
                    } else {
                        FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding11 = this.binding;
                        if (fragmentAlrefenAdvancedBinding11 == null) {
                            Checks.throwUninitialized("binding");
                            throw null;
                        }
                        fragmentAlrefenAdvancedBinding11.viewAlrefenSurroundbackSelected.setVisibility(View.GONE);
                    }
                } else {
                    FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding12 = this.binding;
                    if (fragmentAlrefenAdvancedBinding12 == null) {
                        Checks.throwUninitialized("binding");
                        throw null;
                    }
                    fragmentAlrefenAdvancedBinding12.frameBtnAlrefenSurroundback.setVisibility(View.GONE);
                    if (this.selectedId == R.id.btn_alrefen_surroundback) {
                        selectEffect(R.id.btn_alrefen_presence);
                    }
                }
                // The primary layout becomes INVISIBLE, keeping its space in the layout, only when
                // none of the three groups it draws exists.
                if (!this.hasPresenceParams && !this.hasSurroundParams && !this.hasSurroundBackParams) {
                    DragImageLayout dragImageLayout = this.primaryDragLayout;
                    Checks.requireNotNull(dragImageLayout);
                    dragImageLayout.setVisibility(View.INVISIBLE);
                } else {
                    DragImageLayout dragImageLayout2 = this.primaryDragLayout;
                    Checks.requireNotNull(dragImageLayout2);
                    dragImageLayout2.setVisibility(View.VISIBLE);
                }
                if (this.hasReverbParams) {
                    FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding13 = this.binding;
                    if (fragmentAlrefenAdvancedBinding13 == null) {
                        Checks.throwUninitialized("binding");
                        throw null;
                    }
                    fragmentAlrefenAdvancedBinding13.frameBtnAlrefenReverb.setVisibility(View.VISIBLE);
                    if (this.selectedId == R.id.btn_alrefen_reverb) {
                        FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding14 = this.binding;
                        if (fragmentAlrefenAdvancedBinding14 == null) {
                            Checks.throwUninitialized("binding");
                            throw null;
                        }
                        fragmentAlrefenAdvancedBinding14.viewAlrefenReverbSelected.setVisibility(View.VISIBLE);
                    } else {
                        FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding15 = this.binding;
                        if (fragmentAlrefenAdvancedBinding15 == null) {
                            Checks.throwUninitialized("binding");
                            throw null;
                        }
                        fragmentAlrefenAdvancedBinding15.viewAlrefenReverbSelected.setVisibility(View.GONE);
                    }
                    DragImageLayout dragImageLayout3 = this.reverbDragLayout;
                    Checks.requireNotNull(dragImageLayout3);
                    dragImageLayout3.setVisibility(View.VISIBLE);
                } else {
                    FragmentAlrefenAdvancedBinding fragmentAlrefenAdvancedBinding16 = this.binding;
                    if (fragmentAlrefenAdvancedBinding16 == null) {
                        Checks.throwUninitialized("binding");
                        throw null;
                    }
                    fragmentAlrefenAdvancedBinding16.frameBtnAlrefenReverb.setVisibility(View.GONE);
                    DragImageLayout dragImageLayout4 = this.reverbDragLayout;
                    Checks.requireNotNull(dragImageLayout4);
                    dragImageLayout4.setVisibility(View.INVISIBLE);
                    // A vanished reverb selection moves to presence when presence exists,
                    // otherwise to surround.
                    if (this.selectedId == R.id.btn_alrefen_reverb) {
                        if (this.hasPresenceParams) {
                            selectEffect(R.id.btn_alrefen_presence);
                        } else {
                            selectEffect(R.id.btn_alrefen_surround);
                        }
                    }
                }
            }
            // With no selection yet, the first present group in the order presence, surround,
            // surround back, reverb is chosen. If none exists, selectedId stays -1 and is checked
            // again on the next call.
            if (this.selectedId == -1) {
                if (this.hasPresenceParams) {
                    selectEffect(R.id.btn_alrefen_presence);
                } else if (this.hasSurroundParams) {
                    selectEffect(R.id.btn_alrefen_surround);
                } else if (this.hasSurroundBackParams) {
                    selectEffect(R.id.btn_alrefen_surroundback);
                } else if (this.hasReverbParams) {
                    selectEffect(R.id.btn_alrefen_reverb);
                }
            }
            // These calls run even when selectEffect has just run the first two.
            // updateLabels(false) clears any bold and underline left over from earlier edits.
            updateSliders();
            updateTextColors();
            updateLabels(false);
        }
    }

    /**
     * Called by the drag layouts after a drag changed the params: the rows are refreshed and, while
     * edited, the changed values are underlined until the drag ends.
     */
    public final void setEdited(boolean edited) {
        updateLabels(edited);
    }

    /**
     * Rewrites all seven rows from the param set. Every row is blanked, then row i gets param i's
     * title from SoundProgramNames.textMap and its unescaped display value. When bl is true, a row
     * whose value differs from lastValues becomes bold and underlined, and those styles are
     * removed only by a later call with bl false. With no param set nothing changes.
     */
    public final void updateLabels(boolean bl) {
        DspParamSet dspParamSet = getDspManager().paramSet;
        if (dspParamSet != null) {
            for (int count = 0; count < this.titleViews.length; count++) {
                TextView textView = this.titleViews[count];
                Checks.requireNotNull(textView);
                textView.setText("");
                TextView textView2 = this.valueViews[count];
                Checks.requireNotNull(textView2);
                textView2.setText("");
                // Without bl, the bold style and underline of earlier edits are cleared.
                if (!bl) {
                    textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL));
                    textView.setPaintFlags(textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    textView2.setTypeface(Typeface.create(textView2.getTypeface(), Typeface.NORMAL));
                    textView2.setPaintFlags(textView2.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                }
            }
            ArrayList<DspParam> arrayList = dspParamSet.params;
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                DspParam param = arrayList.get(i);
                String localHasStr = param.name;
                // Surround params are left blank while surround is disabled, and surround-back
                // params while surround back is disabled. Those rows keep the empty text set
                // above, and their lastValues entries are not updated.
                if (getDspManager().isSurroundEnabled() || !(Checks.isEqual(localHasStr, "Sur_Init_Dly") || Checks.isEqual(localHasStr, "Sur_Liveness") || Checks.isEqual(localHasStr, "Sur_Room_Size"))) {
                    if (getDspManager().isSurroundBackEnabled() || !(Checks.isEqual(localHasStr, "Sur_Back_Init_Dly") || Checks.isEqual(localHasStr, "Sur_Back_Liveness") || Checks.isEqual(localHasStr, "Sur_Back_Room_Size"))) {
                        TextView textView3 = this.titleViews[i];
                        Checks.requireNotNull(textView3);
                        Map programNames = SoundProgramNames.textMap;
                        Integer num2;
                        // A name missing from textMap, or mapped to null, is titled with
                        // text_sound_program.
                        int titleId = R.string.text_sound_program;
                        if (programNames.containsKey(localHasStr) && (num2 = (Integer) programNames.get(localHasStr)) != null) {
                            titleId = num2.intValue();
                        }
                        textView3.setText(titleId);
                        TextView textView4 = this.valueViews[i];
                        Checks.requireNotNull(textView4);
                        textView4.setText(UiHelper.unescapeHtmlEntities(arrayList.get(i).getDisplayValue()));
                        if (bl) {
                            TextView textView5 = this.valueViews[i];
                            Checks.requireNotNull(textView5);
                            // Example: if lastValues[2] is "10" and the new text is "12", row 2
                            // becomes bold and underlined. A later edited call that still reads
                            // "12" adds nothing, but it also keeps the existing style.
                            if (!Checks.isEqual(textView5.getText().toString(), this.lastValues[i])) {
                                TextView titleTextView = this.titleViews[i];
                                Checks.requireNotNull(titleTextView);
                                // The 1 passed here is the numeric value of Typeface.BOLD.
                                ViewUtils.applyTextStyle(this.titleViews[i], 1, titleTextView);
                                TextView textView6 = this.titleViews[i];
                                Checks.requireNotNull(textView6);
                                TextView textView7 = this.titleViews[i];
                                Checks.requireNotNull(textView7);
                                // The underline is added to the title's existing flags.
                                textView6.setPaintFlags(textView7.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                TextView textView8 = this.valueViews[i];
                                Checks.requireNotNull(textView8);
                                ViewUtils.applyTextStyle(this.valueViews[i], 1, textView8);
                                TextView textView9 = this.valueViews[i];
                                Checks.requireNotNull(textView9);
                                TextView textView11 = this.titleViews[i];
                                Checks.requireNotNull(textView11);
                                textView9.setPaintFlags(textView11.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            }
                        }
                        // The value is recorded after the comparison, so each edited call compares
                        // against the previous call's text rather than the value before the first
                        // edit.
                        String[] strArr = this.lastValues;
                        strArr[i] = UiHelper.unescapeHtmlEntities(arrayList.get(i).getDisplayValue());
                    }
                }
            }
        }
    }
}
