/*
 * Abstract base holding an h_2 array and two int fields.
 */
package c3;

import b3.h_2;

public abstract class a_2 {
    public h_2[] k;
    public int l;
    public int m;
}
