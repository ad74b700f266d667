/*
 * Stand-in for ExoPlayer 1.x, which no registry serves: a yes/no test of a value.
 */
package com.google.android.exoplayer.util;

public interface Predicate<T> {

    boolean evaluate(T input);
}
