// STAND-IN BACKEND (stubs/): part of the small replacement for the app's real server; see Backend.java.
package stub;

import java.util.HashMap;
import java.util.Map;

/** One request to the stand-in backend: its path, merged parameters, uploaded files and headers. */
public final class Req {
    public final String method;
    /** Path without the leading slash, e.g. "api/getbalance/3". */
    public final String path;
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileNames = new HashMap<>();
    final Map<String, String> headers = new HashMap<>();

    Req(String method, String path) {
        this.method = method;
        this.path = path;
    }

    /** A query, form, multipart text or top-level JSON value; null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    public byte[] file(String partName) {
        return files.get(partName);
    }

    public String fileName(String partName) {
        return fileNames.get(partName);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** The path after a prefix, e.g. tail("api/getbalance/") of "api/getbalance/3" is "3". */
    public String tail(String prefix) {
        return path.substring(prefix.length());
    }

    /** A reply with another HTTP status than 200. */
    public static final class Status {
        final int code;
        final Object body;

        public Status(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    /** A reply that is not JSON, e.g. an image. */
    public static final class Raw {
        final String contentType;
        final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }
}
