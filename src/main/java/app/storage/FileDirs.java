/* The directory of the tunnel core's data files (geosite.dat, geoip.dat). */
package app.storage;

import android.content.Context;

import java.io.File;

public final class FileDirs {
    private FileDirs() {
    }

    public static File assetDir(Context context) {
        return new File(context.getFilesDir(), "assets");
    }

    public static void init(Context context) {
        assetDir(context).mkdirs();
    }
}
