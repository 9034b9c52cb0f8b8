/*
 * Tree node that owns a CRUD matrix table and passes version, description and linkage to and from
 * that table's crud. A crud given to setCrud first gets a listener that marks the owning project
 * node unsaved on each change, and only then goes to the table. The node also keeps a list of
 * test-case nodes that callers add and remove, and hands itself to any updator through update.
 */
package lanmevia.gui.projekttreenodes;

import lanmevia.autoupdating.Updator;
import lanmevia.gui.mainview.CrudTable;
import lanmevia.listeners.CrudListener;
import lanmevia.listeners.RightPanelListeningItem;
import lanmevia.model.Crud;
import lanmevia.model.impl.CrudModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import main.gui.MainGui;
import main.structures.AbstractTreeNode;
import main.structures.impl.ProjectTreeNode;

public class CrudTreeNode extends AbstractTreeNode implements Serializable, RightPanelListeningItem<CrudTreeNode>
{
	private ProjectTreeNode parent;
	private boolean shown;
	private CrudTable table;
	private MainGui mainGui;
	private List<DCTestCaseTreeNode> tests;
	public CrudTreeNode(ProjectTreeNode parent, String name, MainGui mainGui)
	{
		super(name);
		this.mainGui = mainGui;
		this.parent = parent;
		System.out.println("crud construct");
		
		// The starting model gets three entities and three functions, added as one entity, three
		// functions, then two entities; the table holds this model until setCrud replaces it.
		CrudModel model = new CrudModel();
		
		model.addEntity();
		model.addFunction();
		model.addFunction();
		model.addFunction();
		model.addEntity();
		model.addEntity();
		
		table = new CrudTable(model, mainGui);
		
		tests = new ArrayList<DCTestCaseTreeNode>();
	}
	@Override
	protected int getType()
	{
		return CRUD_MATRIX_TREE_NODE;
	}
	@Override
	public List<String> getFields()
	{
		List<String> fields = new ArrayList<String>();
		return fields;
	}

	@Override
	public int getPanelId()
	{
		return ID_CRUD_PANEL;
	}

	@Override
	public void setFields(List<String> fields)
	{
		// Needs at least one element and uses only the first as the new name; an empty list throws
		// IndexOutOfBoundsException.
		name = fields.get(0);
	}
	public ProjectTreeNode getParent()
	{
		return parent;
	}
	public boolean isShown()
	{
		return shown;
	}
	public void setShown(boolean shown)
	{
		this.shown = shown;
	}
	public CrudTable getCrudTable()
	{
		return table;
	}
	@Override
	public void update(Updator<CrudTreeNode> updator)
	{
		// The updator receives this node and does the field work itself.
		updator.update(this);
	}
	public void setParent(ProjectTreeNode parent)
	{
		this.parent = parent;
	}
	public String getVersion()
	{
		return table.getCrud().getVersion();
	}
	public void setVersion(String version)
	{
		table.getCrud().setVersion(version);
	}
	public String getDescription()
	{
		return table.getCrud().getDescription();
	}
	public void setDescription(String description)
	{
		table.getCrud().setDescription(description);
	}
	public String getLinkage()
	{
		return table.getCrud().getLinkage();
	}
	public void setLinkage(String linkage)
	{
		table.getCrud().setLinkage(linkage);
	}
	public void setCrud(Crud crud)
	{
		crud.addListener(new CrudListener(){
			@Override
			public void modelChanged(Crud crud)
			{
				// The parent field is read when the change happens, so after setParent the new
				// parent is the one marked unsaved.
				parent.setSaved(false);
			}});
		table.setCrud(crud);
	}
	public void addDCTestCases(DCTestCaseTreeNode dcTestCaseTreeNode)
	{
		tests.add(dcTestCaseTreeNode);
	}
	public void removeDCTestCases(DCTestCaseTreeNode dcTestCaseTreeNode)
	{
		tests.remove(dcTestCaseTreeNode);
	}
	public List<DCTestCaseTreeNode> getDCTESTCases()
	{
		// Returns the list object itself, so a caller's changes show up in this node.
		return tests;
	}
}
