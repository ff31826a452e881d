/*
 * Keeps the latest texture returned by the beautifier from setInputTexture, so draw can render
 * that same image again later at the size given to setSize. setSize has to run first, since it
 * sets the viewport size and configures the beautifier.
 */
package com.velmeria.video.encoder;

import android.opengl.GLES20;

//Draws a texture after passing it through the beautify filter
public class BeautyTextureFilter extends com.a.a.d_2
{
    private com.megvii.beautify.a.a_2 beautifier;

    private int width;
    private int height;
    private int outputTexture = -1;
    private float[] matrix = null;

    public BeautyTextureFilter()
    {
        super(new com.a.a.f_2(com.a.a.f_2.a_2.TEXTURE_2D));
        beautifier = new com.megvii.beautify.a.a_2();
    }

    public void setSize(int w, int h)
    {
        width = w;
        height = h;
        beautifier.a(false);
        beautifier.b(w, h);
        beautifier.a(w, h);
    }

    public void setInputTexture(int texture,float[] m)
    {
        beautifier.a(m);
        outputTexture = beautifier.a(texture);
        // The matrix is kept as well as being passed to the beautifier, so draw applies it too; a
        // null matrix makes draw use the one-argument form.
        matrix = m;
    }

    public void draw()
    {
        GLES20.glViewport(0, 0, width, height);
        if(matrix != null)
        {
        a(outputTexture, matrix);}
        else
        {
            a(outputTexture);
        }
    }

    public void destroy()
    {
        super.a(true);
        beautifier.c();
        beautifier.b();
    }
}
