/*
 * Keeps an ordered list of item strings and a current index, stepped in list order in mode 0 or
 * through the shuffleOrder permutation, tracked by shufflePosition, in mode 1. With repeatMode 2,
 * next wraps past the last item; otherwise the ends yield -1, and seekTo restores the previous
 * index so the queue stays put. The status strings "OK_STOPPED", "OK_PLAYING" and
 * "OK_PAUSED_PLAYBACK" decide whether next may restart from -1 and drive the paused and
 * pendingIndex bookkeeping. load must run before next or previous, since both read items and
 * shuffleOrder.
 */
package app.http;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PlaybackQueue {
    public String status;
    /**
     * 0 steps through items in order; 1 steps through shuffleOrder.
     */
    public int mode;
    public ArrayList items;
    public int currentIndex;
    /**
     * 2 wraps around at the ends; any other value stops at -1.
     */
    public int repeatMode;
    public boolean paused;
    public int pendingIndex;
    /**
     * Set when the mode changes from 0 to 1, so the next step reshuffles around the current item.
     */
    public boolean shuffleStarted;
    /**
     * Cursor into shuffleOrder; -1 marks an exhausted pass.
     */
    public int shufflePosition;
    public int[] shuffleOrder;

    public final String getItem(int index) {
        ArrayList items = this.items;
        // A null list or an out-of-range index, including -1, gives null.
        if (items == null || index >= items.size() || index < 0) {
            return null;
        }
        return (String) items.get(index);
    }

    public final String next() {
        // Normalises the index first and keeps it, so a step that runs off the end can be undone.
        int current = getCurrentIndex();
        if (this.mode == 1) {
            if (this.repeatMode == 2) {
                int position = this.shufflePosition;
                if (position < 0) {
                    shuffle();
                    this.currentIndex = this.shuffleOrder[this.shufflePosition];
                } else if (position < this.shuffleOrder.length - 1) {
                    if (this.shuffleStarted) {
                        shuffle();
                    }
                    // Advances within the current order, or within a fresh one that has the
                    // current item at position 0.
                    this.currentIndex = this.shuffleOrder[++this.shufflePosition];
                } else {
                    // At the end of the order the items are reshuffled with the current item
                    // first, and play moves to position 1; with only one item the position stays
                    // 0, so that item repeats.
                    shuffle();
                    if (this.shuffleOrder.length > 1) {
                        this.shufflePosition++;
                    }
                    this.currentIndex = this.shuffleOrder.length > 0 ? this.shuffleOrder[this.shufflePosition] : -1;
                }
            } else {
                int position2 = this.shufflePosition;
                if (position2 == -1) {
                    // From -1 a new pass starts only when the status is "OK_STOPPED".
                    if (!"OK_STOPPED".equals(this.status)) {
                        this.currentIndex = -1;
                    } else {
                        shuffle();
                        this.currentIndex = this.shuffleOrder[this.shufflePosition];
                    }
                } else if (position2 >= this.shuffleOrder.length - 1) {
                    // The pass is exhausted, so both the cursor and the index become -1.
                    this.shufflePosition = -1;
                    this.currentIndex = -1;
                } else {
                    if (this.shuffleStarted) {
                        shuffle();
                    }
                    this.currentIndex = this.shuffleOrder[++this.shufflePosition];
                }
            }
        } else if (this.repeatMode == 2) {
            int i = this.currentIndex;
            // Repeating in list order wraps from the last item to 0.
            if (i >= this.items.size() - 1) {
                this.currentIndex = 0;
            } else {
                this.currentIndex++;
            }
        } else {
            int i2 = this.currentIndex;
            if (i2 == -1) {
                if (!"OK_STOPPED".equals(this.status)) {
                    this.currentIndex = -1;
                } else {
                    this.currentIndex = 0;
                }
            } else if (i2 >= this.items.size() - 1) {
                this.currentIndex = -1;
            } else {
                this.currentIndex++;
            }
        }
        int nextIndex = this.currentIndex;
        // A negative result puts back the index held before the call, and getItem(-1) returns
        // null; for example, next on the last of 5 items without repeat returns null and leaves
        // the index at 4.
        if (nextIndex < 0) {
            seekTo(current);
        }
        return getItem(nextIndex);
    }

    public final String previous() {
        int current = getCurrentIndex();
        if (this.mode == 1) {
            int position = this.shufflePosition;
            // In shuffle mode, stepping back from position 0 gives -1 even with repeat on; seekTo
            // below then restores the index.
            if (position <= 0) {
                this.shufflePosition = 0;
                this.currentIndex = -1;
            } else {
                this.currentIndex = this.shuffleOrder[this.shufflePosition - 1];
                this.shufflePosition--;
            }
        } else {
            int index = this.currentIndex;
            if (index <= 0) {
                // In list order with repeat, stepping back from 0 wraps to the last item.
                if (this.repeatMode == 2) {
                    this.currentIndex = this.items.size() - 1;
                } else {
                    this.currentIndex = -1;
                }
            } else {
                this.currentIndex--;
            }
        }
        int previousIndex = this.currentIndex;
        if (previousIndex < 0) {
            seekTo(current);
        }
        return getItem(previousIndex);
    }

    public final int getCurrentIndex() {
        if (this.mode == 1) {
            int i = this.currentIndex;
            // With no current item, shuffle mode draws a fresh random order and takes its first
            // entry.
            if (i == -1) {
                shuffle();
                if (this.shuffleOrder.length > 0) {
                    this.currentIndex = this.shuffleOrder[0];
                }
            } else if (i > this.items.size()) {
                this.currentIndex = -1;
            }
        } else if (this.mode == 0) {
            int i2 = this.currentIndex;
            if (i2 == -1) {
                this.currentIndex = 0;
            } else if (i2 > this.items.size()) {
                this.currentIndex = -1;
            }
        }
        return this.currentIndex;
    }

    public final void shuffle() {
        // With a current item, that item goes first and the rest follow in random order.
        if (this.currentIndex != -1) {
            int size2 = this.items.size();
            int first3 = this.currentIndex;
            int[] array = new int[size2];
            int[] array2 = new int[size2];
            if (size2 > 0) {
                for (int i = 0; i < size2; i++) {
                    array[i] = i;
                }
                array2[0] = first3;
                // Removes the current item from the pool by overwriting its slot with the last
                // value; slots 0 to size-2 then hold every other index. With size 3 and current 1,
                // the pool becomes [0, 2].
                array[first3] = array[size2 - 1];
                int last = size2 - 1;
                for (int i2 = 1; i2 < size2; i2++) {
                    // Draws from the unused slots 0 to last-1 and swaps the chosen value to the
                    // end of the pool, a Fisher–Yates step; each index is used once.
                    int next = (int) (Math.random() * ((double) last));
                    array2[i2] = array[next];
                    int tmp = array[next];
                    array[next] = array[last - 1];
                    array[last - 1] = tmp;
                    last--;
                }
            }
            this.shuffleOrder = array2;
        } else {
            int size3 = this.items.size();
            int[] array3 = new int[size3];
            int[] array4 = new int[size3];
            for (int i3 = 0; i3 < size3; i3++) {
                array3[i3] = i3;
            }
            // With no current item, all indices are shuffled by the same swap-to-end draw.
            int last2 = size3;
            for (int i4 = 0; i4 < size3; i4++) {
                int next2 = (int) (Math.random() * ((double) last2));
                array4[i4] = array3[next2];
                int tmp2 = array3[next2];
                array3[next2] = array3[last2 - 1];
                array3[last2 - 1] = tmp2;
                last2--;
            }
            this.shuffleOrder = array4;
        }
        // Every new order starts at position 0 and clears the pending reshuffle.
        this.shufflePosition = 0;
        this.shuffleStarted = false;
        if (this.items != null && this.items.size() - 1 >= 0) {
            int size4 = this.items.size();
            int size5 = size4 > 16 ? 16 : size4;
            String str = String.format(Locale.ENGLISH, "(%d)", Integer.valueOf(this.items.size()));
            for (int i5 = 0; i5 < size5; i5++) {
                str = str.concat((String) this.items.get(i5)).concat(" ");
            }
            String str2 = String.format(Locale.ENGLISH, "(%d)", Integer.valueOf(this.items.size()));
            for (int i6 = 0; i6 < size5; i6++) {
                str2 = str2.concat((String) this.items.get(this.shuffleOrder[i6])).concat(" ");
            }
        }
    }

    public final void seekTo(int currentIndex) {
        // An index past the list resets to 0; the loop then points shufflePosition at the
        // argument's place in shuffleOrder, and if it is not found the cursor keeps the value set
        // here.
        if (currentIndex < this.items.size()) {
            this.shufflePosition = currentIndex;
            this.currentIndex = currentIndex;
        } else {
            this.shufflePosition = 0;
            this.currentIndex = 0;
        }
        for (int i = 0; i < this.shuffleOrder.length; i++) {
            if (this.shuffleOrder[i] == currentIndex) {
                this.shufflePosition = i;
                return;
            }
        }
    }

    public final void setStatus(String status) {
        this.status = status;
        // A stopped status is only stored; it matters later, when next starts from -1.
        if ("OK_STOPPED".equals(this.status)) {
            return;
        }
        boolean isPlaying = "OK_PLAYING".equals(this.status) || "OK_PAUSED_PLAYBACK".equals(this.status);
        if (!this.paused) {
            // Leaving playback with repeat on marks the queue paused and records pendingIndex: the
            // current index in list order, or in shuffle mode at position 0 the last entry of the
            // order, otherwise -1.
            if (!isPlaying && this.repeatMode == 2) {
                this.paused = true;
                int pending = -1;
                if (this.mode == 0) {
                    pending = this.currentIndex;
                } else if (this.mode == 1 && this.shufflePosition == 0 && this.shuffleOrder != null) {
                    pending = this.shuffleOrder[this.shuffleOrder.length - 1];
                }
                this.pendingIndex = pending;
            }
        } else if (isPlaying) {
            this.paused = false;
            this.pendingIndex = -1;
        }
    }

    public final void load(int initialIndex, List list) {
        int currentMode = this.mode;
        this.currentIndex = initialIndex;
        // Stores a copy, so later changes to the caller's list do not affect the queue; a null
        // list gives an empty queue.
        this.items = list != null ? new ArrayList(list) : new ArrayList();
        // Builds the order at once; with initialIndex -1 the whole order is random, otherwise that
        // item comes first.
        shuffle();
    }

    public final void setMode(int newMode) {
        // Only a switch from list order to shuffle sets up a reshuffle around the current item.
        if (this.mode == 0 && newMode == 1) {
            this.shuffleStarted = true;
        }
        this.mode = newMode;
        this.paused = false;
        this.pendingIndex = -1;
    }
}
