package window2;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;

/**
 * Computes the bounds of the window an activity is shown in, as the screen-size checks of UiHelper
 * need them.
 */
public final class MetricsCalculator {
    public static final MetricsCalculator instance = new MetricsCalculator();

    private MetricsCalculator() {
    }

    public final WindowMetrics computeCurrentMetrics(Activity activity) {
        if (Build.VERSION.SDK_INT >= 30) {
            return new WindowMetrics(activity.getWindowManager().getCurrentWindowMetrics().getBounds());
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return new WindowMetrics(new Rect(0, 0, size.x, size.y));
    }
}
