package com.welravik.carwashing.view;

/**
 * 子元素 选择事件
 */
public interface SegmentListener {
    /**
     * Called on each Segment selection; byUser is false for the default selection that setData
     * makes.
     */
    void onSelectedIndexChanged(Segment segment, int selectedIndex, boolean byUser);
}
