// Stand-in for androidx.multidex.MultiDex: extra dex files are loaded by the runtime itself here
// (as on Android 5+), so install has nothing to add.
package androidx.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
