/*
 * A test step of type 'B'. Both copy methods build a new step over the same function, entity and
 * action: one keeps the influence flag and the other replaces it.
 */
package lanmevia.model.impl;

import lanmevia.model.CrudAction;
import lanmevia.model.CrudEntity;
import lanmevia.model.CrudFunction;
import lanmevia.model.TestStep;

public class BestReadTestStep extends TestStep {

  public BestReadTestStep(CrudFunction function, CrudEntity entity, CrudAction action,
      boolean isInvokedByInfluence) {
    super(function, entity, action, isInvokedByInfluence);
  }

  @Override
  public Character getType() {
    return 'B';
  }

  @Override
  public TestStep copy() {
    return new BestReadTestStep(super.getFunction(), super.getEntity(),
        super.getAction(), super.isInvokedByInfluence());
  }

  @Override
  public TestStep copy(boolean influented) {
    return new BestReadTestStep(super.getFunction(), super.getEntity(),
        super.getAction(), influented);
  }
  
}
