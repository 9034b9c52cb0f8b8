/*
 * Drives the project tree: it builds one context menu per node kind, routes mouse presses, edits
 * and selection changes, and creates projects, graphs and decision-coverage test case nodes. The
 * current selection is held in a single ProjectNode record. Popup actions, right-panel save
 * buttons and the public getters all read from that record, so a node must be recorded by
 * changeSelectedNode or the mouse handler before those actions run. Most menu items only forward
 * the event to the main presenter, which does the import, export or save work. New project and
 * graph names are drawn from NameGenerator until one is found that no tree node already shows.
 */
package subfunctions.controllers;

import configuration.ConfigurationFactory;

import lanmevia.gui.dialogs.DCTCasesDialog;
import lanmevia.gui.projekttreenodes.CrudTreeNode;
import lanmevia.gui.projekttreenodes.DCTestCaseTreeNode;
import lanmevia.gui.projekttreenodes.EntitiesTreeNode;
import lanmevia.gui.projekttreenodes.FunctionsTreeNode;
import lanmevia.utils.CrudUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import locale.LocaleFactory;

import main.controllers.MainGuiPresenter;
import main.gui.ProjectTree;
import main.gui.rightpanel.RightPanels;
import main.others.NameGenerator;
import main.states.TransferableNode;
import main.states.TransferableStart;
import main.structures.AbstractTreeNode;
import main.structures.impl.GraphTableTreeNode;
import main.structures.impl.ProjectTreeNode;
import main.structures.impl.TestCaseTreeNode;

import model.GraphModel;

public class ProjectPresenter {
	private MainGuiPresenter parent;

	/**
	 * The one shared record of what is selected. Its references survive later selections of other
	 * kinds; only its kind flags are reset each time.
	 */
	private ProjectNode actualNode;


	private ProjectTree projectsTree;

	/**
	 * The four popups are built once in initGui and reused for every click; showing one only
	 * places it at the pointer.
	 */
	private JPopupMenu projectPopup;


	private JPopupMenu graphPopup;
	private JPopupMenu testCasePopup;
	private JPopupMenu crudPopup;

	public ProjectPresenter(MainGuiPresenter p) {
		super();
		parent = p;

		// The tree is taken from the GUI once, so parent.getGui() must already return a built GUI
		// when this constructor runs.
		projectsTree = parent.getGui().getProjectsTree();

		// A fresh record starts with every reference null and every kind flag false.
		actualNode = new ProjectNode();
		initGui();
		initRightPanelsActions();
	}

	public ProjectNode getActualNode() {
		return actualNode;
	}

	private void initRightPanelsActions() {
		// All four save buttons follow the same steps: copy the panel's fields into the selected
		// node, repaint that node in the tree, then mark the owning project unsaved. The project
		// comes from the record, which setActualGraph, setActualTestCase and setActualCrud fill
		// from the node's parent, so it is normally the project of the node just edited.
		RightPanels.getProjectRightPanel().setSaveButtonAction(new AbstractAction(LocaleFactory.getCaption("right_panel_save")){

			@Override
			public void actionPerformed(ActionEvent e) {
				actualNode.getActualProject().setFields(RightPanels.getProjectRightPanel().getFields());
				projectsTree.refreshNode(actualNode.getActualProject());
				getActualProject().setSaved(false);

			}

		});
		RightPanels.getGraphTableRightPanel().setSaveButtonAction(new AbstractAction(LocaleFactory.getCaption("right_panel_save")){

			@Override
			public void actionPerformed(ActionEvent e) {
				actualNode.getActualGraph().setFields(RightPanels.getGraphTableRightPanel().getFields());
				projectsTree.refreshNode(actualNode.getActualGraph());
				getActualProject().setSaved(false);

			}

		});
		RightPanels.getTestCaseRightPanel().setSaveButtonAction(new AbstractAction(LocaleFactory.getCaption("right_panel_save")){

			@Override
			public void actionPerformed(ActionEvent e) {
				actualNode.getActualTestCase().setFields(RightPanels.getTestCaseRightPanel().getFields());
				projectsTree.refreshNode(actualNode.getActualTestCase());
				getActualProject().setSaved(false);

			}

		});
		RightPanels.getCrudRightPanel().setSaveButtonAction(new AbstractAction(LocaleFactory.getCaption("right_panel_save")){

			@Override
			public void actionPerformed(ActionEvent e) {
				actualNode.getActualCrud().setFields(RightPanels.getCrudRightPanel().getFields());
				projectsTree.refreshNode(actualNode.getActualCrud());
				getActualProject().setSaved(false);
			}

		});
	}

	private void initGui() {
		projectPopup = new JPopupMenu();
		// Builds a graph with an empty GraphModel under the selected project. It is added to the
		// project's model first and then inserted into the GUI tree.
		addJMenuItem(projectPopup, new JMenuItem(LocaleFactory.getCaption("project_tree_create_graph")), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ProjectTreeNode project = getActualProject();
				String newGraphName = NameGenerator.getNextGraphName();

				// The name list is a snapshot taken once; nothing added to the tree during the
				// loop is in it.
				ArrayList<String> allTreeNodeNames = getAllTreeNodeNames();

				// Passes repeat until one full pass finds no match. For example, if the generator
				// first yields A and then B, and A is already a node name, the first pass flags A
				// and swaps in B. Entries after that point in the same pass are compared with B,
				// and a second pass confirms B.
				boolean newNameUnique = false;
				while (newNameUnique != true) {
					newNameUnique = true;
					for (int i=0; i<allTreeNodeNames.size(); i++) {
						if (allTreeNodeNames.get(i).compareTo(newGraphName) == 0) {

							newNameUnique = false;

							newGraphName = NameGenerator.getNextGraphName();
						}
					}
				}

				GraphTableTreeNode graph = new GraphTableTreeNode(project,
						new GraphModel(),
						newGraphName);
				project.addGraphTable(graph);
				parent.getGui().insertGraphToProject(project, graph);

			}

		});
		projectPopup.addSeparator();
		// Import, export and save items carry no logic of their own; the main presenter decides
		// what the event acts on.
		addJMenuItem(projectPopup, new JMenuItem(LocaleFactory.getCaption("project_tree_import_graph_XML")), new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e){
				parent.graphImportActionPerformed(e);
			}

		});
		addJMenuItem(projectPopup, new JMenuItem(LocaleFactory.getCaption("project_tree_import_graph_CSV")), new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e){
				parent.graphImportCSVactionPerformed(e);
			}

		});
		projectPopup.addSeparator();
		addJMenuItem(projectPopup, new JMenuItem(LocaleFactory.getCaption("project_tree_save_project")), new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e){
				parent.saveProjectActionPerformed(e);
			}

		});
		projectPopup.addSeparator();
		addJMenuItem(projectPopup, new JMenuItem(LocaleFactory.getCaption("project_tree_close_project")), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// With confirmation enabled, a result other than YES keeps the project open.
				boolean close = true;
				if (ConfigurationFactory.getConfirmProjectClose()){
					if (JOptionPane.showConfirmDialog(null, LocaleFactory.getCaption("confirm_close_project_caption"),
							LocaleFactory.getCaption("confirm_close_project"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) close = false;
				}

				if (close) {
					// The project is taken before closeProject runs, because closing clears the
					// record's project reference.
					ProjectTreeNode project = getActualProject();
					// If the project is unsaved, answering OK saves it first. Any other
					// answer still closes the project without saving.
					if (!project.isSaved()) {
						int result = JOptionPane.showConfirmDialog(null, LocaleFactory.getCaption("project_is_not_saved_do_you_want_to_save_it"), LocaleFactory.getCaption("question_save_the_project"),
								JOptionPane.OK_CANCEL_OPTION);
						if (result == JOptionPane.OK_OPTION) {
							parent.saveProjectActionPerformed(e);
						}

					}
					// Reached after either answer to the save question, so an unsaved project is
					// closed whether or not it was saved.
					closeProject(project);
				}
			}
		});
		/*..............................GRAPH....................................................*/

		graphPopup = new JPopupMenu();
		addJMenuItem(graphPopup, new JMenuItem(LocaleFactory.getCaption("project_tree_export_graph_xml")), new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e){
				parent.graphExportXMLactionPerformed(e);
			}

		});
		addJMenuItem(graphPopup, new JMenuItem(LocaleFactory.getCaption("project_tree_export_graph_csv")), new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e){
				parent.graphExportCSVactionPerformed(e);
			}

		});
		addJMenuItem(graphPopup, new JMenuItem(LocaleFactory.getCaption("project_tree_export_graph_json")), new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e){
				parent.graphExportJSONactionPerformed(e);
			}

		});

		graphPopup.addSeparator();
		addJMenuItem(graphPopup, new JMenuItem(LocaleFactory.getCaption("project_tree_auto_arrange_graph")), new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e){
				parent.layoutGraph();
			}

		});
		graphPopup.addSeparator();
		addJMenuItem(graphPopup, new JMenuItem(LocaleFactory.getCaption("project_tree_clear_graph_content")), new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e){
				parent.RemoveAllCellsActionPerformed(e);
			}

		});
		addJMenuItem(graphPopup, new JMenuItem(LocaleFactory.getCaption("project_tree_delete_graph")), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean delete = true;
				if (ConfigurationFactory.getConfirmGraphDelete()){
				if (JOptionPane.showConfirmDialog(null, LocaleFactory.getCaption("confirm_graph_delete_caption"),
							LocaleFactory.getCaption("confirm_graph_delete"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) delete = false;
				}

				if (delete) {
					// The graph is held in a local because closeGraph nulls the record's graph.
					// The record's project is kept, since setActualGraph(null) leaves
					// actualProject unchanged, so the next line still finds the owner.
					GraphTableTreeNode g = getActualGraph();
					closeGraph(g);
					getActualProject().removeGraphTable(g);
				}
			}
		});

		/*....................................TEST CASES.............................................*/
		testCasePopup = new JPopupMenu();
		addJMenuItem(testCasePopup, new JMenuItem(LocaleFactory.getCaption("project_tree_export_test_cases_xml")), new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				parent.testCaseExportXMLactionPerformed(e);
			}

		});
		addJMenuItem(testCasePopup, new JMenuItem(LocaleFactory.getCaption("project_tree_export_test_cases_csv")), new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				parent.testCaseExportCSVactionPerformed(e);
			}

		});
		addJMenuItem(testCasePopup, new JMenuItem(LocaleFactory.getCaption("project_tree_export_test_cases_json")), new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				parent.testCaseExportJSONactionPerformed(e);
			}

		});
		testCasePopup.addSeparator();
		addJMenuItem(testCasePopup, new JMenuItem(LocaleFactory.getCaption("project_tree_delete_test_cases")), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean delete = true;
				if (ConfigurationFactory.getConfirmTestCasesDelete()){
				if (JOptionPane.showConfirmDialog(null, LocaleFactory.getCaption("confirm_test_cases_delete_caption"),
							LocaleFactory.getCaption("confirm_test_cases_delete"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) delete = false;
				}
				if (delete) {
					// As with graphs, the test case is held first. setActualTestCase(null) leaves
					// the record's graph in place, so getActualGraph still returns the owning
					// graph on the next line.
					TestCaseTreeNode t = getActualTestCase();
					closeTestCase(t);
					getActualGraph().removeTestCase(t);
				}
			}
		});

		/*...................................CRUD MATRIX............................*/
		crudPopup = new JPopupMenu();
		// The CRUD item labels are fixed strings rather than LocaleFactory captions, so they stay
		// the same in every locale.
		addJMenuItem(crudPopup, new JMenuItem("export CRUD as XML"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				parent.exportCrudAsXML(e);
			}

		});
		addJMenuItem(crudPopup, new JMenuItem("export CRUD as technical CSV"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The boolean chooses the CSV form: true for the technical form and false for the
				// visual one, matching the item labels. The two import items below use the same
				// convention.
				parent.exportCrudAsCSV(e,true);
			}

		});
		addJMenuItem(crudPopup, new JMenuItem("export CRUD as visual CSV"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				parent.exportCrudAsCSV(e,false);
			}

		});
		addJMenuItem(crudPopup, new JMenuItem("export CRUD as HTML"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				parent.exportCrudAsHTML(e);
			}

		});
		crudPopup.addSeparator();
		addJMenuItem(crudPopup, new JMenuItem("import CRUD from XML"), new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				parent.importCrudFromXml();
			}

		});
		addJMenuItem(crudPopup, new JMenuItem("import CRUD from technical CSV"), new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				parent.importCrudFromCSV(true);
			}

		});
		addJMenuItem(crudPopup, new JMenuItem("import CRUD from visual CSV"), new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				parent.importCrudFromCSV(false);
			}

		});





	}

	/**
	 * Items appear in the order initGui adds them, with separators placed between calls.
	 */
	private void addJMenuItem(JPopupMenu popup, JMenuItem menuItem, ActionListener listener) {
		menuItem.addActionListener(listener);
		popup.add(menuItem);
	}

	public void showProjectPopUpMenu(MouseEvent e) {
		// The menu is placed at the click point, relative to the component that received the
		// event.
		projectPopup.show(e.getComponent(), e.getX(), e.getY());
	}

	public void showGraphPopUpMenu(MouseEvent e) {
		graphPopup.show(e.getComponent(), e.getX(), e.getY());
	}

	public void showTestCasePopUpMenu(MouseEvent e) {
		testCasePopup.show(e.getComponent(), e.getX(), e.getY());
	}

	public void showCrudPopUpMenu(MouseEvent e) {
		crudPopup.show(e.getComponent(), e.getX(), e.getY());
	}

	public void mousePressedOnProjectTree(MouseEvent e) {

		// A press on empty space gives no path and is ignored.
		TreePath selPath = projectsTree.getTreePathByMouseCoordinates(e.getX(), e.getY());
		if (selPath == null) return;
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selPath.getLastPathComponent();
		// The clicked row becomes the tree's selection before any menu or table opens.
		projectsTree.setSelectionPath(selPath);
		// Every user object in the tree must be an AbstractTreeNode; any other type fails this
		// cast.
		AbstractTreeNode nodeInfo = (AbstractTreeNode) selectedNode.getUserObject();

		// The first matching kind picks the menu. Nodes of the other kinds, such as functions,
		// entities or decision-coverage test cases, get no menu.
		if (SwingUtilities.isRightMouseButton(e)) {

			if (nodeInfo.isProjectBean()) {
				showProjectPopUpMenu(e);
			} else if (nodeInfo.isGraphTableBean()) {
				showGraphPopUpMenu(e);
			} else if (nodeInfo.isTestSituation()) {
				showTestCasePopUpMenu(e);
			} else if (nodeInfo.isCrudBean()) {
				showCrudPopUpMenu(e);
			}
		} else if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
			if (nodeInfo.isTestSituation()) {
				TestCaseTreeNode actualTestCase = (TestCaseTreeNode) nodeInfo;
				actualNode.setActualTestCase(actualTestCase);
				// The test case is recorded first. Opening its table also needs a graph model
				// loaded in the main presenter; without one, a message is shown and nothing opens.
				if (parent.getModel() == null) {
					JOptionPane.showMessageDialog(parent.getGui(),
							LocaleFactory.getCaption("select_graph_from_which_this_test_case_has_been_generated"),
							LocaleFactory.getCaption("wrong_selection"),
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// Each double-click creates a new presenter and table for the test case.
				TestCasePresenter p = new TestCasePresenter(parent, actualTestCase);

				p.showTable(actualTestCase.getName());
			}
			// This is a separate check rather than an else branch, so it runs after the test case
			// branch.
			if(nodeInfo.isDCTestSituation())
			{
				DCTestCaseTreeNode node = (DCTestCaseTreeNode)nodeInfo;

				new DCTCasesDialog(node.getName(), node.getTestCases());
			}
		}

	}

	public void nodeEdited(TreeModelEvent e) {

		// For a change to child nodes, the event path ends at their parent and the first child
		// index names the edited node. If the event has no child indices, the NullPointerException
		// is caught and the path's last component itself is used.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getTreePath().getLastPathComponent();

		try {

			int index = e.getChildIndices()[0];
			node = (DefaultMutableTreeNode) node.getChildAt(index);
		} catch (NullPointerException f) {

		}

		setNewValueForNode(node);
	}

	public void nodeSelectionChanged() {
		// Selection changes are forwarded to the main presenter rather than handled here.
		DefaultMutableTreeNode node = projectsTree.getSelectedNode();
		parent.changeSelectedNode(node);
	}

	/**
	 * The checks run in a fixed order and the first matching kind returns. Each branch records the
	 * node, which also sets its parent project in the record, and then swaps the right panel
	 * and/or the project view.
	 */
	public void changeSelectedNode(DefaultMutableTreeNode selectedNode) {
		Object o = selectedNode.getUserObject();
		AbstractTreeNode node = (AbstractTreeNode) o;
		System.out.println("Choosen node " + node.getName());
		if (node.isTestSituation()) {
			TestCaseTreeNode actualTestCase = (TestCaseTreeNode) o;
			actualNode.setActualTestCase(actualTestCase);
			// Selecting a test case changes only the right panel, not the project view.
			parent.getGui().changeRightPanel(actualTestCase, RightPanels.getTestCaseRightPanel());
			return;
		}
		if (node.isProjectBean()) {
			actualNode.setActualProject((ProjectTreeNode) o);
			parent.getGui().changeRightPanel(actualNode.getActualProject(), RightPanels.getProjectRightPanel());
			return;
		}
		if (node.isCrudBean()) {
			System.out.println("crud is choosen");
			actualNode.setActualCrud((CrudTreeNode) o);
			// For the CRUD, functions and entities nodes, the project view is switched before the
			// right panel.
			changeProjectView((CrudTreeNode) o);
			parent.getGui().changeRightPanel(actualNode.getActualCrud(), RightPanels.getCrudRightPanel());
			return;
		}
		if (node.isFunctionList()) {
			System.out.println("functions is choosen");
			actualNode.setActualFunctions((FunctionsTreeNode) o);
			changeProjectView((FunctionsTreeNode) o);
			parent.getGui().changeToDefaultRightPanel();
			return;
		}
		if (node.isEntityList()) {
			System.out.println("entities is choosen");
			actualNode.setActualEntities((EntitiesTreeNode) o);
			changeProjectView((EntitiesTreeNode) o);
			parent.getGui().changeToDefaultRightPanel();
			return;
		}
		// Selecting a decision-coverage test case leaves the record and the panels as they were.
		if (node.isDCTestSituation()) {
			System.out.println("dct test case is choosen");
			return;
		}

		if (node.isGraphTableBean()) {
			GraphTableTreeNode graph = (GraphTableTreeNode) o;
			actualNode.setActualGraph(graph);
			// For a graph, the right panel is changed first and then the view, which also fills
			// the drag palette.
			parent.getGui().changeRightPanel(graph, RightPanels.getGraphTableRightPanel());
			changeProjectView(graph);
		}

	}

	private void changeProjectView(GraphTableTreeNode graph) {
		if (graph != null) {
			parent.getGui().changeProjectView(graph);
			// Two palette entries are registered by caption. The start entry is bound to this
			// graph's model, so the palette must be set again whenever another graph is shown.
			parent.getGui().setTransferableCellStateForEntryName(new TransferableNode(), LocaleFactory.getCaption("graph_structure_node"));
			parent.getGui().setTransferableCellStateForEntryName(new TransferableStart(graph.getModel()), LocaleFactory.getCaption("graph_structure_start"));
		}
	}

	private void changeProjectView(CrudTreeNode ctn) {

		if (ctn != null) {
			parent.getGui().changeProjectView(ctn);
		}

	}

	private void changeProjectView(FunctionsTreeNode ftn) {

		if (ftn != null) {
			parent.getGui().changeProjectView(ftn);

		}

	}

	private void changeProjectView(EntitiesTreeNode etn) {

		if (etn != null) {
			parent.getGui().changeProjectView(etn);
		}

	}

	public void closeProject(ProjectTreeNode pb) {
		// The GUI removes the node first; then the record's reference is cleared and only the
		// matching kind flag is set.
		parent.getGui().closeProject(pb);
		setActualProject(null);
	}

	public void closeGraph(GraphTableTreeNode graph) {
		parent.getGui().closeGraph(graph);
		setActualGraphTable(null);
	}

	public void closeTestCase(TestCaseTreeNode test) {
		parent.getGui().closeTestCase(test);
		setActualTestCase(null);
	}

	/**
	 * Picks a unique project name the same way graph creation does, then builds the project with
	 * its three fixed children: CRUD matrix, Functions and Entities.
	 */
	public ProjectTreeNode createAndInsertProject() {
		String newProjectName = NameGenerator.getNextProjectName();
		boolean newNameUnique = false;
		ArrayList<String> allTreeNodeNames = getAllTreeNodeNames();
		while (newNameUnique != true) {
			newNameUnique = true;
			for (int i=0; i<allTreeNodeNames.size(); i++) {
				if (allTreeNodeNames.get(i).compareTo(newProjectName) == 0) {
					newNameUnique = false;
					newProjectName = NameGenerator.getNextProjectName();
				}
			}
		}
		ProjectTreeNode pb = new ProjectTreeNode(newProjectName);
		CrudTreeNode crud = new CrudTreeNode(pb, "Crud matrix", parent.getGui());
		// Functions and Entities are both given the crud object of the new CRUD table, so all
		// three children work on the same matrix.
		FunctionsTreeNode fn = new FunctionsTreeNode(pb, "Functions", crud.getCrudTable().getCrud(),
				parent.getGui());
		EntitiesTreeNode en = new EntitiesTreeNode(pb, "Entities", crud.getCrudTable().getCrud(),
				parent.getGui());

		// The project goes into the GUI before its children. Each child is added to the project's
		// model and then inserted under the project in the GUI.
		parent.getGui().insertProject(pb);
		pb.addCrud(crud);
		pb.addFunctions(fn);
		pb.addEntities(en);
		parent.getGui().insertCrudToProject(pb, crud);
		parent.getGui().insertFunctionsToProject(pb, fn);
		parent.getGui().insertEntitiesToProject(pb, en);

		return pb;

	}

	public void setNewValueForNode(DefaultMutableTreeNode newNode) {
		// The tree node's own user object is passed as the node, so the inner method stores it
		// back and shows the right panel for its panel id.
		actualNode.setNewValueForNode((AbstractTreeNode) newNode.getUserObject(), newNode);
	}

	private void setActualProject(ProjectTreeNode project) {
		actualNode.setActualProject(project);
	}

	private void setActualGraphTable(GraphTableTreeNode graph) {
		actualNode.setActualGraph(graph);
	}

	private void setActualTestCase(TestCaseTreeNode test) {
		actualNode.setActualTestCase(test);
	}

	public GraphTableTreeNode getActualGraph() {
		// Reads the record's field directly; it gives the same value as getActualGraph on the
		// record.
		return actualNode.actualGraph;
	}

	public String getActualProjectName() {
		return actualNode.getActualProject().getName();
	}

	/**
	 * Walks every tree node in preorder, root included, and collects String.valueOf of each user
	 * object. A null user object becomes the text "null", and repeated names are kept.
	 */
	public ArrayList<String> getAllTreeNodeNames(){
		ArrayList<String> nodeNames = new ArrayList<String>();

		Enumeration<?> enumer = projectsTree.getRoot().preorderEnumeration();

		while (enumer.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumer.nextElement();
			String nodeValue = String.valueOf(node.getUserObject());

			while (node.getParent() != null) {
				node = (DefaultMutableTreeNode) node.getParent();
			}
			nodeNames.add(nodeValue);
		}

		return nodeNames;
	}

	public ProjectTreeNode getActualProject() {
		return actualNode.getActualProject();
	}

	public CrudTreeNode getActualCrud() {
		return actualNode.getActualCrud();
	}

	public TestCaseTreeNode getActualTestCase() {
		return actualNode.getActualTestCase();
	}

	/**
	 * @return true jezeli ktorykolwiek projekt ma niezapisane zmiany
	 */
	public boolean isAnyOfTheProjectsNotSaved(){

		// Every root child is checked; the loop does not stop at the first unsaved project.
		boolean anyOfTheProjectsNotSaved = false;

		// Every project of the tree is asked, not only the selected one.
		Enumeration<?> projects = projectsTree.getRoot().children();
		while (projects.hasMoreElements()) {
			// Every child of the root must hold a ProjectTreeNode or null; a null is skipped, and
			// any other type fails the cast.
			ProjectTreeNode project = (ProjectTreeNode) ((DefaultMutableTreeNode) projects.nextElement()).getUserObject();
			if(project != null && !project.isSaved()){
				anyOfTheProjectsNotSaved = true;
			}
		}

		return anyOfTheProjectsNotSaved;
	}

	/**
	 * Holds the selected node of each kind together with kind flags. Setting a node of one kind
	 * does not clear the references of the other kinds.
	 */
	private final class ProjectNode {

		private GraphTableTreeNode actualGraph;
		private ProjectTreeNode actualProject;
		private TestCaseTreeNode actualTestCase;
		private CrudTreeNode actualCrud;
		private FunctionsTreeNode actualFunctions;
		private EntitiesTreeNode actualEntities;

		// flagi rodzaju obecnie zaznaczonego wezla
		private boolean project;

		private boolean graph;
		private boolean testCase;
		private boolean crud;
		private boolean functions;
		private boolean entities;

		public ProjectNode() {
			nullBooleans();
		}

		/**
		 * The name is copied from the tree node's current user object onto the node, the node is
		 * stored back as that user object, and the right panel chosen by the node's panel id is
		 * shown.
		 */
		private void setNewValueForNode(AbstractTreeNode node, DefaultMutableTreeNode newNode) {
			node.setName(((AbstractTreeNode)newNode.getUserObject()).getName());
			newNode.setUserObject(node);
			parent.getGui().changeRightPanel(node, RightPanels.getRightPanelById(node.getPanelId()));
		}

		/**
		 * Resets all six kind flags; each flag setter calls this first, so at most one flag is
		 * true at a time.
		 */
		private void nullBooleans() {
			entities = false;
			functions = false;
			crud = false;
			testCase = false;
			graph = false;
			project = false;
		}

		public GraphTableTreeNode getActualGraph() {
			return actualGraph;
		}

		/**
		 * A non-null graph makes its parent the selected project and gets a fresh cells-removed
		 * action, which passes -150 to showRightPanel. A null graph leaves the project as it was.
		 */
		public void setActualGraph(GraphTableTreeNode actualGraph) {
			this.actualGraph = actualGraph;
			if (actualGraph != null) {
				actualProject = actualGraph.getParent();
				this.actualGraph.setCellsRemovedAction(new AbstractAction() {

					@Override
					public void actionPerformed(ActionEvent e) {
						parent.getGui().showRightPanel(-150);

					}

				});
			}
			setGraph(true);
		}

		public ProjectTreeNode getActualProject() {
			return actualProject;
		}

		/**
		 * Sets only the project reference and flag; the graph, test case and CRUD references from
		 * earlier selections remain.
		 */
		public void setActualProject(ProjectTreeNode actualProject) {
			this.actualProject = actualProject;
			setProject(true);
		}

		public TestCaseTreeNode getActualTestCase() {
			return actualTestCase;
		}

		/**
		 * The graph and its project are taken from the test case's parent, only when that parent
		 * is non-null.
		 */
		public void setActualTestCase(TestCaseTreeNode actualTestCase) {
			this.actualTestCase = actualTestCase;
			if (actualTestCase != null) {
				if (actualTestCase.getParent() != null) {
					actualGraph = actualTestCase.getParent();
					actualProject = actualGraph.getParent();
				}
			}
			setTestCase(true);
		}

		public boolean isProject() {
			return project;
		}

		/**
		 * Passing false leaves every flag false, because the reset runs before the assignment.
		 */
		public void setProject(boolean project) {
			nullBooleans();
			this.project = project;
		}

		public boolean isGraph() {
			return graph;
		}

		public void setGraph(boolean graph) {
			nullBooleans();
			this.graph = graph;
		}

		public boolean isTestCase() {
			return testCase;
		}

		public void setTestCase(boolean testCase) {
			nullBooleans();
			this.testCase = testCase;
		}

		public CrudTreeNode getActualCrud() {
			return actualCrud;
		}

		/**
		 * A non-null CRUD makes its parent the selected project; a null one leaves the project
		 * unchanged.
		 */
		public void setActualCrud(CrudTreeNode actualCrud) {
			nullBooleans();
			this.actualCrud = actualCrud;
			if (actualCrud != null) {
				actualProject = actualCrud.getParent();
			}
			setCrud(true);
		}

		public boolean isCrud() {
			return crud;
		}

		public void setCrud(boolean crud) {
			nullBooleans();
			this.crud = crud;
		}

		/**
		 * A non-null functions node makes its parent the selected project.
		 */
		public void setActualFunctions(FunctionsTreeNode actualFunctions) {
			nullBooleans();
			this.actualFunctions = actualFunctions;
			if (actualFunctions != null) {
				actualProject = actualFunctions.getParent();
			}
			setFunctions(true);
		}

		public boolean isFunctions() {
			return functions;
		}

		public void setFunctions(boolean functions) {
			nullBooleans();
			this.functions = functions;
		}

		/**
		 * A non-null entities node makes its parent the selected project, in the same way as the
		 * functions setter.
		 */
		public void setActualEntities(EntitiesTreeNode actualEntities) {
			nullBooleans();
			this.actualEntities = actualEntities;
			if (actualEntities != null) {
				actualProject = actualEntities.getParent();
			}
			setFunctions(true);
		}

	}

	/**
	 * tworzy nodea w drzewie projektow
	 * na ktorym bedzie zawarta tabela decision coverage table
	 */
	public void createDCTestCaseNode(CrudTreeNode ctn, Map<String, List<String>> testSteps, String level)
	{

		// The name is the crud's next test case name, a comma and space, then the level. A next
		// name N with level L gives "N, L".
		DCTestCaseTreeNode dcTestCaseTreeNode = new DCTestCaseTreeNode(CrudUtils.getNextTestCaseName(ctn.getCrudTable().getCrud())+", "+level, testSteps);

		// The node is registered as a listener on the CRUD's crud object, so it is told of changes
		// to that matrix.
		ctn.getCrudTable().getCrud().addListener(dcTestCaseTreeNode);

		// The node is added to the tree under the CRUD node first, then to the CRUD node's own
		// list of decision-coverage test cases.
		projectsTree.addDCTestCaseToCrud(ctn, dcTestCaseTreeNode);

		ctn.addDCTestCases(dcTestCaseTreeNode);
	}
}
