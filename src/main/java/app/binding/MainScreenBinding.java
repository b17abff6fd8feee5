/*
 * Binds one of two unrelated main screen layouts into a single set of fields. The first is a
 * ConstraintLayout screen with an app bar, collapsing toolbar and nested scroll; the second is
 * built from LinearLayouts, a ScrollView, a switch and plain text views. The fields use broad
 * types (View, ViewGroup, Object) so that either constructor's views fit. Field names match the
 * first layout only, so code that reads them must know which constructor produced the binding.
 */
package app.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.imageview.ShapeableImageView;


public final class MainScreenBinding {
    /**
     * Receives a ConstraintLayout from the first constructor and the LinearLayout ll2 from the
     * second, so it is typed as ViewGroup.
     */
    public final ViewGroup rootLayout;
    public final LinearLayout appBar;
    public final ImageView imgClock;
    public final ImageView imgAlert;
    /**
     * imgSleep, imgVideo and imgIcon are plain View fields because the second constructor stores
     * LinearLayouts in them.
     */
    public final View imgSleep;
    public final View imgVideo;
    public final View imgIcon;
    public final LinearLayout layoutMain;
    public final LinearLayout layoutSub;
    public final FrameLayout layoutMainF1;
    public final FrameLayout layoutMainF2;
    /**
     * The body, footer and header receive ConstraintLayout, CoordinatorLayout and
     * LinearLayoutCompat from the first constructor and LinearLayouts from the second, so only
     * ViewGroup methods are available without a cast.
     */
    public final ViewGroup layoutMainBody;
    public final ViewGroup layoutMainFooter;
    public final ViewGroup layoutMainHeader;
    /**
     * rcvCover, rcvSource and sw hold unrelated classes depending on the constructor. They get
     * ShapeableImageView, FrameLayout and NestedScrollView from the first, and LinearLayout,
     * SwitchCompat and TextView from the second.
     */
    public final View rcvCover;
    public final ViewGroup rcvInfo;
    public final View rcvSource;
    public final View sw;
    public final TextView txtClock;
    public final TextView txtMenu;
    public final TextView txtPresets;
    public final TextView txtSource;
    public final TextView txtUHQ;
    public final TextView txtZone2;
    public final TextView txtZone4;
    public final TextView txtZone5;
    /**
     * Typed as Object so the first constructor can store Toolbar, CollapsingToolbarLayout and
     * FrameLayout here while the second stores its untyped include1, include2 and mainBinding.
     * Check the runtime type before casting.
     */
    public final Object toolbar;
    public final Object collapsingToolbarLayout;
    public final Object innerFrameLayout;

    /**
     * First layout: each argument goes into the field of the matching name, except that
     * appBarLayout goes to appBar and frameLayout goes to innerFrameLayout.
     */
    public MainScreenBinding(
            ConstraintLayout rootLayout, AppBarLayout appBarLayout, ImageView imgClock, ImageView imgAlert, 
            ImageView imgSleep, ImageView imgVideo, ImageView imgIcon, LinearLayout layoutMain, LinearLayout layoutSub, 
            FrameLayout layoutMainF1, FrameLayout layoutMainF2, ConstraintLayout layoutMainBody, CoordinatorLayout layoutMainFooter, 
            LinearLayoutCompat layoutMainHeader, ShapeableImageView rcvCover, ConstraintLayout rcvInfo, 
            FrameLayout rcvSource, NestedScrollView sw, TextView txtClock, TextView txtMenu, 
            TextView txtPresets, TextView txtSource, TextView txtUHQ, TextView txtZone2, 
            TextView txtZone4, TextView txtZone5, Toolbar toolbar, CollapsingToolbarLayout collapsingToolbarLayout, FrameLayout frameLayout) {
        this.rootLayout = rootLayout;
        this.appBar = appBarLayout;
        this.imgClock = imgClock;
        this.imgAlert = imgAlert;
        this.imgSleep = imgSleep;
        this.imgVideo = imgVideo;
        this.imgIcon = imgIcon;
        this.layoutMain = layoutMain;
        this.layoutSub = layoutSub;
        this.layoutMainF1 = layoutMainF1;
        this.layoutMainF2 = layoutMainF2;
        this.layoutMainBody = layoutMainBody;
        this.layoutMainFooter = layoutMainFooter;
        this.layoutMainHeader = layoutMainHeader;
        this.rcvCover = rcvCover;
        this.rcvInfo = rcvInfo;
        this.rcvSource = rcvSource;
        this.sw = sw;
        this.txtClock = txtClock;
        this.txtMenu = txtMenu;
        this.txtPresets = txtPresets;
        this.txtSource = txtSource;
        this.txtUHQ = txtUHQ;
        this.txtZone2 = txtZone2;
        this.txtZone4 = txtZone4;
        this.txtZone5 = txtZone5;
        this.toolbar = toolbar;
        this.collapsingToolbarLayout = collapsingToolbarLayout;
        this.innerFrameLayout = frameLayout;
    }

    /**
     * Second layout: arguments are assigned by position, not by meaning. The outer rootView
     * becomes layoutMain, ll2 becomes rootLayout, the ScrollView sv becomes rcvInfo and txt9
     * becomes sw, so rely on this mapping rather than on field names.
     */
    public MainScreenBinding(
            LinearLayout rootView, LinearLayout ll1, LinearLayout ll2, ImageView imgCast, ImageView imgNettune, 
            LinearLayout ll3, LinearLayout ll4, LinearLayout ll5, LinearLayout ll6, LinearLayout ll7, 
            LinearLayout ll8, FrameLayout fl1, LinearLayout ll9, LinearLayout ll10, FrameLayout fl2, 
            ScrollView sv, SwitchCompat sc, TextView txt1, TextView txt2, TextView txt3, 
            TextView txt4, TextView txt5, TextView txt6, TextView txt7, TextView txt8, 
            TextView txt9, Object include1, Object include2, Object mainBinding) {
        this.layoutMain = rootView;
        this.layoutSub = ll1;
        this.rootLayout = ll2;
        this.imgClock = imgCast;
        this.imgAlert = imgNettune;
        this.appBar = ll3;
        this.imgSleep = ll4;
        this.imgVideo = ll5;
        this.imgIcon = ll6;
        this.layoutMainBody = ll7;
        this.layoutMainFooter = ll8;
        this.layoutMainF1 = fl1;
        this.layoutMainHeader = ll9;
        this.rcvCover = ll10;
        this.layoutMainF2 = fl2;
        this.rcvInfo = sv;
        this.rcvSource = sc;
        this.txtClock = txt1;
        this.txtMenu = txt2;
        this.txtPresets = txt3;
        this.txtSource = txt4;
        this.txtUHQ = txt5;
        this.txtZone2 = txt6;
        this.txtZone4 = txt7;
        this.txtZone5 = txt8;
        this.sw = txt9;
        this.toolbar = include1;
        this.collapsingToolbarLayout = include2;
        this.innerFrameLayout = mainBinding;
    }
}
