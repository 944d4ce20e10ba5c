/*
 * An immutable value holding a single title-visibility flag, whose equality, hash and text form
 * depend only on that flag and the exact class.
 */
package app.routing;

import util.BoolUtils;

public final class BrowserOptions {
    public final boolean showTitle;

    public BrowserOptions(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public final boolean equals(Object obj) {
        // Requires the exact class, so null or any other type gives false before the identity
        // shortcut is checked.
        if (obj == null || !obj.getClass().equals(BrowserOptions.class)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        BrowserOptions other = (BrowserOptions) obj;
        return BoolUtils.valuesEqual(this.showTitle, other.showTitle);
    }

    @Override
    public final int hashCode() {
        return BoolUtils.valueHash(this.showTitle) + (BrowserOptions.class.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "BrowserOptions(showTitle=" + this.showTitle + ")";
    }
}
