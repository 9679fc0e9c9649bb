// Stand-in for the circle menu library's layout: children sit on a circle with the selected one at the top;
// tapping a child selects it (turning the circle), tapping the free centre calls the centre listener.
package com.szugyi.circlemenu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class CircleLayout extends ViewGroup {
    public interface OnCenterClickListener { void onCenterClick(); }
    public interface OnItemClickListener { void onItemClick(View view, String name); }
    public interface OnItemSelectedListener { void onItemSelected(View view, String name); }
    public interface OnRotationFinishedListener { void onRotationFinished(View view, String name, int index); }
    public interface OnRotationStartListener { void onRotationStart(); }

    private OnCenterClickListener centerListener;
    private OnItemClickListener itemClickListener;
    private OnItemSelectedListener itemSelectedListener;
    private OnRotationFinishedListener rotationFinishedListener;
    private OnRotationStartListener rotationStartListener;
    private int selected;
    private float touchX = -1, touchY;

    public CircleLayout(Context context) {
        this(context, null);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnCenterClickListener(OnCenterClickListener l) { centerListener = l; }
    public void setOnItemClickListener(OnItemClickListener l) { itemClickListener = l; }
    public void setOnItemSelectedListener(OnItemSelectedListener l) { itemSelectedListener = l; }
    public void setOnRotationFinishedListener(OnRotationFinishedListener l) { rotationFinishedListener = l; }
    public void setOnRotationStartListener(OnRotationStartListener l) { rotationStartListener = l; }

    public View getSelectedItem() {
        return getChildAt(selected);
    }

    public int getSelectedItemPosition() {
        return selected;
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(v);
            }
        });
    }

    private void select(View v) {
        String name = v instanceof CircleImageView ? ((CircleImageView) v).getName() : "";
        if (rotationStartListener != null) rotationStartListener.onRotationStart();
        if (itemClickListener != null) itemClickListener.onItemClick(v, name);
        selected = indexOfChild(v);
        // The turn is instant in this stub: the new selection only moves the children at the next
        // layout, and the rotation-start and rotation-finished listeners both run within this one
        // call, unlike the circle menu library, which animates the turn and reports its finish
        // only when the animation ends.
        requestLayout();
        if (itemSelectedListener != null) itemSelectedListener.onItemSelected(v, name);
        if (rotationFinishedListener != null) rotationFinishedListener.onRotationFinished(v, name, selected);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = e.getX();
            touchY = e.getY();
        }
        return super.onTouchEvent(e);
    }

    // A tap that no child took: the centre listener runs when it fell inside the ring of children.
    @Override
    public boolean performClick() {
        super.performClick();
        float dx = touchX - getWidth() / 2f, dy = touchY - getHeight() / 2f;
        if (centerListener != null && (touchX < 0 || Math.hypot(dx, dy) < radius() - itemSize() / 2f)) centerListener.onCenterClick();
        touchX = -1;
        return true;
    }

    private int side() {
        return Math.min(getWidth(), getHeight());
    }

    private int itemSize() {
        return side() / 4;
    }

    private float radius() {
        return side() / 2f - itemSize() / 2f;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthSpec), h = getDefaultSize(getSuggestedMinimumHeight(), heightSpec);
        int item = MeasureSpec.makeMeasureSpec(Math.min(w, h) / 4, MeasureSpec.AT_MOST);
        measureChildren(item, item);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View c = getChildAt(i);
            double angle = Math.toRadians(270 + 360.0 * (i - selected) / n);
            int x = (int) (getWidth() / 2 + radius() * Math.cos(angle)), y = (int) (getHeight() / 2 + radius() * Math.sin(angle));
            int cw = c.getMeasuredWidth(), ch = c.getMeasuredHeight();
            c.layout(x - cw / 2, y - ch / 2, x - cw / 2 + cw, y - ch / 2 + ch);
        }
    }
}
