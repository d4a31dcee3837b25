/*
 * Declares the back-end endpoints for Retrofit; paths are relative to the base URL the client is
 * built with. Every method returns an Observable, so each call goes through ApiCallAdapterFactory,
 * and its bodies and replies go through ApiConverterFactory before Gson. Replies come wrapped as
 * DataResponse for one value, ListResponse for a list or VoidResult for a reply kept as text, and
 * some endpoints return the raw ResponseBody.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's back-end API. Calls without an Authorization header get the stored token added by
 * AppComponent; HTTP errors arrive as ApiException, results on the main thread.
 */
public interface ApiService {

    /**
     * Element type of a list reply whose callers take the raw ListResponse.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface Items {
        /**
         * Needs runtime retention because ApiConverterFactory reads it from the method's
         * annotations when building the reply converter.
         */
        Class<?> value();
    }

    // Account

    @POST("auth/login")
    Observable<DataResponse<AuthResponse>> login(@Body LoginRequest request);

    /**
     * The explicit header wins: the client's interceptor adds the stored token only to requests
     * that have no Authorization header.
     */
    @PUT("users/{id}/password")
    Observable<DataResponse<UserSitesRequest>> changePassword(@Header("Authorization") String authorization,
                                                              @Path("id") long userId,
                                                              @Body PasswordChangeRequest request);

    @GET("me")
    Observable<DataResponse<UserSitesRequest>> getMe();

    @GET("notifications/unseen")
    Observable<DataResponse<Long>> getUnseenCount();

    // Device and push settings

    @GET("devices/check")
    Observable<VoidResult> checkDevice();

    @POST("devices")
    Observable<VoidResult> sendDeviceInfo(@Body DeviceInfo request);

    /**
     * Takes its own Authorization value too, so the call can carry a token other than the stored
     * one.
     */
    @POST("devices/logout")
    Observable<VoidResult> sendDeviceUdid(@Header("Authorization") String authorization, @Body DeviceUdid request);

    @GET("devices/{udid}/sync")
    Observable<DataResponse<SyncResponse>> getSync(@Path("udid") String udid);

    @PUT("devices/settings")
    Observable<DataResponse<Device>> updateDevice(@Body DeviceProperty request);

    @PUT("pushes")
    Observable<DataResponse<Push>> setFlag(@Body NamedState request);

    // Notifications

    @POST("notifications")
    Observable<VoidResult> getNotifications(@Body UpdatedAtRequest request);

    /**
     * Sends no body and no parameters; the reply body is kept as text in VoidResult.
     */
    @POST("notifications/status")
    Observable<VoidResult> markNotificationsViewed();

    // Users and profiles

    @GET("users/{id}")
    Observable<DataResponse<UserSitesRequest>> getUser(@Path("id") long userId);

    @GET("users/{id}/achievements")
    Observable<ListResponse<Achievement>> getUserAchievements(@Path("id") long userId);

    /**
     * The avatar reply stays a raw ResponseBody, which the caller must read or close.
     */
    @GET("users/{id}/avatar")
    Observable<ResponseBody> getAvatar(@Path("id") long userId);

    @GET("users/{id}/record")
    Observable<DataResponse<String>> getUserRecord(@Path("id") long userId);

    /**
     * The file part is sent as the caller built it, without passing through a converter.
     */
    @Multipart
    @POST("me/avatar")
    Observable<DataResponse<String>> uploadAvatar(@Part MultipartBody.Part file);

    @DELETE("me/avatar")
    Observable<ResponseBody> deleteAvatar();

    /**
     * page is an int, so it is always sent; a null query leaves that parameter out.
     */
    @GET("users")
    Observable<UsersResponse> searchUsers(@Query("query") String query, @Query("page") int page);

    @POST("users/search")
    Observable<ListResponse<ChannelMessage>> search(@Body SearchRequest request);

    /**
     * Retrofit repeats the ids parameter once per element, so [4, 7] becomes ids=4&ids=7; a null
     * list leaves it out.
     */
    @GET("users/ids")
    Observable<UsersResponse> getChatUsers(@Query("ids") List<Long> userIds);

    @GET("chat/token")
    Observable<DataResponse<TokenRequest>> getChatToken();

    @GET("achievements")
    Observable<ListResponse<Achievement>> getAchievements();

    @GET("trophies")
    Observable<ListResponse<TrophyDto>> getTrophies();

    // Files

    @Multipart
    @POST("files")
    Observable<DataResponse<Content>> upload(@Part MultipartBody.Part file);

    @DELETE("files/{id}")
    Observable<VoidResult> deleteContent(@Path("id") long contentId);

    // Posts

    @POST("feed")
    Observable<DataResponse<MissionsResponse>> getFeed(@Body FeedRequest request);

    @GET("users/{id}/posts")
    Observable<ListResponse<IssueSiteRequest>> getUserFeed(@Path("id") long userId);

    @POST("posts/participants")
    Observable<ListResponse<IssueSiteRequest>> getParticipants(@Body ParticipantFilter filter);

    @POST("posts")
    Observable<DataResponse<IssueSiteRequest>> save(@Body BaseModel request);

    @GET("posts/{id}")
    Observable<DataResponse<IssueSiteRequest>> getPost(@Path("id") long postId);

    @DELETE("posts/{id}")
    Observable<VoidResult> delete(@Path("id") long postId);

    /**
     * Sends the same request as delete and differs only in how the reply is read: the raw body
     * here, text in VoidResult there.
     */
    @DELETE("posts/{id}")
    Observable<ResponseBody> deletePost(@Path("id") long postId);

    @POST("posts/{id}/complete")
    Observable<VoidResult> complete(@Path("id") long postId);

    @POST("posts/{id}/report")
    Observable<ResponseBody> reportPost(@Path("id") long postId);

    @PUT("posts/{id}/like")
    Observable<DataResponse<IssueSiteRequest>> likePost(@Path("id") long postId, @Body StateRequest request);

    @PUT("posts/{id}/status")
    Observable<DataResponse<IssueSiteRequest>> updatePostStatus(@Path("id") long postId, @Body StatusUpdate request);

    @PUT("posts/{id}/text")
    Observable<DataResponse<IssueSiteRequest>> updatePostText(@Path("id") long postId, @Body TextBody request);

    @POST("translate")
    Observable<DataResponse<String>> translate(@Body TextTranslation request);

    @GET("posts/{id}/comments")
    Observable<ListResponse<Entry>> getEntries(@Path("id") long postId);

    @POST("posts/{id}/comments/after")
    Observable<ListResponse<Entry>> getEntriesAfter(@Path("id") long postId, @Body IdRequest request);

    @POST("posts/{id}/comments")
    Observable<DataResponse<Entry>> postComment(@Path("id") long postId, @Body TextRequest request);

    @DELETE("posts/{id}/comments/{commentId}")
    Observable<VoidResult> removeEntry(@Path("id") long postId, @Path("commentId") long commentId);

    @Items(IssueComment.class)
    @GET("posts/{id}/likes")
    Observable<ListResponse> getLikes(@Path("id") long postId);

    @Items(IssueComment.class)
    @POST("posts/{id}/likes")
    Observable<ListResponse> getLikesAfter(@Path("id") long postId, @Body LastLikeRequest request);

    // Missions

    @POST("missions/list")
    Observable<ListResponse<MissionWithSite>> getMissions(@Body MissionFilter filter);

    /**
     * Uses the same request path as getMissions, sent with a LastMissionFilter body instead of a
     * MissionFilter.
     */
    @POST("missions/list")
    Observable<ListResponse<MissionWithSite>> getMissionsSince(@Body LastMissionFilter filter);

    @GET("missions/{id}")
    Observable<DataResponse<MissionWithSite>> getEvent(@Path("id") long missionId);

    /**
     * The image goes as a file part, and each params entry goes as a separate text part named by
     * its key. A null image part is left out, while a null map value makes Retrofit throw
     * IllegalArgumentException.
     */
    @Multipart
    @POST("missions")
    Observable<ListResponse<MissionWithSite>> createEvent(@Part MultipartBody.Part image,
                                                          @PartMap Map<String, String> params);

    /**
     * Works like createEvent, with the mission id in the path; the reply here is a single mission
     * rather than a list.
     */
    @Multipart
    @POST("missions/{id}")
    Observable<DataResponse<MissionWithSite>> updateEvent(@Path("id") long missionId,
                                                          @Part MultipartBody.Part image,
                                                          @PartMap Map<String, String> params);

    @DELETE("missions/{id}")
    Observable<VoidResult> deleteEvent(@Path("id") long missionId);

    @POST("missions/{id}/winners")
    Observable<VoidResult> submitIssues(@Path("id") long missionId, @Body IssueIds ids);

    // Activity inbox and messages

    @Items(InboxItem.class)
    @GET("activity")
    Observable<ListResponse> getInbox();

    @Items(InboxItem.class)
    @POST("activity")
    Observable<ListResponse> fetchActivity(@Body ActivityRequest request);

    @POST("activity/seen")
    Observable<VoidResult> markSeen();

    /**
     * Overloads getEntries(long), which reads a post's comments at a different path into a typed
     * ListResponse.
     */
    @Items(Entry.class)
    @GET("messages")
    Observable<ListResponse> getEntries();

    @Items(Entry.class)
    @POST("messages")
    Observable<ListResponse> fetchMoreEntries(@Body LastMessageRequest request);

    @POST("messages/read")
    Observable<VoidResult> markRead();
}
