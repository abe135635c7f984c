// Replacement for the broker's servers (written from the app's calls): a business error answered
// as {code, message} with the message in the request's language.
package stubs.server.api;

final class ApiError extends RuntimeException {
    final int code;
    final String zh;
    final String en;

    ApiError(int code, String zh, String en) {
        super(en);
        this.code = code;
        this.zh = zh;
        this.en = en;
    }

    static ApiError notFound(String path) {
        return new ApiError(404, "接口不存在: " + path, "No such service: " + path);
    }
}
