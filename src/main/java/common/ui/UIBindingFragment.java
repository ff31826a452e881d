/*
 * Fragment base that inflates its layout through data binding and then exposes presenters to it as
 * binding variables. onCreateView creates the binding from getLayoutId, and onViewCreated
 * publishes the main presenter and each sub-presenter that has a variable id.
 */
package common.ui;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

/**
 * <p>
 * Presenter -- 表示对应的用户界面包含的行为
 * ViewDataBinding -- 对应的DataBinding类
 * </p>
 */
public abstract class UIBindingFragment<Presenter extends common.ui.Presenter, ViewDataBinding extends android.databinding.ViewDataBinding> extends UIFragment<Presenter> {

    private ViewDataBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int vid = presenter.getVariableId();
        Map<String, Object> params = presenter.getParams();
        // Both a variable id other than -1 and non-null params are required. The params are copied
        // into the presenter's map before the presenter is set as the variable.
        if (vid != -1 && params != null) {
            presenter.putAll(params);
            binding.setVariable(vid, presenter);
        }

        for (SubPresenter p : subPresenters.values()) {
            int subVid = p.getVariableId();
            params = p.getVariables();

            // The same rule applies to each sub-presenter; getVariables() returning null skips
            // that one.
            if (subVid != -1 && params != null) {
                p.putAll(params);
                binding.setVariable(subVid, p);
            }
        }
    }
}
