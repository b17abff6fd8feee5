/*
 * Caches one AssetPackComponent per process. It is created on the first call under the holder's
 * monitor, so concurrent callers get the same instance.
 */
package app.oblanex;

import android.content.Context;

import com.google.android.play.core.assetpacks.AssetPackComponent;

public final class AssetPackHolder {
    public static final AssetPackHolder instance = new AssetPackHolder();
    public AssetPackComponent assetPackManager = null;

    public static AssetPackComponent getAssetPackManager(Context context) {
        AssetPackHolder assetPackHolder = instance;
        AssetPackComponent manager;
        synchronized (assetPackHolder) {
            if (assetPackHolder.assetPackManager == null) {
                // Prefers the application context so the cached component does not keep the passed
                // context, such as an Activity, alive.
                if (context.getApplicationContext() != null) {
                    context = context.getApplicationContext();
                }
                assetPackHolder.assetPackManager = new AssetPackComponent(context, 1);
            }
            manager = assetPackHolder.assetPackManager;
        }
        return manager;
    }
}
