/*
 * Callback interface receiving a can-slide flag and a float offset value.
 */
package app.ui;

public interface SlidingPanelListener {
    void setCanSlide(boolean canSlide);
    void setOffset(float offset);
}
