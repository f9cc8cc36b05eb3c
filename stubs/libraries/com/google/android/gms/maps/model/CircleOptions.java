// Stand-in for Play Services CircleOptions.
package com.google.android.gms.maps.model;

public class CircleOptions {
    public LatLng center;
    public double radius;
    /**
     * Stroke colour and width default to 0 here, while Play Services defaults to a black stroke of
     * width 10.
     */
    public int strokeColor;
    public int fillColor;
    public float strokeWidth;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }
}
