/*
 * Holds WIDGET23, the kind code written to the widget table for this widget.
 */
package cyd.renrirel.widget;

public class widget {
    public static final int WIDGET23 = 23;
}
