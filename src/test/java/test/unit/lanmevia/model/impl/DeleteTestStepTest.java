/*
 * Checks that a DeleteTestStep reports type 'D', the mark ActionCell maps to code 3. setUp fills a
 * new model with one entity and one function. It reads back the action between them, and the step
 * is then built from the function, entity and action in that order.
 */
package test.unit.lanmevia.model.impl;

import lanmevia.model.impl.ActionCell;
import lanmevia.model.impl.CrudModel;
import lanmevia.model.impl.DeleteTestStep;
import lanmevia.model.impl.EntityCell;
import lanmevia.model.impl.FunctionCell;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DeleteTestStepTest extends TestCase {
    
    ActionCell action;
    CrudModel crudModel;
    EntityCell entity;
    FunctionCell function;
    DeleteTestStep step;

    @Override
    @Before
    public void setUp() throws Exception
    {
        crudModel = new CrudModel();
        entity = (EntityCell) crudModel.addEntity();
        function = (FunctionCell) crudModel.addFunction();
        // Both cells must already be in the model before the action for the pair can be requested.
        action = (ActionCell) crudModel.getAction(function, entity);
        step = new DeleteTestStep(function, entity, action, false);
    }

    @Override
    @After
    public void tearDown() throws Exception
    {
        
    }

    @Test
    public void testGetType() throws Exception
    {
        // The expected type is 'D' when the last constructor argument is false.
        assertTrue("spatny priznak", 'D'==step.getType());
    }

}
