/*
 * Shows a couple's check-in calendar and the number of make-up check-ins left in a bottom dialog.
 * setCoupleInfo must be called before the view is created. onCreateView then shows the make-up
 * count and requests check-in records from the fixed start month to the month after the current
 * one. The result is turned into the calendar's scheme map by PunchDay.buildSchemeMap on the UI
 * thread. Tapping a day whose type is "4" or "5" reports a make-up check-in if any remain, and
 * addPunch updates a single day's mark and re-applies the map.
 */
package couple.widget;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import api.request.CoupleApi;

import chatroom.common.util.TimeFormatter;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.pengpeng.databinding.DialogCpCalenderBinding;

import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.b_2;

import common.widget.dialog.YWDialogFragment;

import couple.CoupleDetailsUI;
import couple.model.CoupleInfo;
import couple.model.PunchDay;
import couple.relation.CoupleState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalenderDialog extends YWDialogFragment {
    private DialogCpCalenderBinding binding;
    private CoupleInfo coupleInfo;
    /**
     * Starts empty in onCreateView and is replaced by setSchemeDates; addPunch edits whichever map
     * is current, so it needs onCreateView to have run first.
     */
    private Map<String, b_2> schemeMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(STYLE_NO_FRAME, R.style.DialogNoBorder);
        View contentView = inflater.inflate(R.layout.dialog_cp_calender, container);
        binding = DataBindingUtil.bind(contentView);

        schemeMap = new HashMap<>();
        initCalendar();
        if(coupleInfo != null) {
            setSupplementTimes(coupleInfo.getSupplementTimes());
        }
        bindListeners();
        // The request range starts at getStartMonth and ends at the month after the calendar's
        // current month, as built by formatYearMonth.
        requestPunchList(getStartMonth(), formatYearMonth(binding.calendarView.getCurYear(), binding.calendarView.getCurMonth()));
        return contentView;
    }

    private void initCalendar() {
        binding.tvMonth.setText(String.format(getString(R.string.cp_calender_moth), binding.calendarView.getCurMonth()));
        binding.calendarView.a(2018, 10, 1,
                binding.calendarView.getCurYear(),
                binding.calendarView.getCurMonth(),
                binding.calendarView.getCurDay());
        binding.calendarView.a();
    }

    private void bindListeners() {
        binding.rlBack.setOnClickListener(v -> onBackClick(v));
        binding.rlPunch.setOnClickListener(v -> onPunchClick(v));
        binding.ivHelper.setOnClickListener(v-> onHelperClick(v));
        // Only updates the month title when the user pages between months; records are requested
        // once, in onCreateView, and never again here.
        binding.calendarView.setOnMonthChangeListener(new CalendarView.f_2() {
            @Override
            public void a(int year, int month) {
                binding.tvMonth.setText(String.format(getString(R.string.cp_calender_moth), month));
            }
        });

        binding.calendarView.setOnCalendarSelectListener(new CalendarView.d_2() {
            @Override
            public void a(b_2 calendar, boolean isClick) {
                binding.tvMonth.setText(String.format(getString(R.string.cp_calender_moth), calendar.b()));
                if (isClick) {
                    // Shows the cp_had_punch toast whenever calendar.c() equals getCurDay(),
                    // separately from the make-up check below.
                    if (binding.calendarView.getCurDay() == calendar.c()) {
                        AppUtils.showToast(R.string.cp_had_punch);
                    }

                    // A make-up check-in is offered only when calendar.k() is true and
                    // calendar.g() is "4" or "5". canSupplement reads coupleInfo, so coupleInfo
                    // must be set by then.
                    if (calendar.k() && isSupplementScheme(calendar.g())) {
                        if (canSupplement()) {
                            //补打卡
                            long timestamp = TimeFormatter.parseDateTime(String.format(getActivity().getString(R.string.cp_supplement_time), calendar.a(), calendar.b(), calendar.c(), "08", "00", "00"));
                            if (timestamp != -1) {
                                CoupleState.reportHonorLong(coupleInfo.getCpId(), timestamp / 1000);
                            }
                        } else {
                            AppUtils.showToast(R.string.cp_supplement_not);
                        }
                    }
                }
            }

            @Override
            public void a(b_2 calendar) {

            }
        });
    }

    private void onBackClick(View view) {
        dismiss();
    }

    private void onPunchClick(View view){
        dismiss();
    }

    private void onHelperClick(View view) {
        CoupleDetailsUI.openHelp(getActivity());
    }

    /**
     * A null map is ignored. Otherwise the map becomes the current schemeMap and is passed to the
     * calendar; this uses binding, so it needs onCreateView to have run.
     */
    public void setSchemeDates(Map<String, b_2> schemeDates) {
        if (schemeDates != null) {
            schemeMap = schemeDates;
            binding.calendarView.setSchemeDate(schemeMap);
        }
    }

    /**
     * Changes the reported day's previous type, for example "4" to "2", through
     * PunchDay.addPunchScheme, then re-applies the whole map. timestamp is in seconds.
     */
    public void addPunch(long timestamp, String schemeType) {
        PunchDay.addPunchScheme(timestamp, schemeMap, schemeType);
        setSchemeDates(schemeMap);
    }

    private boolean canSupplement() {
        // Needs coupleInfo to be set; a count of zero or less refuses the make-up check-in.
        return coupleInfo.getSupplementTimes() > 0;
    }

    /**
     * True only for "4" (only the partner checked in) and "5" (neither checked in); a null type
     * throws NullPointerException.
     */
    public static boolean isSupplementScheme(String schemeType) {
        return schemeType.equals("4") || schemeType.equals("5");
    }

    public void setSupplementTimes(int times) {
        // Returns quietly before the view exists; onCreateView calls this again once the binding
        // exists and coupleInfo is known.
        if (binding == null || binding.tvSupplementTime == null) {
            return;
        }
        // Builds the prefix string, then the count in the cp_supplement_times colour, then the
        // suffix; for example, times 3 shows "3" in that colour between the two strings.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(AppUtils.getContext().getString(R.string.cp_supplement_text));
        SpannableString spannableString = new SpannableString(String.valueOf(times));
        spannableString.setSpan(new ForegroundColorSpan(AppUtils.getContext().getResources().getColor(R.color.cp_supplement_times)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString);
        builder.append(AppUtils.getContext().getString(R.string.cp_supplement_times));
        binding.tvSupplementTime.setText(builder);
    }

    private void requestPunchList(String startTime, String endTime) {
        // Without coupleInfo no request is made and the calendar keeps the empty map.
        if (coupleInfo == null) {
            return;
        }

        CoupleApi.getCpPunchList(coupleInfo.getCpId(), startTime, endTime, result -> {
            if (result.isSuccess()) {
                // setSchemeDates changes views, so the result is handled inside runOnUiThread, and
                // binding and calendarView are checked again there before use.
                Dispatcher.runOnUiThread(() ->{
                    // A raw cast: buildSchemeMap needs the elements to be CpClockRecord, or
                    // iterating throws ClassCastException.
                    List list = (List) result.getData();
                    if (list != null && binding != null && binding.calendarView != null) {
                        setSchemeDates(PunchDay.buildSchemeMap(list, binding.calendarView));
                    }
                });
            }
        });
    }

    /**
     * The fixed first month of the request range, in the same year-MM form that formatYearMonth
     * produces.
     */
    private String getStartMonth() {
        return "2018-10";
    }

    /**
     * Returns the month after the given one as year-MM. Month 12 of year Y rolls over to (Y+1)-01,
     * month 9 gives Y-10 and month 3 gives Y-04.
     */
    private String formatYearMonth(int year, int month) {
        if (month == 12) {
            year += 1;
            month = 1;
        } else {
            month += 1;
        }

        if (isSingleDigit(month)) {
            return year + "-0" + month;
        } else {
            return year + "-" + month;
        }
    }

    /**
     * True for 0 to 9 (9 / 10 is 0 but 10 / 10 is 1); negative one-digit values also pass.
     */
    private boolean isSingleDigit(int value) {
        return (value / 10) == 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window animation is set only when the dialog has a window.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.CoupleCalenderDialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Unlike BottomNormalDialog, width and height are not set here, so the window keeps
            // its default size.
            lp.dimAmount = 0.5F;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
        }

    }

    /**
     * Must be called before the view is created, because onCreateView reads it for the make-up
     * count and the record request; later calls do not repeat either.
     */
    public void setCoupleInfo(CoupleInfo coupleInfo) {
        this.coupleInfo = coupleInfo;
    }
}
