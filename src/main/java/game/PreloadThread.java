/*
 * Calls GameWorld.loadNext until load progress reaches 100; any exception is printed and ends the
 * loop.
 */
package game;

final class PreloadThread extends Thread {

    public final void run() {
        try {
            while (GameWorld.getLoadProgress() < 100)
                GameWorld.loadNext();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
