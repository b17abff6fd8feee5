package app.items;

/**
 * One icon of an icon picker: the drawable shown and the value it stands for.
 */
public final class IconItem {
    public final int iconRes;
    public final int resId;

    public IconItem(int iconRes, int resId) {
        this.iconRes = iconRes;
        this.resId = resId;
    }
}
