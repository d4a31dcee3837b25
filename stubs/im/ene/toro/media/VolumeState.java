// Stands in for Toro's volume info (im.ene.toro), which is not served: whether a player is muted and its volume from 0 to 1.
package im.ene.toro.media;

public final class VolumeState {
    public boolean mute;
    public float volume;

    public VolumeState(boolean mute, float volume) {
        set(mute, volume);
    }

    public void set(boolean mute, float volume) {
        this.mute = mute;
        this.volume = volume;
    }
}
