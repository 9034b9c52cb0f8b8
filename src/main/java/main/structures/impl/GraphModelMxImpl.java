package main.structures.impl;

import com.mxgraph.model.mxGraphModel;

import main.structures.GraphModel;

/**
 * Izvedeni graf model
 *
 */
public class GraphModelMxImpl extends mxGraphModel implements GraphModel {

}
