/*
 * Shows MenuItem entries in a RecyclerView, either as grid cells with the icon above the title or
 * as rows with the icon on the left. layoutStyle and itemType pick the holder in
 * onCreateViewHolder, and onBindViewHolder casts to that same class, so the two must agree and
 * neither field should change while holders exist. The holders are inner classes that read the
 * adapter's context, padding and icon-size fields when they are built, so those fields must be set
 * before the first holder is created. A click on a row goes to itemClickListener when one is set.
 */
package com.pedaily.yc.ycdialoglib.dialog.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pedaily.yc.ycdialoglib.R;

import java.util.List;

import unnamed.MenuItem;
import unnamed.OnItemClickListener;

public class DialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be non-null before any holder is created, because holders read resources and the screen
     * width from it.
     */
    public Context context;
    /**
     * Must be non-null, because getItemCount and onBindViewHolder read it directly.
     */
    public List<MenuItem> items;
    /**
     * Only consulted when layoutStyle is not 1: 0 selects grid cells and any other value selects
     * left-icon rows.
     */
    public int itemType;
    /**
     * A value of 1 selects grid cells whatever itemType holds.
     */
    public int layoutStyle;
    /**
     * Pixel padding: applied to all four sides of a left-icon row, but only to the top and bottom
     * of a grid cell.
     */
    public int padding;
    public int drawablePadding;
    public int gridDrawablePadding;
    public OnItemClickListener itemClickListener;
    /**
     * Edge length in pixels of the square left-row icon; gridIconSize plays the same role for grid
     * cells.
     */
    public int iconSize;
    public int gridIconSize;

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class LeftIconViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        /**
         * Builds the row in code. itemView must be a LinearLayout, as onCreateViewHolder supplies,
         * and one TextView fills its width.
         */
        public LeftIconViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup.LayoutParams params = new
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The same params object goes to itemView and to the label, so both match the parent's
            // width and wrap their height.
            itemView.setLayoutParams(params);

            label = new TextView(itemView.getContext());

            label.setLayoutParams(params);
            label.setMaxLines(1);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.gray_black));
            // getDimension already returns pixels, so the size is applied as PX to avoid scaling
            // it a second time.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.app_normal_margin));
            label.setCompoundDrawablePadding(drawablePadding);
            label.setPadding(padding, padding, padding, padding);

            //make sure background is set programmatically
            TypedValue outValue = new TypedValue();
            // Resolving the theme's selectableItemBackground with references followed yields a
            // resource id, which gives each row the theme's pressed feedback.
            itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            label.setBackgroundResource(outValue.resourceId);
            ((LinearLayout) itemView).addView(label);
        }

        /**
         * Returns null for null. Any other icon must be a BitmapDrawable or the cast throws. The
         * bitmap is scaled with filtering to a square of iconSize whatever its shape, so 64x32 at
         * iconSize 40 becomes 40x40.
         */
        public final Drawable scaleIcon(Drawable icon) {
            if (icon != null) {
                Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();

                Drawable r = new BitmapDrawable(context.getResources(),
                        Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true));

                Drawable.ConstantState state = r.getConstantState();
                // A new drawable made from the constant state and mutated keeps later changes,
                // such as tinting, from reaching other drawables that share that state; wrapping
                // lets DrawableCompat tint it.
                icon = DrawableCompat.wrap((state != null ? state.newDrawable().mutate() : r));
            }
            return icon;
        }
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public GridViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup.LayoutParams params = new
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // One fifth of the full display width in pixels, so 1080 / 5 = 216 and five cells span
            // the screen; integer division drops any remainder.
            params.width = getScreenWidth(context) / 5;

            label = new TextView(itemView.getContext());
            label.setLayoutParams(params);
            label.setMaxLines(1);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.gray_dark));
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.app_normal_margin));
            // Grid cells use gridDrawablePadding between the icon and the text, and vertical
            // padding only, because the width is fixed per cell.
            label.setCompoundDrawablePadding(gridDrawablePadding);
            label.setPadding(0, padding, 0, padding);

            //make sure background is set programmatically
            TypedValue outValue = new TypedValue();
            itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            label.setBackgroundResource(outValue.resourceId);

            ((LinearLayout) itemView).addView(label);


        }

        /**
         * Same as the row version but scales to gridIconSize; a non-bitmap icon still throws on
         * the cast.
         */
        public final Drawable scaleIcon(Drawable icon) {
            if (icon != null) {
                Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();

                Drawable r = new BitmapDrawable(context.getResources(),
                        Bitmap.createScaledBitmap(bitmap, gridIconSize, gridIconSize, true));

                Drawable.ConstantState state = r.getConstantState();
                icon = DrawableCompat.wrap((state != null ? state.newDrawable().mutate() : r));
            }
            return icon;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position must be below items.size(). The item is captured by the click listener so that
        // each row reports its own item.
        final MenuItem item = items.get(position);
        // Uses the same test order as onCreateViewHolder: layoutStyle 1 or itemType 0 binds a
        // GridViewHolder with the icon on top, and every other case binds a LeftIconViewHolder
        // with the icon on the left. A mismatch with the created holder throws ClassCastException.
        if (layoutStyle == 1) {
            ((GridViewHolder) holder).label.setText(item.getTitle());
            ((GridViewHolder) holder).label.setCompoundDrawablesWithIntrinsicBounds(null, ((GridViewHolder) holder).scaleIcon(item.getIcon()), null, null);
            ((GridViewHolder) holder).label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so setItemClick also affects rows
                    // bound earlier; with no listener the click is ignored.
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(item);
                }
            });
        } else if (itemType == 0) {
            ((GridViewHolder) holder).label.setText(item.getTitle());
            ((GridViewHolder) holder).label.setCompoundDrawablesWithIntrinsicBounds(null, ((GridViewHolder) holder).scaleIcon(item.getIcon()), null, null);
            ((GridViewHolder) holder).label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(item);
                }
            });
        } else {
            ((LeftIconViewHolder) holder).label.setText(item.getTitle());
            ((LeftIconViewHolder) holder).label.setCompoundDrawablesWithIntrinsicBounds(((LeftIconViewHolder) holder).scaleIcon(item.getIcon()), null, null, null);
            ((LeftIconViewHolder) holder).label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(item);
                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row in one adapter uses the same holder class.
        if (layoutStyle == 1) {
            return new GridViewHolder(new LinearLayout(parent.getContext()));
        } else if (itemType == 0) {
            return new GridViewHolder(new LinearLayout(parent.getContext()));
        } else {
            return new LeftIconViewHolder(new LinearLayout(parent.getContext()));
        }
    }

    /**
     * Full display width in pixels, taken from the context's resources, not the width of the
     * RecyclerView.
     */
    public final int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }


    /**
     * Passing null turns off click handling without rebinding any rows.
     */
    public void setItemClick(OnItemClickListener itemClick) {
        this.itemClickListener = itemClick;
    }
}
