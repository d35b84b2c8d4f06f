package com.altador.timelyview.model.number;

import com.altador.timelyview.model.core.Figure;

public class One extends Figure {

    /**
     * The flag up to the top of the stem, then the stem down in two straight halves; the last segment stays at the foot.
     */
    private static final float[][] POINTS = {
            {0.33F, 0.3F},
            {0.33F, 0.3F},
            {0.6F, 0.105F},
            {0.6F, 0.105F},
            {0.6F, 0.105F},
            {0.6F, 0.55F},
            {0.6F, 0.55F},
            {0.6F, 0.55F},
            {0.6F, 0.989F},
            {0.6F, 0.989F},
            {0.6F, 0.989F},
            {0.6F, 0.989F},
            {0.6F, 0.989F}
    };

    /**
     * Declared after POINTS so the array already exists when this eager instance is built.
     */
    private  static One INSTANCE = new One();

    protected One() {
        super(POINTS);
    }

    public static One getInstance() {
        return INSTANCE;
    }
}
