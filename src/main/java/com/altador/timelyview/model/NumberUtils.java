/*
 * Maps -1 or a digit from 0 to 9 to the point table of a matching singleton figure, so callers get
 * a shape without building new objects. Each case goes through that class's getInstance, so the
 * table always comes from the one instance created when that class loads.
 */
package com.altador.timelyview.model;

import com.altador.timelyview.model.number.Eight;
import com.altador.timelyview.model.number.Five;
import com.altador.timelyview.model.number.Four;
import com.altador.timelyview.model.number.Nine;
import com.altador.timelyview.model.number.Null;
import com.altador.timelyview.model.number.One;
import com.altador.timelyview.model.number.Seven;
import com.altador.timelyview.model.number.Six;
import com.altador.timelyview.model.number.Three;
import com.altador.timelyview.model.number.Two;
import com.altador.timelyview.model.number.Zero;

import java.security.InvalidParameterException;

public class NumberUtils {
    /**
     * For example, getControlPointsFor(4) returns whatever Four.getInstance().getControlPoints()
     * returns, and -1 is routed to Null rather than to a digit.
     */
    public static float[][] getControlPointsFor(int number) {
        switch (number) {
            case -1:
                return Null.getInstance().getControlPoints();
            case 0:
                return Zero.getInstance().getControlPoints();
            case 1:
                return One.getInstance().getControlPoints();
            case 2:
                return Two.getInstance().getControlPoints();
            case 3:
                return Three.getInstance().getControlPoints();
            case 4:
                return Four.getInstance().getControlPoints();
            case 5:
                return Five.getInstance().getControlPoints();
            case 6:
                return Six.getInstance().getControlPoints();
            case 7:
                return Seven.getInstance().getControlPoints();
            case 8:
                return Eight.getInstance().getControlPoints();
            case 9:
                return Nine.getInstance().getControlPoints();
            default:
                // Any other value, such as 10 or -2, throws here; InvalidParameterException is
                // unchecked, so the compiler does not make callers catch it.
                throw new InvalidParameterException("Unsupported number requested. Must be between -1,9");
        }
    }
}
