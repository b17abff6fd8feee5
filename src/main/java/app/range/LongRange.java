/*
 * Closed long range first..last with step 1, offering bounds checks and value equality in which
 * all empty ranges are equal.
 */
package app.range;

public final class LongRange extends LongProgression {
   static {
      new LongRange(1L, 0L);
   }

   public LongRange(long first, long last) {
      super(first, last);
   }

   public boolean contains(long value) {
      return this.first <= value && value <= this.last;
   }

   @Override
   public boolean equals(Object other) {
      if (other instanceof LongRange) {
         long first = this.first;
         long last = this.last;
         // Two empty ranges (first above last) count as equal whatever their bounds; otherwise
         // both ends must match.
         if (first > last && ((LongRange)other).first > ((LongRange)other).last) {
            return true;
         } else {
            LongRange range = (LongRange)other;
            return first == range.first && last == range.last;
         }
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      long first = this.first;
      long last = this.last;
      int result;
      if (first > last) {
         result = -1;
      } else {
         // Each end is folded from 64 to 32 bits by XOR with its upper half, then the two are
         // combined as 31*first+last; empty ranges give -1 to agree with equals.
         result = (int)(31 * (first ^ first >>> 32) + (last >>> 32 ^ last));
      }

      return result;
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
