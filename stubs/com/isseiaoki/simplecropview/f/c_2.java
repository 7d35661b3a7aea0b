// Stand-in for the crop library's load callback (com.isseiaoki.simplecropview.f).
package com.isseiaoki.simplecropview.f;

public interface c_2 {

    /**
     * The picture is loaded and shown.
     */
    void b();

    /**
     * The picture could not be loaded.
     */
    void c(Throwable e);
}
