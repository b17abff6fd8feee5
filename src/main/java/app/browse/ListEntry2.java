package app.browse;

import app.bralavio.BralavioStationInfo;

/**
 * One row of the radio directory list; a null item is a placeholder still being loaded.
 */
public final class ListEntry2 {
    public final BralavioStationInfo item;

    public ListEntry2(BralavioStationInfo item) {
        this.item = item;
    }
}
