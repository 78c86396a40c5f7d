// Stand-in for the support library's MultiDex: the platform (ART) already loads every dex file, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
