package app.range;

import java.util.Iterator;

/**
 * Int progression from first towards last by step. A positive step counts up, any other step
 * counts down.
 */
public abstract class IntProgression implements Iterable<Integer> {
   public final int first;
   public final int last;
   public final int step;

   public IntProgression(int first, int last, int step) {
      this.first = first;
      this.last = last;
      this.step = step;
   }

   public boolean isEmpty() {
      return this.step > 0 ? this.first > this.last : this.first < this.last;
   }

   @Override
   public final Iterator<Integer> iterator() {
      // Each call returns a new iterator, so the progression can be iterated many times.
      return new IntRangeIterator(this.first, this.last, this.step);
   }
}
