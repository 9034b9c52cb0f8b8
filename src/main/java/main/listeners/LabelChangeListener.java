/*
 * Single callback receiving the AbstractGraphCell whose label changed.
 */
package main.listeners;

import model.structures.AbstractGraphCell;

public interface LabelChangeListener {
    void onLabelChanged(AbstractGraphCell cell);
}
