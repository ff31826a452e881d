/*
 * Renders video into a GLSurfaceView from two sources: frames delivered to a SurfaceTexture bound
 * to an external texture, and YUV byte frames copied in by putYuvData. The constructor sets the
 * view up for GLES 2 and on-demand rendering. onSurfaceCreated and onSurfaceChanged build the
 * programs and the texture, and onDrawFrame draws only while renderPending is set. The texture
 * path wins when a SurfaceTexture frame has arrived, and its texture coordinates are recomputed to
 * crop the video to the view's shape whenever the layout or the crop rectangle changes. After a
 * texture draw, an optional one-shot callback receives the pixels read back from the framebuffer.
 */
package com.velmeria.video.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.render.gles.BulletinGroup;
import com.render.gles.HeaderUtils;
import com.render.gles.YuvProgram;
import com.velmeria.video.base.VideoFrame;
import com.velmeria.video.util.DisplayUtil.FloatRect;
import com.velmeria.video.util.DisplayUtil.IntSize;
import com.velmeria.video.util.Logger;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer implements
		SurfaceTexture.OnFrameAvailableListener,
		GLSurfaceView.Renderer {

	/**
	 * Quad corners in the order bottom-left, bottom-right, top-left, top-right, covering the whole
	 * viewport.
	 */
	private static final float[] VERTEX_COORDS = { -1.0f, -1.0f, 1.0f, -1.0f,
			-1.0f, 1.0f, 1.0f, 1.0f, };

	/**
	 * One pair per vertex above. t is 1 at the bottom vertices and 0 at the top ones.
	 */
	private static final float[] TEXTURE_COORDS = { 0.0f, 1.0f, 1.0f, 1.0f,
			0.0f, 0.0f, 1.0f, 0.0f, };

	private int viewWidth = 0;
	private int viewHeight = 0;
	private float cropX = 0;
	private float cropY = 0;
	private boolean ready = false;
	/**
	 * Set by putYuvData and onFrameAvailable and cleared at the end of onDrawFrame. Its accessors
	 * are synchronized so the GL thread and callers see the same value.
	 */
	private boolean renderPending = false;
	/**
	 * Counts the putYuvData calls in a row that were dropped because a draw was still pending. It
	 * is reset when a frame is accepted.
	 */
	private int overlapCount = 0;

	private WeakReference<GLSurfaceView> viewRef;

	private YuvProgram yuvProgram = null;
	private BulletinGroup textureProgram = null;

	private SurfaceTexture surfaceTexture = null;
	private int textureId;

	private boolean frameAvailable = false;

	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private int vertexStride;
	private int vertexCount = 0;
	private int coordsPerVertex = 0;
	private int textureStride = 0;
	private IntSize screenSize = null;
	private FloatRect videoRect = null;
	private TextureUpdater textureUpdater = null;

	private int unusedIndex = 0;

	private boolean layoutChanged = false;
	private boolean cropChanged = false;

	private int renderCode = 2001;
	private boolean stopped = false;

	/**
	 * yuvFrame takes producer data under its own lock. copyFrame is the snapshot the GL thread
	 * draws from, so the draw does not hold that lock.
	 */
	private VideoFrame yuvFrame = new VideoFrame();
	private VideoFrame copyFrame = new VideoFrame();

	private WeakReference<FrameReadCallback> readbackCallback = null;
	
	@SuppressLint("NewApi")
	public VideoRenderer(GLSurfaceView glView, Context context) {
		Logger.debug("go into VideoRendererGui......");
		
		// Asks to keep the EGL context across pause. With RENDERMODE_WHEN_DIRTY, a frame is drawn
		// only after requestRender.
		glView.setPreserveEGLContextOnPause(true);
		glView.setEGLContextClientVersion(2);
		glView.setRenderer(this);
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		// Held weakly so the renderer does not keep the view alive.
		viewRef = new WeakReference<GLSurfaceView>(glView);
	}

	@Override
	@SuppressLint("NewApi")
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		Logger.debug("VideoRendererGui.onSurfaceCreated");

		vertexBuffer = HeaderUtils.toFloatBuffer(VERTEX_COORDS);
		coordsPerVertex = 2;
		// Two 4-byte floats per vertex give an 8-byte stride, and the 8 values make 4 vertices.
		vertexStride = coordsPerVertex * 4;
		vertexCount = VERTEX_COORDS.length / coordsPerVertex;
		textureBuffer = HeaderUtils.toFloatBuffer(TEXTURE_COORDS);
		textureStride = 8;

		yuvProgram = new YuvProgram();
		textureProgram = new BulletinGroup(BulletinGroup.TextureType.TEXTURE_EXT);
		ready = true;

		HeaderUtils.log("new YuvProgram");

		GLES20.glClearColor(0.15f, 0.15f, 0.15f, 1.0f);
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		Logger.debug("VideoRendererGui.onSurfaceChanged: " + width + " x "
				+ height + "  ");
		// The viewport is reset only when the size changes. layoutChanged makes the next texture
		// draw recompute the crop.
		if (viewWidth != width || viewHeight != height) {
			viewWidth = width;
			viewHeight = height;
			layoutChanged = true;
			GLES20.glViewport(0, 0, viewWidth, viewHeight);
		}

		// Rebuilds the programs that release() set to null, so a surface change after a release
		// makes the renderer usable again.
		if (yuvProgram == null) {
			yuvProgram = new YuvProgram();
		}
		if (textureProgram == null) {
			textureProgram = new BulletinGroup(BulletinGroup.TextureType.TEXTURE_EXT);
		}
		ready = true;

		// The texture and its SurfaceTexture are made only while textureId is 0. release() puts it
		// back to 0, so the next surface change creates new ones.
		if (textureId == 0) {
			textureId = com.megvii.beautify.a.b_2.c();
			surfaceTexture = new SurfaceTexture(textureId);
			surfaceTexture.setOnFrameAvailableListener(this);

			textureUpdater = new TextureUpdater(surfaceTexture);
		}
	}

	synchronized public boolean isRenderPending() {
		return renderPending;
	}

	synchronized public void setRenderPending(boolean isOK) {
		renderPending = isOK;
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		if (!ready) {
			return;
		}

		// A draw happens only when a frame was queued after the previous draw.
		if (isRenderPending() == true) {
			GLES20.glViewport(0, 0, viewWidth, viewHeight);
			// If both a SurfaceTexture frame and YUV data are pending, only the texture is drawn
			// this time.
			if (frameAvailable) {
				// Null means neither the layout nor the crop changed, so the previous
				// textureBuffer is reused.
				float[] updateCoord = computeVertexCoords();
				if (updateCoord != null) {
					textureBuffer = HeaderUtils
							.toFloatBuffer(updateCoord);
				}

				if (textureBuffer == null) {
					textureBuffer = HeaderUtils
							.toFloatBuffer(TEXTURE_COORDS);
				}

				textureProgram.draw(HeaderUtils.ATTRIBUTE, vertexBuffer, 0, vertexCount, coordsPerVertex, vertexStride, HeaderUtils.ATTRIBUTE, textureBuffer, textureId, textureStride);
				frameAvailable = false;
				
				readPixels();
			} else {
				if (yuvProgram != null) {
					// putYuvData reallocates both arrays together, so they have the same length
					// and this copy fits. After the copy, yuvFrame can be overwritten while the
					// draw uses the snapshot.
					synchronized (yuvFrame) {
						System.arraycopy(yuvFrame.data, 0, copyFrame.data, 0, yuvFrame.data.length);
						copyFrame.width = yuvFrame.width;
						copyFrame.height = yuvFrame.height;
						copyFrame.format = yuvFrame.format;
					}
					yuvProgram.draw(copyFrame, viewWidth, viewHeight);
				}
			}

			// Cleared only after drawing. Until then, putYuvData drops new frames.
			setRenderPending(false);
		}
	}

	@Override
	synchronized public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		if (!ready) {
			return;
		}

		if (viewRef != null && viewRef.get() != null) {
			// This only schedules a draw. The texture image is latched separately through
			// queueTextureUpdate.
			frameAvailable = true;
			setRenderPending(true);
			viewRef.get().requestRender();
		}
	}

	public void setScreenAndVideoRect(IntSize screenSize, FloatRect videoRect) {
		this.screenSize = screenSize;
		this.videoRect = videoRect;
		cropChanged = true;
	}

	public boolean putYuvData(VideoFrame yuvData) {
		if (yuvData == null || yuvData.data == null) {
			Logger.warning("VideoRenderer putYuvData yuvData == null");
			return false;
		}

		if (!ready) {
			Logger.warning("VideoRenderer not ready!");
			return false;
		}

		// A 4:2:0 YUV frame takes width*height*3/2 bytes, so 640x480 needs 460800.
		int len = yuvData.width * yuvData.height * 3 / 2;

		if (yuvData.data.length < len) {
			Logger.warning("VideoRenderer putYuvData (width = " + yuvData.width + ", height = " + yuvData.height
					+ ") wrong arrays size: " + yuvData.data.length);
			return false;
		}

		// While a draw is pending, the new frame is dropped but true is returned, so callers do
		// not treat the drop as a failure.
		if (isRenderPending() == true) {
			overlapCount++;
			Logger.warning("VideoRenderer overlapped render request! times = " + overlapCount);
			return true;
		}
		overlapCount = 0;

		synchronized (yuvFrame) {
			// Both buffers are resized together whenever the frame size changes.
			if (yuvFrame.data == null ||
				yuvFrame.data.length != len) {
				try {
					yuvFrame.data = new byte[len];
					copyFrame.data = new byte[len];
				} catch (Exception e) {
					yuvFrame.data = null;
					copyFrame.data = null;
					return false;
				}
			}
			System.arraycopy(yuvData.data, 0, yuvFrame.data, 0, len);
			yuvFrame.width = yuvData.width;
			yuvFrame.height = yuvData.height;
			yuvFrame.format = yuvData.format;
		}
		setRenderPending(true);
		
		return true;
	}

	public void release() {
		Logger.debug("releaseSource......");
		// ready is cleared first so that onDrawFrame, onFrameAvailable and putYuvData stop using
		// the objects freed below. glDeleteTextures acts on the GL context that is current on the
		// calling thread.
		ready = false;
		if (yuvProgram != null) {
			yuvProgram.release();
			yuvProgram = null;
		}

		if (textureProgram != null) {
			textureProgram.release();
			textureProgram = null;
		}

		if (surfaceTexture != null) {
			surfaceTexture.release();
			surfaceTexture = null;
		}

		if (textureId != 0) {
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = 0;
		}
	}

	public SurfaceTexture getSurfaceTexture() {
		return surfaceTexture;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	// Returns new texture coordinates cropped to the view's aspect ratio, or null if unchanged.
	private float[] computeVertexCoords() {
		// A null result tells onDrawFrame to keep its current textureBuffer.
		if (!cropChanged && !layoutChanged) {
			return null;
		}
		if (videoRect == null) {
			return null;
		}

		float diffX = 0.0f;
		float diffY = 0.0f;
		float screenWidth = (float) screenSize.getWidth();
		float screenHeight = (float) screenSize.getHeight();
		FloatRect vRect = new FloatRect(videoRect);

		float width = vRect.right - vRect.left;
		float height = vRect.bottom - vRect.top;
		// videoScale is the width over height of screenSize, and it is compared with the view's
		// own ratio.
		float videoScale = screenWidth / screenHeight;
		float surfaceScale = (float) viewWidth / (float) viewHeight;

		if (videoScale > surfaceScale) {
			// left and right crop.
			float cropCoef = (screenWidth - screenHeight * viewWidth / viewHeight) / screenWidth / 2;
			diffX = cropCoef;
			vRect.left = vRect.left + cropCoef / width;
			vRect.right = vRect.right - cropCoef / width;
		} else if (videoScale < surfaceScale) {
			// top and bottom crop.
			float cropCoef = (screenHeight - screenWidth * viewHeight / viewWidth) / screenHeight / 2;
			diffY = cropCoef;
			vRect.top = vRect.top + cropCoef / height;
			vRect.bottom = vRect.bottom - cropCoef / height;
		} else {
			diffX = 0;
			diffY = 0;
		}

		// The coordinates are returned even when the crop is unchanged, since the video
		// rectangle may have changed; the change flags are cleared below.
		if (diffY != cropY || cropX != diffX) {
			cropX = diffX;
			cropY = diffY;
		}

		// Same vertex order as TEXTURE_COORDS, so the bottom edge of the rectangle pairs with the
		// bottom vertices.
		float coords[] = new float[] { vRect.left, vRect.bottom, vRect.right,
				vRect.bottom, vRect.left, vRect.top, vRect.right, vRect.top };

		layoutChanged = false;
		cropChanged = false;
		return coords;
	}

	public static interface FrameReadCallback {
		void onFrameRead(IntBuffer buffer, int width, int height);
	}
	
	/**
	 * Sent to the GL thread through queueEvent, because updateTexImage writes to the GL texture.
	 * The weak reference lets a released SurfaceTexture be collected.
	 */
	private static class TextureUpdater implements Runnable {
		private final WeakReference<SurfaceTexture> textureRef;
		
		public TextureUpdater(SurfaceTexture surface) {
			textureRef = new WeakReference<SurfaceTexture>(surface);
		}
		
		@Override
		public void run() {
			if (textureRef != null && textureRef.get() != null) {
				try {
					textureRef.get().updateTexImage();
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * This is what latches the newest SurfaceTexture frame into textureId. onFrameAvailable only
	 * schedules the draw.
	 */
	public void queueTextureUpdate() {
		if (viewRef != null && viewRef.get() != null) {
			viewRef.get().queueEvent(textureUpdater);
		}
	}
	
	private void readPixels() {
		// Runs right after the texture draw, while the framebuffer still holds the frame. The
		// callback is cleared afterwards, so each setReadbackCallback yields one read. On failure
		// the callback gets null and a 0x0 size.
		if (readbackCallback != null && readbackCallback.get() != null) {
			int width = getViewWidth(),
				height = getViewHeight();
			
			try {
				IntBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
				((Buffer) buffer).rewind();
				// Reads RGBA at 4 bytes per pixel, starting from the bottom-left corner, so the
				// first row in the buffer is the bottom of the image.
				GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
				readbackCallback.get().onFrameRead(buffer, width, height);
			} catch (Exception e) {
				readbackCallback.get().onFrameRead(null, 0, 0);
				e.printStackTrace();
			}
			readbackCallback = null;
		}
	}

	public void setReadbackCallback(FrameReadCallback callback) {
		readbackCallback = new WeakReference<FrameReadCallback>(callback);
	}
}
