/*
 * Creates or edits an event from a form holding a name, description, start and end dates, points,
 * selected participant ids and an optional image. When an id is given, the constructor fills the
 * fields from the locally stored event; otherwise it uses defaults. loadEvent refreshes that store
 * from the API and fills the fields again. submit validates, then builds string parameters and an
 * optional image part off the main thread, and sends either a create or an update. Subclasses
 * supply the id parameter key, extra update parameters, the current user id, option loading and
 * the handling of a fetched event.
 */
package unnamed;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import okhttp3.MultipartBody;

import dk.torvador.app.R;

public abstract class EventForm extends BaseViewModel {
    /**
     * This format writes dates sent to the API and parses stored ones; Locale.US keeps its digits
     * from following the device locale.
     */
    private final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    private final Long eventId;

    public final LiveDataValue<Boolean> isEmpty = new LiveDataValue<>();
    public final TextValue<String> nameField = new TextValue<>();
    public final TextValue<String> descriptionField = new TextValue<>();
    public final LiveDataValue<Date> startDate = new LiveDataValue<>();
    public final LiveDataValue<Date> endDate = new LiveDataValue<>();
    public final LiveDataValue<Integer> points = new LiveDataValue<>();
    public final LiveDataValue<List<Choice>> options = new LiveDataValue<>();
    final LiveDataValue<Boolean> optionsLoadFailed = new LiveDataValue<>();
    /**
     * One set object is kept and mutated in place. LinkedHashSet keeps ids unique and in the order
     * they were added, and that order decides each id's index in a create request.
     */
    public final LiveDataValue<LinkedHashSet<Long>> selectedIds = new LiveDataValue<>();
    public final MutableValue<Boolean> saved = new MutableValue<>();
    public final LiveDataValue<Uri> imageUri = new LiveDataValue<>();
    public final LiveDataValue<String> imageUrl = new LiveDataValue<>();
    private final EventHolder<Mission> eventHolder;

    public EventForm(Application application, Long eventId) {
        super(application);
        this.eventId = eventId;
        eventHolder = getDtoService(Event.class);
        selectedIds.setValue(new LinkedHashSet<>());
        populateFromEvent();
    }

    public final void setImage(Uri uri) {
        imageUri.setValue(uri);
        updateIsEmpty();
    }

    public final void submit() {
        String text = nameField.getText();
        boolean hasError = false;
        // Only the first missing value is reported, because each later check runs only while
        // hasError is still false; for example, an empty name with no dates shows only
        // name_required.
        if (TextUtils.isEmpty(text)) {
            errorMessage.setValue(application.getString(R.string.name_required));
            hasError = true;
        }
        String description = descriptionField.getText();
        if (!hasError && TextUtils.isEmpty(description)) {
            errorMessage.setValue(application.getString(R.string.description_required));
            hasError = true;
        }
        final Date startDate = this.startDate.getValue();
        if (!hasError && startDate == null) {
            errorMessage.setValue(application.getString(R.string.start_date_required));
            hasError = true;
        }
        final Date endDate = this.endDate.getValue();
        if (!hasError && endDate == null) {
            errorMessage.setValue(application.getString(R.string.end_date_required));
            hasError = true;
        }
        final Integer points = this.points.getValue();
        if (!hasError && points == null) {
            errorMessage.setValue(application.getString(R.string.points_required));
            hasError = true;
        }
        final LinkedHashSet<Long> selectedIds = this.selectedIds.getValue();
        if (!hasError && (selectedIds == null || selectedIds.isEmpty())) {
            errorMessage.setValue(application.getString(R.string.no_llama_selected));
            hasError = true;
        }
        if (hasError) {
            // saved false tells observers that the submit ended without saving.
            saved.setValue(false);
            return;
        }
        final Uri uri = imageUri.getValue();
        // An id means update; replace also decides which parameters buildEventParams adds and
        // which endpoint uploadAndSave calls.
        final boolean replace = eventId != null;
        addDisposable(Observable.fromCallable(() ->
                buildEventParams(text, description, points, startDate, endDate, replace, selectedIds)
        ).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io())
                .flatMap((requestParams) -> uploadAndSave(uri, replace, requestParams))
                .subscribe(this::onSaveSuccess, this::onSaveError)
        );
    }

    private Map buildEventParams(String text, String description, Integer points, Date startDate, Date endDate, boolean replace, LinkedHashSet<Long> selectedIds) throws Exception {
        HashMap<String, String> requestParams = new HashMap<>();
        if (eventId != null) {
            requestParams.put("id", String.valueOf(eventId));
        }
        requestParams.put("name", text);
        requestParams.put("description", description);
        requestParams.put("points", String.valueOf(points));
        requestParams.put("start_date", String.valueOf(isoDateFormat.format(startDate)));
        requestParams.put("end_date", String.valueOf(isoDateFormat.format(endDate)));
        // An update sends only what addEventParams adds beyond the common fields. A create lists
        // each selected id under an indexed key: if getParamKey returns "k" and the ids are 7 then
        // 3, the keys are "k[0]"="7" and "k[1]"="3".
        if (replace) {
            addEventParams(requestParams);
        } else {
            ArrayList<Long> selectedIdsList = new ArrayList<>(selectedIds);
            for (int i = 0; i < selectedIdsList.size(); i++) {
                String key = String.format(Locale.US, "%s[%d]", getParamKey(), i);
                requestParams.put(key, String.valueOf(selectedIdsList.get(i)));
            }
        }
        return requestParams;
    }

    private ObservableSource<ListResponse> uploadAndSave(Uri uri, boolean replace, Map requestParams) throws Exception {
        MultipartBody.Part filePart = null;
        // Without a picked image uri, the request goes out with a null file part, and an existing
        // imageUrl is not sent again.
        if (uri != null) {
            String mimeType = MimeUtils.getMimeType((AppComponent) application, uri);
            // The image is loaded through loadScaledBitmap with 400 by 400 and turned into bytes,
            // and the bitmap is recycled once its bytes are taken.
            Bitmap bitmap = BitmapUtils.loadScaledBitmap((AppComponent) application, uri, 400, 400, true, false);
            System.gc();
            // An image that can't be loaded ends the save in onSaveError, which clears saved.
            if (bitmap == null) return Observable.error(new IOException(application.getString(R.string.mission_image_unreadable)));
            byte[] bytes = BitmapUtils.toByteArray(bitmap);
            System.gc();
            bitmap.recycle();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            MultipartFileBody fileBody = new MultipartFileBody(inputStream, mimeType);
            // The image is sent as the image_file multipart field with the file name "image".
            filePart = MultipartBody.Part.createFormData("image_file", "image", fileBody);
        }
        // An update returns a single event, wrapped here into a list response like a create
        Observable observable = replace
                ? getApiService().updateEvent(this.eventId, filePart, requestParams)
                .map((response) -> {
                    ListResponse list = new ListResponse<>();
                    list.data = Arrays.asList(((DataResponse) response).data);
                    return list;
                })
                : getApiService().createEvent(filePart, requestParams);
        return observable;
    }


    private void onSaveSuccess(ListResponse response) throws Exception {
        // The response events are stored through eventHolder.getEvents before saved turns true, so
        // screens that read the store see the new data.
        getFileRepository().save(eventHolder.getEvents(response.getData()));
        saved.setValue(true);
    }

    private void onSaveError(Throwable e) throws Exception {
        saved.setValue(false);
        setError(e);
    }

    protected abstract void applyEvent(Mission response);

    protected abstract String getParamKey();

    protected abstract void addEventParams(HashMap<String, String> requestParams);

    protected abstract Long getCurrentUserId();

    public final void onRefresh() {
        loadOptions();
    }

    protected abstract void loadOptions();

    public final void loadEvent() {
        // A new event has nothing to fetch.
        if (eventId == null) return;
        addDisposable(getApiService().getEvent(eventId)
                .subscribe(this::onEventFetched, this::setError));
    }

    private void onEventFetched(DataResponse response) throws Exception {
        Mission responseEvent = (Mission) response.data;
        // The event is saved first because populateFromEvent reads it back from the store by id;
        // applyEvent then receives the fetched object.
        eventHolder.save(responseEvent);
        populateFromEvent();
        applyEvent(responseEvent);
    }

    public final void addSelectedId(long participantId) {
        LinkedHashSet<Long> ids = this.selectedIds.getValue();
        // The shared set is mutated and set again so observers are notified; adding an id that is
        // already present leaves the set unchanged.
        ids.add(participantId);
        selectedIds.setValue(ids);
    }

    public final void updateIsEmpty() {
        // True only when there is neither a picked local image nor a remote image url.
        isEmpty.setValue(this.imageUri.getValue() == null && this.imageUrl.getValue() == null);
    }

    private void populateFromEvent() {
        if (eventId == null) {
            // A new event starts with no dates and 10 points.
            startDate.setValue(null);
            endDate.setValue(null);
            points.setValue(10);
        } else {
            // An existing event is read from the local store, not from the network; loadEvent is
            // what refreshes that store.
            Event event = eventHolder.eventDao.getById(eventId);
            imageUrl.setValue(event.getImageUrl());
            nameField.setText(true, event.getName());
            descriptionField.setText(true, event.getDescription());
            points.setValue((int) event.getPoints());
            LinkedHashSet<Long> value = selectedIds.getValue();
            if (value != null) {
                // The current user id joins the selection; running this again after a fetch adds
                // no duplicate because the selection is a set.
                value.add(getCurrentUserId());
                selectedIds.setValue(value);
            }
            try {
                // A date text that fails to parse leaves that date as it was, which is null on the
                // first fill, so submit then asks for it.
                Date start = isoDateFormat.parse(event.getStartDate());
                startDate.setValue(start);
            } catch (ParseException e) {
                Log.getStackTraceString(e);
            }
            try {
                Date end = isoDateFormat.parse(event.getEndDate());
                endDate.setValue(end);
            } catch (ParseException e) {
                Log.getStackTraceString(e);
            }
        }
        updateIsEmpty();
    }
}
