/*
 * Holds entry lists and a map from key to a list of LocalizedName rows, and picks the row that
 * fits the device's default locale.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class LocalizedMap extends ProgramBase {
    public final ArrayList entries = new ArrayList();

    public final ArrayList list = new ArrayList();

    public final HashMap byKey = new HashMap();

    public final LocalizedName findLocalized(String key) {
        LocalizedName found = null;
        if (byKey != null && byKey.containsKey(key)) {
            List names = (List) byKey.get(key);
            if (names != null && names.size() > 0) {
                // Both locale parts are lowercased, but n.language is compared as stored. An
                // upper-case language in the data therefore never matches, even when it is the
                // default language.
                String lang = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
                String country = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
                LocalizedName local = null;
                // Scans every row. found ends as the last en row without a country. local starts
                // as the first language-only match, and a language-and-country match always
                // replaces it. With locale de_AT and rows en, de and de-AT, the result is de-AT.
                // With only en and fr, it is en. With neither a locale match nor en, it is null.
                for (Object o : names) {
                    LocalizedName n = (LocalizedName) o;
                    if (n.language != null) {
                        if (n.language.equals("en") && n.country == null)
                            found = n;
                        if (n.language.equals(lang) && n.country == null && local == null)
                            local = n;
                        if (n.language.equals(lang) && n.country != null && n.country.toLowerCase(Locale.ENGLISH).equals(country))
                            local = n;
                    }
                }
                if (local != null) return local;
                return found;
            }
        }
        return null;
    }
}
