/*
 * Persistable record linking one user to one chat channel. It holds the user's id, a linked
 * ChannelMessage object for display data, the index of the last message the user consumed, and
 * admin and membership flags. Every getter, setter and fluent setter reads or writes through the
 * realmGet$/realmSet$ accessors rather than the fields, so overriding those accessors covers every
 * access path. ChatChannel finds its members through the chatChannel field, and ChatMessage
 * reaches its author through a ChannelMember link.
 */
package unnamed;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ChannelMember extends RealmObject implements ChannelMemberRealmInterface
{
	/**
	 * Primary key, so two members with the same compositeId cannot both be stored in one Realm.
	 */
	@PrimaryKey
	private String compositeId;

	private String sid;

	private long userId;

	/**
	 * Boxed so it can hold null, which the getter and both setters pass through unchanged; a
	 * caller unboxing it to long must check for null first.
	 */
	private Long lastConsumedMessageIndex;

	/**
	 * Source of the avatar and name returned by getUserAvatar and getUserName; may be null.
	 */
	private ChannelMessage user;

	private ChatChannel chatChannel;

	/**
	 * ChatChannel.getCreator returns the first member in its list with this flag set.
	 */
	private boolean isAdmin;

	/**
	 * ChatChannel.getUsers and getUserIds filter on this flag when called with true.
	 */
	private boolean isMember;

	public String getCompositeId() {
		return realmGet$compositeId();
	}

	public void setCompositeId(String id) {
		realmSet$compositeId(id);
	}

	public String getSid() {
		return realmGet$sid();
	}

	public void setSid(String sid) {
		realmSet$sid(sid);
	}

	public long getUserId() {
		return realmGet$userId();
	}

	public void setUserId(long userId) {
		realmSet$userId(userId);
	}

	public Long getLastConsumedMessageIndex() {
		return realmGet$lastConsumedMessageIndex();
	}

	public void setLastConsumedMessageIndex(Long lastConsumedMessageIndex) {
		this.realmSet$lastConsumedMessageIndex(lastConsumedMessageIndex);
	}

	public ChannelMessage getUser() {
		return realmGet$user();
	}

	public void setUser(ChannelMessage user) {
		realmSet$user(user);
	}

	public ChatChannel getChatChannel() {
		return realmGet$chatChannel();
	}

	public void setChatChannel(ChatChannel chatChannel) {
		realmSet$chatChannel(chatChannel);
	}

	public boolean isAdmin() {
		return realmGet$isAdmin();
	}

	public void setAdmin(boolean admin) {
		realmSet$isAdmin(admin);
	}

	public boolean isMember() {
		return realmGet$isMember();
	}

	public void setMember(boolean member) {
		realmSet$isMember(member);
	}

	// Fluent setters

	public ChannelMember compositeId(String id) {
		realmSet$compositeId(id);
		return this;
	}

	public ChannelMember sid(String sid) {
		realmSet$sid(sid);
		return this;
	}

	public ChannelMember userId(long userId) {
		realmSet$userId(userId);
		return this;
	}

	public ChannelMember lastConsumedMessageIndex(Long lastConsumedMessageIndex) {
		realmSet$lastConsumedMessageIndex(lastConsumedMessageIndex);
		return this;
	}

	public ChannelMember user(ChannelMessage u) {
		realmSet$user(u);
		return this;
	}

	public ChannelMember chatChannel(ChatChannel chatChannel) {
		realmSet$chatChannel(chatChannel);
		return this;
	}

	public ChannelMember admin(boolean admin) {
		realmSet$isAdmin(admin);
		return this;
	}

	public ChannelMember member(boolean member) {
		realmSet$isMember(member);
		return this;
	}

	/**
	 * Returns null instead of throwing when no user object is linked; ChatMessage.getMemberAvatar
	 * and ChatChannel.getAvatarByIdentityOrDefault pass that null on to their callers.
	 */
	public String getUserAvatar() {
		if (realmGet$user() != null) {
			return realmGet$user().getAvatar();
		}
		return null;
	}

	public String getUserName() {
		if (realmGet$user() != null) {
			return realmGet$user().getName();
		}
		return null;
	}

	@Override
	public ChatChannel realmGet$chatChannel() {
		return chatChannel;
	}

	@Override
	public String realmGet$compositeId() {
		return compositeId;
	}

	@Override
	public boolean realmGet$isAdmin() {
		return isAdmin;
	}

	@Override
	public boolean realmGet$isMember() {
		return isMember;
	}

	@Override
	public Long realmGet$lastConsumedMessageIndex() {
		return lastConsumedMessageIndex;
	}

	@Override
	public String realmGet$sid() {
		return sid;
	}

	@Override
	public ChannelMessage realmGet$user() {
		return user;
	}

	@Override
	public long realmGet$userId() {
		return userId;
	}

	public void realmSet$chatChannel(ChatChannel chatChannel) {
		this.chatChannel = chatChannel;
	}

	public void realmSet$compositeId(String compositeId) {
		this.compositeId = compositeId;
	}

	public void realmSet$isAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public void realmSet$isMember(boolean isMember) {
		this.isMember = isMember;
	}

	public void realmSet$lastConsumedMessageIndex(Long lastConsumedMessageIndex) {
		this.lastConsumedMessageIndex = lastConsumedMessageIndex;
	}

	public void realmSet$sid(String sid) {
		this.sid = sid;
	}

	public void realmSet$user(ChannelMessage user) {
		this.user = user;
	}

	public void realmSet$userId(long userId) {
		this.userId = userId;
	}
}
