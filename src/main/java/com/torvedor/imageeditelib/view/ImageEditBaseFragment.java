/*
 * Abstract editing screen that inflates the layout, asks the subclass for one IMGView per page,
 * and then wires the pager, mode buttons, pen color group and mosaic group to its own listeners.
 * Clicks are routed by view id in onClick to abstract hooks that ImageEditFragment implements.
 * updateModeCheck, updateMosaicCheck and showSubOp sync the toolbar to the mode of the page
 * currently shown. Widgets are bound only when loadImageViews returns non-null, and that call must
 * also fill bitmaps before initViewPager builds the adapter. The text dialog is created lazily and
 * hides the operation switcher while it is showing.
 */
package com.torvedor.imageeditelib.view;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.torvedor.imageeditelib.R;
import com.torvedor.imageeditelib.core.edit.EditMode;
import com.torvedor.imageeditelib.core.edit.MosaicMode;
import com.torvedor.imageeditelib.widget.IMGColorGroup;
import com.torvedor.imageeditelib.widget.IMGView;
import com.torvedor.imageeditelib.widget.ImagePagerAdapter;
import com.torvedor.imageeditelib.widget.TextEditDialog;

import java.util.List;

/** Description  :  图片展示处理界面
 * Package       : view
 * Class Name  : ImageEditBaseFragment
 */

public abstract class ImageEditBaseFragment extends Fragment implements
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        TextEditDialog.OnTextDoneListener {
    protected CustomViewpager viewPager;
    protected List<IMGView> imageViews;
    /**
     * Filled by the subclass during loadImageViews and handed with imageViews to the pager
     * adapter, one entry per image.
     */
    protected List<Bitmap> bitmaps;
    protected ViewSwitcher opSwitcher;
    protected ViewSwitcher subOpSwitcher;
    public RadioGroup modeGroup;
    private IMGColorGroup colorGroup;
    private TextEditDialog textDialog;
    private RadioGroup mosaicModeGroup;
    private View opSubLayout;
    private TextView clipResetView;
    private ImageButton undoButton;
    protected LinearLayout optLayout;
    protected LinearLayout clipLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_edit,
                container, false);
        //用于处理滤镜模块和裁剪模块的显示与隐藏
        optLayout = (LinearLayout) rootView.findViewById(R.id.ll_optlayout);
        clipLayout = (LinearLayout) rootView.findViewById(R.id.ll_clipLayout);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here: loadImageViews fills imageViews and bitmaps, which bindViews passes
        // on to the adapter. A null result leaves every widget unbound and onViewsBound uncalled.
        imageViews = loadImageViews();
        if (imageViews != null) {
            bindViews(view);
            onViewsBound();
        }

    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Hides the operation panel while the text dialog is on screen, and onDismiss shows it
        // again.
        opSwitcher.setVisibility(View.GONE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        opSwitcher.setVisibility(View.VISIBLE);
    }
    @Override
    public void onClick(View v) {
        // Choosing mosaic also reveals sub-panel 1 directly. Doodle's sub-panel is shown through
        // onModeSelected, which in ImageEditFragment calls updateModeCheck.
        if (v.getId() == R.id.rb_doodle) {
            onModeSelected(EditMode.DOODLE);
        } else if (v.getId() == R.id.btn_text) {
            showTextDialog();
        } else if (v.getId() == R.id.rb_mosaic) {
            onModeSelected(EditMode.MOSAIC);
            showSubOp(1);
        } else if (v.getId() == R.id.rb_mosaicblur) {
            onMosaicSelected(MosaicMode.MOSAICBLUR);
        } else if (v.getId() == R.id.rb_mosaicnomal) {
            onMosaicSelected(MosaicMode.MOSAICNOMAL);
        } else if (v.getId() == R.id.btn_clip) {
            onModeSelected(EditMode.CLIP);
        } else if (v.getId() == R.id.btn_undo) {
            onUndo();
        } else if (v.getId() == R.id.tv_done) {
            onDone();
        } else if (v.getId() == R.id.tv_cancel) {
            onCancel();
        } else if (v.getId() == R.id.ib_clip_cancel) {
            onClipCancel();
        } else if (v.getId() == R.id.ib_clip_done) {
            onClipDone();
        } else if (v.getId() == R.id.tv_clip_reset) {
            onClipReset();
        } else if (v.getId() == R.id.ib_clip_rotate) {
            onClipRotate();
        }
    }

    /**
     * Called through each IMGView's listener. Enables the undo button and swaps its icon between
     * the active and disabled images.
     */
    public void updateUndo(Boolean b) {
        if(b){
            undoButton.setEnabled(true);
            undoButton.setImageResource(R.mipmap.image_ic_undo);
        }else{
            undoButton.setEnabled(false);
            undoButton.setImageResource(R.mipmap.image_ic_undo_disable);
        }
    }
    /**
     * Enables the clip-reset text in the completion color, or disables it in gray.
     */
    public void updateClipReset(Boolean b) {
        if(b){
            clipResetView.setEnabled(true);
            clipResetView.setTextColor(getResources().getColor(R.color.color_complete_btn));
        }else{
            clipResetView.setEnabled(false);
            clipResetView.setTextColor(Color.GRAY);
        }

    }

    //viewpager初始化到子类中实现
    public abstract List<IMGView> loadImageViews();

    /**
     * These hooks are called from onClick and from the pager and color listeners.
     * ImageEditFragment applies them to the IMGView at viewPager.getCurrentItem().
     */
    public abstract void onModeSelected(EditMode mode);

    public abstract void onMosaicSelected(MosaicMode mode);

    public abstract void onPenColorChanged(int color);

    public abstract void onUndo();

    public abstract void onCancel();

    public abstract void onDone();

    //裁剪处理
    public abstract void onClipCancel();

    public abstract void onClipDone();

    public abstract void onClipReset();

    public abstract void onClipRotate();

    /**
     * Must run after imageViews is set, because initViewPager reads imageViews and bitmaps. Keeps
     * the undo button and clip-reset text as fields for updateUndo and updateClipReset.
     */
    private void bindViews(View rootView) {
        //viewpager初始化
        viewPager = (CustomViewpager) rootView.findViewById(R.id.viewpager);
        modeGroup = (RadioGroup) rootView.findViewById(R.id.rg_modes);
        opSwitcher = (ViewSwitcher) rootView.findViewById(R.id.vs_op);
        subOpSwitcher = (ViewSwitcher) rootView.findViewById(R.id.vs_op_sub);
        colorGroup = (IMGColorGroup) rootView.findViewById(R.id.cg_colors);
        //画笔颜色选择监听
        colorGroup.setOnCheckedChangeListener(this);
        //模糊处理初始化
        mosaicModeGroup = (RadioGroup) rootView
                .findViewById(R.id.rg_mosica_mode);
        //viewpager配置
        initViewPager();
        //子布局view初始化
        opSubLayout = rootView.findViewById(R.id.layout_op_sub);
        //绑定点击事件
        rootView.findViewById(R.id.rb_doodle).setOnClickListener(this);
        rootView.findViewById(R.id.rb_mosaicnomal).setOnClickListener(this);
        rootView.findViewById(R.id.rb_mosaicblur).setOnClickListener(this);
        rootView.findViewById(R.id.btn_text).setOnClickListener(this);
        rootView.findViewById(R.id.rb_mosaic).setOnClickListener(this);
        rootView.findViewById(R.id.btn_clip).setOnClickListener(this);
        undoButton=(ImageButton) rootView.findViewById(R.id.btn_undo);
        undoButton.setOnClickListener(this);
        rootView.findViewById(R.id.tv_done).setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.ib_clip_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.ib_clip_done).setOnClickListener(this);
        rootView.findViewById(R.id.ib_clip_rotate).setOnClickListener(this);
        clipResetView=(TextView) rootView.findViewById(R.id.tv_clip_reset);
        clipResetView.setOnClickListener(this);
    }

    private void initViewPager() {
        // Pages come from imageViews and bitmaps in the same order that loadImageViews filled
        // them.
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(
                imageViews,bitmaps);
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int state) {
                // Drops the dialog reference, so the next showTextDialog builds a fresh dialog
                // after a page change.
                if(textDialog!=null){
                    textDialog=null;
                }
                //画笔同步
                onPenColorChanged(colorGroup.getCheckColor());
                //图片切换后模式选择同步
                updateModeCheck();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Asks the pager to keep two pages on each side of the current one.
        viewPager.setOffscreenPageLimit(2);
        imagePagerAdapter.notifyDataSetChanged();
    }

    public void updateModeCheck() {
        // Reflects the current page's mode in the toolbar. NONE clears the radio check and hides
        // the sub-panel, DOODLE shows sub-panel 0, MOSAIC shows sub-panel 1, and CLIP leaves the
        // toolbar as it is.
        EditMode mode = imageViews.get(viewPager.getCurrentItem()).getMode();
        switch (mode) {
            case NONE:
                modeGroup.clearCheck();
                showSubOp(-1);
                break;
            case CLIP:
                break;
            case DOODLE:
                modeGroup.check(R.id.rb_doodle);
                showSubOp(0);
                break;
            case MOSAIC:
                modeGroup.check(R.id.rb_mosaic);
                showSubOp(1);
                break;
        }
    }

    public void updateMosaicCheck() {
        // Values other than these two mosaic kinds leave the group's check unchanged.
        MosaicMode mode = imageViews.get(viewPager.getCurrentItem())
                .getMosicaMode();
        switch (mode) {
            case MOSAICBLUR:
                mosaicModeGroup.check(R.id.rb_mosaicblur);
                break;
            case MOSAICNOMAL:
                mosaicModeGroup.check(R.id.rb_mosaicnomal);
                break;
        }
    }

    public void showTextDialog() {
        // The dialog is built once and then reused with its text cleared. This fragment receives
        // the done callback as well as the show and dismiss events.
        if (textDialog == null) {
            textDialog = new TextEditDialog(getActivity(), this);
            textDialog.setOnShowListener(this);
            textDialog.setOnDismissListener(this);
        } else {
            textDialog.clearText();
        }
        textDialog.show();
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        onPenColorChanged(colorGroup.getCheckColor());
    }

    /**
     * Empty hook called right after bindViews, for subclasses that need to act once the widgets
     * exist.
     */
    public void onViewsBound() {

    }

    /**
     * Negative pages are ignored. ImageEditFragment switches between page 0 and page 1, the clip
     * controls.
     */
    public void showOpPage(int page) {
        if (page >= 0) {
            opSwitcher.setDisplayedChild(page);
        }
    }

    public void showSubOp(int position) {
        // A negative position hides the sub-panel. Any other position shows that child and resyncs
        // the mosaic radio group to the current page, even when position 0 shows the doodle panel.
        if (position < 0) {
            opSubLayout.setVisibility(View.GONE);
        } else {
            subOpSwitcher.setDisplayedChild(position);
            opSubLayout.setVisibility(View.VISIBLE);
            updateMosaicCheck();
        }
    }
}
