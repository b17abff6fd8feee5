// Stand-in for androidx.browser.customtabs.CustomTabsIntent (androidx.browser, which no registry
// here serves): the members the app calls. It opens the page as a plain ACTION_VIEW intent; the
// title, toolbar colour and exit animations are kept as extras of that intent.
package androidx.browser.customtabs;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class CustomTabsIntent {
    public static final String EXTRA_TITLE_VISIBILITY = "customtabs.extra.TITLE_VISIBILITY";
    public static final String EXTRA_TOOLBAR_COLOR = "customtabs.extra.TOOLBAR_COLOR";
    public static final String EXTRA_EXIT_ANIMATION_BUNDLE = "customtabs.extra.EXIT_ANIMATION_BUNDLE";

    /** The intent that opens the page. */
    public final Intent intent;
    /** Animation options of the opening, or null. */
    public final Bundle startAnimationBundle;

    CustomTabsIntent(Intent intent, Bundle startAnimationBundle) {
        this.intent = intent;
        this.startAnimationBundle = startAnimationBundle;
    }

    /** Opens {@code url} with the intent. */
    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        if (startAnimationBundle != null) {
            context.startActivity(intent, startAnimationBundle);
        } else {
            context.startActivity(intent);
        }
    }

    public static final class Builder {
        private final Intent intent = new Intent(Intent.ACTION_VIEW);
        private Bundle startAnimationBundle;

        public Builder() {
        }

        public Builder setShowTitle(boolean showTitle) {
            intent.putExtra(EXTRA_TITLE_VISIBILITY, showTitle ? 1 : 0);
            return this;
        }

        public Builder setToolbarColor(int color) {
            intent.putExtra(EXTRA_TOOLBAR_COLOR, color);
            return this;
        }

        public Builder setStartAnimations(Context context, int enterResId, int exitResId) {
            startAnimationBundle = ActivityOptions.makeCustomAnimation(context, enterResId, exitResId).toBundle();
            return this;
        }

        public Builder setExitAnimations(Context context, int enterResId, int exitResId) {
            intent.putExtra(EXTRA_EXIT_ANIMATION_BUNDLE,
                    ActivityOptions.makeCustomAnimation(context, enterResId, exitResId).toBundle());
            return this;
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(intent, startAnimationBundle);
        }
    }
}
