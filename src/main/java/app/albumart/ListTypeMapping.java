package app.albumart;

import app.enums.ListTypes;

/**
 * Maps ListTypes ordinals to switch cases. Only ordinal 2 maps to 1; every other ordinal maps to
 * 0.
 */
public abstract class ListTypeMapping {

/** synthetic enum map */
public static final int[] indexMap = new int[ListTypes.values(11).length];

static {
  try {
    indexMap[2] = 1;
  } catch (NoSuchFieldError ex) {
  }
}
}
