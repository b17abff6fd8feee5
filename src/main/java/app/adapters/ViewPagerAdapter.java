/*
 * PagerAdapter over a caller-filled list of prebuilt views. instantiateItem adds the view at the
 * given position to the container and returns it as the page key. destroyItem removes that view
 * again, and isViewFromObject compares the two by identity.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import app.rooms.Checks;

import java.util.ArrayList;

public final class ViewPagerAdapter extends PagerAdapter {
    public final ArrayList views = new ArrayList();

    @Override
    public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        Checks.checkParameter(viewGroup, "container");
        Checks.checkParameter(obj, "object");
        viewGroup.removeView((View) obj);
    }

    @Override
    public final int getCount() {
        return this.views.size();
    }

    @Override
    public final int getItemPosition(Object obj) {
        Checks.checkParameter(obj, "object");
        // Returning POSITION_NONE (-2) for every page makes notifyDataSetChanged rebuild all
        // pages, so changes to the views list show up.
        return -2;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        Checks.checkParameter(viewGroup, "container");
        View view = (View) this.views.get(i);
        viewGroup.addView(view);
        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        Checks.checkParameter(view, "view");
        Checks.checkParameter(obj, "object");
        return view == ((View) obj);
    }
}
