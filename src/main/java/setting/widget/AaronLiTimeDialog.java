/*
 * Builds a dialog with two hour wheels for choosing the start and end of a daily time range, and
 * hands both values to a listener when the confirm button is tapped. The Builder fills each wheel
 * with the 24 strings 00:00 to 23:00, preselects the hours now stored in UserSettings and keeps
 * the latest value each wheel reports. startTime and endTime begin as the stored strings, so a
 * wheel that is never moved passes its stored value through.
 */
package setting.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.prefs.UserSettings;
import common.widget.YWBaseDialog;

import java.util.ArrayList;
import java.util.List;

import setting.store.SettingsStore;

public class AaronLiTimeDialog extends YWBaseDialog {

    public AaronLiTimeDialog(Context context) {
        super(context);
    }

    public AaronLiTimeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnTimeSelectListener {
        void onTimeSelected(String startTime, String endTime);
    }

    public static class Builder {

        private Context context;
        private OnTimeSelectListener listener;
        /**
         * Read from UserSettings when the Builder is made; changed only by a wheel's select
         * callback.
         */
        private String startTime = UserSettings.getTimeRangeStart();
        private String endTime = UserSettings.getTimeRangeEnd();
        private List<String> timeList1;
        private List<String> timeList2;
        private TextView confirmBtn;
        private PickerView confirmPicker;
        private PickerView confirmPicker1;

        public Builder(Context context) {
            this.context = context;
            // Two separate lists are needed because PickerView rotates the list it is given in
            // place while scrolling.
            timeList1 = new ArrayList<>();
            timeList2 = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                // Hours below 10 get a leading zero, so index i holds hour i, from "00:00" to
                // "23:00".
                if (i < 10) {
                    timeList1.add("0" + i + ":00");
                } else {
                    timeList1.add(i + ":00");
                }
            }
            timeList2.clear();
            timeList2.addAll(timeList1);
        }

        public void setListener(OnTimeSelectListener listener) {
            this.listener = listener;
        }

        public AaronLiTimeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AaronLiTimeDialog dialog = new AaronLiTimeDialog(context, R.style.DialogVideoChoose);
            View layout = inflater.inflate(R.layout.dialog_setting_aaronli_time, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            confirmPicker = (PickerView) layout.findViewById(R.id.dialog_aaronLi_start_time);
            confirmPicker1 = (PickerView) layout.findViewById(R.id.dialog_aaronLi_end_time);
            confirmPicker.setData(timeList1);
            confirmPicker1.setData(timeList2);

            int strStartHour = SettingsStore.parseHour(UserSettings.getTimeRangeStart());
            int strEndHour = SettingsStore.parseHour(UserSettings.getTimeRangeEnd());
            // Selecting by hour works because index equals hour in the lists; setData is called
            // first because it resets the selection to the middle item.
            confirmPicker.setSelected(strStartHour);
            confirmPicker1.setSelected(strEndHour);

            confirmPicker.setOnSelectListener(new PickerView.OnSelectListener() {

                @Override
                public void onSelected(String text) {
                    // Called when the wheel settles after a drag, with the string now in the
                    // centre.
                    startTime = text;
                }
            });

            confirmPicker1.setOnSelectListener(new PickerView.OnSelectListener() {

                @Override
                public void onSelected(String text) {
                    endTime = text;
                }
            });

            confirmBtn = (TextView) layout.findViewById(R.id.dialog_aaronLi_btn);
            confirmBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping confirm only calls the listener; the dialog itself stays open here.
                    if (listener != null) {
                        listener.onTimeSelected(startTime, endTime);
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }

}
