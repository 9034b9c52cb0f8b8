/*
 * Vertex value that adds nothing to the inherited cell fields.
 */
package model.structures.impl;

import model.structures.AbstractGraphCell;

public class GraphNode extends AbstractGraphCell {

    public GraphNode(String name) {
        super(name);
    }
}
