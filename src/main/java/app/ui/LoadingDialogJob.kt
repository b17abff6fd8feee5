/*
 * Shows a cancellable progress dialog on the fragment, loads launcher apps on the IO dispatcher,
 * and then dismisses the dialog. A dialog that is already showing is closed first, so
 * loadingHelper holds only one. Returns early without loading if the fragment has no activity.
 */
package app.ui

import app.ui.events.CancelListener
import app.ui2.CustomProgressDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 読込中ダイアログを表示する。
 */
suspend fun LoadingDialogJob(fragment: LaunchEditFragment) {
    // 表示中のダイアログがあれば閉じる。
    fragment.loadingHelper?.let {
        if (it.isShowing) {
            it.dismiss()
        }
    }

    // 読込中ダイアログを表示する。
    val activity = fragment.activity ?: return
    fragment.loadingHelper = CustomProgressDialog(activity)
    fragment.loadingHelper?.setCancelable(true)
    fragment.loadingHelper?.setOnCancelListener(CancelListener(2, fragment))
    fragment.loadingHelper?.show()

    // バックグラウンドで処理する。
    withContext(Dispatchers.IO) {
        LauncherAppsLoader(fragment, null).invoke(null, null)
    }

    // 処理が終わったらダイアログを閉じる。
    fragment.loadingHelper?.let {
        if (it.isShowing) {
            it.dismiss()
        }
    }
}
