/*
 * Direct (non-VPN) networks for the core's probe sockets, best scored first, and a socket opened
 * on one of them and handed over as a file descriptor.
 */
package app.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.ParcelFileDescriptor;

import app.player.OrderComparator;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** Null when the connectivity service is missing; otherwise the direct networks, validated ones first. */
    public static ArrayList<Network> getCandidateNetworks(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        HashMap<Network, Integer> scores = new HashMap<>();
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps == null || caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                continue;
            }
            scores.put(network, caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ? 1 : 0);
        }
        ArrayList<Network> networks = new ArrayList<>(scores.keySet());
        networks.sort(new OrderComparator(scores, 1));
        return networks;
    }

    public static long openSocketFd(Network network, String host, String ip, long timeoutMillis) throws IOException {
        Socket socket = new Socket();
        network.bindSocket(socket);
        socket.connect(new InetSocketAddress(ip != null && !ip.isEmpty() ? ip : host, 443), (int) timeoutMillis);
        return ParcelFileDescriptor.fromSocket(socket).detachFd();
    }
}
