/* Measures a URL's delay through the tunnel core. */
package core;

import libv2ray.CoreController;

public final class DelayTester {
    public final CoreController core = new CoreController();
}
