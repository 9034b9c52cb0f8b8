/*
 * Unit tests for CrudModel's entity and function lists and its action lookup. setUp adds two
 * entities and two functions and keeps references to the first of each and to their action. Every
 * test therefore starts from lists of size 2 with known members.
 */
package test.unit.lanmevia.model.impl;

import lanmevia.model.CrudEntity;
import lanmevia.model.CrudFunction;
import lanmevia.model.impl.ActionCell;
import lanmevia.model.impl.CrudModel;
import lanmevia.model.impl.EntityCell;
import lanmevia.model.impl.FunctionCell;

import java.util.List;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CrudModelTest extends TestCase
{
	FunctionCell f;
	EntityCell e;
	ActionCell a;
	CrudModel c;
	
	@Override
	@Before
	public void setUp() throws Exception
	{
		c = new CrudModel();
		e = (EntityCell) c.addEntity();
		f = (FunctionCell) c.addFunction();
		a = (ActionCell) c.getAction(f,e);
		// The second entity and function are added after getAction, so a is tied only to the first
		// pair.
		c.addEntity();
		c.addFunction();
	}

	@Override
	@After
	public void tearDown() throws Exception
	{

	}

	@Test
	public void testGetEntities() throws Exception
	{
		List<CrudEntity> list = c.getEntities();
		// The single & evaluates both sides, so the size of 2 and membership of e are both
		// checked.
		assertTrue("spatny getter entit", list.size() == 2 & list.contains(e));
	}

	@Test
	public void testGetFunctions() throws Exception
	{
		List<CrudFunction> list = c.getFunctions();
		assertTrue("spatny getter funkci", list.size() == 2 & list.contains(f));
	}

	@Test
	public void testAddFunction() throws Exception
	{
		f = (FunctionCell) c.addFunction();
		List<CrudFunction> list = c.getFunctions();
		// Adding to the two functions from setUp gives 3, and f now refers to the new function,
		// which must be in the list.
		assertTrue("spatny adder funkci", list.size() == 3 & list.contains(f));
	}

	@Test
	public void testAddEntity() throws Exception
	{
		e = (EntityCell) c.addEntity();
		List<CrudEntity> list = c.getEntities();
		assertTrue("spatny adder funkci", list.size() == 3 & list.contains(e));
	}

	@Test
	public void testRemoveFunction() throws Exception
	{

		c.removeFunction(f);
		List<CrudFunction> list = c.getFunctions();
		// Removing the first function leaves 1 in the list, and the removed cell must not be in
		// it.
		assertTrue("spatny remover funkci", list.size() == 1 & !list.contains(f));
	}

	@Test
	public void testRemoveEntity() throws Exception
	{
		c.removeEntity(e);
		List<CrudEntity> list = c.getEntities();
		assertTrue("spatny remover funkci", list.size() == 1 & !list.contains(e));
	}

	@Test
	public void testGetAction() throws Exception
	{
		// == compares references, so getAction must return the same instance setUp got for the
		// pair (f, e), not an equal copy.
		assertTrue("spatny getter akci", c.getAction(f, e) == a);
	}

}
