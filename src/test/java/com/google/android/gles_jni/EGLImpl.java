/*
 * The host's part of the device: its GPU driver, in place of the platform's EGL implementation,
 * whose native library Robolectric does not have (javax.microedition.khronos.egl.EGLContext is
 * loaded outside the sandbox and creates this class). A display without GPU configurations: every
 * query answers nothing, so the app falls back to its own defaults (DeviceInfo.getMaxTextureSize:
 * 2048).
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Keeps no state: each method returns a fixed answer, mostly a failure or one of EGL's "no"
 * constants, so instances need no setup.
 */
public class EGLImpl implements EGL10 {

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        // Callers that compare the result with EGL_NO_DISPLAY see that no display exists; later
        // calls receive it back and never look at it.
        return EGL_NO_DISPLAY;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        // majorMinor is left unwritten, so a caller must check this false result before reading a
        // version from it.
        return false;
    }

    /** No configurations: the count is 0. */
    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        // The guard lets callers pass null or an empty count array without an exception; a caller
        // reading count[0] despite the false result sees 0.
        if (count != null && count.length > 0) {
            count[0] = 0;
        }
        return false;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
        // The attribute list is not consulted, so choosing answers exactly like listing: false
        // with a zero count.
        return eglGetConfigs(display, configs, size, count);
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        // value stays unwritten, as with eglInitialize.
        return false;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        // Teardown reports success, so cleanup code that checks the result does not end in an
        // error path.
        return true;
    }

    @Override
    public int eglGetError() {
        // The same error comes after every call, in keeping with eglInitialize never succeeding.
        return EGL_NOT_INITIALIZED;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        return false;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        // Callers that test for EGL_NO_CONTEXT take their no-GPU path; no EGLContextImpl is
        // created here.
        return EGL_NO_CONTEXT;
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        return EGL_NO_SURFACE;
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
        return EGL_NO_SURFACE;
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
        return EGL_NO_SURFACE;
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return false;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return false;
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        return EGL_NO_CONTEXT;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return EGL_NO_DISPLAY;
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readDraw) {
        return EGL_NO_SURFACE;
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return false;
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return false;
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        // Null rather than an empty string, so code that splits an extension list must handle
        // null.
        return null;
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return false;
    }

    @Override
    public boolean eglReleaseThread() {
        // Like eglTerminate, release always reports success.
        return true;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return false;
    }

    @Override
    public boolean eglWaitGL() {
        return false;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return false;
    }
}
