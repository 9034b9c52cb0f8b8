/*
 * Imports the activity diagrams of src/test/resources/ea/activities.xml: "Order handling" (a
 * decision, a fork and join, a merge and a final node) and "Cancellation", next to a class diagram
 * that must not be listed. Each graph is built into a GraphModel and described by its edges.
 */
package test.integration.main.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mxgraph.model.mxICell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import main.structures.EAGraph;
import main.utils.EAUtility;

import model.GraphModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every test reads the shared fixture file again, or writes its own file into the temporary
 * folder, so no state passes from one test to another.
 */
public class EAUtilityTest {

    /**
     * The path is resolved against the working directory, so the tests must run from the project
     * root.
     */
    private static final String FILE = new File("src/test/resources/ea/activities.xml").getAbsolutePath();
    private static final String ORDER = "Order handling";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsOnlyTheActivityDiagrams() {
        // The result follows the two activity diagrams in the order asserted here, and the class
        // diagram in the same file is left out.
        assertEquals(Arrays.asList(ORDER, "Cancellation"), EAUtility.getAllEAdiagrams(FILE));
    }

    @Test
    public void fileWithoutDiagramsOrNotXmlGivesEmptyList() throws IOException {
        // An XMI root without diagrams and a file that is not XML at all both give an empty list
        // rather than an exception.
        assertTrue(EAUtility.getAllEAdiagrams(write("<xmi:XMI xmi:version=\"2.1\"/>")).isEmpty());
        assertTrue(EAUtility.getAllEAdiagrams(write("not xml")).isEmpty());
    }

    @Test
    public void importsOnlyTheChosenDiagram() {
        // The arguments are the file, the diagram names, whether final nodes are created, and the
        // fork setting. The tests below use 0 to keep forks, 1 to collapse them and 2 to serialize
        // them.
        List<EAGraph> graphs = EAUtility.getSelectedGraphs(FILE, Arrays.asList("Cancellation"), true, 0);
        assertEquals(1, graphs.size());
        assertEquals("Cancellation", graphs.get(0).getName());
        // The edges come back sorted, so "Cancel order" sorts before "START": uppercase C comes
        // before S.
        assertEquals(Arrays.asList("Cancel order -> FlowFinal", "START -> Cancel order"), build(graphs.get(0)));
    }

    @Test
    public void turnedForksStayNodes() {
        // With final nodes and forks kept, the order diagram has 12 edges. A named flow shows its
        // name, as in "-accepted->".
        List<String> edges = build(ORDER, true, 0);
        assertEquals(12, edges.size());
        assertTrue(edges.contains("Decision 1 -accepted-> Fork 1"));
        assertTrue(edges.contains("Fork 1 -> Pack goods"));
        assertTrue(edges.contains("Send bill -> Join 1"));
        assertTrue(edges.contains("Close order -> ActivityFinal"));
    }

    @Test
    public void withoutEndNodesTheLastActionEnds() {
        // Leaving out final nodes removes exactly one edge, 12 down to 11, and no edge mentions
        // ActivityFinal anywhere in the list.
        List<String> edges = build(ORDER, false, 0);
        assertEquals(11, edges.size());
        assertTrue(edges.contains("Merge 1 -> Close order"));
        assertTrue(!edges.toString().contains("ActivityFinal"));
    }

    @Test
    public void collapsedForkBecomesOneNode() {
        // Final nodes are off, and the fork setting is 1, which collapses the fork.
        EAGraph graph = EAUtility.getSelectedGraphs(FILE, Arrays.asList(ORDER), false, 1).get(0);
        // The graph's own node list holds the new node in place of the fork and what it joined.
        assertTrue(graph.toString().contains("Node [collapsed fork node 0 - collapsed fork node 0]"));
        // No node label may start with the old fork's name.
        assertFalse(graph.toString().contains("Node [Fork 1"));
        // These seven edges are all that remain. Fork 1, Pack goods, Send bill and Join 1 are
        // replaced by "collapsed fork node 0", which leads straight to Merge 1.
        assertEquals(Arrays.asList(
                "Decision 1 -accepted-> collapsed fork node 0",
                "Decision 1 -rejected-> Reject order",
                "Merge 1 -> Close order",
                "Receive order -> Decision 1",
                "Reject order -> Merge 1",
                "START -> Receive order",
                "collapsed fork node 0 -> Merge 1"), build(graph));
    }

    @Test
    public void serializedForkRunsBranchesOneAfterAnother() {
        // Serializing turns the accepted branch into one chain, Send bill then Pack goods then
        // Merge 1. Fork and join disappear, and with final nodes on, Close order still reaches
        // ActivityFinal: 9 edges.
        assertEquals(Arrays.asList(
                "Close order -> ActivityFinal",
                "Decision 1 -accepted-> Send bill",
                "Decision 1 -rejected-> Reject order",
                "Merge 1 -> Close order",
                "Pack goods -> Merge 1",
                "Receive order -> Decision 1",
                "Reject order -> Merge 1",
                "START -> Receive order",
                "Send bill -> Pack goods"), build(ORDER, true, 2));
    }

    /** A join that leads straight into the final node: serialized without end nodes, no End stays. */
    @Test
    public void serializedForkBeforeDroppedFinalNode() throws IOException {
        // The fragment is initial n1, then fork n2 into actions X (n3) and Y (n4), then join n5,
        // then final n6 "End". Each node's incoming and outgoing refs must match the flow table
        // below.
        String nodes = "<node xmi:type=\"uml:InitialNode\" xmi:id=\"n1\"><outgoing xmi:idref=\"e1\"/></node>"
                + "<node xmi:type=\"uml:ForkNode\" xmi:id=\"n2\"><incoming xmi:idref=\"e1\"/>"
                + "<outgoing xmi:idref=\"e2\"/><outgoing xmi:idref=\"e3\"/></node>"
                + "<node xmi:type=\"uml:Action\" xmi:id=\"n3\" name=\"X\"><incoming xmi:idref=\"e2\"/><outgoing xmi:idref=\"e4\"/></node>"
                + "<node xmi:type=\"uml:Action\" xmi:id=\"n4\" name=\"Y\"><incoming xmi:idref=\"e3\"/><outgoing xmi:idref=\"e5\"/></node>"
                + "<node xmi:type=\"uml:JoinNode\" xmi:id=\"n5\"><incoming xmi:idref=\"e4\"/><incoming xmi:idref=\"e5\"/>"
                + "<outgoing xmi:idref=\"e6\"/></node>"
                + "<node xmi:type=\"uml:ActivityFinalNode\" xmi:id=\"n6\" name=\"End\"><incoming xmi:idref=\"e6\"/></node>";
        // Each row lists a flow id, its source node id and its target node id.
        String[][] flows = {{"e1", "n1", "n2"}, {"e2", "n2", "n3"}, {"e3", "n2", "n4"}, {"e4", "n3", "n5"},
            {"e5", "n4", "n5"}, {"e6", "n5", "n6"}};
        // Final nodes are off and the fork is serialized, so the chain runs START, Y, X. End is
        // dropped together with its edge, and X is left without an outgoing edge.
        List<EAGraph> graphs = EAUtility.getSelectedGraphs(writeActivity(nodes, flows, 6), Arrays.asList("Parallel"), false, 2);
        assertEquals(Arrays.asList("START -> Y", "Y -> X"), build(graphs.get(0)));
    }

    /** A fork of three one-node branches, serialized: one chain through every branch node once. */
    @Test
    public void serializedForkOfThreeBranchesIsOneChain() throws IOException {
        // The same shape as above, but with three one-node branches A, B and C joining at n6
        // before the final node "Done".
        String nodes = "<node xmi:type=\"uml:InitialNode\" xmi:id=\"n1\"><outgoing xmi:idref=\"e1\"/></node>"
                + "<node xmi:type=\"uml:ForkNode\" xmi:id=\"n2\"><incoming xmi:idref=\"e1\"/>"
                + "<outgoing xmi:idref=\"e2\"/><outgoing xmi:idref=\"e3\"/><outgoing xmi:idref=\"e4\"/></node>"
                + "<node xmi:type=\"uml:Action\" xmi:id=\"n3\" name=\"A\"><incoming xmi:idref=\"e2\"/><outgoing xmi:idref=\"e5\"/></node>"
                + "<node xmi:type=\"uml:Action\" xmi:id=\"n4\" name=\"B\"><incoming xmi:idref=\"e3\"/><outgoing xmi:idref=\"e6\"/></node>"
                + "<node xmi:type=\"uml:Action\" xmi:id=\"n5\" name=\"C\"><incoming xmi:idref=\"e4\"/><outgoing xmi:idref=\"e7\"/></node>"
                + "<node xmi:type=\"uml:JoinNode\" xmi:id=\"n6\"><incoming xmi:idref=\"e5\"/><incoming xmi:idref=\"e6\"/>"
                + "<incoming xmi:idref=\"e7\"/><outgoing xmi:idref=\"e8\"/></node>"
                + "<node xmi:type=\"uml:ActivityFinalNode\" xmi:id=\"n7\" name=\"Done\"><incoming xmi:idref=\"e8\"/></node>";
        String[][] flows = {{"e1", "n1", "n2"}, {"e2", "n2", "n3"}, {"e3", "n2", "n4"}, {"e4", "n2", "n5"},
            {"e5", "n3", "n6"}, {"e6", "n4", "n6"}, {"e7", "n5", "n6"}, {"e8", "n6", "n7"}};
        // With final nodes on, the chain runs START, C, A, B, Done: every branch node appears
        // once, and the last one leads to the final node.
        List<EAGraph> graphs = EAUtility.getSelectedGraphs(writeActivity(nodes, flows, 7), Arrays.asList("Parallel"), true, 2);
        assertEquals(Arrays.asList("A -> B", "B -> Done", "C -> A", "START -> C"), build(graphs.get(0)));
    }

    /** Writes one activity diagram "Parallel" that shows the nodes n1 to nN. */
    private String writeActivity(String nodes, String[][] flows, int nodeCount) throws IOException {
        String edges = "";
        String shown = "";
        for (String[] f : flows) {
            // Every flow becomes a uml:ControlFlow whose source and target attributes carry the
            // node ids.
            edges += "<edge xmi:type=\"uml:ControlFlow\" xmi:id=\"" + f[0] + "\" source=\"" + f[1] + "\" target=\"" + f[2] + "\"/>";
        }
        // The diagram lists n1 to nodeCount as its elements, so nodeCount must equal the number of
        // nodes for all of them to be shown.
        for (int i = 1; i <= nodeCount; i++) {
            shown += "<element subject=\"n" + i + "\"/>";
        }
        // The uml and xmi namespaces are declared on the root. The Activity holds the nodes and
        // edges, and the diagram under xmi:Extension is named "Parallel" with type Activity, which
        // is the name callers pass to getSelectedGraphs.
        return write("<xmi:XMI xmi:version=\"2.1\" xmlns:uml=\"http://schema.omg.org/spec/UML/2.1\""
                + " xmlns:xmi=\"http://schema.omg.org/spec/XMI/2.1\"><uml:Model>"
                + "<packagedElement xmi:type=\"uml:Activity\" xmi:id=\"a\">" + nodes + edges + "</packagedElement>"
                + "</uml:Model><xmi:Extension><diagrams><diagram xmi:id=\"d\"><properties name=\"Parallel\" type=\"Activity\"/>"
                + "<elements>" + shown + "</elements></diagram></diagrams></xmi:Extension></xmi:XMI>");
    }

    /**
     * The assertion requires that exactly one graph matches the given diagram name.
     */
    private List<String> build(String diagram, boolean createFinalNodes, int forks) {
        List<EAGraph> graphs = EAUtility.getSelectedGraphs(FILE, Arrays.asList(diagram), createFinalNodes, forks);
        assertEquals(1, graphs.size());
        return build(graphs.get(0));
    }

    /**
     * Builds the graph into a new model, checks that it validates and describes its edges as
     * "source -> target" or "source -name-> target", sorted.
     */
    private List<String> build(EAGraph graph) {
        GraphModel model = new GraphModel();
        // Building into a fresh model and validating it makes every test also prove that the
        // imported graph is a valid graph.
        EAUtility.buildMxGraph(model, graph);
        assertTrue(model.getErrorMessage(), model.validate());
        List<String> edges = new ArrayList<>();
        for (mxICell edge : model.getEdges()) {
            // Generated edge names are numbers; only the names taken from the file are shown.
            String name = edge.getValue().toString();
            // The pattern must match the whole name: an edge named "3" gives " -> ", and one named
            // "accepted" gives " -accepted-> ".
            String arrow = name.matches("\\d+") ? " -> " : " -" + name + "-> ";
            // getTerminal(true) is the source and getTerminal(false) the target, so each line
            // reads in flow direction.
            edges.add(edge.getTerminal(true).getValue() + arrow + edge.getTerminal(false).getValue());
        }
        // Sorting keeps the assertions independent of the order in which the model lists its
        // edges.
        Collections.sort(edges);
        return edges;
    }

    private String write(String content) throws IOException {
        // newFile picks a unique name inside the folder, so several writes in one test do not
        // overwrite each other.
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        // The content is written as UTF-8 bytes.
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file.getAbsolutePath();
    }
}
