package model.structures.impl;

import model.structures.AbstractGraphCell;

public class GraphEdge extends AbstractGraphCell {

    /**
     * True once the edge has been put into the graph from the edit table.
     */
    private boolean inserted = false;

    public GraphEdge(String name) {
        super(name);
    }

    public boolean isInserted() {
        return inserted;
    }

    public void setInserted(boolean inserted) {
        this.inserted = inserted;
    }
}
