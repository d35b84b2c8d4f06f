package com.altador.timelyview.model.number;

import com.altador.timelyview.model.core.Figure;

public class Three extends Figure {

    /**
     * Over the top from the upper left into the middle, then round the lower bowl to the lower left.
     */
    private static final float[][] POINTS = {
            {0.27F, 0.25F},
            {0.32F, 0.05F},
            {0.8F, 0.06F},
            {0.78F, 0.29F},
            {0.76F, 0.48F},
            {0.6F, 0.52F},
            {0.48F, 0.52F},
            {0.7F, 0.52F},
            {0.82F, 0.6F},
            {0.82F, 0.76F},
            {0.82F, 1.05F},
            {0.32F, 1.06F},
            {0.24F, 0.83F}
    };

    /**
     * Declared after POINTS so the array already exists when this eager instance is built.
     */
    private  static Three INSTANCE = new Three();

    protected Three() {
        super(POINTS);
    }

    public static Three getInstance() {
        return INSTANCE;
    }
}
