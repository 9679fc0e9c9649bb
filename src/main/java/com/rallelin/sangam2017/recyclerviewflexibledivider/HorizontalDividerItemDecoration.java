/*
 * Reserves one pixel under every row except the adapter's last and paints a grey rectangle into
 * that gap. The line spans the list's width inside its left and right padding. The Builder only
 * carries the Context to the private constructor.
 */
package com.rallelin.sangam2017.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A 1 px grey line between the rows of a vertical list. */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    private HorizontalDividerItemDecoration(Context context) {
        paint.setColor(ContextCompat.getColor(context, android.R.color.darker_gray));
    }

    /**
     * Compares the adapter position with the item count. With 5 items, positions 0 to 3 get a
     * divider and position 4 does not. A child with no adapter position gets -1, which counts as
     * not last.
     */
    private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        return parent.getChildAdapterPosition(view) >= state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This 1 px bottom offset is the gap that onDraw fills, so the line sits in reserved space
        // instead of over the next row.
        outRect.set(0, 0, 0, isLast(view, parent, state) ? 0 : 1);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isLast(child, parent, state)) {
                // Drawing starts below the child's bottom margin, which is where the reserved
                // offset begins.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + 1, paint);
            }
        }
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(context);
        }
    }
}
