// Stands in for Toro's volume callbacks (im.ene.toro), which are not served.
package im.ene.toro.media;

public interface VolumeEvents {

    interface VolumeListener {
        void onVolumeChanged(VolumeState volumeState);
    }
}
