/*
 * Keeps two SpeakerItem lists. zoneEntries is filled by addEntry and searched by zone name in
 * getZoneValue. serviceEntries is searched by getValueFor and pruned by removeEntry. Lookups
 * return the first match and 0 when nothing matches.
 */
package app.model;

import java.util.ArrayList;

public final class ServiceIndex extends ProgramBase {
    public final ArrayList zoneEntries = new ArrayList();
    public final ArrayList serviceEntries = new ArrayList();

    public final void addEntry(int value, int extra, String name) {
        zoneEntries.add(new SpeakerItem(name, value, extra));
    }

    public final void removeEntry(String key) {
        for (int i = 0; i < serviceEntries.size(); i++) {
            SpeakerItem entry = (SpeakerItem) serviceEntries.get(i);
            if (entry.name.equals(key)) {
                serviceEntries.remove(i);
                // Stepping back after a removal keeps the loop from skipping the element that
                // slides into slot i, so adjacent rows with the same name are all removed.
                i--;
            }
        }
    }

    public final int getValueFor(String key) {
        for (int i = 0; i < serviceEntries.size(); i++) {
            SpeakerItem entry = (SpeakerItem) serviceEntries.get(i);
            if (entry.name.equals(key)) {
                int value = entry.value;
                int fallback = entry.fallbackValue;
                // A zero value with a non-zero fallback returns the fallback. Value 0 with
                // fallback 5 gives 5, and value 3 gives 3 whatever the fallback.
                if (value == 0 && fallback != 0)
                    return fallback;
                else
                    return value;
            }
        }
        return 0;
    }

    public final int getZoneValue(int zone) {
        String str = "main";
        // Zone numbers map to names: 1 to zone2, 2 to zone3 and 3 to zone4. Zero and any other
        // number, negatives included, stay main.
        switch (zone) {
            case 1:
                str = "zone2";
                break;
            case 2:
                str = "zone3";
                break;
            case 3:
                str = "zone4";
                break;
        }
        for (int i = 0; i < zoneEntries.size(); i++) {
            SpeakerItem entry = (SpeakerItem) zoneEntries.get(i);
            if (entry.name.equals(str))
                return entry.value;
        }
        return 0;
    }
}
