/* Stand-in for the V2Ray core's socket callback (see Libv2ray): opens a probe socket, returns its fd. */
package libv2ray;

import java.io.IOException;

public interface ProbeSockets {
    long openSocket(String host, String ip, long timeoutMillis) throws IOException;
}
