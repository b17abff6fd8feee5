/*
 * Drives the basic sound-field screen. A dome pinch view's position becomes one ratio that is sent
 * to the current zone, while a wall pinch view, a gradient animation and a particle view follow
 * that position, and seven name/value rows list the current parameters. Positions live in two
 * scales: the pinch view's minValue to maxValue range, and a ratio in [-1, 1] for the DSP.
 * syncPositionFromSetting maps stored settings into the views, and onDomeDragged maps a drag back
 * and sends it. onStart and onPause start and stop the animations, and onDestroyView releases
 * bitmaps.
 */
package alrefen;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.views.dspadjustview.GradAnimationViewSimple;
import com.dalratix.av.musiccastcontroller.views.dspadjustview.PinchiView;
import com.dalratix.av.musiccastcontroller.views.dspadjustview.particle.ParticleView;

import app.alexa.ViewUtils;
import app.base.QueueFragment;
import com.dalratix.av.musiccastcontroller.views.dspadjustview.PinchChangeListener;
import dspadjust.SoundProgramNames;
import dsp.params.DspParam;
import dsp.params.DspParamSet;
import com.dalratix.av.musiccastcontroller.views.dspadjustview.particle.ParticleSystem;
import app.reporting.LocationPrefs;
import app.rooms.Checks;
import app.ui.util.UiHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Map;

public final class StandardFragment extends QueueFragment implements
        View.OnClickListener, PinchChangeListener {
    public View rootView;
    public GradAnimationViewSimple gradAnimationView;
    public PinchiView domePinchiView;
    public PinchiView wallPinchiView;
    /**
     * Parallel label rows: index i of leftTextViews shows the name of parameter i, and the same
     * index of rightTextViews shows its value.
     */
    public final TextView[] leftTextViews = new TextView[7];
    public final TextView[] rightTextViews = new TextView[7];
    public ParticleView particleView;
    /**
     * Last ratio sent; -100 lies far outside [-1, 1], so the first drag always differs from it and
     * sends.
     */
    public float lastRatio = -100.0f;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        Checks.checkParameterIsNotNull(inflater, "inflater");
        // Inflated with no parent, then sized below with -1 (the MATCH_PARENT value) in both
        // directions.
        this.rootView = inflater.inflate(R.layout.fragment_alrefen_standard, null);

        View root = this.rootView;
        Checks.checkNotNull(root);

        root.setOnClickListener(this);
        root = this.rootView;
        Checks.checkNotNull(root);

        // The root takes clicks for onClick, but with click sounds turned off.
        root.setSoundEffectsEnabled(false);
        ViewUtils.setLayoutSize(this.rootView, -1, -1);
        this.gradAnimationView = (GradAnimationViewSimple) this.rootView.findViewById(R.id.gradAnimationViewSimple);
        this.particleView = (ParticleView) this.rootView.findViewById(R.id.particleView);

        ImageView imageView = (ImageView) this.rootView.findViewById(R.id.img_alrefen_human);
        this.domePinchiView = (PinchiView) this.rootView.findViewById(R.id.pinchiView_dome);

        String string = this.getString(R.string.text_dsp_basic_space);
        Checks.checkExpressionValueIsNotNull(string, "getString(R.string.text_dsp_basic_space)");
        PinchiView pinchiView = this.domePinchiView;
        Checks.checkNotNull(pinchiView);
        // The dome view's accessibility description is the basic space label.
        pinchiView.setContentDescription((CharSequence) string);
        PinchiView pinchiView1 = this.domePinchiView;
        if (pinchiView1 != null) {
            pinchiView = this.domePinchiView;
            Checks.checkNotNull(pinchiView);
            pinchiView.listener = StandardFragment.this;

            pinchiView = this.domePinchiView;
            Checks.checkNotNull(pinchiView);
            // Index 0 makes the listener set up the dome view once it has been laid out.
            pinchiView.getViewTreeObserver().addOnGlobalLayoutListener(new PinchiLayoutListener(this, 0));
        }

        root = this.rootView;
        Checks.checkNotNull(root);

        pinchiView = (PinchiView) root.findViewById(R.id.pinchiView_wall);
        this.wallPinchiView = pinchiView;
        pinchiView1 = this.wallPinchiView;
        if (pinchiView1 != null) {
            pinchiView = this.wallPinchiView;
            Checks.checkNotNull(pinchiView);
            // Index 1 selects the wall view in the listener.
            pinchiView.getViewTreeObserver().addOnGlobalLayoutListener(new PinchiLayoutListener(this, 1));
        }

        //Text Labels
        root = this.rootView;
        Checks.checkNotNull(root);

        TextView textActTotal = (TextView) root.findViewById(R.id.text_alrefen_simple_0l);
        this.leftTextViews[0] = textActTotal;
        root = this.rootView;
        Checks.checkNotNull(root);

        textActTotal = (TextView) root.findViewById(R.id.text_alrefen_simple_1l);
        this.leftTextViews[1] = textActTotal;
        root = this.rootView;
        Checks.checkNotNull(root);

        textActTotal = (TextView) root.findViewById(R.id.text_alrefen_simple_2l);
        this.leftTextViews[2] = textActTotal;

        root = this.rootView;
        Checks.checkNotNull(root);

        textActTotal = (TextView) root.findViewById(R.id.text_alrefen_simple_3l);
        this.leftTextViews[3] = textActTotal;

        root = this.rootView;
        Checks.checkNotNull(root);

        textActTotal = (TextView) root.findViewById(R.id.text_alrefen_simple_4l);
        this.leftTextViews[4] = textActTotal;

        root = this.rootView;
        Checks.checkNotNull(root);

        textActTotal = (TextView) root.findViewById(R.id.text_alrefen_simple_5l);
        this.leftTextViews[5] = textActTotal;

        root = this.rootView;
        Checks.checkNotNull(root);

        textActTotal = (TextView) root.findViewById(R.id.text_alrefen_simple_6l);
        this.leftTextViews[6] = textActTotal;

        root = this.rootView;
        Checks.checkNotNull(root);

        textActTotal = (TextView) root.findViewById(R.id.text_alrefen_simple_0r);
        this.rightTextViews[0] = textActTotal;

        root = this.rootView;
        Checks.checkNotNull(root);

        textActTotal = (TextView) root.findViewById(R.id.text_alrefen_simple_1r);
        this.rightTextViews[1] = textActTotal;

        root = this.rootView;
        Checks.checkNotNull(root);

        textActTotal = (TextView) root.findViewById(R.id.text_alrefen_simple_2r);
        this.rightTextViews[2] = textActTotal;

        root = this.rootView;
        Checks.checkNotNull(root);

        textActTotal = (TextView) root.findViewById(R.id.text_alrefen_simple_3r);
        this.rightTextViews[3] = textActTotal;

        root = this.rootView;
        Checks.checkNotNull(root);

        textActTotal = (TextView) root.findViewById(R.id.text_alrefen_simple_4r);
        this.rightTextViews[4] = textActTotal;


        root = this.rootView;
        Checks.checkNotNull(root);

        textActTotal = (TextView) root.findViewById(R.id.text_alrefen_simple_5r);
        this.rightTextViews[5] = textActTotal;


        root = this.rootView;
        Checks.checkNotNull(root);

        textActTotal = (TextView) root.findViewById(R.id.text_alrefen_simple_6r);
        this.rightTextViews[6] = textActTotal;

        return this.rootView;
    }

    /**
     * Pushes one position to every visual, and does nothing without a dome view. keepScale decides
     * whether the dome itself is moved: it is true when syncing from settings and false from
     * onDomeDragged, where the dome is already at that position. The gradient gets the ratio
     * unchanged, while the particle intensity gets it clamped to [0, 1], so a ratio of 1.3 gives
     * scale 1.3 but intensity 1.0.
     */
    public final void applyPositionToViews(float ratio, final int position, final boolean keepScale) {
        final PinchiView view = this.domePinchiView;
        if (view != null) {
            if (keepScale) {
                view.setValue(position);
            }
            final PinchiView wallPinchiView = this.wallPinchiView;
            Checks.checkNotNull(wallPinchiView);

            wallPinchiView.setValue(position);
            final GradAnimationViewSimple gradAnimationView = this.gradAnimationView;
            // The gradient and particle views are optional, and their steps are skipped when a
            // layout lacks them.
            if (gradAnimationView != null) {
                gradAnimationView.scale = ratio;
            }
            final ParticleView particleView2 = this.particleView;
            if (particleView2 != null) {
                final ParticleSystem particles = particleView2.particles;

                if (ratio < 0.0f) {
                    ratio = 0.0f;
                } else if (ratio > 1.0f) {
                    ratio = 1.0f;
                }
                particles.intensity = ratio;
            }
        }
    }

    @Override
    public final void onClick(final View v) {
        Checks.checkParameterIsNotNull(v, "v");
        final int id = v.getId();
    }

    /**
     * Moves the views to the ratio stored in the parameter set, treating computeInitRatio as [-1,
     * 1] and mapping it into the dome's range. With minValue 0, maxValue 100 and a ratio of 0.2,
     * the position is (100 - 0) * 0.6 + 0 = 60, and the views get ratio 60 / 100 = 0.6. It does
     * nothing until both a parameter set and the dome view exist.
     */
    public final void syncPositionFromSetting() {
        final DspParamSet currentParams = super.getDspManager().paramSet;
        if (currentParams != null) {
            if (this.domePinchiView != null) {
                final float computeInitRatio = currentParams.computeInitRatio();

                final PinchiView domePinchiView = this.domePinchiView;
                Checks.checkNotNull(domePinchiView);
                final float n = domePinchiView.maxValue;
                final PinchiView domePinchiView2 = this.domePinchiView;
                Checks.checkNotNull(domePinchiView2);
                // The cast truncates, so a fractional position such as 60.9 becomes 60.
                final int n2 = (int) ((n - domePinchiView2.minValue) * ((computeInitRatio + 1.0f) / (float) 2) + domePinchiView2.minValue);

                PinchiView domePinchiView3 = this.domePinchiView;
                Checks.checkNotNull(domePinchiView3);
                applyPositionToViews(n2 / (float)domePinchiView3.maxValue, n2, true);
                this.updateSoundProgramLabels();
            }
        }
    }

    /**
     * Handles a new dome position. The views take the given ratio n directly, and then the DSP
     * ratio is recomputed from the position alone. Only a change of at least one rounded tenth is
     * logged, sent to the current zone and followed by a refresh of the rows.
     */
    public final void onDomeDragged(final int value, float n) {
        applyPositionToViews(n, value, false);
        final PinchiView domePinchiView = this.domePinchiView;
        Checks.checkNotNull(domePinchiView);
        float n2 = value;
        final float maxValue = domePinchiView.maxValue;
        final PinchiView domePinchiView2 = this.domePinchiView;
        Checks.checkNotNull(domePinchiView2);

        // Map the dome position to a ratio in [-1, 1]
        n2 = (n2 - domePinchiView2.minValue) / (maxValue - domePinchiView2.minValue) * 2 - 1.0f;
        if (n2 > 1.0f) {
            n2 = 1.0f;
        }
        else if (n2 < -1.0f) {
            n2 = -1.0f;
        }
        // Rounds to one decimal with HALF_UP on the float's exact binary value, so 0.46 becomes
        // 0.5 and -0.44 becomes -0.4.
        n = new BigDecimal(n2).setScale(1, RoundingMode.HALF_UP).floatValue();
        // Comparing whole tenths as integers avoids float equality; a drag from 0.46 to 0.54
        // rounds to 0.5 both times and sends only once.
        if (Math.round(n * 10) != Math.round(this.lastRatio * 10)) {
            this.lastRatio = n;

            LocationPrefs.checkMessage("send DSP ratio=" + n);
            // Sent to the zone currently selected in the DSP manager; the logged text carries the
            // same rounded value.
            super.getDspManager().sendRatio(getDspManager().getCurrentZone(), n);
            this.updateSoundProgramLabels();
        }

    }

    /**
     * Rebuilds the rows from the parameter set. Every row is cleared first, so rows of skipped or
     * absent parameters stay blank, and rows keep each parameter's index rather than closing gaps.
     * Names come from SoundProgramNames.textMap as string resources, falling back to
     * text_sound_program, and values have their decimal separator localized.
     */
    public final void updateSoundProgramLabels() {
        final DspParamSet currentParams = super.getDspManager().paramSet;
        if (currentParams != null) {
            for (int length = this.leftTextViews.length, i = 0; i < length; ++i) {
                var textView = this.leftTextViews[i];
                Checks.checkNotNull(textView);
                textView.setText((CharSequence) "");
                var txtVw = this.rightTextViews[i];
                Checks.checkNotNull(txtVw);
                txtVw.setText((CharSequence) "");
            }
            final ArrayList params = currentParams.params;
            for (int size = params.size(), i = 0; i < size; ++i) {
                String s = ((DspParam) params.get(i)).name;
                // Surround parameters are skipped when the surround speakers are not in use
                if (!super.getDspManager().isSurroundEnabled() && s != null) {
                    switch (s) {
                        case "Sur_Liveness":
                        case "Sur_Room_Size":
                        case "Sur_Init_Dly":
                            continue;
                    }
                }
                // Surround-back parameters are skipped the same way when surround back is off; a
                // null name passes both checks and is still shown.
                if (!super.getDspManager().isSurroundBackEnabled() && s != null) {
                    switch (s) {
                        case "Sur_Back_Liveness":
                        case "Sur_Back_Room_Size":
                        case "Sur_Back_Init_Dly":
                            continue;
                    }
                }
                TextView textView2 = this.leftTextViews[i];
                Checks.checkNotNull(textView2);

                final Map<String, Integer> labels = SoundProgramNames.textMap;
                int n2;
                // A missing key and a null mapping both fall back to the generic label.
                if (labels.containsKey(s) && labels.get(s) != null) {
                    n2 = labels.get(s);
                }
                else {
                    n2 = R.string.text_sound_program;
                }
                textView2.setText(n2);

                textView2 = this.rightTextViews[i];
                Checks.checkNotNull(textView2);

                textView2.setText((CharSequence)UiHelper.localizeDecimalSeparator(((DspParam) params.get(i)).getDisplayValue()));
            }
        }
    }

    /**
     * Resumes the particles and restarts the gradient animation with its frame clock reset to now.
     * It then syncs the position from settings before applying the current zone.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (particleView != null) {
            particleView.onResume();
        }

        GradAnimationViewSimple animation = this.gradAnimationView;
        if (animation != null) {
            animation.animating = true;
            animation.lastFrameTime = System.currentTimeMillis();
            animation.invalidate();
        }
        syncPositionFromSetting();

        getDspManager().applyZone(getDspManager().getCurrentZone());
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (particleView != null) {
            particleView.onPause();
        }
        GradAnimationViewSimple animation = this.gradAnimationView;
        if (animation != null) {
            animation.animating = false;
            // removeCallbacksAndMessages(null) drops every callback and message still queued on
            // the animation's handler.
            animation.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Releases image memory for both pinch views. Each view's image is cleared before its scaled
     * bitmap is recycled, so the view no longer shows that bitmap. scaledBitmap is set to null
     * only if recycle returns normally, and exceptions are ignored.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        PinchiView pinchi = this.wallPinchiView;
        if (pinchi != null) {
            pinchi.setImageBitmap(null);
            Bitmap bmap = pinchi.scaledBitmap;
            if (bmap != null) {
                    try {
                        bmap.recycle();
                        pinchi.scaledBitmap = null;
                    } catch (Exception ignore) {
                    }
            }
        }

        pinchi = this.domePinchiView;
        if (pinchi != null) {
            pinchi.setImageBitmap(null);
            Bitmap bmap = pinchi.scaledBitmap;
            if (bmap != null) {
                    try {
                        bmap.recycle();
                        pinchi.scaledBitmap = null;
                    } catch (Exception ignore) {

                    }
            }
        }

        GradAnimationViewSimple animation = this.gradAnimationView;
        if (animation != null) {
            animation.floorDrawable = null;
        }
    }
}
