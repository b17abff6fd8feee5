package app.nowplaying

import com.dalratix.av.musiccastcontroller.activity.MainActivity

/**
 * Posted by SourceFragment once an external streaming app's input is selected (after the zone
 * switch, when one was needed): it opens that app, or its store page when it is not installed.
 * kind 0 is QQ Music, 1 Spotify and any other value Tidal.
 */
class CommandSender(val owner: SourceFragment, val kind: Int) : Runnable {
    override fun run() {
        // A fragment that has left its activity opens nothing.
        val activity = owner.activity as MainActivity? ?: return
        val packageName = when (kind) {
            0 -> "com.tencent.qqmusic"
            1 -> "com.spotify.music"
            else -> "com.aspiro.tidal"
        }
        activity.launchAppOrMarket(packageName, null)
    }
}
