// Part of the stand-in for the app's REST server (stubs/server): an error answer, sent in the
// envelope's StatusFields (statusCode, userDescription).
package stubserver;

final class ApiError extends RuntimeException {

    final int statusCode;

    ApiError(int statusCode, String userDescription) {
        super(userDescription);
        this.statusCode = statusCode;
    }

    static ApiError notFound(String what) { return new ApiError(404, what + " not found"); }
}
