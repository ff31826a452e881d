/*
 * Lists result items vertically in a cancelable dialog, using ValbeVoResultAdapter over the list
 * given to the constructor.
 */
package valbevo.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.jiubanapp.android.R;

import common.ui.BaseCustomDialog;

import valbevo.adapter.ValbeVoResultAdapter;
import valbevo.model.ValbeVoResultItem;

import java.util.List;

public class ResultDialog extends BaseCustomDialog {
    private RecyclerView resultList;
    private ValbeVoResultAdapter resultAdapter;
    private List<ValbeVoResultItem> results;

    public ResultDialog(Context context, List<ValbeVoResultItem> results) {
        super(context);
        // The caller's list is kept by reference, not copied.
        this.results = results;
    }

    @Override
    protected void prepareLayout() {
        setContentView(R.layout.dialog_draw_guess_result);
        resultList = findView(R.id.draw_guess_result_list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        resultList.setLayoutManager(manager);
        resultAdapter = new ValbeVoResultAdapter(results);
        resultList.setAdapter(resultAdapter);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Empties that same list, so the caller's list is also cleared once the dialog leaves the
        // window.
        results.clear();
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
