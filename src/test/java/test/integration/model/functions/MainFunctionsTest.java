/*
 * Test situation generation on a graph with a loop and two end nodes:
 * START -1-> A, A -2-> B, B -3-> A (loop), B -4-> E1, A -5-> C, C -6-> E2, START -7-> C.
 * Needs a display (xvfb-run): the worker is built from the depth dialog and the presenter.
 */
package test.integration.model.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxICell;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import locale.LocaleFactory;

import main.controllers.MainGuiPresenter;
import main.structures.Graph;
import main.structures.impl.GraphTableTreeNode;
import main.structures.impl.ProjectTreeNode;
import main.workers.TestCasesGeneratorWorker;

import model.GraphModel;
import model.functions.MainFunctions;
import model.functions.TestSituationsGenerator;
import model.structures.impl.GraphEdge;
import model.structures.impl.GraphNode;

import org.junit.After;
import org.junit.Test;

import subfunctions.gui.DepthLevelInputDialog;

public class MainFunctionsTest {

    private static MainGuiPresenter presenter;

    @After
    public void tearDown() {
        // TestSituationsGenerator keeps its situations in static state, and generate() reads that
        // state, so it is cleared after each test to keep one test's situations out of the next.
        TestSituationsGenerator.clearAll();
        // Disposing every window, including any depth dialog left open, keeps the window scan in
        // testGenerationThroughDepthDialog from reaching windows made by earlier tests.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /**
     * Fills the model's graph with the loop graph from the header comment, placing every vertex at
     * 0,0, and returns the same model so a call can be used inline.
     */
    private static GraphModel buildGraph(GraphModel model) {
        Graph g = model.getGraph();
        Object p = g.getDefaultParent();
        Object s = g.insertVertex(p, null, new GraphNode("START"), 0, 0, 70, 25, GraphModel.STYLE_START);
        Object a = g.insertVertex(p, null, new GraphNode("A"), 0, 0, 40, 40, GraphModel.STYLE_NODE);
        Object b = g.insertVertex(p, null, new GraphNode("B"), 0, 0, 40, 40, GraphModel.STYLE_NODE);
        Object c = g.insertVertex(p, null, new GraphNode("C"), 0, 0, 40, 40, GraphModel.STYLE_NODE);
        Object e1 = g.insertVertex(p, null, new GraphNode("E1"), 0, 0, 40, 40, GraphModel.STYLE_NODE);
        Object e2 = g.insertVertex(p, null, new GraphNode("E2"), 0, 0, 40, 40, GraphModel.STYLE_NODE);
        // Each pair is source then target, and index i becomes edge label i + 1, so {b, a} at
        // index 2 is edge "3", the loop back from B to A.
        Object[][] edges = {{s, a}, {a, b}, {b, a}, {b, e1}, {a, c}, {c, e2}, {s, c}};
        for (int i = 0; i < edges.length; i++) {
            g.insertEdge(p, null, new GraphEdge("" + (i + 1)), edges[i][0], edges[i][1]);
        }
        return model;
    }

    /**
     * The presenter is made once and shared by every worker, since it is static and tearDown never
     * resets it.
     */
    private static TestCasesGeneratorWorker worker() {
        if (presenter == null) {
            presenter = new MainGuiPresenter();
        }
        return new TestCasesGeneratorWorker(new DepthLevelInputDialog(null, presenter), presenter, 1, false);
    }

    /** Every walk of exactly depth edges, as lists in path order. */
    private static List<List<mxICell>> walks(Graph g, mxICell from, int depth) {
        List<List<mxICell>> result = new ArrayList<>();
        // Depth 0 yields one empty walk rather than none, so the caller has a list to prepend its
        // edge to. At depth 1 or more, a node with no outgoing edges yields nothing. From B at
        // depth 2 this gives [3,2] and [3,5], while edge 4 adds nothing because E1 has no outgoing
        // edges.
        if (depth == 0) {
            result.add(new ArrayList<mxICell>());
            return result;
        }
        for (Object o : g.getOutgoingEdges(from)) {
            mxICell edge = (mxICell) o;
            for (List<mxICell> rest : walks(g, edge.getTerminal(false), depth - 1)) {
                // Each list returned by the recursive call is new and used once, so prepending to
                // it in place keeps the edges in path order.
                rest.add(0, edge);
                result.add(rest);
            }
        }
        return result;
    }

    /** Checks each situation is a walk from START to an end node and every edge and every walk of depth edges lies in one. */
    private static void assertSituationsCover(GraphModel model, List<Deque<mxICell>> situations, int depth) {
        Graph g = model.getGraph();
        assertFalse(situations.isEmpty());
        List<List<mxICell>> paths = new ArrayList<>();
        for (Deque<mxICell> d : situations) {
            List<mxICell> path = TestSituationsGenerator.getList(d);
            // getTerminal(true) is an edge's source, so the first edge must leave START.
            assertEquals(model.start, path.get(0).getTerminal(true));
            for (int i = 1; i < path.size(); i++) {
                // Each edge must start where the previous one ended, so a situation is one
                // connected walk.
                assertEquals(path.get(i - 1).getTerminal(false), path.get(i).getTerminal(true));
            }
            // The last edge must end at a node with no outgoing edges, which in this graph is E1
            // or E2.
            assertEquals(0, g.getOutgoingEdges(path.get(path.size() - 1).getTerminal(false)).length);
            paths.add(path);
        }
        // Length 1 checks that every single edge is used, and length depth checks every walk of
        // the requested size; at depth 1 the two passes are the same.
        for (int length : new int[]{1, depth}) {
            for (mxICell node : model.getNodes()) {
                for (List<mxICell> walk : walks(g, node, length)) {
                    boolean found = false;
                    for (List<mxICell> path : paths) {
                        // A walk counts as covered only if it appears as a contiguous run inside
                        // some situation.
                        found |= Collections.indexOfSubList(path, walk) >= 0;
                    }
                    assertTrue("walk not covered: " + walk, found);
                }
            }
        }
    }

    /**
     * The generator leaves its output in the static testSituations list; the reference is taken
     * before clearAll so the next call starts from empty state.
     */
    private static List<Deque<mxICell>> generate(GraphModel model, int depth, boolean optimize) {
        MainFunctions.generateTestSituations(model, depth, optimize, worker());
        List<Deque<mxICell>> result = TestSituationsGenerator.testSituations;
        TestSituationsGenerator.clearAll();
        return result;
    }

    @Test
    public void testGenerationThroughDepthDialog() throws Exception {
        final MainGuiPresenter p = new MainGuiPresenter();
        ProjectTreeNode project = p.createProject(null);
        final GraphTableTreeNode graph = new GraphTableTreeNode(project, new GraphModel(), "G");
        project.addGraphTable(graph);
        p.getGui().insertGraphToProject(project, graph);
        buildGraph(graph.getModel());
        // Selecting the tree node makes this graph the one the presenter's actions work on, and
        // the next line checks that it did.
        p.getProjectPresenter().changeSelectedNode(new DefaultMutableTreeNode(graph));
        assertEquals(graph, p.getProjectPresenter().getActualGraph());
        // A failed check would open a message box; the graph is valid, so it does not.
        assertTrue(graph.getModel().validate());

        // The action is started on the event thread. Any depth dialog found showing gets depth 2
        // typed into its text field, then its OK button, matched by its localized caption, is
        // clicked.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                p.GenerateTestSituationsActionPerformed(null);
                for (Window w : Window.getWindows()) {
                    if (w instanceof DepthLevelInputDialog && w.isShowing()) {
                        find(w, JTextField.class, null).setText("2");
                        ((AbstractButton) find(w, AbstractButton.class, LocaleFactory.getCaption("depth_level_dialog_ok"))).doClick();
                    }
                }
            }
        });
        // Generation finishes later than the click, so this polls every 100 ms for up to about 10
        // seconds and stops once a test case appears.
        for (int i = 0; i < 100 && graph.getTestCases().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, graph.getTestCases().size());
        List<Deque<mxICell>> situations = graph.getTestCases().get(0).getCombinationsTable();
        assertSituationsCover(graph.getModel(), situations, 2);
        // Each situation must appear as exactly one row of the table data.
        assertEquals(situations.size(), graph.getTestCases().get(0).getTableData().size());
    }

    /**
     * Searches the component tree depth first and returns the first match, or null. A non-null
     * text is compared through an AbstractButton cast, so text should only be passed when
     * searching for a button type.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void testEachDepthCoversItsWalksToBothEnds() {
        for (int depth = 1; depth <= 3; depth++) {
            // Each depth is generated on a new graph.
            GraphModel model = buildGraph(new GraphModel());
            assertSituationsCover(model, generate(model, depth, false), depth);
        }
    }

    @Test
    public void testOptimizedIsNoLonger() {
        for (int depth = 1; depth <= 4; depth++) {
            GraphModel model = buildGraph(new GraphModel());
            // Both runs use the same model, so their sizes can be compared directly.
            int plain = generate(model, depth, false).size();
            List<Deque<mxICell>> optimized = generate(model, depth, true);
            // Optimizing drops repeated loops and situations held in others, but keeps every edge.
            assertSituationsCover(model, optimized, 1);
            assertTrue(optimized.size() <= plain);
            // Of two equal situations one stays.
            assertEquals(new HashSet<Deque<mxICell>>(optimized).size(), optimized.size());
            // At depth 3 the test requires optimizing to strictly shrink the result, not just
            // leave it the same size.
            if (depth == 3) {
                assertTrue(optimized.size() < plain);
            }
        }
    }

    /** Optimizing cuts a repeated block of three edges and, after it, a repeated block of two. */
    @Test
    public void testOptimizingCutsEachRepeatedBlock() {
        List<mxICell> edges = new ArrayList<>();
        for (String name : "a b c d e".split(" ")) {
            edges.add(new mxCell(new GraphEdge(name)));
        }
        Deque<mxICell> situation = new LinkedList<>();
        // push puts each edge at the head, so the deque iterates in reverse. The pushed order a b
        // c a b c d e d e holds a repeated block of three and then a repeated block of two.
        for (int i : new int[]{0, 1, 2, 0, 1, 2, 3, 4, 3, 4}) {
            situation.push(edges.get(i));
        }
        // The duplicate remover works on the static list, so the situation must be placed there.
        // The assertion reads the same deque object, which is expected to be cut in place down to
        // a b c d e.
        TestSituationsGenerator.testSituations.add(situation);
        TestSituationsGenerator.testExistingDuplicitesAndDeleteThem();
        assertEquals(edges, TestSituationsGenerator.getList(situation));
    }
}
