/* Stand-in for androidx.lifecycle's process lifecycle owner (see README): counts and flags. */
package androidx.lifecycle;

public class A_2 {
    public int k;
    public int l;
    public boolean m = true;
    public boolean n = true;
    public final s_2 p = new s_2();
}
