package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A request body read from a stream, for one file part of a multipart upload. A null stream
 * sends an empty file. The listener, if any, hears the percentage written.
 */
public final class MultipartFileBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(int percentage);
    }

    private static final int CHUNK = 8192;

    private final InputStream stream;
    private final String mimeType;
    private final ProgressListener listener;
    private byte[] bytes;

    public MultipartFileBody(InputStream stream, String mimeType) {
        this(stream, mimeType, null);
    }

    public MultipartFileBody(InputStream stream, String mimeType, ProgressListener listener) {
        this.stream = stream;
        this.mimeType = mimeType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return mimeType == null ? null : MediaType.parse(mimeType);
    }

    @Override
    public long contentLength() throws IOException {
        return bytes().length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        byte[] data = bytes();
        for (int offset = 0; offset < data.length; offset += CHUNK) {
            int count = Math.min(CHUNK, data.length - offset);
            sink.write(data, offset, count);
            if (listener != null) listener.onProgress((int) (100L * (offset + count) / data.length));
        }
    }

    /**
     * The stream is read once and kept, so the body can be written again.
     */
    private synchronized byte[] bytes() throws IOException {
        if (bytes == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (stream != null) {
                byte[] buffer = new byte[CHUNK];
                int read;
                while ((read = stream.read(buffer)) != -1) out.write(buffer, 0, read);
                stream.close();
            }
            bytes = out.toByteArray();
        }
        return bytes;
    }
}
