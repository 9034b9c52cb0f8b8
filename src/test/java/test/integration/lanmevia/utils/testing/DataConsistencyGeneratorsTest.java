/*
 * Each data-consistency level on one small matrix. F1..F3 x E1, E2:
 *   E1: F1 C, F2 R U, F3 R          E2: F1 C (influences E1), F2 B, F3 R D
 * The expected steps follow from the marks: every write step is followed by the level's reads of
 * its entity, and in 1RI/NRI by the influence read of E1 ("F2[E1][R]", E1 has no best read).
 */
package test.integration.lanmevia.utils.testing;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lanmevia.model.CrudEntity;
import lanmevia.model.CrudFunction;
import lanmevia.model.TestStep;
import lanmevia.model.impl.CrudModel;
import lanmevia.utils.testing.DataConsistencyTestGenerator;
import lanmevia.utils.testing.NRGenerator;
import lanmevia.utils.testing.NRInfluencesGenerator;
import lanmevia.utils.testing.OneRGenerator;
import lanmevia.utils.testing.OneRInfluencesGenerator;
import lanmevia.utils.testing.ZeroBGenerator;
import lanmevia.utils.testing.ZeroRGenerator;

import org.junit.Before;
import org.junit.Test;

public class DataConsistencyGeneratorsTest {

    private CrudModel crud;
    private CrudEntity e1;
    private CrudEntity e2;

    @Before
    public void setUp() {
        crud = new CrudModel();
        e1 = crud.addEntity();
        e2 = crud.addEntity();
        CrudFunction f1 = crud.addFunction();
        CrudFunction f2 = crud.addFunction();
        CrudFunction f3 = crud.addFunction();
        mark(f1, e1, 'C');
        mark(f2, e1, 'R', 'U');
        mark(f3, e1, 'R');
        mark(f1, e2, 'C');
        mark(f2, e2, 'B');
        mark(f3, e2, 'R', 'D');
        crud.getAction(f1, e2).setInfluented(new LinkedList<CrudEntity>(Collections.singletonList(e1)));
    }

    private void mark(CrudFunction f, CrudEntity e, Character... marks) {
        Map<Character, Boolean> flags = new HashMap<Character, Boolean>();
        for (Character m : marks) {
            flags.put(m, true);
        }
        crud.getAction(f, e).setFlags(flags);
    }

    private void check(DataConsistencyTestGenerator generator, String stepsE1, String stepsE2) {
        Map<CrudEntity, List<TestStep>> cases = generator.generateTestCase();
        assertEquals(Arrays.asList(stepsE1.split(" ")), names(cases.get(e1)));
        assertEquals(Arrays.asList(stepsE2.split(" ")), names(cases.get(e2)));
    }

    private static List<String> names(List<TestStep> steps) {
        List<String> names = new LinkedList<String>();
        for (TestStep s : steps) {
            names.add(s.toString());
        }
        return names;
    }

    @Test
    public void zeroR() {
        check(new ZeroRGenerator(crud), "F1[C] F2[R] F2[U] F3[R]", "F1[C] F3[R] F3[D] F3[R]");
    }

    @Test
    public void zeroB() {
        check(new ZeroBGenerator(crud), "F1[C] F2[U]", "F1[C] F2[B] F3[D] F2[B]");
    }

    @Test
    public void oneR() {
        check(new OneRGenerator(crud), "F1[C] F2[R] F2[U] F3[R]", "F1[C] F3[R] F3[D] F2[B]");
    }

    @Test
    public void oneRInfluences() {
        check(new OneRInfluencesGenerator(crud), "F1[C] F2[R] F2[U] F3[R]",
                "F1[C] F3[R] F2[E1][R] F3[D] F2[B]");
    }

    @Test
    public void nR() {
        check(new NRGenerator(crud), "F1[C] F2[R] F3[R] F2[U] F2[R] F3[R]", "F1[C] F3[R] F3[D] F3[R]");
    }

    @Test
    public void nRInfluences() {
        check(new NRInfluencesGenerator(crud), "F1[C] F2[R] F3[R] F2[U] F2[R] F3[R]",
                "F1[C] F3[R] F2[E1][R] F3[D] F3[R]");
    }

    /** Influence handling belongs to the influence levels only, whatever ran before. */
    @Test
    public void levelsWithoutInfluencesAfterInfluenceLevels() {
        new OneRInfluencesGenerator(crud).generateTestCase();
        new NRInfluencesGenerator(crud).generateTestCase();
        check(new ZeroRGenerator(crud), "F1[C] F2[R] F2[U] F3[R]", "F1[C] F3[R] F3[D] F3[R]");
        check(new NRGenerator(crud), "F1[C] F2[R] F3[R] F2[U] F2[R] F3[R]", "F1[C] F3[R] F3[D] F3[R]");
    }

    /** A read left over by one entity is not carried into the next entity's test case. */
    @Test
    public void zeroLevelReadsStayWithTheirEntity() {
        crud = new CrudModel();
        e1 = crud.addEntity();
        e2 = crud.addEntity();
        CrudFunction f1 = crud.addFunction();
        CrudFunction f2 = crud.addFunction();
        CrudFunction f3 = crud.addFunction();
        mark(f1, e1, 'C');
        mark(f2, e1, 'R', 'B');
        mark(f3, e1, 'R', 'B');
        mark(f1, e2, 'C');
        check(new ZeroRGenerator(crud), "F1[C] F2[R]", "F1[C]");
        check(new ZeroBGenerator(crud), "F1[C] F2[B]", "F1[C]");
    }
}
