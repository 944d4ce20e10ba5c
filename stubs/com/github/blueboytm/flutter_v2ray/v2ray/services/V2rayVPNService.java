/*
 * Stand-in for the flutter_v2ray plugin's VPN service (a plugin host class; see README). It runs
 * no tunnel: a START command reports CONNECTED on the package's V2RAY_CONNECTION_INFO broadcast,
 * and destroying the service reports V2RAY_DISCONNECTED.
 */
package com.github.blueboytm.flutter_v2ray.v2ray.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class V2rayVPNService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "START".equals(intent.getStringExtra("COMMAND"))) {
            report("CONNECTED");
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        report("V2RAY_DISCONNECTED");
        super.onDestroy();
    }

    private void report(String state) {
        sendBroadcast(new Intent(getPackageName() + ".V2RAY_CONNECTION_INFO").setPackage(getPackageName()).putExtra("STATE", state));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
