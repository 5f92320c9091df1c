/* Stand-in for the Android framework's hidden com.android.internal.util.Predicate, which Fresco
 * 0.11's image pipeline calls (memory-cache eviction by key) and which later Android versions no
 * longer ship. */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
