/*
 * Passes when any child vertex has a style exactly equal to StartStyle; an empty graph fails.
 */
package model.validators.impl;

import com.mxgraph.model.mxICell;

import main.structures.Graph;

import model.validators.GraphValidator;

public class StartExistsValidator implements GraphValidator {
    @Override
    public boolean validate(Graph graph) {
        Object[] all = graph.getChildVertices(graph.getDefaultParent());
        for (Object o : all) {
            mxICell cell = (mxICell) o;
            if (cell.getStyle().equals("StartStyle"))
                return true;
        }
        return false;
    }

    @Override
    public String getDescription() {
        // Unlike the other validators, this description is a fixed literal rather than a
        // LocaleFactory caption, so it does not follow the locale.
        return "V grafu nem\u00e1te uzel Start.";
    }
}
