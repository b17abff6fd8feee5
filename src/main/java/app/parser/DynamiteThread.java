package app.parser;

/**
 * The loader thread started by ResponseParser.getOrCreateLoaderThread: it only parks, so that its
 * context class loader stays available to callers of getLoaderClassLoader.
 */
final class DynamiteThread extends Thread {

    DynamiteThread(ThreadGroup group, String name) {
        super(group, name);
    }

    @Override
    public void run() {
        synchronized (this) {
            while (true) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
