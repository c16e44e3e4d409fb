/*
 * Abstract relative layout that gives subclasses a waiting dialog: the constructor builds one
 * ProgressDialogUtil for its context, and each show or hide method forwards to it, with variants
 * for a message and for a dialog that cannot be cancelled.
 */
package com.welravik.carwashing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welravik.carwashing.util.ProgressDialogUtil;

/**
 * 自定义View
 * 主要用于支持showWaiting方法
 */
public abstract class BaseView extends RelativeLayout {

    /**
     * Kept for subclasses, which inflate their layouts and create child views with it.
     */
    protected Context context;
    private final ProgressDialogUtil waitingDialog;


    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        waitingDialog = new ProgressDialogUtil(context);
    }

    /**
     * 隐藏等待的dialog
     */
    protected void hideWaiting() {
        if (waitingDialog != null) {
            waitingDialog.hide();
        }
    }

    /**
     * 显示等待的dialog
     */
    public void showWaiting() {
        if (waitingDialog != null) {
            waitingDialog.show();
        }
    }

    /**
     * 显示带文字的等待dialog
     *
     * @param text 文字
     */
    public void showWaiting(String text) {
        if (waitingDialog != null) {
            waitingDialog.show(text);
        }
    }

    /**
     * 显示带文字、不可以取消的等待dialog
     *
     * @param text 文字
     */
    public void showWaitingNotCancelable(String text) {
        if (waitingDialog != null) {
            // The false argument is what makes this variant non-cancelable; the other show
            // overloads leave that choice to ProgressDialogUtil.
            waitingDialog.show(text, false);
        }
    }
}
