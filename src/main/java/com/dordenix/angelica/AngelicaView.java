package com.dordenix.angelica;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game view: a GL surface whose renderer starts the engine with nativeInit once the surface
 * has its size and runs one engine frame with nativeStep per drawn frame.
 */
public class AngelicaView extends GLSurfaceView {
	private float mScale = 1.0f;

	public AngelicaView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new AngelicaRenderer());
	}

	/**
	 * The surface is rendered at scale times the view's size and stretched over the view. For
	 * example, a 1920x1080 view at 0.5 renders 960x540. AngelicaActivity scales touches the same way.
	 */
	public void setResolutionScale(float scale){
		mScale = scale;
		applyScale(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyScale(w, h);
	}

	private void applyScale(int w, int h){
		if (w > 0 && h > 0) {
			getHolder().setFixedSize((int) (w * mScale), (int) (h * mScale));
		}
	}

	private static class AngelicaRenderer implements GLSurfaceView.Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			AngelicaActivity.nativeInit(width, height, AngelicaActivity.mAssetManager, AngelicaActivity.mSDCardRootDir);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			AngelicaActivity.nativeStep();
		}
	}
}
