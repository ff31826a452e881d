/*
 * Activity variant meant to attach data binding to the content once it is inflated. setContentView
 * installs an inflate listener on a ViewStubProxy around the content view, whose callback binds
 * the inflated view into a generated binding kept in a field.
 */
package common.ui;

import android.databinding.DataBindingUtil;
import android.databinding.ViewStubProxy;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewStub;

public abstract class UIBindingActivity<Presenter extends common.ui.Presenter, ViewDataBinding extends android.databinding.ViewDataBinding> extends UIActivity {

    private ViewDataBinding binding;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        ViewStubProxy proxy = new ViewStubProxy(mContentView);
        proxy.setOnInflateListener((stub, inflated) -> bindViewData(stub, inflated));
        super.setContentView(layoutResID);
    }

    private void bindViewData(ViewStub stub, View inflated) {
        // Binds the view that was just inflated to its generated binding class.
        binding = DataBindingUtil.bind(inflated);
    }

}
