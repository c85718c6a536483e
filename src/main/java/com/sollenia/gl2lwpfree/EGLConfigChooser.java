/*
 * Interface for choosing one EGLConfig for an EGL display through EGL10 calls.
 */
package com.sollenia.gl2lwpfree;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

interface EGLConfigChooser {
	
	EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
	
}
