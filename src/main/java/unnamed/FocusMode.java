package unnamed;

import android.hardware.Camera;

/**
 * A focus mode a camera may offer.
 */
public abstract class FocusMode {
    final String parameter;

    FocusMode(String parameter) {
        this.parameter = parameter;
    }

    public static final class Continuous extends FocusMode {
        public static final Continuous INSTANCE = new Continuous();

        private Continuous() {
            super(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    public static final class Auto extends FocusMode {
        public static final Auto INSTANCE = new Auto();

        private Auto() {
            super(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }

    public static final class Fixed extends FocusMode {
        public static final Fixed INSTANCE = new Fixed();

        private Fixed() {
            super(Camera.Parameters.FOCUS_MODE_FIXED);
        }
    }

    /**
     * A method, not a static array: the array would be built while the first subclass loads, and
     * hold null for it.
     */
    static FocusMode[] all() {
        return new FocusMode[]{Continuous.INSTANCE, Auto.INSTANCE, Fixed.INSTANCE};
    }
}
