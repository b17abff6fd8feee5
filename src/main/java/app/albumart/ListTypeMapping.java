/*
 * Only ordinal 2 maps to case 1; every other entry stays 0.
 */
package app.albumart;

public abstract class ListTypeMapping {

/** synthetic enum map */
public static final int[] indexMap = new int[ListTypes.values().length];

static {
  try {
    indexMap[2] = 1;
  } catch (NoSuchFieldError ex) {
  }
}
}
