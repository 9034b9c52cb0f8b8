/*
 * A test step whose type code is 'U'; copy() duplicates function, entity, action and influence
 * flag, while copy(boolean) keeps the first three and sets the flag from its argument.
 */
package lanmevia.model.impl;

import lanmevia.model.CrudAction;
import lanmevia.model.CrudEntity;
import lanmevia.model.CrudFunction;
import lanmevia.model.TestStep;

public class UpdateTestStep extends TestStep {
    public UpdateTestStep(CrudFunction function, CrudEntity entity, CrudAction action, boolean isInvokedByInfluence) {
        super(function, entity, action, isInvokedByInfluence);
    }

    @Override
    public Character getType() {
        return 'U';
    }

    @Override
    public TestStep copy() {
        return new UpdateTestStep(super.getFunction(), super.getEntity(), super.getAction(), super.isInvokedByInfluence());
    }

    @Override
    public TestStep copy(boolean influented) {
        return new UpdateTestStep(super.getFunction(), super.getEntity(), super.getAction(), influented);
    }
}
