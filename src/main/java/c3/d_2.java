/*
 * Abstract holder of one static M0_2 constant built from "NULL" and 1.
 */
package c3;

import b1.M0_2;

public abstract class d_2 {
    public static final M0_2 a = new M0_2("NULL", 1);
}
