/*
 * Checks the CSV path of the program in three ways. A graph with a loop and with names holding
 * commas and quotes is exported from its edit table, written to a temporary file and rebuilt into
 * a second, empty graph node, and the rebuilt graph must export to the identical CSV. A CSV whose
 * target names no node row must raise ParsingException. A single test case path must become one
 * quoted CSV line. Each test gets its own project and folder, because JUnit builds a new instance
 * per test.
 */
package test.integration.main.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxICell;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import main.exceptions.ParsingException;
import main.structures.Graph;
import main.structures.impl.GraphTableTreeNode;
import main.structures.impl.ProjectTreeNode;
import main.utils.CSVUtility;
import main.utils.FileUtility;

import model.GraphModel;
import model.structures.impl.GraphEdge;
import model.structures.impl.GraphNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import subfunctions.controllers.TestCasePresenter;

/**
 * Graph CSV export and import through the edit table that follows the graph, and test case CSV.
 * GraphModel builds a graph component that needs a display: run under xvfb-run.
 */
public class CSVUtilityTest {

    /**
     * The rule gives each test a fresh directory and deletes it afterwards, so file names like
     * "g1.csv" never clash between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ProjectTreeNode project = new ProjectTreeNode("project");

    @Test
    public void exportedGraphWithLoopImportsBackTheSame() throws Exception {
        GraphTableTreeNode original = new GraphTableTreeNode(project, new GraphModel(), "g1");
        Graph graph = original.getModel().getGraph();
        Object parent = graph.getDefaultParent();
        // The inserts between beginUpdate and the endUpdate below are collected into one model
        // update, so listeners such as the edit table see the finished graph.
        graph.getGraphModel().beginUpdate();
        Object start = graph.insertVertex(parent, null, new GraphNode("START"), 0, 0, 70, 25, GraphModel.STYLE_START);
        Object a = graph.insertVertex(parent, null, new GraphNode("A"), 0, 0, 40, 40, GraphModel.STYLE_NODE);
        // Separator and quotes in names must survive the round trip.
        Object b = graph.insertVertex(parent, null, new GraphNode("B, \"loop\""), 0, 0, 40, 40, GraphModel.STYLE_NODE);
        Object end = graph.insertVertex(parent, null, new GraphNode("END"), 0, 0, 40, 40, GraphModel.STYLE_NODE);
        graph.insertEdge(parent, null, new GraphEdge("e1"), start, a);
        graph.insertEdge(parent, null, new GraphEdge("e2"), a, b);
        // This edge closes the loop A to B to A, and its name also carries the separator and
        // quotes.
        graph.insertEdge(parent, null, new GraphEdge("back, \"e3\""), b, a);
        graph.insertEdge(parent, null, new GraphEdge("e4"), b, end);
        graph.getGraphModel().endUpdate();
        // The source graph has to validate first, so that a failure further down can only come
        // from export or import.
        assertTrue(original.getModel().validate());

        // The CSV comes from the edit table model that follows the graph, not from the graph cells
        // themselves.
        String csv = CSVUtility.getCSVFromTabeModel(original.getTable().getEditTableModel());
        File file = folder.newFile("g1.csv");
        FileUtility.writeStringToFile(file, csv);

        GraphTableTreeNode imported = new GraphTableTreeNode(project, new GraphModel(), "g2");
        // The file is read into the still empty model of a second node, "g2", on the same project.
        CSVUtility.reCreateGraph(imported.getModel(), file);

        assertTrue(imported.getModel().getErrorMessage(), imported.getModel().validate());
        assertEquals("START", imported.getModel().start.getValue().toString());
        assertEquals(4, imported.getModel().getNodes().size());
        assertEquals(4, imported.getModel().getEdges().size());
        // The geometry is compared by reference, so this only checks that no imported node shares
        // the GEOMETRY_NODE or GEOMETRY_START instances.
        for (mxICell node : imported.getModel().getNodes()) {
            assertTrue(node.getGeometry() != GraphModel.GEOMETRY_NODE && node.getGeometry() != GraphModel.GEOMETRY_START);
        }
        // Same node rows, edge columns and targets, in the same order.
        assertEquals(csv, CSVUtility.getCSVFromTabeModel(imported.getTable().getEditTableModel()));
        // Undo cannot take the imported graph apart again.
        assertTrue(!imported.getModel().undoManager.canUndo());
    }

    @Test(expected = ParsingException.class)
    public void targetNamingNoNodeIsRejected() throws Exception {
        File file = folder.newFile("bad.csv");
        // The header row names one edge column, "e1". START targets X through it, and X has no row
        // of its own, so reCreateGraph has to throw.
        FileUtility.writeStringToFile(file, "Nodes,e1\nSTART,X\nA,\n");
        CSVUtility.reCreateGraph(new GraphTableTreeNode(project, new GraphModel(), "g").getModel(), file);
    }

    @Test
    public void testCaseRowIsOneLineWithQuotedPath() {
        // push adds at the head, so the deque holds "go, on" before e1, yet the expected row lists
        // e1 first.
        Deque<mxICell> path = new ArrayDeque<>();
        path.push(new mxCell(new GraphEdge("e1")));
        path.push(new mxCell(new GraphEdge("go, on")));
        List<List<String>> rows = TestCasePresenter.getTestCaseTableData(Collections.singletonList(path));
        // The row gets number 1, and its path is quoted because it contains the comma separator.
        assertEquals("1,\"e1 - go, on\"\n", CSVUtility.getCSVFromTestCases(rows));
    }
}
