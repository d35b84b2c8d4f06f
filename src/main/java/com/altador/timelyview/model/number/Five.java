/*
 * Supplies a single Figure whose points come from the thirteen float pairs below; getInstance
 * returns that same object on every call.
 */
package com.altador.timelyview.model.number;

import com.altador.timelyview.model.core.Figure;

public class Five extends Figure {

    private static final float[][] POINTS = {
            {0.80662984F, 0.110497236F},
            {0.50276244F, 0.110497236F},
            {0.50276244F, 0.110497236F},
            {0.50276244F, 0.110497236F},
            {0.39779004F, 0.43093923F},
            {0.39779004F, 0.43093923F},
            {0.39779004F, 0.43093923F},
            {0.5359116F,  0.3646409F},
            {0.80110496F, 0.46961325F},
            {0.80110496F, 0.71270716F},
            {0.77348065F, 1.0110497F},
            {0.3756906F,  1.0939226F},
            {0.24861878F, 0.8508287F}
    };

    /**
     * Static initializers run from top to bottom, so POINTS is already assigned when this
     * constructor passes it to the superclass; moving this line above POINTS would pass null.
     */
    private  static Five INSTANCE = new Five();

    protected Five() {
        super(POINTS);
    }

    public static Five getInstance() {
        return INSTANCE;
    }
}
