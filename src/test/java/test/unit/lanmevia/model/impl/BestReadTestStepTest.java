/*
 * Checks that a BestReadTestStep reports type 'B', the mark ActionCell maps to code 4. setUp
 * builds a model with one entity and one function. It takes the action the model holds for that
 * pair and passes all three to the step.
 */
package test.unit.lanmevia.model.impl;

import lanmevia.model.impl.ActionCell;
import lanmevia.model.impl.BestReadTestStep;
import lanmevia.model.impl.CrudModel;
import lanmevia.model.impl.EntityCell;
import lanmevia.model.impl.FunctionCell;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BestReadTestStepTest extends TestCase
{
	ActionCell action;
	CrudModel crudModel;
	EntityCell entity;
	FunctionCell function;
	BestReadTestStep step;

	@Override
	@Before
	public void setUp() throws Exception
	{
		crudModel = new CrudModel();
		entity = (EntityCell) crudModel.addEntity();
		function = (FunctionCell) crudModel.addFunction();
		// The casts assume the model hands back its impl classes for entity, function and action.
		action = (ActionCell) crudModel.getAction(function, entity);
		step = new BestReadTestStep(function, entity, action, false);
	}

	@Override
	@After
	public void tearDown() throws Exception
	{

	}

	@Test
	public void testGetType() throws Exception
	{
		// Only the false value of the constructor's last argument is tested.
		assertTrue("spatny priznak", 'B' == step.getType());
	}

}
