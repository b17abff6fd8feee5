/*
 * Search request that owns start and end keys, a filter, settings and a sort key, and compares by
 * value across all of them together with query, exact and partial.
 */
package app.model;

import java.util.ArrayList;

public final class SearchRequest extends ProgramBase {

    public CompositeKey start = new CompositeKey();
    public CompositeKey end = new CompositeKey();
    public String query;
    public boolean exact;
    public boolean partial;
    public final Tuple4 filter = new Tuple4();

    public final SettingsRecord settings = new SettingsRecord();

    public final SortKey sort = new SortKey();

    public SearchRequest() {
        // Gives sort a non-null, empty codes list before any comparison reaches SortKey.equals.
        sort.codes = new ArrayList();
    }

    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof SearchRequest) {
            SearchRequest another = (SearchRequest) other;
            // query, exact and partial are joined into one string per side, then each nested
            // object's own equals runs. start and end must be non-null on this side, because setAm
            // and setFm can replace them with null.
            String a = query + exact + partial;
            String b = another.query + another.exact + another.partial;
            return a.equals(b) && start.equals(another.start) && end.equals(another.end) &&
                    filter.equals(another.filter) && sort.equals(another.sort) && settings.equals(another.settings);
        }
        return false;
    }

    // The names DeviceCommander uses: the band, AM and FM.

    public final String getBand() {
        return query;
    }

    public final void setBand(String value) {
        this.query = value;
    }

    public final CompositeKey getAm() {
        return start;
    }

    public final void setAm(CompositeKey value) {
        this.start = value;
    }

    public final CompositeKey getFm() {
        return end;
    }

    public final void setFm(CompositeKey value) {
        this.end = value;
    }
}
