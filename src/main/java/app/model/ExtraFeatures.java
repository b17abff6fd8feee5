package app.model;

import java.util.ArrayList;

/**
 * Extra functions a room may be given through RoomInfo.setExtraFeatures; hasExtraFeature looks a
 * name up in funcList.
 */
public final class ExtraFeatures {
    public final ArrayList<String> funcList = new ArrayList<>();
}
