/*
 * Plain holder for one list cell. The icon starts out null and is set through the public field,
 * since there is no setter.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One DialogAdapter cell: a title and an optional icon (a BitmapDrawable when set).
 */
public class MenuItem {
    public String title;
    public Drawable icon;

    public MenuItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
