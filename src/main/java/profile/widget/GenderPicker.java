/*
 * Presents a two-entry gender wheel in a bottom popup and reports the confirmed choice to a
 * listener. The constructor inflates the layout, wires the clicks and the wheel selection, then
 * fills the wheel so the gender passed in is listed first. show() opens the popup and rewinds the
 * wheel to that first entry. Scrolling the wheel updates the shared gender code and label, but the
 * listener hears them only after the Done button's confirmation dialog is accepted; cancelling or
 * tapping the root view just closes the popup.
 */
package profile.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import java.util.ArrayList;
import java.util.List;

import setting.widget.PickerView;

public class GenderPicker implements View.OnClickListener {

    private Context context;

    /**
     * Wheel entries in display order; index 0 is the gender the picker was opened with.
     */
    private List<String> genders;

    /**
     * Label of the current wheel entry, sent to the listener together with gender on confirmation.
     */
    private String selectedGender;

    // 1 = man, 2 = woman
    private int gender;


    private PickerView picker;
    private PopupWindow popupWindow;
    private View rootView;

    /**
     * Optional; when it is null, confirming still closes the popup but reports nothing.
     */
    private GenderSelectListener listener;

    public void setListener(GenderSelectListener listener) {
        this.listener = listener;
    }

    public interface GenderSelectListener {
        void onGenderSelected(int gender, String selectedGender);
    }


    /**
     * initViews must run before initGenders, because initGenders pushes data into the picker view
     * that initViews looks up.
     */
    public GenderPicker(Context context, int gender) {
        this.context = context;
        this.gender = gender;
        initViews();
        initGenders();
    }

    private void initViews() {

        rootView = LayoutInflater.from(context).inflate(R.layout.view_choose_gender, null);
        picker = (PickerView) rootView.findViewById(R.id.choose_gender_pickerview);
        rootView.findViewById(R.id.choose_gender_complete).setOnClickListener(this);

        // A click that lands on the layout's root view closes the popup without reporting
        // anything.
        rootView.findViewById(R.id.root_view).setOnClickListener(this);

        picker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelected(String string) {
                selectedGender = string;

                // Labels are matched against the localized resource strings, so a label equal to
                // neither leaves gender at its previous value.
                if (!"".equals(string) && string.equals(context.getString(R.string.common_gender_man))) {
                    gender = 1;

                } else if (!"".equals(string) && string.equals(context.getString(R.string.common_gender_woman)))
                    gender = 2;
            }
        });

        // Full-width, content-height window holding the inflated layout; it is created once and
        // reused by every call to show().
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    private void initGenders() {
        genders = new ArrayList<>();

        // Any value other than 1 lists woman first; for example, gender 2 gives [woman, man] and
        // selectedGender woman.
        if (gender == 1) {
            genders.add(context.getString(R.string.common_gender_man));
            genders.add(context.getString(R.string.common_gender_woman));
            selectedGender = genders.get(0);
            picker.setData(genders);
        } else {
            genders.add(context.getString(R.string.common_gender_woman));
            genders.add(context.getString(R.string.common_gender_man));
            selectedGender = genders.get(0);
            picker.setData(genders);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Done does not report directly: it asks for confirmation first, and only the positive
            // button calls the listener.
            case R.id.choose_gender_complete:
                AlertDialogEx.Builder confirmBuilder = new AlertDialogEx.Builder(context);
                confirmBuilder.setTitle(R.string.common_prompt);
                confirmBuilder.setMessage(context.getString(R.string.chang_gender_tips));
                confirmBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onGenderSelected(gender, selectedGender);
                        }
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        dialog.dismiss();

                    }
                });
                // Cancel closes both the dialog and the popup, leaving any wheel selection
                // unreported.
                confirmBuilder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (popupWindow != null)
                            popupWindow.dismiss();

                        dialog.dismiss();
                    }
                });
                confirmBuilder.create().show();

                break;

            case R.id.root_view:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    public void show(View parent) {
        popupWindow.setTouchable(true);
        // Fully transparent color, so only the inflated layout's own drawing is visible.
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Rewinds the wheel to index 0, the entry initGenders put first, each time the popup
        // opens.
        picker.setSelected(0);
    }
}
