/*
 * Tests how CrudUtils picks the next default name for a function and for an entity. setUp builds a
 * model with one entity and two functions, then removes the first function, so only one function
 * is left.
 */
package test.integration.lanmevia.utils;

import lanmevia.model.CrudFunction;
import lanmevia.model.impl.CrudModel;
import lanmevia.utils.CrudUtils;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CrudUtilsTest extends TestCase
{
	CrudModel crud;
	
	@Override
	@Before
	public void setUp() throws Exception
	{
		crud = new CrudModel();
		crud.addEntity();
		CrudFunction f = crud.addFunction();
		crud.addFunction();
		crud.removeFunction(f);
	}

	@Override
	@After
	public void tearDown() throws Exception
	{

	}

	@Test
	public void testGetNextNameForFunction() throws Exception
	{
		System.out.println(CrudUtils.getNextNameForFunction(crud));
		// Expects "F1" even though two functions were created, because the first of them was
		// removed in setUp.
		assertTrue("Spatne jmeno pro novou funkci",CrudUtils.getNextNameForFunction(crud).equals("F1"));
	}

	@Test
	public void testGetNextNameForEntity() throws Exception
	{
		// One entity exists, so the next entity name is expected to be "E2".
		assertTrue("Spatne jmeno pro novou entitu",CrudUtils.getNextNameForEntity(crud).equals("E2"));
	}

}
