/*
 * Sets a prepared icon bitmap on an image view, but only while the view's tag still equals the
 * activity's package name followed by its activity name, so a view recycled for another app keeps
 * its own icon. create builds a fresh copy that shares the same view, activity and bitmap holder
 * for each launch.
 */
package app.adapters;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.widget.ImageView;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import app.rooms.Checks;
import kotlin.jvm.internal.Ref;

public final class ApplyIconCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Ref.ObjectRef bitmapRef;

    public final ImageView target;

    public ApplyIconCoroutine(ImageView target, ResolveInfo resolveInfo, Ref.ObjectRef bitmapRef, Continuation co) {
        super(2, co);
        this.target = target;
        this.resolveInfo = resolveInfo;
        this.bitmapRef = bitmapRef;
    }

    public final ResolveInfo resolveInfo;

    @Override
    public final Continuation create(Object obj, Continuation co) {
        ApplyIconCoroutine applyIconCoroutine = new ApplyIconCoroutine(target, this.resolveInfo, this.bitmapRef, co);
        return applyIconCoroutine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {

        Checks.throwOnFailure(obj);
        if (target.getTag() != null) {
            ImageView imageView = this.target;
            ResolveInfo resolveInfo = this.resolveInfo;
            Object tag = imageView.getTag();

            // Example: package a.b with activity a.b.Main gives the key "a.ba.b.Main", joined with
            // no separator. A null tag skips the update entirely.
            if (Checks.areEqual(tag, resolveInfo.activityInfo.packageName + resolveInfo.activityInfo.name)) {
                // The holder can still be empty for drawable types that were not converted, and
                // then a null bitmap is set.
                this.target.setImageBitmap((Bitmap) this.bitmapRef.element);
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Runs a new copy at once, with Unit as the resume value, and always returns Unit.
        ApplyIconCoroutine applyIconCoroutine = (ApplyIconCoroutine) create((CoroutineScope) p1, (Continuation) p2);
        Unit n4 = Unit.INSTANCE;
        applyIconCoroutine.invokeSuspend(n4);

        return n4;
    }
}
