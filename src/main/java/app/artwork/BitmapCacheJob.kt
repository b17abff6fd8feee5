package app.artwork

import android.graphics.Bitmap
import android.os.Build
import app.reporting.LocationPrefs
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads a bitmap on the IO dispatcher and, when the owning fragment still has a
 * Context, shows it in the owner's image view. Before that, the bitmap is
 * written to the cache directory under the owner's file name, but only when
 * that file did not exist yet. Without a bitmap, the drawable named after the
 * fallback name (without ".jpg") is shown instead, if there is one.
 *
 * @param context the image loading scope holding the target view.
 * @param key the key handed to the bitmap loader.
 */
internal suspend fun cacheBitmap(context: ImageScope, key: String) {
    // The bitmap is loaded off the main thread. Everything after this point runs back on the
    // caller's dispatcher, where the view can be touched.
    val bm: Bitmap? = withContext(Dispatchers.IO) {
        (BitmapDownloader(context, key, null) as suspend CoroutineScope.() -> Bitmap?).invoke(this)
    }
    // Without an owner, the loaded bitmap is dropped: nothing is cached and nothing is shown.
    val data = context.owner ?: return
    val fragment = data.fragment
    // A fragment without a Context is detached, so neither the bitmap nor the fallback drawable is
    // applied.
    if (fragment.context != null) {
        val imageView = data.imageView
        if (bm != null) {
            val context2 = fragment.context
            val fileName = data.fileName
            var fileOutputStream: FileOutputStream? = null
            var bufferedOutputStream: BufferedOutputStream? = null
            try {
                val file = File(context2!!.cacheDir, fileName)
                // createNewFile returns false when the file already exists, so an existing cache
                // entry is never overwritten.
                if (file.createNewFile() && file.exists()) {
                    val fos = FileOutputStream(file)
                    fileOutputStream = fos
                    val bos = BufferedOutputStream(fos)
                    bufferedOutputStream = bos
                    // API 30 and up writes lossy WebP at quality 100; below that PNG is used,
                    // which ignores the quality value.
                    val format = if (Build.VERSION.SDK_INT >= 30) Bitmap.CompressFormat.WEBP_LOSSY else Bitmap.CompressFormat.PNG
                    bm.compress(format, 100, bos)
                    LocationPrefs.checkMessage("CacheDirManager save " + fileName)
                }
            } catch (unused: Exception) {
            } finally {
                // The buffered stream is closed first so its pending bytes reach the file stream.
                // Each close has its own try, so one failing does not skip the other.
                try {
                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.close()
                    }
                } catch (unused2: Exception) {
                }
                try {
                    fileOutputStream?.close()
                } catch (unused3: Exception) {
                }
            }
            // Any exception while writing is caught above, so the bitmap is shown whether or not
            // the cache write worked.
            imageView.setImageBitmap(bm)
            return
        }
        val fileName2 = data.fallbackName
        if (fileName2 != null) {
            // Every ".jpg" is removed, case-sensitively; for example, "cover.jpg" becomes "cover".
            var name = fileName2.replace(".jpg", "", false)
            val resources = fragment.resources
            val context3 = fragment.context
            val r = resources.getIdentifier(name, "drawable", context3!!.packageName)
            // getIdentifier returns 0 when no drawable has that name, and the view is then left as
            // it was.
            if (r != 0) {
                imageView.setImageResource(r)
            }
        }
    }
}
