/*
 * Read-only Iterator over longs from first to last by step, the long counterpart of
 * IntRangeIterator, used by LongProgression.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LongProgressionIterator implements Iterator<Long> {
   public boolean hasNext;
   public long next;
   public final long step;
   public final long last;

   public LongProgressionIterator(long first, long last, long step) {
      this.step = step;
      this.last = last;
      boolean hasElements;
      if (step > 0L) {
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

      // An empty walk parks next on last with hasNext false, so the first next() call throws
      // NoSuchElementException.
      this.hasNext = hasElements;
      long start;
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

   @Override
   public Long next() {
      long value = this.next;
      long lastValue = this.last;
      // Hitting last ends the walk by clearing hasNext; any other value advances by step. Example:
      // 4 to 6 by step 1 returns 4, 5, 6, and the next call throws.
      if (value == lastValue) {
         if (!this.hasNext) {
            throw new NoSuchElementException();
         }

         this.hasNext = false;
      } else {
         this.next += this.step;
      }

      return value;
   }

   @Override
   public void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
