package com.altador.loadindicators;

/**
 * The figure GeometricProgressView draws.
 */
public enum TYPE {
    KITE
}
