/*
 * Holds one shared TypefaceImpl, created when the class initializes.
 */
package typeface;

import render.TypefaceImpl;

public final class TypefaceFactory {
    public static final TypefaceImpl impl = new TypefaceImpl();

    private TypefaceFactory() {
    }
}
