/*
 * Pairs creating and destroying an EGL context for a display and chosen config, so a caller can
 * supply its own context setup and teardown.
 */
package com.sollenia.gl2lwpfree;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

interface EGLContextFactory {
	
	EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig);
	void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
	
}
