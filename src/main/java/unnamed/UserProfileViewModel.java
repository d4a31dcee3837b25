/*
 * Holds one user's profile, earned achievements and mission posts as live values read from Realm,
 * and refreshes each from the API on demand. Most load methods call the API, write the reply into
 * storage and re-read it through a matching update method. avatarUrl and editSaved are set
 * straight from replies. Avatar upload decodes the image and compresses it as JPEG on an IO thread
 * before sending it as a multipart file, and avatarUploading is true while an upload or a removal
 * runs.
 */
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
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmList;
import io.realm.Sort;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@SuppressWarnings ( "unchecked" )
public abstract class UserProfileViewModel
        extends BaseViewModel {
	
	private final BaseSiteMapper<UserSitesRequest> userRepository;
	private final UserDao               userDao;
	private final UserAchievementsRepo  achievementsStore;
	
	public final  MutableLiveData<User3>                     user           = new MutableLiveData<>();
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
		final long ownId = getSettingsRepository().getLong("own_id");
		this.userId = userId;
		this.userDao = createUserRepository();
		this.achievementsStore = new UserAchievementsRepo(session);
		this.userRepository = (BaseSiteMapper) getDtoService(User.class);
		this.postRepository = getDtoService(Post.class);
		this.isOwner.setValue(userId == ownId);
		final User owner = userDao.findById(ownId);
		User.Role role = owner.getRoleEnum();
		this.isAdmin.setValue(RoleConfig.ADMIN_ROLES.contains(role));
		updateUser();
		updateAchievements();
		updateUserPosts();
	}
	
	// Saves the reply through the user mapper, then reads the user back from userDao.
	public final void refreshUser() {
		addDisposable(getApiService().getUser(userId)
		.subscribe(this::onUserLoaded, this::setError));
	}
	
	private void onUserLoaded(final DataResponse response) throws Exception {
		((BaseSiteMapper) userRepository).save(response.data);
		updateUser();
	}
	
	// Flattens the list reply into single achievements, keeps only earned ones and gathers them
	// into one list, so saveAchievements receives only earned items; a reply with none earned
	// saves an empty list.
	public final void loadAchievements() {
		final Observable achievementsSource = getApiService().getUserAchievements(userId).map(ListResponse::getData);
		final Function mapper = (Function<List, Iterable>) list -> toIterable(list);
		final Predicate predicate = (Predicate<Achievement>) Achievement::isEarned;
		final Observable<Achievement> earnedSource = achievementsSource.flatMapIterable(mapper).filter(predicate);
		addDisposable(earnedSource.toList()
				.subscribe(this::saveAchievements, this::setError));
	}
	
	private static Iterable toIterable(final List items) throws Exception {
		return items;
	}
	
	// The holder's list is replaced inside one transaction, then the live value is
	// refreshed.
	private void saveAchievements(final List items) throws Exception {
		achievementsStore.getAchievements(userId);
		final List<Achievement> earned = achievementsStore.mapper.mapAll(items);
		achievementsStore.holder = achievementsStore.findHolder(userId);
		achievementsStore.session.beginTransaction();
		achievementsStore.holder.setAchievements(earned);
		achievementsStore.session.commitTransaction();
		updateAchievements();
	}
	
	// Asks for the user's posts with a limit of 6 and the mission participant flag set.
	public final void loadPostsForUser() {
		final LimitedParticipantFilter filter = new LimitedParticipantFilter().withUserId(userId);
		filter.limit = 6L;
		addDisposable(getApiService().getParticipants(filter.setMissionParticipant(Boolean.TRUE))
				.subscribe(this::onPostsLoaded, this::setError));
	}
	
	// deleteCachedPosts runs when the reply is empty, or when fewer than 6 posts arrive while
	// cached ones exist. For example, 4 posts with a non-empty cache runs it, and 6 posts does
	// not.
	private void onPostsLoaded(final ListResponse response) throws Exception {
		final List<Issue> data = response.getData();
		if ( data == null || data.isEmpty() ) {
			deleteCachedPosts();
		} else {
			final RealmResults<Post> posts = buildPostsQuery().findAll();
			if ( posts != null && !posts.isEmpty() && data.size() < 6 ) {
				deleteCachedPosts();
			}
		}
		// New posts are saved after any deletion, so stored posts are replaced rather than
		// removed.
		postRepository.saveAll(data);
		updateUserPosts();
	}
	
	// Deletes the matching posts from storage, not just from a list, inside one session
	// transaction; nothing happens when none match.
	private void deleteCachedPosts() {
		final RealmResults<Post> posts = buildPostsQuery().findAll();
		if ( posts != null && !posts.isEmpty() ) {
			session.beginTransaction();
			posts.deleteAllFromRealm();
			session.commitTransaction();
		}
	}
	
	private void updateUserPosts() {
		userPosts.setValue(queryUserPosts());
	}
	
	// Subclasses add their own conditions to the query built by buildPostsQuery before it is
	// sorted.
	protected abstract void updatePosts(RealmQuery<Post> query, long userId);
	
	// Matches posts by this user that have mission info, newest first. onPostsLoaded,
	// deleteCachedPosts and updateUserPosts all use this query, so deletion touches the same posts
	// that are shown.
	private RealmQuery<Post> buildPostsQuery() {
		final RealmQuery<Post> query = postRepository.mapper.where()
				.equalTo("user.id", userId)
				.isNotNull("missionInfo");
		updatePosts(query, userId);
		return query.sort("createdAt", Sort.DESCENDING);
	}
	
	private List<Post> queryUserPosts() {
		final List<Post> posts = buildPostsQuery()
				.findAll();
		return posts;
	}
	
	private void updateAchievements() {
		final RealmList<Achievement> achievements = achievementsStore.getAchievements(userId).getAchievements();
		this.achievements.setValue(achievements);
	}
	
	private void updateUser() {
		user.setValue(userDao.findById(this.userId));
	}
	
	// avatarUploading is set before the request and cleared on both success and failure.
	public final void removeAvatar() {
		avatarUploading.setValue(Boolean.TRUE);
		addDisposable(getApiService().deleteAvatar()
				.subscribe(this::onAvatarRemoved, t -> onAvatarRemoveError(t)));
	}
	
	// The stored avatar is cleared only when the user is found locally; updateUser then
	// republishes the user.
	private void onAvatarRemoved(final ResponseBody result) throws Exception {
		final User owner = userDao.findById(userId);
		if (owner != null) {
			session.beginTransaction();
			owner.setAvatar(null);
			session.commitTransaction();
		}
		updateUser();
		avatarUploading.setValue(Boolean.FALSE);
	}
	
	private void onAvatarRemoveError(final Throwable t) throws Exception {
		avatarUploading.setValue(Boolean.FALSE);
		setError(t);
	}
	
	public final void loadAvatar() {
		addDisposable(getApiService().getAvatar(userId).subscribe(this::onAvatarLoaded, UserProfileViewModel.this::setError));
	}
	
	// A successful avatar fetch only sets editSaved; the body is not read.
	private void onAvatarLoaded(final ResponseBody result) throws Exception {
		editSaved.setValue(Boolean.TRUE);
	}
	
	public final void loadUserRecord() {
		addDisposable(getApiService().getUserRecord(userId)
				       .subscribe(this::onUserRecord, this::setError));
	}
	
	// avatarUrl is declared as MutableValue, so it is cast to set the raw reply data.
	private void onUserRecord(final DataResponse response) throws Exception{
		((MutableLiveData) avatarUrl).setValue(response.data);
	}
	
	// Decoding and compression run through flatMap on the scheduler from Schedulers.io().
	public final void uploadAvatar(Uri uri) {
		avatarUploading.setValue(Boolean.TRUE);
		addDisposable(Observable.fromArray(new Uri[]{uri})
				.subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(Schedulers.io())
				.flatMap(this::compressAvatar)
				.subscribe(this::onAvatarUploaded, this::onAvatarError));
	}
	
	// An undecodable uri returns Observable.empty() and no upload is made.
	private ObservableSource<DataResponse<String>> compressAvatar(final Uri uri) throws Exception {
		final String mime = MimeUtils.getMimeType((AppComponent) application, uri);
		final Bitmap bitmap = BitmapUtils.decode((AppComponent) application, uri);
		System.gc();
		if ( bitmap == null ) {
			return Observable.empty();
		}
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// JPEG at quality 75; the bitmap is recycled right after, so it must not be used below
		// this line.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
		bitmap.recycle();
		final byte[] bytes = stream.toByteArray();
		stream.close();
		String.format("Size: %f", Float.valueOf(bytes.length / 1024.0F / 1024.0F));
		System.gc();
		final ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
		// The part is sent under form field "file" with file name "image" and the detected MIME
		// type.
		final MultipartBody.Part part = MultipartBody.Part.createFormData("file", "image", new MultipartFileBody(inputStream, mime));
		return getApiService().uploadAvatar(part);
	}
	
	// The reply data is the new avatar string; it is saved on the local user, if found, before the
	// user is republished.
	private void onAvatarUploaded(final DataResponse response) throws Exception {
		final User owner = userDao.findById(userId);
		if (owner != null) {
			session.beginTransaction();
			owner.setAvatar((String) response.data);
			session.commitTransaction();
		}
		updateUser();
		avatarUploading.setValue(Boolean.FALSE);
	}
	
	private void onAvatarError(final Throwable e) throws Exception {
		avatarUploading.setValue(Boolean.FALSE);
		setError(e);
	}
}
