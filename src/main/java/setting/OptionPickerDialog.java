/*
 * The constructor builds a single-choice list of three rows and pre-checks the row that matches
 * the stored setting. A tap saves that row's code to UserSettings, tells the listener and closes
 * the dialog. The type given at construction fixes which of the two settings is read and written.
 */
package setting;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import cn.jiubanapp.android.R;
import common.prefs.UserSettings;

/**
 * Picks when moment videos (or, as the GIF variant, moment GIFs) play by themselves: on Wi-Fi
 * only (0), always (1) or never (-1). The choice is saved and handed to the listener.
 */
public class OptionPickerDialog extends AlertDialog {

    public interface OptionPickerListener {
        void onOptionPicked(View v, int which);
    }

    /**
     * Codes by row: row i stores CODES[i], so this order must match the three strings below.
     */
    private static final int[] CODES = {0, 1, -1};

    private final boolean gif;
    private OptionPickerListener listener;

    public OptionPickerDialog(Context context) {
        this(context, 0);
    }

    /**
     * Type 1 is the GIF variant.
     */
    public OptionPickerDialog(Context context, int type) {
        super(context);
        // Any type other than 1, including the 0 passed by the one-argument constructor, gives the
        // video variant.
        this.gif = type == 1;
        int current = gif ? UserSettings.getMomentGifAutoPlay() : UserSettings.getMomentVideoAutoPlay();
        String[] items = {
                context.getString(R.string.plugin_moment_video_setting_tip_only_wifi),
                context.getString(R.string.plugin_moment_video_setting_tip_all),
                context.getString(R.string.plugin_moment_video_setting_tip_close),
        };
        // Defaults to the last row, never, when the stored value matches no code. Example: a
        // stored 1 checks row 1, while a stored 5 checks row 2.
        int checked = 2;
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == current) {
                checked = i;
            }
        }
        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new android.widget.ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
        listView.setItemChecked(checked, true);
        // The row position is mapped to its code here, so the listener gets 0, 1 or -1, never the
        // position.
        listView.setOnItemClickListener((parent, view, position, id) -> onPicked(view, CODES[position]));
        setView(listView);
    }

    public void setOptionPickerListener(OptionPickerListener listener) {
        this.listener = listener;
    }

    private void onPicked(View view, int code) {
        if (gif) {
            UserSettings.setMomentGifAutoPlay(code);
        } else {
            UserSettings.setMomentVideoAutoPlay(code);
        }
        // The setting is saved before the listener runs, so the listener already reads the new
        // value from UserSettings.
        if (listener != null) {
            listener.onOptionPicked(view, code);
        }
        // Closes after every pick, even a pick of the row that was already checked.
        dismiss();
    }
}
