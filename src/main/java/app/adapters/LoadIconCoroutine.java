package app.adapters;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.widget.ImageView;

import app.artwork.BitmapCache;
import app.context.ContextHolder;
import app.continuations.SuspendLambda;
import app.core.Unit;
import app.coroutines.CoroutineScope;
import app.coroutines.Dispatchers;
import app.device.ConnectionUtils;
import app.functions.ContinuationFunction;
import app.rooms.Checks;
import app.util.BitmapRef;
import kotlinx.coroutines.internal.MainDispatcherLoader;
import kotlinx.coroutines.scheduling.DefaultScheduler;

/**
 * Loads an activity's icon, converts it to a bitmap and caches it under package name plus activity
 * name. It then launches ApplyIconCoroutine on the main dispatcher.
 */
public final class LoadIconCoroutine extends SuspendLambda implements ContinuationFunction {
    public Object receiver;
    public final AppListAdapter hostContext;
    public final ImageView target;
    public LoadIconCoroutine(ResolveInfo resolveInfo, AppListAdapter hostContext, ImageView target, ContextHolder co) {
        super(2, co);
        this.resolveInfo = resolveInfo;
        this.hostContext = hostContext;
        this.target = target;
    }

    public final ResolveInfo resolveInfo;

    @Override
    public final ContextHolder create(Object obj, ContextHolder contextHolder) {
        AppListAdapter appListAdapter = this.hostContext;
        ImageView imageView = this.target;
        LoadIconCoroutine loadIconCoroutine = new LoadIconCoroutine(this.resolveInfo, appListAdapter, imageView, contextHolder);
        // The receiver is the CoroutineScope that later launches the apply step.
        loadIconCoroutine.receiver = obj;
        return loadIconCoroutine;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        LoadIconCoroutine loadIconCoroutine = (LoadIconCoroutine) create((CoroutineScope) p1, (ContextHolder) p2);
        Unit n4 = Unit.INSTANCE;
        loadIconCoroutine.invokeSuspend(n4);

        return n4;
    }

    @Override
    public final Object invokeSuspend(Object obj) {

        Checks.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.receiver;

        // The icon is loaded through the package manager of the host adapter's context.
        Drawable loadIcon = this.resolveInfo.loadIcon(this.hostContext.context.getPackageManager());

        try {
            BitmapRef bitmapRef = new BitmapRef();
            // These drawable types have no ready bitmap, so they are drawn onto a new one at
            // intrinsic size. AdaptiveIconDrawable exists only from API 26, hence the version
            // check.
            if ((loadIcon instanceof NinePatchDrawable) || (loadIcon instanceof LayerDrawable) ||
                    (loadIcon instanceof VectorDrawable) ||
                    (Build.VERSION.SDK_INT >= 26 && (loadIcon instanceof AdaptiveIconDrawable))) {

                int n5 = loadIcon.getIntrinsicWidth();
                int n6 = loadIcon.getIntrinsicHeight();
                // ARGB_4444 uses half the memory of ARGB_8888, at lower color depth. A drawable
                // without an intrinsic size reports -1, which makes createBitmap throw; the catch
                // below absorbs that.
                bitmapRef.bitmap = Bitmap.createBitmap(n5, n6, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas((Bitmap) bitmapRef.bitmap);
                loadIcon.setBounds(0, 0, n5, n6);
                loadIcon.draw(canvas);
                BitmapCache.put(this.resolveInfo.activityInfo.packageName + this.resolveInfo.activityInfo.name, (Bitmap) bitmapRef.bitmap);
            } else if (loadIcon instanceof BitmapDrawable) {
                // A BitmapDrawable's own bitmap is cached as is, without copying.
                bitmapRef.bitmap = ((BitmapDrawable) loadIcon).getBitmap();

                BitmapCache.put(this.resolveInfo.activityInfo.packageName + this.resolveInfo.activityInfo.name, (Bitmap) bitmapRef.bitmap);
            }

            // Other drawable types leave bitmapRef.bitmap unset, and the apply step still runs
            // with it.
            DefaultScheduler defaultDispatcher = Dispatchers.Default;
            // Views may only be touched on the main thread, so applying the icon is launched on
            // the main dispatcher.
            ConnectionUtils.launch(coroutineScope, MainDispatcherLoader.dispatcher, new ApplyIconCoroutine(this.target, this.resolveInfo, bitmapRef, null), 2);
        } catch (Exception e) {
            // icon loading failures are ignored
        }
        return Unit.INSTANCE;
    }

}
