// Stand-in for Android Maps Extensions' clustering settings, as MapActivity sets them:
// enabled(on) groups markers that overlap, addMarkersDynamically(on) adds markers only once they
// come into view. The map stand-in draws nothing, so they are taken and not kept.
package com.androidmapsextensions;

public class ClusteringSettings {

    public ClusteringSettings enabled(boolean on) {
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean on) {
        return this;
    }
}
