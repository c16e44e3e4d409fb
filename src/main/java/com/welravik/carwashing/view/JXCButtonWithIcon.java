/*
 * Button-like horizontal layout made of an inflated icon and title. The attribute-set constructor
 * inflates the layout, finds both children and then reads icon, background, title and textColor
 * from XML attributes, each with a fallback: the btn_blue colour as background, white text, and a
 * hidden icon when none is given. Setters later change background, icon, text and colour directly,
 * and setEnabled passes the enabled state down to both children.
 */
package com.welravik.carwashing.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravik.carwashing.R;
import com.welravik.carwashing.util.SizeUtils;

public class JXCButtonWithIcon extends LinearLayout {
    private final ImageView imgIcon;
    private final TextView tvTitle;

    private int iconResource;
    private int backgroundResource;
    private String title;

    private ColorStateList csl;
    private int textColor = 0;

    public JXCButtonWithIcon(Context context) {
        this(context,null);
    }

    public JXCButtonWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_jxc_button_with_icon, this, true);

        imgIcon = (ImageView) this.findViewById(R.id.imagebutton_image);
        tvTitle = (TextView) this.findViewById(R.id.imagebutton_text);

        initWithAttributes(context, attrs);
    }

    private void initWithAttributes(Context context, AttributeSet attrs) {
        // Built in code there is no attribute set, and the defaults below apply.
        if (attrs != null) {
            int rid = attrs.getAttributeResourceValue(null, "icon", 0);
            if (rid == 0) {
                this.iconResource = attrs.getAttributeResourceValue(null, "icon", 0);
            } else {
                this.iconResource = rid;
            }
            rid = attrs.getAttributeResourceValue(null, "background", 0);
            if (rid == 0) {
                this.backgroundResource = attrs.getAttributeResourceValue(null, "background", 0);
            } else {
                this.backgroundResource = rid;
            }
        }
        // Applies with or without an attribute set, so a button built in code also gets the
        // btn_blue background.
        if (this.backgroundResource == 0) {
            this.backgroundResource = R.color.btn_blue;
        }
        if (attrs != null) {
            int sid = attrs.getAttributeResourceValue(null, "title", 0);
            if (sid == 0) {
                this.title = attrs.getAttributeValue(null, "title");
            } else {
                this.title = this.getResources().getString(sid);
            }

            int cid = attrs.getAttributeResourceValue(null, "textColor", 0);
            if (cid == 0) {
                this.textColor = attrs.getAttributeResourceValue(null, "textColor", 0);
            } else {
                // A resource id is resolved here to a single colour int, not to a colour state
                // list.
                this.textColor = context.getResources().getColor(cid);
            }
        }
        // 0 doubles as "not set", so a resolved colour whose int is 0 (fully transparent black) is
        // replaced by white as well.
        if (this.textColor == 0) {
            this.textColor = context.getResources().getColor(R.color.white);
        }

        setBackgroundResource(this.backgroundResource);
        if (this.textColor != 0) {
            this.tvTitle.setTextColor(this.textColor);
        }
        if (this.csl != null) {
            tvTitle.setTextColor(this.csl);
        }
        if(!TextUtils.isEmpty(this.title)) {
            this.tvTitle.setText(this.title);
        }
        // Caps the icon at 20dp square converted to pixels; setMaxHeight and setMaxWidth only take
        // effect when the ImageView adjusts its view bounds.
        this.imgIcon.setMaxHeight(SizeUtils.dp2px(this.getContext(), 20));
        this.imgIcon.setMaxWidth(SizeUtils.dp2px(this.getContext(), 20));

        // An icon id of 0 means none was given, so the image view is taken out of the layout
        // instead of leaving empty space beside the title.
        if (this.iconResource == 0) {
            this.imgIcon.setVisibility(GONE);
        } else {
            this.imgIcon.setImageResource(this.iconResource);
            this.imgIcon.setVisibility(VISIBLE);
        }
    }

    public void setBackgroundWithResrouce(int backgroundResource) {
        // Stored as well as applied, so the field keeps matching the background that is shown.
        this.backgroundResource = backgroundResource;
        this.setBackgroundResource(this.backgroundResource);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The children get the same state so a disabled look can reach the title and icon, not
        // only the container.
        super.setEnabled(enabled);
        this.tvTitle.setEnabled(enabled);
        this.imgIcon.setEnabled(enabled);
    }

    /**
     * Unlike the constructor, this always makes the icon visible, even for id 0, which clears the
     * image but keeps the view shown, and it re-applies the 20dp cap.
     */
    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;

        this.imgIcon.setImageResource(this.iconResource);
        this.imgIcon.setVisibility(VISIBLE);

        this.imgIcon.setMaxHeight(SizeUtils.dp2px(this.getContext(), 20));
        this.imgIcon.setMaxWidth(SizeUtils.dp2px(this.getContext(), 20));
    }

    public void setText(String text) {
        this.tvTitle.setText(text);
    }

    public void setTextColor(int color) {
        // Sets a plain colour, replacing whatever colour the constructor applied.
        this.tvTitle.setTextColor(color);
    }
}
