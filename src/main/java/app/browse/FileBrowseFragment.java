/*
 * Shows the contents of one directory, passed as parent_directory with the title parent_name, and
 * lets the user play audio files, open subfolders and add tracks to playlists. onCreate reads the
 * arguments, and onCreateView lists the directory once into items: folders first, then audio
 * files, then other files, each group in case-insensitive name order, with dot-prefixed names left
 * out. Taps and long presses index into items by position. A folder tap pushes another
 * FileBrowseFragment, so levels stack and the back button pops them. The scroll callbacks share
 * handler, lastFirstVisible and scrollState to manage fast scrolling.
 */
package app.browse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.b_2;
import androidx.fragment.app.FragmentActivity;

import app.adapters.FolderBrowseAdapter;
import app.analytics2.AnalyticsHelper;
import app.base.OverlayFragment;
import app.parser.ResponseParser;
import app.rooms.Checks;
import app.ui.util.UiHelper;

import com.dalratix.av.musiccastcontroller.R;

import app.util.FileTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public final class FileBrowseFragment extends OverlayFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener,
        AbsListView.OnScrollListener {

    public LinearLayout root;
    public ListView listView;
    public TextView emptyView;
    public FolderBrowseAdapter adapter;
    /**
     * Final and filled in onCreateView, so its contents outlive a destroyed view; each rebuild
     * clears it first.
     */
    public final ArrayList<File> items = new ArrayList<>();
    /**
     * Stays null when no arguments were given, which leaves items empty and shows the empty text.
     */
    public String parentDirectory;
    public String parentName;

    public FileBrowseBinding binding;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public int lastFirstVisible;
    public int scrollState;
    /**
     * Posted as a runnable 500 ms after scrolling stops with fast scroll on, and removed again
     * when the list moves.
     */
    public final b_2 fastScrollRunnable = new b_2(22, this);

    public FileBrowseFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = this.getArguments();
        if (args != null) {
            parentDirectory = requireArguments().getString("parent_directory");
            parentName = requireArguments().getString("parent_name");
        }
    }

    @SuppressWarnings("unused")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Checks.checkNotNullParameter(inflater, "inflater");

//Initialise the binding object
        this.binding = FileBrowseBinding.inflate(inflater);
        this.root = (LinearLayout) (binding.root);

//find the ListView element
        this.listView = (ListView) (binding.listView);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        this.listView.setOnScrollListener(this);

//find the title TextView
        TextView titleName = (TextView) (binding.title);
        // A folder tap sets this title to the opened folder's own name.
        titleName.setText(parentName);

//initialize the back button
        ImageView backBtn = (ImageView) binding.backButton;
        backBtn.setOnClickListener(this);

//find the empty TextView
        this.emptyView = (TextView) binding.emptyText;
        this.adapter = new FolderBrowseAdapter(this.requireContext(), this.items);
        ListView listView = this.listView;
        if (listView == null) {
            Checks.checkNotNull(listView);
        }

        listView.setAdapter(this.adapter);
        ArrayList<File> list = this.items;
        if (parentDirectory != null) {
            File file = new File(String.valueOf(parentDirectory));
            // The view can be recreated while this fragment lives on; without clearing, a second
            // pass would append every entry again.
            list.clear();
            // listFiles returns null when the path is not a directory or cannot be read, which
            // leaves items empty.
            File[] files = file.listFiles();
            if (files != null) {
                // Sorting once before the three passes keeps each group in name order, since every
                // pass walks the same sorted array. Example: Rock/, b.mp3, notes.txt, a.flac and
                // .nomedia, with isAudioFile accepting the two tracks, become Rock, a.flac, b.mp3,
                // notes.txt, and .nomedia is dropped.
                Arrays.sort(files, new FunctionComparator(FileNameComparator.FOLDER_FILES, 0));
                File[] entries = files;
                int count = files.length;
                int index;
                File iFile;
                String name;
                // folders first
                for (index = 0; index < count; ++index) {
                    iFile = entries[index];
                    if (iFile.isDirectory()) {
                        name = iFile.getName();
                        Checks.checkNotNullExpressionValue(name, "file.name");
                        // Dot-prefixed names are skipped in every pass, for folders and files
                        // alike.
                        if (!name.startsWith(".")) {
                            list.add(iFile);
                        }
                    }
                }

                entries = files;
                count = files.length;

                // then files that pass the file type check
                for (index = 0; index < count; ++index) {
                    iFile = entries[index];
                    // Entries that are neither a regular file nor a directory fail both
                    // isDirectory and isFile and never appear.
                    if (iFile.isFile()) {
                        name = iFile.getName();
                        Checks.checkNotNullExpressionValue(name, "file.name");
                        if (!name.startsWith(".")) {
                            if (FileTypes.isAudioFile(iFile.getPath())) {
                                list.add(iFile);
                            }
                        }
                    }
                }

                entries = files;
                count = files.length;

                // then the remaining files
                for (index = 0; index < count; ++index) {
                    iFile = entries[index];
                    if (iFile.isFile()) {
                        name = iFile.getName();
                        Checks.checkNotNullExpressionValue(name, "file.name");
                        if (!name.startsWith(".")) {
                            // The negated check makes this pass and the previous one split regular
                            // files between them, so each visible file is added exactly once.
                            if (!FileTypes.isAudioFile(iFile.getPath())) {
                                list.add(iFile);
                            }
                        }
                    }
                }
            }
        }

        TextView emptyText;
        // Exactly one of the empty text and the list is visible, decided by whether anything was
        // added.
        if (list.size() > 0) {
            emptyText = this.emptyView;
            if (emptyText == null) {
                Checks.checkNotNull(emptyText);
            }

            emptyText.setVisibility(View.GONE);
            AbsListView browseList = this.listView;
            if (browseList == null) {
                Checks.checkNotNull(browseList);
            }

            browseList.setVisibility(View.VISIBLE);
        } else {
            emptyText = this.emptyView;
            if (emptyText == null) {
                Checks.checkNotNull(emptyText);
            }

            emptyText.setVisibility(View.VISIBLE);
            AbsListView browseList = this.listView;
            if (browseList == null) {
                Checks.checkNotNull(browseList);
            }

            // 8 is View.GONE, the value the other branch uses to hide the empty text.
            browseList.setVisibility(8);
        }

        FolderBrowseAdapter adapter = this.adapter;
        if (adapter == null) {
            Checks.checkNotNull(adapter);
        }

        // Items were added after the adapter was attached, so it is told to refresh.
        adapter.notifyDataSetChanged();
        return this.root;
    }

    @Override
    public void onClick(View v) {
        Checks.checkNotNullParameter(v, "v");
        int id = v.getId();
        // Only the back button is handled; clicks from any other view are ignored.
        if (id == R.id.btn_back) {
            this.popBackStackSafely();
        }

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Checks.checkNotNullParameter(parent, "parent");
        Checks.checkNotNullParameter(view, "view");

        try {
            // position is used directly as an index into items, so items must not change between
            // listing and tap.
            File file = (File) this.items.get(position);
            Checks.checkNotNullExpressionValue(file, "items[position]");

            if (file.isFile()) {
                if (FileTypes.isAudioFile(file.getPath())) {
                    String path = file.getPath();
                    Checks.checkNotNullExpressionValue(path, "file.path");
                    // The whole items list, including folders and non-audio files, is handed over
                    // with the tapped path; analytics is logged only when playFileList reports
                    // success.
                    if (this.playFileList(path, this.items)) {
                        AnalyticsHelper logger = new AnalyticsHelper(this.getContext(), 19);
                        logger.logMusicPlay("folder");
                        return;
                    }
                }
                // Reached both for non-audio files and when playFileList returns false.
                UiHelper.showActivitySnackbarRes(this.getActivity(),
                        R.string.text_android_browse_unable_to_play, 0);
            } else {
                //if its a folder
                FileBrowseFragment frag = new FileBrowseFragment();
                Bundle args = new Bundle();
                // The child gets the folder's full path to list and its plain name as its title.
                args.putString("parent_directory" , ((File) this.items.get(position)).getPath());
                args.putString("parent_name" ,((File)this.items.get(position)).getName());
                frag.setArguments(args);
                // This fragment is passed as the parent, so nested folders stack one level per
                // tap.
                showChildFragment(this, frag, null);
            }
        } catch (Throwable e) {
            // rethrow lets any throwable, checked or not, leave the handler unchanged, and the
            // throw keyword tells the compiler this path ends.
            throw rethrow(e);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        Checks.checkNotNullParameter(parent, "parent");
        Checks.checkNotNullParameter(view, "view");
        String message;
        Object item = this.items.get(position);
        Checks.checkNotNullExpressionValue(item, "items[position]");
        File file = (File) item;

        message = file.getName();
        if (file.isFile()) {
            if (FileTypes.isAudioFile(file.getPath())) {
                String path = file.getPath();
                Checks.checkNotNullExpressionValue(path, "file.path");
                // A negative id means no song matches the path, so the picker is skipped and the
                // name is shown instead.
                long trackId = this.getSongIdFromPath(path);
                if (trackId >= 0L) {

                    FragmentActivity activity = this.getActivity();
                    ResponseParser.showPlaylistPicker(activity, trackId, 0);
                    return true;
                }
            }
        }

        // Folders, non-audio files and unmatched audio files all end here with a snackbar showing
        // the file name.
        FragmentActivity activity = this.getActivity();
        Checks.checkNotNullExpressionValue(message, "name");
        UiHelper.showActivitySnackbar(0, activity, message);
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A new top row cancels pending handler work, as in ArtistFragment.
        if (Math.abs(this.lastFirstVisible - firstVisibleItem) > 0) {
            this.lastFirstVisible = firstVisibleItem;
            Handler handler = this.handler;
            if (handler.hasMessages(0)) {
                handler.removeCallbacksAndMessages((Object) null);
            }
        }

        // scrollState 0 is AbsListView.SCROLL_STATE_IDLE; any other value means the list is
        // moving, so fast scroll is switched on once.
        if (this.scrollState != 0) {
            ListView listView = this.listView;
            if (listView == null) {
                Checks.checkNotNull(listView);
            }

            if (!listView.isFastScrollEnabled()) {
                listView = this.listView;
                if (listView == null) {
                    Checks.checkNotNull(listView);
                }

                listView.setFastScrollEnabled(true);
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.scrollState != scrollState) {
            this.scrollState = scrollState;
            Handler handler = this.handler;
            if (scrollState == 0) {
                ListView listView = this.listView;
                if (listView == null) {
                    Checks.checkNotNull(listView);
                }

                if (listView.isFastScrollEnabled()) {
                    // When scrolling settles with fast scroll on, the runnable runs after 500 ms
                    // unless the list moves again first.
                    handler.postDelayed(this.fastScrollRunnable, 500L);
                }
            } else if (handler.hasMessages(0)) {
                handler.removeCallbacksAndMessages((Object) null);
            }
        }

    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is,
        // without wrapping.
        throw (T) thrown;
    }
}
