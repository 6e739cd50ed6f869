package com.britenix.android.lining.others;

/**
 * Wheel changed listener interface.
 * <p>
 * The onChanged() method is called whenever current wheel positions is changed:
 * <li>New Wheel position is set
 * <li>Wheel view is scrolled
 */
public interface OnWheelChangedListener {

    /**
     * Callback method to be invoked when current item changed
     * 
     * @param wheel Wheel view whose state has changed
     * @param oldValue Old value
     * @param newValue New value
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
