/*
 * Compound input field made of an inflated EditText and a clear button that shows only while the
 * field has focus and holds text, and empties the field when tapped. Text, hint, singleLine and
 * inputType are read from XML attributes before the layout is inflated, so that initView can apply
 * them to the EditText. Text events go first to an optional CanClearEditTextListener and then
 * refresh the clear button. Each filter setter replaces the EditText's whole filter array, so only
 * the last one called takes effect.
 */
package com.welravik.carwashing.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.welravik.carwashing.R;

public class CanClearEditText extends RelativeLayout {

    private EditText editText;
    //清除按钮
    private View viewClear;

    private String hintText;
    private int inputType;

    private CanClearEditTextListener textListener;
    private String defaultText = "";

    //判断是否有焦点
    private boolean focus = false;

    //只允许输入数字
    InputFilter numberonlyFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning an empty string drops the whole inserted chunk if any character in it is
            // not a digit, e.g. pasting "12a" inserts nothing; returning null keeps the input as
            // typed.
            for (int i = start; i < end; i++) {
                if (!Character.isDigit(source.charAt(i))) {
                    return "";

                }
            }
            return null;
        }
    };

    /**
     * Defaults to a single line; initAttributes overwrites it from the singleLine attribute, which
     * also defaults to true.
     */
    private Boolean singleLine = true;
    /**
     * Stays null until setIsForbidSpace is called, so getIsForbidSpace can return null.
     */
    private Boolean isForbidSpace;
    //禁止空格输入
    InputFilter spacefilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                // Character.isSpaceChar matches Unicode space, line and paragraph separators, so
                // an ordinary or no-break space is rejected but a tab or a newline character is
                // not.
                if (Character.isSpaceChar(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Attributes must be read before initView, because initView copies defaultText, hintText,
     * inputType and singleLine into the freshly inflated EditText.
     */
    public CanClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        //初始化Attributes
        initAttributes(context, attrs);
        //初始化View
        initView();
    }

    /**
     * Runs on every focus change and after every text change, so the button tracks both; e.g. text
     * "ab" without focus hides it, and empty text with focus hides it too.
     */
    private void checkText() {
        //如果有焦点且Editbox中有值，则显示清除按钮
        if (focus && !TextUtils.isEmpty(this.editText.getText().toString())) {
            this.viewClear.setVisibility(VISIBLE);
        } else {
            this.viewClear.setVisibility(GONE);
        }
    }

    /**
     * Only the literal value "number" maps to a numeric keyboard; any other value, including a
     * missing attribute (null) or "numberDecimal", falls back to plain text.
     */
    private int getInputType(String string) {
        //设置inputtype
        if ("number".equals(string)) {
            return InputType.TYPE_CLASS_NUMBER;
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        // Each attribute is first tried as a resource reference, which yields 0 when it is not
        // one, and otherwise read as a literal string, so both a string resource and inline text
        // work.
        int textId = attributeSet.getAttributeResourceValue(null, "text", 0);
        //设置默认值
        if (textId == 0) {
            // When the attribute is absent this is null, and initView's isEmpty check then skips
            // setText.
            defaultText = attributeSet.getAttributeValue(null, "text");
        } else {
            defaultText = getResources().getString(textId);
        }
        textId = attributeSet.getAttributeResourceValue(null, "hint", 0);
        if (textId == 0) {
            hintText = attributeSet.getAttributeValue(null, "hint");
        } else {
            hintText = getResources().getString(textId);
        }
        //输入为单行
        singleLine = attributeSet.getAttributeBooleanValue(null, "singleLine", true);
        //inputType
        String flag = attributeSet.getAttributeValue(null, "inputType");
        inputType = getInputType(flag);
    }

    private void initView() {
        //引用Layout XML
        LayoutInflater.from(this.getContext()).inflate(R.layout.view_can_clear_edit_text, this);
        //clear 按钮view
        viewClear = this.findViewById(R.id.can_clear_edit_text_btn_clear);

        editText = (EditText) this.findViewById(R.id.can_clear_edit_text);

        if (!TextUtils.isEmpty(defaultText)) {
            editText.setText(defaultText);
        }
        if (!TextUtils.isEmpty(hintText)) {
            editText.setHint(hintText);
        }

        editText.setInputType(inputType);
        editText.setSingleLine(singleLine);
        //将焦点转移到Edit上
        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Stored before checkText runs, so the visibility decision uses the new focus
                // state.
                focus  = hasFocus;
                if (hasFocus) {
                    editText.requestFocus();
                }
                checkText();
            }
        });
        //绑定文字变化事件，更新清除按钮的显示
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textListener != null) {
                    textListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textListener != null) {
                    textListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The external listener runs before checkText, so it sees the new text while the
                // clear button still has its old visibility.
                if (textListener != null) {
                    textListener.afterTextChanged(s);
                }
                checkText();
            }
        });
        viewClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through setText, which fires the TextWatcher above, so the
                // listener hears the change and checkText hides the button.
                editText.setText("");
            }
        });
    }

    //给edittext加listener
    public void addTextChangedListener(TextWatcher watcher) {
        // Adds an extra watcher next to the internal one; unlike setTextListener, any number can
        // be registered, and the internal watcher still updates the clear button.
        editText.addTextChangedListener(watcher);
    }

    public EditText getEditText() {
        return editText;
    }

    public Boolean getIsForbidSpace() {
        return isForbidSpace;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public CanClearEditTextListener getTextListener() {
        return textListener;
    }

    public void setHint(int hint) {
        editText.setHint(hint);

    }

    public void setHint(String hintString) {
        editText.setHint(hintString);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }


    public void setIsForbidSpace(Boolean isForbidSpace) {
        this.isForbidSpace = isForbidSpace;
        // The Boolean is unboxed here, so passing null throws NullPointerException, and passing
        // false changes no filters.
        if (isForbidSpace) {
            // setFilters replaces the whole array, so this drops any digit or length filter set
            // earlier, and a later setIsOnlyNumber drops this one in turn.
            editText.setFilters(new InputFilter[]{spacefilter});
        }
    }

    public void setIsOnlyNumber(Boolean isOnlyNumber) {
        if (isOnlyNumber) {
            editText.setFilters(new InputFilter[]{numberonlyFilter});
        }
    }

    public void setIsOnlyNumber(Boolean isOnlyNumber, int liimt) {
        if (isOnlyNumber) {
            // Digit-only input with a maximum length; e.g. liimt 11 accepts at most 11 digits, and
            // LengthFilter truncates an insertion that would go past it.
            editText.setFilters(new InputFilter[]{numberonlyFilter, new InputFilter.LengthFilter(liimt)});
        }
    }

    public void setSingleLine(boolean single) {
        editText.setSingleLine(single);
    }

    public void setText(String textString) {
        editText.setText(textString);
    }

    public void setTextListener(CanClearEditTextListener listener) {
        // Only one listener is kept; a second call replaces the first, and null turns forwarding
        // off.
        textListener = listener;
    }
}
