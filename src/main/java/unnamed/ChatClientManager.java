/*
 * Mirrors the user's Twilio chat channels into Realm and sends outgoing messages from a Realm
 * outbox. connect fetches a token from the API service, creates the client, installs ClientEvents
 * and calls loadChannels, which watches each subscribed channel and runs syncChannel: the channel
 * row and members first, then the unread count, then the latest messages, then the channel's
 * listeners and a list refresh. Outgoing messages are stored as PendingMessage rows, sent through
 * send and sendMessage (any image is uploaded first), and removed when the sent message, carrying
 * the outbox id in its attributes, is saved. One lazily opened Realm instance, the watched and
 * in-flight id sets and the hidden-channel set in settings are shared by every path; actions that
 * need the client either return early or report chat_not_connected through notifyError.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelListener;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ChatClientListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Member;
import com.twilio.chat.Message;
import com.twilio.chat.StatusListener;
import com.twilio.chat.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import dk.torvador.app.R;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The app's chat client over Twilio Programmable Chat. It connects with a token from the back
 * end, keeps the user's channels, members and messages in the local store, sends messages through
 * an outbox (PendingMessage) and tells the screens what changed. Everything runs on the main
 * thread, where the chat client calls back.
 */
public class ChatClientManager {
    /**
     * How many latest messages each sync fetches; saveMessages also takes a list shorter than this
     * as the channel's whole history.
     */
    private static final int MESSAGE_COUNT = 100;
    /**
     * Key under which updateCounters stores the total unread count in state's counters.
     */
    private static final String UNCONSUMED_COUNTER = "unconsumedMessagesCount";
    /**
     * Settings key whose value is a Gson-serialized HiddenChannelsSettings holding the hidden
     * channel SIDs.
     */
    private static final String HIDDEN_CHANNELS_KEY = "hidden_channels";

    /** Null until connected. */
    public ChatClient client;
    /**
     * Shared with the screens; only updateCounters writes into it.
     */
    public final State state = new State();

    /**
     * Source of the API service, the settings repository, string resources and the content
     * resolver.
     */
    private final AppComponent app;
    /**
     * Bound to the main looper, so post queues work on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * One listener instance, installed on each client right after it is created.
     */
    private final ClientEvents clientEvents = new ClientEvents();
    /**
     * Copied before each notification, so a listener may add or remove listeners while it is being
     * called.
     */
    private final List<ChannelEventListener> eventListeners = new ArrayList<>();
    private final List<ChatClientListener> sessionListeners = new ArrayList<>();
    /**
     * Per channel SID, the listeners of the screens showing that channel; removal leaves an empty
     * list in the map.
     */
    private final Map<String, List<ChatSessionListener>> channelListeners = new HashMap<>();
    /**
     * SIDs that already have a ChannelEvents listener on the current client; watch adds at most
     * one per SID, and ChannelEvents.sync ignores events of SIDs no longer in here.
     */
    private final Set<String> watchedChannels = new HashSet<>();
    /**
     * Outbox ids with a send in flight: added by send, removed on success or on any failure, so
     * one outbox row is never sent twice at once.
     */
    private final Set<String> sendingIds = new HashSet<>();
    /**
     * User ids already requested from the back end; never cleared, so an id whose fetch failed is
     * not asked for again while this object lives.
     */
    private final Set<Long> requestedUsers = new HashSet<>();
    /**
     * Opened on first use by realm() and kept; a Realm instance belongs to the thread that opened
     * it.
     */
    private Realm realm;
    /**
     * True from the token request until client creation succeeds or either step fails; blocks
     * overlapping connects.
     */
    private boolean connecting;
    /**
     * Set when the client reports COMPLETED synchronization; cleared only when connect replaces
     * the client.
     */
    private boolean ready;

    public ChatClientManager(AppComponent app) {
        this.app = app;
    }

    // Connection

    /**
     * Fetches a chat token and connects; does nothing while connected as the signed-in user or
     * connecting. A client that lost its connection, or of another user (signed out since), is
     * shut down first.
     */
    public void connect() {
        // A second call while the token or client is still on its way returns here instead of
        // creating a second client.
        if (connecting) return;
        if (client != null) {
            // The chat identity is the user id in decimal, so a match means the same user is still
            // signed in and nothing needs doing.
            if (isConnected() && client.getMyIdentity().equals(String.valueOf(ownId()))) return;
            // The old client's per-client state goes with it, so every channel is watched again on
            // the new client.
            client.shutdown();
            client = null;
            ready = false;
            watchedChannels.clear();
        }
        connecting = true;
        // Both callbacks clear connecting, so a failed attempt lets the next connect try again.
        app.apiService.getChatToken().subscribe(this::onToken, this::onConnectFailed);
    }

    private void onToken(DataResponse<TokenRequest> response) {
        // Default client properties; clientEvents is installed before loadChannels, so events
        // after creation are handled.
        ChatClient.create(app, response.data.token, new ChatClient.Properties.Builder().createProperties(), new CallbackListener<ChatClient>() {
            @Override
            public void onSuccess(ChatClient chatClient) {
                connecting = false;
                client = chatClient;
                client.setListener(clientEvents);
                // client is set now, so loadChannels syncs instead of calling connect again.
                loadChannels();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                connecting = false;
                notifyError(errorInfo.getMessage());
            }
        });
    }

    private void onConnectFailed(Throwable error) {
        connecting = false;
        notifyError(error.getMessage());
    }

    /** Connected and done with the first synchronization. */
    public boolean isClientReady() {
        // A connected client alone is not enough; ready also needs the first COMPLETED
        // synchronization.
        return client != null && ready;
    }

    public boolean isConnected() {
        return client != null && client.getConnectionState() == ChatClient.ConnectionState.CONNECTED;
    }

    /**
     * Runs the runnable on the main thread after the work already queued there.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    // Listeners

    public void addListener(ChannelEventListener listener) {
        // Same as addChannelEventListener; a listener added twice is called twice and needs two
        // removals.
        addChannelEventListener(listener);
    }

    public void addChannelEventListener(ChannelEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeChannelEventListener(ChannelEventListener listener) {
        eventListeners.remove(listener);
    }

    /** The listener hears everything the chat client reports. */
    public void addSessionListener(ChatClientListener listener) {
        // Each session listener hears every client event after ClientEvents has handled it.
        sessionListeners.add(listener);
    }

    public void removeSessionListener(ChatClientListener listener) {
        sessionListeners.remove(listener);
    }

    public void addChannelListener(String sid, ChatSessionListener listener) {
        // Creates the SID's list on first use; the same listener added twice hears each event
        // twice.
        List<ChatSessionListener> listeners = channelListeners.get(sid);
        if (listeners == null) {
            listeners = new ArrayList<>();
            channelListeners.put(sid, listeners);
        }
        listeners.add(listener);
    }

    public void removeChannelListener(String sid, ChatSessionListener listener) {
        List<ChatSessionListener> listeners = channelListeners.get(sid);
        // An unknown SID or listener is ignored.
        if (listeners != null) listeners.remove(listener);
    }

    // Channels

    /**
     * Loads all of the user's channels into the local store (connecting first when needed) and
     * drops the local channels the user no longer belongs to.
     */
    public void loadChannels() {
        // Without a client this only starts connecting; once the client is created, onToken's
        // callback calls loadChannels again.
        if (client == null) {
            connect();
            return;
        }
        // SIDs the service lists as subscribed, used below to find local channels that are stale.
        Set<String> sids = new HashSet<>();
        for (Channel channel : client.getChannels().getSubscribedChannels()) {
            sids.add(channel.getSid());
            watch(channel);
            syncChannel(channel, EventType.JOINED);
        }
        // Iterates a copy, since deleting rows would change the live results during the loop; a
        // stale channel loses its messages, outbox, members and row.
        for (ChatChannel local : new ArrayList<>(realm().where(ChatChannel.class).findAll())) {
            if (!sids.contains(local.getSid())) deleteLocalChannel(local.getSid());
        }
        notifyRefresh();
    }

    /** Keeps one channel up to date while a screen shows it. */
    public void registerChannel(String sid) {
        // Ignored without a client, with no error reported.
        if (client == null) return;
        client.getChannels().getChannel(sid, new CallbackListener<Channel>() {
            @Override
            public void onSuccess(Channel channel) {
                watch(channel);
                syncChannel(channel, EventType.SYNCHRONIZED);
            }
        });
    }

    /** The conversation is open: a chat the user hid is shown in the list again. */
    public void unhideChannel(String sid) {
        // hiddenChannels gives a freshly parsed set, so the removal counts only once it is saved.
        Set<String> hidden = hiddenChannels();
        // Not hidden: nothing to save, store or refresh.
        if (!hidden.remove(sid)) return;
        saveHiddenChannels(hidden);
        ChatChannel channel = findChannel(sid);
        if (channel != null) {
            // Realm writes need a transaction; the row's flag is kept equal to the settings set.
            realm().beginTransaction();
            channel.setHidden(false);
            realm().commitTransaction();
        }
        notifyRefresh();
    }

    /**
     * Starts a chat with the given users: one user gives a one-to-one chat (an existing one is
     * reused), more give a group. The listeners get the new channel's SID by onChannelReady.
     */
    public void createChannel(long[] userIds, String name) {
        // An empty array returns without any report.
        if (userIds.length == 0) return;
        // Needs the first synchronization done, not only a client.
        if (!isClientReady()) {
            notifyError(app.getString(R.string.chat_not_connected));
            return;
        }
        // One id gives ONE_TO_ONE, two or more give GROUP; e.g. {42} is a one-to-one chat, {42,
        // 43} a group.
        ChatRoom.ChatType type = userIds.length == 1 ? ChatRoom.ChatType.ONE_TO_ONE : ChatRoom.ChatType.GROUP;
        if (type == ChatRoom.ChatType.ONE_TO_ONE) {
            // The first stored ONE_TO_ONE channel holding that user is reused and unhidden, so no
            // second channel is built for the pair.
            ChatChannel existing = findOneToOne(userIds[0]);
            if (existing != null) {
                unhideChannel(existing.getSid());
                forEachEventListener(l -> l.onChannelReady(existing.getSid()));
                return;
            }
        }
        // Attributes carry a fresh uuid and the type's ordinal; saveChannel reads the type back
        // from them.
        ChatRoom room = new ChatRoom();
        room.uuid = UUID.randomUUID().toString();
        room.type = type.ordinal();
        client.getChannels().channelBuilder()
                .withFriendlyName(name)
                .withType(Channel.ChannelType.PRIVATE)
                .withAttributes(toJson(room))
                .build(new CallbackListener<Channel>() {
                    @Override
                    public void onSuccess(Channel channel) {
                        watch(channel);
                        // Stored before the members are added, so the new row may have no members
                        // yet; later syncs add the members it gains.
                        saveChannel(channel);
                        for (long userId : userIds) {
                            // Each add is its own request: a failure is reported but neither stops
                            // the others nor removes the channel.
                            channel.getMembers().addByIdentity(String.valueOf(userId), new ErrorReporter());
                        }
                        String sid = channel.getSid();
                        notifyRefresh();
                        // Listeners get onChannelAdded, then onChannelReady, both after the list
                        // refresh.
                        forEachEventListener(l -> l.onChannelAdded(sid));
                        forEachEventListener(l -> l.onChannelReady(sid));
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        notifyError(errorInfo.getMessage());
                    }
                });
    }

    /**
     * Each user is added by a separate request; a missing client or channel is reported by
     * withChannel.
     */
    public void addMembers(String sid, long[] userIds) {
        withChannel(sid, channel -> {
            for (long userId : userIds) {
                channel.getMembers().addByIdentity(String.valueOf(userId), new ErrorReporter());
            }
        });
    }

    /** Renames the channel. */
    public void renameChannel(String sid, String name) {
        withChannel(sid, channel -> channel.setFriendlyName(name, new ErrorReporter()));
    }

    public void updateAvatar(String sid, String url) {
        withChannel(sid, channel -> {
            try {
                // put changes the fetched attributes object and returns it, so the whole object
                // goes back with the new avatar key; saveChannel reads it as the channel's avatar.
                channel.setAttributes(channel.getAttributes().put("avatar", url), new ErrorReporter());
            } catch (JSONException e) {
                notifyError(e.getMessage());
            }
        });
    }

    /**
     * Leaves a group; a one-to-one chat is hidden from the list until a new message arrives.
     */
    public void removeChannel(String sid) {
        // Only a stored ONE_TO_ONE channel is hidden; a group, or a SID with no stored row, is
        // left on the service.
        ChatChannel local = findChannel(sid);
        if (local != null && local.getTypeEnum() == ChatRoom.ChatType.ONE_TO_ONE) {
            // The SID goes into the settings set, so later syncs keep the row hidden.
            Set<String> hidden = hiddenChannels();
            hidden.add(sid);
            saveHiddenChannels(hidden);
            realm().beginTransaction();
            local.setHidden(true);
            realm().commitTransaction();
            // Unread messages of a hidden chat drop out of the badge total.
            updateCounters();
            forEachEventListener(l -> l.onChannelRemoved(sid));
            notifyRefresh();
            return;
        }
        withChannel(sid, channel -> channel.leave(new ErrorReporter()));
    }

    /** The creator of a channel is its admin. */
    public boolean isAdmin(ChannelMember creator) {
        // Compares the member's user id with the signed-in id from settings; a null member gives
        // false.
        return creator != null && creator.getUserId() == ownId();
    }

    // Messages

    /** Sends a text, or the image at media; it waits in the outbox until the service takes it. */
    public void queueMessage(String sid, String text, Uri media) {
        // An unknown channel queues nothing and reports nothing.
        ChatChannel channel = findChannel(sid);
        if (channel == null) return;
        realm().beginTransaction();
        // The outbox row links to the stored channel; its id later travels in the sent message's
        // attributes as the uuid.
        PendingMessage pending = realm().copyToRealm(new PendingMessage()
                .createdAt(new Date())
                .body(text)
                .chatChannel(channel)
                .mediaUri(media == null ? null : media.toString()));
        realm().commitTransaction();
        // The screen sees the queued message before any network step.
        notifyChannel(sid, EventType.ADDED);
        // Offline or already sending, send returns and the row waits for requestSync.
        send(pending);
    }

    /** Sends what waits in the channel's outbox and marks its messages read. */
    public void requestSync(String sid) {
        // Offline: nothing is sent and the unread count stays as stored.
        if (!isConnected()) return;
        // Iterates a copy of the channel's outbox rows.
        for (PendingMessage pending : new ArrayList<>(realm().where(PendingMessage.class).equalTo("chatChannel.sid", sid).findAll())) {
            send(pending);
        }
        // Marks every message read on the service; the count it hands back is stored as the unread
        // count and the badge updated.
        withChannel(sid, channel -> channel.getMessages().setAllMessagesConsumedWithResult(new CallbackListener<Long>() {
            @Override
            public void onSuccess(Long count) {
                saveUnconsumedCount(sid, count);
            }
        }));
    }

    /** Deletes a message: a sent one by its SID, an unsent one by its outbox id. */
    public void deleteMessage(String messageSid, String uuid) {
        // Both ids may be given: the outbox row is deleted at once, the sent message on the
        // service.
        if (uuid != null) {
            PendingMessage pending = realm().where(PendingMessage.class).equalTo("id", uuid).findFirst();
            if (pending != null) {
                // The SID is read before the delete, because a deleted Realm object can no longer
                // be read.
                String sid = pending.getChatChannel().getSid();
                realm().beginTransaction();
                pending.deleteFromRealm();
                realm().commitTransaction();
                notifyChannel(sid, EventType.DELETED);
            }
        }
        // The service is asked by message index, so the index comes from the stored row; that row
        // stays until a later sync of the channel drops it.
        if (messageSid == null) return;
        ChatMessage message = realm().where(ChatMessage.class).equalTo("sid", messageSid).findFirst();
        if (message == null) return;
        long index = message.getMessageIndex();
        withChannel(message.getChatChannel().getSid(), channel -> channel.getMessages().getMessageByIndex(index, new CallbackListener<Message>() {
            @Override
            public void onSuccess(Message found) {
                channel.getMessages().removeMessage(found, new ErrorReporter());
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                notifyError(errorInfo.getMessage());
            }
        }));
    }

    private void send(PendingMessage pending) {
        // Set.add is false for an id already in flight, so a second call for it returns here and
        // the row stays in the outbox.
        if (!isConnected() || !sendingIds.add(pending.getId())) return;
        // Values are copied out of the Realm row before the asynchronous steps.
        String uuid = pending.getId();
        String sid = pending.getChatChannel().getSid();
        String body = pending.getBody();
        if (pending.getMediaUri() == null) {
            sendMessage(sid, uuid, body, null);
        } else {
            // An image is uploaded first, and its URL goes into the message attributes.
            upload(Uri.parse(pending.getMediaUri())).subscribe(
                    url -> sendMessage(sid, uuid, body, url),
                    error -> {
                        // Freed again, so a later requestSync can retry the row.
                        sendingIds.remove(uuid);
                        notifyError(error.getMessage());
                    });
        }
    }

    private void sendMessage(String sid, String uuid, String body, String mediaUrl) {
        // The outbox uuid rides in the attributes, so saveMessages can match the sent message to
        // its outbox row.
        ChatContent content = new ChatContent();
        content.uuid = uuid;
        content.body = body;
        if (mediaUrl != null) {
            content.content = new ChatContent.Attachment();
            // The same URL serves as thumbnail and original.
            content.content.thumbUrl = mediaUrl;
            content.content.originalUrl = mediaUrl;
        }
        // A null body, as for an image only, is sent as an empty string.
        Message.Options options = Message.options().withBody(body == null ? "" : body).withAttributes(toJson(content));
        client.getChannels().getChannel(sid, new CallbackListener<Channel>() {
            @Override
            public void onSuccess(Channel channel) {
                channel.getMessages().sendMessage(options, new CallbackListener<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        // Stored with complete false: only this message is written and its outbox
                        // row deleted, and no other local message is touched.
                        sendingIds.remove(uuid);
                        List<Message> sent = new ArrayList<>();
                        sent.add(message);
                        saveMessages(sid, sent, false);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        sendingIds.remove(uuid);
                        notifyError(errorInfo.getMessage());
                    }
                });
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendingIds.remove(uuid);
                notifyError(errorInfo.getMessage());
            }
        });
    }

    /** Uploads an image through the back end and hands back its URL. */
    private Observable<String> upload(Uri uri) {
        // imagePart runs lazily on an io thread; an IOException it throws reaches the subscriber
        // as the observable's error.
        return Observable.fromCallable(() -> imagePart(uri))
                .subscribeOn(Schedulers.io())
                .flatMap(part -> app.apiService.upload(part))
                .map(response -> response.data.getUrl());
    }

    private MultipartBody.Part imagePart(Uri uri) throws IOException {
        // The MIME type comes from the URI and labels the uploaded part.
        String mimeType = MimeUtils.getMimeType(app, uri);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole file is read into memory; try-with-resources closes the stream.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read reports the end.
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        RequestBody body = RequestBody.create(MediaType.parse(mimeType), bytes.toByteArray());
        // Form field and file name are both "file".
        return MultipartBody.Part.createFormData("file", "file", body);
    }

    // Local store

    private Realm realm() {
        // The same instance serves every later call on this object.
        if (realm == null) realm = Realm.getDefaultInstance();
        return realm;
    }

    private long ownId() {
        // The signed-in user id from settings; chat identities are this number in decimal.
        return app.settingsRepository.getLong("own_id");
    }

    private ChatChannel findChannel(String sid) {
        return realm().where(ChatChannel.class).equalTo("sid", sid).findFirst();
    }

    /**
     * Returns the first stored ONE_TO_ONE channel whose getUserIds(false) holds the id, or null.
     */
    private ChatChannel findOneToOne(long userId) {
        for (ChatChannel channel : realm().where(ChatChannel.class).findAll()) {
            if (channel.getTypeEnum() == ChatRoom.ChatType.ONE_TO_ONE && channel.getUserIds(false).contains(userId)) return channel;
        }
        return null;
    }

    private void watch(Channel channel) {
        // Set.add is false for a known SID, so each channel gets one ChannelEvents on the current
        // client.
        if (watchedChannels.add(channel.getSid())) channel.addListener(new ChannelEvents(channel.getSid()));
    }

    /**
     * Reports chat_not_connected without a client; otherwise fetches the channel and runs action
     * in the callback, and reports a failed fetch.
     */
    private void withChannel(String sid, Consumer<Channel> action) {
        if (client == null) {
            notifyError(app.getString(R.string.chat_not_connected));
            return;
        }
        client.getChannels().getChannel(sid, new CallbackListener<Channel>() {
            @Override
            public void onSuccess(Channel channel) {
                action.accept(channel);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                notifyError(errorInfo.getMessage());
            }
        });
    }

    /**
     * Copies the channel, its members, unread count and latest messages into the local store,
     * then tells the channel's listeners about the event.
     */
    private void syncChannel(Channel channel, EventType event) {
        // The channel row and members are written at once; the unread count and messages follow in
        // nested callbacks, so listeners hear of the event last.
        String sid = channel.getSid();
        saveChannel(channel);
        channel.getUnconsumedMessagesCount(new CallbackListener<Long>() {
            @Override
            public void onSuccess(Long count) {
                saveUnconsumedCount(sid, count);
                channel.getMessages().getLastMessages(MESSAGE_COUNT, new CallbackListener<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        // The channel may have been deleted while the calls ran; its messages are
                        // then not stored and no one is told.
                        if (findChannel(sid) == null) return;
                        saveMessages(sid, messages, true);
                        notifyChannel(sid, event);
                        notifyRefresh();
                    }
                });
            }
        });
    }

    private void saveChannel(Channel channel) {
        String sid = channel.getSid();
        // The attributes JSON is read as ChatRoom for type and avatar; missing keys leave
        // ChatRoom's field defaults.
        ChatRoom room = gson.fromJson(channel.getAttributes().toString(), ChatRoom.class);
        ChatChannel local = findChannel(sid);
        realm().beginTransaction();
        // A new row starts with only the SID and is filled below in the same transaction.
        if (local == null) local = realm().copyToRealm(new ChatChannel().sid(sid));
        local.setName(channel.getFriendlyName());
        local.setType(room.type);
        local.setAvatar(room.avatar);
        local.setUpdatedDate(channel.getDateUpdatedAsDate());
        // Hidden state is copied from settings on every sync, so only a change to the settings set
        // unhides a row.
        local.setHidden(hiddenChannels().contains(sid));

        Set<String> current = new HashSet<>();
        Set<Long> userIds = new HashSet<>();
        AppRepository users = new AppRepository(realm());
        for (Member member : channel.getMembers().getMembersList()) {
            // Members are keyed by channel SID, a colon and identity, e.g. "CH1:42"; saveMessages
            // links message authors by the same key.
            String compositeId = sid + ":" + member.getIdentity();
            // Identities are parsed as long user ids; a non-numeric one throws
            // NumberFormatException.
            long userId = Long.parseLong(member.getIdentity());
            current.add(compositeId);
            userIds.add(userId);
            ChannelMember localMember = realm().where(ChannelMember.class).equalTo("compositeId", compositeId).findFirst();
            if (localMember == null) {
                localMember = realm().copyToRealm(new ChannelMember().compositeId(compositeId).userId(userId).chatChannel(local));
            }
            localMember.setSid(member.getSid());
            localMember.setLastConsumedMessageIndex(member.getLastConsumedMessageIndex());
            // The channel's creator is marked admin.
            localMember.setAdmin(member.getIdentity().equals(channel.getCreatedBy()));
            localMember.setMember(true);
            // The user is null until loadMissingUsers has fetched it; onUsersLoaded fills it in
            // then.
            localMember.setUser(users.findById(userId));
        }
        // Members who left stay, so their old messages keep an author.
        for (ChannelMember localMember : realm().where(ChannelMember.class).equalTo("chatChannel.sid", sid).findAll()) {
            if (!current.contains(localMember.getCompositeId())) localMember.setMember(false);
        }
        realm().commitTransaction();
        // Runs after the commit, since it may start a network request.
        loadMissingUsers(userIds);
    }

    private void saveUnconsumedCount(String sid, Long count) {
        ChatChannel local = findChannel(sid);
        if (local == null) return;
        realm().beginTransaction();
        // A null count is stored as 0.
        local.setUnconsumedMessagesCount(count == null ? 0 : count);
        realm().commitTransaction();
        updateCounters();
    }

    /**
     * Stores messages and takes their outbox entries away. With complete set, the list holds the
     * channel's latest messages, and local ones it lacks from that range were deleted.
     */
    private void saveMessages(String sid, List<Message> messages, boolean complete) {
        // An unknown channel stores nothing and deletes no outbox rows.
        ChatChannel channel = findChannel(sid);
        if (channel == null) return;
        Set<String> sids = new HashSet<>();
        realm().beginTransaction();
        for (Message message : messages) {
            sids.add(message.getSid());
            // Attributes give the sender's outbox uuid and any attachment URLs; a message without
            // them gets null for these fields.
            ChatContent content = gson.fromJson(message.getAttributes().toString(), ChatContent.class);
            ChatMessage local = realm().where(ChatMessage.class).equalTo("sid", message.getSid()).findFirst();
            if (local == null) local = realm().copyToRealm(new ChatMessage().sid(message.getSid()).chatChannel(channel));
            local.setMessageIndex(message.getMessageIndex());
            local.setBody(message.getMessageBody());
            local.setCreatedAt(message.getDateCreatedAsDate());
            local.setLocalUuid(content.uuid);
            local.setMediaUrl(content.content == null ? null : content.content.originalUrl);
            local.setMediaThumbnailUrl(content.content == null ? null : content.content.thumbUrl);
            // The author is linked through the composite member key; null when that member isn't
            // stored.
            local.setChannelMember(realm().where(ChannelMember.class).equalTo("compositeId", sid + ":" + message.getAuthor()).findFirst());
            // The sent message replaces its queued copy: every outbox row with that id is deleted.
            if (content.uuid != null) {
                realm().where(PendingMessage.class).equalTo("id", content.uuid).findAll().deleteAllFromRealm();
            }
        }
        if (complete) {
            // The first message's index is taken as the oldest fetched; the empty case leaves it
            // unused, since size 0 is below MESSAGE_COUNT.
            long oldest = messages.isEmpty() ? Long.MAX_VALUE : messages.get(0).getMessageIndex();
            for (ChatMessage local : new ArrayList<>(realm().where(ChatMessage.class).equalTo("chatChannel.sid", sid).findAll())) {
                // Example: 100 fetched with indexes 250 to 349 delete a missing local 300 but keep
                // 249; 40 fetched count as the whole history, so every local message not among
                // them goes.
                boolean inRange = messages.size() < MESSAGE_COUNT || local.getMessageIndex() >= oldest;
                if (inRange && !sids.contains(local.getSid())) local.deleteFromRealm();
            }
        }
        realm().commitTransaction();
    }

    private void deleteLocalChannel(String sid) {
        // Messages, outbox and members are deleted before the channel row, while their chatChannel
        // links still match the SID; all in one transaction.
        realm().beginTransaction();
        realm().where(ChatMessage.class).equalTo("chatChannel.sid", sid).findAll().deleteAllFromRealm();
        realm().where(PendingMessage.class).equalTo("chatChannel.sid", sid).findAll().deleteAllFromRealm();
        realm().where(ChannelMember.class).equalTo("chatChannel.sid", sid).findAll().deleteAllFromRealm();
        realm().where(ChatChannel.class).equalTo("sid", sid).findAll().deleteAllFromRealm();
        realm().commitTransaction();
        // The badge total loses this channel's count.
        updateCounters();
    }

    /** Members' names and avatars come from the back end; unknown users are fetched once. */
    private void loadMissingUsers(Set<Long> userIds) {
        AppRepository users = new AppRepository(realm());
        List<Long> missing = new ArrayList<>();
        for (long userId : userIds) {
            // requestedUsers.add is false for an id asked before, so each unknown id is requested
            // at most once, even if that request failed.
            if (users.findById(userId) == null && requestedUsers.add(userId)) missing.add(userId);
        }
        if (missing.isEmpty()) return;
        app.apiService.getChatUsers(missing).subscribe(this::onUsersLoaded, error -> notifyError(error.getMessage()));
    }

    private void onUsersLoaded(UsersResponse response) {
        AppRepository users = new AppRepository(realm());
        // The fetched users are stored first, so the lookups below find them.
        users.saveAll(response.data.getData());
        Set<String> changed = new HashSet<>();
        realm().beginTransaction();
        // Scans the members of every channel and fills each missing user now stored; only channels
        // that changed get MESSAGE_UPDATED.
        for (ChannelMember member : realm().where(ChannelMember.class).findAll()) {
            if (member.getUser() == null) {
                ChannelMessage user = users.findById(member.getUserId());
                if (user != null) {
                    member.setUser(user);
                    changed.add(member.getChatChannel().getSid());
                }
            }
        }
        realm().commitTransaction();
        for (String sid : changed) notifyChannel(sid, EventType.MESSAGE_UPDATED);
        notifyRefresh();
    }

    private Set<String> hiddenChannels() {
        // Each call parses the setting anew, so changes to the returned set count only once passed
        // to saveHiddenChannels.
        HiddenChannelsSettings settings = gson.fromJson(app.settingsRepository.getString(HIDDEN_CHANNELS_KEY), HiddenChannelsSettings.class);
        // No setting stored, or one without the set, gives an empty set.
        return settings == null || settings.hiddenChannels == null ? new HashSet<>() : settings.hiddenChannels;
    }

    private void saveHiddenChannels(Set<String> sids) {
        HiddenChannelsSettings settings = new HiddenChannelsSettings();
        // Stores a copy of the given set.
        settings.hiddenChannels = new HashSet<>(sids);
        app.settingsRepository.put(HIDDEN_CHANNELS_KEY, gson.toJson(settings));
    }

    /** Unread messages of the chats in the list, for the main screen's badge. */
    private void updateCounters() {
        // Sums the stored unread counts of channels not hidden; e.g. counts 3 and 5 with the 5
        // hidden give 3.
        long unconsumed = 0;
        for (ChatChannel channel : realm().where(ChatChannel.class).findAll()) {
            if (!channel.isHidden()) unconsumed += channel.getUnconsumedMessagesCount();
        }
        state.counters.values.put(UNCONSUMED_COUNTER, unconsumed);
        forEachEventListener(ChannelEventListener::onCountersChanged);
    }

    private JSONObject toJson(Object value) {
        // A JSONException is rethrown unchecked rather than reported to listeners.
        try {
            return new JSONObject(gson.toJson(value));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // Telling the screens

    private void notifyChannel(String sid, EventType event) {
        List<ChatSessionListener> listeners = channelListeners.get(sid);
        if (listeners == null) return;
        // event arrives as ordinal + 1, so the first EventType constant is 1; listeners are called
        // on a copy of the list.
        for (ChatSessionListener listener : new ArrayList<>(listeners)) listener.onEvent(sid, event.ordinal() + 1);
    }

    private void forEachChannelListener(String sid, Consumer<ChatSessionListener> action) {
        List<ChatSessionListener> listeners = channelListeners.get(sid);
        if (listeners == null) return;
        for (ChatSessionListener listener : new ArrayList<>(listeners)) action.accept(listener);
    }

    private void forEachEventListener(Consumer<ChannelEventListener> action) {
        // Calls a copy, so a listener may remove itself while being called.
        for (ChannelEventListener listener : new ArrayList<>(eventListeners)) action.accept(listener);
    }

    private void forEachSessionListener(Consumer<ChatClientListener> action) {
        for (ChatClientListener listener : new ArrayList<>(sessionListeners)) action.accept(listener);
    }

    private void notifyRefresh() {
        forEachEventListener(ChannelEventListener::onRefresh);
    }

    /**
     * Package-private, so other chat callbacks in the package report through the same listeners.
     */
    void notifyError(String message) {
        forEachEventListener(l -> l.onErrorText(message));
    }

    private ChannelMessage userOf(Member member) {
        // Finds the stored user by the member's numeric identity; null until that user is loaded,
        // and then the typing event is dropped.
        return new AppRepository(realm()).findById(Long.parseLong(member.getIdentity()));
    }

    /** Events of one channel from the chat client. */
    private final class ChannelEvents implements ChannelListener {
        private final String sid;

        ChannelEvents(String sid) {
            this.sid = sid;
        }

        /**
         * Events still arriving for a SID no longer in watchedChannels, such as a deleted channel,
         * are ignored.
         */
        private void sync(Channel channel, EventType event) {
            if (watchedChannels.contains(sid)) syncChannel(channel, event);
        }

        @Override
        public void onMessageAdded(Message message) {
            // A hidden chat comes back when someone else writes.
            Set<String> hidden = hiddenChannels();
            // Only a message from someone else takes the SID out of the settings set; the sync
            // that follows clears the row's hidden flag through saveChannel.
            if (!message.getAuthor().equals(client.getMyIdentity()) && hidden.remove(sid)) saveHiddenChannels(hidden);
            sync(message.getChannel(), EventType.ADDED);
        }

        @Override
        public void onMessageUpdated(Message message, Message.UpdateReason updateReason) {
            sync(message.getChannel(), EventType.UPDATED);
        }

        @Override
        public void onMessageDeleted(Message message) {
            sync(message.getChannel(), EventType.DELETED);
        }

        @Override
        public void onMemberAdded(Member member) {
            // Member changes use the MESSAGE_* event types; every channel event re-syncs the whole
            // channel.
            sync(member.getChannel(), EventType.MESSAGE_ADDED);
        }

        @Override
        public void onMemberUpdated(Member member, Member.UpdateReason updateReason) {
            sync(member.getChannel(), EventType.MESSAGE_UPDATED);
        }

        @Override
        public void onMemberDeleted(Member member) {
            sync(member.getChannel(), EventType.MESSAGE_DELETED);
        }

        @Override
        public void onTypingStarted(Channel channel, Member member) {
            ChannelMessage user = userOf(member);
            if (user != null) forEachChannelListener(sid, l -> l.onUserStartedTyping(user));
        }

        @Override
        public void onTypingEnded(Channel channel, Member member) {
            ChannelMessage user = userOf(member);
            if (user != null) forEachChannelListener(sid, l -> l.onUserStoppedTyping(user));
        }

        @Override
        public void onSynchronizationChanged(Channel channel) {
            sync(channel, EventType.SYNCHRONIZED);
        }
    }

    /** Events of the chat client; each is handled, then passed on to the session listeners. */
    private final class ClientEvents implements ChatClientListener {
        @Override
        public void onChannelJoined(Channel channel) {
            // A joined channel is watched and stored before the session listeners hear of it.
            watch(channel);
            syncChannel(channel, EventType.JOINED);
            forEachSessionListener(l -> l.onChannelJoined(channel));
        }

        @Override
        public void onChannelInvited(Channel channel) {
            forEachSessionListener(l -> l.onChannelInvited(channel));
        }

        @Override
        public void onChannelAdded(Channel channel) {
            forEachSessionListener(l -> l.onChannelAdded(channel));
        }

        @Override
        public void onChannelUpdated(Channel channel, Channel.UpdateReason updateReason) {
            // Only watched channels are synced; list listeners hear of the update either way.
            if (watchedChannels.contains(channel.getSid())) syncChannel(channel, EventType.SYNCHRONIZED);
            forEachEventListener(l -> l.onChannelUpdated(channel.getSid()));
            forEachSessionListener(l -> l.onChannelUpdated(channel, updateReason));
        }

        @Override
        public void onChannelDeleted(Channel channel) {
            String sid = channel.getSid();
            // Unwatched first, so ChannelEvents.sync ignores later events of this channel.
            watchedChannels.remove(sid);
            deleteLocalChannel(sid);
            forEachChannelListener(sid, ChatSessionListener::onChannelRemoved);
            forEachEventListener(l -> l.onChannelRemoved(sid));
            notifyRefresh();
            forEachSessionListener(l -> l.onChannelDeleted(channel));
        }

        @Override
        public void onChannelSynchronizationChange(Channel channel) {
            forEachSessionListener(l -> l.onChannelSynchronizationChange(channel));
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            notifyError(errorInfo.getMessage());
            forEachSessionListener(l -> l.onError(errorInfo));
        }

        @Override
        public void onUserUpdated(User user, User.UpdateReason updateReason) {
            forEachSessionListener(l -> l.onUserUpdated(user, updateReason));
        }

        @Override
        public void onUserSubscribed(User user) {
            forEachSessionListener(l -> l.onUserSubscribed(user));
        }

        @Override
        public void onUserUnsubscribed(User user) {
            forEachSessionListener(l -> l.onUserUnsubscribed(user));
        }

        @Override
        public void onClientSynchronization(ChatClient.SynchronizationStatus status) {
            // Only COMPLETED marks ready; other statuses leave it as it was.
            if (status == ChatClient.SynchronizationStatus.COMPLETED) ready = true;
            forEachSessionListener(l -> l.onClientSynchronization(status));
        }

        @Override
        public void onNewMessageNotification(String channelSid, String messageSid, long messageIndex) {
            forEachSessionListener(l -> l.onNewMessageNotification(channelSid, messageSid, messageIndex));
        }

        @Override
        public void onAddedToChannelNotification(String channelSid) {
            forEachSessionListener(l -> l.onAddedToChannelNotification(channelSid));
        }

        @Override
        public void onInvitedToChannelNotification(String channelSid) {
            forEachSessionListener(l -> l.onInvitedToChannelNotification(channelSid));
        }

        @Override
        public void onRemovedFromChannelNotification(String channelSid) {
            forEachSessionListener(l -> l.onRemovedFromChannelNotification(channelSid));
        }

        @Override
        public void onNotificationSubscribed() {
            forEachSessionListener(ChatClientListener::onNotificationSubscribed);
        }

        @Override
        public void onNotificationFailed(ErrorInfo errorInfo) {
            forEachSessionListener(l -> l.onNotificationFailed(errorInfo));
        }

        @Override
        public void onConnectionStateChange(ChatClient.ConnectionState connectionState) {
            forEachSessionListener(l -> l.onConnectionStateChange(connectionState));
        }

        @Override
        public void onTokenExpired() {
            forEachSessionListener(ChatClientListener::onTokenExpired);
        }

        @Override
        public void onTokenAboutToExpire() {
            forEachSessionListener(ChatClientListener::onTokenAboutToExpire);
        }
    }

    /** Reports a failed call to the listeners. */
    private final class ErrorReporter extends StatusListener {
        /**
         * A success needs no action.
         */
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            notifyError(errorInfo.getMessage());
        }
    }

    /** Counters of the chat (unconsumedMessagesCount: unread messages). */
    public static final class State {
        private final Counters counters = new Counters();

        public Counters getCounters() {
            return counters;
        }
    }

    public static final class Counters {
        private final Map<String, Long> values = new HashMap<>();

        /** 0 for a counter not counted yet. */
        public Long getLong(String key) {
            Long value = values.get(key);
            return value == null ? 0L : value;
        }
    }

    /** What happens in one channel. */
    public interface ChatSessionListener {
        /** event is an EventType's ordinal() + 1. */
        void onEvent(String sid, int event);

        /** A member started typing. */
        void onUserStartedTyping(ChannelMessage user);

        /** A member stopped typing. */
        void onUserStoppedTyping(ChannelMessage user);

        /** The channel is gone for this user. */
        void onChannelRemoved();
    }

    /** Changes to the user's list of channels. */
    public interface ChannelEventListener {
        /** A chat this user started is ready; the value is its SID. */
        default void onChannelReady(String sid) {
        }

        default void onChannelNotice(String message) {
        }

        /**
         * Receives every error message: failed calls, a missing connection and client errors.
         */
        default void onErrorText(String message) {
        }

        /** The local list of channels changed. */
        default void onRefresh() {
        }

        /**
         * Called with the SID of a channel this user just created.
         */
        default void onChannelAdded(String sid) {
        }

        default void onChannelUpdated(String sid) {
        }

        /**
         * Called when a one-to-one chat is hidden or a channel is deleted.
         */
        default void onChannelRemoved(String sid) {
        }

        /**
         * Called after updateCounters has stored a new unread total.
         */
        default void onCountersChanged() {
        }
    }
}
