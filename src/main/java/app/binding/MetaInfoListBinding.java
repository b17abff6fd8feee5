/*
 * Inflates the metadata list screen and binds its views, failing fast if any required child is
 * absent. inflate looks up fourteen ids in a fixed order, descending one nesting level per
 * successful lookup. Before each null check it records the id being checked, so the first missing
 * view falls through to a NullPointerException that names that id. Two of the looked-up containers
 * are only required to exist and are not kept.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalratix.av.musiccastcontroller.R;

import app.views.ViewFinder;

public final class MetaInfoListBinding {

    public final LinearLayout rootView;

    public final ImageView btnBack;
    public final ImageView btnClose;
    /**
     * Filled from the view with id btn_listview_ixdavan_option.
     */
    public final ImageView btnListgracenote;
    public final ListView listView;
    public final TextView listTitle;
    public final TextView metaArtist;
    public final ImageView imgList;
    public final TextView metaYear;
    public final LinearLayout metaInfo;
    public final TextView metaSongs;
    public final TextView textNoContent;
    public final ScrollView scroll;

    public MetaInfoListBinding(
            LinearLayout rootView,
            ImageView btnBack,
            ImageView btnClose,
            ImageView btnListgracenote,
            ImageView imgList,
            LinearLayout metaInfo,
            ListView listView,
            ScrollView scroll,
            TextView metaArtist,
            TextView metaSongs,
            TextView metaYear,
            TextView textNoContent,
            TextView listTitle) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnClose = btnClose;
        this.btnListgracenote = btnListgracenote;
        this.listView = listView;
        this.imgList = imgList;
        this.metaArtist = metaArtist;
        this.metaYear = metaYear;
        this.listTitle = listTitle;
        this.textNoContent = textNoContent;
        this.metaSongs = metaSongs;
        this.metaInfo = metaInfo;
        this.scroll = scroll;
    }

    public static MetaInfoListBinding inflate(LayoutInflater inflater) {
        // With a null root and attachToParent false, inflate returns the layout's own root without
        // a parent. That root is later cast to LinearLayout.
        View view = inflater.inflate(R.layout.fragment_listview_with_metainfo, null, false);
        int id = R.id.btn_back;
        ImageView btnBack = (ImageView) ViewFinder.findChildViewById(view, R.id.btn_back);
        // metaInfoId always holds the id of the lookup in progress. Whichever check fails first
        // leaves its id here for the error message.
        int metaInfoId = id;
        if (btnBack != null) {
            metaInfoId = R.id.btn_close;
            ImageView btnClose = (ImageView) ViewFinder.findChildViewById(view, R.id.btn_close);
            if (btnClose != null) {
                metaInfoId = R.id.btn_listview_ixdavan_option;
                ImageView btnIxdavan = (ImageView) ViewFinder.findChildViewById(view, R.id.btn_listview_ixdavan_option);
                if (btnIxdavan != null) {
                    metaInfoId = R.id.img_listbrowse_metainfo;
                    ImageView imgList = (ImageView) ViewFinder.findChildViewById(view, R.id.img_listbrowse_metainfo);
                    if (imgList != null) {
                        metaInfoId = R.id.layout_list_header;
                        // layout_list_header must be present, but it is not stored in the binding.
                        if (((FrameLayout) ViewFinder.findChildViewById(view, R.id.layout_list_header)) != null) {
                            metaInfoId = R.id.layout_listview_metainfo;
                            LinearLayout metaInfo = (LinearLayout) ViewFinder.findChildViewById(view, R.id.layout_listview_metainfo);
                            if (metaInfo != null) {
                                ListView listView = (ListView) ViewFinder.findChildViewById(view, R.id.listView1);
                                // Here the id is recorded after the lookup but still before the
                                // null check, so a missing listView1 is still reported correctly.
                                metaInfoId = R.id.listView1;
                                if (listView != null) {
                                    metaInfoId = R.id.progress_tablet_listbrowse;
                                    // progress_tablet_listbrowse is required but, like the list
                                    // header, not kept.
                                    if (((FrameLayout) ViewFinder.findChildViewById(view, R.id.progress_tablet_listbrowse)) != null) {
                                        metaInfoId = R.id.scrollView1;
                                        ScrollView scroll = (ScrollView) ViewFinder.findChildViewById(view, R.id.scrollView1);
                                        if (scroll != null) {
                                            metaInfoId = R.id.text_listbrowse_metainfo_artist;
                                            TextView metaArtist = (TextView) ViewFinder.findChildViewById(view, R.id.text_listbrowse_metainfo_artist);
                                            if (metaArtist != null) {
                                                metaInfoId = R.id.text_listbrowse_metainfo_songs;
                                                TextView metaSongs = (TextView) ViewFinder.findChildViewById(view, R.id.text_listbrowse_metainfo_songs);
                                                if (metaSongs != null) {
                                                    metaInfoId = R.id.text_listbrowse_metainfo_year;
                                                    TextView metaYear = (TextView) ViewFinder.findChildViewById(view, R.id.text_listbrowse_metainfo_year);
                                                    if (metaYear != null) {
                                                        metaInfoId = R.id.text_listbrowse_no_contents;
                                                        TextView textNoContent = (TextView) ViewFinder.findChildViewById(view, R.id.text_listbrowse_no_contents);
                                                        if (textNoContent != null) {
                                                            metaInfoId = R.id.title_listbrowse;
                                                            TextView listTitle = (TextView) ViewFinder.findChildViewById(view, R.id.title_listbrowse);
                                                            if (listTitle != null) {
                                                                // Reached only when all fourteen lookups return
                                                                // non-null. If the inflated root is not a
                                                                // LinearLayout, the cast throws ClassCastException.
                                                                return new MetaInfoListBinding((LinearLayout) view, btnBack, btnClose, btnIxdavan, imgList, metaInfo, listView, scroll, metaArtist, metaSongs, metaYear, textNoContent, listTitle);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its package:type/name form. For example, a
        // missing title_listbrowse yields a message ending in id/title_listbrowse.
        String missingId = view.getResources().getResourceName(metaInfoId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
