/*
 * Persistable chat channel keyed by sid, holding its name, type code, unread count, hidden flag
 * and avatar. Its messages and members are backlinks from ChatMessage and ChannelMember objects
 * whose chatChannel field points here. The helper methods walk realmGet$channelMembers() to build
 * ids, avatars or user lists, or to pick one member, and getLastMessage sorts the messages
 * backlink by createdAt. Those helpers dereference the backlink results without a null check, so
 * they need them filled.
 */
package unnamed;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.RealmObject;
import io.realm.Sort;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

public class ChatChannel extends RealmObject implements ChatChannelRealmInterface
{
	@PrimaryKey
	private String sid;

	private String name;

	/**
	 * Read-only backlink holding every ChatMessage whose chatChannel field is this channel;
	 * PendingMessage is a different type and never appears here.
	 */
	@LinkingObjects("chatChannel")
	private RealmResults<ChatMessage> messages;

	@LinkingObjects("chatChannel")
	private RealmResults<ChannelMember> channelMembers;

	private Date updatedDate;

	private long unconsumedMessagesCount;

	private int type;

	private boolean isHidden;

	private String avatar;

	public ChatChannel() {
		realmSet$messages(null);
		realmSet$channelMembers(null);
	}

	public String getSid() {
		return realmGet$sid();
	}

	public void setSid(String sid) {
		realmSet$sid(sid);
	}

	public String getName() {
		return realmGet$name();
	}

	public void setName(String name) {
		realmSet$name(name);
	}

	public RealmResults<ChatMessage> getMessages() {
		return realmGet$messages();
	}

	public RealmResults<ChannelMember> getChannelMembers() {
		return realmGet$channelMembers();
	}

	public Date getUpdatedDate() {
		return realmGet$updatedDate();
	}

	public void setUpdatedDate(Date updatedDate) {
		realmSet$updatedDate(updatedDate);
	}

	public long getUnconsumedMessagesCount() {
		return realmGet$unconsumedMessagesCount();
	}

	public void setUnconsumedMessagesCount(long unconsumedMessagesCount) {
		realmSet$unconsumedMessagesCount(unconsumedMessagesCount);
	}

	public int getType() {
		return realmGet$type();
	}

	public void setType(int type) {
		realmSet$type(type);
	}

	public boolean isHidden() {
		return realmGet$isHidden();
	}

	public void setHidden(boolean hidden) {
		realmSet$isHidden(hidden);
	}

	public String getAvatar() {
		return realmGet$avatar();
	}

	public void setAvatar(String avatar) {
		realmSet$avatar(avatar);
	}

	// Fluent setters
	public ChatChannel sid(String sid) {
		realmSet$sid(sid);
		return this;
	}

	public ChatChannel name(String name) {
		realmSet$name(name);
		return this;
	}

	public ChatChannel updatedDate(Date updatedDate) {
		realmSet$updatedDate(updatedDate);
		return this;
	}

	public ChatChannel unconsumedMessagesCount(long unconsumedMessagesCount) {
		realmSet$unconsumedMessagesCount(unconsumedMessagesCount);
		return this;
	}

	public ChatChannel type(int type) {
		realmSet$type(type);
		return this;
	}

	public ChatChannel hidden(boolean hidden) {
		realmSet$isHidden(hidden);
		return this;
	}

	public ChatChannel avatar(String avatar) {
		realmSet$avatar(avatar);
		return this;
	}

	/**
	 * Uses the stored int as an index into ChatRoom.ChatType.values(), so type 0 maps to the first
	 * constant; a value below 0, or not less than the number of constants, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public ChatRoom.ChatType getTypeEnum() {
		return ChatRoom.ChatType.values()[realmGet$type()];
	}

	/**
	 * Sorts the messages by createdAt, newest first, and takes the head; first(null) yields null
	 * instead of throwing when the channel has no messages.
	 */
	public ChatMessage getLastMessage() {
		return realmGet$messages().sort("createdAt", Sort.DESCENDING).first(null);
	}

	/**
	 * Slots follow the order of the member results, so index i here and in
	 * getChannelMemberAvatarsArray describe the same member.
	 */
	public long[] getChannelMemberIds() {
		long[] arr = new long[realmGet$channelMembers().size()];
		for (int i = 0; i < realmGet$channelMembers().size(); i++) {
			arr[i] = realmGet$channelMembers().get(i).getUserId();
		}
		return arr;
	}

	/**
	 * Keyed by user id, skipping members with no linked user; if two members share a user id, the
	 * later member's avatar overwrites the earlier one.
	 */
	public LongSparseArray<String> getChannelMemberAvatars() {
		LongSparseArray<String> memberAvatars = new LongSparseArray<>();
		for (int i = 0; i < realmGet$channelMembers().size(); i++) {
			ChannelMember member = realmGet$channelMembers().get(i);
			if (member != null && member.getUser() != null) memberAvatars.put(member.getUserId(),
			                                                                  member.getUser().getAvatar());
		}

		return memberAvatars;
	}

	/**
	 * Keeps each avatar at its member's position; a slot stays null when that member has no linked
	 * user, so the length always equals getMembersCount.
	 */
	public String[] getChannelMemberAvatarsArray() {
		String[] result = new String[realmGet$channelMembers().size()];
		for (int i = 0; i < realmGet$channelMembers().size(); i++) {
			ChannelMember member = realmGet$channelMembers().get(i);
			if (member != null && member.getUser() != null) {
				result[i] = member.getUser().getAvatar();
			}
		}

		return result;
	}

	public int getMembersCount() {
		return realmGet$channelMembers().size();
	}

	/**
	 * With members true, only flagged members with a linked user are added; with false, every
	 * member's user is added, nulls included. For A (flagged, user a), B (unflagged, user b) and C
	 * (flagged, no user), true gives [a] and false gives [a, b, null].
	 */
	public List<ChannelMessage> getUsers(boolean members) {
		List<ChannelMessage> users = new ArrayList<>();
		for (ChannelMember channelMember : realmGet$channelMembers()) {
			if (members) {
				if (channelMember.isMember() && channelMember.getUser() != null) {
					users.add(channelMember.getUser());
				}
			}
			else {
				users.add(channelMember.getUser());
			}
		}
		return users;
	}

	/**
	 * Filters like getUsers, except that a missing user object does not exclude an id, because
	 * each id is read from the member itself.
	 */
	public List<Long> getUserIds(boolean members) {
		List<Long> ids = new ArrayList<>();
		for (ChannelMember channelMember : realmGet$channelMembers()) {
			if (members) {
				if (channelMember.isMember()) {
					ids.add(channelMember.getUserId());
				}
			}
			else {
				ids.add(channelMember.getUserId());
			}
		}
		return ids;
	}

	/**
	 * Returns the first member whose user id equals userId, or, with invert true, the first whose
	 * id differs; if none matches, it falls back to the first member, or null for an empty
	 * channel. With members 5 and 9, (5, false) gives 5 and (5, true) gives 9; with only member 5,
	 * (5, true) falls back to 5.
	 */
	public ChannelMember getMemberByIdentityOrDefault(long userId, boolean invert) {
		ChannelMember defaultMember = !realmGet$channelMembers().isEmpty() ? realmGet$channelMembers().get(0) : null;

		for (int i = 0; i < realmGet$channelMembers().size(); i++) {
			ChannelMember member = realmGet$channelMembers().get(i);

			if (member != null) {
				if (member.getUserId() == userId && !invert) {
					return member;
				}
				else if (member.getUserId() != userId && invert) {
					return member;
				}
			}
		}
		return defaultMember;
	}

	public ChannelMember getCreator() {
		for (int i = 0; i < realmGet$channelMembers().size(); i++) {
			ChannelMember member = realmGet$channelMembers().get(i);
			if (member != null && member.isAdmin()) {
				return member;
			}
		}
		return null;
	}

	/**
	 * Null when the channel has no members or the chosen member has no linked user.
	 */
	public String getAvatarByIdentityOrDefault(long userId, boolean invert) {
		ChannelMember member = getMemberByIdentityOrDefault(userId, invert);
		return member != null ? member.getUserAvatar() : null;
	}

	@Override
	public String realmGet$avatar() {
		return avatar;
	}

	public RealmResults<ChannelMember> realmGet$channelMembers() {
		return channelMembers;
	}

	@Override
	public boolean realmGet$isHidden() {
		return isHidden;
	}

	public RealmResults<ChatMessage> realmGet$messages() {
		return messages;
	}

	@Override
	public String realmGet$name() {
		return name;
	}

	@Override
	public String realmGet$sid() {
		return sid;
	}

	@Override
	public int realmGet$type() {
		return type;
	}

	@Override
	public long realmGet$unconsumedMessagesCount() {
		return unconsumedMessagesCount;
	}

	@Override
	public Date realmGet$updatedDate() {
		return updatedDate;
	}

	public void realmSet$avatar(String avatar) {
		this.avatar = avatar;
	}

	public void realmSet$channelMembers(RealmResults<ChannelMember> channelMembers) {
		this.channelMembers = channelMembers;
	}

	public void realmSet$isHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public void realmSet$messages(RealmResults<ChatMessage> messages) {
		this.messages = messages;
	}

	public void realmSet$name(String name) {
		this.name = name;
	}

	public void realmSet$sid(String sid) {
		this.sid = sid;
	}

	public void realmSet$type(int type) {
		this.type = type;
	}

	public void realmSet$unconsumedMessagesCount(long unconsumedMessagesCount) {
		this.unconsumedMessagesCount = unconsumedMessagesCount;
	}

	public void realmSet$updatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}

}
