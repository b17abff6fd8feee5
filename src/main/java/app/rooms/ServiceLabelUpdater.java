package app.rooms;

import android.content.SharedPreferences;

import app.base.QueueFragment;
import app.listeners.FavoritesParentFragment;
import app.model.SearchRequest;
import app.model.SettingsRecord;
import app.model.Tuple4;
import app.settings.Helpers;

/**
 * Copies the current station's name into the "tuner_info_cache.dat" preferences and refreshes the
 * preset pager. Mode 0 stores the RDS program service name; every other mode stores the DAB
 * service label.
 */
public final class ServiceLabelUpdater implements Runnable {
    public final int mode;
    public final TunerPanel panel;

    public ServiceLabelUpdater(TunerPanel panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SettingsRecord settingsRecord;
        Tuple4 tuple4;
        SearchRequest searchRequest;
        int mode = this.mode;
        TunerPanel panel = this.panel;
        switch (mode) {
            case 0:
                // Caches the RDS program service name of the current station
                QueueFragment queueFragment = panel.baseFragment;
                // Stops without caching unless there is a fragment, a current zone and room
                // features.
                if (queueFragment == null || queueFragment.getCurrentZone() == null || Helpers.requireRoomInfoFromHost(panel.baseFragment).features == null) {
                    return;
                }
                androidx.fragment.app.q_2 fragment = panel.baseFragment;
                // Nothing is cached while G() returns null.
                if (fragment.G() != null) {
                    androidx.fragment.app.q_2 fragment2 = panel.baseFragment;
                    SharedPreferences sharedPreferences = fragment2.k0().getSharedPreferences("tuner_info_cache.dat", 0);
                    searchRequest = Helpers.requireRoomInfoFromHost(panel.baseFragment).group;
                    if (searchRequest != null && searchRequest.end != null) {
                        // The key is the prefix followed by the station id, so id 12 gives
                        // "rds_program_service12".
                        String key = "rds_program_service" + searchRequest.end.id;
                        // An RDS name is stored only once per station: an existing entry is never
                        // overwritten, and a null or empty name is skipped.
                        if (sharedPreferences.getString(key, null) == null && (settingsRecord = searchRequest.filter) != null && settingsRecord.programService != null) {
                            String programService = settingsRecord.programService;
                            if (programService.length() > 0) {
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                String key2 = "rds_program_service" + searchRequest.end.id;
                                edit.putString(key2, settingsRecord.programService);
                                // commit() writes synchronously on this thread before the pager is
                                // refreshed.
                                edit.commit();
                                androidx.fragment.app.q_2 fragment3 = panel.baseFragment;
                                // The pager is looked up by the tag "PresetPagerFragment" and
                                // refreshed only if it is currently attached.
                                FavoritesParentFragment favoritesParentFragment = (FavoritesParentFragment) fragment3.k0().B.g().D("PresetPagerFragment");
                                if (favoritesParentFragment != null) {
                                    favoritesParentFragment.refresh();
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                // Caches the DAB service label of the current station
                QueueFragment queueFragment2 = panel.baseFragment;
                if (queueFragment2 == null || queueFragment2.getCurrentZone() == null || Helpers.requireRoomInfoFromHost(panel.baseFragment).features == null) {
                    return;
                }
                androidx.fragment.app.q_2 fragment4 = panel.baseFragment;
                if (fragment4.G() == null) {
                    return;
                }
                androidx.fragment.app.q_2 fragment5 = panel.baseFragment;
                SharedPreferences sharedPreferences2 = fragment5.k0().getSharedPreferences("tuner_info_cache.dat", 0);
                searchRequest = Helpers.requireRoomInfoFromHost(panel.baseFragment).group;
                // Unlike the RDS branch, this runs without checking for an existing entry, so
                // every non-empty label overwrites the stored one.
                if (searchRequest != null && (tuple4 = searchRequest.settings) != null && tuple4.lyrics != null) {
                    String serviceLabel = tuple4.lyrics;
                    if (serviceLabel.length() > 0) {
                        SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                        // The key is the prefix followed by kind, so kind 5 gives
                        // "dab_service_label5".
                        edit2.putString("dab_service_label" + tuple4.kind, tuple4.lyrics);
                        edit2.commit();
                        androidx.fragment.app.q_2 fragment6 = panel.baseFragment;
                        FavoritesParentFragment favoritesParentFragment2 = (FavoritesParentFragment) fragment6.k0().B.g().D("PresetPagerFragment");
                        if (favoritesParentFragment2 != null) {
                            favoritesParentFragment2.refresh();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
