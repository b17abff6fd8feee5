/*
 * Downloads an image from a URL and decodes it straight from the stream with BitmapFactory,
 * returning the Bitmap or null. It holds an ImageScope, but the download reads only the URL. A
 * null URL gives null directly. A malformed URL or an I/O error also gives null, after printing
 * the stack trace.
 */
package app.artwork;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.rooms.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class BitmapDownloader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ImageScope scope;
    public final String url;

    public BitmapDownloader(ImageScope imageScope, String str, Continuation continuation) {
        super(2, continuation);
        this.scope = imageScope;
        this.url = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((BitmapDownloader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new BitmapDownloader(this.scope, this.url, completion);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        Checks.throwOnFailure($result);
        String urlStr = this.url;
        if (urlStr != null) {
            try {
                URL u = new URL(urlStr);
                URLConnection uc = u.openConnection();
                // Allows 4 seconds each to connect and read; a timeout is an IOException and so
                // leads to null.
                uc.setConnectTimeout(4000);
                uc.setReadTimeout(4000);
                InputStream is = uc.getInputStream();
                // decodeStream returns null for data it cannot decode, so a non-image response
                // also gives null rather than an exception.
                Bitmap b = BitmapFactory.decodeStream(is);
                is.close();
                return b;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }
}
