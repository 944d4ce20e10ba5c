/*
 * Holds one per-app routing choice, a mode string plus a bypass set and an only set, and turns it
 * into the pair of package lists that starting the tunnel needs. buildRouting is where the mode
 * string is read. It returns the bypass list as the pair's first element and the only list as its
 * second, and it throws for an unknown mode or an empty only selection. RoutingPreferences.save
 * calls it so a bad choice fails before anything is stored. equals, hashCode, toString and toMap
 * each cover all three fields.
 */
package app.player;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class AppRouting {
    /**
     * Shared RoutingPreferences object; its synchronized methods lock on this instance, which is a
     * different object from RoutingPreferences.INSTANCE.
     */
    public static final RoutingPreferences store = new RoutingPreferences();
    public final String mode;
    public final Set bypass;
    public final Set only;

    public AppRouting(String str, Set set, Set set2) {
        this.mode = str;
        this.bypass = set;
        this.only = set2;
    }

    /**
     * Builds the pair for tunnel start: "off" gives two empty lists, "bypass" fills only the
     * first, "only" fills only the second, and any other string throws "Invalid routing mode".
     */
    public final Pair buildRouting(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String str = this.mode;
        int iHashCode = str.hashCode();
        // The hash comparison picks a branch and the following equals check confirms it, so a
        // different string with the same hash still reaches the "Invalid routing mode" exception.
        if (iHashCode != -1374130968) {
            if (iHashCode != 109935) {
                if (iHashCode != 3415980 || !str.equals("only")) {
                    throw new IllegalStateException("Invalid routing mode");
                }
                PackageManager packageManager = context.getPackageManager();
                Iterable iterable = this.only;
                ArrayList arrayList = new ArrayList();
                Iterator it = iterable.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    try {
                        String str2 = (String) next;
                        // Drops this app's own package, packages that are not installed (the
                        // NameNotFoundException is swallowed) and disabled ones; for example, only
                        // = {own package, an uninstalled package} leaves nothing and throws
                        // NO_SELECTED_APPS.
                        if (!Intrinsics.areEqual(str2, context.getPackageName()) && packageManager.getApplicationInfo(str2, 0).enabled) {
                            arrayList.add(next);
                        }
                    } catch (PackageManager.NameNotFoundException unused) {
                    }
                }
                if (arrayList.isEmpty()) {
                    throw new IllegalStateException("NO_SELECTED_APPS");
                }
                return new Pair(new ArrayList(), new ArrayList(arrayList));
            }
            if (!str.equals("off")) {
                throw new IllegalStateException("Invalid routing mode");
            }
            return new Pair(new ArrayList(), new ArrayList());
        }
        if (!str.equals("bypass")) {
            throw new IllegalStateException("Invalid routing mode");
        }
        // Bypass packages pass through as stored, without the installed and enabled filter applied
        // in "only" mode.
        return new Pair(new ArrayList(this.bypass), new ArrayList());
    }

    public final Map toMap() {
        return MapsKt.mapOf(new Pair[]{new Pair("mode", this.mode), new Pair("bypass", CollectionsKt.toList(this.bypass)), new Pair("only", CollectionsKt.toList(this.only))});
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AppRouting)) {
            return false;
        }
        AppRouting appRouting = (AppRouting) other;
        return Intrinsics.areEqual(this.mode, appRouting.mode) && Intrinsics.areEqual(this.bypass, appRouting.bypass) && Intrinsics.areEqual(this.only, appRouting.only);
    }

    @Override
    public final int hashCode() {
        // Combines the three field hashes with multiplier 31, matching equals; every field must be
        // non-null or this throws NullPointerException.
        return (((this.mode.hashCode() * 31) + this.bypass.hashCode()) * 31) + this.only.hashCode();
    }

    @Override
    public final String toString() {
        return "AppRouting(mode=" + this.mode + ", bypass=" + this.bypass + ", only=" + this.only + ")";
    }
}
