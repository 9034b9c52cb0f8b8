package model.utils;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.view.mxGraph;

public class GraphUtils {

    /**
     * Arranges the graph in layers from the top down, as one undoable change.
     */
    public static void makeHierarchical(mxGraph graph) {
        graph.getModel().beginUpdate();
        try {
            new mxHierarchicalLayout(graph).execute(graph.getDefaultParent());
        } finally {
            graph.getModel().endUpdate();
        }
    }
}
