// Stand-in for the window surface of an outside GLES helper library (com.a.a): an EGL surface on
// an android.view.Surface (such as an encoder's input). b() makes it current, a(nsecs) sets the
// presentation time of the next frame, c() swaps buffers, d() releases it (and the Surface, if asked).
package com.a.a;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

public class h {
    private b_2 core;
    private EGLSurface eglSurface;
    private Surface surface;
    private final boolean releaseSurface;

    public h(b_2 core, Surface surface, boolean releaseSurface) {
        this.core = core;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        eglSurface = core.createWindowSurface(surface);
    }

    public void b() {
        core.makeCurrent(eglSurface);
    }

    public void a(long nsecs) {
        core.setPresentationTime(eglSurface, nsecs);
    }

    public boolean c() {
        return core.swapBuffers(eglSurface);
    }

    public void d() {
        if (eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE) {
            core.releaseSurface(eglSurface);
        }
        eglSurface = EGL14.EGL_NO_SURFACE;
        if (releaseSurface && surface != null) {
            surface.release();
        }
        surface = null;
    }
}
