/*
 * Runnable that caches the current tuner station's name in tuner_info_cache.dat and then refreshes
 * the preset pager so the stored name appears. With mode 0 it stores the RDS program service,
 * keyed by frequency. Any other mode stores the DAB service label, keyed by kind. Both paths
 * return silently when the fragment, zone, features, activity or station data is missing, or when
 * the name is empty.
 */
package app.rooms;

import android.content.SharedPreferences;

import app.base.QueueFragment;
import app.listeners.FavoritesParentFragment;
import app.model.SearchRequest;
import app.model.SettingsRecord;
import app.model.Tuple4;
import app.settings.Helpers;

public final class ServiceLabelUpdater implements Runnable {
    /**
     * 0 selects the RDS path; any other value selects the DAB path.
     */
    public final int mode;
    public final TunerPanel panel;

    public ServiceLabelUpdater(TunerPanel panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Tuple4 settingsRecord;
        SettingsRecord tuple4;
        SearchRequest searchRequest;
        int mode = this.mode;
        TunerPanel panel = this.panel;
        switch (mode) {
            case 0:
                // Caches the RDS program service name of the current station
                QueueFragment queueFragment = panel.mBaseFragment;
                // The panel must still have a fragment with a current zone whose room has
                // features; otherwise nothing is cached.
                if (queueFragment == null || queueFragment.getCurrentZone() == null || Helpers.requireRoomInfoFromHost(panel.mBaseFragment).features == null) {
                    return;
                }
                androidx.fragment.app.Fragment fragment = panel.mBaseFragment;
                // Nothing is cached while getActivity() returns null.
                if (fragment.getActivity() != null) {
                    androidx.fragment.app.Fragment fragment2 = panel.mBaseFragment;
                    SharedPreferences sharedPreferences = fragment2.requireActivity().getSharedPreferences("tuner_info_cache.dat", 0);
                    searchRequest = Helpers.requireRoomInfoFromHost(panel.mBaseFragment).tunerPlayInfo;
                    if (searchRequest != null && searchRequest.end != null) {
                        // The key is the prefix followed by the FM frequency, so 87500 gives
                        // "rds_program_service87500".
                        String key = "rds_program_service" + searchRequest.end.minor;
                        // An RDS name is only written when none is stored yet for that frequency,
                        // so the first non-empty name received stays cached.
                        if (sharedPreferences.getString(key, null) == null && (settingsRecord = searchRequest.filter) != null && settingsRecord.second != null) {
                            String programService = settingsRecord.second;
                            // Empty names are skipped so that a blank value is never cached.
                            if (programService.length() > 0) {
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                String key2 = "rds_program_service" + searchRequest.end.minor;
                                edit.putString(key2, settingsRecord.second);
                                // commit writes synchronously; its result is ignored.
                                edit.commit();
                                androidx.fragment.app.Fragment fragment3 = panel.mBaseFragment;
                                // The preset list is refreshed only when a fragment is shown under
                                // this tag.
                                FavoritesParentFragment favoritesParentFragment = (FavoritesParentFragment) fragment3.requireActivity().getSupportFragmentManager().findFragmentByTag("PresetPagerFragment");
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
                QueueFragment queueFragment2 = panel.mBaseFragment;
                if (queueFragment2 == null || queueFragment2.getCurrentZone() == null || Helpers.requireRoomInfoFromHost(panel.mBaseFragment).features == null) {
                    return;
                }
                androidx.fragment.app.Fragment fragment4 = panel.mBaseFragment;
                if (fragment4.getActivity() == null) {
                    return;
                }
                androidx.fragment.app.Fragment fragment5 = panel.mBaseFragment;
                SharedPreferences sharedPreferences2 = fragment5.requireActivity().getSharedPreferences("tuner_info_cache.dat", 0);
                searchRequest = Helpers.requireRoomInfoFromHost(panel.mBaseFragment).tunerPlayInfo;
                // Unlike the RDS path, there is no check for an existing entry, so each run
                // overwrites the label stored for this kind.
                if (searchRequest != null && (tuple4 = searchRequest.settings) != null && tuple4.lyrics != null) {
                    String serviceLabel = tuple4.lyrics;
                    if (serviceLabel.length() > 0) {
                        SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                        // The key is the prefix followed by the kind value.
                        edit2.putString("dab_service_label" + tuple4.kind, tuple4.lyrics);
                        edit2.commit();
                        androidx.fragment.app.Fragment fragment6 = panel.mBaseFragment;
                        FavoritesParentFragment favoritesParentFragment2 = (FavoritesParentFragment) fragment6.requireActivity().getSupportFragmentManager().findFragmentByTag("PresetPagerFragment");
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
