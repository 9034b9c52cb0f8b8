package model.functions;

import com.mxgraph.model.mxICell;

import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import main.workers.TestCasesGeneratorWorker;

import model.GraphModel;

/**
 * Generates the test situations of a graph for a test depth level with TestSituationsGenerator.
 */
public class MainFunctions {

    /**
     * Builds every combination of depth consecutive edges, the combinations table and the test
     * situations that lead from the start node to the end nodes and together hold every
     * combination. The results stay in TestSituationsGenerator.testSituations and
     * TestSituationsGenerator.combinationsTable; a cancelled worker leaves them empty.
     *
     * @param model    valid graph to generate for
     * @param depth    test depth level, at least 1
     * @param optimize true to drop repeated loops and situations held in another one
     * @param worker   worker that runs the generation and shows its progress
     */
    public static void generateTestSituations(GraphModel model, int depth, boolean optimize, TestCasesGeneratorWorker worker) {
        TestSituationsGenerator.clearAll();
        TestSituationsGenerator.setModel(model, worker);
        mxICell start = model.start;
        ArrayList<mxICell> nodes = model.getNodes();
        Object[] edges = model.getEdges().toArray();

        TestSituationsGenerator.createAllCombinationsForNodes(depth, nodes);
        // Edges on walks shorter than depth are in no combination yet; shorter combinations are
        // added until every edge is held by one.
        for (int d = depth - 1; d > 0 && !TestSituationsGenerator.combinationsContainAllEdges(edges); d--) {
            if (isCancelled(worker)) return;
            TestSituationsGenerator.createNewCombinationsForNodes(start, d, nodes);
        }
        if (isCancelled(worker)) return;
        worker.publicPublish(40);

        for (Deque<mxICell> combination : TestSituationsGenerator.combinations) {
            TestSituationsGenerator.addCombinationToHashTable(combination);
        }
        worker.publicPublish(50);

        // Combinations already used by a situation are skipped for the next end nodes, so each
        // end only gets the situations the ends before it did not cover.
        List<mxICell> ends = new ArrayList<>(TestSituationsGenerator.ends);
        for (int i = 0; i < ends.size(); i++) {
            if (isCancelled(worker)) return;
            if (depth == 1) {
                TestSituationsGenerator.createTestSituationsForDepthOne(start, ends.get(i));
            } else {
                TestSituationsGenerator.createTestSituations(start, ends.get(i));
            }
            worker.publicPublish(50 + 40 * (i + 1) / ends.size());
        }
        if (isCancelled(worker)) return;

        if (optimize) {
            TestSituationsGenerator.testExistingDuplicitesAndDeleteThem();
            // A situation is checked against the situations still kept, so of two situations
            // holding the same edges one stays.
            Iterator<Deque<mxICell>> it = TestSituationsGenerator.testSituations.iterator();
            while (it.hasNext()) {
                if (TestSituationsGenerator.isSubInAnyOfCompleteCombinations(it.next())) {
                    it.remove();
                }
            }
            worker.publicPublish(95);
        }
        if (isCancelled(worker)) {
            TestSituationsGenerator.clearAll();
        }
    }

    /**
     * A cancelled generation clears what it made.
     */
    private static boolean isCancelled(TestCasesGeneratorWorker worker) {
        if (worker.isCancelled()) {
            TestSituationsGenerator.clearAll();
            return true;
        }
        return false;
    }
}
