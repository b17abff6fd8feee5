package app.util;

import java.util.Comparator;

import app.items.IconItem;
import app.model.NewsArticle;

/**
 * One comparator for several lists, picked by kind. Kind 6 orders the articles of a news page
 * newest first, by their creation time (the owner is the page the articles come from). Kinds 5 and
 * 7 order the routine icons of an icon picker by their icon number (0, 1, 2, ...), since they are
 * read out of a HashMap in no fixed order; the owner is the screen that shows the picker.
 */
public final class IconComparator implements Comparator<Object> {
    public final int kind;
    public final Object owner;

    public IconComparator(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public int compare(Object first, Object second) {
        if (kind == 6) {
            return Long.compare(((NewsArticle) second).createdAt, ((NewsArticle) first).createdAt);
        }
        return Integer.compare(((IconItem) first).resId, ((IconItem) second).resId);
    }
}
