/*
 * Single argument-free callback signalling that a tree node changed.
 */
package main.listeners;

public interface TreeNodeChangeListener {
    void onNodeChange();
}
