/*
 * Passes when some vertex whose style is not exactly StartStyle has no outgoing edges. An empty
 * graph fails, and so does one whose only edge-free vertex is the start.
 */
package model.validators.impl;

import com.mxgraph.model.mxICell;

import locale.LocaleFactory;

import main.structures.Graph;

import model.validators.GraphValidator;

public class EndExistValidator implements GraphValidator {
    @Override
    public boolean validate(Graph graph) {
        Object[] all = graph.getChildVertices(graph.getDefaultParent());
        for (Object o : all) {
            mxICell cell = (mxICell) o;
            Object[] outgoing = graph.getOutgoingEdges(cell);
            // The style is compared exactly, so any other style string counts as an ordinary
            // vertex.
            if (!cell.getStyle().equals("StartStyle") &&
                    outgoing.length == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return LocaleFactory.getCaption("graph_validation_there_must_be_end_node");
    }
}
