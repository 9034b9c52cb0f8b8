/*
 * Checks that a ReadTestStep reports type 'R', which ActionCell maps to code 1. setUp puts one
 * entity and one function into a new model. It fetches their shared action, so the step gets the
 * function, entity and action from that model.
 */
package test.unit.lanmevia.model.impl;

import lanmevia.model.impl.ActionCell;
import lanmevia.model.impl.CrudModel;
import lanmevia.model.impl.EntityCell;
import lanmevia.model.impl.FunctionCell;
import lanmevia.model.impl.ReadTestStep;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ReadTestStepTest extends TestCase
{
	ActionCell action;
	CrudModel crudModel;
	EntityCell entity;
	FunctionCell function;
	ReadTestStep step;

	@Override
	@Before
	public void setUp() throws Exception
	{
		crudModel = new CrudModel();
		entity = (EntityCell) crudModel.addEntity();
		function = (FunctionCell) crudModel.addFunction();
		// The lookup needs the function and entity that were just added.
		action = (ActionCell) crudModel.getAction(function, entity);
		step = new ReadTestStep(function, entity, action, false);
	}

	@Override
	@After
	public void tearDown() throws Exception
	{

	}

	@Test
	public void testGetType() throws Exception
	{
		// Only the case with the last constructor argument set to false is tested.
		assertTrue("spatny priznak", 'R' == step.getType());
	}

}
