/*
 * Camera facing as two singletons. Each subclass constructor is private, so Back.INSTANCE and
 * Front.INSTANCE can be compared with ==.
 */
package unnamed;

/**
 * Which way a camera faces.
 */
public abstract class LensPosition {

    public static final class Back extends LensPosition {
        public static final Back INSTANCE = new Back();

        private Back() {
        }
    }

    public static final class Front extends LensPosition {
        public static final Front INSTANCE = new Front();

        private Front() {
        }
    }
}
