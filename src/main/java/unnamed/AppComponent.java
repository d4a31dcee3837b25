package unnamed;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import dk.torvador.app.R;
import io.realm.Realm;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: holds the back-end client (Retrofit over OkHttp with Gson and RxJava 2), the
 * settings store, the local-store services and the chat client. The back end's address is the
 * system property "api_base_url", else the string resource of that name.
 */
public class AppComponent extends Application {

    private static final String AUTH_TOKEN = "auth_token";
    private static final String OWN_ID = "own_id";

    public ApiService apiService;
    public FileRepository fileRepository;
    public ChatClientManager chatClient;
    public SettingsRepository settingsRepository;
    public SettingsRepository preferences;
    public DataStore dataStore;
    public TaskExecutor taskExecutor;
    /** The app's Gson, with the API's reading rules; push payloads are read with it too. */
    public Gson gson;
    public Config config;
    /** Retrofit services other than ApiService, by their interface. */
    public final Map<Class<?>, Object> services = new HashMap<>();
    /** Local-store mappers, by the model class they store. */
    public final Map<Class<?>, DtoService> dtoServices = new HashMap<>();
    /** The signed-in token as last read from the settings; null makes getAuthToken read it again. */
    public volatile String token;
    /** The Retrofit instance the API services come from; resetComponent builds it anew. */
    public Retrofit component;

    private OkHttpClient httpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        gson = createGson();
        dataStore = new DataStore(getSharedPreferences("settings", MODE_PRIVATE));
        settingsRepository = dataStore;
        preferences = dataStore;
        taskExecutor = new TaskExecutor();
        config = new Config();
        Realm realm = Realm.getDefaultInstance();
        fileRepository = getFileRepository(realm);
        UserSiteMapper userMapper = new UserSiteMapper(realm, config);
        dtoServices.put(User3.class, userMapper);
        dtoServices.put(User.class, userMapper);
        dtoServices.put(Post.class, new PostSiteMapper(realm, config));
        dtoServices.put(Event.class, new EventSiteMapper(realm, config));
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String authToken = getAuthToken();
                    if (request.header("Authorization") == null && authToken != null) {
                        request = request.newBuilder().header("Authorization", "Bearer " + authToken).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        resetComponent();
        chatClient = new ChatClientManager(this);
    }

    /**
     * The API speaks snake_case JSON through the models' own names. Users, posts and missions are
     * read as their with-sites forms, which the local-store mappers take; Realm's own fields are
     * left out.
     */
    private static Gson createGson() {
        return new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes field) {
                        return field.getDeclaringClass().getName().startsWith("io.realm.");
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> type) {
                        return false;
                    }
                })
                .registerTypeAdapter(User2.class, (JsonDeserializer<User2>) (json, type, context) ->
                        context.deserialize(json, UserSitesRequest.class))
                .registerTypeAdapter(Issue.class, (JsonDeserializer<Issue>) (json, type, context) ->
                        context.deserialize(json, IssueSiteRequest.class))
                .registerTypeAdapter(Mission.class, (JsonDeserializer<Mission>) (json, type, context) ->
                        context.deserialize(json, MissionWithSite.class))
                .create();
    }

    /**
     * Builds the API client anew for the current base URL and forgets the cached token.
     */
    public void resetComponent() {
        token = null;
        String baseUrl = System.getProperty("api_base_url");
        if (baseUrl == null || baseUrl.isEmpty()) baseUrl = getString(R.string.api_base_url);
        component = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(new ApiConverterFactory(gson))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(new ApiCallAdapterFactory(gson))
                .build();
        apiService = component.create(ApiService.class);
        services.put(SiteService.class, component.create(SiteService.class));
        services.put(LeaderboardService.class, component.create(LeaderboardService.class));
    }

    /** Reads the signed-in token from the settings again. */
    public void refreshToken() {
        token = settingsRepository.getString(AUTH_TOKEN);
    }

    /** The signed-in token, or null when nobody is signed in. */
    public String getAuthToken() {
        if (token == null) refreshToken();
        return token;
    }

    /** The device's sign-out has been sent to the back end: the session ends here. */
    public void markSynced() {
        logout();
    }

    /** Forgets the signed-in token and own id. */
    public void logout() {
        settingsRepository.remove(AUTH_TOKEN);
        settingsRepository.remove(OWN_ID);
        resetComponent();
    }

    public static FileRepository getFileRepository(Realm realm) {
        return new FileRepository(realm);
    }
}
