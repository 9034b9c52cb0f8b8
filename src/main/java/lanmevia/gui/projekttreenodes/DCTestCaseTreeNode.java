/*
 * Tree node holding a map of named test-case value lists. As a crud listener, any model change
 * marks it not actual and notifies each tree change listener. Nothing in this class sets it back
 * to actual.
 */
package lanmevia.gui.projekttreenodes;

import lanmevia.listeners.CrudListener;
import lanmevia.model.Crud;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import main.listeners.TreeNodeChangeListener;
import main.structures.AbstractTreeNode;

public class DCTestCaseTreeNode extends AbstractTreeNode implements Serializable, CrudListener
{
	private Map<String, List<String>> cases;
	private boolean isActual = true;
	public DCTestCaseTreeNode(String name, Map<String, List<String>> cases)
	{
		super(name);
		this.cases = cases;
	}
	@Override
	protected int getType()
	{
		return DC_TEST_CASE_TREE_NODE;
	}
	@Override
	public List<String> getFields()
	{
		// Callers get null here, not a list.
		return null;
	}
	@Override
	public int getPanelId()
	{
		return 0;
	}
	@Override
	public void setFields(List<String> fields)
	{
	}
	public Map<String, List<String>> getTestCases()
	{
		return cases;
	}
	@Override
	public void modelChanged(Crud crud)
	{
		isActual = false;
		for (TreeNodeChangeListener t : changeListeners)
			t.onNodeChange();
	}
	public boolean isActual()
	{
		return isActual;
	}
	
}
