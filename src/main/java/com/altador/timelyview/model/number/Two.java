/*
 * Keeps a single Figure built from thirteen float pairs and handed out by getInstance; the tenth
 * and eleventh pairs match, as do the last two.
 */
package com.altador.timelyview.model.number;

import com.altador.timelyview.model.core.Figure;

public class Two extends Figure {

    private static final float[][] POINTS = {
            {0.30939227F, 0.3314917F},
            {0.32596686F, 0.011049724F},
            {0.7900553F,  0.022099448F},
            {0.7983425F,  0.33701658F},
            {0.7983425F,  0.43093923F},
            {0.71823204F, 0.5414365F},
            {0.5966851F,  0.67403316F},
            {0.519337F,   0.76243097F},
            {0.4088398F,  0.8563536F},
            {0.31491712F, 0.97790056F},
            {0.31491712F, 0.97790056F},
            {0.8121547F,  0.97790056F},
            {0.8121547F,  0.97790056F}
    };

    /**
     * Built during class initialization after POINTS is assigned, so super receives the full table
     * rather than null.
     */
    private  static Two INSTANCE = new Two();

    protected Two() {
        super(POINTS);
    }

    public static Two getInstance() {
        return INSTANCE;
    }
}
