package draredor.lasque.org.camera.views.puzzle.entity;

import java.util.ArrayList;

/**
 * The outline of a polygon piece. getPointList and getPoints give the same list.
 */
public class PointList {
    /**
     * Null until setPoints is called. Both getters then return this same list, not a copy.
     */
    private ArrayList<FloatPoint> points;

    public void setPoints(ArrayList<FloatPoint> points) {
        this.points = points;
    }

    public ArrayList<FloatPoint> getPointList() {
        return points;
    }

    public ArrayList<FloatPoint> getPoints() {
        return points;
    }
}
