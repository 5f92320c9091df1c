/*
 * Returns the crossing point of the infinite lines through a, b and through c, d, or null when the
 * determinant is zero because the lines are parallel.
 */
package com.RenroDex;

import android.graphics.Point;

final class LineIntersector {
    static Point intersect(final Point a, final Point b, final Point c, final Point d) {
        final int det = (a.x - b.x) * (c.y - d.y) - (a.y - b.y) * (c.x - d.x);

        if (det == 0)
            return null;

        // The products are widened to long so large coordinates cannot overflow int, and the
        // division truncates the result to whole pixels.
        final long nx = ((long) a.x * b.y - (long) a.y * b.x) * (c.x - d.x) - (long) (a.x - b.x) * ((long) c.x * d.y - (long) c.y * d.x);
        final long ny = ((long) a.x * b.y - (long) a.y * b.x) * (c.y - d.y) - (long) (a.y - b.y) * ((long) c.x * d.y - (long) c.y * d.x);

        return new Point((int) (nx / det), (int) (ny / det));
    }
}
