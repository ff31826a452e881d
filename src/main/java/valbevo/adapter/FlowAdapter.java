/*
 * Binds each string of a list to one row of a quick adapter: convert hands the row holder and its
 * string to bindFlowWord, which writes the string into the word text view.
 */
package valbevo.adapter;

import cn.jiubanapp.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class FlowAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    public FlowAdapter(List<String> data) {
        super(R.layout.item_draw_guess_flow_layout, data);
    }

    protected void bindFlowWord(BaseViewHolder helper, String flowWord){
        helper.setText(R.id.draw_guess_word, flowWord);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindFlowWord(helper,item);
    }

}
