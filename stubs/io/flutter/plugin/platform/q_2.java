/* Stand-in for a Flutter platform-view piece (host stand-in, see README): keeps its flag. */
package io.flutter.plugin.platform;

public class q_2 {
    public boolean flag;

    public void e(boolean value) {
        flag = value;
    }
}
