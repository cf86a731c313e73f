/*
 * A Dialog with one message and one button, sized to 80% of the screen width. Builder collects the
 * options, and create wires them onto a new instance. The constructor inflates the layout and
 * looks up both TextViews, so create can set text and listeners right after construction. Every
 * create call returns a fresh dialog.
 */
package com.example.rczyclientapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rczy.shipper.R;

/**
 * Message dialog with one button (dialog_base: message_tv, positive_tv), made by Builder.
 */
public class BaseDialog extends Dialog {
    public TextView messageTv;
    public TextView positiveTv;

    public BaseDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or the platform throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_base);
        messageTv = findViewById(R.id.message_tv);
        positiveTv = findViewById(R.id.positive_tv);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // Width example: a 1080 px wide screen gives 864 px, with the cast truncating any
            // fraction.
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setAttributes(params);
        }
    }

    public static class Builder {
        public Context context;
        /**
         * Both flags default to true, so a dialog built without calling the setters closes on Back
         * and on an outside touch.
         */
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public String message;
        public String positiveText;
        public View.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * The button runs the listener, then dismisses the dialog. Empty text keeps "确定".
         */
        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public BaseDialog create() {
            final BaseDialog dialog = new BaseDialog(context);
            // A null message leaves the text view empty.
            dialog.messageTv.setText(message);
            if (!TextUtils.isEmpty(positiveText)) {
                dialog.positiveTv.setText(positiveText);
            }
            dialog.positiveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it can still read the dialog's views; a
                    // null listener gives a button that only closes the dialog.
                    if (positiveListener != null) {
                        positiveListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            // setCanceledOnTouchOutside(true) would also make it cancelable, so it follows cancelable.
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            // Set after the touch flag, so for example cancelable false with
            // canceledOnTouchOutside true ends with both outside touch and Back ignored.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
