package app.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment$SavedState;

import java.util.ArrayList;
import java.util.List;

import app.pager.PagerAdapterBase;
import app.reporting.LocationPrefs;
import app.rooms.Checks;
import app.text.StringUtils;

/**
 * Pager adapter over a fixed list of fragments. Per position it keeps one saved state and one live
 * fragment. Page adds and removes between startUpdate and finishUpdate go into one shared pending
 * transaction.
 */
public final class MainPageAdapter extends PagerAdapterBase {
    private static final String TAG = "FragmentStatePagerAdapt";
    public androidx.fragment.app.a_2 currentTransaction = null;
    public androidx.fragment.app.q_2 currentPrimary = null;
    public boolean isTransactionActive;
    public String[] mTitles;
    public final List mTabs;
    public final ArrayList mSavedStates = new ArrayList();
    public final ArrayList mFragments = new ArrayList();
    public final androidx.fragment.app.h0_2 fragmentManager;
    public final androidx.fragment.app.h0_2 mFragmentManager;

    public MainPageAdapter(androidx.fragment.app.h0_2 fm, List fragments) {
        mTabs = fragments;
        fragmentManager = fm;
        mFragmentManager = fm;
        // Titles are indexed by position, so getPageTitle throws ArrayIndexOutOfBoundsException
        // once the tab list has more than these two entries.
        mTitles = new String[]{"Song Select", "Bookmarks"};
    }

    @Override
    public final int getCount() {
        return mTabs.size();
    }

    @Override
    public final int getItemPosition(Object obj) {
        Checks.checkNotNullParameter(obj, "object");
        // Every object gets the same result, -1, after the non-null check.
        return -1;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public final void startUpdate(ViewGroup container) {
        // Pages are added to the container by its id, so a container without an id (View.NO_ID,
        // -1) cannot host them.
        if (container.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        androidx.fragment.app.q_2 cached;

        // A live fragment already cached for this position is returned as is, and no transaction
        // is opened.
        if (mFragments.size() > position && (cached = (androidx.fragment.app.q_2) mFragments.get(position)) != null) {
            return cached;
        }
        // The transaction is created lazily and shared by instantiateItem and destroyItem until
        // finishUpdate commits it.
        if (currentTransaction == null) {
            fragmentManager.getClass();
            currentTransaction = new androidx.fragment.app.a_2(fragmentManager);
        }

        androidx.fragment.app.q_2 fragment = (androidx.fragment.app.q_2) mTabs.get(position);
        // Saved state exists only for positions that destroyItem stored. It has to be applied
        // before the fragment is added, hence the throw.
        if (mSavedStates.size() > position) {
            Fragment$SavedState savedState = (Fragment$SavedState) mSavedStates.get(position);
            if (savedState != null) {
                if (fragment.D != null) {
                    throw new IllegalStateException("Fragment already added");
                }
                Bundle state = savedState.l;
                fragment.m = state == null ? null : state;
            }
        }
        // Pads with nulls so set(position) is valid. For example, size 0 and position 2 gives
        // three slots.
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        if (fragment.N) {
            fragment.N = false;
        }
        // New pages start out as non-primary; setPrimaryItem flips only the chosen one.
        fragment.r0(false);
        mFragments.set(position, fragment);
        currentTransaction.e(container.getId(), fragment, null, 1);
        return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int i, Object obj) {
        Checks.checkNotNullParameter(container, "container");
        Checks.checkNotNullParameter(obj, "object");
        androidx.fragment.app.q_2 fragment = (androidx.fragment.app.q_2) obj;
        if (currentTransaction == null) {
            fragmentManager.getClass();
            currentTransaction = new androidx.fragment.app.a_2(fragmentManager);
        }
        // Same padding as in instantiateItem, so set(i) below cannot go out of bounds.
        while (mSavedStates.size() <= i) {
            mSavedStates.add(null);
        }
        ArrayList savedStates = mSavedStates;
        Fragment$SavedState state;
        // State is captured only when the check passes and the manager holds this exact fragment
        // under its key. A null entry means the page is rebuilt without saved state.
        if (fragment.Q()) {
            androidx.fragment.app.h0_2 manager = fragmentManager;
            manager.getClass();
            String who = fragment.q;
            androidx.fragment.app.k0_2 stateManager = (androidx.fragment.app.k0_2) manager.c.b.get(who);
            if (stateManager == null || !stateManager.c.equals(fragment)) {
                manager.e0(new IllegalStateException(StringUtils.concat("Fragment ", fragment, " is not currently in the FragmentManager")));
                // This is reached only if the call above returns; throw null then raises
                // NullPointerException.
                throw null;
            }
            Bundle bundle;
            if (stateManager.c.l > -1 && (bundle = stateManager.o()) != null) {
                state = new Fragment$SavedState(bundle);
            } else {
                state = null;
            }
        } else {
            state = null;
        }
        savedStates.set(i, state);
        // Clears the live slot so instantiateItem does not hand back the destroyed fragment.
        mFragments.set(i, null);
        currentTransaction.i(fragment);
        // Forgets the primary page so setPrimaryItem never unmarks a removed fragment.
        if (fragment.equals(currentPrimary)) {
            currentPrimary = null;
        }
        LocationPrefs.checkMessage("MainPageAdapter destroyItem position=" + i + "  object=" + obj);
        // Besides the shared pending transaction, a second transaction on the same manager is
        // built for this fragment and run right away.
        if (obj instanceof androidx.fragment.app.q_2) {
            androidx.fragment.app.h0_2 manager2 = mFragmentManager;
            manager2.getClass();
            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager2);
            transaction.i(fragment);
            transaction.d(false);
        }
    }

    @Override
    public final void setPrimaryItem(Object obj) {
        androidx.fragment.app.q_2 fragment = (androidx.fragment.app.q_2) obj;
        androidx.fragment.app.q_2 previous = currentPrimary;
        // Compares by identity, so passing the current primary again does nothing. The previous
        // page is unmarked before the new one is marked.
        if (fragment != previous) {
            if (previous != null) {
                if (previous.N) {
                    previous.N = false;
                }
                previous.r0(false);
            }
            if (!fragment.N) {
                fragment.N = true;
            }
            fragment.r0(true);
            currentPrimary = fragment;
        }
    }

    @Override
    public final void finishUpdate() {
        androidx.fragment.app.a_2 transaction = currentTransaction;
        if (transaction != null) {
            // While a commit is running, a nested call skips committing but still drops the
            // pending transaction below.
            if (!isTransactionActive) {
                try {
                    isTransactionActive = true;
                    if (transaction.g) {
                        throw new IllegalStateException("This transaction is already being added to the back stack");
                    }
                    transaction.h = false;
                    transaction.q.z(transaction, true);
                } finally {
                    // Resets the flag even if the commit throws, so later updates can commit
                    // again.
                    isTransactionActive = false;
                }
            }
            // Cleared in both branches, so the next update starts a fresh transaction.
            currentTransaction = null;
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return ((androidx.fragment.app.q_2) obj).Q == view;
    }

    @Override
    public final Parcelable saveState() {
        // Returns null when no state was saved and no live fragment is attached.
        Bundle newBundle = null;
        if (mSavedStates.size() > 0) {
            newBundle = new Bundle();
            Fragment$SavedState[] states = new Fragment$SavedState[mSavedStates.size()];
            mSavedStates.toArray(states);
            newBundle.putParcelableArray("states", states);
        }
        for (int i = 0; i < mFragments.size(); i++) {
            androidx.fragment.app.q_2 fragment = (androidx.fragment.app.q_2) mFragments.get(i);
            if (fragment != null && fragment.Q()) {
                if (newBundle == null) {
                    newBundle = new Bundle();
                }
                // restoreState parses the text after "f" back into a position. Keys must therefore
                // be "f" plus the index, for example "f1" for position 1.
                String key = StringUtils.append("f", i);
                androidx.fragment.app.h0_2 manager = fragmentManager;
                manager.getClass();
                if (fragment.D != manager) {
                    manager.e0(new IllegalStateException(StringUtils.concat("Fragment ", fragment, " is not currently in the FragmentManager")));
                    throw null;
                }
                newBundle.putString(key, fragment.q);
            }
        }
        return newBundle;
    }

    @Override
    public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        // A null parcelable leaves both lists untouched.
        if (parcelable != null) {
            Bundle bundle = (Bundle) parcelable;
            // The class loader is set before the array is read, so the saved states can be
            // unparcelled.
            bundle.setClassLoader(classLoader);
            Parcelable[] parcelables = bundle.getParcelableArray("states");
            // Both lists are cleared even when the bundle has no "states" array.
            mSavedStates.clear();
            mFragments.clear();
            if (parcelables != null) {
                for (int i = 0; i < parcelables.length; i++) {
                    mSavedStates.add((Fragment$SavedState) parcelables[i]);
                }
            }
            for (String str : bundle.keySet()) {
                // Any other key starting with "f" would make parseInt throw NumberFormatException.
                if (str.startsWith("f")) {
                    int parseInt = Integer.parseInt(str.substring(1));
                    androidx.fragment.app.h0_2 manager = fragmentManager;
                    manager.getClass();
                    String string = bundle.getString(str);
                    androidx.fragment.app.q_2 fragment = null;
                    if (string != null) {
                        fragment = manager.c.b(string);
                        if (fragment == null) {
                            manager.e0(new IllegalStateException("Fragment no longer exists for key " + str + ": unique id " + string));
                            throw null;
                        }
                    }
                    // Only a null stored id gets here with no fragment; it is logged and skipped.
                    if (fragment != null) {
                        while (mFragments.size() <= parseInt) {
                            mFragments.add(null);
                        }
                        // Restored fragments start as non-primary, just like newly instantiated
                        // ones.
                        if (fragment.N) {
                            fragment.N = false;
                        }
                        mFragments.set(parseInt, fragment);
                    } else {
                        Log.w(TAG, "Bad fragment at key ".concat(str));
                    }
                }
            }
        }
    }
}
