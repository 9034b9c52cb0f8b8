package main.structures.impl;

import com.mxgraph.view.mxGraph;

import main.structures.Graph;
import main.structures.GraphModel;

/**
 * The mxGraph behind every process graph, over a GraphModelMxImpl.
 */
public class GraphMxImpl extends mxGraph implements Graph {

	public GraphMxImpl() {
		super(new GraphModelMxImpl());
	}

	/**
	 * Edges must join two nodes, and cells stay direct children of the default parent.
	 */
	@Override
	public void setDefaultLookAndFeel() {
		setAllowDanglingEdges(false);
		setCellsDisconnectable(false);
		setDropEnabled(false);
	}

	@Override
	public GraphModel getGraphModel() {
		return (GraphModel) getModel();
	}
}
