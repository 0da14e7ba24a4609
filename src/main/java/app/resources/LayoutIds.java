/*
 * Holds one layout resource id as an int constant set in a static initializer.
 */
package app.resources;

public final class LayoutIds {

    public static final int layoutResId;

    static {
        layoutResId = 2131689521;
    }
}
