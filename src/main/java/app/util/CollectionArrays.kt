package app.util

/**
 * Copies the contents of collections into arrays.
 */
object CollectionArrays {
	val EMPTY_ARRAY  = arrayOfNulls<Any>(0)

	/**
	 * Copies a Collection into an Object[] array.
	 *
	 * @param c The collection to copy.
	 * @returns A new array with the collection's elements, or [EMPTY_ARRAY] when there are none.
	 */
	fun toArray(c : Collection<*>) : Array<Any?> {
		val size = c.size
		if (size == 0) {
			return EMPTY_ARRAY
		}

		// size only sets the first array length. The iterator decides how many elements are
		// copied.
		val elements = c.iterator()
		if (!elements.hasNext()) {
			return EMPTY_ARRAY
		}

		var array = arrayOfNulls<Any>(size)
		var j = 0
		do {
			array[j++] = elements.next()
			if (j >= array.size) {
				if (!elements.hasNext()) {
					return array
				}

				// the collection grew while being copied: enlarge by half
				var i = j * 3 + 1 ushr 1
				// For j = 10, i = 31 ushr 1 = 15. When j * 3 overflows, i <= j, and the length is
				// capped at Int.MAX_VALUE - 2.
				if (i <= j) {
					if (j < Int.MAX_VALUE - 2) {
						i = Int.MAX_VALUE - 2
					} else {
						throw OutOfMemoryError()
					}
				}
				array = array.copyOf(i)
			} else if (!elements.hasNext()) {
				// The collection shrank while being copied, so the array is trimmed to the
				// elements read.
				return array.copyOf(j)
			}
		} while (true)
	}

	/**
	 * Copies a Collection into a given Object[] array.
	 *
	 * @param c  The collection to copy.
	 * @param os Array to be populated.
	 * @returns [os] when it is large enough (with a null after the last element if room is left),
	 *          otherwise a new array of the same component type.
	 */
	fun toArray(c : Collection<*>, os : Array<Any?>) : Array<Any?> {
		var a = os
		val size = c.size
		if (size == 0) {
			if (a.isNotEmpty()) {
				a[0] = null
			}
		} else {
			val elements = c.iterator()
			if (elements.hasNext()) {
				var r = a
				var j = 0
				if (size <= r.size) {
					a = r
				} else {
					// The new array keeps the component type of os, so the caller can cast it back
					// to its own array type.
					a = java.lang.reflect.Array.newInstance(r.javaClass.componentType!!, size) as Array<Any?>
				}

				while (true) {
					a[j++] = elements.next()
					if (j < a.size) {
						if (!elements.hasNext()) {
							// Only when os itself was filled does a null mark the end. A new array
							// is trimmed instead.
							if (a === r) {
								r[j] = null
							} else {
								a = a.copyOf(j)
							}
							break
						}
					} else {
						if (!elements.hasNext()) {
							break
						}

						var i = j * 3 + 1 ushr 1
						if (i <= j) {
							if (j < Int.MAX_VALUE - 2) {
								i = Int.MAX_VALUE - 2
							} else {
								throw OutOfMemoryError()
							}
						}

						a = a.copyOf(i)
					}
				}
			} else if (a.isNotEmpty()) {
				a[0] = null
			}
		}

		return a
	}
}
