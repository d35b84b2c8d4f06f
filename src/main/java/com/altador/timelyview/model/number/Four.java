/*
 * Provides one Figure built from a fixed table of thirteen float pairs, several of which repeat
 * consecutively; the table goes to Figure as it stands.
 */
package com.altador.timelyview.model.number;

import com.altador.timelyview.model.core.Figure;

public class Four extends Figure {

    private static final float[][] POINTS = {
            {0.8563536F,  0.80662984F},
            {0.8563536F,  0.80662984F},
            {0.23756906F, 0.80662984F},
            {0.23756906F, 0.80662984F},
            {0.23756906F, 0.80662984F},
            {0.71270716F, 0.13812155F},
            {0.71270716F, 0.13812155F},
            {0.71270716F, 0.13812155F},
            {0.71270716F, 0.80662984F},
            {0.71270716F, 0.80662984F},
            {0.71270716F, 0.80662984F},
            {0.71270716F, 0.98895025F},
            {0.71270716F, 0.98895025F}
    };

    /**
     * The constructor is protected, yet getInstance only ever returns this eagerly built object,
     * and that object needs POINTS to be initialized above it.
     */
    private  static Four INSTANCE = new Four();

    protected Four() {
        super(POINTS);
    }

    public static Four getInstance() {
        return INSTANCE;
    }
}
