/*
 * Segmented control built on a RadioGroup inside a BaseView. setData stores the labels, clears the
 * selection and badges, and builds one RadioButton per label whose view id equals its index, with
 * backgrounds and separators picked from the style set by setSegmentStyle, which must be called
 * before setData to take effect. Checks in the group reach the SegmentListener through
 * onCheckedChanged, reported as not by the user for the first one after setData. Badge images are
 * kept in a map keyed by index and re-added as positioned children over the group whenever one is
 * shown or hidden.
 */
package com.welravik.carwashing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.welravik.carwashing.R;
import com.welravik.carwashing.util.SizeUtils;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 选择器 可以动态增加选择条目
 */
public class Segment extends BaseView implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup rgSelector;
    /**
     * segment资源的样式 是 充值 还是其他
     */
    public enum SegmentStyle {
        CURRENTORDERSEGMENT,
        RECHARGESEGMENT
    }
    /**
     * Null until set; any value other than RECHARGESEGMENT, null included, gives the left, center
     * and right drawables.
     */
    private SegmentStyle segmentStyle;

    private int leftDrawableId;
    private int centerDrawableId;
    private int rightDrawableId;
    /**
     * Set only by setData; showFlag and hideFlag read its size, so they need setData to have run
     * first.
     */
    private List<String> data;
    /**
     * Set false by setData; becomes true after the first selection, the default index setData
     * checks included, so that first selection is reported as not by the user.
     */
    private boolean byUser = false;
    private SegmentListener listener;
    /**存放存在的角标Id*/
    private final Hashtable<Integer, ImageView> flags = new Hashtable<>();
    /**
     * -1 means nothing is selected; onCheckedChanged overwrites it with the raw checked id,
     * including -1 after clearCheck.
     */
    private int selectedIndex;

    public Segment(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.selectedIndex = -1;
        this.initView();
    }

    private void addFlagView(int index) {
        // Only indexes present in the map get a view, and the try/catch absorbs failures such as
        // adding an ImageView that already has a parent.
        if (this.flags.containsKey(index)) {
            try {
                //添加子View
                this.addView(this.flags.get(index));

                float width = this.rgSelector.getMeasuredWidth();
                int iconWidth = SizeUtils.dp2px(this.getContext(), 10);
                // spaceWidth assumes equal-width segments and ignores separator views; e.g. with a
                // 300 px group, 3 labels and a 30 px icon, spaceWidth is 100 and the badge for
                // index 1 gets leftMargin 100 + (100 - 45) = 155 and topMargin 15. Before the
                // group is measured its width is 0, so every badge gets leftMargin -45.
                int spaceWidth = (int) width / this.data.size();
                //创建子View的布局参数
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
                //设置左外边距
                layout.leftMargin = (int) (spaceWidth * index + (spaceWidth - iconWidth * 1.5f));
                //设置顶部外边距
                layout.topMargin = iconWidth / 2;
                //设置子视图的布局参数
                this.flags.get(index).setLayoutParams(layout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detaches every badge view but keeps the map entries, so updateFlagViews can add them again.
     */
    private void clearFlagViews() {
        for (Map.Entry<Integer, ImageView> flag : this.flags.entrySet()) {
            try {
                this.removeView(flag.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建每个segment单元块
     * @param index 索引
     */
    private RadioButton createRadioButton(int index) {
        /**
         * 自定义布局参数
         * 宽度可伸缩 参数1f
         */
        RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.MATCH_PARENT, 1f);
        //加载RadioButton布局
        RadioButton rb = (RadioButton) LayoutInflater.from(this.context).inflate(R.layout.segment_item, null);
        rb.setLayoutParams(param);
        //设置文本
        rb.setText(data.get(index));
        //设置背景
        int resId;
        // The first label takes the left drawable even when it is the only one; e.g. with 3 labels
        // index 0 is left, 1 center and 2 right.
        if (index == 0) {
            resId = this.leftDrawableId;
        } else if (index == data.size() - 1) {
            resId = this.rightDrawableId;
        } else {
            resId = this.centerDrawableId;
        }
        rb.setBackgroundResource(resId);
        // Using the index as view id lets onCheckedChanged and setSelectedIndex treat RadioGroup
        // ids directly as positions 0 to n-1.
        rb.setId(index);
        return rb;
    }

    /**
     * 创建选择器
     * @param selectedIndex 默认索引
     */
    private void createSelector(int selectedIndex) {
        // Drawables are chosen again on every rebuild, so the current segmentStyle is read here.
        this.setSegmentDrawableId();
        this.rgSelector.removeAllViews();
        // With no labels the group stays empty and no selection is made.
        if (this.data.size() == 0) {
            return;
        }
        //第一个RadioButton
        RadioButton radiobutton = createRadioButton(0);
        this.rgSelector.addView(radiobutton);

        // The loop covers only the middle items, since the first and last are added outside it; in
        // recharge style a separator goes before every item except the first.
        for (int i = 1; i < this.data.size() - 1; i++) {
            //充值样式加分隔线
            if (this.segmentStyle == SegmentStyle.RECHARGESEGMENT) {
                View view = new View(this.context);
                view.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setBackgroundResource(R.color.separatorlinecolor);
                this.rgSelector.addView(view);
            }
            radiobutton = createRadioButton(i);
            this.rgSelector.addView(radiobutton);
        }

        // Guards the single-label case, where index 0 is both first and last and has already been
        // added.
        if (this.data.size() > 1) {
            //充值样式加分隔线
            if (this.segmentStyle == SegmentStyle.RECHARGESEGMENT) {
                View view = new View(this.context);
                view.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setBackgroundResource(R.color.separatorlinecolor);
                this.rgSelector.addView(view);
            }
            radiobutton = createRadioButton(this.data.size() - 1);
            this.rgSelector.addView(radiobutton);
        }
        // Checking the default index fires onCheckedChanged while byUser is still false, so the
        // listener hears it as a non-user selection; passing -1 skips this and leaves byUser false
        // until the next check.
        this.setSelectedIndex(selectedIndex);
    }

    private void initView() {
        //初始化自定义布局
        LayoutInflater.from(context).inflate(R.layout.view_segment, this);
        //Segement 切换选项
        this.rgSelector = (RadioGroup) this.findViewById(R.id.rg_selector);
        //注册事件
        rgSelector.setOnCheckedChangeListener(this);
    }

    /**
     * 设置背景和图片Id
     */
    private void setSegmentDrawableId() {
        if (this.segmentStyle == SegmentStyle.RECHARGESEGMENT) {
            this.leftDrawableId = R.drawable.segment_recharge;
            this.centerDrawableId = R.drawable.segment_recharge;
            this.rightDrawableId = R.drawable.segment_recharge;
        } else {
            this.leftDrawableId = R.drawable.segment_left;
            this.centerDrawableId = R.drawable.segment_center;
            this.rightDrawableId = R.drawable.segment_right;
        }
    }

    /**
     * Re-adds every badge still in the map, recomputing positions from the group's current width.
     */
    private void updateFlagViews() {
        this.clearFlagViews();
        for (Map.Entry<Integer, ImageView> flag : this.flags.entrySet()) {
            addFlagView(flag.getKey());
        }
    }

    /**
     * 去除角标
     */
    public void clearFlags() {
        // Views must be removed before the map is cleared, because clearFlagViews finds them
        // through the map.
        clearFlagViews();
        this.flags.clear();
    }

    public void setSelectedIndex(int index) {
        // -1 is ignored, so a caller can ask for no default; this does not clear an existing
        // check, which unSelectedAllRadioButton does.
        if (index != -1) {
            this.selectedIndex = index;
            // RadioGroup.check fires onCheckedChanged only when the id differs from the one
            // already checked.
            this.rgSelector.check(index);
        }
    }

    public RadioGroup getRadioGroup() {
        return this.rgSelector;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * 去除某个索引上的角标
     * @param index 索引
     */
    public void hideFlag(int index) {
        // Out-of-range indexes are ignored; the badge's ImageView goes with its map entry.
        if (index >= 0 && index < this.data.size()) {
            this.clearFlagViews();
            this.flags.remove(index);
            this.updateFlagViews();
        }
    }
    /**
     * RadioButton 切换事件
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //记录选择序号
        selectedIndex = checkedId;
        //序号 回调
        if (checkedId == -1) {
            // clearCheck reports -1, which updates selectedIndex but neither calls the listener
            // nor marks later choices as made by the user.
            return;
        }
        if (this.listener != null) {
            this.listener.onSelectedIndexChanged(Segment.this, checkedId, this.byUser);
        }
        // Set after the callback, so only the first selection after setData is reported with
        // false.
        this.byUser = true;
    }



    public void setData(List<String> data, int segmentIndex) {
        this.data = data;
        // Reset before the rebuild, so the default selection made in createSelector is reported as
        // not by the user.
        this.byUser = false;
        // Clearing first makes the default check a real change, so it still fires the listener
        // when it equals the previously checked index.
        this.rgSelector.clearCheck();
        // Badges belong to the old labels, so they are removed with their map entries.
        this.clearFlags();
        this.createSelector(segmentIndex);
    }

    public void setSegmentListener(SegmentListener listener) {
        this.listener = listener;
    }

    public void setSegmentStyle(SegmentStyle segmentStyle) {
        // Takes effect at the next setData, since drawables and separators are decided while the
        // buttons are built.
        this.segmentStyle = segmentStyle;
    }

    /**
     * 增加角标
     * @param position 索引
     * @param id 图片Id
     */
    public void showFlag(int position, int id) {
        // The new ImageView replaces any badge at that position; the old view is detached by
        // clearFlagViews before the map entry is overwritten.
        if (position >= 0 && position < this.data.size()) {
            ImageView img = new ImageView(this.getContext());
            img.setImageResource(id);

            this.clearFlagViews();
            this.flags.put(position, img);
            this.updateFlagViews();
        }
    }

    public void unSelectedAllRadioButton() {
        // Fires onCheckedChanged with -1, which sets selectedIndex to -1 without a listener call.
        this.rgSelector.clearCheck();
        this.rgSelector.invalidate();
    }
}
