/*
 * Base for long progressions with a fixed step of 1. iterator hands first, last and step to a new
 * LongProgressionIterator, so each call starts a fresh walk.
 */
package app.range;

import java.util.Iterator;

public abstract class LongProgression implements Iterable<Long> {
   public final long first;
   public final long last;
   public final long step;

   public LongProgression(long first, long last) {
      this.first = first;
      if (first < last) {
         // Aligns the last element to the step of 1 counted from first.
         long lastMod = last % 1L;
         long lastRemainder = lastMod < 0L ? lastMod + 1L : lastMod;
         long firstMod = first % 1L;
         long difference = (lastRemainder - (firstMod < 0L ? firstMod + 1L : firstMod)) % 1L;
         last -= difference < 0L ? difference + 1L : difference;
      }

      this.last = last;
      // Only forward steps of 1 are produced; a first above last yields no elements.
      this.step = 1L;
   }

   @Override
   public final Iterator<Long> iterator() {
      return (Iterator)(new LongProgressionIterator(this.first, this.last, this.step));
   }
}
