package unnamed;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Profile of one user. isOwner is true when userId matches own_id.
 */
@SuppressWarnings ( "unchecked" )
public abstract class UserProfileViewModel
        extends BaseViewModel {
	
	private final BaseSiteMapper<UserInfo> userRepository;
	private final UserDao               userDao;
	private final UserAchievementsRepo  achievementsStore;
	
	public final  ku<User>                      user           = new ku<>();
	public final  ku<List<Achievement>>         achievements   = new ku<>();
	public final  ku<Boolean>                   isOwner        = new ku<>();
	public final  ku<Boolean>                   avatarUploading= new ku<>();
	public final  MutableValue< Boolean>        editSaved      = new MutableValue<>();
	public final  ku<List<Post>>                userPosts      = new ku<>();
	public final  ku<Boolean>                   isAdmin        = new ku<>();
	public final  ku<String>                    avatarUrl      = new MutableValue<>();
	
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
		final ebm achievementsSource = getImageApi().getUserAchievements(userId).if__3(ListResponse::getData);
		final ecn mapper = (ecn<List, Iterable>) list -> toIterable(list);
		ecx.do__2(mapper, "mapper is null");
		final ebm iterableSource = egh.do__7(new eei<>(achievementsSource, mapper));
		final ecq predicate = (ecq<Achievement>) Achievement::isEarned;
		ecx.do__2(predicate, "predicate is null");
		final ebm earnedSource = egh.do__7(new eeg<>(iterableSource, predicate));
		ecx.do__4(16, "capacityHint");
		addDisposable(egh.do__8(new eew<>(earnedSource))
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
			final eht<Post> posts = buildPostsQuery().try_();
			if ( posts != null && !posts.isEmpty() && data.size() < 6 ) {
				ensureMissionsLoaded();
			}
		}
		postRepository.saveAll(data);
		updateUserPosts();
	}
	
	private void ensureMissionsLoaded() {
		final eht<Post> posts = buildPostsQuery().try_();
		if ( posts != null && !posts.isEmpty() ) {
			session.for_();
			posts.do__2();
			session.int_();
		}
	}
	
	private void updateUserPosts() {
		userPosts.if__3(queryUserPosts());
	}
	
	protected abstract void updatePosts(ehs<Post> query, long userId);
	
	// Posts of this user with missionInfo, narrowed by the subclass, newest first.
	private ehs<Post> buildPostsQuery() {
		final ehs<Post> query = postRepository.mapper.where()
				.do__6("user.id", userId)
				.do__3("missionInfo");
		updatePosts(query, userId);
		return query.do__13("createdAt", ehw.DESCENDING);
	}
	
	private List<Post> queryUserPosts() {
		final List<Post> posts = buildPostsQuery()
				.byte_()
				.try_();
		return posts;
	}
	
	private void updateAchievements() {
		final ehl<Achievement> achievements = achievementsStore.getAchievements(userId).getAchievements();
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
	
	private void onAvatarRemoved(final exo result) throws Exception {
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
	
	private void onAvatarLoaded(final exo result) throws Exception {
		editSaved.if__3(Boolean.TRUE);
	}
	
	public final void loadUserRecord() {
		addDisposable(getImageApi().getUserRecord(userId)
				       .do__25(this::onUserRecord, this::setError));
	}
	
	private void onUserRecord(final DataResponse response) throws Exception{
		((ku) avatarUrl).if__3(response.data);
	}
	
	// Decoding and compression run through do__20 on the scheduler from egi.do__2().
	public final void uploadAvatar(Uri uri) {
		avatarUploading.if__3(Boolean.TRUE);
		addDisposable(ebm.do__8(new Uri[]{uri})
				.if__4(ebw.do__2())
				.do__22(egi.do__2())
				.do__20(this::compressAvatar)
				.do__25(this::onAvatarUploaded, this::onAvatarError));
	}
	
	// An undecodable uri returns ebm.do__6() and no upload is made.
	private ebp compressAvatar(final Uri uri) throws Exception {
		final String mime = MimeUtils.getMimeType((App) application, uri);
		final Bitmap bitmap = BitmapUtils.decode((App) application, uri);
		System.gc();
		if ( bitmap == null ) {
			return ebm.do__6();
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
		final exh.con part = exh.con.do__3("file", "image", new MultipartFileBody(inputStream, mime));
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
