/*
 * The start: launches MainActivity under Robolectric and plays the Dart side. Each input line is
 * "<channel> <method> [JSON arguments]"; each reply is printed on one line.
 */
package com.zentetro.zentetro;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.Security;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class StartSession {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartSession.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getException()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        Security.insertProviderAt(new AndroidKeyStoreProvider(), 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 2) {
                continue;
            }
            Object arguments = parts.length < 3 ? null : plain(new JSONTokener(parts[2]).nextValue());
            try {
                System.out.println(JSONObject.wrap(Arrays.asList(TestCalls.call(activity, parts[0], parts[1], arguments))));
            } catch (TimeoutException e) {
                // The reply waits on the system (tile-add request, VPN consent), which never answers here.
                System.out.println("[\"noReply\"]");
            }
        }
    }

    /** JSON objects and arrays as the maps and lists that a Flutter codec gives. */
    static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            java.util.Map<String, Object> map = new java.util.HashMap<>();
            JSONObject object = (JSONObject) json;
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            java.util.List<Object> list = new java.util.ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(plain(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
