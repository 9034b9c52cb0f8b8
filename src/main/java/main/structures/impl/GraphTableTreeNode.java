/*
 * Keeps a graph model, an editable table built from that model and the test cases made from the
 * graph, and keeps the table in step with the graph. Listeners registered once in the constructor
 * forward each added or removed cell to the table's model and reload the whole table after undo or
 * redo. Adding or removing a test case notifies this node's change listeners, and each added test
 * case also marks the owning project unsaved when it changes. Name, description, version and
 * linkage are exchanged with the side panel as a four-string list.
 */
package main.structures.impl;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

import main.listeners.TreeNodeChangeListener;
import main.structures.AbstractTreeNode;
import main.structures.RightPanelItem;
import main.tables.EditTable;
import main.tables.EditTableModel;

import model.GraphModel;

/**
 * Klasa koja predstavlja Graf-tabelu
 *
 * u suštini predstavlja graf tabelu
 */
public class GraphTableTreeNode extends AbstractTreeNode implements Serializable, RightPanelItem {

    private GraphModel model;
    private EditTable table;
    private boolean shown;
    private List<TestCaseTreeNode> testCases;
    private ProjectTreeNode parent;
    private String description;
    private String version;
    private String linkage;
    private Action cellsRemovedAction;

    /**
     * The model and the table must be assigned before addListeners runs, because the listeners
     * reach both through getModel and getTable.
     */
    public GraphTableTreeNode(ProjectTreeNode parent, GraphModel model, String name) {
        super(name);
        this.parent = parent;
        this.testCases = new ArrayList<>();
        this.model = model;
        table = new EditTable(new EditTableModel(model));
        shown = false;
        addListeners();
        description = "";
        version = "";
        linkage = "";
    }

    // Konfigurisanje slušalaca
    // kad god se doda/ukloni element u grafu, ažuriraju se i table
    private void addListeners() {
        // Every added cell is sent to the table, as every removed one is.
        getModel().addCellsAddedListener(new mxEventSource.mxIEventListener() {
            @Override
            public void invoke(Object o, mxEventObject eo) {
                Object[] cells = (Object[]) eo.getProperty("cells");
                for (Object object : cells) {
                    getTable().getEditTableModel().cellAdded((mxCell) object);
                }
            }
        });
        getModel().addCellsRemovedListener(new mxEventSource.mxIEventListener() {
            @Override
            public void invoke(Object o, mxEventObject eo) {
                Object[] cells = (Object[]) eo.getProperty("cells");
                // Every removed cell is sent to the table.
                for (Object object : cells) {
                    getTable().getEditTableModel().cellRemoved((mxCell) object);
                }
                // Runs only after every removed cell has reached the table, and it passes a null
                // ActionEvent, so the action must not read its argument.
                if(cellsRemovedAction != null) { 
                	cellsRemovedAction.actionPerformed(null);
                }
            }
        });
        mxEventSource.mxIEventListener reload = new mxEventSource.mxIEventListener() {
            @Override
            public void invoke(Object o, mxEventObject eo) {
                getTable().getEditTableModel().reload();
            }
        };
        // Undo and redo reload the entire table model instead of sending single cells.
        getModel().undoManager.addListener(mxEvent.UNDO, reload);
        getModel().undoManager.addListener(mxEvent.REDO, reload);
    }
    
    public void setCellsRemovedAction(Action action) {
    	this.cellsRemovedAction = action;
    }

    public EditTable getTable() {
        return table;
    }

    /**
     * The listeners look the table up through getTable on each event, so a table set here receives
     * the cell events that follow.
     */
    public void setTable(EditTable table) {
        this.table = table;
    }

    public java.util.List<TestCaseTreeNode> getTestCases() {
        return testCases;
    }

    /**
     * The listener registered on the test case marks the project unsaved whenever that test case
     * changes; after that, this node's own listeners are told of the addition.
     */
    public void addTestCase(TestCaseTreeNode test) {
        test.addTreeNodeChangeListener(new TreeNodeChangeListener() {
            @Override
            public void onNodeChange() {
                parent.setSaved(false);
            }
        });
        testCases.add(test);
        for (TreeNodeChangeListener t : changeListeners) {
            t.onNodeChange();
        }
    }

    /**
     * This node's listeners are notified even when the test case was not in the list.
     */
    public void removeTestCase(TestCaseTreeNode test) {
        testCases.remove(test);
        for (TreeNodeChangeListener t : changeListeners) {
            t.onNodeChange();
        }
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public GraphModel getModel() {
        return model;
    }

    /**
     * The listeners were attached to the model passed to the constructor; setting a new model here
     * does not attach them to it, nor does it build a new table.
     */
    public void setModel(GraphModel model) {
        this.model = model;
    }

    public ProjectTreeNode getParent() {
        return parent;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLinkage() {
        return linkage;
    }

    public void setLinkage(String linkage) {
        this.linkage = linkage;
    }

    @Override
    public List<String> getFields() {
        // The order is name, description, version, linkage, and setFields reads the same indexes.
        List<String> fields = new ArrayList<>();
        fields.add(name);
        fields.add(description);
        fields.add(version);
        fields.add(linkage);
        return fields;
    }

    @Override
    public int getPanelId() {
        return RightPanelItem.ID_GRAPH_TABLE_PANEL;
    }

    @Override
    public void setFields(List<String> fields) {
        // Needs at least four entries, otherwise fields.get throws IndexOutOfBoundsException.
        name = fields.get(0);
        description = fields.get(1);
        version = fields.get(2);
        linkage = fields.get(3);
    }

    @Override
    protected int getType() {
        return GRAPH_TREE_NODE;
    }

}
