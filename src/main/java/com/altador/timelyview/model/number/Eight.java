/*
 * Holds one shared Figure built from a fixed table of thirteen float pairs, which getInstance
 * hands out.
 */
package com.altador.timelyview.model.number;

import com.altador.timelyview.model.core.Figure;

public class Eight extends Figure {

    private static final float[][] POINTS = {
            {0.55801105F, 0.53038675F},
            {0.24309392F, 0.5248619F},
            {0.24309392F, 0.10497238F},
            {0.55801105F, 0.10497238F},
            {0.8508287F,  0.10497238F},
            {0.8508287F,  0.53038675F},
            {0.55801105F, 0.53038675F},
            {0.24309392F, 0.53038675F},
            {0.19889502F, 0.98895025F},
            {0.55801105F, 0.98895025F},
            {0.8508287F,  0.98895025F},
            {0.8508287F,  0.53038675F},
            {0.55801105F, 0.53038675F}
    };

    /**
     * Created eagerly while the class initializes, and it must stay below POINTS: static fields
     * initialize in textual order, so placed above it, the constructor would pass null to Figure.
     */
    private  static Eight INSTANCE = new Eight();

    protected Eight() {
        super(POINTS);
    }

    public static Eight getInstance() {
        return INSTANCE;
    }
}
