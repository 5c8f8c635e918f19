// Stand-in for the game engine: there is no GL thread here, so work for it runs at once on the calling thread.
package org.norvanex.lib;

public class NorvanexEngine {

    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
