/*
 * Declares the entry points of the native gl2lwpfree library, which the static block loads when
 * the class is first used. GL2LWP forwards lifecycle, touch, surface-size, per-frame and setting
 * events to these methods.
 */
package com.sollenia.gl2lwpfree;

public class GL2LWPLib {
	static {
		System.loadLibrary("gl2lwpfree");
	}
	public static native void doubletouch();
	public static native void singletouch();
	public static native void nresume();
	public static native void npause();
	public static native void initAPKpath(String path);
	public static native void masterinit();
	public static native void nreset();
	public static native void step();
	public static native void init(int width, int height);
	public static native void setpreff(String id, float val);
	public static native void setprefi(String id, int val);
	public static native void setprefb(String id, boolean val);
	public static native void setlasercolor(float r, float g, float b);
}
