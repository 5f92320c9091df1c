package com.RenroDex;

import android.graphics.Point;

final class LineIntersector {
    /**
     * Intersects the infinite lines AB and CD using integer math, so results are truncated toward
     * zero.
     */
    static Point intersect(final Point a, final Point b, final Point c, final Point d) {
        final int det = (a.x - b.x) * (c.y - d.y) - (a.y - b.y) * (c.x - d.x);

        // A zero determinant means the lines are parallel or the same line.
        if (det == 0)
            return null;

        final int nx = (a.x * b.y - a.y * b.x) * (c.x - d.x) - (a.x - b.x) * (c.x * d.y - c.y * d.x);
        final int ny = (a.x * b.y - a.y * b.x) * (c.y - d.y) - (a.y - b.y) * (c.x * d.y - c.y * d.x);

        // Example: (0,0)-(2,2) crossed with (0,2)-(2,0) gives det -8, nx -8 and ny -8, so the
        // point is (1,1).
        return new Point(nx / det, ny / det);
    }
}
