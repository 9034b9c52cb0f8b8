/*
 * Checks that an UpdateTestStep reports type 'U', the mark ActionCell maps to code 2. setUp builds
 * a fresh model containing one entity and one function. It obtains the action the model keeps for
 * that pair before building the step from all three.
 */
package test.unit.lanmevia.model.impl;

import lanmevia.model.impl.ActionCell;
import lanmevia.model.impl.CrudModel;
import lanmevia.model.impl.EntityCell;
import lanmevia.model.impl.FunctionCell;
import lanmevia.model.impl.UpdateTestStep;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UpdateTestStepTest extends TestCase {
    
    ActionCell action;
    CrudModel crudModel;
    EntityCell entity;
    FunctionCell function;
    UpdateTestStep step;
    
    @Override
    @Before
    public void setUp() throws Exception
    {
        crudModel = new CrudModel();
        entity = (EntityCell) crudModel.addEntity();
        function = (FunctionCell) crudModel.addFunction();
        // The action comes from the model for the pair rather than being constructed separately.
        action = (ActionCell) crudModel.getAction(function, entity);
        step = new UpdateTestStep(function, entity, action, false);
    }

    @Override
    @After
    public void tearDown() throws Exception
    {
        
    }

    @Test
    public void testGetType() throws Exception
    {
        // 'U' is expected with the step's last constructor argument set to false.
        assertTrue("spatny priznak", 'U' == step.getType());
    }

}
