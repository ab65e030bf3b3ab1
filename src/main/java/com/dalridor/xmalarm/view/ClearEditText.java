/*
 * Combines an EditText and a delete ImageButton, inflated from view_clear_edit, into one input
 * control. A TextWatcher forwards every change to an optional OnInputTextChangedListener. After
 * each edit it shows the button only while there is text, and tapping the button empties the
 * field. setOnShowPwdClick sets a one-shot flag that makes the next edit leave the button's
 * visibility alone. Setters pass straight through to the inner EditText.
 */
package com.dalridor.xmalarm.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dalridor.xmalarm.R;

/**
 * 带有清除按钮的输入框
 */
public class ClearEditText extends LinearLayout {
    private EditText mInputEditText;
    private ImageButton mDeleteButton;
    /**
     * 是否不自动隐藏编辑时的清楚图片
     */
    private boolean mIsShowPwdOnclick;
    private OnInputTextChangedListener mListener;

    public final static int MIN_PWD_LENGTH = 6;
    public static final int DEFAULT_PHONE_LENGTH = 11;
    public static final int MAX_PWD_LENGTH = 16;
    /**
     * 验证码
     */
    public static final int DEFAULT_VERIFY_LENGTH = 4;

    public ClearEditText(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout and finds the child views.
     */
    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_clear_edit, this);
        initView();
        setListener();
    }

    private void initView() {
        mInputEditText = (EditText) findViewById(R.id.et_input);
        mDeleteButton = (ImageButton) findViewById(R.id.imb_delete);
    }

    private void setListener() {
        mInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) {
                    mListener.onInputTextChanged(s);
                }
            }

            // mIsShowPwdOnclick suppresses only one update because it is reset on every pass:
            // after setOnShowPwdClick the next text change leaves the button as it was, and the
            // edit after that updates it again.
            @Override
            public void afterTextChanged(Editable s) {
                if (!mIsShowPwdOnclick) {
                    String text = ClearEditText.this.getText();
                    if (TextUtils.isEmpty(text)) {
                        mDeleteButton.setVisibility(INVISIBLE);
                    } else {
                        mDeleteButton.setVisibility(VISIBLE);
                    }
                }
                mIsShowPwdOnclick = false;
            }
        });

        mDeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text also runs afterTextChanged, which hides the button unless the
                // one-shot flag is set; hiding it here covers that case as well.
                mInputEditText.setText("");
                mDeleteButton.setVisibility(INVISIBLE);
            }
        });
    }

    /**
     * Focus changes happen on the inner EditText, not on this layout, so the listener is attached
     * there.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mInputEditText.setOnFocusChangeListener(listener);
    }

    public String getText() {
        return mInputEditText.getText().toString();
    }

    public void setHint(String content) {
        mInputEditText.setHint(content);
    }

    public void setText(String text) {
        mInputEditText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            // Places the cursor after the last character, so text "abc" puts it at index 3; empty
            // or null text skips this step.
            mInputEditText.setSelection(text.length());
        }
    }

    /**
     * 设置是否可以编辑
     *
     * @param enable
     */
    public void setEnable(boolean enable) {
        mInputEditText.setEnabled(enable);
    }

    /**
     * 设置最大长度
     *
     * @param maxLength
     */
    public void setMaxLength(int maxLength) {
        // setFilters replaces any filters set before, so a later call drops the earlier length
        // limit. The second filter rejects an insert only when its source is exactly one space or
        // one newline, returning "" to drop it and null to keep it; pasted text that contains
        // spaces passes.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (" ".equals(source) || source.toString().contentEquals("\n")) {
                    return "";
                }
                return null;
            }
        }};
        mInputEditText.setFilters(filters);
    }

    /**
     * 设置输入类型
     *
     * @param type
     */
    public void setInputType(int type) {
        mInputEditText.setInputType(type);
    }

    public EditText getInputEditText() {
        return mInputEditText;
    }

    public void setOnShowPwdClick() {
        mIsShowPwdOnclick = true;
    }

    public ImageButton getDeleteButton() {
        return mDeleteButton;
    }

    public void setOnInputTextChangedListener(OnInputTextChangedListener listener) {
        mListener = listener;
    }

    public interface OnInputTextChangedListener {
        void onInputTextChanged(CharSequence s);
    }
}
