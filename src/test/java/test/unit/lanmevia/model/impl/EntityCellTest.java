/*
 * Unit tests for EntityCell's description, name and panel id. setUp creates a cell named "jmeno"
 * with the description "popis" inside a fresh model. Each setter is checked by reading the value
 * back through its getter.
 */
package test.unit.lanmevia.model.impl;

import lanmevia.model.impl.CrudModel;
import lanmevia.model.impl.EntityCell;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EntityCellTest extends TestCase
{
	EntityCell entity;
	CrudModel crud;
	
	@Override
	@Before
	public void setUp() throws Exception
	{
		crud = new CrudModel();
        entity = new EntityCell("jmeno", "popis", crud);
	}

	@Override
	@After
	public void tearDown() throws Exception
	{

	}

	@Test
	public void testSetDescription() throws Exception
	{
		entity.setDescription("popis2");
		// After setDescription, the getter must return "popis2" rather than the "popis" set in
		// setUp.
		assertEquals("popis nenastaven", entity.getDescription(), "popis2");
	}

	@Test
	public void testGetDescription() throws Exception
	{
		assertEquals("spatny getter popisu", entity.getDescription(), "popis");
	}

	@Test
	public void testSetName() throws Exception
	{
		entity.setName("jmeno2");
		// The new name must replace "jmeno" from setUp.
		assertEquals("jmeno nenastaveno", "jmeno2", entity.getName());
	}
	
	@Test
	public void testGetName() throws Exception
	{
		
	}

	@Test
	public void testGetPanelId() throws Exception
	{
		// Entities use panel id 7, actions 6 and functions 8.
		assertEquals("spatne id panelu", entity.getPanelId(), 7);
	}

}
