package app.util;

/**
 * The choice a dialog's list or spinner holds until the dialog's OK button applies it: one int
 * (a position, an index or a code; 0 until set, and the screens set -1 for "nothing chosen").
 * They read and write it under several names, all of which are this one value.
 */
public final class SelectionHolder {
    public int position;

    public int getValue() {
        return position;
    }

    public void setValue(int value) {
        position = value;
    }

    public int getIndex() {
        return position;
    }

    public void setIndex(int value) {
        position = value;
    }

    public int getSelected() {
        return position;
    }

    public void setSelected(int value) {
        position = value;
    }

    public int getSelectedIndex() {
        return position;
    }

    public void setSelectedIndex(int value) {
        position = value;
    }
}
