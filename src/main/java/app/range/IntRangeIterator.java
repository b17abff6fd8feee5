/*
 * Walks an arithmetic sequence from first to last by step, one int at a time, as a read-only
 * Iterator.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntRangeIterator implements Iterator<Integer> {
   public boolean hasNext;
   public int next;
   public final int last;
   public final int step;

   public IntRangeIterator(int first, int last, int step) {
      this.step = step;
      this.last = last;
      boolean hasElements;
      if (step > 0) {
         hasElements = false;
         if (first <= last) {
            hasElements = true;
         }
      } else {
         hasElements = false;
         if (first >= last) {
            hasElements = true;
         }
      }

      // The walk is empty when the step points away from last, for example first 5, last 3, step
      // 1. next is then parked on last, so the first nextInt call sees last with hasNext false and
      // throws NoSuchElementException.
      this.hasNext = hasElements;
      int start;
      if (!this.hasNext) {
         start = last;
      } else {
         start = first;
      }

      this.next = start;
   }

   @Override
   public boolean hasNext() {
      return this.hasNext;
   }

   public int nextInt() {
      int value = this.next;
      // Reaching last clears hasNext instead of stepping, which is how iteration stops, so last
      // must be reachable from first in whole steps. Example: 1 to 3 by step 1 yields 1, 2, 3.
      if (value == this.last) {
         if (!this.hasNext) {
            throw new NoSuchElementException();
         }

         this.hasNext = false;
      } else {
         this.next = this.step + value;
      }

      return value;
   }

   @Override
   public Integer next() {
      return nextInt();
   }

   @Override
   public void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
