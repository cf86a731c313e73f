// Stand-in for the title-bar library's TitleBar view: a horizontal bar built in code
// (child 0 left back control: the word 返回 until an icon is set, child 1 centred title TextView,
// child 2 right TextView) that forwards clicks on each area to an OnTitleBarListener.
package com.hjq.bar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBar extends LinearLayout {

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        // attrs reaches only the LinearLayout superclass. Unlike the library's TitleBar, this stub
        // reads no TitleBar attributes set in XML, such as a title or left icon, so those must be
        // set in code.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(48));
        int side = dp(56);

        leftView = new TextView(context);
        leftView.setGravity(Gravity.CENTER);
        leftView.setText("返回");
        leftView.setTextColor(Color.parseColor("#222222"));
        addView(leftView, new LayoutParams(side, dp(48)));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setTextColor(Color.parseColor("#222222"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(titleView, new LayoutParams(0, dp(48), 1f));

        rightView = new TextView(context);
        rightView.setGravity(Gravity.CENTER);
        rightView.setSingleLine(true);
        rightView.setTextColor(Color.parseColor("#666666"));
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(rightView, new LayoutParams(side, dp(48)));

        leftView.setOnClickListener(v -> { if (listener != null) listener.onLeftClick(v); });
        titleView.setOnClickListener(v -> { if (listener != null) listener.onTitleClick(v); });
        rightView.setOnClickListener(v -> { if (listener != null) listener.onRightClick(v); });
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
        leftView.setTextColor(color);
    }

    public void setLeftIcon(int drawableRes) {
        leftView.setText(null);
        leftView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public void setRightTitle(CharSequence text) {
        rightView.setText(text);
    }

    public void setRightTitleColor(int color) {
        rightView.setTextColor(color);
    }

    public void setRightTitleSize(int unit, float size) {
        rightView.setTextSize(unit, size);
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }
}
