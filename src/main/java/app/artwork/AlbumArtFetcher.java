/*
 * Downloads album art into an ImageLoader's bitmap. The bytes are first offered to the loader's
 * PayloadCipher, and plain image decoding is the fallback when the cipher returns null. invoke
 * builds a fresh copy through create and runs invokeSuspend with Unit, so each launch gets its own
 * continuation while sharing the loader and URL. The loader's cache key is registered in the
 * static loadingKeys list before the download starts. The outcome comes back as an Integer status,
 * while the decoded image is left in the loader's bitmap field.
 */
package app.artwork;

import android.graphics.BitmapFactory;

import app.parser.PayloadCipher;
import app.reporting.LocationPrefs;
import app.rooms.Checks;

import com.dalratix.av.musiccastcontroller.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class AlbumArtFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String url;
    public final ImageLoader loader;

    public AlbumArtFetcher(ImageLoader imageLoader, String str, Continuation continuation) {
        super(2, continuation);
        this.loader = imageLoader;
        this.url = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AlbumArtFetcher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new AlbumArtFetcher(this.loader, this.url, completion);
    }

    // Returns 0 for a plain image, the cipher's status for a decoded one, -1 for an unknown payload version, 1 on failure.
    @Override
    public final Object invokeSuspend(Object $result) {
        int statusCode;
        int statusCode2;
        Checks.throwOnFailure($result);
        ImageLoader imageLoader = this.loader;
        PayloadCipher state = imageLoader.imageState;
        ArrayList arrayList = ImageLoader.loadingKeys;
        String str = imageLoader.cacheKey;
        // The contains check keeps each key in the shared list at most once, however many fetches
        // start for the same key.
        if (!arrayList.contains(str)) {
            arrayList.add(str);
        }
        str = this.url;
        LocationPrefs.checkMessage("album_art_url=" + str);
        // Stays 1 when the URL is null or empty, or when any Exception or OutOfMemoryError is
        // thrown, because the catch below swallows both.
        int resultCode = 1;
        if (str != null && str.length() != 0) {
            try {
                URLConnection connection = new URL(str).openConnection();
                // Allows 5 seconds to connect and 30 seconds to read; a timeout throws and leaves
                // the result at 1.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(30000);
                connection.addRequestProperty("User-Agent", imageLoader.context.getString(R.string.app_name));
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The whole body is buffered in memory one byte at a time before anything is
                // decoded.
                while (true) {
                    int i = input.read();
                    if (i == -1) {
                        break;
                    }
                    baos.write(i);
                }
                byte[] originalData = baos.toByteArray();
                byte[] decrypted = state.decrypt(originalData);
                // Both fields are read right after decrypt, so they describe this payload and not
                // an earlier one.
                statusCode = state.decryptStatus;
                statusCode2 = state.payloadVersion;
                input.close();
                // With no decrypted bytes, the raw bytes are decoded as an ordinary image; if that
                // gives no bitmap, the cipher's status is returned instead of 0.
                if (decrypted == null) {
                    if (originalData == null || (imageLoader.bitmap = BitmapFactory.decodeByteArray(originalData, 0, originalData.length)) == null) {
                        resultCode = statusCode;
                    } else {
                        resultCode = 0;
                    }
                } else if (statusCode2 == 0 || statusCode2 == 1 || statusCode2 == 2) {
                    imageLoader.bitmap = BitmapFactory.decodeByteArray(decrypted, 0, decrypted.length);
                    resultCode = statusCode;
                } else {
                    resultCode = -1;
                }
            } catch (Exception | OutOfMemoryError e) {
            }
        }
        return new Integer(resultCode);
    }
}
