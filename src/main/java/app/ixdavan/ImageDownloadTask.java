/*
 * Downloads an image from a URL inside a Kotlin coroutine and decodes it to a Bitmap. invoke
 * builds a fresh task through create with the given completion and runs invokeSuspend, which does
 * the blocking network read. The result is the Bitmap, or null for a null URL or for a URL or I/O
 * error, which is logged instead of thrown.
 */
package app.ixdavan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import app.reporting.LocationPrefs;
import app.rooms.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public final class ImageDownloadTask extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String url;

   public ImageDownloadTask(String url, Continuation completion) {
      super(2, completion);
      this.url = url;
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      Checks.throwOnFailure($result);
      if (this.url == null) {
         return null;
      }

      try {
         URLConnection connection = (new URL(this.url)).openConnection();
         // Both waits are capped at 10,000 ms, so an unreachable or stalled host ends in an
         // IOException that the handler below turns into null.
         connection.setConnectTimeout(10000);
         connection.setReadTimeout(10000);
         InputStream input = connection.getInputStream();
         // decodeStream gives null when the bytes aren't a decodable image, so callers see the
         // same null as for a failed download.
         Bitmap imageBitmap = BitmapFactory.decodeStream(input);
         input.close();
         return imageBitmap;
      } catch (MalformedURLException e) {
         StringBuilder builder = (new StringBuilder()).append("downloadImageInBackground ");
         String message = e.getMessage();
         LocationPrefs.checkLogMessage(builder.append(message).toString());
         return null;
      } catch (IOException e) {
         StringBuilder builder = (new StringBuilder()).append("downloadImageInBackground ");
         String message = e.getMessage();
         LocationPrefs.checkLogMessage(builder.append(message).toString());
         return null;
      }
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      // Each run gets its own instance bound to the new completion, carrying the same URL.
      return new ImageDownloadTask(this.url, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ImageDownloadTask)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }
}
