package com.altador.timelyview.model.number;

import com.altador.timelyview.model.core.Figure;

public class Seven extends Figure {

    /**
     * Along the top bar, then the stroke curves down to the foot; the last segment stays at the foot.
     */
    private static final float[][] POINTS = {
            {0.24F, 0.11F},
            {0.24F, 0.11F},
            {0.82F, 0.11F},
            {0.82F, 0.11F},
            {0.75F, 0.24F},
            {0.65F, 0.38F},
            {0.58F, 0.52F},
            {0.5F, 0.68F},
            {0.45F, 0.85F},
            {0.44F, 0.99F},
            {0.44F, 0.99F},
            {0.44F, 0.99F},
            {0.44F, 0.99F}
    };

    /**
     * Declared after POINTS so the array already exists when this eager instance is built.
     */
    private  static Seven INSTANCE = new Seven();

    protected Seven() {
        super(POINTS);
    }

    public static Seven getInstance() {
        return INSTANCE;
    }
}
