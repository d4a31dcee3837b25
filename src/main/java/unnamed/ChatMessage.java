/*
 * Persistable chat message keyed by sid. It carries a numeric message index, an optional local id,
 * a text body, media links, a creation time, and links to its channel and authoring member. The
 * chatChannel link places a message in ChatChannel.getMessages, and createdAt is the key
 * getLastMessage sorts on to pick the newest. The author helpers read through the channelMember
 * link and return placeholder values when it is unset.
 */
package unnamed;

import java.util.Date;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ChatMessage extends RealmObject implements ChatMessageRealmInterface {

	/**
	 * Stored separately from sid; nothing in this class keeps it unique or ordered.
	 */
	private long messageIndex;

	/**
	 * Primary key, so sid must be unique among stored messages.
	 */
	@PrimaryKey
	private String sid;

	private String localUuid;

	private String mediaUrl;

	private String mediaThumbnailUrl;

	/**
	 * ChatChannel.getLastMessage sorts on this field by its name as a string, so renaming the
	 * field breaks that query.
	 */
	private Date createdAt;

	private String body;

	/**
	 * ChatChannel's messages backlink follows this field; a message with a null channel is in no
	 * channel's list.
	 */
	private ChatChannel chatChannel;

	/**
	 * Author of the message, read by getAuthorId, getMemberAvatar and getMemberName.
	 */
	private ChannelMember channelMember;

	public String getSid() {
		return realmGet$sid();
	}

	public void setSid(String sid) {
		realmSet$sid(sid);
	}

	public String getLocalUuid() {
		return realmGet$localUuid();
	}

	public void setLocalUuid(String localUuid) {
		realmSet$localUuid(localUuid);
	}

	public Date getCreatedAt() {
		return realmGet$createdAt();
	}

	public void setCreatedAt(Date createdAt) {
		realmSet$createdAt(createdAt);
	}

	public String getBody() {
		return realmGet$body();
	}

	public void setBody(String body) {
		realmSet$body(body);
	}

	public ChatChannel getChatChannel() {
		return realmGet$chatChannel();
	}

	public void setChatChannel(ChatChannel chatChannel) {
		realmSet$chatChannel(chatChannel);
	}

	public ChannelMember getChannelMember() {
		return realmGet$channelMember();
	}

	public void setChannelMember(ChannelMember channelMember) {
		realmSet$channelMember(channelMember);
	}

	public long getMessageIndex() {
		return realmGet$messageIndex();
	}

	public void setMessageIndex(long messageIndex) {
		realmSet$messageIndex(messageIndex);
	}

	public String getMediaUrl() {
		return realmGet$mediaUrl();
	}

	public void setMediaUrl(String mediaUrl) {
		realmSet$mediaUrl(mediaUrl);
	}

	public String getMediaThumbnailUrl() {
		return realmGet$mediaThumbnailUrl();
	}

	public void setMediaThumbnailUrl(String mediaThumbnailUrl) {
		realmSet$mediaThumbnailUrl(mediaThumbnailUrl);
	}

	// Fluent setters

	public ChatMessage sid(String sid) {
		realmSet$sid(sid);
		return this;
	}

	public ChatMessage localUuid(String localUuid) {
		realmSet$localUuid(localUuid);
		return this;
	}

	public ChatMessage createdAt(Date createdAt) {
		realmSet$createdAt(createdAt);
		return this;
	}

	public ChatMessage body(String body) {
		realmSet$body(body);
		return this;
	}

	public ChatMessage chatChannel(ChatChannel channel) {
		realmSet$chatChannel(channel);
		return this;
	}

	public ChatMessage channelMember(ChannelMember member) {
		realmSet$channelMember(member);
		return this;
	}

	public ChatMessage messageIndex(long messageIndex) {
		realmSet$messageIndex(messageIndex);
		return this;
	}

	public ChatMessage mediaUrl(String url) {
		realmSet$mediaUrl(url);
		return this;
	}

	public ChatMessage mediaThumbnailUrl(String thumbUrl) {
		realmSet$mediaThumbnailUrl(thumbUrl);
		return this;
	}

	/**
	 * Returns -1 as a sentinel when no member is linked, instead of throwing.
	 */
	public long getAuthorId() {
		return realmGet$channelMember() != null ? realmGet$channelMember().getUserId() : -1;
	}

	/**
	 * Null when either the member link or that member's user link is missing, since
	 * ChannelMember.getUserAvatar also returns null for a missing user.
	 */
	public String getMemberAvatar() {
		return realmGet$channelMember() != null ? realmGet$channelMember().getUserAvatar() : null;
	}

	/**
	 * Same null chaining as getMemberAvatar, through ChannelMember.getUserName.
	 */
	public String getMemberName() {
		return realmGet$channelMember() != null ? realmGet$channelMember().getUserName() : null;
	}

	@Override
	public String realmGet$body() {
		return body;
	}

	@Override
	public ChannelMember realmGet$channelMember() {
		return channelMember;
	}

	@Override
	public ChatChannel realmGet$chatChannel() {
		return chatChannel;
	}

	@Override
	public Date realmGet$createdAt() {
		return createdAt;
	}

	@Override
	public String realmGet$localUuid() {
		return localUuid;
	}

	@Override
	public String realmGet$mediaThumbnailUrl() {
		return mediaThumbnailUrl;
	}

	@Override
	public String realmGet$mediaUrl() {
		return mediaUrl;
	}

	@Override
	public long realmGet$messageIndex() {
		return messageIndex;
	}

	@Override
	public String realmGet$sid() {
		return sid;
	}

	public void realmSet$body(String body) {
		this.body = body;
	}

	public void realmSet$channelMember(ChannelMember channelMember) {
		this.channelMember = channelMember;
	}

	public void realmSet$chatChannel(ChatChannel chatChannel) {
		this.chatChannel = chatChannel;
	}

	public void realmSet$createdAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void realmSet$localUuid(String localUuid) {
		this.localUuid = localUuid;
	}

	public void realmSet$mediaThumbnailUrl(String mediaThumbnailUrl) {
		this.mediaThumbnailUrl = mediaThumbnailUrl;
	}

	public void realmSet$mediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public void realmSet$messageIndex(long messageIndex) {
		this.messageIndex = messageIndex;
	}

	public void realmSet$sid(String sid) {
		this.sid = sid;
	}
}
