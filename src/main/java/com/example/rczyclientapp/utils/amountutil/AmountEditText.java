/*
 * EditText for money amounts. All three constructors end by calling init, and setFilters always
 * installs a single AmountInputFilter instead of whatever array it is given.
 */
package com.example.rczyclientapp.utils.amountutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import unnamed.AmountInputFilter;

@SuppressLint("AppCompatCustomView")
public class AmountEditText extends EditText {


    public AmountEditText(Context context) {
        super(context);
        init(context);
    }

    public AmountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public AmountEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
    }

    /**
     * 始终只使用金额输入过滤器，忽略传入的过滤器
     */
    @Override
    public void setFilters(InputFilter[] filters) {
        // Any filter passed in, such as a length limit, is dropped, and each call builds a new
        // AmountInputFilter.
        super.setFilters(new InputFilter[]{new AmountInputFilter()});

    }
}
