/*
 * Single-method callback interface whose implementers respond through clear(), which takes no
 * arguments.
 */
package com.spoledge.aacdecoder;

public interface ClearListener {
    void clear();
}
