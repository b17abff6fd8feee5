/*
 * Holds references to the views of a player or track row and, from the room-list comment onward,
 * of a room list cell, so one holder type can carry either layout. Nothing in the class assigns a
 * field, so each one starts null and has no behaviour of its own.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dalratix.av.musiccastcontroller.views.PlayIndicatorView;

public final class PlayerRowHolder {
    public TextView extraText;
    public CardView card;
    public View container;
    public View actionArea;
    public LinearLayout infoRow;
    public TextView subtitle;
    public View divider;
    public ImageView artwork;
    public PlayIndicatorView playIndicator;
    public View ripple;
    public TextView trackTitle;
    public TextView artistName;
    public View favoriteArea;
    public ImageView favoriteIcon;
    public View menuArea;
    public ImageView menuIcon;
    public View checkArea;
    public ImageView checkIcon;
    public View separator1;
    public View separator2;
    public View separator3;
    public View separator4;
    public TextView albumText;
    public TextView durationText;
    public TextView countText;
    public TextView indexText;
    public TextView badgeText;
    // Room list cells (RoomListAdapter)
    public View link;
    public LinearLayout nowPlaying;
    public View muteIcon;
    public View clickMask;
    public ImageView serviceIcon;
    public View powerArea;
    public ImageView powerIcon;
    public View linkArea;
    public ImageView linkIcon;
    public View progress;
    public View clientsBase;
    public View clients1;
    public View clients2;
    public TextView clientsText1;
    public TextView clientsText2;
    public TextView clientsText3;
    public TextView clientsText4;
    public TextView clientsText5;
    public TextView clientsText6;
}
