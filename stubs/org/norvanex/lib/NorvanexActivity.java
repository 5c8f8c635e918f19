// Stand-in for the game engine's activity: the engine (its GL view and Lua VM) is not rebuilt here.
package org.norvanex.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class NorvanexActivity extends Activity {

    private static Context context = null;

    public static Context getContext() {
        return context;
    }

    // The engine hides the navigation bar's virtual buttons with this; there is no engine view here to hide them on.
    public void setEnableVirtualButton(boolean enabled) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }
}
