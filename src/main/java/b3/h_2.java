/*
 * An empty public class in package b3 that declares no members.
 */
package b3;

public class h_2 {
}
