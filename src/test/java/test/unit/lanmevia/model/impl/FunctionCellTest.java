/*
 * Unit tests for FunctionCell's description, name and panel id, built the same way as
 * EntityCellTest. setUp makes a function named "jmeno" with the description "popis" in a new
 * model. There is no tearDown.
 */
package test.unit.lanmevia.model.impl;

import lanmevia.model.impl.CrudModel;
import lanmevia.model.impl.FunctionCell;

import junit.framework.TestCase;

import org.junit.Before;
import org.junit.Test;

public class FunctionCellTest extends TestCase
{
	FunctionCell function;
	CrudModel crud;

	@Override
	@Before
	public void setUp() throws Exception
	{
		crud = new CrudModel();
		function = new FunctionCell("jmeno", "popis", crud);
	}

	@Test
	public void testSetDescription() throws Exception
	{
		function.setDescription("popis2");
		// Reading back must give "popis2", which replaces "popis" from setUp.
		assertEquals("popis nenastaven", function.getDescription(), "popis2");
	}

	@Test
	public void testGetDescription() throws Exception
	{
		assertEquals("spatny getter popisu", function.getDescription(), "popis");

	}

	@Test
	public void testSetName() throws Exception
	{
		function.setName("jmeno2");
		// The name set here overrides "jmeno" from setUp.
		assertEquals("jmeno nenastaveno", "jmeno2", function.getName());
	}

	@Test
	public void testGetName() throws Exception
	{

	}

	@Test
	public void testGetPanelId() throws Exception
	{
		// Functions use panel id 8, entities 7 and actions 6.
		assertEquals("spatne id panelu", function.getPanelId(), 8);
	}

}
