// Stands in for the app's back-end server: an error reply with its HTTP status and message.
package dk.torvador.server;

final class ApiError extends RuntimeException {

    final int status;

    ApiError(int status, String message) {
        super(message);
        this.status = status;
    }
}
