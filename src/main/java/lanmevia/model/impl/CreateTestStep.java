/*
 * A test step of type 'C'. Both copy methods build a new step over the same function, entity and
 * action: one keeps the influence flag and the other replaces it.
 */
package lanmevia.model.impl;

import lanmevia.model.CrudAction;
import lanmevia.model.CrudEntity;
import lanmevia.model.CrudFunction;
import lanmevia.model.TestStep;

public class CreateTestStep extends TestStep {

  public CreateTestStep(CrudFunction function, CrudEntity entity, CrudAction action,
      boolean isInvokedByInfluence) {
    super(function, entity, action, isInvokedByInfluence);
  }

  @Override
  public Character getType() {
    return 'C';
  }

  @Override
  public TestStep copy() {
    return new CreateTestStep(super.getFunction(), super.getEntity(),
        super.getAction(), super.isInvokedByInfluence());
  }
  
  @Override
  public TestStep copy(boolean influented) {
    return new CreateTestStep(super.getFunction(), super.getEntity(),
        super.getAction(), influented);
  }

}
