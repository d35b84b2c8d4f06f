package com.altador.stepview;

/**
 * One step of a HorizontalStepView: its label and its state, 1 done, 0 current, -1 not yet.
 */
public class StepBean {
    String name;
    int state;

    public StepBean(String name, int state) {
        this.name = name;
        this.state = state;
    }
}
