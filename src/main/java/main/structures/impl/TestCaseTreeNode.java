/*
 * Holds one test case derived from a graph table: its table data, its combination rows both as
 * text and as queues of graph cells, and a free-text note. A listener on the parent's graph model
 * sets the graphChanged flag on every model change and passes the event on to listeners added
 * here. setChanged is used to clear the flag.
 */
package main.structures.impl;

import com.mxgraph.model.mxICell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import main.listeners.GraphChangeListner;
import main.structures.AbstractTreeNode;
import main.structures.RightPanelItem;

/**
 * Klasa koja predstavlja jedan specifičan test
 *
 * čuva sve tabele
 */
public class TestCaseTreeNode extends AbstractTreeNode implements Serializable, RightPanelItem {

    private List<List<String>> tableData;
    private List<List<String>> combinationsData;
    private List<Deque<mxICell>> combinationsTable;
    private GraphTableTreeNode parent;
    private boolean graphChanged;
    private List<GraphChangeListner> graphChangeListeners;
    private String note;

    /**
     * The parent must be non-null, since its model is read here to register the listener; the data
     * lists are kept as given, not copied.
     */
    public TestCaseTreeNode(GraphTableTreeNode parent, List<List<String>> tableData, List<List<String>> combinationsData, List<Deque<mxICell>> combinationsTable, String name) {
        super(name);
        this.tableData = tableData;
        this.combinationsData = combinationsData;
        this.name = name;
        this.combinationsTable = combinationsTable;
        this.parent = parent;
        graphChanged = false;
        this.parent.getModel().addChangeListener(new GraphChangeListner() {
            @Override
            public void onChange() {
                // The flag is set before the null check, so it records changes even when no
                // listener has been added.
                graphChanged = true;
                // lista slusalaca se pravi tek pri dodavanju prvog
                if (graphChangeListeners == null) {
                    return;
                }
                for(GraphChangeListner g : graphChangeListeners) {
                    g.onChange();
                }
            }
        });
        note = "";
    }

    public List<Deque<mxICell>> getCombinationsTable() {
        return combinationsTable;
    }

    public List<List<String>> getTableData() {
        return tableData;
    }

    public void setTableData(List<List<String>> tableData) {
        this.tableData = tableData;
    }

    public List<List<String>> getCombinationsData() {
        return combinationsData;
    }

    public void setCombinationsData(List<List<String>> combinationsData) {
        this.combinationsData = combinationsData;
    }

    public boolean isGraphChanged() {
        return graphChanged;
    }
    
    /**
     * The list is created on the first registration, and a listener added twice is called twice.
     */
    public void addGraphChangeListener(GraphChangeListner l) {
        if(graphChangeListeners == null) {
            graphChangeListeners = new ArrayList<GraphChangeListner>();
        }
        graphChangeListeners.add(l);
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Reads the same flag as isGraphChanged; setChanged is the only way to reset it.
     */
    public boolean getChanged() {
        return graphChanged;
    }

    public void setChanged(boolean change) {
        this.graphChanged = change;
    }

    @Override
    public List<String> getFields() {
        // Only name and note go to the panel, and setFields needs at least two entries in this
        // order.
        List<String> fields = new ArrayList<>();
        fields.add(name);
        fields.add(note);
        return fields;
    }

    @Override
    public int getPanelId() {
        return RightPanelItem.ID_TEST_CASE_PANEL;
    }

    @Override
    public void setFields(List<String> fields) {
        name = fields.get(0);
        note = fields.get(1);
    }

    @Override
    protected int getType() {
        return TEST_CASE_TREE_NODE;
    }

    public GraphTableTreeNode getParent() {
        return parent;
    }
}
