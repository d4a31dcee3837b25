package unnamed;

import android.hardware.Camera;

/**
 * A flash mode a camera may offer. A camera without a flash offers Off only.
 */
public abstract class FlashMode {
    final String parameter;

    FlashMode(String parameter) {
        this.parameter = parameter;
    }

    public static final class Off extends FlashMode {
        public static final Off INSTANCE = new Off();

        private Off() {
            super(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    public static final class On extends FlashMode {
        public static final On INSTANCE = new On();

        private On() {
            super(Camera.Parameters.FLASH_MODE_ON);
        }
    }

    public static final class Auto extends FlashMode {
        public static final Auto INSTANCE = new Auto();

        private Auto() {
            super(Camera.Parameters.FLASH_MODE_AUTO);
        }
    }

    /**
     * A method, not a static array: the array would be built while the first subclass loads, and
     * hold null for it.
     */
    static FlashMode[] all() {
        return new FlashMode[]{Off.INSTANCE, On.INSTANCE, Auto.INSTANCE};
    }
}
