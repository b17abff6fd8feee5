/*
 * Runnable that, when run, passes one of three fixed package names to the main activity's
 * launchAppOrMarket, choosing by model: 0, 1, or any other value.
 */
package app.nowplaying

import com.dalratix.av.musiccastcontroller.activity.MainActivity

class MusicAppLauncher(val fragment: SourceFragment, val model: Int): Runnable {
    override fun run() {
        when (model) {
            0 -> {
                (fragment.activity as MainActivity).launchAppOrMarket("com.tencent.qqmusic", null)
            }
            1 -> {
                (fragment.activity as MainActivity).launchAppOrMarket("com.spotify.music", null)
            }
            else -> {
                (fragment.activity as MainActivity).launchAppOrMarket("com.aspiro.tidal", null)
            }
        }
    }
}
