/*
 * Closed integer range from first to last, built on IntProgression, with value equality in which
 * every empty range (first greater than last) equals every other one. EMPTY, 1..0, is the shared
 * empty instance.
 */
package app.range;

public final class IntRange extends IntProgression {
   public static final IntRange EMPTY = new IntRange(1, 0, 1);

   public IntRange(int first, int last, int step) {
      super(first, last, step);
   }

   public boolean contains(int value) {
      // Checks bounds only; step plays no part.
      return this.first <= value && value <= this.last;
   }

   @Override
   public boolean equals(Object other) {
      if (other instanceof IntRange) {
         if (!this.isEmpty() || !((IntRange)other).isEmpty()) {
            IntRange range = (IntRange)other;
            return this.first == range.first && this.last == range.last;
         }

         return true;
      }

      return false;
   }

   @Override
   public int hashCode() {
      int result;
      if (this.isEmpty()) {
         result = -1;
      } else {
         // All empty ranges hash to -1 to match equals; otherwise 2..5 hashes to 2*31+5 = 67.
         result = this.first * 31 + this.last;
      }

      return result;
   }

   @Override
   public boolean isEmpty() {
      boolean empty = false;
      int comparison;
      if (this.first > this.last) {
         comparison = 1;
      } else {
         comparison = 0;
      }

      if (comparison != 0) {
         empty = true;
      }

      return empty;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.first);
      builder.append("..");
      builder.append(this.last);
      return builder.toString();
   }
}
