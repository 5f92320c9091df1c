// Stand-in for the SpringIndicator clone "spring.indicator.view" (no registry package): one end
// of the spring, a circle at (x, y).
package spring.indicator.view;

public class Point {
    private float x;
    private float y;
    private float radius;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
