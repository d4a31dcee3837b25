package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CameraSelectors {
    private CameraSelectors() {
    }

    /**
     * The camera facing the way lensSelector picks from the ways the cameras face, or null.
     */
    public static CameraDevice selectCamera(List<CameraDevice> cameras, Selector<Iterable<LensPosition>, LensPosition> lensSelector) {
        List<LensPosition> positions = new ArrayList<>();
        for (CameraDevice camera : cameras) {
            positions.add(camera.lensPosition);
        }
        LensPosition picked = lensSelector.select(positions);
        for (CameraDevice camera : cameras) {
            if (camera.lensPosition == picked) {
                return camera;
            }
        }
        return null;
    }
}
