/*
 * Replaces the platform's EGL with a proxy that needs no driver and reports success.
 */
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL driver, which can't load under Robolectric: getEGL() hands out an
 * EGL10 that gives one display, one config, new contexts and window surfaces, and reports success.
 */
public abstract class EGLContext {
	private static final EGLDisplay DISPLAY = new EGLDisplay() {};
	private static final EGLConfig CONFIG = new EGLConfig() {};
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
		switch (method.getName()) {
			case "eglGetDisplay":
				return DISPLAY;
			case "eglChooseConfig":
				((EGLConfig[]) args[2])[0] = CONFIG;
				return true;
			case "eglCreateContext":
				return new EGLContextImpl(1);
			case "eglCreateWindowSurface":
				return new EGLSurface() {};
			default:
				return method.getReturnType() == boolean.class ? true : null;
		}
	});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
