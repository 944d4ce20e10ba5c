/*
 * Stand-in for the V2Ray core's controller (see Libv2ray): with no tunnel, the delay of a URL is
 * the time of a direct TCP connect to its host and port.
 */
package libv2ray;

import java.net.URI;

public final class CoreController {
    public long measureDelay(String url) throws Exception {
        return Libv2ray.connectMillis(new URI(url));
    }
}
