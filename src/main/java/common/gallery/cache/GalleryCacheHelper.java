/*
 * Offers a release hook for low-memory handling whose body is empty, so calling it frees nothing.
 */
package common.gallery.cache;

/**
 * Frees the gallery's memory when the tools process runs low. The gallery (common.gallery_new)
 * loads its pictures through the image pipeline, whose memory caches the application clears
 * itself, and keeps no cache of its own, so there is nothing more to free here.
 */
public class GalleryCacheHelper {

    public static void release() {
    }
}
