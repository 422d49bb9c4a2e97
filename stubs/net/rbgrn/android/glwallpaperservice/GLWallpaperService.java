/*
 * Stand-in for the outside GLWallpaperService library, which no registry serves: a wallpaper
 * service whose engines run a renderer on their own GL thread. Written from its callers in this
 * project. No EGL or GPU runs here, so the thread hands the renderer a StandInGL context.
 */
package net.rbgrn.android.glwallpaperservice;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	public class GLEngine extends Engine {
		public static final int RENDERMODE_CONTINUOUSLY = 1;

		private GLThread mGLThread;

		/**
		 * Starts the engine's GL thread, which calls the renderer from then on.
		 */
		public void setRenderer(Renderer renderer) {
			mGLThread = new GLThread(renderer);
			mGLThread.start();
		}

		public void setRenderMode(int renderMode) {
			mGLThread.setRenderMode(renderMode);
		}

		/**
		 * Runs the event on the GL thread before its next frame.
		 */
		public void queueEvent(Runnable r) {
			mGLThread.queueEvent(r);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mGLThread.surfaceCreated();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mGLThread.surfaceChanged(width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			mGLThread.surfaceDestroyed();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mGLThread.requestExitAndWait();
		}
	}

	private static class GLThread extends Thread {
		private final Renderer mRenderer;
		private final StandInGL mGL = new StandInGL();
		private final ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();
		private int mRenderMode = GLEngine.RENDERMODE_CONTINUOUSLY;
		private boolean mHasSurface;
		private boolean mSurfaceIsNew;
		private boolean mSizeChanged;
		private boolean mDrawing;
		private boolean mDone;
		private int mWidth;
		private int mHeight;

		GLThread(Renderer renderer) {
			super("GLThread");
			mRenderer = renderer;
		}

		@Override
		public void run() {
			GL10 gl = mGL.getGL();
			while (true) {
				Runnable event = null;
				boolean surfaceIsNew = false;
				boolean sizeChanged = false;
				int width = 0;
				int height = 0;
				synchronized (this) {
					// Other render modes draw only when the surface is new or resized.
					while (!mDone && mEventQueue.isEmpty() && !(mHasSurface
							&& (mRenderMode == GLEngine.RENDERMODE_CONTINUOUSLY || mSurfaceIsNew || mSizeChanged))) {
						try {
							wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					if (mDone) {
						return;
					}
					if (!mEventQueue.isEmpty()) {
						event = mEventQueue.remove(0);
					} else {
						surfaceIsNew = mSurfaceIsNew;
						sizeChanged = mSizeChanged || mSurfaceIsNew;
						width = mWidth;
						height = mHeight;
						mSurfaceIsNew = false;
						mSizeChanged = false;
						mDrawing = true;
					}
				}
				if (event != null) {
					event.run();
					continue;
				}
				if (surfaceIsNew) {
					mRenderer.onSurfaceCreated(gl, null);
				}
				if (sizeChanged) {
					mRenderer.onSurfaceChanged(gl, width, height);
				}
				mRenderer.onDrawFrame(gl);
				mGL.endFrame();
				synchronized (this) {
					mDrawing = false;
					notifyAll();
				}
			}
		}

		synchronized void setRenderMode(int renderMode) {
			mRenderMode = renderMode;
			notifyAll();
		}

		synchronized void queueEvent(Runnable r) {
			mEventQueue.add(r);
			notifyAll();
		}

		synchronized void surfaceCreated() {
			mHasSurface = true;
			mSurfaceIsNew = true;
			notifyAll();
		}

		synchronized void surfaceChanged(int width, int height) {
			mWidth = width;
			mHeight = height;
			mSizeChanged = true;
			notifyAll();
		}

		/**
		 * Returns once the frame being drawn, if any, is done: no frame draws after this.
		 */
		synchronized void surfaceDestroyed() {
			mHasSurface = false;
			notifyAll();
			while (mDrawing) {
				try {
					wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		void requestExitAndWait() {
			synchronized (this) {
				mDone = true;
				notifyAll();
			}
			try {
				join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
