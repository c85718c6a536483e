/*
 * Runs each wallpaper engine's drawing on its own GLThread, so the engine's callbacks only record
 * events. The lifecycle callbacks (visibility, surface created, changed and destroyed, destroy)
 * call synchronized GLThread methods that set shared fields and notifyAll. The thread's loop reads
 * those fields under the same lock, then does EGL work and Renderer calls outside it. EGL setup
 * goes through a replaceable config chooser, context factory and surface factory, which default to
 * OpenGL ES 2. setRenderer must run before any lifecycle callback, since every callback goes to
 * the thread it creates.
 */
package com.sollenia.gl2lwpfree;

import android.opengl.EGL14;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wallpaper service whose engines draw with OpenGL ES 2 on a thread of their own.
 */
public abstract class GLES2WallpaperService extends WallpaperService {

	/**
	 * Draws the wallpaper; every call comes from the GL thread.
	 */
	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);
		void onSurfaceChanged(GL10 gl, int width, int height);
		void onDrawFrame(GL10 gl);
	}

	/**
	 * Asks for a config that OpenGL ES 2 can render to.
	 */
	static class ES2ConfigChooser implements EGLConfigChooser {
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			// Only the renderable type is constrained, and only one config is asked for, so the
			// first match eglChooseConfig returns is taken; if none matches, configs[0] stays null
			// and null is returned.
			int[] attribs = { EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
			EGLConfig[] configs = new EGLConfig[1];
			egl.eglChooseConfig(display, attribs, configs, 1, new int[1]);
			return configs[0];
		}
	}

	/**
	 * Creates OpenGL ES 2 contexts and destroys them.
	 */
	static class ES2ContextFactory implements EGLContextFactory {
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
			// EGL_CONTEXT_CLIENT_VERSION 2 makes this an ES 2 context; EGL_NO_CONTEXT means it
			// shares objects with no other context.
			int[] attribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attribs);
		}

		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}

	/**
	 * Engine that hands its surface to a GL thread, which draws while the wallpaper is visible.
	 * The EGL parts may be replaced before setRenderer.
	 */
	public class GLEngine extends Engine {
		/**
		 * The thread reads configChooser, contextFactory and glWrapper once when it starts, and
		 * surfaceFactory at each surface creation and release, so set them before setRenderer.
		 */
		private EGLConfigChooser configChooser = new ES2ConfigChooser();
		private EGLContextFactory contextFactory = new ES2ContextFactory();
		private EGLWindowSurfaceFactory surfaceFactory = new DefaultWindowSurfaceFactory();
		private GLWrapper glWrapper;
		private GLThread thread;

		public void setEGLConfigChooser(EGLConfigChooser chooser) {
			configChooser = chooser;
		}

		public void setEGLContextFactory(EGLContextFactory factory) {
			contextFactory = factory;
		}

		public void setEGLWindowSurfaceFactory(EGLWindowSurfaceFactory factory) {
			surfaceFactory = factory;
		}

		public void setGLWrapper(GLWrapper wrapper) {
			glWrapper = wrapper;
		}

		public void setRenderer(Renderer renderer) {
			// The thread sets up EGL and the context at once but draws nothing until a holder, a
			// nonzero width and visibility have all arrived.
			thread = new GLThread(renderer);
			thread.start();
		}

		public void onResume() {
			thread.setPaused(false);
		}

		public void onPause() {
			thread.setPaused(true);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Hiding the wallpaper pauses drawing but keeps the surface and the context.
			if (visible) {
				onResume();
			} else {
				onPause();
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			thread.surfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// format is ignored; the new size sets sizeChanged, so the next frame calls
			// onSurfaceChanged first.
			thread.surfaceChanged(width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			thread.surfaceDestroyed();
		}

		@Override
		public void onDestroy() {
			// Blocks until the GL thread has released the surface, destroyed the context and
			// terminated the display.
			thread.requestExitAndWait();
		}

		/**
		 * Owns the EGL display, context and window surface. Display and context live as long as
		 * the thread; the surface follows the engine's. The engine's calls only change the state
		 * below, guarded by this thread object.
		 */
		private class GLThread extends Thread {
			private final Renderer renderer;
			private EGL10 egl;
			private EGLDisplay display;
			private EGLContext context;
			private SurfaceHolder holder;
			private EGLSurface surface;
			/**
			 * paused starts true, so nothing is drawn before the first onVisibilityChanged(true);
			 * width 0 means no size has arrived yet.
			 */
			private boolean paused = true, exit, sizeChanged;
			private int width, height;

			GLThread(Renderer renderer) {
				super("GLThread");
				this.renderer = renderer;
			}

			public void run() {
				// EGL setup happens here because a context can only be made current on the thread
				// that uses it.
				egl = (EGL10) EGLContext.getEGL();
				display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
				egl.eglInitialize(display, new int[2]);
				EGLConfig config = configChooser.chooseConfig(egl, display);
				context = contextFactory.createContext(egl, display, config);
				GL10 gl = (GL10) (glWrapper == null ? context.getGL() : glWrapper.wrap(context.getGL()));
				try {
					while (true) {
						SurfaceHolder window = null;
						boolean changed = false;
						int w, h;
						synchronized (this) {
							if (exit) {
								break;
							} else if (holder == null && surface != null) {
								releaseSurface();
								continue;
							} else if (holder == null || surface != null && (paused || width == 0)) {
								wait();
								continue;
							}
							// A new holder gets its surface made outside the lock; otherwise the
							// size flag is taken and cleared, so onSurfaceChanged runs once per
							// resize.
							if (surface == null) {
								window = holder;
							} else {
								// A size that arrived before the surface existed stays flagged
								// through creation: created, then changed to 480x800 and shown
								// gives onSurfaceCreated, then onSurfaceChanged(480, 800) on the
								// first frame.
								changed = sizeChanged;
								sizeChanged = false;
							}
							// Copies taken under the lock; a resize during this frame is seen on
							// the next loop.
							w = width;
							h = height;
						}
						if (window != null) {
							// Creation may block, so it runs without the lock and the engine's
							// calls are not held up meanwhile.
							EGLSurface created = surfaceFactory.createWindowSurface(egl, display, config, window);
							if (created == null) {
								break; // interrupted
							}
							// The one context is reused for every surface; only the bound surface
							// changes.
							egl.eglMakeCurrent(display, created, created, context);
							synchronized (this) {
								// Published under the lock because surfaceDestroyed and the loop's
								// checks read it there.
								surface = created;
							}
							renderer.onSurfaceCreated(gl, config);
							// Loops back to re-check the flags, so a hide, destroy or exit that
							// arrived during creation is seen before drawing.
							continue;
						}
						if (changed) {
							renderer.onSurfaceChanged(gl, w, h);
						}
						renderer.onDrawFrame(gl);
						// surface is read here without the lock; only this thread assigns it.
						egl.eglSwapBuffers(display, surface);
					}
				} catch (InterruptedException e) {
					// An interrupt ends the thread as onDestroy does.
				} finally {
					// Runs on every way out of the loop: exit, interrupt, or an exception from the
					// renderer.
					synchronized (this) {
						releaseSurface();
					}
					contextFactory.destroyContext(egl, display, context);
					egl.eglTerminate(display);
				}
			}

			/** Runs with the lock held. */
			private void releaseSurface() {
				if (surface != null) {
					// Unbinds the surface before destroying it, so it is not current when
					// destroyed.
					egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
					surfaceFactory.destroySurface(egl, display, surface);
					surface = null;
					// Wakes surfaceDestroyed, which waits for surface to become null.
					notifyAll();
				}
			}

			synchronized void setPaused(boolean pause) {
				paused = pause;
				notifyAll();
			}

			synchronized void surfaceCreated(SurfaceHolder surfaceHolder) {
				holder = surfaceHolder;
				notifyAll();
			}

			synchronized void surfaceChanged(int w, int h) {
				width = w;
				height = h;
				sizeChanged = true;
				notifyAll();
			}

			/** Returns once the thread no longer draws to the surface, as Android requires. */
			synchronized void surfaceDestroyed() {
				holder = null;
				notifyAll();
				try {
					// isAlive ends the wait once the thread has died, by which time its finally
					// block has released the surface.
					while (surface != null && isAlive()) {
						wait();
					}
				} catch (InterruptedException e) {
					// Keeps the caller's interrupt status instead of swallowing it.
					Thread.currentThread().interrupt();
				}
			}

			void requestExitAndWait() {
				synchronized (this) {
					exit = true;
					notifyAll();
				}
				// The interrupt ends a wait() in the loop and stops a window-surface creation that
				// retries until interrupted, as DefaultWindowSurfaceFactory does.
				interrupt();
				try {
					join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
