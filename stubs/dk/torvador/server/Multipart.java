// Stands in for the app's back-end server: reads multipart/form-data request bodies (uploads and forms).
package dk.torvador.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] bytes;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    final List<Part> parts = new ArrayList<>();

    Multipart(String contentType, byte[] body) {
        Matcher b = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!b.find()) throw new ApiError(400, "Not a multipart request");
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') break;
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) break;
            int partEnd = next - 2; // CRLF before the next delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0 || headerEnd > partEnd) break;
            Part part = new Part();
            for (String line : new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher n = NAME.matcher(line);
                    if (n.find()) part.name = n.group(1);
                    Matcher f = FILENAME.matcher(line);
                    if (f.find()) part.filename = f.group(1);
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            int dataStart = headerEnd + 4;
            part.bytes = new byte[Math.max(partEnd - dataStart, 0)];
            System.arraycopy(body, dataStart, part.bytes, 0, part.bytes.length);
            parts.add(part);
            start = next;
        }
    }

    /** The first file part, whatever its field name. */
    Part file() {
        for (Part p : parts) if (p.filename != null) return p;
        return null;
    }

    /** The plain form fields. */
    Map<String, String> fields() {
        Map<String, String> fields = new LinkedHashMap<>();
        for (Part p : parts) if (p.filename == null) fields.put(p.name, new String(p.bytes, StandardCharsets.UTF_8));
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
