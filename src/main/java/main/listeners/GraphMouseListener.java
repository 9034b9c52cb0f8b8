/*
 * Mouse callbacks split by button and by vertex or edge, plus one for an empty selection.
 */
package main.listeners;

import com.mxgraph.model.mxCell;

public interface GraphMouseListener {
    void onNothingSelected();

    void onLeftButtonVertexSelected(mxCell cell);

    void onLeftButtonEdgeSelected(mxCell cell);

    void onRightButtonVertexSelected(mxCell cell);

    void onRightButtonEdgeSelected(mxCell cell);
}
