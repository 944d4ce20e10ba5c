/*
 * Stand-in for the V2Ray core library (libv2ray, a native host that no registry here serves; see
 * README). It reports a version, checks that a config is JSON, and measures a server's delay as
 * the time of a real TCP connect to the host and port of the config's first outbound. No tunnel.
 */
package libv2ray;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import org.json.JSONObject;

public final class Libv2ray {
    private Libv2ray() {
    }

    public static String checkVersionX() {
        return "Lib v0 stand-in, Xray-core stand-in";
    }

    /** Delay in milliseconds of a TCP connect to the config's server; url is not fetched (no tunnel). */
    public static long measureOutboundDelay(String config, String url) throws Exception {
        JSONObject server = new JSONObject(config).getJSONArray("outbounds").getJSONObject(0)
                .getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
        return connectMillis(server.getString("address"), server.getInt("port"));
    }

    static long connectMillis(String host, int port) throws Exception {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 5000);
        }
        return Math.max(1, (System.nanoTime() - start) / 1000000);
    }

    static long connectMillis(URI uri) throws Exception {
        int port = uri.getPort() > 0 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
        return connectMillis(uri.getHost(), port);
    }
}
