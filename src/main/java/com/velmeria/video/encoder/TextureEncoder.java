/*
 * Feeds one hardware encoder from a GL texture: initEncoder creates the encoder, an h object over
 * its input Surface and a drawer, configureRenderer gives the drawer a renderer holding crop and
 * orientation values for the configured size, and drawFrame draws a texture, drains output and
 * submits the frame with its timestamp. Encoded output comes back through onEncodedData and is
 * passed on with the channel id from setListener. start must come first, and HardwareEncoder calls
 * makeCurrent before each draw because all its encoders are built on one shared object passed to
 * start. changeBitrate can tear down and rebuild the whole encoder at another size.
 */
package com.velmeria.video.encoder;

import android.opengl.GLES20;
import android.view.Surface;

import com.a.a.g_2;
import com.a.a.h;
import com.velmeria.video.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Draws frames from a GL texture into the input surface of a hardware video encoder
 * and forwards the encoded data to a listener.
 */
public class TextureEncoder implements HardwareEncoderSupport.EncodedDataListener
{
	public interface EncodedDataListener
	{
		void onEncodedData(int channel, byte[] data, int size,long timestamp);
	}

	/**
	 * Replaced on each configureRenderer call and handed to the drawer; stays null until start
	 * succeeds.
	 */
	private g_2 renderer = null;

	private HardwareEncoderSupport videoEncoder = null;
	private EncoderConfig config = null;
	private int channelId = 0;
	private h inputSurface;
	private com.a.a.d_2 drawer;
	WeakReference<EncodedDataListener> listenerRef;
	WeakReference<com.a.a.b_2> eglContextRef = null;
	/**
	 * Compared with 800 by changeBitrate to decide whether a rebuild is needed; set by initEncoder
	 * and by the in-place bit rate change.
	 */
	private int currentBitrate = 0;
	/**
	 * Viewport size for drawFrame; follows the latest successful initEncoder, so it can be smaller
	 * than config after a low bit rate rebuild.
	 */
	private int encodeWidth = 0;
	private int encodeHeight = 0;
	/**
	 * Creates the encoder and its input surface for the given configuration and sets up
	 * the renderer. Returns false if the encoder could not be created.
	 */
	public boolean start(EncoderConfig encConfig,com.a.a.b_2 eglContext)
	{
		boolean success = initEncoder(encConfig,eglContext);
		if(success)
		{
			configureRenderer(encConfig);
		}
		// config is stored even when init fails, and it keeps the original size after
		// changeBitrate rebuilds, because those rebuilds work on copies.
		config = encConfig;
		eglContextRef = new WeakReference<com.a.a.b_2>(eglContext);
        return success;
	}

	/**
	 * Sets the listener for encoded data and the channel id reported with it.
	 */
	public void setListener(EncodedDataListener listener, int mChannelId)
	{
		listenerRef = new WeakReference<EncodedDataListener>(listener);
		channelId = mChannelId;
	}

	private boolean initEncoder(EncoderConfig mConfig,com.a.a.b_2 eglContext)
	{
        try {
            videoEncoder = new HardwareEncoderSupport();
            // The encoder is sized from width and height, not from the capture size;
            // configureRenderer maps the capture area onto it.
            videoEncoder.initEncoder(mConfig.width,mConfig.height,mConfig.bitRate, mConfig.frameRate);
            videoEncoder.setListener(this);
            Surface surface = videoEncoder.getInputSurface();

            if (surface == null)
            {
                videoEncoder = null;
                return false;
            }

            inputSurface = new h(eglContext, surface, true);
			// This is the same call makeCurrent makes, issued before the drawer below is created.
			inputSurface.b();

			drawer = new com.a.a.d_2(new com.a.a.f_2(mConfig.textureTarget));
			currentBitrate = mConfig.bitRate;
			encodeWidth = mConfig.width;
			encodeHeight = mConfig.height;
        }
        catch (IllegalStateException e)
        {
			// This path also clears the surface and drawer, so the null checks in drawFrame,
			// swapBuffers and makeCurrent turn later calls into logged no-ops.
			if (null != videoEncoder)
			{
				videoEncoder.release();
				videoEncoder = null;
			}

			inputSurface = null;
			drawer = null;
			Logger.error("TextureEncoder init error:" + e.getMessage());
			e.printStackTrace();
			return false;
        }
		catch (Exception ioe )
		{
			Logger.error("TextureEncoder init ioe:" + ioe.getMessage());
			if (null != videoEncoder)
			{
				videoEncoder.release();
				videoEncoder = null;
			}

			ioe.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Draws the texture into the encoder's input surface and submits it for encoding.
	 */
	public void drawFrame(int textureId, float[] matrix, long timeStampNanos)
	{
		if(videoEncoder == null || inputSurface == null || drawer == null)
		{
			Logger.error("TextureEncoder drawTexture2Encoder error:mVideoEncoder="+videoEncoder
				+ " mInputWindowSurface="+inputSurface +" "+drawer);
			return;
		}

		GLES20.glViewport(0, 0, encodeWidth, encodeHeight);
		// A null matrix picks the one-argument draw; HardwareEncoder.signalFrame sends frames this
		// way.
		if(matrix == null)
		{
			drawer.a(textureId);
		}
		else
		{
			drawer.a(textureId, matrix);
		}

		// Draining comes before inputSurface.a and c, the same pair swapBuffers calls, so
		// drawFrame matches a draw followed by drainEncoder(false) and swapBuffers, the order
		// HardwareEncoder uses for its supplementary frames.
		videoEncoder.drainOutput(false);
		inputSurface.a(timeStampNanos); //设置时间戳, 进行编码
		inputSurface.c();  //swapBuffers
	}

	/**
	 * Drains pending output from the encoder; endOfStream is passed on to the encoder.
	 */
	public void drainEncoder(boolean endOfStream)
	{
		if (videoEncoder == null)
		{
			Logger.error("TextureEncoder drainEncoder error");
			return;
		}
		videoEncoder.drainOutput(endOfStream);
	}

	public void swapBuffers(long timeStampNanos)
	{
		if(inputSurface == null)
		{
			Logger.error("TextureEncoder swapBuffers error");
			return;
		}

		inputSurface.a(timeStampNanos);
		inputSurface.c();
	}

	public void changeBitrate(int bitrate)
	{
		if(videoEncoder == null)
		{
			Logger.error("TextureEncoder changeBitrate error");
			return;
		}

		// Three cases: dropping to 800 or below from above 800, when the original config has more
		// than 307200 pixels, rebuilds near 640x480; rising above 800 from 800 or below rebuilds
		// at the original size; anything else, including a drop on a small config, changes the bit
		// rate in place.
		if(bitrate <= 800 && config.width*config.height > 307200 &&
				currentBitrate > 800)
		{
			// The old encoder is released before the new one is built, so the two never exist at
			// the same time.
			release();
			EncoderConfig enc_config = new EncoderConfig(config);
			enc_config.bitRate = bitrate;

			//依据config.mWidth和config.mHeight，选择一个long edge为640，short edge为480的factor,同时确保宽高比不变
			if(config.height > config.width)
			{
				enc_config.width = 480;
				enc_config.height = 640;
			}
			else
			{
				enc_config.width = 640;
				enc_config.height = 480;
			}

			// One side then shrinks to keep the original aspect ratio, rounded down to even: for
			// 1280x720 the base 640x480 has ratio 1.333, below 1.778, so height becomes
			// (int)(640/1280*720) = 360, giving 640x360.
			if( (float)enc_config.width / enc_config.height > (float)config.width / config.height)
			{
				enc_config.width = (int)((float)enc_config.height / config.height * config.width);
				if(enc_config.width % 2 != 0)
				{
					enc_config.width --;
				}
			}
			else if((float)enc_config.width / enc_config.height < (float)config.width / config.height)
			{
				enc_config.height = (int)((float)enc_config.width / config.width * config.height);
				if(enc_config.height % 2 != 0)
				{
					enc_config.height --;
				}
			}

			// As in start, the renderer is set up only on success, with the reduced config, so the
			// crop is worked out for the new size.
			if(initEncoder(enc_config, eglContextRef.get()))
			{
				configureRenderer(enc_config);
			}
			Logger.info("changeBitrate reset encoder,config.mWidth="+enc_config.width + " config.mHeight="+
					enc_config.height + " bitrate="+bitrate);
		}
		else if(bitrate > 800 && currentBitrate <= 800)
		{
			//从低带宽模式上升
			release();
			// Rising again restores the original width and height, since the downscale never
			// changed config itself.
			EncoderConfig enc_config = new EncoderConfig(config);
			enc_config.bitRate = bitrate;
			if(initEncoder(enc_config, eglContextRef.get()))
			{
				configureRenderer(enc_config);
			}
			Logger.info("changeBitrate reset encoder,config.mWidth="+enc_config.width + " config.mHeight="+
					enc_config.height + " bitrate="+bitrate);
		}
		else
		{
			// Within one band the encoder keeps running and only its bit rate changes.
			videoEncoder.setBitrate(bitrate);
			currentBitrate = bitrate;
			Logger.info("changeBitrate, bitrate="+bitrate);
		}
	}


	/**
	 * A frame of data has been encoded.
	 */
	@Override
	public void onEncodedData(byte[] data, int size,long timestamp)
	{
		// Data is dropped when no listener was set or it has been collected.
		if(listenerRef != null && listenerRef.get() != null)
		{
			listenerRef.get().onEncodedData(channelId, data,size,timestamp);
		}
	}

	private void configureRenderer(EncoderConfig config)
	{
		renderer = new g_2();
		g_2.b_2 encodedRect = null;
		// Rotations 90 and 270 swap width and height in encodedRect and pass 270 and 90 to
		// renderer.b; 0 and any other value pass 0 and keep the size.
		switch (config.rotation)
		{
			case 90:
				renderer.b(270);
				encodedRect = new g_2.b_2(config.height,config.width);
				break;
			case 180:
				renderer.b(180);
				encodedRect = new g_2.b_2(config.width,config.height);
				break;
			case 270:
				renderer.b(90);
				encodedRect = new g_2.b_2(config.height,config.width);;
				break;
			default:
				renderer.b(0);
				encodedRect = new g_2.b_2(config.width,config.height);
				break;
		}

		// Finds the largest capture area with the encoded aspect ratio: a wider capture keeps its
		// full height and loses width, otherwise the full width is kept and height is cut.
		float src_ratio = (float)config.captureWidth / (float)config.captureHeight;
		float intract_ratio = (float)encodedRect.a() / (float)encodedRect.b();
		float encode_width_float = 0;
		float encode_height_float = 0;
		if(src_ratio > intract_ratio)
		{
			encode_height_float = (float)config.captureHeight;
			encode_width_float = encode_height_float *encodedRect.a() / encodedRect.b();
		}
		else
		{
			encode_width_float = (float)config.captureWidth;
			encode_height_float = encode_width_float *encodedRect.b() / encodedRect.a();
		}

		// When the ratios already match exactly, no rect is passed to the renderer.
		if(config.captureWidth != encode_width_float || config.captureHeight != encode_height_float)
		{
			// The crop is centred and given as fractions of the capture: 1280x720 into a 640x480
			// rect keeps height 720 and width 960, giving left 0.125, top 0, width 0.75, height 1.
			float left = (config.captureWidth - encode_width_float)/2.0f / config.captureWidth;
			float top = (config.captureHeight - encode_height_float)/2.0f / config.captureHeight;
			float width = encode_width_float / config.captureWidth;
			float height = encode_height_float / config.captureHeight;

			renderer.a(new g_2.a_2(left, top, width, height));
		}
		// The config's channelId goes to renderer.a, not the channel id given to setListener.
		renderer.a(config.channelId );
		drawer.a(renderer);
	}

	/**
	 * Makes the encoder's input surface current.
	 */
	public void makeCurrent()
	{
		// Only logs when the surface was never created or has been released.
		if(inputSurface == null)
		{
			Logger.error("TextureEncoder surfaceMakeCurrent error");
			return;
		}
		inputSurface.b();
	}

	/**
	 * Releases encoder resources.
	 */
	public void release()
	{
		// Each part is set to null after its release, so a repeated call skips it; the order is
		// surface, drawer, then encoder.
		if (inputSurface != null)
		{
			inputSurface.d();
			inputSurface = null;
		}
		if (drawer != null)
		{
			drawer.a(true);
			drawer = null;
		}
		if (videoEncoder != null) {
			videoEncoder.release();
			videoEncoder = null;
		}
	}
}
