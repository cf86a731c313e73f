/*
 * Builds a bottom-anchored list dialog. The constructor wraps each string in a MenuItem and hands
 * the list to a DialogAdapter, which is shown in a vertical RecyclerView; it then styles the
 * window. The adapter reports a click as a MenuItem, and the inner listener turns that back into
 * an index and forwards it to the dialog's own listener before dismissing. Colours are parsed only
 * once, in the constructor, so they can't be changed after construction.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pedaily.yc.ycdialoglib.dialog.menu.DialogAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom, full-width list dialog. A click calls the listener with the item's position, then dismisses.
 * textColor / bgColor are "#RRGGBB" strings; empty or invalid values keep the defaults (white background,
 * the adapter's text colour).
 */
public class ChoiceDialog extends Dialog {

    /**
     * Dialog-level callback that receives an index into menuItems. It is separate from the
     * package-level OnItemClickListener that DialogAdapter uses.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public RecyclerView recyclerView;
    public DialogAdapter adapter;
    public List<MenuItem> menuItems = new ArrayList<>();
    public OnItemClickListener onItemClickListener;

    public ChoiceDialog(Context context, List<String> items, String textColor, String bgColor) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A null list leaves menuItems empty, which gives an empty dialog rather than an
        // exception.
        if (items != null) {
            for (String item : items) {
                menuItems.add(new MenuItem(item));
            }
        }
        adapter = new DialogAdapter();
        adapter.context = context;
        adapter.items = menuItems;
        adapter.itemType = 1;   // 左图标列表
        adapter.layoutStyle = 0;
        adapter.padding = dp(context, 16);
        adapter.drawablePadding = dp(context, 8);
        adapter.iconSize = dp(context, 24);
        adapter.setItemClick(new unnamed.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem item) {
                if (onItemClickListener != null) {
                    // indexOf compares by identity because MenuItem does not override equals, so
                    // duplicate titles still give the clicked row's own position.
                    onItemClickListener.onItemClick(menuItems.indexOf(item));
                }
                // Runs even when no listener is set, so any click closes the dialog.
                dismiss();
            }
        });

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        final Integer text = parseColor(textColor);
        // When the colour is missing or invalid, the listener is never registered and rows keep
        // DialogAdapter's own text colour.
        if (text != null) {
            // 每个 cell 被加到列表时设置文字颜色
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    setTextColor(view, text);
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });
        }
        Integer bg = parseColor(bgColor);
        // The same colour goes on both the list and the window, so the area around the list shows
        // no different background.
        int background = bg != null ? bg : Color.WHITE;
        recyclerView.setBackgroundColor(background);
        setContentView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(background));
            // Clearing the decor view's padding, together with the MATCH_PARENT layout below, lets
            // the list span the full screen width.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
        }
        setCanceledOnTouchOutside(true);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Walks the row's view tree depth-first and colours every TextView it finds; other leaf views
     * are left unchanged.
     */
    private static void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColor(group.getChildAt(i), color);
            }
        }
    }

    /**
     * Returns null for null, empty or unparsable input so callers can fall back to a default.
     * Surrounding spaces are trimmed first, so " #336699 " parses the same as "#336699".
     */
    private static Integer parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Rounds to the nearest pixel; for example, 8dp at density 1.5 gives 12px.
     */
    private static int dp(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
