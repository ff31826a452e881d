/*
 * Mosaic stroke style: blocky pixelation or a smoothed blur.
 */
package com.torvedor.imageeditelib.core.edit;

/**
 * 马赛克样式: 方块或模糊.
 */
public enum MosaicMode {
    MOSAICNOMAL, MOSAICBLUR
}
