/*
 * Lets the user pick a country or region calling code and returns it to the caller as an activity
 * result. onInitData loads the country rules, keeps the first entry pinned on top while sorting
 * the rest, and indexes each section letter by its first row. The list, the adapter and the side
 * letter bar all share this index. LetterListener scrolls to a section and shows a floating
 * letter, which it hides 500 ms after the touch ends. A tap on a row stores its code and finishes
 * the activity.
 */
package login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.text.LetterListViewListener;
import cn.velmeria.lmkit.widget.QuickLocateListView;

import com.mobeta.android.dslv.DragSortListView;

import common.country.CountryRulesManager;
import common.model2.PinyinItem;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import login.adapter.CountryCodeAdapter;

/**
 * 选择国家或地区
 */
public class CountryRulesUI extends BaseActivity implements AdapterView.OnItemClickListener {
    private DragSortListView countryList;
    private CountryCodeAdapter adapter;
    private TextView floatLetter;
    private QuickLocateListView quickLocate;

    /**
     * Maps a section label to the position of the first row carrying it. The label is "★", "#", or
     * the first pinyin character with its case kept. buildLetterIndex fills it, and the adapter
     * and positionOf read it.
     */
    private Map<String, Integer> letterIndex;
    /**
     * This is the value returned when the activity finishes without a row being tapped.
     */
    public String countryCode = "+86";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_country_rules);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        countryList = (DragSortListView) findViewById(R.id.list);
        floatLetter = (TextView) findViewById(R.id.float_letter);
        quickLocate = (QuickLocateListView) findViewById(R.id.fast_scroller);
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        initHeader(HeaderMode.TEXT, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getLeftTextView().setText(getString(R.string.common_cancel));
        getHeader().getTitleTextView().setText("选择国家或地区");


        List<PinyinItem> items = CountryRulesManager.getCountryRules();
        // The first entry is taken out before sorting and put back at index 0, so it stays on top
        // whatever order Collections.sort gives the rest. The list must hold at least one entry.
        PinyinItem firstItem = items.get(0);
        items.remove(0);
        Collections.sort(items);
        items.add(0, firstItem);


        // The index is built from the final sorted order, so its positions match the rows the
        // adapter shows.
        buildLetterIndex(items);
        adapter = new CountryCodeAdapter(this, items, letterIndex);
        countryList.setAdapter(adapter);

        quickLocate.setOnTouchingLetterChangedListener(new LetterListener());
        countryList.setOnItemClickListener(this);
    }

    /**
     * The map is rebuilt from scratch on each call. Example: for rows [中国 "zhongguo", "aerbaniya",
     * "aodaliya", empty pinyin], the map becomes ★→0, a→1, #→3. The second "a" row is skipped
     * because only first positions are kept.
     */
    private void buildLetterIndex(List<PinyinItem> items) {
        letterIndex = new HashMap<>();
        if (items.size() == 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            String letter;
            PinyinItem item = items.get(i);
            // The empty-pinyin check runs before the name check, so an entry named 中国 with no
            // pinyin is filed under "#", not "★".
            if (TextUtils.isEmpty(item.getPinyin())) {
                letter = "#";
            } else {
                if ("中国".equals(item.getName())) {
                    letter = "★";
                } else {
                    char ch = item.getPinyin().charAt(0);
                    // 非字母开头的统一以#归类
                    if (('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z')) {
                        letter = String.valueOf(ch);
                    } else {
                        letter = "#";
                    }
                }
            }
            if (!letterIndex.containsKey(letter)) {
                letterIndex.put(letter, i);
            }
        }
    }


    /**
     * Every path through finish reports RESULT_OK with country_code, so a cancel also returns
     * "+86" or the last code picked.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("country_code", countryCode);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PinyinItem item = adapter.getItem(position);
        // The item's code gets a "+" prefix, so a code of 44 becomes "+44".
        countryCode = "+" + item.getCode();
        AppLogger.d("CountryRulesUI", "onItemClick: position  " + position + "  item  " + adapter.getItem(position));
        finish();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    private class LetterListener extends LetterListViewListener {
        /**
         * Holds the pending hide of the floating letter so that a fresh touch can cancel it.
         */
        private Timer timer;

        @Override
        public void onTouchingLetterChanged(String letter) {
            // The adapter is null until onInitData runs, and positionOf needs letterIndex, which
            // is built in the same step.
            if (adapter == null) {
                return;
            }
            // A letter with no rows leaves the list where it is, but the floating letter still
            // shows it.
            int position = positionOf(letter);
            if (position != -1) {
                countryList.setSelection(position);
            }
            floatLetter.setText(letter);
            floatLetter.setVisibility(View.VISIBLE);
            // Cancelling here stops a hide scheduled by the previous release from hiding the
            // letter now being touched.
            if (timer != null) {
                timer.cancel();
            }
        }

        @Override
        public void onTouchingLetterOver() {
            // Each release starts a new Timer. TimerTask runs on the timer's own thread, so the
            // view change is posted through Dispatcher.runOnUiThread.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            floatLetter.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }, 500);
        }

        /**
         * Returns -1 when the letter has no entry in letterIndex.
         */
        public int positionOf(String letter) {
            Integer position = letterIndex.get(letter);
            if (position != null) {
                return position;
            }
            return -1;
        }
    }
}
