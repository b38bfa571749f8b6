// Stand-in for Android Maps Extensions' marker display settings, as MapActivity sets them:
// a(on) groups markers that overlap, b(on) adds markers only once they come into view. The map
// stand-in draws nothing, so they are taken and not kept.
package com.androidmapsextensions;

public class c_2 {

    public c_2 a(boolean on) {
        return this;
    }

    public c_2 b(boolean on) {
        return this;
    }
}
