/*
 * Supplies the figure for zero as one shared instance. Its thirteen points make a start point and
 * four cubic segments in unit-cell coordinates.
 */
package com.altador.timelyview.model.number;

import com.altador.timelyview.model.core.Figure;

public class Zero extends Figure {

    /**
     * An oval from the top centre, clockwise round and back to the top.
     */
    private static final float[][] POINTS = {
            {0.55F, 0.105F},
            {0.7102F, 0.105F},
            {0.84F, 0.302F},
            {0.84F, 0.545F},
            {0.84F, 0.788F},
            {0.7102F, 0.985F},
            {0.55F, 0.985F},
            {0.3898F, 0.985F},
            {0.26F, 0.788F},
            {0.26F, 0.545F},
            {0.26F, 0.302F},
            {0.3898F, 0.105F},
            {0.55F, 0.105F}
    };

    private  static Zero INSTANCE = new Zero();

    /**
     * Figure keeps this array itself, not a copy, so changing POINTS changes every zero drawn.
     */
    protected Zero() {
        super(POINTS);
    }

    public static Zero getInstance() {
        return INSTANCE;
    }
}
