package com.sollenia.gl2lwpfree;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Success is judged only by a non-null surface, so a thrown error and a null return are both
 * retried. The method returns only after creation succeeds, or null once interrupted.
 */
class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {

	// Retries every 10 ms until a window surface could be created or the thread is interrupted.
	public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,EGLConfig config, Object nativeWindow) {
        EGLSurface result = null;
        
        boolean ok = false;
        while (!ok) {
	        try {
	            result = egl.eglCreateWindowSurface(display, config, nativeWindow,
	                    null);
	        } catch (Throwable e) {
	        } finally {
	        	if (result != null) { ok = true; }
	        	
	        	if (ok==false) {
	        		try {
	        		Thread.sleep(10);
	        		} catch (InterruptedException ex) {
	        			Thread.currentThread().interrupt();
	        			return null;
	        		}
	        	}
	        }
        }

        return result;
	}

	public void destroySurface(EGL10 egl, EGLDisplay display,EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}

	
}
