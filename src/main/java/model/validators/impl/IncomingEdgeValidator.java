/*
 * Fails as soon as any vertex not styled exactly StartStyle has no incoming edges. An empty graph
 * passes because the loop never runs.
 */
package model.validators.impl;

import com.mxgraph.model.mxICell;

import locale.LocaleFactory;

import main.structures.Graph;

import model.validators.GraphValidator;

public class IncomingEdgeValidator implements GraphValidator {
    @Override
    public boolean validate(Graph graph) {
        Object[] all = graph.getChildVertices(graph.getDefaultParent());
        for (Object o : all) {
            mxICell cell = (mxICell) o;
            Object[] incoming = graph.getIncomingEdges(cell);
            // Only start vertices are exempt, so several vertices may lack incoming edges only if
            // all of them are starts.
            if (!cell.getStyle().equals("StartStyle") &&
                    incoming.length == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getDescription() {
        return LocaleFactory.getCaption("graph_validation_nodes_must_have_incoming_edges");
    }
}
