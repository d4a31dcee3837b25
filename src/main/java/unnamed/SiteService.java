package unnamed;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The organisations with the sites of the signed-in user.
 */
public interface SiteService {

    @GET("sites")
    Observable<ListResponse<Organisation>> getSites();
}
