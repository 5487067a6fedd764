/*
 * Extends Jzvd's standard player to apply one shared volume. The companion value lasts across
 * players and is applied whenever a player prepares, and setVolume also changes the player that is
 * current.
 */
package com.xw.callshow.draroza.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

/** The list's video player: Jzvd's standard player with one volume (mute or full) for all players. */
class MyVideoPlayer(context: Context, attrs: AttributeSet?) : JzvdStd(context, attrs) {

    /** The cover image shown before playback. */
    val thumbImageView: ImageView get() = posterImageView

    override fun onPrepared() {
        super.onPrepared()
        // Runs on each prepare, so a player picks up a volume set while it was idle. Volume 0 or 1
        // becomes 0f or 1f for both channels.
        mediaInterface?.setVolume(volume.toFloat(), volume.toFloat())
    }

    companion object {
        private var volume = 1

        /** 0 mutes, 1 plays at full volume: the playing video now, and the ones prepared later. */
        fun setVolume(v: Int) {
            volume = v
            // Jzvd.CURRENT_JZVD is the static current player. When it is null, only players
            // prepared later get the new value.
            Jzvd.CURRENT_JZVD?.mediaInterface?.setVolume(v.toFloat(), v.toFloat())
        }
    }
}
