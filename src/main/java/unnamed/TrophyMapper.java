package unnamed;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * Turns the server's trophies into the Level objects the trophy feed keeps. A trophy is a level
 * with level number 0; the other fields share their JSON names.
 */
public final class TrophyMapper {
    private final Gson gson = new Gson();

    public TrophyMapper(Realm realm) {
    }

    public List<Level> mapAll(List<TrophyDto> trophies) {
        List<Level> levels = new ArrayList<>();
        for (TrophyDto trophy : trophies) {
            levels.add(gson.fromJson(gson.toJsonTree(trophy), Level.class));
        }
        return levels;
    }
}
