package unnamed;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Ranked users of a whole client (top level) or of one site (sub level).
 */
public interface LeaderboardService {

    @POST("leaderboard/client")
    Observable<ListResponse<ChannelMessage>> getTopLevel(@Body ClientRequest request);

    @POST("leaderboard/site")
    Observable<ListResponse<ChannelMessage>> getSubLevel(@Body SiteRequest request);
}
