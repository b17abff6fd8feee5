package app.client;

import java.util.ArrayList;

/**
 * Receives the replies of the radio directory that ClientHolder gets from its BralavioController.
 */
public interface ControllerListener {
    /**
     * A page of a directory list: itemArr holds BralavioStationInfo entries of the given layer,
     * starting at the 1-based iStart, with iEnd entries asked for.
     */
    void onListItemsUpdated(ArrayList itemArr, int currentLayer, int iStart, int iEnd);

    /**
     * A page of search results; currentLayer is true for the first page of a new search.
     */
    void onSearchListUpdated(ArrayList itemArr, boolean currentLayer);

    void showConnectionError();
}
