/*
 * Describes a tree view of projects. It covers adding project nodes and their CRUD, functions,
 * entities, DC test case, graph and test case children. It also covers refreshing and closing
 * nodes, and reading or changing selection, paths and expansion. E is the type of the underlying
 * visual component returned by getVisualComponent.
 */
package main.gui;

import lanmevia.gui.projekttreenodes.CrudTreeNode;
import lanmevia.gui.projekttreenodes.DCTestCaseTreeNode;
import lanmevia.gui.projekttreenodes.EntitiesTreeNode;
import lanmevia.gui.projekttreenodes.FunctionsTreeNode;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import main.structures.AbstractTreeNode;
import main.structures.impl.GraphTableTreeNode;
import main.structures.impl.ProjectTreeNode;
import main.structures.impl.TestCaseTreeNode;

public interface ProjectTree<E> {

    public void addProjectBean(ProjectTreeNode projectTreeNode);

    /**
     * Every add method except addProjectBean comes in a pair, and the second form also takes an
     * insertToModel flag whose effect is left to the implementation.
     */
    public void addCrudToProject(ProjectTreeNode project, CrudTreeNode crudTreeNode);
    
    public void addCrudToProject(ProjectTreeNode project, CrudTreeNode crudTreeNode, boolean insertToModel);

    public void addFunctionsToProject(ProjectTreeNode project, FunctionsTreeNode functionsTreeNode);
    
    public void addFunctionsToProject(ProjectTreeNode project, FunctionsTreeNode functionsTreeNode, boolean insertToModel);

    public void addEntitiesToProject(ProjectTreeNode project, EntitiesTreeNode entitiesTreeNode);

    public void addEntitiesToProject(ProjectTreeNode project, EntitiesTreeNode entitiesTreeNode, boolean insertToModel);

    public void addDCTestCaseToCrud(CrudTreeNode crud, DCTestCaseTreeNode dcTestCaseTreeNode);

    public void addDCTestCaseToCrud(CrudTreeNode crud, DCTestCaseTreeNode dcTestCaseTreeNode, boolean insertToModel);

    public void addGraphToProject(ProjectTreeNode project, GraphTableTreeNode graphTableTreeNode);

    public void addGraphToProject(ProjectTreeNode project, GraphTableTreeNode graphTableTreeNode, boolean insertToModel);

    public void addTestCaseToGraph(GraphTableTreeNode graph, TestCaseTreeNode testCase);

    public void addTestCaseToGraph(GraphTableTreeNode graph, TestCaseTreeNode testCase, boolean insertToModel);
    
    public void refreshNode(AbstractTreeNode item);

    public DefaultMutableTreeNode getRoot();

    public E getVisualComponent();

    public void setSelectionPath(TreePath treePath);

    public DefaultMutableTreeNode getSelectedNode();
    
    public TreePath getTreePathByMouseCoordinates(int x, int y);

    public void closeTreeNode(AbstractTreeNode node);

    public int getRowCount();

    public TreePath getPathForRow(int i);

    public void expandPath(TreePath treePath);

}
