/*
 * Tunnel state shared by the tile, the V2Ray plugin channel and the VPN controller, and the log of
 * tunnel events of the last day. Each event is "<epoch millis> <text>" in the tunnel_events
 * preferences, as a JSON array.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.ConnectionState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class TunnelEventLog {
    public static final long DAY_MILLIS = 86400000L;

    public static volatile int version;
    public static volatile String title;
    public static volatile int iconRes;
    public static volatile String message;
    public static volatile String disconnectButtonName;
    public static volatile ConnectionState connectionState = ConnectionState.V2RAY_DISCONNECTED;
    public static volatile int connectionMode;
    public static volatile int notificationIconId;
    public static volatile String notificationTitle;

    private TunnelEventLog() {
    }

    /** True when the event's time lies within the day before now. */
    public static boolean isWithinLastDay(long now, String event) {
        int space = event.indexOf(' ');
        try {
            long at = Long.parseLong(space < 0 ? event : event.substring(0, space));
            return at <= now && now - at < DAY_MILLIS;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Appends an event stamped with the current time and drops those older than a day. */
    public static synchronized void log(Context context, String text) {
        List<String> events = read(context, 0);
        events.add(System.currentTimeMillis() + " " + text);
        preferences(context).edit().putString("events", new JSONArray(events).toString()).apply();
    }

    /** The kept events stamped at or after since, oldest first. */
    public static synchronized List<String> read(Context context, long since) {
        List<String> events = new ArrayList<>();
        long now = System.currentTimeMillis();
        try {
            JSONArray stored = new JSONArray(preferences(context).getString("events", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                String event = stored.getString(i);
                if (isWithinLastDay(now, event) && Long.parseLong(event.substring(0, event.indexOf(' '))) >= since) {
                    events.add(event);
                }
            }
        } catch (JSONException | RuntimeException e) {
            events.clear();
        }
        return events;
    }

    /** Drops the events older than a day. */
    public static synchronized void prune(Context context) {
        preferences(context).edit().putString("events", new JSONArray(read(context, 0)).toString()).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("tunnel_events", 0);
    }
}
