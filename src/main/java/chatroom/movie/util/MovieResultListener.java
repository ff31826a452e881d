/*
 * Callback carrying a movie id, result code, title and storage type.
 */
package chatroom.movie.util;

public interface MovieResultListener {
    void onMovieResult(int movieID, int result, String title, String storageType);
}
