/*
 * Draws a list of StepBean entries as icons spaced evenly across the padded width, joined by line
 * segments, with each step's name centred under its icon. Each setter stores a colour, an icon,
 * the text size or the list, then invalidates. setTextSize also requests a layout, because the
 * measured height depends on the font. onDraw picks each step's icon and colours from its state
 * value. The colours stay 0, which is fully transparent, and the icons stay null until they are
 * set; a null icon is simply not drawn.
 */
package com.altador.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps on a line: each step's icon (complete, attention for the current one, default for the
 * rest) with its label under it. A line leading to a step that is done or current has the
 * completed colour. Every setter returns this view so calls can be chained.
 */
public class HorizontalStepView extends View {

    /**
     * The list passed in is kept by reference, so later changes to it show at the next redraw.
     */
    private List<StepBean> steps = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int completedLineColor, unCompletedLineColor, completedTextColor, unCompletedTextColor;
    private Drawable completeIcon, defaultIcon, attentionIcon;
    /**
     * 20dp in pixels. It is the largest an icon gets, and the measured height is based on it.
     */
    private final float iconSize;

    public HorizontalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconSize = 20 * getResources().getDisplayMetrics().density;
        // The line is one eighth of the full icon size, for example 2.5dp.
        linePaint.setStrokeWidth(iconSize / 8f);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public HorizontalStepView setStepViewTexts(List<StepBean> steps) {
        this.steps = steps;
        invalidate();
        return this;
    }

    /**
     * In sp, like TextView.setTextSize.
     */
    public HorizontalStepView setTextSize(int size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorCompletedLineColor(int color) {
        completedLineColor = color;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
        unCompletedLineColor = color;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepViewComplectedTextColor(int color) {
        completedTextColor = color;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepViewUnComplectedTextColor(int color) {
        unCompletedTextColor = color;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorCompleteIcon(Drawable icon) {
        completeIcon = icon;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorDefaultIcon(Drawable icon) {
        defaultIcon = icon;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorAttentionIcon(Drawable icon) {
        attentionIcon = icon;
        invalidate();
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Padding plus one and a half icon heights plus one text line. The full iconSize is used
        // here even when onDraw shrinks the icons.
        int height = (int) (getPaddingTop() + iconSize * 1.5f + fm.descent - fm.ascent + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (steps.isEmpty()) {
            return;
        }
        float left = getPaddingLeft();
        float cell = (getWidth() - left - getPaddingRight()) / (float) steps.size();
        // Icons shrink to 60% of the cell when the cells are narrow. For example, iconSize 40 px
        // with 50 px cells gives 30 px icons.
        float size = Math.min(iconSize, cell * 0.6f);
        float cy = getPaddingTop() + size / 2f;
        // The top of the text sits half an icon below the bottom of the icon.
        float textBase = getPaddingTop() + size * 1.5f - textPaint.ascent();

        // Segment i runs from the right edge of icon i-1 to the left edge of icon i. Its colour
        // comes from step i, the step it leads to, and is the completed colour for state 0 or 1.
        for (int i = 1; i < steps.size(); i++) {
            linePaint.setColor(steps.get(i).state >= 0 ? completedLineColor : unCompletedLineColor);
            canvas.drawLine(left + cell * (i - 0.5f) + size / 2f, cy, left + cell * (i + 0.5f) - size / 2f, cy, linePaint);
        }
        for (int i = 0; i < steps.size(); i++) {
            StepBean step = steps.get(i);
            float cx = left + cell * (i + 0.5f);
            // State 1 gets the complete icon, state 0 the attention icon, and any other value the
            // default icon.
            Drawable icon = step.state == 1 ? completeIcon : step.state == 0 ? attentionIcon : defaultIcon;
            if (icon != null) {
                // The bounds are set on every draw, because the icon size depends on the current
                // width. The edges are truncated to whole pixels.
                icon.setBounds((int) (cx - size / 2f), (int) (cy - size / 2f), (int) (cx + size / 2f), (int) (cy + size / 2f));
                icon.draw(canvas);
            }
            // States 0 and 1 both take the completed text colour; only a negative state takes the
            // uncompleted one.
            textPaint.setColor(step.state >= 0 ? completedTextColor : unCompletedTextColor);
            canvas.drawText(step.name, cx, textBase, textPaint);
        }
    }
}
