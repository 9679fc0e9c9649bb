// Stand-in for the custom widgets library's ProgressPieView: a pie filled to progress/100 with the percent text
// or an image in the middle; tells its listener of each change and of reaching the end.
package com.example.user.customwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress is clamped to 0–100 and an unchanged value returns early, so the listener hears only
 * real changes and completion each time progress changes to 100; onDraw sizes the pie from the
 * smaller side and draws the image instead of the text when both are enabled and an image is set.
 */
public class ProgressPieView extends View {
    public interface OnProgressListener {
        void onProgressChanged(int progress, int max);

        void onProgressCompleted();
    }

    private static final int MAX = 100;
    private int progress;
    private boolean showText = true, showImage;
    private Drawable image;
    private OnProgressListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressPieView(Context context) {
        super(context);
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressPieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgress(int value) {
        value = Math.max(0, Math.min(MAX, value));
        if (value == progress) return;
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(progress, MAX);
            if (progress == MAX) listener.onProgressCompleted();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setShowText(boolean show) {
        showText = show;
        invalidate();
    }

    public void setShowImage(boolean show) {
        showImage = show;
        invalidate();
    }

    public void setImageResource(int resId) {
        image = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setOnProgressListener(OnProgressListener l) {
        listener = l;
    }

    public boolean isTextShowing() {
        return showText;
    }

    public boolean isImageShowing() {
        return showImage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()), inset = size / 20;
        oval.set(inset, inset, size - inset, size - inset);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.rgb(48, 63, 159));
        canvas.drawArc(oval, -90, 360f * progress / MAX, true, paint);
        if (showImage && image != null) {
            int q = (int) (size / 4);
            image.setBounds(q, q, (int) size - q, (int) size - q);
            image.draw(canvas);
        } else if (showText) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(size / 4);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(progress + "%", size / 2, size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
