package com.renvivex.swstclient.model;

/**
 * One sensor reading (x, y, z) handed from the sensor thread to the report thread.
 */
public class PointData {

    private double x;

    private double y;

    private double z;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }
}
