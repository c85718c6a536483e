/*
 * Backs the stub EGL's eglCreateContext, so context.getGL works under Robolectric.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's EGL context, which can't load under Robolectric: each context hands out
 * one GL10 object whose calls do nothing.
 */
public class EGLContextImpl extends EGLContext {
	private final GL gl = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

	public EGLContextImpl(long context) {
	}

	public GL getGL() {
		return gl;
	}
}
