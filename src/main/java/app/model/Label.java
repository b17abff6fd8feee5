/*
 * Text with language and extra parts. The two-argument constructor sets extra to an empty string,
 * while the no-argument constructor leaves every field null and level at 0.
 */
package app.model;

public final class Label {
    public String text;
    public String extra;
    public String lang;

    public int level;

    public Label(String l1, String l2) {
        text = l1;
        lang = l2;
        extra = "";
    }

    public Label() {
    }
}
