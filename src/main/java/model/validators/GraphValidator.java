/*
 * Contract for one graph rule: a pass/fail check plus its user-facing description.
 */
package model.validators;

import main.structures.Graph;

public interface GraphValidator {
    boolean validate(Graph graph);
    String getDescription();
}
