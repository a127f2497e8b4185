// Stand-in for android.support.multidex.MultiDex (the legacy support library): as
// androidx.multidex.MultiDex, nothing to add.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
