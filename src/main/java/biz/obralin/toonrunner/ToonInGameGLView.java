package biz.obralin.toonrunner;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.meldelix.core.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL surface the native engine draws into, in game and on the costume screen. While a window
 * surface exists its renderer steps the engine once a frame; while there is none (before it is
 * created, or where no GL surface is ever made) a frame loop posted on the view's handler steps
 * the engine instead, so the run goes on. Both stop while the view is paused. Touches go to the
 * engine (on the GL thread) while touch is enabled. When the window surface cannot be created the
 * surface counts as bad, and the owner leaves the screen.
 */
public class ToonInGameGLView extends GLSurfaceView {
	/**
	 * Logged with each failed window surface.
	 */
	private static final String TAG = ToonInGameGLView.class.getSimpleName();
	/**
	 * EGL10 has no name for this attribute; paired with 2 below, it asks eglCreateContext for an
	 * OpenGL ES 2 context.
	 */
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	/**
	 * Volatile because it is read on the main thread (touches) and set by the owner.
	 */
	private volatile boolean mTouchEnabled;
	/**
	 * Written on the GL thread by WindowSurfaceFactory and read by the owner on the main thread.
	 */
	private volatile boolean mSurfaceBad = false;
	/**
	 * About 62 engine steps a second (1000 / 16).
	 */
	private static final long FRAME_MS = 16;
	// Main-thread state of the frame loop that stands in for the renderer.
	private boolean mHasSurface = false;
	private boolean mPaused = false;
	private final Runnable mFrameLoop = new Runnable() {
		@Override
		public void run() {
			ToonInGameJNI.step();
			scheduleFrame();
		}
	};

	/**
	 * @param isCostumeMode true on the costume screen, which takes touches from the start; in game
	 * touches are off until the run starts.
	 */
	public ToonInGameGLView(Context context, boolean isCostumeMode) {
		super(context);
		mTouchEnabled = isCostumeMode;

		// The context factory builds the context itself; this setting still makes the default
		// config chooser pick an ES 2 config.
		setEGLContextClientVersion(2);
		setEGLContextFactory(new ContextFactory());
		setEGLWindowSurfaceFactory(new WindowSurfaceFactory());
		// Keeps the context over a pause where the device allows it, so the engine's GL objects
		// need not be rebuilt.
		setPreserveEGLContextOnPause(true);
		// Must come last: GLSurfaceView rejects the EGL setters once a renderer is set.
		setRenderer(new Renderer());
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public boolean isSurfaceBad() {
		return mSurfaceBad;
	}

	/**
	 * Stops rendering on the bad surface; a new surface may be tried after the next resume.
	 */
	public void handleBadSurface() {
		// Cleared first so the owner acts on one bad surface only once. onPause then stops both
		// the GL thread and the frame loop.
		mSurfaceBad = false;
		onPause();
	}

	@Override
	public void onPause() {
		super.onPause();
		mPaused = true;
		removeCallbacks(mFrameLoop);
	}

	@Override
	public void onResume() {
		super.onResume();
		mPaused = false;
		// The frame loop restarts only if there is still no surface (see scheduleFrame).
		scheduleFrame();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// getHandler() is null until the view is attached, so a resume before attaching posts
		// nothing; the loop starts here.
		scheduleFrame();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removed before super so no step runs on a detached view.
		removeCallbacks(mFrameLoop);
		super.onDetachedFromWindow();
	}

	// The renderer takes over once the surface exists; the frame loop stops before it starts.
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		removeCallbacks(mFrameLoop);
		super.surfaceCreated(holder);
	}

	// The renderer has stopped when super returns; the frame loop goes on from there.
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		mHasSurface = false;
		scheduleFrame();
	}

	/** Posts the next step of the frame loop while there is no surface and the view runs. */
	private void scheduleFrame() {
		// Removing first keeps at most one step pending, however many callers schedule.
		removeCallbacks(mFrameLoop);
		if (!mHasSurface && !mPaused && getHandler() != null) {
			postDelayed(mFrameLoop, FRAME_MS);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for ACTION_DOWN means the rest of that gesture is not delivered here.
		if (!mTouchEnabled) {
			return false;
		}

		final int action = event.getActionMasked();
		// Down and up of a second finger report that finger; every other action the first one.
		final int pointerIndex = (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
				? event.getActionIndex() : 0;
		// Read now, because the MotionEvent is recycled once this method returns; the runnable
		// keeps only the values.
		final float x = event.getX(pointerIndex);
		final float y = event.getY(pointerIndex);
		// Runs on the GL thread, where the engine's other calls run.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				ToonInGameJNI.touchEvent(action, x, y);
			}
		});
		return true;
	}

	private static class Renderer implements GLSurfaceView.Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Called again for every new context, not only the first.
			ToonInGameJNI.ToonRunnerPostGraphicsContextCreation();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			ToonInGameJNI.resetViewport(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			ToonInGameJNI.step();
		}
	}

	/**
	 * Creates the GL context, telling the engine just before.
	 */
	private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
			// The engine is told before every context creation, including any after a context
			// loss.
			ToonInGameJNI.ToonRunnerPreGraphicsContextCreation();
			int[] attribList = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attribList);
		}

		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}

	/**
	 * Creates the window surface and marks the view's surface bad when that fails.
	 */
	private class WindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {
		@Override
		public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
			EGLSurface surface = null;
			try {
				surface = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
			} catch (IllegalArgumentException e) {
				// The window may already be gone, e.g. while the activity is being closed.
				Log.e(TAG, "eglCreateWindowSurface: " + e);
			}
			// Both a thrown IllegalArgumentException (surface still null) and EGL_NO_SURFACE mark
			// the surface bad.
			if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
				mSurfaceBad = true;
			}
			return surface;
		}

		@Override
		public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
			egl.eglDestroySurface(display, surface);
		}
	}
}
