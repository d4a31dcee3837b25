/*
 * Converts request and reply bodies for the API ahead of Retrofit's Gson converter. Every request
 * body is claimed here. Replies are claimed only for VoidResult and raw ListResponse; for any
 * other type this returns null, so the next converter factory reads them.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * Bodies as JSON of the value's own class (so a subclass keeps its fields), form values as plain
 * text, VoidResult as the raw reply, and raw ListResponse replies with their ApiService.Items type.
 */
final class ApiConverterFactory extends Converter.Factory {

    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=UTF-8");

    private final Gson gson;

    ApiConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type == String.class && isPart(parameterAnnotations)) {
            // For a @PartMap, Retrofit asks with the map's value type, so each String value in
            // createEvent's map is sent as its bare text rather than as a quoted JSON string.
            return (String value) -> RequestBody.create(TEXT, value);
        }
        return value -> RequestBody.create(JSON, gson.toJson(value));
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == VoidResult.class) {
            return (ResponseBody body) -> new VoidResult(body.string());
        }
        // A declared ListResponse<Achievement> is a ParameterizedType, not ListResponse.class, so
        // it skips this branch and goes to Gson.
        if (type == ListResponse.class) {
            for (Annotation annotation : annotations) {
                if (annotation instanceof ApiService.Items) {
                    // The type is built from the annotation: @Items(IssueComment.class) on
                    // getLikes gives ListResponse<IssueComment>. A raw ListResponse without @Items
                    // falls through to null.
                    Type listType = TypeToken.getParameterized(ListResponse.class, ((ApiService.Items) annotation).value()).getType();
                    return (ResponseBody body) -> gson.fromJson(body.string(), listType);
                }
            }
        }
        return null;
    }

    private static boolean isPart(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof Part || annotation instanceof PartMap) return true;
        }
        return false;
    }
}
