/*
 * Holds one test step: a function, an entity, the action joining them, and whether the step comes
 * from an influence. No setters exist, so a step stays as built. Subclasses give the type letter
 * that toString prints and create copies, optionally with a different influence flag.
 */
package lanmevia.model;

public abstract class TestStep {

  private CrudFunction function;
  private CrudEntity entity;
  private CrudAction action;
  private boolean isInvokedByInfluence;
  
  public TestStep(CrudFunction function, CrudEntity entity, CrudAction action,
      boolean isInvokedByInfluence) {
    this.function = function;
    this.entity = entity;
    this.action = action;
    this.isInvokedByInfluence = isInvokedByInfluence;
  }
  
  public CrudFunction getFunction() {
    return function;
  }
  
  public CrudEntity getEntity() {
    return entity;
  }
  
  public CrudAction getAction() {
    return action;
  }

  public boolean isInvokedByInfluence() {
    return isInvokedByInfluence;
  }
  
  public abstract TestStep copy();
  
  /**
   * Copies the step but replaces the influence flag, which decides whether toString includes the
   * entity name.
   */
  public abstract TestStep copy(boolean influented);
  
  /**
   * Example output: "Login[User][C]" when influence-invoked, otherwise "Login[C]".
   */
  @Override
  public final String toString() {
    return function.getName() + (isInvokedByInfluence ?
        "[" + entity.getName() + "]" : "") +
        "[" + getType() + "]";
  }
  
  /**
   * One-letter mark that toString appends in brackets, such as 'C' for CreateTestStep.
   */
  public abstract Character getType();
  
}
