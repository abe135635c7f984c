// Replacement for the broker's servers (written from the app's calls): command-line start of
// the API replacement (127.0.0.1:18080) and the quote replacement (127.0.0.1:18081).
package stubs.server;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        Servers.ensureStarted();
        Runtime.getRuntime().addShutdownHook(new Thread(Servers::stopAll));
        Thread.currentThread().join();
    }
}
