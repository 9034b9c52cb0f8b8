/*
 * Shows a Swing tree of projects under a hidden root. Each project holds graph tables with their
 * test cases, CRUD matrices with their DC test cases, functions and entities, and every tree node
 * wraps a domain object as its user object. Each add method finds its parent with find, which
 * searches the whole tree for the matching user object, and skips adding when none is found.
 * addProjectBean builds a whole project subtree and then calls reloadTree, which records the
 * expanded rows, reloads the model and expands those paths again. A custom model stores renames on
 * the domain object, a renderer colours nodes and gives them icons by state, and an editor refuses
 * to rename some node kinds.
 */
package main.gui.impl;

import lanmevia.gui.projekttreenodes.CrudTreeNode;
import lanmevia.gui.projekttreenodes.DCTestCaseTreeNode;
import lanmevia.gui.projekttreenodes.EntitiesTreeNode;
import lanmevia.gui.projekttreenodes.FunctionsTreeNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import main.gui.ProjectTree;
import main.listeners.GraphChangeListner;
import main.listeners.TreeNodeChangeListener;
import main.structures.AbstractTreeNode;
import main.structures.impl.GraphTableTreeNode;
import main.structures.impl.ProjectTreeNode;
import main.structures.impl.TestCaseTreeNode;
import main.utils.Log;

public class ProjectTreeImpl extends JTree implements ProjectTree<JTree> {

	/**
	 * Hidden root whose user object is a String, not an AbstractTreeNode, which is why the
	 * renderer returns early for it.
	 */
	private DefaultMutableTreeNode root;
	/**
	 * Model that every add, remove and reload goes through, so the view hears about each structure
	 * change.
	 */
	private DefaultTreeModel myTreeModel;

	public ProjectTreeImpl() {
		root = new DefaultMutableTreeNode("Grafy");
		myTreeModel = new CustomizedDefaultTreeModel(root);
		setModel(myTreeModel);
		// Only one row can be selected, so getSelectedNode returns the single chosen node.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// With the root hidden, projects show as top-level rows, and setShowsRootHandles gives
		// them expand handles.
		setRootVisible(false);
		setEditable(true);
		// The editor is built before IconRenderer is installed, so getCellRenderer still returns
		// the default renderer at this point.
		setCellEditor(new NodeDecisionCellEditor(this, (DefaultTreeCellRenderer) getCellRenderer()));
		setCellRenderer(new IconRenderer());
		setShowsRootHandles(true);
	}

	private class CustomizedDefaultTreeModel extends DefaultTreeModel {

		public CustomizedDefaultTreeModel(TreeNode treeNode) {
			super(treeNode);
		}

		/**
		 * If the String were not swapped back for the domain object, the node's user object would
		 * become a bare String, and the AbstractTreeNode cast in the renderer would then fail.
		 */
		public void valueForPathChanged(TreePath path, Object newValue) {
			if (newValue instanceof String) {
				// A rename keeps the node's user object and only changes its name
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				if (node.getUserObject() instanceof AbstractTreeNode) {
					AbstractTreeNode userObject = (AbstractTreeNode) node.getUserObject();
					userObject.setName((String) newValue);
					newValue = userObject;
				}
			}
			super.valueForPathChanged(path, newValue);
		}
	}

	@Override
	public void addProjectBean(ProjectTreeNode project) {

		// The project node must be under root before the loops run, because every child add looks
		// up its parent with find.
		DefaultMutableTreeNode projectNode = new DefaultMutableTreeNode(project);
		root.add(projectNode);
		// Children are added with reload off, and a single reloadTree at the end refreshes the
		// whole tree once.
		for (GraphTableTreeNode g : project.getGraphTables()) {
			addGraphToProject(project, g, false);
			for (TestCaseTreeNode t : g.getTestCases()) {
				addTestCaseToGraph(g, t, false);
			}
		}
		for (CrudTreeNode c : project.getCrudMatrixes()) {
			addCrudToProject(project, c);
			for (DCTestCaseTreeNode dcTestCaseTreeNode : c.getDCTESTCases()) {
				addDCTestCaseToCrud(c, dcTestCaseTreeNode, false);
			}
		}
		for (FunctionsTreeNode f : project.getFunctions()) {
			addFunctionsToProject(project, f);
		}
		for (EntitiesTreeNode e : project.getEntities()) {
			addEntitiesToProject(project, e);
		}
		// Reloads the whole model once while keeping the user's expanded rows expanded.
		reloadTree();
	}

	@Override
	public void addGraphToProject(ProjectTreeNode project, GraphTableTreeNode graph) {
		addGraphToProject(project, graph, true);
	}

	@Override
	public void addGraphToProject(ProjectTreeNode project, GraphTableTreeNode graph, boolean reload) {
		// find searches from root, so the same ProjectTreeNode must already be in the tree, or the
		// graph is not added.
		DefaultMutableTreeNode projecToAdd = find(root, project);
		if (projecToAdd != null) {
			DefaultMutableTreeNode leafToAdd = new DefaultMutableTreeNode(graph);
			projecToAdd.add(leafToAdd);
			if (reload)
				myTreeModel.nodeStructureChanged(projecToAdd);
		}
	}

	@Override
	public void addTestCaseToGraph(GraphTableTreeNode graph, TestCaseTreeNode testCase) {
		addTestCaseToGraph(graph, testCase, true);
	}

	@Override
	public void addTestCaseToGraph(GraphTableTreeNode graph, TestCaseTreeNode testCase, boolean reload) {
		DefaultMutableTreeNode nodeToAdd = find(root, graph);
		if (nodeToAdd != null) {
			final DefaultMutableTreeNode node = nodeToAdd;
			// When the test case reports a change, the listener refreshes the graph's subtree, so
			// the test case row is drawn again with its current colour.
			testCase.addGraphChangeListener(new GraphChangeListner() {

				@Override
				public void onChange() {
					myTreeModel.nodeStructureChanged(node);
				}
			});

			DefaultMutableTreeNode leafToAdd = new DefaultMutableTreeNode(testCase);
			nodeToAdd.add(leafToAdd);
			if (reload)
				myTreeModel.nodeStructureChanged(nodeToAdd);
		}
	}

	@Override
	public void addDCTestCaseToCrud(CrudTreeNode crud, DCTestCaseTreeNode testCase) {
		addDCTestCaseToCrud(crud, testCase, true);
	}

	@Override
	public void addDCTestCaseToCrud(CrudTreeNode crud, DCTestCaseTreeNode testCase, boolean reload) {
		DefaultMutableTreeNode nodeToAdd = find(root, crud);
		if (nodeToAdd != null) {

			final DefaultMutableTreeNode node = new DefaultMutableTreeNode(testCase);

			// This listener refreshes the DC test case's own node, unlike the graph listener
			// above, which refreshes the parent.
			testCase.addTreeNodeChangeListener(new TreeNodeChangeListener() {

				@Override
				public void onNodeChange() {
					myTreeModel.nodeStructureChanged(node);

				}
			});
			nodeToAdd.add(node);
		}
		if (reload)
			myTreeModel.nodeStructureChanged(nodeToAdd);
	}

	@Override
	public void closeTreeNode(AbstractTreeNode toRemove) {
		DefaultMutableTreeNode nodeToRemove = find(root, toRemove);
		if (nodeToRemove != null) {
			myTreeModel.removeNodeFromParent(nodeToRemove);
			myTreeModel.nodeStructureChanged(nodeToRemove.getParent());
		}
	}

	@Override
	public void addCrudToProject(ProjectTreeNode project, CrudTreeNode crud) {
		addCrudToProject(project, crud, true);
	}

	@Override
	public void addCrudToProject(ProjectTreeNode project, CrudTreeNode crud, boolean reload) {
		DefaultMutableTreeNode projecToAdd = find(root, project);
		if (projecToAdd != null) {
			DefaultMutableTreeNode leafToAdd = new DefaultMutableTreeNode(crud);
			projecToAdd.add(leafToAdd);
			if (reload)
				myTreeModel.nodeStructureChanged(projecToAdd);
		}
	}

	@Override
	public void addFunctionsToProject(ProjectTreeNode project, FunctionsTreeNode ftn) {
		addFunctionsToProject(project, ftn, true);
	}

	@Override
	public void addFunctionsToProject(ProjectTreeNode project, FunctionsTreeNode ftn, boolean reload) {
		DefaultMutableTreeNode projecToAdd = find(root, project);
		if (projecToAdd != null) {
			DefaultMutableTreeNode leafToAdd = new DefaultMutableTreeNode(ftn);
			projecToAdd.add(leafToAdd);
			if (reload)
				myTreeModel.nodeStructureChanged(projecToAdd);
		}
	}

	@Override
	public void addEntitiesToProject(ProjectTreeNode project, EntitiesTreeNode etn) {
		addEntitiesToProject(project, etn, true);
	}

	@Override
	public void addEntitiesToProject(ProjectTreeNode project, EntitiesTreeNode etn, boolean reload) {
		DefaultMutableTreeNode projecToAdd = find(root, project);
		if (projecToAdd != null) {
			DefaultMutableTreeNode leafToAdd = new DefaultMutableTreeNode(etn);
			projecToAdd.add(leafToAdd);
			if (reload)
				myTreeModel.nodeStructureChanged(projecToAdd);
		}
	}

	/**
	 * Walks the tree depth-first in post-order, children before parents and root last, and returns
	 * the first node whose user object equals the argument, or null if none does. For example,
	 * with project P holding graph G holding test case T, the order is T, G, P, root. Where
	 * several nodes are equal, the one visited first is returned.
	 */
	public DefaultMutableTreeNode find(DefaultMutableTreeNode root, Object userObject) {
		@SuppressWarnings("unchecked")
		Enumeration<DefaultMutableTreeNode> e = root.depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = e.nextElement();
			if (node.getUserObject().equals(userObject)) {
				return node;
			}
		}
		return null;
	}

	@Override
	public void refreshNode(AbstractTreeNode n) {
		// The lookup only checks that the node is in the tree; the refresh itself reloads the
		// whole tree, not just this node.
		DefaultMutableTreeNode nodeToRefresh = find(root, n);
		if (nodeToRefresh != null) {
			reloadTree();
		}
	}

	/**
	 * DefaultTreeModel.reload collapses everything below the root, so the expanded paths are saved
	 * first and expanded again afterwards. For example, with one project and one of its graphs
	 * open, both paths are saved and reopened.
	 */
	private void reloadTree() {

		PathMemento memento = createPathMemento();
		myTreeModel.reload();
		loadPaths(memento.getState());
	}

	/**
	 * Carries the list of expanded paths from savePaths to loadPaths.
	 */
	private class PathMemento {
		private List<TreePath> path;

		public PathMemento(List<TreePath> path) {
			this.path = path;
		}

		List<TreePath> getState() {
			return path;
		}

		void setState(List<TreePath> p) {
			path = p;
		}
	}

	public PathMemento createPathMemento() {
		return new PathMemento(savePaths());
	}

	protected List<TreePath> savePaths() {
		List<TreePath> v = new ArrayList<>();
		// getRowCount counts visible rows only, so expanded nodes under a collapsed parent are not
		// saved.
		for (int i = 0; i < getRowCount(); i++) {
			if (isExpanded(i)) {
				v.add(getPathForRow(i));
			}
		}
		return v;
	}

	public void loadPaths(List<TreePath> paths) {
		// Paths come in row order from top to bottom, so each parent is expanded before its
		// children.
		for (int i = 0; i < paths.size(); ++i) {
			expandPath(paths.get(i));
		}
	}

	@SuppressWarnings("serial")
	private class IconRenderer extends DefaultTreeCellRenderer {

		/**
		 * Slots 0, 1 and 2 hold the project, graph and test case icons.
		 */
		private ImageIcon[] icons;
		/**
		 * Set when any icon slot is empty; then no node gets a custom icon.
		 */
		private boolean dataInterrupted;
		public final Color darkGreen = new Color(0, 84, 40);
		public final Color darkBrown = new Color(95, 20, 25);
		public final Color lightBlue = new Color(180, 230, 250);

		public IconRenderer() {
			icons = new ImageIcon[3];

			icons[0] = new ImageIcon(getClass().getClassLoader().getResource("images/project_icon.png"));
			icons[1] = new ImageIcon(getClass().getClassLoader().getResource("images/graph_icon.png"));
			icons[2] = new ImageIcon(getClass().getClassLoader().getResource("images/test_case_icon.png"));
			dataInterrupted = false;

			for (int i = 0; i < icons.length; i++) {
				if (icons[i] != null) {
					// Each icon is scaled to 18 by 18 pixels to fit a tree row.
					icons[i] = new ImageIcon(icons[i].getImage().getScaledInstance(18, 18, Image.SCALE_DEFAULT));
				} else {
					dataInterrupted = true;
				}
			}

			// Selected rows get black text on light blue with a white border.
			setTextSelectionColor(Color.BLACK);
			setBackgroundSelectionColor(lightBlue);
			setBorderSelectionColor(Color.WHITE);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			// The root's user object is a String, so the AbstractTreeNode cast below would fail on
			// it.
			if (value.equals(root))
				return this;
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			AbstractTreeNode nodeInfo = (AbstractTreeNode) node.getUserObject();
			// The three checks run in order and each sets the foreground, so a node that matches
			// more than one takes the colour of the last match. Unsaved projects are blue, and
			// both DC test cases that are not actual and test cases whose graph changed are red.
			if (nodeInfo.isProjectBean()) {
				if (!((ProjectTreeNode) nodeInfo).isSaved()) {
					setForeground(Color.BLUE);
					Log.msg(node.getUserObject().getClass());
				} else {
					setForeground(Color.BLACK);
				}
			}
			if (nodeInfo.isDCTestSituation()) {
				if (!((DCTestCaseTreeNode) nodeInfo).isActual()) {
					setForeground(Color.RED);
				} else {
					setForeground(Color.BLACK);
				}
			}
			if (nodeInfo.isTestSituation()) {
				if (((TestCaseTreeNode) nodeInfo).isGraphChanged()) {
					setForeground(Color.RED);
				} else {
					setForeground(Color.BLACK);
				}
			}

			// Nodes of none of the three kinds keep the icon set by the superclass call.
			if (!dataInterrupted) {
				if (nodeInfo.isProjectBean())
					setIcon(icons[0]);
				else if (nodeInfo.isGraphTableBean())
					setIcon(icons[1]);
				else if (nodeInfo.isTestSituation())
					setIcon(icons[2]);
			}
			return this;
		}
	}

	@Override
	public DefaultMutableTreeNode getRoot() {
		return root;
	}

	@SuppressWarnings("serial")
	private class NodeDecisionCellEditor extends DefaultTreeCellEditor {

		public NodeDecisionCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
			super(tree, renderer);
		}

		@Override
		public boolean isCellEditable(EventObject e) {
			// Renaming is refused for nodes whose user object is a FunctionsTreeNode,
			// EntitiesTreeNode or CrudTreeNode. The superclass check runs first, and each type
			// test reads the node at lastPath.
			return super.isCellEditable(e)
					&& !(((DefaultMutableTreeNode) lastPath.getLastPathComponent())
							.getUserObject() instanceof FunctionsTreeNode)
					&& !(((DefaultMutableTreeNode) lastPath.getLastPathComponent())
							.getUserObject() instanceof EntitiesTreeNode)
					&& !(((DefaultMutableTreeNode) lastPath.getLastPathComponent())
							.getUserObject() instanceof CrudTreeNode);
		};

	}

	@Override
	public JTree getVisualComponent() {
		return this;
	}

	@Override
	public DefaultMutableTreeNode getSelectedNode() {
		// Returns null when nothing is selected.
		return (DefaultMutableTreeNode) getLastSelectedPathComponent();
	}

	@Override
	public TreePath getTreePathByMouseCoordinates(int x, int y) {
		// getRowForLocation gives -1 when the point is not on any row, so a click on empty space
		// returns null.
		int selRow = getRowForLocation(x, y);
		if (selRow == -1)
			return null;
		return getPathForLocation(x, y);
	}

}
