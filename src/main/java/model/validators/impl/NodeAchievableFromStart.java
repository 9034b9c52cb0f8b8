/*
 * Takes the first vertex styled StartStyle and requires a directed path from it to every child
 * vertex, asking EndAchievable.validateForOneCell once per target. A graph with no start fails.
 */
package model.validators.impl;

import com.mxgraph.model.mxICell;

import locale.LocaleFactory;

import main.structures.Graph;

import model.validators.GraphValidator;

public class NodeAchievableFromStart implements GraphValidator {
    @Override
    public boolean validate(Graph graph) {
        Object[] all = graph.getChildVertices(graph.getDefaultParent());
        EndAchievable endValidator = new EndAchievable();
        mxICell start = null;
        for(Object object: all){
            mxICell cell = (mxICell) object;
            if(cell.getStyle().equals("StartStyle")){
                start=cell;
                break;
            }
        }
        if(start==null)return false;
        for (Object o : all) {
            mxICell cell = (mxICell) o;
            // Each call resets all reachability flags and runs one full search per vertex; the
            // start passes against itself because a vertex reaches itself.
            if(!endValidator.validateForOneCell(graph,start,cell)){
                return false;
            }
        }
        return true;
    }

    @Override
    public String getDescription() {
        return LocaleFactory.getCaption("graph_validation_each_node_must_be_reachable_from_start");
    }
}
