/*
 * Shows a placeholder page for moment details: a header whose left icon closes the activity, plus
 * one tip line. newInstance stores the tip in the fragment arguments. onCreate reads it back, and
 * onCreateView inflates the layout and shows it. setTips can replace the text later.
 */
package moment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.lmkit.R;

import common.ui.BaseFragment;
import common.ui.HeaderMode;

/**
 * 晒图详情页的占位视图，显示提示文字
 */

public class MomentDetailsEmptyFragment extends BaseFragment {

    /**
     * Argument key that newInstance and onCreate share.
     */
    public static final String TIPS = "tips";

    private String tips = "";
    private TextView loadingTips;

    public static MomentDetailsEmptyFragment newInstance(String tips) {
        MomentDetailsEmptyFragment fragment = new MomentDetailsEmptyFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TIPS, tips);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getString with a default returns the loading string when the key is absent or
        // mapped to null, so newInstance(null) shows that string. getArguments() must be non-null,
        // so the fragment must be created through newInstance.
        tips = getArguments().getString(TIPS, getString(R.string.ptr_loading));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(cn.jiubanapp.android.R.layout.ui_fragment_moment_details_empty, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // The inflated root is handed to the base class before the header is set up on it.
        setFallbackView(view);
        setupHeader(view, HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);

        getHeader().getTitleView().setText(cn.jiubanapp.android.R.string.moment_details_title_other);
        loadingTips = view.findViewById(cn.jiubanapp.android.R.id.moment_details_loading_tips);
        loadingTips.setText(tips);
    }

    @Override
    protected boolean onHandleMessage(Message message) {
        // Declines every message.
        return false;
    }


    @Override
    public void onHeaderLeftButtonClick(View v) {
        super.onHeaderLeftButtonClick(v);
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Changes only the shown text, not the tips field. A call made before onCreateView is dropped,
     * and a recreated view shows the argument value again.
     */
    public void setTips(String tips) {
        if (loadingTips != null) {
            loadingTips.setText(tips);
        }
    }
}
