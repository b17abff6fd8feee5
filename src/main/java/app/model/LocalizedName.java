/*
 * One localized text with a language, an optional country and a list of variants.
 */
package app.model;

import java.util.ArrayList;

public final class LocalizedName {
    public String language;
    public String country;
    public String text;

    public ArrayList variants;
}
