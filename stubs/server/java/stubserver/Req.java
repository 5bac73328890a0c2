// Part of the stand-in for the app's REST server (stubs/server): one API call as the app sent it:
// its parameters (query string, or text parts of a multipart POST), uploaded files, the session and
// the account bound to it.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Req {

    final Store store;
    final Map<String, List<String>> params;
    final Map<String, Store.Upload> files;
    final Store.Session session;
    /** The account bound to the session, or null. */
    final Store.Account viewer;
    final Views v;

    Req(Store store, Map<String, List<String>> params, Map<String, Store.Upload> files) {
        this.store = store;
        this.params = params;
        this.files = files;
        String id = str("sessionID");
        session = id == null ? null : store.sessions.get(Long.parseLong(id));
        viewer = session == null || session.accountId == null ? null : store.account(session.accountId);
        v = new Views(store, viewer == null ? 0 : viewer.id);
    }

    String str(String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    String str(String key, String fallback) {
        String value = str(key);
        return value == null ? fallback : value;
    }

    boolean has(String key) { return str(key) != null && !str(key).trim().isEmpty(); }

    int num(String key, int fallback) { return (int) lng(key, fallback); }

    long lng(String key, long fallback) {
        String value = str(key);
        if (value == null || value.trim().isEmpty()) return fallback;
        try {
            return (long) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Bad value for " + key + ": " + value);
        }
    }

    /** A required number. */
    long lng(String key) {
        if (!has(key)) throw new ApiError(400, "Missing " + key);
        return lng(key, 0);
    }

    boolean bool(String key, boolean fallback) {
        String value = str(key);
        return value == null ? fallback : Boolean.parseBoolean(value.trim());
    }

    /** All values of a repeated key. */
    List<String> all(String key) {
        List<String> values = params.get(key);
        return values == null ? new ArrayList<>() : values;
    }

    List<Long> longs(String key) {
        List<Long> list = new ArrayList<>();
        for (String value : all(key)) if (!value.trim().isEmpty()) list.add((long) Double.parseDouble(value.trim()));
        return list;
    }

    /** "lat,lng" of key, or null. */
    double[] location(String key) {
        String value = str(key);
        if (value == null || !value.contains(",")) return null;
        String[] parts = value.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** The logged-in account; a 403 answer when the session has none. */
    Store.Account account() {
        if (viewer == null) throw new ApiError(403, "Please log in first");
        return viewer;
    }

    long me() { return viewer == null ? 0 : viewer.id; }
}
