/*
 * Read-only content provider that exposes the app's own APK under the one URI given by
 * VpnController.sharedApkUri. Every entry point resolves the file through getApkFile, which
 * rejects any other URI and any split install with FileNotFoundException. getType, openFile and
 * query build on that check, while insert, update and delete always throw
 * UnsupportedOperationException.
 */
package com.zentetro.zentetro;

import app.vpn.VpnController;

import kotlin.jvm.internal.Intrinsics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public final class SharedApkProvider extends ContentProvider {
    public static final int ID = 0;

    // Only the base APK of an install without splits can be shared.
    public final File getApkFile(Uri uri) {
        Context context = getContext();
        if (context == null) {
            throw new IllegalArgumentException("Required value was null.".toString());
        }
        // Any URI other than the shared one, and any install whose splitSourceDirs is non-empty,
        // falls through to the throw below.
        if (uri.equals(VpnController.sharedApkUri(context))) {
            String[] strArr = context.getApplicationInfo().splitSourceDirs;
            if (strArr == null || strArr.length == 0) {
                return new File(context.getApplicationInfo().sourceDir);
            }
        }
        // sneakyThrow raises the checked FileNotFoundException from a method that declares none;
        // it never returns, so the outer throw only satisfies the compiler.
        throw sneakyThrow(new FileNotFoundException());
    }

    @Override // android.content.ContentProvider
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        throw new UnsupportedOperationException();
    }

    @Override // android.content.ContentProvider
    public final String getType(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        // Called only for its check: unknown URIs fail here instead of being reported as an APK.
        getApkFile(uri);
        return "application/vnd.android.package-archive";
    }

    @Override // android.content.ContentProvider
    public final Uri insert(Uri uri, ContentValues values) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        throw new UnsupportedOperationException();
    }

    @Override // android.content.ContentProvider
    public final boolean onCreate() {
        return true;
    }

    @Override // android.content.ContentProvider
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(mode, "mode");
        // Only plain read access is allowed; "w", "rw" or "rt" all fail the exact match.
        if (!mode.equals("r")) {
            throw new FileNotFoundException();
        }
        // 268435456 is ParcelFileDescriptor.MODE_READ_ONLY, matching the mode check above.
        ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(getApkFile(uri), 268435456);
        Intrinsics.checkNotNullExpressionValue(fileDescriptor, "open(...)");
        return fileDescriptor;
    }

    @Override // android.content.ContentProvider
    public final Cursor query(Uri uri, String[] projectionArray, String selection, String[] selectionArgs, String sortOrder) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        File apkFile = getApkFile(uri);
        // A null projection means both supported columns, display name first and then size.
        if (projectionArray == null) {
            projectionArray = new String[]{"_display_name", "_size"};
        }
        MatrixCursor cursor = new MatrixCursor(projectionArray);
        MatrixCursor.RowBuilder row = cursor.newRow();
        int i = 0;
        int length = projectionArray.length;
        // Builds exactly one row with one value per requested column, in order; unknown names get
        // null, so the projection {"_size", "x"} gives [APK length in bytes, null].
        while (i < length) {
            String str = projectionArray[i];
            Object value;
            if (Intrinsics.areEqual(str, "_display_name")) {
                value = uri.getLastPathSegment();
            } else if (Intrinsics.areEqual(str, "_size")) {
                value = Long.valueOf(apkFile.length());
            } else {
                value = null;
            }
            row.add(value);
            i++;
        }
        return cursor;
    }

    @Override // android.content.ContentProvider
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        throw new UnsupportedOperationException();
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
