/*
 * Static helpers that copy the head of a list or a whole collection into a new ArrayList, and test
 * membership in a collection or an array, treating a null container as empty; the other methods
 * are alternate names that delegate to these.
 */
package app.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Copying and searching lists, sets and arrays. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** A new list of the first {@code count} elements (all of them when there are fewer). */
    public static <T> List<T> take(List<T> list, int count) {
        // A negative count is rejected before subList is reached, so the caller gets this message.
        if (count < 0) {
            throw new IllegalArgumentException("Requested element count " + count + " is less than zero.");
        }
        // The end is capped at the size: a 3-element list with count 5 copies all 3, and count 0
        // gives an empty list; the copy is detached from the source list.
        return new ArrayList<>(list.subList(0, Math.min(count, list.size())));
    }

    public static <T> List<T> subListFrom(List<T> list, int count) {
        return take(list, count);
    }

    /** A new list holding the elements in iteration order. */
    public static ArrayList<Object> toList(Collection<?> elements) {
        return new ArrayList<>(elements);
    }

    public static <T> ArrayList<T> copyOf(Collection<T> elements) {
        return new ArrayList<>(elements);
    }

    public static boolean containsValue(Collection<?> elements, Object value) {
        // A null collection counts as holding nothing, so the result is false.
        return elements != null && elements.contains(value);
    }

    public static boolean containsValue(Object[] elements, Object value) {
        if (elements == null) {
            return false;
        }
        for (Object element : elements) {
            // Null-safe equality: a null element matches only a null value.
            if (element == null ? value == null : element.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsItem(Collection<?> elements, Object value) {
        return containsValue(elements, value);
    }

    public static boolean containsItem(Object[] elements, Object value) {
        return containsValue(elements, value);
    }

    public static boolean contains(Collection<?> elements, Object value) {
        return containsValue(elements, value);
    }

    public static boolean contains(Object[] elements, Object value) {
        return containsValue(elements, value);
    }
}
