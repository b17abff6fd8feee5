/*
 * Caches tuner presets as CachedEntry rows and turns a row into a display name. addEntry, or its
 * alias addPreset, appends rows in call order, and getDisplayName reads one back by position. The
 * name is taken first from a user-stored value in the tuner_info_cache.dat preferences, then from
 * the row's label, and last from a band-specific default built from the stored band number.
 */
package app.model;

import app.util.StringUtils;
import android.content.Context;
import android.content.SharedPreferences;
import app.settings.Helpers;

import java.util.ArrayList;

public final class ServiceNameCache extends ProgramBase {

    public final ArrayList entries = new ArrayList();

    public final ArrayList names = new ArrayList();


    /**
     * Appends to entries, so a row's position for getDisplayName is the number of earlier adds.
     */
    public final void addEntry(int band, int index, String name, String label) {
        CachedEntry entry = new CachedEntry();
        entry.name = name;
        entry.band = band;
        entry.label = label;
        entries.add(entry);
    }


    public final String getDisplayName(Context context, ServiceRegistry bookmark, int index) {
        String tag = null;
        ArrayList items = entries;
        // An index at or past the size skips everything and returns null. A negative index passes
        // this test and then makes ArrayList.get throw.
        if (items.size() > index) {
            CachedEntry entry = (CachedEntry) items.get(index);
            int band = entry.band;
            SharedPreferences sp = context.getSharedPreferences("tuner_info_cache.dat", Context.MODE_PRIVATE);
            // entry.name must be non-null, because a switch on a null String throws
            // NullPointerException. Only am, fm and dab have user names here; other names fall
            // through.
            switch (entry.name) {
                case "am":
                case "fm":
                    String key = "rds_program_service_user";
                    tag = Helpers.getIndexedPref(key, band, sp, null);
                    // A stored empty string counts as no user name.
                    if (tag == null || tag.length() <= 0)
                        tag = null;
                    break;
                case "dab":
                    tag = "dab_service_label_user";
                    tag = Helpers.getIndexedPref(tag, band, sp, null);
                    if (tag == null || tag.length() <= 0)
                        tag = null;
                    break;
            }
            if (tag != null && tag.length() > 0)
                return tag;
            // Reached only when there is no user name; a non-empty row label wins next.
            tag = entry.label;
            if (tag != null && tag.length() > 0)
                return tag;
            if ("am".equals(entry.name))
                return Helpers.concatIndexedKey("AM ", band, " kHz");
            if ("fm".equals(entry.name)) {
                // The stored program service is used only when the registry's names list holds
                // rds. Otherwise tag still holds the null or empty label, which the next test
                // replaces.
                if (bookmark.names.contains("rds"))
                    tag = Helpers.getIndexedPref("rds_program_service", band, sp, null);
                if (tag == null || tag.isEmpty())
                    tag = "FM " + band / 1000.0f + " MHz";
                return tag;
            }
            if ("dab".equals(entry.name)) {
                tag = Helpers.getIndexedPref("dab_service_label", band, sp, null);
                if (tag == null || tag.isEmpty())
                    tag = StringUtils.concat("DAB ", band);
                return tag;
            }
            // Any other name is returned as it is, as the last fallback.
            tag = entry.name;
        }
        return tag;
    }

    /** The demo's name for addEntry. */
    public final void addPreset(int band, int index, String name, String label) {
        addEntry(band, index, name, label);
    }
}
