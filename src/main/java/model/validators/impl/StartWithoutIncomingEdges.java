/*
 * Passes when at least one StartStyle vertex has no incoming edges, and fails when there is no
 * start at all.
 */
package model.validators.impl;

import com.mxgraph.model.mxICell;

import locale.LocaleFactory;

import main.structures.Graph;

import model.validators.GraphValidator;

public class StartWithoutIncomingEdges implements GraphValidator {
    @Override
    public boolean validate(Graph graph) {
        Object[] all = graph.getChildVertices(graph.getDefaultParent());
        for (Object o : all) {
            mxICell cell = (mxICell) o;

            // With two starts, one of which has an incoming edge, the graph still passes, because
            // a single edge-free start is enough.
            if (cell.getStyle().equals("StartStyle") &&
                    graph.getIncomingEdges(cell).length == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return LocaleFactory.getCaption("graph_validation_start_must_not_have_incoming_edges");
    }
}
