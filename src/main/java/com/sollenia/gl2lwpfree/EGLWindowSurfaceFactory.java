/*
 * Pluggable window-surface step of GLEngine's GL thread, installed through
 * setEGLWindowSurfaceFactory.
 */
package com.sollenia.gl2lwpfree;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates and destroys the window surface the GL thread renders to.
 */
interface EGLWindowSurfaceFactory {
	
	/**
	 * A null result makes the GL thread leave its loop and tear down the context and display.
	 */
	EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);
	void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
	
}
