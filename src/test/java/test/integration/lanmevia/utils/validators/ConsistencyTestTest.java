/*
 * Empty test class for the validators package; it has no test methods.
 */
package test.integration.lanmevia.utils.validators;

public class ConsistencyTestTest {
     
}
