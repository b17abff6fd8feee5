/*
 * Binds browse-list entries to inflated rows and chooses the text, icons and sub-info from the
 * entry's id string, such as Station, ShowEpisode, Dir or RSS. Station rows with an image URL take
 * their art from BitmapCache when it is there. Otherwise they show a placeholder, tag the art view
 * for a cross-fade and queue an ArtworkRequest with this adapter as its listener. onProgress then
 * rebinds the matching visible row through getView, so a bitmap that is now in BitmapCache fades
 * in. listView is captured from getView's parent, so onProgress does nothing until some row has
 * been bound.
 */
package app.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratix.av.musiccastcontroller.R;

import java.util.ArrayList;
import java.util.List;

import app.art.ArtworkRequest;
import app.art.ImageQueue;
import app.art.ProgressListener;
import app.artwork.BitmapCache;
import app.artwork.ImageLoader;
import app.browse.ListEntry2;
import app.util.AppLog;
import app.util.StringUtils;
import app.bralavio.BralavioStationInfo;

public final class ListBrowseAdapter extends ArrayAdapter implements ProgressListener {
    /**
     * When true, each position fades in from transparent the first time it is bound.
     */
    public boolean animateRows;
    /**
     * Positions that have already faded in, stored as boxed Integers and checked with contains, so
     * each position animates at most once while this list is kept.
     */
    public ArrayList animatedPositions;
    public ListView listView;
    public LayoutInflater inflater;
    /**
     * Entries are cast to ListEntry2. A null item inside an entry marks a row that is still
     * loading.
     */
    public List items;
    /**
     * Receives artwork requests for Station images that are not cached.
     */
    public ImageQueue albumArtLoader;
    public Context context;
    /**
     * Copied into each artwork request. When it equals the literal checked in getView, it selects
     * the alternative placeholder drawable.
     */
    public String sourceName;

    @Override // app.art.ProgressListener
    public final void onProgress(int position) {
        ListView contextMenu = listView;
        if (contextMenu != null && getCount() > position) {
            int min = contextMenu.getFirstVisiblePosition();
            int lastVisiblePosition = contextMenu.getLastVisiblePosition();
            View rowView = (position < min || position > lastVisiblePosition) ? null : contextMenu.getChildAt(position - min);
            if (rowView != null) {
                getView(position, rowView, contextMenu);
            }
        }
    }

    @Override // android.widget.ArrayAdapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        DetailItemViews views;
        View view2;
        String string;
        this.listView = (ListView) parent;
        // New rows look up their child views once and keep them in the row tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            view2 = inflater.inflate(R.layout.row_listbrowse_bralavio, parent, false);
            views = new DetailItemViews();
            views.title = (TextView) view2.findViewById(R.id.text1_listbrowse_row);
            views.subtitle = (TextView) view2.findViewById(R.id.text2_listbrowse_row);
            views.detail = (TextView) view2.findViewById(R.id.text3_listbrowse_row);
            views.icon = (ImageView) view2.findViewById(R.id.img_listbrowse_row_albumart);
            views.icon2 = (ImageView) view2.findViewById(R.id.img_listbrowse_row_default);
            views.icon3 = (ImageView) view2.findViewById(R.id.cmp_listbrowse_row_listarrow);
            views.layout = (LinearLayout) view2.findViewById(R.id.layout_listbrowse_subinfo);
            views.label = (TextView) view2.findViewById(R.id.text_sub1_listbrowse_row);
            views.value = (TextView) view2.findViewById(R.id.text_sub2_listbrowse_row);
            views.unit = (TextView) view2.findViewById(R.id.text_sub3_listbrowse_row);
            view2.setTag(views);
        } else {
            views = (DetailItemViews) convertView.getTag();
            view2 = convertView;
        }
        // The entry for this position. Its id string, compared below, selects how the row is laid
        // out.
        BralavioStationInfo directoryObject = ((ListEntry2) this.items.get(position)).item;

        TextView textView = views.title;
        // These are reset on every bind because a recycled row still carries the state of the
        // entry it last showed.
        views.icon3.setVisibility(8);
        ImageView imageView = views.icon;
        imageView.setImageResource(R.drawable.ic_list_contents);
        ImageView imageView2 = views.icon2;
        imageView2.setImageResource(R.drawable.ic_list_contents);

        TextView textView3 = views.subtitle;
        TextView textView2 = views.detail;
        LinearLayout linearLayout = views.layout;

        // A missing item shows a loading label in opaque dark gray (ARGB 0xFF444444) and hides
        // every secondary line. Real entries use opaque black.
        if (directoryObject == null) {
            textView.setText(R.string.text_menu_loading);
            textView.setTextColor(-12303292);
            textView3.setVisibility(8);
            textView2.setVisibility(8);
            linearLayout.setVisibility(8);
        } else {
            textView.setTextColor(-16777216);
            String str = "Station";
            String recordId = directoryObject.id;
            TextView textView4 = views.label;
            TextView textView5 = views.value;
            TextView textView6 = views.unit;

            // Station rows show region as the title; format, codec and source as the subtitle;
            // city as the detail; and website, the logo value with a kbps suffix and a star as
            // sub-info.
            if (str.equals(recordId)) {
                textView.setText(directoryObject.region);
                String frequency = directoryObject.format;
                // A null format starts the subtitle from an empty string. Codec and source are
                // appended only when they are non-null.
                if (frequency == null) {
                    string = "";
                } else {
                    string = frequency;
                }
                String type = directoryObject.codec;
                String borderAttr = string;
                if (type != null) {
                    borderAttr = StringUtils.buildWith(string, ", ").append(type).toString();
                }
                String elementCount = directoryObject.source;
                if (elementCount != null) {
                    string = StringUtils.appendAll(StringUtils.buildWith(borderAttr, " ("), elementCount, ")");
                } else {
                    string = borderAttr;
                }
                textView3.setText(string);
                textView2.setText(directoryObject.city);
                String label2 = directoryObject.website;
                if (label2 != null) {
                    textView4.setText(label2);
                } else {
                    textView4.setText("");
                }
                if (directoryObject.logo != null) {
                    textView5.setText(directoryObject.logo + "kbps");
                } else {
                    textView5.setText("");
                }
                textView5.setVisibility(0);
                // The star shows only when frequency contains RemoveFavs. Otherwise it is
                // INVISIBLE, so the row layout keeps its space.
                if (directoryObject.frequency != null && directoryObject.frequency.contains("RemoveFavs")) {
                    textView6.setText("★");
                    textView6.setVisibility(0);
                } else {
                    textView6.setVisibility(4);
                }
                textView3.setVisibility(0);
                textView2.setVisibility(0);
                linearLayout.setVisibility(0);
                // The station's art URL is read from language. A null URL resets the art view to
                // the plain list icon and hides the placeholder view.
                String imageUrl = directoryObject.language;
                if (imageUrl != null) {
                    AppLog.log("setAlbumArt ".concat(imageUrl));
                    // An empty URL only clears the cross-fade tag and keeps the list icon set
                    // above.
                    if (imageUrl.length() > 0) {
                        ArrayList loadingKeys = ImageLoader.loadingKeys;
                        Bitmap bitmap = BitmapCache.get(imageUrl);
                        String str3 = this.sourceName;
                        // With cached art, a tagged view (marked when a placeholder was shown)
                        // fades the placeholder out over the art. An untagged view shows the art
                        // directly and hides the placeholder.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);

                            Object tag = imageView.getTag();
                            if (tag != null) {
                                int i11;
                                // The tag is cleared first so that later rebinds of this row do
                                // not repeat the fade.
                                imageView.setTag(null);
                                if ("pandora".equals(str3)) {
                                    i11 = R.drawable.ic_noalbumart_for_pandora;
                                } else {
                                    i11 = R.drawable.ic_list_contents;
                                }
                                imageView2.setImageResource(i11);
                                imageView2.setVisibility(0);
                                Context context = this.context;
                                imageView2.startAnimation((AnimationSet) AnimationUtils.loadAnimation(context, R.anim.fade_out));
                                imageView.startAnimation((AnimationSet) AnimationUtils.loadAnimation(context, R.anim.fade_in));
                            } else {
                                imageView2.setVisibility(8);
                                imageView.clearAnimation();
                            }
                        } else {
                            // With no cached art, the row shows the placeholder, marks the view
                            // for a cross-fade and queues a request keyed by position, so
                            // onProgress can find the row again.
                            int i12;
                            if ("pandora".equals(str3)) {
                                i12 = R.drawable.ic_noalbumart_for_pandora;
                            } else {
                                i12 = R.drawable.ic_list_contents;
                            }
                            imageView.setImageResource(i12);
                            imageView.setTag("need_cross_fade");
                            ArtworkRequest artworkRequest = new ArtworkRequest(position, imageUrl);
                            artworkRequest.stationId = str3;
                            artworkRequest.listener = this;
                            this.albumArtLoader.enqueue(artworkRequest);
                        }
                    } else {
                        imageView.setTag(null);
                    }
                } else {
                    imageView.clearAnimation();
                    imageView.setImageResource(R.drawable.ic_list_contents);
                    imageView.setTag(null);
                    imageView2.clearAnimation();
                    imageView2.setVisibility(8);
                }
            } else {
                // Episode rows show album as the title, track as the subtitle (or title when track
                // is null or empty), category and source as the detail, and duration as sub-info.
                // The value field is hidden.
                if ("ShowEpisode".equals(directoryObject.id)) {
                    textView.setText(directoryObject.album);
                    String str5 = directoryObject.track;
                    if (str5 == null || str5.equals("")) {
                        textView3.setText(directoryObject.title);
                    } else {
                        textView3.setText(directoryObject.track);
                    }
                    String str6 = "";
                    if (directoryObject.category != null) {
                        str6 = StringUtils.appendAll(new StringBuilder(), directoryObject.category, ", ");
                    }
                    if (directoryObject.source != null) {
                        string = StringUtils.appendAll(StringUtils.buildWith(str6, " ("), directoryObject.source, ")");
                    } else {
                        string = str6;
                    }
                    textView2.setText(string);
                    String str7 = directoryObject.duration;
                    if (str7 != null) {
                        textView4.setText(str7);
                    } else {
                        textView4.setText("");
                    }

                    textView5.setVisibility(4);

                    if (directoryObject.frequency != null && directoryObject.frequency.contains("RemoveFavs")) {
                        textView6.setText("★");
                        textView6.setVisibility(0);
                    } else {
                        textView6.setVisibility(4);
                    }
                    textView3.setVisibility(0);
                    textView2.setVisibility(0);
                    linearLayout.setVisibility(0);

                    imageView2.clearAnimation();
                    imageView2.setVisibility(8);
                    imageView.clearAnimation();
                    imageView.setImageResource(R.drawable.ic_list_contents);
                } else if ("ShowOnDemand".equals(directoryObject.id)
                        || "Dir".equals(directoryObject.id)
                        || "Previous".equals(directoryObject.id)) {
                    // Folder-like entries show only a title and the folder icon. Previous gets the
                    // fixed label Back.
                    if ("ShowOnDemand".equals(directoryObject.id)) {
                        textView.setText(directoryObject.network);
                    } else if ("Dir".equals(directoryObject.id)) {
                        textView.setText(directoryObject.url);
                    } else {
                        textView.setText("Back");
                    }
                    textView3.setVisibility(8);
                    textView2.setVisibility(8);
                    linearLayout.setVisibility(8);
                    imageView2.clearAnimation();
                    imageView2.setVisibility(8);
                    imageView.clearAnimation();
                    imageView.setImageResource(R.drawable.ic_list_folder);
                } else if ("Display".equals(directoryObject.id)) {
                    textView.setText(directoryObject.description);

                    textView3.setVisibility(8);
                    textView2.setVisibility(8);
                    linearLayout.setVisibility(8);
                    imageView2.clearAnimation();
                    imageView2.setVisibility(8);
                    imageView.clearAnimation();
                    imageView.setImageResource(R.drawable.ic_list_contents);
                } else if ("RSS".equals(directoryObject.id)) {
                    textView.setText(directoryObject.url);

                    textView3.setText(directoryObject.updated);
                    textView3.setVisibility(0);
                    textView2.setVisibility(8);
                    linearLayout.setVisibility(8);
                    imageView2.clearAnimation();
                    imageView2.setVisibility(8);
                    imageView.clearAnimation();
                    imageView.setImageResource(R.drawable.ic_list_folder);
                } else {
                    textView.setText(" ");
                    textView3.setVisibility(8);
                    textView2.setVisibility(8);
                    linearLayout.setVisibility(8);
                    imageView2.clearAnimation();
                    imageView2.setVisibility(8);
                    imageView.clearAnimation();
                    imageView.setImageResource(R.drawable.ic_list_folder);
                }
                // Non-station rows never wait for art, so any cross-fade tag left over from a
                // recycled station row is dropped.
                imageView.setTag(null);
            }
        }

        // The whole row fades from alpha 0 to 1 over 300 ms.
        if (this.animateRows) {

            if (!this.animatedPositions.contains(Integer.valueOf(position))) {
                this.animatedPositions.add(Integer.valueOf(position));

                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view2, "alpha", new float[]{0.0f, 1.0f});
                objectAnimator.setDuration(300L);
                objectAnimator.start();
            }
        }

        return view2;
    }

    /**
     * Only forwards to ArrayAdapter. inflater, items, albumArtLoader, context and
     * animatedPositions are not set here and must be assigned before getView runs.
     */
    public ListBrowseAdapter(Context context, int i, List list) {
        super(context, i, list);
    }
}
