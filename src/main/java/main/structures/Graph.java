/*
 * Declares the graph operations the rest of the program calls. Cells, parents and vertices are
 * passed as plain Object values, and styling goes through a JGraphX mxStylesheet.
 */
package main.structures;

import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxStylesheet;

public interface Graph {
	void setDefaultLookAndFeel();
	Object[] getChildCells(Object parent);
	Object getDefaultParent();
	Object[] getChildVertices(Object parent);
	Object[] removeCells(Object[] cells);
	mxStylesheet getStylesheet();
	Object getCurrentRoot();
	void refresh();
	Object[] getIncomingEdges(Object vertex);
	Object[] getOutgoingEdges(Object vertex);
	/**
	 * Position and size are doubles and style is a style string; the five-argument insertEdge
	 * leaves the style out.
	 */
	Object insertVertex(Object parent, String id, Object value, double x, double y, double width, double height, String style);
	Object insertEdge(Object parent, String id, Object value, Object source, Object target, String style);
	Object insertEdge(Object parent, String id, Object value, Object source, Object target);
	Object addCell(Object cell);
	void addListener(String eventName, mxEventSource.mxIEventListener listener);
	GraphModel getGraphModel();
}
