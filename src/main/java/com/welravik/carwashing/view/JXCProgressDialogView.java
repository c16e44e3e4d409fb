/*
 * Content layout for a progress dialog: every constructor inflates the same view and fills its
 * title label from the title field when one is set, and setText updates the field and the label
 * later.
 */
package com.welravik.carwashing.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravik.carwashing.R;

public class JXCProgressDialogView extends LinearLayout {

    private TextView tvTitle;
    private String title;

    public JXCProgressDialogView(Context context) {
        this(context,null);
    }

    public JXCProgressDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The title is assigned before init, so the inflated label shows it at once; the other
     * constructors leave it null and the layout's own text stays.
     */
    public JXCProgressDialogView(String title,Context context) {
        super(context, null);
        this.title = title;
        init();
    }

    private void init() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.view_jxc_progress_dialog, this, true);

        this.tvTitle = (TextView) findViewById(R.id.tv_title);
        if(!TextUtils.isEmpty(this.title)) {
            this.tvTitle.setText(this.title);
        }
    }

    public void setText(String text) {
        this.title = text;

        this.tvTitle.setText(text);
    }
}
