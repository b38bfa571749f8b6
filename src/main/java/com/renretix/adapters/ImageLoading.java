/*
 * Declares a nested listener whose one method, onLoaded, takes no arguments.
 */
package com.renretix.adapters;

public interface ImageLoading {
    public interface LoadListener {
        public void onLoaded();
    }
}
