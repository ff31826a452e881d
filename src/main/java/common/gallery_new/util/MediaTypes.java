/*
 * Classifies a file by MIME type first, then by name. Video wins over gif, and anything else,
 * including null input, counts as a picture.
 */
package common.gallery_new.util;

/**
 * The gallery's media type of a file: 1 picture, 2 animated picture (gif), 3 video.
 */
public class MediaTypes {

    public static int getType(String mimeType, String fileName) {
        if (mimeType != null && mimeType.startsWith("video")) {
            return 3;
        }
        if ("image/gif".equalsIgnoreCase(mimeType) || (fileName != null && fileName.toLowerCase().endsWith(".gif"))) {
            return 2;
        }
        return 1;
    }
}
