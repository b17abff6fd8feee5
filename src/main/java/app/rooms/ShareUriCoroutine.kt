/*
 * Runs a backup job on the IO dispatcher behind a non-cancelable progress dialog, then offers the
 * returned Uri through a share chooser, or shows a toast when none comes back. The finally block
 * clears the owner's dataLoaded flag and dismisses the dialog even when the job throws; the
 * exception then propagates and nothing is shared.
 */
package app.rooms

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import app.ui2.CustomProgressDialog
import com.dalratix.av.musiccastcontroller.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("FunctionName")
suspend fun shareUriCoroutine(scope: ServiceScope) {
    scope.owner.dataLoaded = true
    scope.job = CustomProgressDialog(scope.owner.context).apply {
        setCancelable(false)
    }
    scope.job!!.show()
    val value = try {
        withContext(Dispatchers.IO) {
            BackupSettingsJob(scope.owner).i(this)
        }
    } finally {
        scope.owner.dataLoaded = false
        scope.job?.run {
            if (isShowing) dismiss()
        }
    }

    val context = scope.owner.context
    // A null result means nothing was written, which leads to the error toast.
    val uri = value as Uri?
    if (null != uri) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            // A generic binary type lets the chooser list any target that accepts a stream.
            type = "application/octet-stream"
            putExtra(Intent.EXTRA_STREAM, uri)
        }
        val chooser = Intent.createChooser(intent, context.getString(R.string.text_share_preference))
        // Every package that resolves the share intent gets read access, so whichever target the user
        // picks can open the stream.
        for (resInfo in context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            val packageName = resInfo.activityInfo.packageName
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(chooser)
    } else if (null != context) {
        Toast.makeText(context, R.string.text_share_preference_write_error, Toast.LENGTH_SHORT).show()
    }
}
