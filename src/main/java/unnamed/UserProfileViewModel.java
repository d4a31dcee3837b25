package unnamed;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import androidx.lifecycle.MutableLiveData;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.operators.observable.ObservableFilter;
import io.reactivex.internal.operators.observable.ObservableFlattenIterable;
import io.reactivex.internal.operators.observable.ObservableToListSingle;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmList;
import io.realm.Sort;
import okhttp3.ResponseBody;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Profile of one user. isOwner is true when userId matches own_id.
 */
@SuppressWarnings ( "unchecked" )
public abstract class UserProfileViewModel
        extends BaseViewModel {
	
	private final BaseSiteMapper<UserInfo> userRepository;
	private final UserDao               userDao;
	private final UserAchievementsRepo  achievementsStore;
	
	public final  MutableLiveData<User>                      user           = new MutableLiveData<>();
	public final  MutableLiveData<List<Achievement>>         achievements   = new MutableLiveData<>();
	public final  MutableLiveData<Boolean>                   isOwner        = new MutableLiveData<>();
	public final  MutableLiveData<Boolean>                   avatarUploading= new MutableLiveData<>();
	public final  MutableValue< Boolean>        editSaved      = new MutableValue<>();
	public final  MutableLiveData<List<Post>>                userPosts      = new MutableLiveData<>();
	public final  MutableLiveData<Boolean>                   isAdmin        = new MutableLiveData<>();
	public final  MutableLiveData<String>                    avatarUrl      = new MutableValue<>();
	
	private final long                        userId;
	private final BaseMapper<Issue> postRepository;
	
	@SuppressWarnings ( "MagicNumber" )
	UserProfileViewModel(Application application, long userId) {
		super(application);
		final long ownId = getSettingsRepository().getInt("own_id");
		this.userId = userId;
		this.userDao = createUserRepository();
		this.achievementsStore = new UserAchievementsRepo(session);
		this.userRepository = (BaseSiteMapper) getDtoService(User.class);
		this.postRepository = (BaseMapper) getDtoService(Post.class);
		this.isOwner.if__3(userId == ownId);
		final User owner = userDao.findById(ownId);
		User.Role role = owner.getRoleEnum();
		this.isAdmin.if__3(RoleConfig.roles.contains(role));
		updateUser();
		updateAchievements();
		updateUserPosts();
	}
	
	public final void refreshUser() {
		addDisposable(getImageApi().getUser(userId)
		.do__25(this::onUserLoaded, this::setError));
	}
	
	private void onUserLoaded(final DataResponse response) throws Exception {
		((BaseSiteMapper) userRepository).save(response.data);
		updateUser();
	}
	
	// The response list is split into items by toIterable, filtered with Achievement::isEarned,
	// and gathered back into a list for saveAchievements. Only earned achievements are stored.
	public final void loadAchievements() {
		final Observable achievementsSource = getImageApi().getUserAchievements(userId).if__3(ListResponse::getData);
		final Function mapper = (Function<List, Iterable>) list -> toIterable(list);
		ObjectHelper.requireNonNull(mapper, "mapper is null");
		final Observable iterableSource = RxJavaPlugins.onAssembly(new ObservableFlattenIterable<>(achievementsSource, mapper));
		final Predicate predicate = (Predicate<Achievement>) Achievement::isEarned;
		ObjectHelper.requireNonNull(predicate, "predicate is null");
		final Observable earnedSource = RxJavaPlugins.onAssembly(new ObservableFilter<>(iterableSource, predicate));
		ObjectHelper.verifyPositive(16, "capacityHint");
		addDisposable(RxJavaPlugins.onAssembly(new ObservableToListSingle<>(earnedSource))
				.do__5(this::saveAchievements, this::setError));
	}
	
	private static Iterable toIterable(final List items) throws Exception {
		return items;
	}
	
	// The holder's list is replaced between session.for_ and session.int_, then the live value is
	// refreshed.
	private void saveAchievements(final List items) throws Exception {
		achievementsStore.getAchievements(userId);
		final List<Achievement> earned = achievementsStore.mapper.mapAll(items);
		achievementsStore.holder = achievementsStore.findHolder(userId);
		achievementsStore.session.for_();
		achievementsStore.holder.setAchievements(earned);
		achievementsStore.session.int_();
		updateAchievements();
	}
	
	public final void loadPostsForUser() {
		final ParticipantFilter filter = new ParticipantFilter().setUserId(userId);
		// Asks for at most 6 posts. onPostsLoaded compares the reply size against the same 6.
		filter.limit = 6L;
		addDisposable(getImageApi().getParticipants(filter.setMissionParticipant(Boolean.TRUE))
				.do__25(this::onPostsLoaded, this::setError));
	}
	
	// ensureMissionsLoaded runs when the reply is empty, or when fewer than 6 posts arrive while
	// cached ones exist. For example, 4 posts with a non-empty cache runs it, and 6 posts does
	// not.
	private void onPostsLoaded(final ListResponse response) throws Exception {
		final List<Issue> data = response.getData();
		if ( data == null || data.isEmpty() ) {
			ensureMissionsLoaded();
		} else {
			final RealmResults<Post> posts = buildPostsQuery().try_();
			if ( posts != null && !posts.isEmpty() && data.size() < 6 ) {
				ensureMissionsLoaded();
			}
		}
		postRepository.saveAll(data);
		updateUserPosts();
	}
	
	private void ensureMissionsLoaded() {
		final RealmResults<Post> posts = buildPostsQuery().try_();
		if ( posts != null && !posts.isEmpty() ) {
			session.for_();
			posts.do__2();
			session.int_();
		}
	}
	
	private void updateUserPosts() {
		userPosts.if__3(queryUserPosts());
	}
	
	protected abstract void updatePosts(RealmQuery<Post> query, long userId);
	
	// Posts of this user with missionInfo, narrowed by the subclass, newest first.
	private RealmQuery<Post> buildPostsQuery() {
		final RealmQuery<Post> query = postRepository.mapper.where()
				.do__6("user.id", userId)
				.do__3("missionInfo");
		updatePosts(query, userId);
		return query.do__13("createdAt", Sort.DESCENDING);
	}
	
	private List<Post> queryUserPosts() {
		final List<Post> posts = buildPostsQuery()
				.byte_()
				.try_();
		return posts;
	}
	
	private void updateAchievements() {
		final RealmList<Achievement> achievements = achievementsStore.getAchievements(userId).getAchievements();
		this.achievements.if__3(achievements);
	}
	
	private void updateUser() {
		user.if__3(userDao.findById(this.userId));
	}
	
	// avatarUploading stays true until the delete either succeeds or fails.
	public final void removeAvatar() {
		avatarUploading.if__3(Boolean.TRUE);
		addDisposable(getImageApi().deleteAvatar()
				.do__25(this::onAvatarRemoved, t -> onAvatarRemoveError(t)));
	}
	
	private void onAvatarRemoved(final ResponseBody result) throws Exception {
		final User owner = userDao.findById(userId);
		if (owner != null) {
			session.for_();
			owner.setAvatar(null);
			session.int_();
		}
		updateUser();
		avatarUploading.if__3(Boolean.FALSE);
	}
	
	private void onAvatarRemoveError(final Throwable t) throws Exception {
		avatarUploading.if__3(Boolean.FALSE);
		setError(t);
	}
	
	public final void loadAvatar() {
		addDisposable(getImageApi().getAvatar(userId).do__25(this::onAvatarLoaded, UserProfileViewModel.this::setError));
	}
	
	private void onAvatarLoaded(final ResponseBody result) throws Exception {
		editSaved.if__3(Boolean.TRUE);
	}
	
	public final void loadUserRecord() {
		addDisposable(getImageApi().getUserRecord(userId)
				       .do__25(this::onUserRecord, this::setError));
	}
	
	private void onUserRecord(final DataResponse response) throws Exception{
		((MutableLiveData) avatarUrl).if__3(response.data);
	}
	
	// Decoding and compression run through do__20 on the scheduler from Schedulers.io().
	public final void uploadAvatar(Uri uri) {
		avatarUploading.if__3(Boolean.TRUE);
		addDisposable(Observable.fromArray(new Uri[]{uri})
				.if__4(AndroidSchedulers.mainThread())
				.do__22(Schedulers.io())
				.do__20(this::compressAvatar)
				.do__25(this::onAvatarUploaded, this::onAvatarError));
	}
	
	// An undecodable uri returns Observable.empty() and no upload is made.
	private ObservableSource compressAvatar(final Uri uri) throws Exception {
		final String mime = MimeUtils.getMimeType((App) application, uri);
		final Bitmap bitmap = BitmapUtils.decode((App) application, uri);
		System.gc();
		if ( bitmap == null ) {
			return Observable.empty();
		}
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// JPEG at quality 75. The bitmap is recycled right after, once its bytes are in the
		// stream.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
		bitmap.recycle();
		final byte[] bytes = stream.toByteArray();
		stream.close();
		String.format("Size: %f", Float.valueOf(bytes.length / 1024.0F / 1024.0F));
		System.gc();
		final ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
		final MultipartBody.Part part = MultipartBody.Part.createFormData("file", "image", new MultipartFileBody(inputStream, mime));
		return getImageApi().uploadFile(part);
	}
	
	private void onAvatarUploaded(final DataResponse response) throws Exception {
		final User owner = userDao.findById(userId);
		if (owner != null) {
			session.for_();
			owner.setAvatar((String) response.data);
			session.int_();
		}
		updateUser();
		avatarUploading.if__3(Boolean.FALSE);
	}
	
	private void onAvatarError(final Throwable e) throws Exception {
		avatarUploading.if__3(Boolean.FALSE);
		setError(e);
	}
}
