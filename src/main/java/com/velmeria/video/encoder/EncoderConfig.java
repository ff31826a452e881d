/*
 * Carries encoding settings: the source capture size and rotation, the primary output size, bit
 * rate and frame rate, the shared EGL context and texture target, plus an optional list of extra
 * layers with their own size, bit rate and channel. The copy constructor copies every scalar field
 * but not the layer list, so a copy starts with no layers.
 */
package com.velmeria.video.encoder;

import android.opengl.EGLContext;

import java.util.ArrayList;

public class EncoderConfig
{
	/**
	 * An inner, non-static class, so each instance belongs to an EncoderConfig; addLayer is the
	 * only place shown that creates one.
	 */
	public class LayerConfig
	{
		public int width;
		public int height;
		public int bitRate;
		public int channelId;
		public LayerConfig(int w, int h, int bit, int channel)
		{
			width = w;
			height = h;
			channelId = channel;
			bitRate = bit;
		}
	}

	public int captureWidth;
	public int captureHeight;
	public int rotation;
	public int width;
	public int height;
	public int bitRate;
	public int frameRate;
	public EGLContext eglContext;
	public int channelId;
	public com.a.a.f_2.a_2 textureTarget;

	/**
	 * Stays null until the first addLayer call, so getLayers returns null rather than an empty
	 * list when no layer was added.
	 */
	private ArrayList<LayerConfig> layers = null;

    public EncoderConfig(int system_width, int system_height, int Rotation,
                         int mChannelId, int primary_width, int primary_height, int mBitRate, int mFrameRate,
                         com.a.a.f_2.a_2 target, EGLContext egl_context) {
        captureWidth = system_width;
        captureHeight = system_height;
        rotation = Rotation;
        width = primary_width;
        height = primary_height;
        bitRate = mBitRate;
        frameRate = mFrameRate;
        eglContext = egl_context;
        channelId = mChannelId;
		textureTarget = target;
    }

	public EncoderConfig(EncoderConfig config)
	{
		captureWidth = config.captureWidth;
		captureHeight = config.captureHeight;
		rotation = config.rotation;
		width = config.width;
		height = config.height;
		bitRate = config.bitRate;
		frameRate = config.frameRate;
		eglContext = config.eglContext;
		channelId = config.channelId;
		textureTarget = config.textureTarget;
	}

	//Adds an extra output layer encoded from the same source
	public void addLayer(int w, int h, int bit, int channel)
	{
		if(layers == null)
		{
			layers = new ArrayList<LayerConfig>();
		}
		layers.add(new LayerConfig(w,h,bit,channel));
	}

	public ArrayList<LayerConfig> getLayers()
	{
		return layers;
	}

	@Override
    public String toString() {
        // Only the sizes and the bit rate are printed; rotation, frame rate, channel and layers
        // are left out.
        return "EncoderConfig: captureWidth="+captureWidth + " captureHeight="+captureHeight +
			" mWidth="+width +" mHeight="+height+ " mBitRate="+bitRate;
    }
}
