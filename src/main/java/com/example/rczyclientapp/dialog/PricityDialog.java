/*
 * Modal consent dialog at 85% of the screen width that the user can leave only through one of its
 * two buttons. The constructor inflates the layout and finds both buttons, so the setters work
 * right after construction and should be called before show. A button with no listener does
 * nothing when tapped.
 */
package com.example.rczyclientapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rczy.shipper.R;

/**
 * Privacy consent dialog (dialog_privacy). It cannot be closed by Back or a touch outside: the
 * user must tap agree_tv or oppose_tv, whose listeners the caller sets.
 */
public class PricityDialog extends Dialog {
    public TextView agreeTv;
    public TextView opposeTv;

    public PricityDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        agreeTv = findViewById(R.id.agree_tv);
        opposeTv = findViewById(R.id.oppose_tv);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 85% of the screen width
            WindowManager.LayoutParams params = window.getAttributes();
            // On a screen 1080 px wide this gives 918 px.
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setAttributes(params);
        }
    }

    public void setAgreeOnClickListener(View.OnClickListener listener) {
        // Replaces any earlier listener; tapping does not dismiss the dialog by itself, so the
        // listener has to do it.
        agreeTv.setOnClickListener(listener);
    }

    public void setOpposeTvOnClickListener(View.OnClickListener listener) {
        opposeTv.setOnClickListener(listener);
    }
}
