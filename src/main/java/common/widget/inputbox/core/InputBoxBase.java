/*
 * Builds a vertical input box from view_input_box that swaps panels through one function container
 * and shows a timed row of expression suggestions for short typed text. switchFunction installs a
 * FunctionConfig's view, sizes it from the remembered keyboard height and registers a toggle
 * handler with the InputBoxObserver, so drags passed to onVerticalDrag become hide or show
 * requests. setSoftInputHeight records the keyboard height and whether the keyboard is open. Typed
 * keywords are looked up in InputBoxHelper's shared maps, fetched through EmojiWebApi when not
 * cached, and merged with recently sent images saved per keyword id.
 */
package common.widget.inputbox.core;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import api.request.ApiResult2;
import api.request.EmojiWebApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.prefs.AppSettings;
import common.widget.inputbox.ExpressionImage;
import common.widget.inputbox.adapter.KeywordAdapter;

import java.util.ArrayList;
import java.util.List;

import message.manager.IndexedProgressListener;

public class InputBoxBase extends LinearLayout implements KeywordAdapter.OnKeywordClickListener {

    public FragmentActivity activity;
    public Fragment fragment;

    private ViewGroup functionContainer;
    private FunctionToggleHandler functionToggler;
    private View rootView;
    private ViewStub barStub;

    private FunctionConfig currentFunction;
    /**
     * Setup falls back to 198 dp when no height was saved, and setSoftInputHeight only replaces it
     * with a positive value, so it stays above zero. It also sets the drag threshold in
     * onVerticalDrag.
     */
    private int softInputHeight;
    private boolean softInputShown;

    private InputBoxObserver observer;

    public InputBoxBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        tryHide();
    }

    public InputBoxBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tryHide();
    }


    /**
     * One-time setup shared by both constructors. It inflates the layout into this view and wires
     * the keyword adapter to the same keywords list that displayKeywords later refills in place.
     * It runs after the field initializers, so keywords and hideKeywordsTask already exist here.
     */
    private void tryHide() {
        rootView = View.inflate(getContext(), R.layout.view_input_box, this);
        keywordsView = findViewById(R.id.chat_input_keywords_recyclerview);
        barStub = rootView.findViewById(R.id.stub_input_box_bar);
        functionContainer = rootView.findViewById(R.id.input_box_function_container);
        functionToggler = new FunctionToggleHandler();
        functionContainer.setVisibility(functionContainer.getChildCount() == 0 ? GONE : VISIBLE);
        if (!isInEditMode()) {
            softInputHeight = AppSettings.getKeyBoardHeight();
        }

        if (softInputHeight == 0) {
            softInputHeight = ViewHelper.dp2px(getContext(), 198);
        }
        currentFunction = null;
        keywordsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        keywordAdapter = new KeywordAdapter(getContext(), keywords);
        keywordsView.setAdapter(keywordAdapter);
        keywordAdapter.setOnKeywordClickListener(this);
        keywordsView.setOnTouchListener((View v, MotionEvent event) -> onKeywordsTouch(v, event));
    }

    /**
     * Any touch on the suggestion row restarts its 10-second auto-hide timer. Returning false
     * leaves the touch to the RecyclerView, so scrolling still works.
     */
    private boolean onKeywordsTouch(View v, MotionEvent event) {
        keywordsView.removeCallbacks(hideKeywordsTask);
        keywordsView.postDelayed(hideKeywordsTask, 10000);
        return false;
    }

    protected void inflateBarStub(int layoutId, int inflatedId) {
        barStub.setLayoutResource(layoutId);
        barStub.setInflatedId(inflatedId);
        barStub.inflate();
    }

    /**
     * Returns true only when closing: f is null and there is either no current panel or one not
     * marked hidden. A null call while the current panel is hidden does nothing and returns false,
     * and opening a panel always returns false.
     */
    public boolean switchFunction(FunctionConfig f) {
        if (f == null) {
            if (currentFunction == null || !currentFunction.isHidden()) {
                notifyFunctionSwitch(f);
                hideFunction(currentFunction);
                currentFunction = null;
                setFunctionLayout(null);
                return true;
            }
        } else {
            notifyFunctionSwitch(f);
            // Removing before adding keeps the single handler registered once while it is
            // retargeted to f.
            if (f.isHideKeyboard()) {
                getInputBoxObserver().removeToggler(functionToggler);
                getInputBoxObserver().addToggler(functionToggler.setFunction(f));
            }

            setFunctionLayout(f.getView());
            // The height is raised to the keyboard height only when that is larger than the
            // configured height. With a 600 px keyboard, height 500 gives 600, while height 700
            // leaves the view's layout height as it was.
            if (f.isFixedHeight()) {
                ViewGroup.LayoutParams lp = f.getView().getLayoutParams();
                if (softInputHeight > f.getHeight()) {
                    lp.height = softInputHeight;
                }
            }

            // While the keyboard is open, the panel stays gone, is marked restored, and the
            // keyboard is asked to close. The toggle handler's tryShow later sees the restored
            // flag and reveals it.
            if (softInputShown && f.isHideKeyboard()) {
                f.getView().setVisibility(View.GONE);
                f.setRestored(true);
                ActivityHelper.hideSoftInput((Activity) getContext());
            } else {
                f.getView().setVisibility(View.VISIBLE);
                showFunction(f);
            }
            currentFunction = f;
        }
        return false;
    }

    public FunctionConfig getCurrentFunction() {
        return currentFunction;
    }

    private void setFunctionLayout(View base) {
        if (base != null) {
            functionContainer.setVisibility(VISIBLE);
            functionContainer.removeAllViews();
            functionContainer.addView(base);
        } else {
            functionContainer.setVisibility(GONE);
            functionContainer.removeAllViews();
        }
    }

    /**
     * Only drags of at least half the keyboard height count. With a 600 px keyboard, dy 350 sends
     * a hide request, -350 sends a show request, and 250 either way returns false without
     * dispatching.
     */
    public boolean onVerticalDrag(int dy) {
        if (Math.abs(dy) < softInputHeight / 2) {
            return false;
        }

        boolean rs = false;
        if (dy > 0) { //down
            rs = dispatchHideRequest();
        } else if (dy < 0) { //up
            rs = dispatchShowRequest();
        }

        return rs;
    }

    public void setSoftInputHeight(int softInputHeight) {
        AppLogger.e("InputBoxBase ,SoftInputHeight height: " + softInputHeight);
        // A zero or negative height only clears softInputShown. A new positive height replaces the
        // stored one and is saved to AppSettings for the next setup.
        if (softInputHeight > 0 && this.softInputHeight != softInputHeight) {
            this.softInputHeight = softInputHeight;
            AppSettings.setKeyBoardHeight(softInputHeight);
        }
        this.softInputShown = softInputHeight > 0;
    }

    protected void onFunctionUnavailable() {
    }

    protected void showFunction(FunctionConfig func) {
        notifyFunctionShown(func);
    }

    protected void hideFunction(FunctionConfig func) {
        notifyFunctionHidden(func);
    }

    public InputBoxObserver getInputBoxObserver() {
        if (observer == null) {
            observer = new InputBoxObserver();
        }
        return observer;
    }

    void notifyFunctionSwitch(FunctionConfig f) {
        getInputBoxObserver().notifyFunctionSwitch(f);
    }

    void notifyFunctionShown(FunctionConfig f) {
        getInputBoxObserver().notifyFunctionShown(f);
    }

    void notifyFunctionHidden(FunctionConfig f) {
        getInputBoxObserver().notifyFunctionHidden(f);
    }

    boolean dispatchHideRequest() {
        return getInputBoxObserver().dispatchHideRequest();
    }

    boolean dispatchShowRequest() {
        return getInputBoxObserver().dispatchShowRequest();
    }

    private class FunctionToggleHandler implements InputBoxObserver.FunctionToggler {
        FunctionConfig function;

        public FunctionToggleHandler setFunction(FunctionConfig f) {
            this.function = f;
            return this;
        }

        /**
         * Returns true whenever it holds a function, even when neither branch acts. A panel marked
         * hidden is only made gone and stays current, while a current panel that is not hidden is
         * closed through switchFunction(null).
         */
        @Override
        public boolean tryHide() {
            if (function == null) {
                return false;
            }
            if (function.isHidden()) {
                InputBoxBase.this.hideFunction(function);
                function.getView().setVisibility(View.GONE);
            } else if (function == currentFunction) {
                InputBoxBase.this.switchFunction(null);
            }
            return true;
        }

        @Override
        public boolean tryShow() {
            if (function == null) {
                return false;
            }
            if (function.isHidden() || function.isRestored()) {
                function.setRestored(false);
                InputBoxBase.this.showFunction(function);
                function.getView().setVisibility(View.VISIBLE);
                return true;
            } else if (function == currentFunction) {
                setFunction(null);
            } else {
                InputBoxBase.this.onFunctionUnavailable();
            }
            return false;
        }
    }

    public void setActivity(FragmentActivity activity) {
    }

    public void setFragment(Fragment fragment) {
    }

    /**
     * 表情关键字
     */
    private RecyclerView keywordsView;//关键字列表
    private KeywordAdapter keywordAdapter;//关键字适配器
    private String currentKeyword;//当前关键字与表情相关
    private List<ExpressionImage> keywords = new ArrayList<>();
    private IndexedProgressListener keywordsImageListener;//监听关键字发送

    /**
     * Only texts of 1 to 7 characters are looked up: "hi" searches, while an empty text or one of
     * 8 or more characters hides the row. When canHandle is false the row is left as it is.
     */
    public void onKeywordsInput(boolean canHandle, CharSequence s) {//如果不能用不显示关键字
        if (!canHandle) {
            return;
        }
        if (s.length() > 0 && s.length() < 8) {
            searchKeywords(s.toString());
        } else {
            hideKeywords();
        }
    }

    private void searchKeywords(String s) {
        currentKeyword = s;
        if (InputBoxHelper.keywordIds.size() == 0) {
            EmojiWebApi.loadExpressionKeywords();
            hideKeywords();
            return;
        }

        if (InputBoxHelper.keywordIds.containsKey(s)) {
            showKeywordsFor(s, InputBoxHelper.keywordIds.get(s));
        } else {
            hideKeywords();
        }

    }

    private void showKeywordsFor(String s, String id) {
        if (TextUtils.isEmpty(id)) {
            hideKeywords();
            return;
        }
        if (InputBoxHelper.keywordCache.containsKey(id)) {
            displayKeywords(id, s);
            return;
        }

        EmojiWebApi.getExpressions(id, s, ret -> onKeywordsLoaded(s, id, ret));

    }

    private void onKeywordsLoaded(String s, String id, ApiResult2 ret) {
        // The reply is used only if the remembered text is still s and the cache now holds the id;
        // ret itself is not inspected. The display step is posted to the UI thread because it
        // changes views.
        if (!TextUtils.isEmpty(currentKeyword) && currentKeyword.equals(s) && InputBoxHelper.keywordCache.containsKey(id)) {
            Dispatcher.runOnUiThread(() -> showKeywords(id, s));
        }
    }

    private void showKeywords(String id, String s) {
        displayKeywords(id, s);
    }

    private void displayKeywords(String id, String s) {
        keywords.clear();
        keywords.addAll(getKeywordsWithRecent(id));
        if (keywords.size() > 0) {
            showKeywordsView(id, s);
        } else {
            hideKeywords();
        }
    }

    /**
     * The adapter gets the id, not the typed text, so clicks save recents under the same key that
     * getKeywordsWithRecent reads. The row then shows from its first item and hides itself after
     * 10 seconds.
     */
    private void showKeywordsView(String id, String s) {
        EmojiWebApi.logExpressionRecord(s);
        keywordAdapter.setKeyword(id);
        keywordAdapter.notifyDataSetChanged();
        keywordsView.scrollToPosition(0);
        keywordsView.removeCallbacks(hideKeywordsTask);
        keywordsView.setVisibility(VISIBLE);
        keywordsView.postDelayed(hideKeywordsTask, 10000);
    }

    Runnable hideKeywordsTask = () -> tryShow();

    public void hideKeywords() {
        keywordsView.removeCallbacks(hideKeywordsTask);
        keywordsView.setVisibility(GONE);
    }

    public boolean isKeywordsVisible() {
        return keywordsView != null && keywordsView.getVisibility() == VISIBLE;
    }

    private void tryShow() {
        keywordsView.setVisibility(GONE);
    }

    public void onKeywordSent() {
    }

    @Override
    public void onKeywordClick(String keyword, ExpressionImage image) {
        saveRecentKeyword(keyword, image);
        hideKeywords();
        onKeywordSent();
        if (keywordsImageListener != null) {
            keywordsImageListener.onProgressDetail(image.getId(), image.getHeight(), image.getWidth());
        }
    }

    public void setOnKeywordsImageSendListener(IndexedProgressListener imageListener) {
        this.keywordsImageListener = imageListener;
    }

    /**
     * Moves the image to the front of the saved recents for this key, adding it if new. For
     * example, recents [A, B] and a click on B save [B, A]. Both removal and lookup rely on
     * ExpressionImage equality.
     */
    private void saveRecentKeyword(String keyword, ExpressionImage image) {
        List<ExpressionImage> imgs = InputBoxHelper.loadRecentKeywords(keyword);
        if (imgs != null) {
            imgs.remove(image);
        } else {
            imgs = new ArrayList<>();
        }
        imgs.add(0, image);
        InputBoxHelper.saveRecentKeywords(keyword, imgs);
    }

    /**
     * Reorders the cached list itself, so the cache keeps recent images first, in their saved
     * order. For example, cache [A, B, C] with recents [C, X] drops X from the saved recents and
     * returns [C, A, B]. Returns null when the id has no cache entry.
     */
    private List<ExpressionImage> getKeywordsWithRecent(String keyword) {
        List<ExpressionImage> imgs = InputBoxHelper.keywordCache.get(keyword);
        if (imgs != null && imgs.size() > 0) {
            List<ExpressionImage> recents = InputBoxHelper.loadRecentKeywords(keyword);
            if (recents != null && recents.size() > 0) {
                removeStaleKeywords(keyword, recents, imgs);
                imgs.removeAll(recents);
                imgs.addAll(0, recents);
            }
        }
        return imgs;
    }

    private void removeStaleKeywords(String keyword, List<ExpressionImage> recents, List<ExpressionImage> imgs) {
        boolean removed = false;
        // Walks backwards so that removing by index doesn't shift entries not yet checked. The
        // saved list is rewritten only when something was dropped.
        for (int i = recents.size() - 1; i >= 0; i--) {
            if (!imgs.contains(recents.get(i))) {
                recents.remove(i);
                removed = true;
            }
        }
        if (removed) {
            InputBoxHelper.saveRecentKeywords(keyword, recents);
        }
    }
}
