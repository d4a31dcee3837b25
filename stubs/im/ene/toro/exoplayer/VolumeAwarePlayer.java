// Stands in for Toro's ExoPlayer that reports volume changes (im.ene.toro.exoplayer), which is not served.
package im.ene.toro.exoplayer;

import com.google.android.exoplayer2.ForwardingPlayer;
import com.google.android.exoplayer2.Player;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import im.ene.toro.media.VolumeEvents;
import im.ene.toro.media.VolumeState;

/**
 * A player that keeps its volume state and tells its listeners each time the volume is set.
 */
public class VolumeAwarePlayer extends ForwardingPlayer {
    public final Set<VolumeEvents.VolumeListener> volumeListeners = new CopyOnWriteArraySet<>();
    public final VolumeState volumeState;

    public VolumeAwarePlayer(Player player) {
        super(player);
        volumeState = new VolumeState(player.getVolume() == 0f, player.getVolume());
    }

    public void addVolumeListener(VolumeEvents.VolumeListener listener) {
        volumeListeners.add(listener);
    }

    @Override
    public void setVolume(float volume) {
        super.setVolume(volume);
        volumeState.set(volume == 0f, volume);
        for (VolumeEvents.VolumeListener listener : volumeListeners) {
            listener.onVolumeChanged(volumeState);
        }
    }
}
