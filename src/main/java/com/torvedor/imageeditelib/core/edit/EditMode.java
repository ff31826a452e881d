/*
 * Which tool the edit view's touches drive: none, doodle, mosaic or clip.
 */
package com.torvedor.imageeditelib.core.edit;

/**
 * 编辑模式.
 */
public enum EditMode {
    NONE, DOODLE, MOSAIC, CLIP
}
