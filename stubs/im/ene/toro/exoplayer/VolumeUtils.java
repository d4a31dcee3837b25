// Stands in for Toro's ExoPlayer volume helper (im.ene.toro.exoplayer), which is not served.
package im.ene.toro.exoplayer;

import com.google.android.exoplayer2.Player;

import im.ene.toro.media.VolumeState;

public final class VolumeUtils {
    private VolumeUtils() {
    }

    /**
     * A muted state plays at volume 0; the kept volume comes back on unmute.
     */
    public static void applyVolume(Player player, VolumeState volumeState) {
        player.setVolume(volumeState.mute ? 0f : volumeState.volume);
    }
}
