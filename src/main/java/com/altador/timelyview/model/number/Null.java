/*
 * Supplies the blank digit figure as one instance that every caller shares.
 */
package com.altador.timelyview.model.number;

import com.altador.timelyview.model.core.Figure;

public class Null extends Figure {

    /**
     * The blank figure: all thirteen points sit at one spot, so nothing is drawn.
     */
    private static final float[][] POINTS = {
            {0.5F, 0.5F},
            {0.5F, 0.5F},
            {0.5F, 0.5F},
            {0.5F, 0.5F},
            {0.5F, 0.5F},
            {0.5F, 0.5F},
            {0.5F, 0.5F},
            {0.5F, 0.5F},
            {0.5F, 0.5F},
            {0.5F, 0.5F},
            {0.5F, 0.5F},
            {0.5F, 0.5F},
            {0.5F, 0.5F}
    };

    /**
     * Created once when the class loads. Each getInstance call returns this same object, so every
     * caller shares its points array.
     */
    private  static Null INSTANCE = new Null();

    protected Null() {
        super(POINTS);
    }

    public static Null getInstance() {
        return INSTANCE;
    }
}
