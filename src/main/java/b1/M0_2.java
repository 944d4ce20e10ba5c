/*
 * A class built from a name and an integer value; it declares no fields or methods.
 */
package b1;

public class M0_2 {
    public M0_2(String name, int value) {
    }
}
