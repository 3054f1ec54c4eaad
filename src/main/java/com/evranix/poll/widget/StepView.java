/*
 * A step bar that splits its width into equal cells, one per title; each cell has a dot, a bar
 * linking it to the previous dot, and its title at the bottom. Index i is lit while i < step, so
 * step 2 lights the first two cells.
 */
package com.evranix.poll.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 步骤条：每个步骤一个圆点和标题，已到达的步骤(从 1 开始)高亮。
 */
public class StepView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> titles = new ArrayList<String>();
    private int step = 1;

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setStepTitles(List<String> titles) {
        this.titles = titles;
        invalidate();
    }

    public void setStep(int step) {
        this.step = step;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = titles.size();
        if (count == 0)
            return;
        float cell = getWidth() / (float) count;
        // Example: a 300x60 view with three titles gives cells of 100, radius 10 and dots at x 50,
        // 150 and 250 on y 20; the bar before the second dot spans x 60 to 140.
        float radius = getHeight() / 6f;
        float cy = radius * 2;
        for (int i = 0; i < count; i++) {
            float cx = cell * i + cell / 2;
            paint.setColor(i < step ? Color.rgb(0x1e, 0x6f, 0xd9) : Color.LTGRAY);
            if (i > 0)
                canvas.drawRect(cx - cell + radius, cy - 2, cx - radius, cy + 2, paint);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(i < step ? Color.BLACK : Color.GRAY);
            canvas.drawText(titles.get(i), cx, getHeight() - paint.descent(), paint);
        }
    }
}
