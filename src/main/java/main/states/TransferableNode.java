/*
 * Supplies the drag listener for ordinary graph nodes. Each recognized gesture puts a new
 * GraphNode with the next generated name into the vertex, then starts the drag with the shared
 * transferable.
 */
package main.states;

import com.mxgraph.model.mxCell;
import com.mxgraph.swing.util.mxGraphTransferable;
import com.mxgraph.swing.util.mxSwingConstants;

import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;

import main.others.NameGenerator;

import model.structures.impl.GraphNode;

public class TransferableNode implements TransferableCellState {
    
    @Override
    public DragGestureListener getDragGestureListener( 
            final mxCell vertex, final mxGraphTransferable transferable){
        
        return new DragGestureListener(){

            @Override
            public void dragGestureRecognized(DragGestureEvent e) {
                // The name is taken before startDrag, so every recognized gesture uses up one name
                // from the cycling A to Z sequence.
                vertex.setValue(new GraphNode(NameGenerator.getNextNodeName()));
                e.startDrag(null, mxSwingConstants.EMPTY_IMAGE,
                        new Point(), transferable, null);
               
            }
        };
    }
}
