// Stand-in for the engine's native library loader: there is no native engine library here to load.
package org.norvanex.lib;

public class SharedLoader {

    public static void load() {
    }
}
