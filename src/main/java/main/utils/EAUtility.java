package main.utils;

import com.mxgraph.model.mxICell;
import com.mxgraph.view.mxGraph;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import main.structures.EAEdge;
import main.structures.EAGraph;
import main.structures.EANode;
import main.structures.Graph;

import model.GraphModel;
import model.structures.impl.GraphEdge;
import model.structures.impl.GraphNode;
import model.utils.GraphUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads activity diagrams from an XMI 2.1 file as Enterprise Architect exports it and turns them
 * into graphs of the project. The activity nodes and control flows come from the uml:Activity
 * elements of the model; which of them a diagram shows comes from the diagram list in the
 * exporter's xmi:Extension.
 */
public class EAUtility {

    private static final String TYPE = "xmi:type";
    private static final String ID = "xmi:id";
    private static final String IDREF = "xmi:idref";
    private static final String UML = "uml:";
    private static final String ACTIVITY = "uml:Activity";
    private static final String CONTROL_FLOW = "uml:ControlFlow";
    private static final String INITIAL_NODE = "uml:InitialNode";
    private static final String ACTIVITY_FINAL_NODE = "uml:ActivityFinalNode";
    private static final String FLOW_FINAL_NODE = "uml:FlowFinalNode";
    private static final String FORK_NODE = "uml:ForkNode";
    private static final String JOIN_NODE = "uml:JoinNode";
    /** Type of a diagram in the exporter's diagram properties. */
    private static final String ACTIVITY_DIAGRAM = "Activity";
    /** Name of the vertex made from the initial node. */
    private static final String START_NAME = "START";

    /** Fork options of the import dialog. */
    private static final int COLLAPSE_FORKS = 1;
    private static final int SERIALIZE_FORKS = 2;

    /**
     * A control flow that keeps its name from the file, so the graph edge can show it.
     */
    private static class NamedEdge extends EAEdge {
        private String name;
    }

    /**
     * Lists the names of the activity diagrams in the file, in file order.
     *
     * @param path path of the XMI file
     * @return the diagram names; empty when the file holds none or cannot be read
     */
    public static List<String> getAllEAdiagrams(String path) {
        List<String> names = new ArrayList<>();
        Document doc = readDocument(path);
        if (doc == null) {
            return names;
        }
        for (Element diagram : getActivityDiagrams(doc)) {
            names.add(getDiagramName(diagram));
        }
        return names;
    }

    /**
     * Builds one graph for each activity diagram of the file whose name is in diagrams, then
     * rewrites its forks and final nodes as chosen.
     *
     * @param path path of the XMI file
     * @param diagrams names of the chosen diagrams
     * @param createFinalNodes false to drop the final nodes
     * @param forks 0 keeps forks and joins as ordinary nodes, 1 collapses, 2 serializes them
     * @return the graphs in file order; empty when the file cannot be read
     */
    public static List<EAGraph> getSelectedGraphs(String path, List<String> diagrams, boolean createFinalNodes, int forks) {
        List<EAGraph> graphs = new ArrayList<>();
        Document doc = readDocument(path);
        if (doc == null) {
            return graphs;
        }
        Map<String, Element> nodes = new LinkedHashMap<>();
        Map<String, Element> flows = new LinkedHashMap<>();
        collectActivityContent(doc, nodes, flows);

        for (Element diagram : getActivityDiagrams(doc)) {
            String name = getDiagramName(diagram);
            if (!diagrams.contains(name)) {
                continue;
            }
            EAGraph graph = createGraph(name, getShownIds(diagram), nodes, flows);
            // The fork search starts from the final nodes, so it runs before they are deleted.
            if (forks == COLLAPSE_FORKS || forks == SERIALIZE_FORKS) {
                graph.collapseOrSerializeForks(forks == COLLAPSE_FORKS);
            }
            if (!createFinalNodes) {
                graph.deleteFinalNodes();
            }
            graphs.add(graph);
        }
        return graphs;
    }

    /**
     * Puts the graph into the model: the root as the START vertex, every node reached from it
     * along the nodes' outgoing edges as a node vertex and every such edge as a graph edge, then
     * arranges the graph in layers. The walk follows the nodes rather than the graph's lists,
     * because the fork and final node rewrites change only the nodes' edges.
     *
     * @param model the model to fill
     * @param eaGraph the imported graph
     */
    public static void buildMxGraph(GraphModel model, EAGraph eaGraph) {
        Graph graph = model.getGraph();
        Object parent = graph.getDefaultParent();
        Map<EANode, mxICell> vertices = new HashMap<>();
        LinkedList<EANode> queue = new LinkedList<>();
        int generatedEdgeNames = 0;

        graph.getGraphModel().beginUpdate();
        try {
            EANode root = eaGraph.getRoot();
            if (root != null) {
                model.start = insertVertex(graph, START_NAME, true);
                vertices.put(root, model.start);
                queue.add(root);
            }
            while (!queue.isEmpty()) {
                EANode node = queue.poll();
                for (EAEdge edge : node.getOutgoingEdges()) {
                    EANode target = edge.getTargetNode();
                    mxICell targetCell = vertices.get(target);
                    if (targetCell == null) {
                        targetCell = insertVertex(graph, target.getName(), false);
                        vertices.put(target, targetCell);
                        queue.add(target);
                    }
                    String name = ((NamedEdge) edge).name;
                    if (name.isEmpty()) {
                        name = String.valueOf(++generatedEdgeNames);
                    }
                    graph.insertEdge(parent, null, new GraphEdge(name), vertices.get(node), targetCell);
                }
            }
        } finally {
            graph.getGraphModel().endUpdate();
        }
        GraphUtils.makeHierarchical((mxGraph) graph);
        // A graph read from a file starts with an empty undo history.
        model.undoManager.clear();
    }

    private static mxICell insertVertex(Graph graph, String name, boolean isStart) {
        return (mxICell) graph.insertVertex(graph.getDefaultParent(), null, new GraphNode(name), 0, 0,
                isStart ? GraphModel.GEOMETRY_START.getWidth() : GraphModel.GEOMETRY_NODE.getWidth(),
                isStart ? GraphModel.GEOMETRY_START.getHeight() : GraphModel.GEOMETRY_NODE.getHeight(),
                isStart ? GraphModel.STYLE_START : GraphModel.STYLE_NODE);
    }

    /**
     * Makes the graph of one diagram from the nodes it shows and the control flows between them.
     * A node keeps only the edge references of those flows. The first initial node is the root.
     */
    private static EAGraph createGraph(String name, Set<String> shownIds, Map<String, Element> nodes, Map<String, Element> flows) {
        EAGraph graph = new EAGraph(name);

        Set<String> nodeIds = new HashSet<>(nodes.keySet());
        nodeIds.retainAll(shownIds);
        Set<String> edgeIds = new HashSet<>();
        for (Element flow : flows.values()) {
            String source = flow.getAttribute("source");
            String target = flow.getAttribute("target");
            if (nodeIds.contains(source) && nodeIds.contains(target)) {
                NamedEdge edge = new NamedEdge();
                edge.setId(flow.getAttribute(ID));
                edge.setSource(source);
                edge.setTarget(target);
                edge.name = flow.getAttribute("name");
                graph.addEdge(edge);
                edgeIds.add(edge.getId());
            }
        }

        // Counts the generated names per kind of node, e.g. "Decision 1", "Fork 1".
        Map<String, Integer> generatedNames = new HashMap<>();
        for (Element element : nodes.values()) {
            String id = element.getAttribute(ID);
            if (!nodeIds.contains(id)) {
                continue;
            }
            String type = element.getAttribute(TYPE);
            EANode node = new EANode();
            node.setId(id);
            String nodeName = element.getAttribute("name");
            node.setName(nodeName.isEmpty() ? generateName(type, generatedNames) : nodeName);
            for (Element ref : getChildElements(element)) {
                String edgeId = ref.getAttribute(IDREF);
                if (!edgeIds.contains(edgeId)) {
                    continue;
                }
                if (ref.getTagName().equals("incoming")) {
                    node.addIncoming(edgeId);
                } else if (ref.getTagName().equals("outgoing")) {
                    node.addOutgoing(edgeId);
                }
            }
            node.setForkNode(type.equals(FORK_NODE) || type.equals(JOIN_NODE));
            node.setFinalNode(type.equals(ACTIVITY_FINAL_NODE) || type.equals(FLOW_FINAL_NODE));
            if (type.equals(INITIAL_NODE) && graph.getRoot() == null) {
                graph.setRoot(node);
            }
            graph.addNode(node);
        }
        graph.connectNodesWithEdges();
        return graph;
    }

    /**
     * A name for an unnamed node from its kind: "uml:DecisionNode" gives "Decision 1", then
     * "Decision 2".
     */
    private static String generateName(String type, Map<String, Integer> generatedNames) {
        String kind = type.startsWith(UML) ? type.substring(UML.length()) : type;
        if (kind.endsWith("Node") && kind.length() > "Node".length()) {
            kind = kind.substring(0, kind.length() - "Node".length());
        }
        Integer count = generatedNames.get(kind);
        count = count == null ? 1 : count + 1;
        generatedNames.put(kind, count);
        return kind + " " + count;
    }

    /**
     * Gathers, by id, the node children and the control flow edge children of every uml:Activity
     * of the model.
     */
    private static void collectActivityContent(Document doc, Map<String, Element> nodes, Map<String, Element> flows) {
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element activity = (Element) all.item(i);
            if (!activity.getAttribute(TYPE).equals(ACTIVITY)) {
                continue;
            }
            for (Element child : getChildElements(activity)) {
                if (child.getTagName().equals("node")) {
                    nodes.put(child.getAttribute(ID), child);
                } else if (child.getTagName().equals("edge") && child.getAttribute(TYPE).equals(CONTROL_FLOW)) {
                    flows.put(child.getAttribute(ID), child);
                }
            }
        }
    }

    /**
     * The diagram elements of the xmi:Extension whose properties give the type Activity.
     */
    private static List<Element> getActivityDiagrams(Document doc) {
        List<Element> diagrams = new ArrayList<>();
        NodeList extensions = doc.getElementsByTagName("xmi:Extension");
        for (int i = 0; i < extensions.getLength(); i++) {
            NodeList list = ((Element) extensions.item(i)).getElementsByTagName("diagram");
            for (int j = 0; j < list.getLength(); j++) {
                Element diagram = (Element) list.item(j);
                Element properties = getFirstChild(diagram, "properties");
                if (properties != null && properties.getAttribute("type").equals(ACTIVITY_DIAGRAM)) {
                    diagrams.add(diagram);
                }
            }
        }
        return diagrams;
    }

    private static String getDiagramName(Element diagram) {
        return getFirstChild(diagram, "properties").getAttribute("name");
    }

    /**
     * Ids of the model elements the diagram shows.
     */
    private static Set<String> getShownIds(Element diagram) {
        Set<String> ids = new HashSet<>();
        Element elements = getFirstChild(diagram, "elements");
        if (elements != null) {
            for (Element element : getChildElements(elements)) {
                ids.add(element.getAttribute("subject"));
            }
        }
        return ids;
    }

    private static Element getFirstChild(Element parent, String tagName) {
        for (Element child : getChildElements(parent)) {
            if (child.getTagName().equals(tagName)) {
                return child;
            }
        }
        return null;
    }

    private static List<Element> getChildElements(Element parent) {
        List<Element> children = new ArrayList<>();
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) list.item(i));
            }
        }
        return children;
    }

    /**
     * Parses the file with the encoding it declares.
     *
     * @return the document, or null when the file cannot be read or parsed
     */
    private static Document readDocument(String path) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(new File(path));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            return null;
        }
    }
}
