/*
 * Builds and launches the intent that opens MoviePickerUI. A request object gathers options into a
 * Bundle through chained setters, buildIntent aims the intent at the picker with those extras, and
 * startPicker starts it from a fragment for a result. Options therefore have to be set before the
 * intent is built.
 */
package chatroom.movie.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class MoviePickerLauncher {

    public static MoviePickerLauncher.MoviePickerRequest newRequest() {
        return new MoviePickerLauncher.MoviePickerRequest();
    }

    public static class MoviePickerRequest {

        /**
         * One intent and one bundle per request; putExtras copies the bundle's entries at build
         * time, so setters called afterwards do not reach an intent that was already built.
         */
        private Intent intent = new Intent();
        private Bundle extras = new Bundle();

        public void startPicker(Fragment fragment) {
            // A fragment with no context, such as one that is detached, launches nothing.
            if (fragment.getContext() == null) {
                return;
            }
            // This request code must equal REQUEST_LOCAL_MOVIE in RoomMovieFragment, or the result
            // there is ignored.
            fragment.startActivityForResult(buildIntent(fragment.getContext()), 20188);
        }

        public Intent buildIntent(Context context) {
            intent.setClass(context, MoviePickerUI.class);
            intent.putExtras(extras);
            return intent;
        }

        public MoviePickerRequest setMaxSelectionCount(int max) {
            extras.putInt("PhotoPickerUI_Max_Selection_Count", max);
            return this;
        }

        public MoviePickerRequest setShowSelectionCount(boolean show) {
            extras.putBoolean("PhotoPickerUI_Is_Show_Selection_Count", show);
            return this;
        }

        public MoviePickerRequest setSupportVideo(boolean support) {
            extras.putBoolean("support_video", support);
            return this;
        }

    }
}
