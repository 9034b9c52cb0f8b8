/*
 * Exercises XMLUtility against a project made through MainGuiPresenter. A project holding a
 * described graph, a test case with a note and a CRUD flag is written to an XML string and read
 * back, and every part is compared, including the loaded test case path pointing at a cell of the
 * loaded graph. A project with a changed CRUD reference, or a graph with a non-numeric id, must
 * raise ParsingException and leave the project without graphs. Test case rows are wrapped with
 * metadata and then read again through org.json. Tests that create a presenter dispose its window
 * at the end.
 */
package test.integration.main.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mxgraph.model.mxICell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lanmevia.model.Crud;

import main.controllers.MainGuiPresenter;
import main.exceptions.ParsingException;
import main.structures.Graph;
import main.structures.impl.GraphTableTreeNode;
import main.structures.impl.ProjectTreeNode;
import main.structures.impl.TestCaseTreeNode;
import main.utils.XMLUtility;

import model.GraphModel;
import model.structures.impl.GraphEdge;
import model.structures.impl.GraphNode;

import org.json.XML;
import org.junit.Test;

import subfunctions.controllers.TestCasePresenter;

/**
 * A project written to a project file and read back, and a test case's XML and JSON export.
 * Needs a display (xvfb).
 */
public class XMLUtilityTest {

    @Test
    public void projectFileBringsBackGraphsTestCasesAndCrud() throws Exception {
        MainGuiPresenter presenter = new MainGuiPresenter();
        ProjectTreeNode project = presenter.createProject(null);
        // Quotes, the ampersand and angle brackets all need escaping in XML, so the description
        // tests that escaping.
        project.setDescription("shop \"24/7\" & <more>");
        GraphTableTreeNode graph = new GraphTableTreeNode(project, new GraphModel(), "orders");
        project.addGraphTable(graph);
        Graph g = graph.getModel().getGraph();
        Object start = g.insertVertex(g.getDefaultParent(), null, new GraphNode("START"), 0, 0, 70, 25, GraphModel.STYLE_START);
        Object a = g.insertVertex(g.getDefaultParent(), null, new GraphNode("Pay & \"ship\""), 0, 0, 40, 40, GraphModel.STYLE_NODE);
        Deque<mxICell> path = new LinkedList<>();
        // The path holds one edge, "<go>", from START to the renamed node.
        path.push((mxICell) g.insertEdge(g.getDefaultParent(), null, new GraphEdge("<go>"), start, a));
        List<Deque<mxICell>> situations = Collections.singletonList(path);
        // The second table is passed empty; only the situations and their rows are compared after
        // loading.
        TestCaseTreeNode testCase = new TestCaseTreeNode(graph, TestCasePresenter.getTestCaseTableData(situations),
                new ArrayList<List<String>>(), situations, "tc");
        testCase.setNote("a \"b\" & c");
        graph.addTestCase(testCase);
        // The code indexes function 0 and entity 1, so createProject must give the first CRUD
        // matrix at least one function and two entities.
        Crud crud = project.getCrudMatrixes().get(0).getCrudTable().getCrud();
        Map<Character, Boolean> flags = new HashMap<>();
        flags.put('C', true);
        crud.getAction(crud.getFunctions().get(0), crud.getEntities().get(1)).setFlags(flags);

        // The project goes out as a string and comes back through the same presenter.
        ProjectTreeNode loaded = XMLUtility.createProjectFromXML(XMLUtility.getXMLFromProject(project), presenter);

        assertEquals(project.getName(), loaded.getName());
        assertEquals("shop \"24/7\" & <more>", loaded.getDescription());
        GraphTableTreeNode loadedGraph = loaded.getGraphTables().get(0);
        assertEquals("orders", loadedGraph.getName());
        assertTrue(loadedGraph.getModel().validate());
        TestCaseTreeNode loadedCase = loadedGraph.getTestCases().get(0);
        assertEquals("tc", loadedCase.getName());
        assertEquals("a \"b\" & c", loadedCase.getNote());
        assertEquals(testCase.getTableData(), loadedCase.getTableData());
        // The head of the loaded path must equal the first edge of the loaded graph, so paths are
        // relinked to the new cells.
        assertEquals(loadedGraph.getModel().getEdges().get(0), loadedCase.getCombinationsTable().get(0).peek());
        Crud loadedCrud = loaded.getCrudMatrixes().get(0).getCrudTable().getCrud();
        // Only the 'C' flag was set before saving, and it must come back true.
        assertTrue(loadedCrud.getAction(loadedCrud.getFunctions().get(0), loadedCrud.getEntities().get(1)).getFlags().get('C'));
        presenter.getGui().dispose();
    }

    /** A project file whose CRUD matrix is broken, or a graph file with an id that is no number, is refused. */
    @Test
    public void brokenCrudOrGraphIdIsRefusedAndAddsNothing() throws Exception {
        MainGuiPresenter presenter = new MainGuiPresenter();
        ProjectTreeNode project = presenter.createProject(null);
        // The replacement only takes effect if getXMLFromProject writes this exact attribute text.
        // Otherwise nothing changes, the load succeeds and fail() reports it.
        String broken = XMLUtility.getXMLFromProject(project).replace("<crud_action entity=\"0\"", "<crud_action entity=\"9\"");
        try {
            XMLUtility.createProjectFromXML(broken, presenter);
            fail("a broken CRUD matrix was loaded");
        } catch (ParsingException expected) {
        }
        try {
            // This call uses the same project, so the final assertion also covers it.
            XMLUtility.createGraphTableTreeNodeFromXML(project, "<graph name=\"g\"><node id=\"x\"/></graph>");
            fail("a non-numeric id was read");
        } catch (ParsingException expected) {
        }
        // Neither refused input may leave a graph table behind in the project.
        assertTrue(project.getGraphTables().isEmpty());
        presenter.getGui().dispose();
    }

    @Test
    public void testCaseExportsAsXmlAndJson() {
        List<List<String>> rows = new ArrayList<>();
        rows.add(java.util.Arrays.asList("1", "a - b"));
        rows.add(java.util.Arrays.asList("2", "a - c"));
        // The rows are wrapped in a "test_situations" root with the attribute pairs name="tc" and
        // note="n".
        String xml = XMLUtility.wrapXMLWithMetaData(XMLUtility.getXMLFromTestCases(rows, "test_situation"),
                "test_situations", "name", "tc", "note", "n");
        // The second row, whose first column is "2", gets selectedRow="1", which matches its
        // zero-based position. The space before "=" is part of the expected text.
        assertTrue(xml.contains("<test_situation selectedRow =\"1\">a - c</test_situation>"));
        // org.json turns the repeated test_situation elements into an array. An element that has
        // both attributes and text keeps its text under "content".
        assertEquals("a - c", XML.toJSONObject(xml).getJSONObject("test_situations").getJSONArray("test_situation")
                .getJSONObject(1).getString("content"));
    }
}
