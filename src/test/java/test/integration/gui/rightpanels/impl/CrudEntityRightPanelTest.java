/*
 * Checks that the entity right panel renames the entity it is bound to. The test builds its own
 * model, cell and panel, so setUp and tearDown do nothing.
 */
package test.integration.gui.rightpanels.impl;

import lanmevia.gui.rightpanels.impl.CrudEntityRightPanel;
import lanmevia.model.impl.CrudModel;
import lanmevia.model.impl.EntityCell;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CrudEntityRightPanelTest extends TestCase
{

	@Override
	@Before
	public void setUp() throws Exception
	{

	}

	@Override
	@After
	public void tearDown() throws Exception
	{

	}

	@Test
	public void testSetNameText() throws Exception
	{
		CrudModel crud = new CrudModel();
		EntityCell e = new EntityCell("", "", crud);
		CrudEntityRightPanel panel = new CrudEntityRightPanel("");
		// Binding comes before setNameText, so the rename lands on cell e, whose name was empty
		// when it was created.
		panel.setActualListener(e);
		panel.setNameText("nove jmeno");
		assertEquals("neprejmenovano", "nove jmeno", e.getName());
	}

}
