/*
 * A mutable two-field holder; equality is object identity, as equals is not overridden.
 */
package com.telnotia.android.ds;

public class Pair<F, S> {
    public F first;
    public S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
