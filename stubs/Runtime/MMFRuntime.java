// Stand-in for the game engine runtime's Activity.
package Runtime;

import android.app.Activity;
import android.os.Bundle;

public class MMFRuntime extends Activity {
    public static MMFRuntime inst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inst = this;
    }

    /** The runtime's thread is this Activity's main thread. */
    public void runOnRuntimeThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
