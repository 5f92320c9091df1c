// Stand-in for the SpringIndicator clone "spring.indicator.view" (no registry package): draws the
// head and foot circles and the band between them in the indicator colour.
package spring.indicator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class IndicatorView extends View {
    private final Point headPoint = new Point();
    private final Point footPoint = new Point();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public IndicatorView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public Point getHeadPoint() {
        return headPoint;
    }

    public Point getFootPoint() {
        return footPoint;
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
    }

    /** Redraws with the points' current places and sizes. */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.moveTo(headPoint.getX(), headPoint.getY() - headPoint.getRadius());
        path.lineTo(footPoint.getX(), footPoint.getY() - footPoint.getRadius());
        path.lineTo(footPoint.getX(), footPoint.getY() + footPoint.getRadius());
        path.lineTo(headPoint.getX(), headPoint.getY() + headPoint.getRadius());
        path.close();
        canvas.drawPath(path, paint);
        canvas.drawCircle(headPoint.getX(), headPoint.getY(), headPoint.getRadius(), paint);
        canvas.drawCircle(footPoint.getX(), footPoint.getY(), footPoint.getRadius(), paint);
    }
}
