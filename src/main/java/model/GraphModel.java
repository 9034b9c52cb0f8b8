/*
 * Wraps an mxGraph-based graph for editing: it sets up the node and start styles, an undo history,
 * the on-screen component and a fixed chain of validators, and forwards graph events to its own
 * listener lists. Added and removed cells, label edits and added edges all end in change-listener
 * notifications; a label edit also renames the cell's AbstractGraphCell and notifies label
 * listeners, and a mouse press on a cell notifies selection listeners. Right-clicking a vertex or
 * edge deletes it, optionally after confirmation. validate fills the error list that
 * getErrorMessage later reads, so it must run first.
 */
package model;

import com.mxgraph.layout.mxGraphLayout;
import com.mxgraph.layout.mxParallelEdgeLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxICell;
import com.mxgraph.swing.util.mxGraphTransferable;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.util.mxUndoManager;
import com.mxgraph.util.mxUndoableEdit;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxGraph;

import configuration.ConfigurationFactory;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JOptionPane;

import locale.LocaleFactory;

import main.gui.GraphComponent;
import main.listeners.CellListener;
import main.listeners.GraphChangeListner;
import main.listeners.GraphMouseListener;
import main.listeners.LabelChangeListener;
import main.others.NameGenerator;
import main.structures.Graph;
import main.structures.impl.GraphMxImpl;

import model.structures.AbstractGraphCell;
import model.structures.impl.GraphEdge;
import model.validators.GraphValidator;
import model.validators.impl.EndAchievable;
import model.validators.impl.EndExistValidator;
import model.validators.impl.IncomingEdgeValidator;
import model.validators.impl.NodeAchievableFromStart;
import model.validators.impl.NotEmptyValidator;
import model.validators.impl.StartExistsValidator;
import model.validators.impl.StartWithoutIncomingEdges;

public class GraphModel implements GraphMouseListener, Serializable
{
    /**
     * Stylesheet keys; containsStart and the edge listener recognise the start vertex by exact
     * equality of a cell's style with STYLE_START.
     */
    public final static String STYLE_START = "StartStyle";
    public final static String STYLE_NODE = "NodeStyle";
    public final static mxGeometry GEOMETRY_START = new mxGeometry(0, 0, 70, 25);
    public final static mxGeometry GEOMETRY_NODE = new mxGeometry(0, 0, 40, 40);
    public boolean proritiesVisualizationTurnedOn = false;
    public boolean endNodesVisualizationTurnedOn = false;
    private Graph graph;
    /**
     * Assigned in this class only by the cellsAdded listener, to the source of a newly added edge
     * whose source has the start style.
     */
    public mxICell start;
    private GraphComponent myComponent;
    private List<GraphChangeListner> changeListeners;
    private List<LabelChangeListener> labelChangeListeners;
    private List<CellListener> cellListeners;
    private List<GraphValidator> validators;
    /**
     * Descriptions of the validators that failed in the latest validate call, in validator order.
     */
    private List<String> errors;
    public mxUndoManager undoManager;
    public mxEventSource.mxIEventListener undoHandler = new mxEventSource.mxIEventListener()
    {
        public void invoke(Object source, mxEventObject evt)
        {
            // Records each edit of the graph model in the undo history.
            undoManager.undoableEditHappened((mxUndoableEdit) evt.getProperty("edit"));

        }
    };

    /**
     * Keeps the domain object as the cell value when a label is edited in place, instead of
     * letting the edit replace it with the typed string.
     */
    private class CustomizedGraph extends GraphMxImpl
    {

        @Override
        public void cellLabelChanged(Object cell, Object newValue, boolean autoSize)
        {

            if (cell instanceof mxCell && newValue != null)
            {

                Object userValue = ((mxCell) cell).getValue();

                if (userValue instanceof AbstractGraphCell)
                {
                    String newText = newValue.toString();
                    ((AbstractGraphCell) userValue).setName(newText);
                    // Passing the renamed object on to super stores that same object back as the
                    // value, so the cell keeps its AbstractGraphCell and only its name changes.
                    newValue = userValue;
                    for(LabelChangeListener l : labelChangeListeners)
                    {
                        l.onLabelChanged((AbstractGraphCell)userValue);
                    }
                }
            }

            // Change listeners run for every label edit, including cells without an
            // AbstractGraphCell, and before super applies the change to the model.
            for (GraphChangeListner l : changeListeners)
            {
                l.onChange();
            }
            super.cellLabelChanged(cell, newValue, autoSize);
        }
    }

    public GraphModel()
    {
        graph = new CustomizedGraph();
        changeListeners = new ArrayList<>();
        labelChangeListeners = new ArrayList<>();
        cellListeners = new ArrayList<>();
        errors = new ArrayList<>();
        validators = new ArrayList<>();
        initValidators();
        // This is a static flag of the library, so turning off image support in transfers affects
        // every graph in the program, not just this one.
        mxGraphTransferable.enableImageSupport = false;
        // The undo manager must exist before the UNDO listener is registered, since undoHandler
        // forwards each edit to it.
        undoManager = new mxUndoManager();
        ((mxEventSource) graph.getGraphModel()).addListener(mxEvent.UNDO, undoHandler);
        graph.setDefaultLookAndFeel();
        setNodeStyles();
        // The component is built from this model after the styles are in place, and addListeners
        // comes last because it attaches a mouse listener to this component.
        myComponent = new GraphComponent(this);
        myComponent.addMouseButtonListener(this);
        addListeners();
    }
    
    /**
     * Validators run in this order in validate, which fixes the order of lines in getErrorMessage.
     */
    private void initValidators()
    {
        validators.add(new NotEmptyValidator());
        validators.add(new StartExistsValidator());
        validators.add(new StartWithoutIncomingEdges());
        validators.add(new IncomingEdgeValidator());
        validators.add(new EndExistValidator());
        validators.add(new EndAchievable());
        validators.add(new NodeAchievableFromStart());
        
    }

    private void addListeners()
    {
        graph.addListener("cellsAdded", new mxEventSource.mxIEventListener()
        {
            public void invoke(Object source, mxEventObject evt)
            {

                // Only the first added cell is examined, so when several cells arrive in one event
                // only cells[0] can get a generated edge name or set start.
                Object[] cells = (Object[]) evt.getProperty("cells");

                mxCell cell = (mxCell) cells[0];
                if (cell.isEdge())
                {
                    mxICell src = cell.getSource();
                    // An edge created with an empty-string value receives a GraphEdge carrying the
                    // next generated edge name.
                    if (cell.getValue().equals(""))
                    {
                        cell.setValue(new GraphEdge(NameGenerator.getNextEdgeName()));
                    }

                    if (src.getStyle().equals(STYLE_START))
                    {
                        start = src;
                    }

                    // Spreads apart parallel edges between the same pair of nodes; wrapping the
                    // layout in beginUpdate and endUpdate groups its moves into one model change.
                    mxGraphLayout layout = new mxParallelEdgeLayout((mxGraph) getGraph());
                    getGraph().getGraphModel().beginUpdate();
                    layout.execute(getGraph().getDefaultParent());
                    getGraph().getGraphModel().endUpdate();

                    for (GraphChangeListner l : changeListeners)
                    {
                        l.onChange();
                    }
                }

            }
        });

        // This listener also fires on every cellsAdded event, so adding an edge notifies change
        // listeners twice: once in the listener above and once here.
        addCellsAddedListener(new mxEventSource.mxIEventListener()
        {
            public void invoke(Object source, mxEventObject evt)
            {

                for (GraphChangeListner l : changeListeners)
                {
                    l.onChange();
                }
            }
        });

        addCellsRemovedListener(new mxEventSource.mxIEventListener()
        {

            public void invoke(Object source, mxEventObject evt)
            {
                for (GraphChangeListner l : changeListeners)
                {
                    l.onChange();
                }
            }
        });
        myComponent.getGraphControl().addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // Presses on empty canvas find no cell and notify nobody; a press on any vertex or
                // edge notifies every selection listener.
                mxICell cell = (mxICell) myComponent.getCellAt(e.getX(), e.getY());

                if (cell == null)
                {
                    return;
                }

                for (CellListener c : cellListeners)
                {
                    c.cellSelected(cell);
                }
            }

        });
    }

    public void addCellSelectionListener(CellListener l)
    {
        cellListeners.add(l);
    }

    /**
     * Dodaje listener nastanka nove celie v grafe
     *
     * @param listener nov listener
     */
    public void addCellsAddedListener(mxEventSource.mxIEventListener listener)
    {
        graph.addListener("cellsAdded", listener);
    }

    /**
     * Dodaje listener odstranenia celie
     *
     * @param listener novy listener
     */
    public void addCellsRemovedListener(mxEventSource.mxIEventListener listener)
    {
        graph.addListener("cellsRemoved", listener);
    }

    /**
     * Dodaje na list listenerov listener zmeny v grafe
     *
     * @param l listener zmeny grafu
     */
    public void addChangeListener(GraphChangeListner l)
    {
        changeListeners.add(l);
    }
    
    public void addLabelChangeListener(LabelChangeListener l)
    {
        labelChangeListeners.add(l);
    }

    /**
     * Registers the two named styles used by vertices: a white ellipse for ordinary nodes, with an
     * ellipse perimeter so edges end on its outline, and a green rectangle for the start.
     */
    public void setNodeStyles()
    {

        Hashtable<String, Object> style = new Hashtable< String, Object>();
        style.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(Color.WHITE));
        style.put(mxConstants.STYLE_STROKEWIDTH, 1.5);
        style.put(mxConstants.STYLE_STROKECOLOR, mxUtils.getHexColorString(new Color(0, 0, 170)));
        style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_ELLIPSE);
        style.put(mxConstants.STYLE_PERIMETER, "ellipsePerimeter");
        graph.getStylesheet().putCellStyle(STYLE_NODE, style);

        Hashtable<String, Object> startStyle = new Hashtable<String, Object>();
        startStyle.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(Color.GREEN));
        startStyle.put(mxConstants.STYLE_STROKEWIDTH, 1.5);
        startStyle.put(mxConstants.STYLE_STROKECOLOR, mxUtils.getHexColorString(new Color(0, 0, 170)));
        startStyle.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_RECTANGLE);
        graph.getStylesheet().putCellStyle(STYLE_START, startStyle);
    }

    public Graph getGraph()
    {
        return graph;
    }

    public GraphComponent getComponent()
    {
        return myComponent;
    }

    @Override
    public void onNothingSelected()
    {
    }

    @Override
    public void onLeftButtonVertexSelected(mxCell cell)
    {

    }

    @Override
    public void onLeftButtonEdgeSelected(mxCell cell)
    {

    }

    @Override
    public void onRightButtonVertexSelected(mxCell cell)
    {
        // Vertices and edges share the same delete behaviour.
        onRightButtonEdgeSelected(cell);
    }

    @Override
    public void onRightButtonEdgeSelected(mxCell cell)
    {

        // With confirmation enabled the cell is removed only on OK; cancelling or closing the
        // dialog leaves the graph untouched. With it disabled removal is immediate.
        if (ConfigurationFactory.getConfirmGraphItemDelete())
        {
            int result = JOptionPane.showConfirmDialog(null,
                    LocaleFactory.getCaption("really_delete_the_graph_item"),
                    LocaleFactory.getCaption("confirm_delete"),
                    JOptionPane.OK_CANCEL_OPTION);
            if (result == JOptionPane.OK_OPTION)
            {
                Object[] o = new Object[1];
                o[0] = cell;
                graph.removeCells(o);
            } 
        } else
        {
            Object[] o = new Object[1];
            o[0] = cell;
            graph.removeCells(o);
        }
    }

    public ArrayList<mxICell> getNodes()
    {
        // Only direct children of the default parent are scanned, so cells nested inside other
        // cells are not returned.
        Object[] n = graph.getChildCells(graph.getDefaultParent());
        ArrayList<mxICell> nodes = new ArrayList<>();
        for (Object o : n)
        {
            mxICell cell = (mxICell) o;

            if (cell.isVertex())
            {
                nodes.add(cell);
            }
        }
        return nodes;
    }

    public ArrayList<mxICell> getEdges()
    {
        // Filters the same direct children as getNodes, keeping edges only.
        Object[] n = graph.getChildCells(graph.getDefaultParent());
        ArrayList<mxICell> edges = new ArrayList<>();
        for (Object o : n)
        {
            mxICell edge = (mxICell) o;
            if (edge.isEdge())
            {
                edges.add(edge);
            }
        }
        return edges;
    }

    public boolean containsStart()
    {
        // True as soon as one top-level vertex has exactly the style STYLE_START; a style string
        // with any extra entries would not match.
        Object[] all = graph.getChildVertices(graph.getDefaultParent());
        for (Object o : all)
        {
            mxICell cell = (mxICell) o;
            if (cell.getStyle().equals(STYLE_START))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Every validator runs even after a failure, so all problems are collected; the result is true
     * only when none failed, and errors from the previous call are cleared first.
     */
    public boolean validate()
    {
        this.errors.clear();
        for(GraphValidator validator : validators)
        {
            if(!validator.validate(graph))
            {
                errors.add(validator.getDescription());
            }
        }
        return errors.isEmpty();      
    }
    
    public String getErrorMessage()
    {
        // Each error is followed by a newline, so two failures A and B give "A\nB\n"; with no
        // errors the result is an empty string.
        StringBuilder sb = new StringBuilder();
        for(String error : errors)
        {
            sb.append(error).append("\n");
        }        
        return sb.toString();        
    }
}
