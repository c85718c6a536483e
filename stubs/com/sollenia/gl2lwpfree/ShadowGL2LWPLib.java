/*
 * Records each GL2LWPLib call in static fields and counters instead of loading or running native
 * code, so tests can read them; reset clears them all.
 */
package com.sollenia.gl2lwpfree;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native library libgl2lwpfree, the wallpaper's renderer, which the project does
 * not hold: a Robolectric shadow of GL2LWPLib that loads nothing and keeps what each call hands it.
 */
@Implements(GL2LWPLib.class)
public class ShadowGL2LWPLib {
	public static volatile String apkPath;
	public static volatile float[] laserColor;
	public static volatile int width, height;
	public static final Map<String, Object> prefs = new ConcurrentHashMap<>();
	private static final Map<String, Integer> calls = new ConcurrentHashMap<>();

	public static int calls(String name) {
		return calls.getOrDefault(name, 0);
	}

	private static void count(String name) {
		calls.merge(name, 1, Integer::sum);
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void doubletouch() {
		count("doubletouch");
	}

	@Implementation
	protected static void singletouch() {
		count("singletouch");
	}

	@Implementation
	protected static void nresume() {
		count("nresume");
	}

	@Implementation
	protected static void npause() {
		count("npause");
	}

	@Implementation
	protected static void initAPKpath(String path) {
		apkPath = path;
	}

	@Implementation
	protected static void masterinit() {
		count("masterinit");
	}

	@Implementation
	protected static void step() {
		count("step");
	}

	@Implementation
	protected static void init(int w, int h) {
		width = w;
		height = h;
		count("init");
	}

	@Implementation
	protected static void setpreff(String id, float val) {
		prefs.put(id, val);
	}

	@Implementation
	protected static void setprefi(String id, int val) {
		prefs.put(id, val);
	}

	@Implementation
	protected static void setprefb(String id, boolean val) {
		prefs.put(id, val);
	}

	@Implementation
	protected static void setlasercolor(float r, float g, float b) {
		laserColor = new float[] { r, g, b };
	}

	@Resetter
	public static void reset() {
		apkPath = null;
		laserColor = null;
		width = height = 0;
		prefs.clear();
		calls.clear();
	}
}
