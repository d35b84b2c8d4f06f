package com.altador.timelyview.model.number;

import com.altador.timelyview.model.core.Figure;

public class Nine extends Figure {

    /**
     * Six turned half a turn: from the lower left up the right side, round the bowl and back into the right side.
     */
    private static final float[][] POINTS = {
            {0.34F, 0.94F},
            {0.55F, 1.06F},
            {0.86F, 0.97F},
            {0.84F, 0.47F},
            {0.84F, 0.24F},
            {0.72F, 0.11F},
            {0.56F, 0.11F},
            {0.22F, 0.11F},
            {0.24F, 0.64F},
            {0.56F, 0.64F},
            {0.72F, 0.64F},
            {0.82F, 0.54F},
            {0.83F, 0.43F}
    };

    /**
     * Declared after POINTS so the array already exists when this eager instance is built.
     */
    private  static Nine INSTANCE = new Nine();

    protected Nine() {
        super(POINTS);
    }

    public static Nine getInstance() {
        return INSTANCE;
    }
}
