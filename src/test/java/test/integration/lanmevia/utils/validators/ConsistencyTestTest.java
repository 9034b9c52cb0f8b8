/*
 * The consistency check between a project's CRUD matrix functions and its graphs' edges.
 */
package test.integration.lanmevia.utils.validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lanmevia.gui.projekttreenodes.CrudTreeNode;
import lanmevia.messages.ConsystencyMessage;
import lanmevia.model.Crud;
import lanmevia.utils.validators.ConsistencyTest;

import main.structures.Graph;
import main.structures.impl.GraphTableTreeNode;
import main.structures.impl.ProjectTreeNode;

import model.GraphModel;
import model.structures.impl.GraphEdge;
import model.structures.impl.GraphNode;

import org.junit.Test;

public class ConsistencyTestTest {

    /**
     * A new crud matrix starts with functions F1, F2 and F3, as the first expected message shows,
     * so only the edge labelled F1 finds a match and the rest are reported.
     */
    @Test
    public void reportsFunctionsMissingOnEitherSideAndOkWhenTheyMatch() {
        ProjectTreeNode project = new ProjectTreeNode("p");
        CrudTreeNode crudNode = new CrudTreeNode(project, "Crud matrix", null);
        project.addCrud(crudNode);
        Crud crud = crudNode.getCrudTable().getCrud();
        GraphTableTreeNode graphNode = new GraphTableTreeNode(project, new GraphModel(), "g");
        project.addGraphTable(graphNode);
        Graph graph = graphNode.getModel().getGraph();
        Object start = graph.insertVertex(graph.getDefaultParent(), null, new GraphNode("START"), 0, 0, 70, 25, GraphModel.STYLE_START);
        Object a = graph.insertVertex(graph.getDefaultParent(), null, new GraphNode("A"), 0, 0, 40, 40, GraphModel.STYLE_NODE);
        // Only edge labels take part in the check; the vertex labels START and A appear in no
        // message.
        graph.insertEdge(graph.getDefaultParent(), null, new GraphEdge("F1"), start, a);
        graph.insertEdge(graph.getDefaultParent(), null, new GraphEdge("Pay"), a, start);

        ConsystencyMessage message = ConsistencyTest.testConsistency(project);
        assertFalse(message.isValid());
        // Each mismatch is one newline-terminated line, with the matrix-side functions first and
        // then the graph-side ones, which name their graph.
        assertEquals("Crud matrix contains function \"F2\" but graphs didn't.\n"
                + "Crud matrix contains function \"F3\" but graphs didn't.\n"
                + "Graph \"g\" contains function \"Pay\" but crud matrix doesn't.\n", message.getMessage());

        // Renaming one function to Pay and dropping another leaves the matrix functions equal to
        // the edge labels F1 and Pay; get(2) indexes the list after the rename.
        crud.getFunctions().get(1).setName("Pay");
        crud.removeFunction(crud.getFunctions().get(2));
        message = ConsistencyTest.testConsistency(project);
        assertTrue(message.isValid());
        // With no mismatch the message is exactly "OK" rather than empty.
        assertEquals("OK", message.getMessage());
    }
}
