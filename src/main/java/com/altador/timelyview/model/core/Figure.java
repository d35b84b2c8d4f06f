package com.altador.timelyview.model.core;

/**
 * A digit shape: a start point followed by groups of three points, each group one cubic segment.
 */
public abstract class Figure {
    private final float[][] controlPoints;

    protected Figure(float[][] controlPoints) {
        this.controlPoints = controlPoints;
    }

    public float[][] getControlPoints() {
        return controlPoints;
    }
}
