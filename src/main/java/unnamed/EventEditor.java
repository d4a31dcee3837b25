/*
 * Edits an event made of a title, up to five attachments and an owner, and saves it through the
 * API. Each added attachment queues an upload in pendingUploads. startNextUpload subscribes to
 * these uploads strictly one at a time, and each finished or disposed upload removes itself
 * through cancelUpload and starts the next. A finished upload stores the returned Content on its
 * Attachment. submit refuses to save until every attachment has content, then sends their ids with
 * the title. Progress, failure and completion are reported per attachment through
 * attachmentUpdated.
 */
package unnamed;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.schedulers.Schedulers;
import android.util.Pair;
import dk.torvador.app.R;
import io.reactivex.functions.Consumer;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public abstract class EventEditor extends ViewModelBase {
    public final LiveDataValue<String> title = new LiveDataValue<>();
    public final MutableValue<Boolean> saving = new MutableValue<>();
    public final LiveDataValue<List<Attachment>> attachments = new LiveDataValue<>();
    public final LiveDataValue<List<Choice>> choices = new LiveDataValue<>();
    public final LiveDataValue<Boolean> choicesLoadFailed = new LiveDataValue<>();
    public final MutableValue<Boolean> attachmentsChanged = new MutableValue<>();
    private final List<Attachment> attachmentList = new ArrayList<>();
    public final MutableValue<Attachment> attachmentUpdated = new MutableValue<>();
    public final LiveDataValue<Boolean> enabled = new LiveDataValue<>();
    private final LiveDataValue<Long> lastId = new LiveDataValue<>();
    public final LiveDataValue<Boolean> isNew = new LiveDataValue<>();
    public final LiveDataValue<List<ChannelMessage>> suggestions = new LiveDataValue<>();
    /**
     * Insertion order decides which queued upload startNextUpload picks. Re-adding a key replaces
     * its observable but keeps its place. Entries leave through cancelUpload, or through
     * removeAttachment while they wait.
     */
    private final LinkedHashMap<Attachment, Observable<Pair<Attachment, DataResponse<Content>>>> pendingUploads = new LinkedHashMap<>();
    /**
     * Holds the subscription of the upload that is running now; an attachment with no entry here
     * is either still waiting in pendingUploads or finished.
     */
    private final HashMap<Attachment, Disposable> uploadSubscriptions = new HashMap<>();
    private String lastSearch = null;
    private final Long eventId;
    /**
     * Set through setOwnerId; a new event cannot be submitted while it is null.
     */
    private Long ownerId = null;
    private final BaseMapper<Issue> service;

    EventEditor(Application application, Long eventId) {
        super(application);
        this.eventId = eventId;
        service = getDtoService(Post.class);
        enabled.setValue(true);
        isNew.setValue(eventId == null);
    }

    public final void submit() {
        String text = title.getValue();
        // The checks run in order and stop at the first failure, each clearing saving so the form
        // can be sent again: no owner for a new event, then no attachments, then any attachment
        // whose upload has not returned content.
        if (ownerId == null && this.eventId == null) {
            errorMessage.setValue(application.getString(R.string.no_llama_selected));
            saving.setValue(false);
        } else if (attachmentList.isEmpty()) {
            errorMessage.setValue(application.getString(R.string.no_pictures));
            saving.setValue(false);
        } else {
            List<Long> contentIds = new ArrayList<>();
            for (Attachment attachment : attachmentList) {
                // Content is set only by onUploadComplete, so an attachment that is queued,
                // uploading or failed still has null here.
                if (attachment.event == null) {
                    errorMessage.setValue(application.getString(R.string.wait_for_upload));
                    saving.setValue(false);
                    return;
                } else {
                    contentIds.add(attachment.event.getId());
                }
            }
            BaseModel requestParams = newEventRequest();
            requestParams.setText(text).setIds(contentIds);
            if (this.eventId == null) {
                // A new event is sent with the owner id chosen through setOwnerId.
                addDisposable(getApiService().save(withEventId(requestParams, ownerId))
                        .subscribe(this::onSaved, this::handleSaveError));
            } else {
                // Editing first fetches the stored post, so withPhoto can merge its data into the
                // request before it is saved under this event's id.
                addDisposable(getApiService().getPost(eventId)
                        .flatMap((mission) -> saveAfterPhoto(requestParams, mission))
                        .subscribe(this::onSaved, this::handleSaveError));
            }
        }
    }

    private void handleSaveError(Throwable e) throws Exception {
        saving.setValue(false);
        setError(e);
    }

    private void onSaved(DataResponse response) throws Exception {
        // The response is mapped to a Post and saved through getFileRepository before saving is
        // set to true.
        Post saved = (Post) service.map(response.data);
        getFileRepository().save(saved);
        saving.setValue(true);
    }

    private ObservableSource<DataResponse<IssueSiteRequest>> saveAfterPhoto(BaseModel requestParams, DataResponse<IssueSiteRequest> param) throws Exception {
        IssueSiteRequest mission = param.data;
        requestParams = withPhoto(requestParams, mission);
        Long eventId = this.eventId;
        return getApiService().save(requestParams.withEventId(eventId));
    }

    protected abstract BaseModel withPhoto(BaseModel requestParams, IssueSiteRequest mission);

    protected abstract BaseModel withEventId(BaseModel requestParams, Long eventId);

    protected abstract BaseModel newEventRequest();

    public final void removeAttachment(Uri uri) {
        Attachment attachment = findAttachment(uri);
        if (attachment != null) {
            attachmentList.remove(attachment);
            attachments.setValue(attachmentList);
            attachmentsChanged.setValue(true);
            // Disposing runs the doFinally set in startNextUpload. That removes the queue entry
            // and starts the next upload. An upload that has not started yet only leaves the queue.
            Disposable toCancel = uploadSubscriptions.get(attachment);
            if (toCancel != null) {
                toCancel.dispose();
                uploadSubscriptions.remove(attachment);
            } else {
                pendingUploads.remove(attachment);
            }
            updateAddEnabled();
            // Only an attachment that finished uploading has server content to delete; the
            // deletion result is ignored and errors are only logged.
            if (attachment.event == null) return;
            addDisposable(
                    getApiService().deleteContent(attachment.event.getId())
                            .subscribe((ResponseBody) -> onDeleteSuccess(ResponseBody),
                                    (e) -> logStackTrace(e)));
        }
    }

    private static void logStackTrace(Throwable e) throws Exception {
        Log.e("EventEditor", Log.getStackTraceString(e));
    }

    public final void addAttachment(Uri uri, Uri path) {
        // Attachments are matched on their uri field, which holds the path argument. Adding a
        // known path again reuses that attachment as a retry and resets its failed flag.
        Attachment attachment = findAttachment(path);
        if (attachment == null) {
            attachment = new Attachment(uri, path);
            attachmentList.add(attachment);
        }
        attachments.setValue(attachmentList);
        attachmentsChanged.setValue(true);
        updateAddEnabled();
        attachment.failed = false;
        attachmentUpdated.setValue(attachment);
        // The Handler binds to the calling thread's Looper; progress callbacks from the upload
        // thread post through it, so attachmentUpdated is set on that thread.
        Handler handler = new Handler();
        // This is read before put, so only a call made while nothing is queued or running starts
        // the chain. Otherwise the running upload's doFinally reaches this entry later. For
        // example, adding two files at once starts the first, and the second begins after the
        // first ends.
        boolean isFirstUpload = pendingUploads.isEmpty();
        Attachment finalAttachment = attachment;
        // The upload is only queued here; startNextUpload subscribes to the queued uploads one at a time
        Observable upload = Observable.just(finalAttachment)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .delay(1000, TimeUnit.MILLISECONDS)
                .flatMap((Attachment call) -> uploadAttachment(handler, call));
        Consumer onError = (Consumer<Throwable>) (e) -> onUploadError(finalAttachment, e);
        // doOnError marks the attachment failed before the error reaches setError in
        // startNextUpload's subscriber.
        pendingUploads.put(finalAttachment, upload.doOnError(onError));
        if (isFirstUpload) startNextUpload();
    }

    private ObservableSource uploadAttachment(Handler handler, Attachment attachment) throws Exception {
        Uri uri = attachment.uri;
        // Images are decoded and re-encoded in memory as JPEG at quality 75, and other supported
        // types are streamed from the content resolver. Any other type completes empty, so the
        // attachment never gets content and submit keeps asking the user to wait until it is
        // removed.
        String mimeType = MimeUtils.getMimeType((AppComponent) application, uri);
        InputStream inputStream;
        if (MimeUtils.isImage(mimeType)) {
            Bitmap input = BitmapUtils.loadBitmap((AppComponent) application, uri);
            System.gc();
            if (input != null) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                input.compress(Bitmap.CompressFormat.JPEG, 75, output);
                // The bitmap is recycled once its bytes are copied out, so only the compressed
                // array stays in memory.
                input.recycle();
                byte[] bytes = output.toByteArray();
                output.close();
                float mb = bytes.length / 1024f / 1024f;
                String.format("Size: %f", mb);
                System.gc();
                inputStream = new ByteArrayInputStream(bytes);
            } else {
                inputStream = null;
            }
        } else if (MimeUtils.isSupported(mimeType)) {
            inputStream = ((AppComponent) application).getContentResolver().openInputStream(uri);
        } else {
            return Observable.empty();
        }
        MultipartFileBody fileBody = new MultipartFileBody(inputStream, mimeType, new MultipartFileBody.ProgressListener() {
            @Override
            public final void onProgress(int percentage) {
                String.format("Progress: %d", percentage);
                handler.post(() -> updateProgress(attachment, percentage));
            }

            private void updateProgress(Attachment attachment, int progress) {
                attachment.progress = progress;
                attachmentUpdated.setValue(attachment);
            }
        });
        MultipartBody.Part filePart = MultipartBody.Part
                .createFormData("file", "file", fileBody);
        // Pairs the attachment with the single upload response, so the subscriber receives both
        // together.
        return Observable.zip(
                Observable.just(attachment),
                getApiService().upload(filePart),
                Pair::new);
    }

    private void onUploadError(Attachment attachment, Throwable e) throws Exception {
        attachment.failed = true;
        attachmentUpdated.setValue(attachment);
    }

    private Attachment findAttachment(Uri uri) {
        for (Attachment attachment : attachmentList) {
            if (attachment.uri.equals(uri)) return attachment;
        }
        return null;
    }

    private void updateAddEnabled() {
        // Adding stays enabled below five attachments: four gives true, five gives false.
        enabled.setValue(attachmentList.size() < 5);
    }

    private void startNextUpload() {
        // A cleared view model starts nothing more. The first key in insertion order is the next
        // upload, and it stays in the map while it runs, which keeps addAttachment from starting a
        // second upload at the same time.
        if (isCleared || pendingUploads.isEmpty()) return;
        Attachment attachment = pendingUploads.entrySet().iterator().next().getKey();
        Observable<Pair<Attachment, DataResponse<Content>>> next = pendingUploads.get(attachment);
        if (next != null) {
            Disposable subscription = next.
                    doFinally(() -> cancelUpload(attachment))
                    .subscribe((responsePair) -> onUploadComplete(attachment, responsePair),
                            (e) -> setError(e));
            uploadSubscriptions.put(attachment, subscription);
            addDisposable(subscription);
        }
    }

    private static void onDeleteSuccess(VoidResult ResponseBody) throws Exception {}

    private void cancelUpload(Attachment attachment) throws Exception {
        // Removing the entry before startNextUpload reads the head of the queue is what keeps the
        // same upload from being started again.
        pendingUploads.remove(attachment);
        uploadSubscriptions.remove(attachment);
        startNextUpload();
    }

    private void onUploadComplete(Attachment attachment, Pair<Attachment, DataResponse<Content>> responsePair) throws Exception {
        if (responsePair == null) return;
        // The returned Content is what submit later sends by id.
        attachment.event = responsePair.second.data;
        attachmentUpdated.setValue(attachment);
    }

    public static final class Attachment {
        /**
         * localUri is the first argument to addAttachment and is only stored; uri is the value
         * used for lookup and upload.
         */
        public final Uri localUri;
        public Uri uri;
        public Content event;
        public int progress;
        public boolean failed;

        Attachment(Uri localUri, Uri uri) {
            this.localUri = localUri;
            this.uri = uri;
        }
    }

    public final void refreshChoices() {
        loadChoices();
    }

    protected abstract void loadChoices();

    public final void loadSuggestions(String search) {
        // Empty text clears the suggestions and forgets the last query, so typing that query again
        // sends a fresh request.
        if (TextUtils.isEmpty(search)) {
            lastSearch = null;
            suggestions.setValue(null);
            return;
        }
        if (search.equals(lastSearch)) return;
        // lastSearch is set before the reply arrives, so a failed search for the same text is not
        // retried until the text changes.
        lastSearch = search;
        SearchRequest params = new SearchRequest();
        params.query = search;
        addDisposable(getApiService().search(params)
                .subscribe((response) -> onSuggestionsLoaded(response), (e) -> logSuggestionError(e)));
    }

    private void onSuggestionsLoaded(ListResponse response) throws Exception {
        suggestions.setValue(response.getData());
    }

    private static void logSuggestionError(Throwable e) throws Exception {
        Log.getStackTraceString(e);
    }

    public final void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }
}
