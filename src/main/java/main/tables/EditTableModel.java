/*
 * Mirrors a graph as a grid: each row is a node, whose own cell sits in column 0, and each further
 * column is an edge. An edge column holds the edge's target node in its source node's row and the
 * shared emptyField placeholder everywhere else. The graph pushes changes in through cellAdded,
 * cellRemoved and reload. setValueAt and the popup menus push edits back into the graph, and label
 * changes refire table events. Entry 0 of edges is a caption header, so an edge's index is the
 * same in edges, in every data row and in the column model.
 */
package main.tables;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxICell;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import locale.LocaleFactory;

import main.listeners.CellListener;
import main.listeners.LabelChangeListener;
import main.others.NameGenerator;
import main.utils.GuiUtils;

import model.GraphModel;
import model.structures.AbstractGraphCell;
import model.structures.impl.GraphEdge;
import model.structures.impl.GraphNode;

public class EditTableModel extends AbstractTableModel {

    /**
     * The code keeps every row as long as edges, and adds each edge column with at most one
     * non-empty entry.
     */
    private List<List<mxICell>> data; //one row per node, first column holds the node itself
    /**
     * Column headers in model order; edges.get(c) names data column c.
     */
    private List<mxICell> edges;
    /**
     * Node cells in row order; nodes.get(r) is the same cell as data.get(r).get(0).
     */
    private List<mxICell> nodes;
    private GraphModel graphModel;
    /**
     * Placeholder meaning "no edge"; its GraphNode value is also the first combo box choice, and
     * picking it deletes the edge.
     */
    public final mxICell emptyField;
    private mxICell headerField;
    private TableColumnModel columnModel;
    private JPopupMenu createPopupMenu, deletePopupMenu;
    /**
     * Set by showDeletePopUpMenu and read by the delete action, so a delete acts on the cell the
     * menu was last opened for.
     */
    private mxICell cellToDelete;
    private List<CellListener> cellListeners;

    public EditTableModel(GraphModel graphModel) {
        super();
        this.graphModel = graphModel;
        cellListeners = new ArrayList<>();

        edges = new ArrayList<>();
        headerField = new mxCell(LocaleFactory.getCaption("table_nodes_edges"));
        edges.add(headerField);

        emptyField = new mxCell(new GraphNode("-")); //the empty cell
        nodes = new ArrayList<>();
        data = new ArrayList<>();

        createPopupMenu = new JPopupMenu();
        deletePopupMenu = new JPopupMenu();
        addListeners();
    }

    public void showDeletePopUpMenu(mxICell cell, MouseEvent e) {
        cellToDelete = cell;
        deletePopupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    public void showCreatePopUpMenu(MouseEvent e) {
        createPopupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    private void addListeners() {
        GuiUtils.addJMenuItemWithListener(createPopupMenu, new JMenuItem(LocaleFactory.getCaption("table_add_node")), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The vertex is added inside one begin/endUpdate pair so the graph treats it as a
                // single change.
                graphModel.getGraph().getGraphModel().beginUpdate();
                mxCell cell = new mxCell(new GraphNode(NameGenerator.getNextNodeName()), GraphModel.GEOMETRY_NODE, "NodeStyle");
                cell.setVertex(true);
                graphModel.getGraph().addCell(cell);
                graphModel.getGraph().getGraphModel().endUpdate();
            }
        });

        GuiUtils.addJMenuItemWithListener(createPopupMenu, new JMenuItem(LocaleFactory.getCaption("table_add_edge")), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The edge is handed to cellAdded without being put into the graph; it has no
                // source terminal, so any column it gets is empty until setValueAt inserts it.
                mxCell edge = new mxCell(new GraphEdge(NameGenerator.getNextEdgeName()));
                edge.setEdge(true);
                cellAdded(edge);
            }
        });

        GuiUtils.addJMenuItemWithListener(deletePopupMenu, new JMenuItem(LocaleFactory.getCaption("table_delete")), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                graphModel.getGraph().getGraphModel().beginUpdate();
                graphModel.getGraph().removeCells(new Object[]{cellToDelete});
                graphModel.getGraph().getGraphModel().endUpdate();
            }
        });

        // A rename can change column headers as well as cell text, so the whole structure is
        // refired.
        graphModel.addLabelChangeListener(new LabelChangeListener() {
            @Override
            public void onLabelChanged(AbstractGraphCell userValue) {
                fireTableStructureChanged();
            }
        });
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return edges.size();
    }

    @Override
    public String getColumnName(int column) {
        // Column 0 shows the caption from headerField; every other header is the edge's user value
        // as text.
        return edges.get(column).getValue().toString();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Returns the user value (a GraphNode), not the cell, so it can be compared with combo box
        // choices.
        return data.get(rowIndex).get(columnIndex).getValue();
    }

    public mxICell getCellAt(int row, int col) {
        return data.get(row).get(col);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            //rename the node of this row
            AbstractGraphCell node = (AbstractGraphCell) nodes.get(rowIndex).getValue();
            node.setName(aValue.toString());
            // The graph is refreshed so the new name also shows in the drawing.
            graphModel.getGraph().refresh();
            fireTableDataChanged();
            for (CellListener c : cellListeners) {
                c.cellSelected(nodes.get(rowIndex));
            }
            return;
        }

        //check if the selection is unchanged
        Object currentValue = getValueAt(rowIndex, columnIndex);

        // Re-picking the current target changes nothing, so a dialog is shown and the graph is
        // left untouched.
        if (wasDialogShown(currentValue.equals(aValue), LocaleFactory.getCaption("table_wrong_selection_of_node"), LocaleFactory.getCaption("begin_node_same_as_end_node"))) {
            return;
        }
        //check if begin and end node are same
        if (wasDialogShown(aValue.equals(nodes.get(rowIndex).getValue()), LocaleFactory.getCaption("table_wrong_selection_of_node"),
                LocaleFactory.getCaption("begin_node_same_as_end_node"))) {
            // Reached when the chosen target is the row's own node, which would turn the edge into
            // a self-loop.
            return;
        }

        // Choosing the placeholder only removes the edge from the graph; data and edges are not
        // edited in this branch.
        if (aValue.equals(emptyField.getValue())) {
            graphModel.getGraph().removeCells(new Object[]{edges.get(columnIndex)});
            return;
        }
        //check if edge is already used
        if (wasDialogShown(isEdgeConnected(rowIndex, columnIndex), LocaleFactory.getCaption("table_wrong_selection_of_node"), LocaleFactory.getCaption("line_already_used_in_graph"))) {
            // Reached when another row already holds a target in this column, meaning the edge has
            // a different source; an edge is edited only from its source's row.
            return;
        }

        mxICell edge = edges.get(columnIndex);
        mxICell newSource = nodes.get(rowIndex);
        mxICell newTarget = getCellForValue(aValue);

        // An edge already in the graph only gets a new target and keeps its source; an edge not
        // yet in the graph is inserted from this row's node to the chosen target.
        if (graphModel.getGraph().getGraphModel().contains(edge)) {
            graphModel.getGraph().getGraphModel().beginUpdate();
            graphModel.getGraph().getGraphModel().setTerminal(edge, newTarget, false);
            graphModel.getGraph().getGraphModel().endUpdate();
        } else {
            graphModel.getGraph().getGraphModel().beginUpdate();
            GraphEdge graphEdge = (GraphEdge) edge.getValue();
            // Marked inserted before insertEdge so cellAdded returns early for it instead of
            // adding a second column.
            graphEdge.setInserted(true);
            Object inserted = graphModel.getGraph().insertEdge(graphModel.getGraph().getDefaultParent(), null, graphEdge, newSource, newTarget);
            // The cell returned by the graph replaces the one created by the menu, so later
            // indexOf lookups in cellRemoved find the edge the graph reports.
            edges.set(columnIndex, (mxCell) inserted);
            graphModel.getGraph().getGraphModel().endUpdate();
        }
        data.get(rowIndex).set(columnIndex, newTarget);
        fireTableDataChanged();
    }

    /**
     * Shows an information dialog only when cond is true and returns cond, so each check and its
     * early return fit on one line.
     */
    private boolean wasDialogShown(boolean cond, String title, String message) {
        if (cond) {
            JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
            return true;
        }
        return false;
    }

    /**
     * True when any row other than row has a non-empty entry in col; e.g. if row 0 holds a target
     * in column 2, editing row 1 column 2 returns true.
     */
    private boolean isEdgeConnected(int row, int col) {
        for (int i = 0; i < data.size(); i++) {
            if (i != row) {
                if (!data.get(i).get(col).equals(emptyField))
                    return true;
            }
        }
        return false;
    }

    /**
     * Maps a chosen GraphNode back to its node cell by comparing user values; returns null when no
     * node matches.
     */
    private mxICell getCellForValue(Object value) {
        for (mxICell cell : nodes) {
            if (cell.getValue().equals(value)) {
                return cell;
            }
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Column 0 is edited as text to rename nodes; edge columns use the combo box editor set by
        // MyColumnModel.
        return true;
    }

    public void cellAdded(mxICell cell) { //when a new cell is added to graph
        if (cell.isVertex()) {
            nodes.add(cell); //add new cell to nodes
            List<mxICell> row = createEmptyLine(edges.size()); //create empty line for the new added node(row)
            row.set(0, cell);
            data.add(row); //put line in main List
            fireTableStructureChanged();
        } else if (cell.isEdge()) {
            // Edges inserted by setValueAt already have their column, so they are skipped.
            if (((GraphEdge) cell.getValue()).isInserted())
                return;
            edges.add(cell); //add cell to edges
            int row = getRowIndex(nodes, cell.getTerminal(true));
            //explanation: is an edge was added from node2 to node1, put endnpint of edge in column of new edge where source is node2, all others are empty
            if (row != -1) { //if source node is known
                List<mxICell> column = createEmptyLine(nodes.size()); //create empty column for new added edge
                column.set(row, cell.getTerminal(false));
                addColumnToData(column);
            } else { //if source node is not known, add empty column
                List<mxICell> column = createEmptyLine(nodes.size());
                addColumnToData(column);
            }
            fireTableStructureChanged();
        }
    }

    /**
     * Appends column.get(i) to row i, so column needs one entry per row; callers size it by
     * nodes.size(), which matches because nodes and data grow together.
     */
    private void addColumnToData(List<mxICell> column) { //add column to data
        for (int i = 0; i < data.size(); i++) {
            data.get(i).add(column.get(i));
        }
    }

    /**
     * Removing several columns must go from highest index to lowest, because each call shifts
     * later columns left.
     */
    private void deleteColumnInData(int column) { //let column in table disappear
        for (List<mxICell> row : data) {
            row.remove(column);
        }
        edges.remove(column); //deletes column header
        fireTableStructureChanged();
    }

    public void cellRemoved(mxICell cell) {
        if (cell.isVertex()) {
            int row = getRowIndex(nodes, cell);
            // nodes shrinks first but data.get(row) is still read below, so data.remove must stay
            // last.
            nodes.remove(row);
            // Collects columns where the node is a target plus columns in its own row where it is
            // the source; a self-loop's column, found both ways, is taken once.
            List<Integer> columns = getColumnIndexes(cell);
            int column = 0;
            // Adds the columns of edges this node is the source of; entries in column 0 and
            // columns already found are skipped.
            for (mxICell c : data.get(row)) {
                if (column != 0 && !c.equals(emptyField) && !columns.contains(column)) {
                    columns.add(column);
                }
                column++;
            }
            // Descending order keeps the pending indexes valid; with columns 2 and 5, deleting 2
            // first would move old column 5 to 4, and deleting 5 would drop old column 6.
            Collections.sort(columns, Collections.reverseOrder());
            for (Integer i : columns) {
                deleteColumnInData(i);
            }
            data.remove(row); //columns AND the corresponding row must be removed
        } else if (cell.isEdge()) {
            int index = edges.indexOf(cell);
            if (index < 0)
                return;
            // The TableColumn at the same index is removed from the column model before its data
            // is deleted.
            columnModel.removeColumn(columnModel.getColumn(index));
            deleteColumnInData(index);
        }
        fireTableStructureChanged();
    }

    public mxICell getEdge(int column) {
        return edges.get(column);
    }

    public mxICell getNode(int row) {
        return nodes.get(row);
    }

    /*fire structure changed so the table is rebuilt*/
    public void refresh() {
        fireTableStructureChanged();
    }

    /**
     * Builds the rows and columns anew from the graph, whose cells undo and redo change without
     * reporting them as added or removed.
     */
    public void reload() {
        nodes.clear();
        data.clear();
        // Keeps headerField at index 0 and drops every edge header.
        edges.subList(1, edges.size()).clear();
        for (mxICell node : graphModel.getNodes()) {
            // Each new row is built with edges.size() entries, which here is only the node cell.
            cellAdded(node);
        }
        for (mxICell edge : graphModel.getEdges()) {
            // Edges are appended directly, not through cellAdded, whose inserted check would skip
            // edges that setValueAt had marked.
            edges.add(edge);
            List<mxICell> column = createEmptyLine(nodes.size());
            int row = getRowIndex(nodes, edge.getTerminal(true));
            if (row != -1) {
                column.set(row, edge.getTerminal(false));
            }
            addColumnToData(column);
        }
        fireTableStructureChanged();
    }


    /**
     * Scans every row from column 1 onward; since a node appears in edge columns only as a target,
     * the result lists the columns of edges ending at cell.
     */
    public List<Integer> getColumnIndexes(mxICell cell) {
        List<Integer> indexes = new ArrayList<>();
        for (List<mxICell> list : data) {
            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).equals(cell)) {
                    indexes.add(i);
                }
            }
        }
        return indexes;
    }

    /**
     * Linear search by equals that returns the position of cell in cells, or -1 when it is absent.
     */
    public int getRowIndex(List<mxICell> cells, mxICell cell) {
        int i = 0;
        for (mxICell c : cells) {
            if (c.equals(cell)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Every slot holds the same emptyField instance, which the emptiness checks compare against.
     */
    public ArrayList<mxICell> createEmptyLine(final int size) {
        ArrayList<mxICell> line = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            line.add(emptyField);
        }
        return line;
    }

    /**
     * Created once on first request, so EditTable and cellRemoved use the same instance.
     */
    public TableColumnModel getMyColumnModel() {
        if (columnModel == null)
            columnModel = new MyColumnModel();
        return columnModel;
    }

    private class MyColumnModel extends DefaultTableColumnModel {

        private ComboBoxEditor comboboxCellEditor;
        private TableColumn tableColumn = new TableColumn();

        public MyColumnModel() {
            super();
            //here the celleditor for comboboxes is set
            comboboxCellEditor = new ComboBoxEditor();
            tableColumn.setCellEditor(comboboxCellEditor);
        }

        @Override
        public TableColumn getColumn(int columnIndex) {
            // Each lookup of an edge column reattaches the shared combo editor and rereads the
            // header from edges, so renamed edges show their new names.
            if (columnIndex >= 1) {
                tableColumn = super.getColumn(columnIndex);
                tableColumn.setCellEditor(comboboxCellEditor);
                tableColumn.setHeaderValue(getColumnName(columnIndex));

                return tableColumn;
            }
            // Column 0 keeps its default editor, which is used to type node names.
            return super.getColumn(columnIndex);
        }
    }

    public class ComboBoxEditor extends DefaultCellEditor {

        private DefaultComboBoxModel<GraphNode> model;

        public ComboBoxEditor() {
            super(new JComboBox());
            // The cast holds because a JComboBox built without arguments uses a
            // DefaultComboBoxModel.
            model = (DefaultComboBoxModel<GraphNode>) ((JComboBox) getComponent()).getModel();
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The choices are rebuilt every time editing starts, so nodes added or renamed since
            // the last edit are listed.
            addVerticesToModel();
            setActual(row, column);
            return getComponent();
        }

        public void addVerticesToModel() {
            model.removeAllElements();
            // The placeholder is listed first so that an edge can be cleared from the same list.
            model.addElement((GraphNode) emptyField.getValue());
            for (mxICell node : nodes) {
                model.addElement((GraphNode) node.getValue());
            }
        }

        public void setActual(int row, int column) {
            // Preselects the target currently stored in the cell, which is the placeholder when
            // the edge has no target in this row.
            model.setSelectedItem(data.get(row).get(column).getValue());
        }
    }

    /**
     * These listeners receive the renamed node after a name is edited in column 0.
     */
    public void addCellListener(CellListener c){
        cellListeners.add(c);
    }
}
