/*
 * Builds a dialog from its own root layout, which holds an exit control and a frame for content.
 * The root stays outside the window until show(). show() sizes the root, sets it as the window
 * content, and shows the dialog only if the host Activity is still alive. Content views go into
 * the inner frame, and findViewById searches the root. registerMessages hands the dialog's Handler
 * to MessageProxy for the given ids, and incoming messages reach the overridable handleMessage
 * only while the dialog is showing. Subclasses hook into construction through initPreView and
 * initData.
 */
package cn.velmeria.lmkit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.HashSet;
import java.util.Set;

@Deprecated
public class  TorvedorDialogBase extends Dialog {
    
    // 根视图
    private View                 mRoot;
    // 内容布局容器
    private FrameLayout          mContentView;
    // 点击退出按钮的监听器
    private View.OnClickListener mOnExitClick;
    // 上下文环境
    protected Context            mContext;
    /**
     * show() applies this to the exit control through initByParams; setExitVisiable also applies
     * it at once.
     */
    protected boolean            mExitVisiable = true;
    /**
     * Ids already registered with MessageProxy; this keeps registerMessages from registering the
     * same id twice.
     */
    protected Set<Integer>       mMessageSet   = new HashSet<Integer>();
    /**
     * Pixel sizes for the root view; show() turns 0 into wrap content.
     */
    private int                  mWidth;
    private int                  mHeight;
    
    /**
     * The Handler is built on the constructing thread's Looper, so the dialog must be created on a
     * thread that has one. Returning false while the dialog is hidden drops the message.
     * Exceptions from handleMessage are printed and the message counts as unhandled.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isShowing()) {
                // 如果当前Dialog处于dismiss状态,则不处理消息
                return false;
            }

            try {
                return TorvedorDialogBase.this.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    });
    
    public TorvedorDialogBase(Context context) {
        super(context, R.style.BaseDialogStyle);
        mContext = context;
        init();
    }

    public TorvedorDialogBase(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    /**
     * This constructor leaves mContext null and does not apply BaseDialogStyle.
     */
    public TorvedorDialogBase(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        // The root is inflated with no parent, so its XML layout params are dropped; show()
        // supplies new ones. Until then the root is not in the window.
        mRoot = getLayoutInflater().inflate(R.layout.common_dialog_base, null);
        mContentView = (FrameLayout) mRoot.findViewById(R.id.dialog_content);
        // The exit control always dismisses the dialog, after the optional extra listener runs.
        mRoot.findViewById(R.id.common_dialog_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnExitClick != null) {
                    mOnExitClick.onClick(v);
                }
                dismiss();
            }
        });
        // These hooks run inside the constructor, before any subclass constructor body or field
        // initializer.
        initPreView();
        initData();
    }

    public View getExitView() {
        return mRoot.findViewById(R.id.common_dialog_exit);
    }

    public void setContentView(View view) {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContentView.addView(view);
    }
    
    public void setContentView(int layoutId) {
        // Inflating against the frame with attachToRoot false keeps the layout root's params,
        // which the FrameLayout then uses.
        View contentView = getLayoutInflater().inflate(layoutId, getContentView(), false);
        mContentView.addView(contentView);
    }
    
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mRoot.findViewById(id);
    }
    
    public void setOnClickListener(int viewId, View.OnClickListener l) {
        View view = mRoot.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(l);
        }
    }
    
    /**
     * Each call sets the root as window content again and reapplies exit visibility. Width 0
     * becomes WRAP_CONTENT, while setWidth(600) gives 600 px.
     */
    @Override
    public void show() {
        // 根据各种参数设置显示效果
        initByParams();
        int width = mWidth==0? ViewGroup.LayoutParams.WRAP_CONTENT : mWidth;
        int height = mHeight==0? ViewGroup.LayoutParams.WRAP_CONTENT : mHeight;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        mRoot.setLayoutParams(params);
        super.setContentView(mRoot);
        try {
            // Only the direct base of the dialog's context is checked. If it is an Activity that
            // is finishing or destroyed, the show is skipped; any other base shows normally. A
            // context that is not a ContextWrapper throws, and the exception is logged.
            Context baseContext = ((ContextWrapper) getContext()).getBaseContext();
            if (baseContext != null && baseContext instanceof Activity) {
                if (!((Activity) baseContext).isFinishing() && !((Activity) baseContext).isDestroyed()) {
                    super.show();
                }
            } else {
                super.show();
            }
        } catch (Exception e) {
            AppLogger.e(getClass().getSimpleName() + ".show() throw Exception: " + e.getMessage());
        }
    }
    
    /**
     * Uses the same Activity check as show(): while the host Activity is finishing or destroyed,
     * super.dismiss() is not called.
     */
    public void dismiss() {
        if (getWindow() == null) {
            return;
        }

        try {
            Context baseContext = ((ContextWrapper) getContext()).getBaseContext();
            if (baseContext != null && baseContext instanceof Activity) {
                if (!((Activity) baseContext).isFinishing() && !((Activity) baseContext).isDestroyed()) {
                    super.dismiss();
                }
            } else {
                super.dismiss();
            }
        } catch (Exception e) {
            AppLogger.e(getClass().getSimpleName() + ".dismiss() throw Exception: " + e.getMessage());
        }
    }
    
    /**
     * Nothing happens when no ids are passed, and each id is registered only once. Registrations
     * stay in place until unregisterMessages is called.
     */
    public final void registerMessages(int... messages) {
        if (messages == null || mContentView == null) {
            return;
        }

        for (int message : messages) {
            if (!mMessageSet.contains(message)) {
                mMessageSet.add(message);
                MessageProxy.register(message, getHandler());
            }
        }
    }

    /**
     * Removes and unregisters every id given, including ids that were never registered.
     */
    protected final void unregisterMessages(int... messages) {
        if (messages == null) {
            return;
        }

        for (int message : messages) {
            mMessageSet.remove(message);
            MessageProxy.unregister(message, getHandler());
        }
    }
    
    public void setHeight(int height) {
        mHeight = height;
    }
    
    public void setWidth(int width) {
        mWidth = width;
    }
    
    /**
     * Returns the root for embedding in another layout instead of showing it as a dialog. It
     * throws once the root has a parent, for example after show(). The touch listener consumes
     * every touch so none pass through to views below.
     */
    public View getView() {
        if (mRoot.getParent() != null) {
            throw new RuntimeException("the view has bind on dialog, can not get!");
        }
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        return mRoot;
    }
    
    /**
     * 初始化预设值方法
     */
    protected void initPreView() {}
    /**
     * 初始化数据的方法
     */
    protected void initData() {}
    
    private void initByParams() {
        mRoot.findViewById(R.id.common_dialog_exit).setVisibility(mExitVisiable ? View.VISIBLE : View.GONE);
    }

    protected ViewGroup getContentView() {
        return mContentView;
    }

    /**
     * dialog 右上角是否显示退出按钮
     */
    public boolean isExitVisiable() {
        return mExitVisiable;
    }

    /**
     * dialog 右上角是否显示退出按钮
     * @param mExitVisiable true 显示 ，false 隐藏
     */
    public void setExitVisiable(boolean mExitVisiable) {
        this.mExitVisiable = mExitVisiable;
        mRoot.findViewById(R.id.common_dialog_exit).setVisibility(mExitVisiable ? View.VISIBLE : View.GONE);
    }

    /**
     * Does not update mExitVisiable, so the next show() resets the exit control to the stored
     * flag.
     */
    public void setBgAndExitVisiable(boolean visiable) {
        mRoot.findViewById(R.id.common_dialog_exit).setVisibility(visiable ? View.VISIBLE : View.GONE);
        mRoot.findViewById(R.id.dialog_content_bg).setBackgroundResource(visiable ? R.drawable.bg_dialog_base :
                android.R.color.transparent);
    }

    /**
     * A res of 0 removes the background.
     */
    public void setBackground(int res) {
        if (res == 0) {
            mRoot.setBackground(null);
        }
        mRoot.setBackgroundResource(res);
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Override to handle messages for registered ids; it is called on the handler's thread only
     * while the dialog is showing. Return true when the message was handled.
     */
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
