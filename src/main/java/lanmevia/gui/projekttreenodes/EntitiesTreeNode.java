/*
 * Tree node for a crud's entity list. It keeps the crud, the owning project node and a ListTable
 * built for that project with the flag true. It also holds a label that starts empty and a shown
 * flag that starts false. getFields always returns a new empty list, and setFields ignores its
 * input.
 */
package lanmevia.gui.projekttreenodes;

import lanmevia.gui.mainview.ListTable;
import lanmevia.model.Crud;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import main.gui.MainGui;
import main.structures.AbstractTreeNode;
import main.structures.impl.ProjectTreeNode;

public class EntitiesTreeNode extends AbstractTreeNode implements Serializable
{
	private Crud crud;
	private MainGui mainGui;
	private ProjectTreeNode projectTreeNode;
	private boolean shown;
	private ListTable entitiesTable;
	private JLabel label;
	public EntitiesTreeNode(ProjectTreeNode projectTreeNode, String name, Crud crud, MainGui mainGui)
	{
		super(name);
		this.crud = crud;
		this.mainGui = mainGui;
		this.projectTreeNode = projectTreeNode;
		shown = false;
		// The true argument is the only setup difference from the functions node, which passes
		// false.
		entitiesTable = new ListTable(projectTreeNode, true);
		label = new JLabel("");		
	}
	@Override
	protected int getType()
	{
		return ENTITY_TREE_NODE;
	}
	@Override
	public List<String> getFields()
	{
		return new ArrayList<String>();
	}
	@Override
	public int getPanelId()
	{
		return -1;
	}
	@Override
	public void setFields(List<String> fields)
	{
		
	}
	public ProjectTreeNode getParent()
	{
		return projectTreeNode;
	}
	public boolean isShown()
	{
		return shown;
	}
	public void setShown(boolean shown)
	{
		this.shown = shown;
	}
	public Crud getCrud()
	{
		return crud;
	}
	public ListTable getEntitiesTable()
	{
		return entitiesTable;
	}
	public JLabel getLabel()
	{
		return label;
	}
}
