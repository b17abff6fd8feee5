/*
 * Shows the top level of local storage. First come the removable storage roots found among the
 * app's external files directories, then the contents of the primary external storage directory as
 * folders, audio files and other files, each in name order with dot-prefixed names left out.
 * onCreateView builds all of this once into items. Tapping a folder or root opens
 * FileBrowseFragment under the fragment tagged LocalParentFragment, using the card path and a
 * localized label for roots. Tapping an audio file plays items from it, and a long press opens the
 * playlist picker or shows a name.
 */
package app.browse;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.adapters.FolderBrowseAdapter;
import app.analytics2.AnalyticsHelper;
import app.base.QueueFragment;
import app.parser.ResponseParser;
import app.rooms.Checks;
import app.ui.util.UiHelper;

import com.dalratix.av.musiccastcontroller.R;

import app.util.FileTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public final class StorageRootFragment extends QueueFragment  implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public LinearLayout root;
    public GridView gridView;
    public TextView emptyView;
    public FolderBrowseAdapter adapter;
    /**
     * Final field, so entries survive view recreation; onCreateView clears it before filling it
     * again.
     */
    public final ArrayList<File> items = new ArrayList<>();
    public GridBrowseBinding binding;

    public StorageRootFragment() {
        super();
    }

    @SuppressWarnings("unused")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Checks.checkNotNullParameter(inflater, "inflater");
//inflate using the binding
        binding = GridBrowseBinding.inflate(inflater);
        root = (LinearLayout) binding.getRoot();

//find the GridView element
        gridView = (GridView) binding.gridView;
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setNumColumns(1);
        gridView.setVerticalSpacing(1);

        //find the empty TextView
        emptyView = (TextView) binding.emptyText;
        ((FrameLayout) binding.loadingContainer).setVisibility(View.GONE);

        this.adapter = new FolderBrowseAdapter(this.requireContext(), this.items);
        FolderBrowseAdapter adapter = this.adapter;
        adapter.showStorageRoot = true;

        GridView grid = this.gridView;
        if (grid == null) {
            Checks.checkNotNull(grid);
        }

        grid.setAdapter(this.adapter);
        ArrayList<File> list = this.items;
        // Clearing keeps a recreated view from appending every entry a second time.
        list.clear();
        // Gives one directory per storage volume the app can reach; only those for which
        // getExternalSdCardPath finds a card path are kept.
        File[] internalStorageDirs = requireContext().getExternalFilesDirs(null);
        if (internalStorageDirs != null) {
            File[] dirs = internalStorageDirs;
            int dirCount = internalStorageDirs.length;

            for (int dirIndex = 0; dirIndex < dirCount; ++dirIndex) {
                File iRoot = dirs[dirIndex];
                if (UiHelper.getExternalSdCardPath(iRoot) != null) {
                    // The app-specific directory itself is stored; the card's root path is looked
                    // up again on tap or long press.
                    list.add(iRoot);
                }
            }
        }

        File path = Environment.getExternalStorageDirectory();
        File file1 = new File(path.getAbsolutePath());
        // listFiles returns null when the directory cannot be listed, leaving only any storage
        // roots in items.
        File[]  files = file1.listFiles();
        if (files != null) {
            // STORAGE_ROOTS compares names the same case-insensitive way as FOLDER_FILES; only
            // these entries are sorted, not the roots added above.
            Arrays.sort(files, new FunctionComparator(FileNameComparator.STORAGE_ROOTS, 1));
            File[] entries = files;
            int count = files.length;

            int index;
            File file;
            String name;
            //add folders from external storage
            for (index = 0; index < count; ++index) {
                file = entries[index];
                if (file.isDirectory()) {
                    name = file.getName();
                    Checks.checkNotNullExpressionValue(name, "file.name");
                    // Dot-prefixed names are skipped in all three passes.
                    if (!name.startsWith(".")) {
                        list.add(file);
                    }
                }
            }

            entries = files;
            count = files.length;

            //add files that pass the file type check
            for (index = 0; index < count; ++index) {
                file = entries[index];
                if (file.isFile()) {
                    name = file.getName();
                    Checks.checkNotNullExpressionValue(name, "file.name");
                    if (!name.startsWith(".")) {
                        if (FileTypes.isAudioFile( file.getPath())) {
                            list.add(file);
                        }
                    }
                }
            }

            entries = files;
            count = files.length;

            //add the remaining files
            for (index = 0; index < count; ++index) {
                file = entries[index];
                if (file.isFile()) {
                    name = file.getName();
                    Checks.checkNotNullExpressionValue(name, "file.name");
                    if (!name.startsWith(".")) {
                        // This pass takes exactly the regular files the previous pass rejected, so
                        // each visible file is added once.
                        if (!FileTypes.isAudioFile(file.getPath())) {
                            list.add(file);
                        }
                    }
                }
            }
        }

        // The empty text shows only when there are no roots and nothing listable on primary
        // storage.
        if (list.size() > 0) {
            TextView emptyText = this.emptyView;

            if (emptyText == null) {
                Checks.checkNotNull(emptyText);
            }

            emptyText.setVisibility(View.GONE);
            AbsListView gridView = this.gridView;
            if (gridView == null) {
                Checks.checkNotNull(gridView);
            }

            gridView.setVisibility(View.VISIBLE);
        } else {
            TextView emptyText = this.emptyView;
            if (emptyText == null) {
                Checks.checkNotNull(emptyText);
            }

            emptyText.setVisibility(View.VISIBLE);
            View gridView = this.gridView;
            if (gridView == null) {
                Checks.checkNotNull(gridView);
            }

            gridView.setVisibility(8);
        }

        FolderBrowseAdapter adapter1 = this.adapter;
        if (adapter1 == null) {
            Checks.checkNotNull(adapter1);
        }

        // Items were added after the adapter was attached, so it is told to refresh.
        adapter1.notifyDataSetChanged();
        return this.root;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Checks.checkNotNullParameter(parent, "parent");
        Checks.checkNotNullParameter(view, "view");
        try {
            File file = (File) this.items.get(position);
            Checks.checkNotNullExpressionValue(file, "items[position]");

            String name;
            if (file.isFile()) {
                if (FileTypes.isAudioFile(file.getPath())) {
                    String path = file.getPath();
                    Checks.checkNotNullExpressionValue(path, "file.path");
                    // The whole items list, including storage roots and folders, goes to
                    // playFileList with the tapped path; analytics is logged only on success.
                    if (this.playFileList(path, this.items)) {
                        AnalyticsHelper Logger = new AnalyticsHelper(this.getContext(), 19);
                        Logger.logMusicPlay("folder");
                        return;
                    }
                }
                UiHelper.showActivitySnackbarRes(this.getActivity(),
                        R.string.text_android_browse_unable_to_play, 0);
            } else {

                String uri;
                // A storage root opens at the card path, titled with the localized external
                // storage label; a plain folder opens at its own path and name.
                if (UiHelper.getExternalSdCardPath(file) != null) {
                    name = this.getString(R.string.text_external_storage);
                    uri = UiHelper.getExternalSdCardPath(file);
                } else {
                    name = file.getName();
                    uri = file.getPath();
                }

                // Unlike nested folders in FileBrowseFragment, this first level is shown under the
                // fragment tagged LocalParentFragment.
                Fragment parentFrag = this.getParentFragmentManager().findFragmentByTag("LocalParentFragment");
                FileBrowseFragment frag = new FileBrowseFragment();
                Bundle args = new Bundle();
                args.putString("parent_directory" , uri );
                args.putString("parent_name" , name );
                frag.setArguments(args);
                showChildFragment(parentFrag, frag, null);
            }

        } catch (Throwable e) {
            // Any throwable from the body leaves unchanged; the throw only marks the path as
            // ending for the compiler.
            throw rethrow(e);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        Checks.checkNotNullParameter(parent, "parent");
        Checks.checkNotNullParameter(view, "view");
        File file = (File)this.items.get(position);
        Checks.checkNotNullExpressionValue(file, "items[position]");
        String anyMessage = file.getName();
        if (file.isFile()) {
            if ( FileTypes.isAudioFile(file.getPath())) {
                String path = file.getPath();
                Checks.checkNotNullExpressionValue(path, "file.path");
                long trackId = this.getSongIdFromPath(path);
                // A negative id means no song matches the path, so the code falls through to the
                // snackbar.
                if (trackId >= 0L) {
                  FragmentActivity activity = this.getActivity();

                    ResponseParser.showPlaylistPicker(activity, trackId, 0);
                    return true;
                }
            }
        }

        // Storage roots are labelled with the localized external storage string rather than their
        // directory name.
        if (UiHelper.getExternalSdCardPath(file) != null) {
            anyMessage = this.getString(R.string.text_external_storage);
        }

        FragmentActivity activity = this.getActivity();
        Checks.checkNotNullExpressionValue(anyMessage, "message");
        UiHelper.showActivitySnackbar(0, activity, anyMessage);
        return true;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable propagates without wrapping.
        throw (T) thrown;
    }
}
