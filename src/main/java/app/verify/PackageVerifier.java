/* Compares the signing certificates of two packages, as installed and as archived. */
package app.verify;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;

public final class PackageVerifier {
    private PackageVerifier() {
    }

    /** True when both carry the same non-empty set of signers. */
    public static boolean signaturesMatch(PackageInfo installed, PackageInfo archive) {
        Signature[] first = signers(installed);
        Signature[] second = signers(archive);
        return first != null && second != null && first.length > 0
                && new HashSet<>(Arrays.asList(first)).equals(new HashSet<>(Arrays.asList(second)));
    }

    private static Signature[] signers(PackageInfo info) {
        if (Build.VERSION.SDK_INT >= 28) {
            return info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
        }
        return info.signatures;
    }
}
