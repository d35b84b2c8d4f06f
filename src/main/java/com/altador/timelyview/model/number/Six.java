package com.altador.timelyview.model.number;

import com.altador.timelyview.model.core.Figure;

public class Six extends Figure {

    /**
     * From the upper right down the left side to the foot, round the bowl and back into the left side.
     */
    private static final float[][] POINTS = {
            {0.76F, 0.15F},
            {0.55F, 0.03F},
            {0.24F, 0.12F},
            {0.26F, 0.62F},
            {0.26F, 0.85F},
            {0.38F, 0.98F},
            {0.54F, 0.98F},
            {0.88F, 0.98F},
            {0.86F, 0.45F},
            {0.54F, 0.45F},
            {0.38F, 0.45F},
            {0.28F, 0.55F},
            {0.27F, 0.66F}
    };

    /**
     * Declared after POINTS so the array already exists when this eager instance is built.
     */
    private  static Six INSTANCE = new Six();

    protected Six() {
        super(POINTS);
    }

    public static Six getInstance() {
        return INSTANCE;
    }
}
