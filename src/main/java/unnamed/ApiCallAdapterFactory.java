/*
 * Wraps Retrofit's RxJava 2 adapter for endpoints that return Observable. The delegate, made with
 * the io scheduler, subscribes each call there. HttpException errors are swapped for an
 * ApiException built with the error body, and emissions then move to the main thread. Any other
 * return type gets null, so Retrofit asks the next call adapter factory.
 */
package unnamed;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * RxJava 2 calls that run on the io scheduler, turn HTTP error replies into ApiException and
 * deliver their results on the Android main thread, where the view models set their values.
 */
final class ApiCallAdapterFactory extends CallAdapter.Factory {

    private final RxJava2CallAdapterFactory delegate = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());
    private final Gson gson;

    ApiCallAdapterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Observable.class) return null;
        final CallAdapter<Object, Object> adapter = (CallAdapter<Object, Object>) delegate.get(returnType, annotations, retrofit);
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return adapter.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                // The error mapping sits before observeOn, so the mapped error is delivered on the
                // main thread too.
                return ((Observable<?>) adapter.adapt(call))
                        .onErrorResumeNext((Throwable e) -> Observable.error(toApiException(e)))
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    private Throwable toApiException(Throwable e) throws IOException {
        if (!(e instanceof HttpException)) return e;
        HttpException http = (HttpException) e;
        // response() may be null, leaving no body to read. string() consumes the body, and if
        // reading it throws, RxJava reports that IOException together with the original error.
        ResponseBody errorBody = http.response() == null ? null : http.response().errorBody();
        return new ApiException(http.code(), http.message(), errorBody == null ? null : errorBody.string(), gson);
    }
}
