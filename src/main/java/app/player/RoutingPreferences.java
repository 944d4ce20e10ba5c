/*
 * Persists and validates routing choices in the "per_app_routing" preferences, and maintains a
 * rolling log of support events in an encrypted store. All methods are synchronized on the
 * instance, so calls through the same object never interleave their read-check-write steps. load
 * and save round-trip an AppRouting, with save rejecting anything buildRouting would reject.
 * getSupportEvents reads or takes a JSON array of event strings, keeps those within the last day
 * and writes the pruned result back.
 */
package app.player;

import app.collections.CipherScheme;
import app.secure.EncryptedPrefs;
import app.storage.TunnelEventLog;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

public final class RoutingPreferences {
    public static final RoutingPreferences INSTANCE = new RoutingPreferences();

    /**
     * Missing keys fall back to mode "off" and empty sets, so a fresh install loads as routing
     * off.
     */
    public synchronized AppRouting load(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("per_app_routing", 0);
        String string = sharedPreferences.getString("mode", "off");
        Intrinsics.checkNotNull(string);
        Set<String> stringSet = sharedPreferences.getStringSet("bypass", SetsKt.emptySet());
        Intrinsics.checkNotNull(stringSet);
        Set set = CollectionsKt.toSet(stringSet);
        Set<String> stringSet2 = sharedPreferences.getStringSet("only", SetsKt.emptySet());
        Intrinsics.checkNotNull(stringSet2);
        return new AppRouting(string, set, CollectionsKt.toSet(stringSet2));
    }

    public synchronized void save(Context context, AppRouting appRouting) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Only the three modes buildRouting understands are accepted, and this app's own package
        // may not appear in either set.
        if (!ArraysKt.asList(new String[]{"off", "bypass", "only"}).contains(appRouting.mode)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (appRouting.only.contains(context.getPackageName()) || appRouting.bypass.contains(context.getPackageName())) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Validates the selection before it is stored
        appRouting.buildRouting(context);
        // commit writes synchronously and returns false on failure, which becomes "Check failed."
        // so the caller knows nothing was saved.
        if (!context.getSharedPreferences("per_app_routing", 0).edit().putString("mode", appRouting.mode).putStringSet("bypass", appRouting.bypass).putStringSet("only", appRouting.only).commit()) {
            throw new IllegalStateException("Check failed.");
        }
    }

    /**
     * Returns the kept events as a JSON array string. With prerecorded null it reads the stored
     * value, decrypting it unless the store is plain text, and returns "[]" untouched when nothing
     * is stored; otherwise it uses the given string.
     */
    public synchronized String getSupportEvents(Context context, String prerecorded) throws InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Intrinsics.checkNotNullParameter(context, "context");
        EncryptedPrefs encryptedPrefs = new EncryptedPrefs(context, CipherScheme.instance);
        String str = encryptedPrefs.prefsName + "_support_events_v1";
        String string;
        if (prerecorded == null) {
            encryptedPrefs.open();
            string = ((SharedPreferences) encryptedPrefs.prefs).getString(str, null);
            if (!encryptedPrefs.isPlainText()) {
                string = encryptedPrefs.decrypt(string);
            }
            if (string == null) {
                return "[]";
            }
        } else {
            string = prerecorded;
        }
        JSONArray jSONArray3;
        try {
            // Unparseable text is replaced by an empty array below, so corrupt data is not an
            // error and ends up removing the stored key.
            jSONArray3 = new JSONArray(string);
        } catch (Throwable th) {
            jSONArray3 = new JSONArray();
        }
        JSONArray jSONArray4 = new JSONArray();
        long jCurrentTimeMillis = System.currentTimeMillis();
        int length = jSONArray3.length();
        for (int i = 0; i < length; i++) {
            Object objOpt = jSONArray3.opt(i);
            String str2 = objOpt instanceof String ? (String) objOpt : null;
            // Non-string entries are dropped, and string entries are kept only when
            // TunnelEventLog.isWithinLastDay accepts them against the single timestamp taken
            // above.
            if (str2 != null && TunnelEventLog.isWithinLastDay(jCurrentTimeMillis, str2)) {
                jSONArray4.put(str2);
            }
        }
        String string2 = jSONArray4.toString();
        Intrinsics.checkNotNullExpressionValue(string2, "toString(...)");
        // Writes back only when needed: an empty result removes the key; a prerecorded input, or a
        // stored array that lost entries, is saved; an unchanged stored array is left as it is.
        if (jSONArray4.length() == 0) {
            encryptedPrefs.open();
            SharedPreferences.Editor editorEdit = ((SharedPreferences) encryptedPrefs.prefs).edit();
            editorEdit.remove(str);
            editorEdit.apply();
        } else if (prerecorded != null || jSONArray3.length() != jSONArray4.length()) {
            encryptedPrefs.put(str, string2);
        }
        return string2;
    }
}
