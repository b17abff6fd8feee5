/*
 * Runs a 30-second countdown in one-second ticks for a reboot dialog and writes the remaining
 * seconds into the owner's textCountDown view. From five elapsed seconds on, it enables the
 * owner's reboot button and shows it at full opacity. When time runs out it shows 0 and makes the
 * text blink without end. Both callbacks read the owner's views on every call and go through
 * Checks.throwMissing when one is null.
 */
package app.ui;

import android.os.CountDownTimer;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.binding.RebootSelfBinding;
import app.rooms.Checks;

public final class CountdownTimer extends CountDownTimer {
    public final RebootDialogFragment owner;

    public CountdownTimer(RebootDialogFragment owner) {
        // 30000 ms in total with a tick every 1000 ms; the 30 used in onTick must match this
        // total.
        super(30000L, 1000L);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        // Calculate seconds remaining (convert milliseconds to seconds)
        long seconds = millisUntilFinished / 1000;

        TextView timerTextView = this.owner.textCountDown;
        if (timerTextView == null) {
            Checks.throwMissing("textCountDown");
            // throw null raises a NullPointerException if throwMissing ever returns.
            throw null;
        }

        String secondsText = String.valueOf(seconds);
        timerTextView.setText(secondsText);

        // Enable the button once five seconds have passed
        long elapsedSeconds = 30L - seconds;
        if (elapsedSeconds >= 5L) {
            RebootSelfBinding buttonBinding = this.owner.binding;
            if (buttonBinding == null) {
                Checks.throwMissing("binding");
                throw null;
            }
            else if (!((AppCompatButton) buttonBinding.btnReboot).isEnabled()) {

                buttonBinding = this.owner.binding;
                if (buttonBinding == null) {
                    Checks.throwMissing("binding");
                    throw null;
                }
                ((AppCompatButton) buttonBinding.btnReboot).setEnabled(true);

                buttonBinding = this.owner.binding;
                if (buttonBinding == null) {
                    Checks.throwMissing("binding");
                    throw null;
                }
                ((AppCompatButton) buttonBinding.btnReboot).setAlpha(1.0F);
            }
        }
    }

    @Override
    public void onFinish() {

        // Set countdown text to 0
        TextView counterTextView = this.owner.textCountDown;

        if (counterTextView == null) {
            Checks.throwMissing("textCountDown");
            throw null;
        }

        counterTextView.setText("0");

        // Configure and start the blink animation
        AlphaAnimation blinkAnimation = new AlphaAnimation(1.0F, 0.1F);
        // Fades from full to 0.1 alpha over one second, reverses each cycle and repeats until
        // stopped.
        blinkAnimation.setDuration(1000L);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        TextView countdownText = this.owner.textCountDown;
        if (countdownText != null) {
            countdownText.startAnimation(blinkAnimation);
            return;
        }

        Checks.throwMissing("textCountDown");
        throw null;
    }
}
