// Stand-in for the Circle-Progress-View library (not served by any registry): value/max drawn as an arc.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float max = 100, value;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    /**
     * Layout attributes are not read here, and the arc's colours are fixed, while the library
     * reads its bar and rim settings from XML attributes.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMaxValue(float max) {
        this.max = max;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = Math.min(getWidth(), getHeight()) / 12f;
        rect.set(w, w, getWidth() - w, getHeight() - w);
        paint.setStrokeWidth(w / 4);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(rect, 0, 360, false, paint);
        paint.setStrokeWidth(w);
        paint.setColor(0xFF4CAF50);
        canvas.drawArc(rect, -90, max > 0 ? 360 * Math.min(value / max, 1) : 0, false, paint);
    }
}
