// Stand-in for com.github.warkiz.widget:indicatorseekbar's IndicatorSeekBar (not served): a float
// seek bar (min..max, optional tick steps) drawn as a track and a thumb, dragged by touch; only the
// members the app calls. XML attributes: isb_min, isb_max, isb_progress, isb_ticks_count.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivonia.texttospeech.R;

/**
 * Draws only a grey track, a blue filled part and a round thumb, with no indicator bubble over the
 * thumb, unlike the library, which shows one by default; of the library's many XML attributes only
 * min, max, progress and tick count are read here.
 */
public class IndicatorSeekBar extends View {
    private float min = 0f;
    private float max = 100f;
    private float progress = 0f;
    private int ticksCount = 0;
    private boolean r2l;
    private OnSeekChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
            min = a.getFloat(R.styleable.IndicatorSeekBar_isb_min, min);
            max = a.getFloat(R.styleable.IndicatorSeekBar_isb_max, max);
            progress = a.getFloat(R.styleable.IndicatorSeekBar_isb_progress, min);
            ticksCount = a.getInt(R.styleable.IndicatorSeekBar_isb_ticks_count, 0);
            a.recycle();
        }
        // Colours and stroke widths are fixed here, whereas the library takes track and thumb
        // colours and sizes from its XML attributes.
        trackPaint.setColor(0xFFBDBDBD);
        trackPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        progressPaint.setColor(0xFF3F51B5);
        progressPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    public void setMin(float min) {
        this.min = min;
        progress = clamp(progress);
        invalidate();
    }

    public void setMax(float max) {
        this.max = max;
        progress = clamp(progress);
        invalidate();
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public void setProgress(float progress) {
        this.progress = clamp(progress);
        notifySeeking(false);
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return Math.round(progress * 10f) / 10f;
    }

    public void setR2L(boolean isR2L) {
        this.r2l = isR2L;
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    private float clamp(float value) {
        if (value < min) {
            value = min;
        }
        if (value > max) {
            value = max;
        }
        // With ticks, the value snaps to one of ticksCount evenly spaced steps.
        if (ticksCount > 1) {
            float step = (max - min) / (ticksCount - 1);
            value = min + Math.round((value - min) / step) * step;
        }
        return value;
    }

    private void notifySeeking(boolean fromUser) {
        if (listener != null) {
            SeekParams params = new SeekParams(this);
            params.progress = getProgress();
            params.progressFloat = getProgressFloat();
            params.fromUser = fromUser;
            listener.onSeeking(params);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX());
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void moveTo(float x) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        float fraction = (x - getPaddingLeft()) / width;
        if (r2l) {
            fraction = 1f - fraction;
        }
        float value = clamp(min + fraction * (max - min));
        if (value != progress) {
            progress = value;
            notifySeeking(true);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (24 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float y = getHeight() / 2f;
        float fraction = max > min ? (progress - min) / (max - min) : 0f;
        float thumb = r2l ? right - fraction * (right - left) : left + fraction * (right - left);
        canvas.drawLine(left, y, right, y, trackPaint);
        canvas.drawLine(r2l ? right : left, y, thumb, y, progressPaint);
        canvas.drawCircle(thumb, y, 8 * getResources().getDisplayMetrics().density, progressPaint);
    }
}
