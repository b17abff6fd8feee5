/*
 * Loads an activity's launcher icon, turns it into a bitmap and caches it under the package name
 * followed by the activity name. It then hands the bitmap to ApplyIconCoroutine on the main
 * dispatcher. create copies the coroutine and stores the scope it runs in as receiver, and
 * invokeSuspend reuses that scope to launch the apply step. Nine-patch, layer, vector and adaptive
 * drawables are drawn onto a new bitmap, while bitmap drawables supply their own.
 */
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
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import app.device.ConnectionUtils;
import kotlin.jvm.functions.Function2;
import app.rooms.Checks;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineDispatcher;

public final class LoadIconCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object receiver;
    /**
     * Supplies the Context whose PackageManager loads the icon.
     */
    public final AppListAdapter hostContext;
    public final ImageView target;
    public LoadIconCoroutine(ResolveInfo resolveInfo, AppListAdapter hostContext, ImageView target, Continuation co) {
        super(2, co);
        this.resolveInfo = resolveInfo;
        this.hostContext = hostContext;
        this.target = target;
    }

    public final ResolveInfo resolveInfo;

    @Override
    public final Continuation create(Object obj, Continuation contextHolder) {
        AppListAdapter appListAdapter = this.hostContext;
        ImageView imageView = this.target;
        LoadIconCoroutine loadIconCoroutine = new LoadIconCoroutine(this.resolveInfo, appListAdapter, imageView, contextHolder);
        // Kept so that invokeSuspend can launch the follow-up step in the same scope.
        loadIconCoroutine.receiver = obj;
        return loadIconCoroutine;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Runs the new copy synchronously with Unit as its resume value and returns Unit.
        LoadIconCoroutine loadIconCoroutine = (LoadIconCoroutine) create((CoroutineScope) p1, (Continuation) p2);
        Unit n4 = Unit.INSTANCE;
        loadIconCoroutine.invokeSuspend(n4);

        return n4;
    }

    @Override
    public final Object invokeSuspend(Object obj) {

        Checks.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.receiver;

        // This call is outside the try, so an exception here is not absorbed by the catch below.
        Drawable loadIcon = this.resolveInfo.loadIcon(this.hostContext.context.getPackageManager());

        try {
            Ref.ObjectRef bitmapRef = new Ref.ObjectRef();
            if ((loadIcon instanceof NinePatchDrawable) || (loadIcon instanceof LayerDrawable) ||
                    (loadIcon instanceof VectorDrawable) ||
                    (Build.VERSION.SDK_INT >= 26 && (loadIcon instanceof AdaptiveIconDrawable))) {

                // The icon is drawn at its intrinsic size in ARGB_4444, which uses two bytes per
                // pixel. A drawable that reports no intrinsic size (-1) makes createBitmap throw,
                // and the catch absorbs that.
                int n5 = loadIcon.getIntrinsicWidth();
                int n6 = loadIcon.getIntrinsicHeight();
                bitmapRef.element = Bitmap.createBitmap(n5, n6, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas((Bitmap) bitmapRef.element);
                loadIcon.setBounds(0, 0, n5, n6);
                loadIcon.draw(canvas);
                // This key must match the tag that ApplyIconCoroutine compares, so both sides have
                // to build it the same way.
                BitmapCache.put(this.resolveInfo.activityInfo.packageName + this.resolveInfo.activityInfo.name, (Bitmap) bitmapRef.element);
            } else if (loadIcon instanceof BitmapDrawable) {
                bitmapRef.element = ((BitmapDrawable) loadIcon).getBitmap();

                BitmapCache.put(this.resolveInfo.activityInfo.packageName + this.resolveInfo.activityInfo.name, (Bitmap) bitmapRef.element);
            }

            // Other drawable types leave bitmapRef.element unset, and the apply step still runs
            // with it.
            CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
            // The apply step shares bitmapRef, so it reads whatever bitmap was stored above, or
            // none.
            ConnectionUtils.launch(coroutineScope, Dispatchers.getMain(), new ApplyIconCoroutine(this.target, this.resolveInfo, bitmapRef, null), 2);
        } catch (Exception e) {
            // icon loading failures are ignored
        }
        return Unit.INSTANCE;
    }

}
