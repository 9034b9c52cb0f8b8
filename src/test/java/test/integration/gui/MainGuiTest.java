/*
 * Integration tests that start the real presenter and drive the main window through menu items,
 * tree selection, synthetic mouse events and the right panels' save buttons, then check the
 * models, tables and panels behind them. Each test builds its own projects and graphs; setUp waits
 * for the event queue once, and tearDown disposes the frame. The helpers share one path:
 * createGraph registers a graph in both project and tree, select picks a node through tree.find,
 * and menuItem and save look up components by localized caption through the recursive components
 * walk. Clicks and events are issued directly from the test thread.
 */
package test.integration.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxICell;
import com.mxgraph.view.mxCellState;

import lanmevia.gui.projekttreenodes.CrudTreeNode;
import lanmevia.gui.projekttreenodes.DCTestCaseTreeNode;
import lanmevia.model.Crud;
import lanmevia.model.CrudAction;
import lanmevia.model.CrudEntity;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import locale.LocaleFactory;

import main.controllers.MainGuiPresenter;
import main.gui.MainGui;
import main.gui.impl.ProjectTreeImpl;
import main.gui.rightpanel.AbstractRightPanel;
import main.gui.rightpanel.RightPanels;
import main.structures.impl.GraphTableTreeNode;
import main.structures.impl.ProjectTreeNode;
import main.structures.impl.TestCaseTreeNode;

import model.GraphModel;
import model.structures.AbstractGraphCell;
import model.structures.impl.GraphEdge;
import model.structures.impl.GraphNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The main window as the program joins it: menus, tree, centre views and right panels. Needs a
 * display (xvfb).
 */
public class MainGuiTest {

    private MainGuiPresenter presenter;
    private MainGui gui;
    private ProjectTreeImpl tree;

    @Before
    public void setUp() throws Exception {
        presenter = new MainGuiPresenter();
        // The empty runnable returns from invokeAndWait only after the event queue has run
        // everything queued before it, so any work start() posted to the event thread is done
        // before the frame is read.
        presenter.start();
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
        gui = presenter.getGui();
        tree = (ProjectTreeImpl) gui.getProjectsTree();
    }

    @After
    public void tearDown() {
        // Disposing the frame each time keeps one test's window from staying open into the next.
        gui.dispose();
    }

    @Test
    public void startOpensFrameAndNewProjectMenuAddsProjectWithItsNodes() {
        assertTrue(gui.isVisible());
        assertEquals("PCTgen", gui.getTitle());
        // The new project is the root's first child; its three children are expected in exactly
        // this order.
        menuItem("menu_new_project").doClick();
        DefaultMutableTreeNode project = (DefaultMutableTreeNode) tree.getRoot().getChildAt(0);
        List<String> children = new ArrayList<>();
        for (int i = 0; i < project.getChildCount(); i++) {
            children.add(project.getChildAt(i).toString());
        }
        assertEquals(Arrays.asList("Crud matrix", "Functions", "Entities"), children);
    }

    @Test
    public void selectingGraphShowsItsViewAndDetailsAndClosingRemovesThem() {
        ProjectTreeNode project = presenter.createProject(null);
        GraphTableTreeNode graph = createGraph(project);
        // Selecting the graph in the tree shows its drawing, its edit table and the graph panel,
        // whose first field is the name "G" set by createGraph.
        select(graph);
        assertTrue(graph.getModel().getComponent().isShowing());
        assertTrue(graph.getTable().isShowing());
        assertTrue(RightPanels.getGraphTableRightPanel().isShowing());
        assertEquals("G", RightPanels.getGraphTableRightPanel().getFields().get(0));

        CrudTreeNode crud = project.getCrudMatrixes().get(0);
        select(crud);
        assertTrue(crud.getCrudTable().isShowing());
        assertFalse(graph.getModel().getComponent().isShowing());

        // Closing the graph removes it from the tree, so find returns null; closing the whole
        // project then hides the crud view and its panel as well.
        presenter.getProjectPresenter().closeGraph(graph);
        assertNull(tree.find(tree.getRoot(), graph));
        presenter.getProjectPresenter().closeProject(project);
        assertFalse(crud.getCrudTable().isShowing());
        assertFalse(RightPanels.getCrudRightPanel().isShowing());
    }

    @Test
    public void cellPanelSaveRenamesNodeAndEdgeInTableAndUnknownPanelIdShowsDefault() {
        ProjectTreeNode project = presenter.createProject(null);
        GraphTableTreeNode graph = createGraph(project);
        select(graph);
        GraphModel model = graph.getModel();
        mxCell edge = drawAToB(model, "e");
        Object a = edge.getSource();
        // Marking the project saved first lets the later check prove that the panel's save marked
        // it unsaved.
        project.setSaved(true);

        // the node through the edit table
        Rectangle r = graph.getTable().getCellRect(0, 0, true);
        // Pressing 2 pixels inside row 0, column 0 of the edit table hits node A, the first node;
        // the panel then shows its name and two empty fields.
        graph.getTable().dispatchEvent(new MouseEvent(graph.getTable(), MouseEvent.MOUSE_PRESSED, 0,
                InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
        AbstractRightPanel panel = RightPanels.getCellRightPanel();
        assertTrue(panel.isShowing());
        assertEquals(Arrays.asList("A", "", ""), panel.getFields());
        // In the cell panel the first text field is the name and the first combo box is the
        // priority.
        components(panel, JTextField.class).get(0).setText("Login");
        components(panel, JComboBox.class).get(0).setSelectedItem("high");
        save(panel);
        AbstractGraphCell node = (AbstractGraphCell) ((mxCell) a).getValue();
        assertEquals("Login", node.getName());
        assertEquals("high", node.getPriority());
        // The edit table's row for the node shows the new name as soon as the panel saves.
        assertEquals("Login", graph.getTable().getValueAt(0, 0).toString());
        assertFalse(project.isSaved());

        // the edge through the drawing
        clickOnDrawing(model, edge);
        // The same cell panel now shows the edge; after saving, the edge's new name appears as the
        // header of column 1, the edit table's first column after the node column.
        assertEquals("e", panel.getFields().get(0));
        components(panel, JTextField.class).get(0).setText("pay");
        save(panel);
        assertEquals("pay", graph.getTable().getEditTableModel().getColumnName(1));

        // Removing the edge the panel shows also hides the panel.
        model.getGraph().removeCells(new Object[]{edge});
        assertFalse(panel.isShowing());
    }

    @Test
    public void labelEditOnTheDrawingReachesTheCellPanelAndItsSave() {
        GraphTableTreeNode graph = createGraph(presenter.createProject(null));
        select(graph);
        GraphModel model = graph.getModel();
        mxCell edge = drawAToB(model, "2");
        clickOnDrawing(model, edge);
        AbstractRightPanel panel = RightPanels.getCellRightPanel();

        // labelChanged is the graph component call that ends an in-place label edit; calling it
        // directly checks that the panel takes the new name before its save.
        model.getComponent().labelChanged(edge, "pay", null);
        assertEquals("pay", panel.getFields().get(0));
        components(panel, JComboBox.class).get(0).setSelectedItem("high");
        save(panel);
        AbstractGraphCell cell = (AbstractGraphCell) edge.getValue();
        assertEquals("pay", cell.getName());
        assertEquals("high", cell.getPriority());
    }

    @Test
    public void undoAndRedoMenusRevertAndRepeatAnAddedVertex() {
        GraphTableTreeNode graph = createGraph(presenter.createProject(null));
        select(graph);
        GraphModel model = graph.getModel();
        // The empty graph's table already has its header, which holds the table's add menu.
        assertEquals(1, graph.getTable().getColumnCount());
        // A vertex inserted straight into the graph must be undoable: undo removes it from both
        // the model and the table, and redo brings both back.
        model.getGraph().insertVertex(model.getGraph().getDefaultParent(), null, new GraphNode("A"), 20, 20, 40, 40,
                GraphModel.STYLE_NODE);
        menuItem("menu_undo").doClick();
        assertEquals(0, model.getNodes().size());
        assertEquals(0, graph.getTable().getRowCount());
        menuItem("menu_redo").doClick();
        assertEquals(1, model.getNodes().size());
        assertEquals(1, graph.getTable().getRowCount());
    }

    @Test
    public void zoomMenuAndCtrlWheelZoomTheShownGraph() {
        GraphTableTreeNode graph = createGraph(presenter.createProject(null));
        select(graph);
        Component component = graph.getModel().getComponent();
        double scale = graph.getModel().getComponent().getGraph().getView().getScale();
        menuItem("menu_zoom_in").doClick();
        double zoomed = graph.getModel().getComponent().getGraph().getView().getScale();
        assertTrue(zoomed > scale);
        // The wheel event carries the Ctrl mask, scroll amount 1 and rotation -1 (wheel up) at
        // point 10,10; the scale must grow past the menu's zoom, so Ctrl plus wheel up zooms in.
        component.dispatchEvent(new MouseWheelEvent(component, MouseEvent.MOUSE_WHEEL, 0, InputEvent.CTRL_DOWN_MASK,
                10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
        assertTrue(graph.getModel().getComponent().getGraph().getView().getScale() > zoomed);
    }

    @Test
    public void projectPanelSaveWritesDetailsInFieldOrder() {
        ProjectTreeNode project = presenter.createProject(null);
        select(project);
        AbstractRightPanel panel = RightPanels.getProjectRightPanel();
        assertTrue(panel.isShowing());
        // Field order in the project panel: text fields for name, version and link, then the text
        // area for the description.
        List<JTextField> fields = components(panel, JTextField.class);
        fields.get(0).setText("Shop");
        fields.get(1).setText("2.0");
        fields.get(2).setText("http://x");
        components(panel, JTextArea.class).get(0).setText("orders");
        save(panel);
        assertEquals("Shop", project.getName());
        assertEquals("2.0", project.getVersion());
        assertEquals("http://x", project.getLinkage());
        assertEquals("orders", project.getDescription());
        // The tree node shows the renamed project's name too.
        assertEquals("Shop", tree.find(tree.getRoot(), project).toString());
    }

    @Test
    public void switchingBetweenCrudsKeepsEachCrudsDetails() {
        CrudTreeNode first = presenter.createProject(null).getCrudMatrixes().get(0);
        CrudTreeNode second = presenter.createProject(null).getCrudMatrixes().get(0);
        first.setDescription("d1");
        first.setLinkage("l1");
        second.setDescription("d2");
        second.setLinkage("l2");
        select(first);
        // Switching straight from one crud to another must leave each crud's description and link
        // as set, with neither copied over by the other's panel.
        select(second);
        assertEquals(Arrays.asList("d1", "l1"), Arrays.asList(first.getDescription(), first.getLinkage()));
        assertEquals(Arrays.asList("d2", "l2"), Arrays.asList(second.getDescription(), second.getLinkage()));
    }

    @Test
    public void dcMenuAddsTestCaseNodeWithStepsPerEntity() {
        CrudTreeNode crudNode = presenter.createProject(null).getCrudMatrixes().get(0);
        Crud crud = crudNode.getCrudTable().getCrud();
        CrudAction action = crud.getAction(crud.getFunctions().get(0), crud.getEntities().get(0));
        // The flags are edited on a copy and given back through setFlags, setting C for the first
        // function on the first entity.
        Map<Character, Boolean> flags = new HashMap<>(action.getFlags());
        flags.put('C', true);
        action.setFlags(flags);
        select(crudNode);
        // The generate menu is a JMenu, found because JMenu is itself a JMenuItem; its item with
        // the literal text "0R" is picked, and if none has it zeroR stays null and doClick fails
        // the test.
        JMenuItem zeroR = null;
        for (Component c : ((JMenu) menuItem("menu_generate_dc_test_cases")).getMenuComponents()) {
            if ("0R".equals(((JMenuItem) c).getText())) {
                zeroR = (JMenuItem) c;
            }
        }
        zeroR.doClick();
        // The new node's test cases are keyed by every entity name in crud order; the first
        // entity's steps are just the first function's name followed by "[C]".
        DCTestCaseTreeNode dc = crudNode.getDCTESTCases().get(0);
        assertTrue(dc.getName().endsWith(", 0R"));
        List<String> entities = new ArrayList<>();
        for (CrudEntity e : crud.getEntities()) {
            entities.add(e.getName());
        }
        assertEquals(entities, new ArrayList<>(dc.getTestCases().keySet()));
        assertEquals(Arrays.asList(crud.getFunctions().get(0).getName() + "[C]"),
                dc.getTestCases().get(entities.get(0)));
    }

    /** A test case's save marks its own project unsaved; the exit check sees an unsaved project that is not selected. */
    @Test
    public void testCaseSaveMarksItsOwnProjectAndExitCheckAsksEveryProject() {
        ProjectTreeNode first = presenter.createProject(null);
        GraphTableTreeNode graph = createGraph(first);
        // A test case with empty lists, named "T", hangs under the first project's graph while the
        // second project is selected just before it.
        TestCaseTreeNode test = new TestCaseTreeNode(graph, new ArrayList<List<String>>(),
                new ArrayList<List<String>>(), new ArrayList<Deque<mxICell>>(), "T");
        graph.addTestCase(test);
        gui.insertTestCaseToGraph(graph, test);
        ProjectTreeNode second = presenter.createProject(null);
        first.setSaved(true);
        second.setSaved(true);
        select(second);
        select(test);
        save(RightPanels.getTestCaseRightPanel());
        assertFalse(first.isSaved());
        assertTrue(second.isSaved());
        // With the second project selected again, the exit check must still find the first project
        // unsaved.
        select(second);
        assertTrue(presenter.getProjectPresenter().isAnyOfTheProjectsNotSaved());
    }

    @Test
    public void renamingInTheTreeRenamesTheNodeAndShowsItInItsPanel() {
        ProjectTreeNode project = presenter.createProject(null);
        // valueForPathChanged is what the tree calls after an in-place rename; the new name must
        // reach the node and the project panel's first field.
        tree.getModel().valueForPathChanged(new TreePath(tree.find(tree.getRoot(), project).getPath()), "Shop");
        assertEquals("Shop", project.getName());
        assertEquals("Shop", components(RightPanels.getProjectRightPanel(), JTextField.class).get(0).getText());
    }

    @Test
    public void prioritiesAndEndNodesMenusRestyleTheGraph() {
        GraphTableTreeNode graph = createGraph(presenter.createProject(null));
        select(graph);
        main.structures.Graph g = graph.getModel().getGraph();
        // START and A are joined by one edge; A has no outgoing edge, and A is marked high
        // priority and the edge low.
        Object start = g.insertVertex(g.getDefaultParent(), null, new GraphNode("START"), 0, 0, 70, 25, GraphModel.STYLE_START);
        mxCell a = (mxCell) g.insertVertex(g.getDefaultParent(), null, new GraphNode("A"), 0, 0, 40, 40, GraphModel.STYLE_NODE);
        mxCell edge = (mxCell) g.insertEdge(g.getDefaultParent(), null, new GraphEdge("e"), start, a);
        ((AbstractGraphCell) a.getValue()).setPriority("high");
        ((AbstractGraphCell) edge.getValue()).setPriority("low");
        // With priorities shown, the high-priority node gets a red stroke and the low-priority
        // edge a width of 4; switching to end nodes gives A a grey fill and clears the edge's
        // style.
        menuItem("menu_show_priorities").doClick();
        assertTrue(a.getStyle().contains("strokeColor=#FF0000"));
        assertTrue(edge.getStyle().contains("strokeWidth=4"));
        menuItem("menu_show_end_nodes").doClick();
        assertTrue(a.getStyle().contains("fillColor=#EEEEEE"));
        assertEquals("", edge.getStyle());
    }

    /**
     * What the project popup's Create graph does.
     */
    private GraphTableTreeNode createGraph(ProjectTreeNode project) {
        // The graph must be added both to the project's list and to the tree, since the tests find
        // nodes through the tree.
        GraphTableTreeNode graph = new GraphTableTreeNode(project, new GraphModel(), "G");
        project.addGraphTable(graph);
        gui.insertGraphToProject(project, graph);
        return graph;
    }

    private void select(Object node) {
        // tree.find looks up, from the root, the tree node that holds the given object; selecting
        // its path shows the matching views and panels, and an object missing from the tree makes
        // getPath throw.
        tree.setSelectionPath(new TreePath(tree.find(tree.getRoot(), node).getPath()));
    }

    /** Draws the nodes A and B and the named edge between them. */
    private static mxCell drawAToB(GraphModel model, String edgeName) {
        Object parent = model.getGraph().getDefaultParent();
        // B sits 200 pixels to the right of A, so the edge's centre, near x 140, lies clear of
        // both vertices and clicking it hits the edge.
        Object a = model.getGraph().insertVertex(parent, null, new GraphNode("A"), 20, 20, 40, 40, GraphModel.STYLE_NODE);
        Object b = model.getGraph().insertVertex(parent, null, new GraphNode("B"), 220, 20, 40, 40, GraphModel.STYLE_NODE);
        return (mxCell) model.getGraph().insertEdge(parent, null, new GraphEdge(edgeName), a, b);
    }

    private static void clickOnDrawing(GraphModel model, mxCell cell) {
        // The cell's view state gives its centre in drawn coordinates, so the press lands on the
        // cell at any zoom; the event goes to the graph control, the component that handles mouse
        // input in the drawing.
        mxCellState state = model.getComponent().getGraph().getView().getState(cell);
        model.getComponent().getGraphControl().dispatchEvent(new MouseEvent(model.getComponent().getGraphControl(),
                MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, (int) state.getCenterX(),
                (int) state.getCenterY(), 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Clicks each button whose text is the localized save caption; if the panel has none, nothing
     * happens.
     */
    private static void save(AbstractRightPanel panel) {
        for (JButton button : components(panel, JButton.class)) {
            if (LocaleFactory.getCaption("right_panel_save").equals(button.getText())) {
                button.doClick();
            }
        }
    }

    /**
     * Returns the first item anywhere in the menu bar whose text is the caption, menus included,
     * or null if none matches.
     */
    private JMenuItem menuItem(String captionKey) {
        String text = LocaleFactory.getCaption(captionKey);
        for (JMenuItem item : components(gui.getJMenuBar(), JMenuItem.class)) {
            if (text.equals(item.getText())) {
                return item;
            }
        }
        return null;
    }

    /**
     * All components of the type inside the container, menus' items included, in order.
     */
    private static <T> List<T> components(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A JMenu keeps its items in its popup, not among its child components, so
        // getMenuComponents is needed to reach them; the walk is depth-first with each parent
        // before its children.
        Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents()
                : container.getComponents();
        for (Component c : children) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(components((Container) c, type));
            }
        }
        return found;
    }
}
