/*
 * Runs test-situation generation for the active graph on a SwingWorker background thread while the
 * depth dialog's progress bar shows progress, then turns the result into a new test case under
 * that graph. The generator receives this worker and can report intermediate percentages through
 * publicPublish; process moves only the newest value onto the bar. Results travel through static
 * state in TestSituationsGenerator, which done reads and then clears on both the success and the
 * failure path.
 */
package main.workers;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import locale.LocaleFactory;

import main.controllers.MainGuiPresenter;
import main.others.NameGenerator;
import main.structures.impl.GraphTableTreeNode;
import main.structures.impl.TestCaseTreeNode;

import model.functions.MainFunctions;
import model.functions.TestSituationsGenerator;

import subfunctions.controllers.TestCasePresenter;
import subfunctions.gui.DepthLevelInputDialog;

public class TestCasesGeneratorWorker extends SwingWorker<String, Integer>
{

    private GraphTableTreeNode graph;
    private MainGuiPresenter presenter;
    private int depth;
    private boolean optimize;
    private JProgressBar progressBar;
    private DepthLevelInputDialog dialog;

    public TestCasesGeneratorWorker(DepthLevelInputDialog dialog, MainGuiPresenter presenter, int depth, boolean optimize)
    {
        this.presenter = presenter;
        // The graph is captured here, so the test case is attached to the graph that was active at
        // construction even if the selection changes while generation runs.
        this.graph = presenter.getProjectPresenter().getActualGraph();
        this.depth = depth;
        this.optimize = optimize;
        this.progressBar = dialog.getProgressBar();
        this.dialog = dialog;
    }

    @Override
    protected String doInBackground() throws Exception
    {
        // Fixed progress marks: 20 before generation and 99 after it; any value in between comes
        // from the generator through publicPublish.
        publish(20);
        MainFunctions.generateTestSituations(graph.getModel(), depth, optimize, this);
        publish(99);
        return "DONE";
    }
    
    public void publicPublish(int i)
    {
        publish(i);
    }
    
    @Override
    protected void process(List<Integer> progressList)
    {
        // Several publish calls may arrive together in one batch; only the last, most recent
        // percentage matters for the bar.
        Integer percentComplete = progressList.get(progressList.size() - 1);
        progressBar.setValue(percentComplete);
    }
    
    @Override
    protected void done()
    {
        try
        {
            // get() rethrows any failure of doInBackground; on failure the dialog closes, the
            // failure is shown, the generator's state is cleared and no test case is made.
            this.get();
        } 
        catch (Exception ex)
        {
            dialog.dispose();
            TestSituationsGenerator.clearAll();
            JOptionPane.showMessageDialog(presenter.getGui(), ex.getMessage(),
                    LocaleFactory.getCaption("depth_level_dialog_title"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        dialog.dispose();
        // Builds the node from the static testSituations before clearAll below empties them; the
        // name is the next generated name with the depth appended, so depth 3 yields that name
        // followed by 3.
        TestCaseTreeNode testCase = new TestCaseTreeNode(graph, TestCasePresenter.getTestCaseTableData(TestSituationsGenerator.testSituations), 
                                TestCasePresenter.getCombinationsTableData(), TestSituationsGenerator.testSituations, NameGenerator.getNextTestSituationsName() + this.depth);
        TestSituationsGenerator.clearAll();
        TestCasePresenter testCasePresenter = new TestCasePresenter(presenter, testCase);
        graph.addTestCase(testCase);
        presenter.getGui().insertTestCaseToGraph(graph,testCase);
        testCasePresenter.showTable(testCase.getName());
    }
}
