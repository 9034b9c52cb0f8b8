/*
 * Checks that a CreateTestStep reports type 'C', which matches code 0 in ActionCell. setUp creates
 * a model and adds one entity and one function. It then asks the model for the action linking
 * them, so the step is built from objects the model owns.
 */
package test.unit.lanmevia.model.impl;

import lanmevia.model.impl.ActionCell;
import lanmevia.model.impl.CreateTestStep;
import lanmevia.model.impl.CrudModel;
import lanmevia.model.impl.EntityCell;
import lanmevia.model.impl.FunctionCell;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CreateTestStepTest extends TestCase {
    
    ActionCell action;
    CrudModel crudModel;
    EntityCell entity;
    FunctionCell function;
    CreateTestStep step;

    @Override
    @Before
    public void setUp() throws Exception
    {
        crudModel = new CrudModel();
        entity = (EntityCell) crudModel.addEntity();
        function = (FunctionCell) crudModel.addFunction();
        // The action is fetched after both the entity and the function exist, because it belongs
        // to that function and entity pair.
        action = (ActionCell) crudModel.getAction(function, entity);
        step = new CreateTestStep(function, entity, action, false);
    }

    @Override
    @After
    public void tearDown() throws Exception
    {
        
    }

    @Test
    public void testGetType() throws Exception
    {
        // 'C' is expected with the last constructor argument set to false.
        assertTrue("spatny priznak", 'C'==step.getType());
    }

}
