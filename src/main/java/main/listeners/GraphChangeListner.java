/*
 * Callback interface with a single argument-free method for graph changes.
 */
package main.listeners;

public interface GraphChangeListner {
    void onChange();
}
