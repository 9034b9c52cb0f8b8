/*
 * Tests GraphModel through a GraphTableTreeNode whose model, graph and edit table stay linked.
 * Inserting cells updates model.start, the node and edge lists and the table's rows and columns,
 * and edits in the table change the graph in turn. The helpers insert vertices, and edges with an
 * empty value as a mouse drag makes them. The tests cover renaming by label, adding, retargeting,
 * renaming and deleting through the table, grouped adds and self-loops, each validation message,
 * and an XML round trip with JSON parsing.
 */
package test.integration.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxICell;
import com.mxgraph.view.mxGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import locale.LocaleFactory;

import main.structures.Graph;
import main.structures.impl.GraphTableTreeNode;
import main.structures.impl.ProjectTreeNode;
import main.tables.EditTableModel;
import main.utils.XMLUtility;

import model.GraphModel;
import model.structures.impl.GraphEdge;
import model.structures.impl.GraphNode;

import org.json.XML;
import org.junit.Test;

/**
 * Drawing, the edit table, validation and the XML and JSON of a graph, on a graph node as the
 * program builds it. GraphModel builds a graph component that needs a display: run under xvfb-run.
 */
public class GraphModelTest {

    /**
     * JUnit creates a new instance for each test, so every test starts with an empty graph node.
     * The model and graph are taken from that node, so all four fields refer to the same objects.
     */
    private final ProjectTreeNode project = new ProjectTreeNode("project");
    private final GraphTableTreeNode node = new GraphTableTreeNode(project, new GraphModel(), "g");
    private final GraphModel model = node.getModel();
    private final Graph graph = model.getGraph();

    /**
     * Every vertex is 40 by 40 at the origin, since no test here looks at positions.
     */
    private Object vertex(String name, String style) {
        return graph.insertVertex(graph.getDefaultParent(), null, new GraphNode(name), 0, 0, 40, 40, style);
    }

    /** An edge drawn with the mouse comes with an empty value, as the connection handler makes it. */
    private mxICell draw(Object source, Object target) {
        // The value "" is what the model has to replace; the first test checks that it becomes a
        // GraphEdge.
        return (mxICell) graph.insertEdge(graph.getDefaultParent(), null, "", source, target);
    }

    @Test
    public void drawnEdgeGetsNameAndLabelEditRenamesTheCell() {
        Object start = vertex("START", GraphModel.STYLE_START);
        mxICell a = (mxICell) vertex("A", GraphModel.STYLE_NODE);
        mxICell edge = draw(start, a);
        // The empty value has been swapped for a GraphEdge, and the START-styled vertex has become
        // model.start.
        assertTrue(edge.getValue() instanceof GraphEdge);
        assertEquals(start, model.start);

        GraphNode value = (GraphNode) a.getValue();
        ((mxGraph) graph).cellLabelChanged(a, "Login", false);
        assertEquals(value, a.getValue());
        assertEquals("Login", value.getName());
        // Rows follow insertion order, START at row 0 and A at row 1, and column 0 shows the node
        // name.
        assertEquals("Login", node.getTable().getEditTableModel().getValueAt(1, 0).toString());
    }

    @Test
    public void editTableAddsRetargetsRenamesAndDeletes() {
        EditTableModel table = node.getTable().getEditTableModel();
        mxICell start = (mxICell) vertex("START", GraphModel.STYLE_START);
        mxICell a = (mxICell) vertex("A", GraphModel.STYLE_NODE);
        mxICell b = (mxICell) vertex("B", GraphModel.STYLE_NODE);
        // What the header's Add edge does: a column that is not in the graph yet.
        mxCell edge = new mxCell(new GraphEdge("x"));
        edge.setEdge(true);
        // The edge is not in the graph yet; cellAdded only gives the table a column for it.
        table.cellAdded(edge);
        // Setting START's cell (row 0, column 1) to A inserts the edge into the graph as START to
        // A.
        table.setValueAt(a.getValue(), 0, 1);
        assertEquals(1, model.getEdges().size());
        mxICell inserted = model.getEdges().get(0);
        assertEquals(Arrays.asList(start, a), Arrays.asList(inserted.getTerminal(true), inserted.getTerminal(false)));
        // There are two columns: the node names plus the one edge column.
        assertEquals(2, table.getColumnCount());

        // Retargeting keeps the same edge cell and only moves its target, so no second edge
        // appears.
        table.setValueAt(b.getValue(), 0, 1);
        assertEquals(b, inserted.getTerminal(false));
        final List<TableModelEvent> events = new ArrayList<>();
        // The listener is registered after the earlier edits, so only the rename below is counted.
        table.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                events.add(e);
            }
        });
        // Row 2 is B, and writing its column 0 renames the node itself.
        table.setValueAt("Pay", 2, 0);
        assertEquals("Pay", b.getValue().toString());
        // Rows that show the renamed node as a target are repainted too.
        assertEquals(1, events.size());

        // Removing B also removes the edge into it. The table drops B's row and the now empty edge
        // column, leaving two rows and one column.
        graph.removeCells(new Object[]{b});
        assertEquals(2, table.getRowCount());
        assertEquals(1, table.getColumnCount());
        assertTrue(model.getEdges().isEmpty());
    }

    /** Cells added in one event all get rows; removing a node with a self-loop keeps the other columns. */
    @Test
    public void editTableFollowsGroupedAddsAndSelfLoops() {
        EditTableModel table = node.getTable().getEditTableModel();
        mxCell x = new mxCell(new GraphNode("X"), new mxGeometry(0, 0, 40, 40), GraphModel.STYLE_NODE);
        mxCell y = new mxCell(new GraphNode("Y"), new mxGeometry(0, 0, 40, 40), GraphModel.STYLE_NODE);
        x.setVertex(true);
        y.setVertex(true);
        ((mxGraph) graph).addCells(new Object[]{x, y});
        assertEquals(2, table.getRowCount());

        Object z = vertex("Z", GraphModel.STYLE_NODE);
        draw(x, x);
        mxICell kept = draw(y, z);
        // X goes together with its self-loop, which leaves rows Y and Z and the column of the Y to
        // Z edge.
        graph.removeCells(new Object[]{x});
        assertEquals(2, table.getRowCount());
        assertEquals(2, table.getColumnCount());
        assertEquals(kept.getValue().toString(), table.getColumnName(1));
    }

    @Test
    public void validationNamesEveryBrokenRule() {
        // An empty graph fails with the "cannot be empty" message.
        assertFalse(model.validate());
        assertTrue(model.getErrorMessage().contains(LocaleFactory.getCaption("graph_validation_the_graph_cannot_be_empty")));

        Object start = vertex("START", GraphModel.STYLE_START);
        Object a = vertex("A", GraphModel.STYLE_NODE);
        Object b = vertex("B", GraphModel.STYLE_NODE);
        draw(start, a);
        draw(a, b);
        // B has no outgoing edge, and this graph passes. Once B gains one below, the end-node rule
        // fails.
        assertTrue(model.getErrorMessage(), model.validate());

        // A node without any edges breaks two rules at once, and both messages appear in the one
        // error text.
        Object lonely = vertex("C", GraphModel.STYLE_NODE);
        assertFalse(model.validate());
        assertTrue(model.getErrorMessage().contains(LocaleFactory.getCaption("graph_validation_nodes_must_have_incoming_edges")));
        assertTrue(model.getErrorMessage().contains(LocaleFactory.getCaption("graph_validation_each_node_must_be_reachable_from_start")));

        graph.removeCells(new Object[]{lonely});
        // The edge from B back to START gives START an incoming edge and leaves no node without an
        // outgoing edge.
        draw(b, start);
        assertFalse(model.validate());
        // Messages are separated by newlines, so whole captions can be matched exactly.
        List<String> errors = Arrays.asList(model.getErrorMessage().split("\n"));
        assertTrue(errors.contains(LocaleFactory.getCaption("graph_validation_start_must_not_have_incoming_edges")));
        assertTrue(errors.contains(LocaleFactory.getCaption("graph_validation_there_must_be_end_node")));
    }

    @Test
    public void xmlExportImportsBackAndConvertsToJson() throws Exception {
        Object start = vertex("START", GraphModel.STYLE_START);
        Object a = vertex("A", GraphModel.STYLE_NODE);
        Object b = vertex("B", GraphModel.STYLE_NODE);
        draw(start, a);
        draw(a, b);
        // B back to A makes a loop, and C, reached from B, is the only node without outgoing
        // edges.
        draw(b, a);
        draw(b, vertex("C", GraphModel.STYLE_NODE));
        GraphNode bValue = (GraphNode) ((mxICell) b).getValue();
        bValue.setPriority("high");
        // The priority and the description with XML special characters must survive the export.
        bValue.setDescription("pays \"cash\" & <card>");
        // The wrapper adds name, id, description and an empty linkage as metadata, the same pairs
        // that import reads.
        String xml = XMLUtility.wrapXMLWithMetaData(XMLUtility.getXMLFromGraph(node), "graph", "name", "g", "id",
                node.getId() + "", "description", "orders & \"returns\"", "linkage", "");

        GraphTableTreeNode imported = XMLUtility.createGraphTableTreeNodeFromXML(project, xml);
        GraphModel copy = imported.getModel();
        boolean valid = copy.validate();
        assertTrue(copy.getErrorMessage(), valid);
        assertEquals("orders & \"returns\"", imported.getDescription());
        assertEquals(4, copy.getNodes().size());
        assertEquals(4, copy.getEdges().size());
        assertEquals(node.getTable().getEditTableModel().getRowCount(), imported.getTable().getEditTableModel().getRowCount());
        // The node list keeps insertion order START, A, B, C, so index 2 is B.
        GraphNode importedB = (GraphNode) copy.getNodes().get(2).getValue();
        // getFields gives name, priority and description, in that order.
        assertEquals(Arrays.asList("B", "high", "pays \"cash\" & <card>"), importedB.getFields());
        // Import leaves nothing to undo.
        assertFalse(copy.undoManager.canUndo());

        // org.json reads the root element "graph" and its name attribute from the same XML string.
        assertEquals("g", XML.toJSONObject(xml).getJSONObject("graph").getString("name"));
    }
}
