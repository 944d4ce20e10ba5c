/*
 * Reads a package's version code as a long, with versionCodeMajor in the high 32 bits.
 */
package app.versions;

import android.content.pm.PackageInfo;

public final class VersionCompat {
    private VersionCompat() {
    }

    public static long longVersionCode(PackageInfo info) {
        return info.getLongVersionCode();
    }
}
