/*
 * A TextView drawn turned a quarter-turn. onMeasure measures with the width and height specs
 * swapped and then swaps the result, and onDraw rotates the canvas before drawing the text layout.
 * Bottom vertical gravity gives bottom-to-top text, with the gravity rewritten to top; any other
 * gravity gives top-to-bottom.
 */
package com.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalTextView3 extends TextView {

    private boolean topDown = false;

    public VerticalTextView3(Context context, AttributeSet attrs) {
        super(context, attrs);

        int gravity = getGravity();

        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {

            // For example, BOTTOM|LEFT becomes LEFT|TOP.
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else {
            topDown = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // TextView.onDraw, which would normally set the paint colour, is not called, so the colour
        // is set here before the layout draws with this paint.
        getPaint().setColor(getCurrentTextColor());
        canvas.save();

        if (topDown) {
            // A point (x, y) lands at (width - y, x), so the text's top faces the right edge and
            // reads downward; the other branch maps to (y, height - x) and reads upward.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        // Applied after rotation, so the padding offsets work along the rotated axes.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        getLayout().draw(canvas);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lays the text out against the available height; a result of 120 by 30 then becomes a
        // view 30 wide and 120 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
}
