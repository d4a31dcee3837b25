/*
 * Persistable local chat message holding body text, an optional media URI, a creation time and a
 * target channel, identified by a random UUID string. Because it is not a ChatMessage, it never
 * appears in ChatChannel's messages backlink.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;
import io.realm.Realm;
import io.realm.RealmObject;

public class PendingMessage extends RealmObject implements LocalChatMessageRealmInterface {

	/**
	 * Not a primary key, so uniqueness rests on the random UUID the constructor assigns.
	 */
	private String id;

	private Date createdAt;
	private String body;
	private ChatChannel chatChannel;
	private String mediaUri;

	/**
	 * Each construction draws a fresh random UUID, so two instances built with identical fields
	 * still get different ids; only setId replaces it, since there is no fluent setter for id.
	 */
	public PendingMessage() {
		realmSet$id(UUID.randomUUID().toString());
	}

	public String getId() {
		return realmGet$id();
	}

	public void setId(String id) {
		realmSet$id(id);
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

	public String getMediaUri() {
		return realmGet$mediaUri();
	}

	public void setMediaUri(String mediaUri) {
		realmSet$mediaUri(mediaUri);
	}

	// Fluent setters
	public PendingMessage createdAt(Date createdAt) {
		realmSet$createdAt(createdAt);
		return this;
	}

	public PendingMessage body(String body) {
		realmSet$body(body);
		return this;
	}

	public PendingMessage chatChannel(ChatChannel channel) {
		realmSet$chatChannel(channel);
		return this;
	}

	public PendingMessage mediaUri(String mediaUri) {
		realmSet$mediaUri(mediaUri);
		return this;
	}

	@Override
	public String realmGet$id() {
		return id;
	}

	@Override
	public Date realmGet$createdAt() {
		return createdAt;
	}

	@Override
	public void realmSet$createdAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	@Override
	public String realmGet$body() {
		return body;
	}

	@Override
	public void realmSet$body(String body) {
		this.body = body;
	}

	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}

	@Override
	public ChatChannel realmGet$chatChannel() {
		return chatChannel;
	}

	@Override
	public void realmSet$chatChannel(ChatChannel chatChannel) {
		this.chatChannel = chatChannel;
	}

	@Override
	public String realmGet$mediaUri() {
		return mediaUri;
	}

	@Override
	public void realmSet$mediaUri(String mediaUri) {
		this.mediaUri = mediaUri;
	}
}
