/*
 * Recording layout used as a forward preview: it inflates the relay recording layout, stacks its
 * children vertically and prefixes the text with an author name from MomentUtils.getDisplayName.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jiubanapp.android.R;

import moment.data.MomentUtils;
import moment.model.MomentInfo;

/***************************************
 * 包含一段录音的动态内容布局
 ****************************************/
class ContentRelayRecordlayout extends ContentRecordBaseLayout {


    public ContentRelayRecordlayout(Context context) {
        this(context, null);
    }

    public ContentRelayRecordlayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentRelayRecordlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_content_record_relay;
    }

    @Override
    protected String getDisplayText(MomentInfo momentInfo) {
        // Receives momentData, which for a forward is the forwarded moment, so the name shown is
        // that moment's author rather than the forwarder's.
        return MomentUtils.getDisplayName(momentInfo);
    }
}
