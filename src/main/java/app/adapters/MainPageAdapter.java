/*
 * Pages a fixed list of fragments in a ViewPager, adding and removing them through fragment
 * transactions and keeping the saved state of removed pages so they can be rebuilt. The pager
 * calls startUpdate, then instantiateItem and destroyItem, which queue work on one shared pending
 * transaction, then finishUpdate, which commits it at once. mFragments caches the live fragment
 * per position and mSavedStates the saved state per position; both are padded with nulls as
 * needed. saveState and restoreState write both into a Bundle and read them back.
 */
package app.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.reporting.LocationPrefs;
import app.rooms.Checks;

public final class MainPageAdapter extends PagerAdapter {
    private static final String TAG = "FragmentStatePagerAdapt";
    /**
     * Pending transaction shared by instantiateItem and destroyItem. It is created on demand, then
     * committed and cleared in finishUpdate.
     */
    public FragmentTransaction currentTransaction = null;
    /**
     * The page whose menu and user-visible hint are on, or null when there is none.
     */
    public Fragment currentPrimary = null;
    /**
     * True while finishUpdate is committing, so a re-entrant call does not commit again.
     */
    public boolean isTransactionActive;
    public String[] mTitles;
    /**
     * The page fragments, one per position; the list size is the page count.
     */
    public final List mTabs;
    /**
     * Saved state per position, written by destroyItem, with null where there is none.
     */
    public final ArrayList mSavedStates = new ArrayList();
    /**
     * Fragment currently added at each position, with null where the page was destroyed or never
     * created.
     */
    public final ArrayList mFragments = new ArrayList();
    public final FragmentManager fragmentManager;
    /**
     * The same manager as fragmentManager; destroyItem uses this field for its immediate removal.
     */
    public final FragmentManager mFragmentManager;

    public MainPageAdapter(FragmentManager fm, List fragments) {
        mTabs = fragments;
        fragmentManager = fm;
        mFragmentManager = fm;
        // The default titles cover two pages. With more fragments than titles, getPageTitle throws
        // an index error unless setTitles is called first.
        mTitles = new String[]{"Song Select", "Bookmarks"};
    }

    /** The page fragments, in page order (the list the adapter was built with). */
    @SuppressWarnings("unchecked")
    public final List<Fragment> getPages() {
        return (List<Fragment>) mTabs;
    }

    /** The tab titles, one per page. */
    public final String[] getTitles() {
        return mTitles;
    }

    public final void setTitles(String[] titles) {
        mTitles = titles;
    }

    @Override
    public final int getCount() {
        return mTabs.size();
    }

    @Override
    public final int getItemPosition(Object obj) {
        Checks.checkNotNullParameter(obj, "object");
        // -1 is PagerAdapter.POSITION_UNCHANGED, so on notifyDataSetChanged the pager keeps every
        // page where it is instead of recreating it.
        return -1;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // The position indexes mTitles directly, so the titles array needs at least getCount()
        // entries.
        return mTitles[position];
    }

    @Override
    public final void startUpdate(ViewGroup container) {
        // -1 is View.NO_ID. Fragments are added by container id, so a pager without an id cannot
        // hold them.
        if (container.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Fragment cached;

        // A fragment already cached for this position is returned without touching the
        // transaction, so a live page is never added twice.
        if (mFragments.size() > position && (cached = (Fragment) mFragments.get(position)) != null) {
            return cached;
        }
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // The same fragment object from mTabs is reused each time this page is created; no new
        // instance is made.
        Fragment fragment = (Fragment) mTabs.get(position);
        // Saved state that destroyItem left for this position is applied before the fragment is
        // added again.
        if (mSavedStates.size() > position) {
            Fragment.SavedState savedState = (Fragment.SavedState) mSavedStates.get(position);
            if (savedState != null) {
                // Throws "Fragment already added" when the fragment has a manager already.
                fragment.setInitialSavedState(savedState);
            }
        }
        // Pads with nulls so set(position) is in range. For example, position 3 on an empty list
        // adds four nulls.
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        // A new page starts hidden; setPrimaryItem later turns on only the current one.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.set(position, fragment);
        // The add is only queued here; finishUpdate commits it.
        currentTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int i, Object obj) {
        Checks.checkNotNullParameter(container, "container");
        Checks.checkNotNullParameter(obj, "object");
        Fragment fragment = (Fragment) obj;
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Pads mSavedStates so index i can be set, the same way instantiateItem pads mFragments.
        while (mSavedStates.size() <= i) {
            mSavedStates.add(null);
        }
        ArrayList savedStates = mSavedStates;
        Fragment.SavedState state;
        // State is captured only when the fragment is added; the manager throws when it does not
        // hold this exact fragment. A null entry means the page is rebuilt without saved state.
        if (fragment.isAdded()) {
            state = fragmentManager.saveFragmentInstanceState(fragment);
        } else {
            state = null;
        }
        savedStates.set(i, state);
        // Clearing the cache slot makes the next instantiateItem for i rebuild the page from its
        // saved state.
        mFragments.set(i, null);
        currentTransaction.remove(fragment);
        // Dropping the primary reference makes setPrimaryItem treat this fragment as new if it
        // becomes primary again.
        if (fragment.equals(currentPrimary)) {
            currentPrimary = null;
        }
        LocationPrefs.checkMessage("MainPageAdapter destroyItem position=" + i + "  object=" + obj);
        // A second transaction removes the fragment at once, allowing state loss, instead of
        // waiting for finishUpdate to commit the shared one.
        if (obj instanceof Fragment) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitNowAllowingStateLoss();
        }
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object obj) {
        Fragment fragment = (Fragment) obj;
        Fragment previous = currentPrimary;
        // Flags change only when the primary page changes, and the previous page is hidden before
        // the new one is shown.
        if (fragment != previous) {
            if (previous != null) {
                previous.setMenuVisibility(false);
                previous.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimary = fragment;
        }
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        FragmentTransaction transaction = currentTransaction;
        if (transaction != null) {
            // When a commit is already running, the pending transaction is dropped without a
            // second commit. The finally block resets the flag even if the commit throws.
            if (!isTransactionActive) {
                try {
                    isTransactionActive = true;
                    transaction.commitNowAllowingStateLoss();
                } finally {
                    isTransactionActive = false;
                }
            }
            currentTransaction = null;
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        // A view belongs to the page whose fragment's getView() returns that exact view.
        return ((Fragment) obj).getView() == view;
    }

    @Override
    public final Parcelable saveState() {
        Bundle newBundle = null;
        // The states array is written only when some position has an entry. The result is null
        // when there are no states and no added fragments.
        if (mSavedStates.size() > 0) {
            newBundle = new Bundle();
            Fragment.SavedState[] states = new Fragment.SavedState[mSavedStates.size()];
            mSavedStates.toArray(states);
            newBundle.putParcelableArray("states", states);
        }
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = (Fragment) mFragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                if (newBundle == null) {
                    newBundle = new Bundle();
                }
                // Keys are "f" plus the position, for example "f2" for page 2; restoreState parses
                // this back.
                String key = "f" + i;
                // The manager throws when the fragment is not currently in it.
                fragmentManager.putFragment(newBundle, key, fragment);
            }
        }
        return newBundle;
    }

    @Override
    public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        // A null parcel leaves both caches untouched.
        if (parcelable != null) {
            Bundle bundle = (Bundle) parcelable;
            bundle.setClassLoader(classLoader);
            Parcelable[] parcelables = bundle.getParcelableArray("states");
            // Both caches are emptied before the refill, so positions missing from the bundle come
            // back with nothing cached.
            mSavedStates.clear();
            mFragments.clear();
            if (parcelables != null) {
                for (int i = 0; i < parcelables.length; i++) {
                    mSavedStates.add((Fragment.SavedState) parcelables[i]);
                }
            }
            for (String str : bundle.keySet()) {
                if (str.startsWith("f")) {
                    // Strips the "f" prefix, so key "f2" restores into index 2. The "states" key
                    // never matches because it does not start with "f".
                    int parseInt = Integer.parseInt(str.substring(1));
                    // The manager throws when the stored fragment no longer exists.
                    Fragment fragment = fragmentManager.getFragment(bundle, str);
                    if (fragment != null) {
                        while (mFragments.size() <= parseInt) {
                            mFragments.add(null);
                        }
                        // Restored pages start with their menu hidden until setPrimaryItem picks
                        // the current one.
                        fragment.setMenuVisibility(false);
                        mFragments.set(parseInt, fragment);
                    } else {
                        Log.w(TAG, "Bad fragment at key ".concat(str));
                    }
                }
            }
        }
    }
}
