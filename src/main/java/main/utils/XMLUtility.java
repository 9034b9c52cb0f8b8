/*
 * Turns a project, its graphs and their test cases into XML text built by string concatenation,
 * and rebuilds a project or a single graph from such text with a DOM parser. On export,
 * getXMLFromProject writes the project attributes and the CRUD XML from CrudUtils. It then writes
 * one graph element per graph through wrapXMLWithMetaData; each holds the node and edge elements
 * from getXMLFromGraph and its test_case elements. On import, vertices are inserted before edges,
 * and the graph gives every inserted cell a fresh ID. Maps from the IDs in the file to the new
 * cells and edge IDs let edges and test situations find their cells again. User text passes
 * through escape wherever it is written.
 */
package main.utils;

import com.mxgraph.model.mxICell;

import lanmevia.exceptions.CantLoadCrudException;
import lanmevia.gui.projekttreenodes.CrudTreeNode;
import lanmevia.gui.projekttreenodes.EntitiesTreeNode;
import lanmevia.gui.projekttreenodes.FunctionsTreeNode;
import lanmevia.utils.CrudUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import locale.LocaleFactory;

import main.controllers.MainGuiPresenter;
import main.exceptions.ParsingException;
import main.exceptions.ShowableException;
import main.structures.Graph;
import main.structures.impl.GraphTableTreeNode;
import main.structures.impl.ProjectTreeNode;
import main.structures.impl.TestCaseTreeNode;

import model.GraphModel;
import model.structures.AbstractGraphCell;
import model.structures.impl.GraphEdge;
import model.structures.impl.GraphNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import subfunctions.controllers.TestCasePresenter;

/**
 * Every member is static and the class keeps no fields, so calls share no state.
 */
public class XMLUtility {

	
	/**
	 * Exports data from {@link GraphTableTreeNode} into a XML String
	 * 
	 * @param gp
	 * @return
	 */
	public static String getXMLFromGraph(GraphTableTreeNode gp) {
		// Only direct vertex children of the default parent are walked. Edges are reached through
		// each vertex's outgoing edges, so every edge element follows the node element of its
		// source.
		Object[] all = gp.getModel().getGraph().getChildVertices(gp.getModel().getGraph().getDefaultParent());

		StringBuilder sb = new StringBuilder();
		for (Object object : all) {
			mxICell cell = (mxICell) object;
			// The cell value must be an AbstractGraphCell; any other value type makes this cast
			// throw ClassCastException.
			AbstractGraphCell c = (AbstractGraphCell) cell.getValue();
			sb.append("<node ");
			sb.append("id=\"").append(cell.getId()).append("\" ");
			sb.append("name=\"").append(escape(c.getName())).append("\" ");
			sb.append("priority=\"").append(escape(c.getPriority())).append("\" ");
			sb.append("description=\"").append(escape(c.getDescription())).append("\" ");
			sb.append("style=\"").append(cell.getStyle()).append("\" ");
			// Geometry is appended as doubles, for example "120.0", which the reader parses back
			// with Double.parseDouble.
			sb.append("width=\"").append(cell.getGeometry().getWidth()).append("\" ");
			sb.append("height=\"").append(cell.getGeometry().getHeight()).append("\" ");
			sb.append("xpos=\"").append(cell.getGeometry().getX()).append("\" ");
			sb.append("ypos=\"").append(cell.getGeometry().getY()).append("\" ");
			sb.append("/>").append("\n");

			Object[] outgoing = gp.getModel().getGraph().getOutgoingEdges(cell);

			for (Object out : outgoing) {
				mxICell outEdge = (mxICell) out;

				// getTerminal(true) gives the source and getTerminal(false) the target. Their IDs
				// are written so the reader can reconnect the edge to the cells rebuilt from the
				// matching node elements.
				mxICell src = outEdge.getTerminal(true);
				mxICell trg = outEdge.getTerminal(false);

				AbstractGraphCell e = (AbstractGraphCell) outEdge.getValue();

				// XML allows the whitespace before the equals sign in "source =" and "target =",
				// so getAttribute("source") still finds these values.
				sb.append("<edge ").append("id=\"").append(outEdge.getId()).append("\" ").append("name=\"").append(escape(e.getName())).append("\" ").append("priority=\"")
						.append(escape(e.getPriority())).append("\" ").append("description=\"").append(escape(e.getDescription())).append("\" ").append("source =\"").append(src.getId())
						.append("\" ").append("target =\"").append(trg.getId()).append("\"").append("/>\n");
			}

		}
		return sb.toString();
	}

	/**
	 * Creates CGI graph from XML loaded {@link String}
	 * 
	 * @param parent
	 * @param xml
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ShowableException 
	 */
	public static GraphTableTreeNode createGraphTableTreeNodeFromXML(ProjectTreeNode parent, String xml)
			throws ParserConfigurationException, SAXException, IOException, ShowableException {

		Document doc = getXMLDocumentFromString(xml);
		Element root = doc.getDocumentElement();

		// getElementsByTagName collects matching elements at any depth below the document, in
		// document order.
		NodeList nodes = doc.getElementsByTagName("node");
		NodeList edges = doc.getElementsByTagName("edge");

		// Graph metadata comes from the root element's attributes. Per the DOM API, a missing
		// attribute reads as an empty string rather than null.
		GraphTableTreeNode graphNode = new GraphTableTreeNode(parent, new GraphModel(), root.getAttribute("name"));
		graphNode.setDescription(root.getAttribute("description"));
		graphNode.setVersion(root.getAttribute("version"));
		graphNode.setLinkage(root.getAttribute("linkage"));
		// The edge ID map is thrown away after this call, since no test cases are read here to use
		// it.
		reCreateGraphFromNodesAndEdges(graphNode, nodes, edges, new LinkedHashMap<String, String>());
		// The graph joins the project only once it was read whole.
		parent.addGraphTable(graphNode);
		return graphNode;

	}

	/** Inserts all nodes and edges into the graph and records the new edge IDs by their original IDs */
	private static GraphTableTreeNode reCreateGraphFromNodesAndEdges(GraphTableTreeNode graphNode, NodeList nodes, NodeList edges, HashMap<String, String> edgeIdToIdMap)
			throws ParsingException {

		Graph graph = graphNode.getModel().getGraph();
		// Keys are ID attributes exactly as written in the file. insertVertex gets a null ID, so
		// the graph assigns new ones, and edges can reach their ends only through this map.
		HashMap<String, mxICell> idToCellMap = new LinkedHashMap<>();

		// All vertices go in one update batch. It is closed in finally, so the model's update
		// level is restored even when a parse error leaves the loop early.
		graph.getGraphModel().beginUpdate();
		try {

			for (int i = 0; i < nodes.getLength(); i++) {

				Element node = (Element) nodes.item(i);

				String style = node.getAttribute("style");

				// A node ID that is not an integer, such as "n1", stops the load with a
				// ParsingException that carries localized captions.
				int id = -1; // check for uncorrected IDs in input file
				try {
					id = Integer.parseInt(node.getAttribute("id"));
				} catch (NumberFormatException e) {
					throw new ParsingException(LocaleFactory.getCaption("exception_XML_parsing_error"), LocaleFactory.getCaption("exception_XML_parsing_ID_not_numeric"));
				}

				GraphNode n = new GraphNode(node.getAttribute("name"));
				n.setPriority(node.getAttribute("priority"));
				n.setDescription(node.getAttribute("description"));

				// Position and size must parse as doubles. An empty or malformed value throws
				// NumberFormatException, which is not wrapped into a ParsingException.
				mxICell newCell = (mxICell) graph.insertVertex(graph.getDefaultParent(), null, n, Double.parseDouble(node.getAttribute("xpos")),
						Double.parseDouble(node.getAttribute("ypos")), Double.parseDouble(node.getAttribute("width")), Double.parseDouble(node.getAttribute("height")), style);

				// The check ignores letter case, so "StartStyle" also matches. If several vertices
				// match, the last one read becomes the model's start.
				if (style.toLowerCase().contains("startstyle")) {
					graphNode.getModel().start = newCell;
				}

				idToCellMap.put(node.getAttribute("id"), newCell);
			}
		} finally {
			graph.getGraphModel().endUpdate();
		}

		// Edges are inserted in a second batch, after every vertex is in idToCellMap, so an edge
		// can refer to any node element whatever its position in the file.
		graph.getGraphModel().beginUpdate();
		try {

			for (int i = 0; i < edges.getLength(); i++) {

				Element edge = (Element) edges.item(i);

				int id = -1; // check for uncorrected IDs in input file
				try {
					id = Integer.parseInt(edge.getAttribute("id"));
				} catch (NumberFormatException e) {
					throw new ParsingException(LocaleFactory.getCaption("exception_XML_parsing_error"), LocaleFactory.getCaption("exception_XML_parsing_ID_not_numeric"));
				}

				GraphEdge e = new GraphEdge(edge.getAttribute("name"));
				e.setPriority(edge.getAttribute("priority"));
				e.setDescription(edge.getAttribute("description"));

				mxICell mxEdge = (mxICell) graph.insertEdge(graph.getDefaultParent(), null, e, idToCellMap.get(edge.getAttribute("source")),
						idToCellMap.get(edge.getAttribute("target")));

				// Records the file's edge ID against the newly assigned one, for example "7" to
				// "23". The key is rebuilt from the parsed int, so "07" in the file becomes key
				// "7".
				edgeIdToIdMap.put((id + ""), mxEdge.getId());
			}
		} finally {
			graph.getGraphModel().endUpdate();
		}
		// A graph read from a file starts with an empty undo history.
		graphNode.getModel().undoManager.clear();

		return graphNode;
	}

	/**
	 * Creates a XML data {@link String} from the given project
	 * 
	 * @param pb - project to export
	 * @return
	 */
	public static String getXMLFromProject(ProjectTreeNode pb) {

		StringBuilder sb = new StringBuilder();

		// The project element stays open to the end, enclosing the CRUD XML and the graphs
		// element.
		sb.append("<project name=\"").append(escape(pb.getName())).append("\" ").append("id=\"").append(pb.getId()).append("\" ").append("description=\"").append(escape(pb.getDescription()))
				.append("\" ").append("version=\"").append(escape(pb.getVersion())).append("\" ").append("linkage=\"").append(escape(pb.getLinkage())).append("\">\n");
		// Only the first CRUD matrix is exported, and get(0) throws if the project has none.
		sb.append(CrudUtils.generateXML(pb.getCrudMatrixes().get(0).getCrudTable().getCrud(), false, true));

		sb.append("<graphs>\n");
		for (GraphTableTreeNode graph : pb.getGraphTables()) {
			// Each graph's content is gathered on its own, so that wrapXMLWithMetaData can enclose
			// it in a single graph element carrying that graph's attributes.
			StringBuilder graphBuilder = new StringBuilder();
			// all data for graph
			graphBuilder.append(XMLUtility.getXMLFromGraph(graph));

			for (TestCaseTreeNode test : graph.getTestCases()) {
				List<List<String>> combinations = test.getCombinationsData();
				List<List<String>> testSituations = test.getTableData();

				// The combinations row count is written so the reader can preallocate the table
				// before placing cells by row and column.
				graphBuilder.append("<test_case ").append("graph_id=\"").append(graph.getId()).append("\" ").append("name=\"").append(escape(test.getName())).append("\" ")
						.append("note=\"").append(escape(test.getNote())).append("\" ").append("changed=\"").append(test.getChanged()).append("\" ")
						.append("combinations_data_rows=\"").append(combinations.size()).append("\" ").append("test_situations_data_rows=\"").append(testSituations.size())
						.append("\">\n");

				graphBuilder.append(getXMLFromTableArray(combinations, "combinations_data"));
				// Test situations are written from the table of edge deques, not from
				// getTableData, so the reader can resolve them back to live edges.
				graphBuilder.append(getXMLFromTestSituations(test.getCombinationsTable(), "test_situation_row"));

				graphBuilder.append("</test_case>\n");

			}

			// wrap all data with graph
			sb.append(wrapXMLWithMetaData(graphBuilder.toString(), "graph", "name", graph.getName(), "id", graph.getId() + "", "description", graph.getDescription(),
					"version", graph.getVersion(), "linkage", graph.getLinkage()));
		}
		sb.append("\n</graphs>\n");
		// root node
		sb.append("</project>");

		return sb.toString();
	}

	private static String getXMLFromTestSituations(List<Deque<mxICell>> edges, String tagName) {
		StringBuilder sb = new StringBuilder();
		for (Deque<mxICell> deque : edges) {
			sb.append("<" + tagName + ">\n");
			// The deque is written from tail to head, and the reader pushes each edge onto the
			// front. For example, [a,b,c] is written as c,b,a and pushed back to [a,b,c].
			Iterator<mxICell> it = deque.descendingIterator();
			while (it.hasNext()) {
				mxICell e = it.next();
				// Every cell in a test situation must hold a GraphEdge value, or this cast throws.
				GraphEdge myEdge = (GraphEdge) e.getValue();
				sb.append("<value ").append("id=\"").append(e.getId()).append("\"").append(" ").append("name=\"").append(escape(myEdge.getName())).append("\"").append("/>\n");
			}
			sb.append("</" + tagName + ">\n");
		}
		return sb.toString();
	}

	/**
	 * Wraps XML {@link String} data with given XML tag and parameters.<br>
	 * Params must be alternated by its value i.e. <br>
	 * <b>"name", "className", "id", "className_id"</b>.<br>
	 * All params must be in pairs.
	 * 
	 * @param xml
	 * @param tag
	 * @param param
	 * @return
	 */
	public static String wrapXMLWithMetaData(String xml, String tag, String... param) {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(tag).append(" ");
		// Entries at odd positions, counted from one, are attribute names; even positions are
		// their values. For example ("name","g1","id","3") gives name = "g1" id = "3". Only values
		// are escaped. An odd count leaves the last attribute without a closing quote.
		for (int i = 1; i < param.length + 1; i++) {
			if (i % 2 == 1) {
				sb.append(param[i - 1]).append(" = \"");
			} else {
				sb.append(escape(param[i - 1])).append("\" ");
			}
		}
		sb.append(">\n");
		sb.append(xml);
		sb.append("</").append(tag).append(">");
		return sb.toString();
	}

	private static String getXMLFromTableArray(List<List<String>> data, String tagName) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.size(); i++) {
			for (int j = 0; j < data.get(i).size(); j++) {
				// Writes one element per cell. For tag "combinations_data", row 1, column 0
				// becomes <combinations_data_value selectedRow ="1" col
				// ="0">text</combinations_data_value>, which is the tag the reader searches for.
				sb.append("<" + tagName + "_value ").append("selectedRow =\"").append(i).append("\" ");
				sb.append("col =\"").append(j).append("\">");
				sb.append(escape(data.get(i).get(j)));
				sb.append("</" + tagName + "_value>\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Converts test cases List into String XML {@link String}<br>
	 * Skips the first column of each row
	 * 
	 * @param data
	 * @param tagName
	 * @return
	 */
	public static String getXMLFromTestCases(List<List<String>> data, String tagName) {
		StringBuilder sb = new StringBuilder();

		// first column of each row is skipped
		for (int i = 0; i < data.size(); i++) {
			sb.append("<" + tagName + " ").append("selectedRow =\"").append(i).append("\">");
			for (int j = 1; j < data.get(i).size(); j++) {
				// The kept columns are joined with no separator, so the row ["x","a","b"] becomes
				// "ab".
				sb.append(escape(data.get(i).get(j)));
			}
			sb.append("</" + tagName + ">\n");
		}

		return sb.toString();
	}

	/**
	 * 
	 * Creates Project TreeNode from loaded XML {@link String}
	 * 
	 * @param xml - data to parse
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParsingException
	 */
	public static ProjectTreeNode createProjectFromXML(String xml, MainGuiPresenter presenter)
			throws ParserConfigurationException, SAXException, IOException, ParsingException {

		Document doc = getXMLDocumentFromString(xml);
		Element root = doc.getDocumentElement();

		String projectName = root.getAttribute("name");
		ProjectTreeNode project = new ProjectTreeNode(projectName);
		project.setDescription(root.getAttribute("description"));
		project.setVersion(root.getAttribute("version"));
		project.setLinkage(root.getAttribute("linkage"));

		// iterate all graphs
		NodeList graphs = doc.getElementsByTagName("graph");

		// create all graphs
		for (int i = 0; i < graphs.getLength(); i++) {
			Element g = (Element) graphs.item(i);
			// This search is limited to the current graph element, so each graph gets only its own
			// nodes, edges and test cases.
			NodeList cells = g.getElementsByTagName("node");
			NodeList edges = g.getElementsByTagName("edge");

			GraphTableTreeNode graph = new GraphTableTreeNode(project, new GraphModel(), g.getAttribute("name"));
			graph.setDescription(g.getAttribute("description"));
			graph.setVersion(g.getAttribute("version"));
			graph.setLinkage(g.getAttribute("linkage"));

			// create graph from nodes and edges
			HashMap<String, String> idToIdMap = new LinkedHashMap<>();
			// Gets a fresh map for each graph, so the edge IDs of one graph never resolve against
			// another graph's cells.
			reCreateGraphFromNodesAndEdges(graph, cells, edges, idToIdMap);
			project.addGraphTable(graph);

			// all test cases for graph
			NodeList testCases = g.getElementsByTagName("test_case");

			for (int j = 0; j < testCases.getLength(); j++) {
				Element testCase = (Element) testCases.item(j);

				// This count sizes the table passed to getArrayFromNodeList; a non-integer value
				// throws NumberFormatException.
				int combinationsRows = Integer.parseInt(testCase.getAttribute("combinations_data_rows"));
				NodeList combinations = testCase.getElementsByTagName("combinations_data_value");
				NodeList testSituations = testCase.getElementsByTagName("test_situation_row");

				// revert test case array to Deque
				List<Deque<mxICell>> testSituationsTable = getTestSituations(testSituations, graph.getModel(), idToIdMap);

				// The situation table is rebuilt first. The test's table data is derived from it
				// by TestCasePresenter rather than read from the file.
				TestCaseTreeNode test = new TestCaseTreeNode(graph, TestCasePresenter.getTestCaseTableData(testSituationsTable),
						getArrayFromNodeList(combinations, combinationsRows), testSituationsTable, testCase.getAttribute("name"));
				test.setNote(testCase.getAttribute("note"));
				// Only the exact text "true" marks the test as changed; a missing attribute reads
				// as false.
				test.setChanged(testCase.getAttribute("changed").equals("true"));

				graph.addTestCase(test);
			}

		}

		// The CRUD, functions and entities nodes are created only after all graphs are loaded, and
		// each is registered with both the project and the GUI.
		CrudTreeNode crud = new CrudTreeNode(project, "Crud matrix", presenter.getGui());
		FunctionsTreeNode fn = new FunctionsTreeNode(project, "Functions", crud.getCrudTable().getCrud(), presenter.getGui());
		EntitiesTreeNode en = new EntitiesTreeNode(project, "Entities", crud.getCrudTable().getCrud(), presenter.getGui());
		project.addCrud(crud);
		project.addFunctions(fn);
		project.addEntities(en);
		presenter.getGui().insertCrudToProject(project, crud);
		presenter.getGui().insertFunctionsToProject(project, fn);
		presenter.getGui().insertEntitiesToProject(project, en);
		try {
			// CrudUtils parses the whole XML string again for the CRUD data. Its load failure is
			// rethrown as a ParsingException with the same title and message.
			crud.setCrud(CrudUtils.createCrudFromXML(xml));
		} catch (CantLoadCrudException e) {
			throw new ParsingException(e.getTitle(), e.getMessage());
		}


		return project;
	}

	/**
	 * Each test_situation_row becomes one deque. Every value ID is mapped from the file ID to the
	 * new edge ID and then to the cell. An ID absent from the map gives null, findCellInGraphById
	 * finds nothing, and that edge is dropped, so a row may come back shorter or empty.
	 */
	private static List<Deque<mxICell>> getTestSituations(NodeList situations, GraphModel model, HashMap<String, String> idToIdMap) throws ParsingException {

		// array of edges =
		// [ID_edge_row0col0, ID_edge_row0col1....,ID_edge_row0coln],...[ID_edge_rown0coln]
		List<Deque<mxICell>> list = new ArrayList<>();
		for (int i = 0; i < situations.getLength(); i++) {
			Deque<mxICell> column = new LinkedList<>();
			// contains <value id=""> of one column

			NodeList oneSituation = ((Element) situations.item(i)).getElementsByTagName("value");
			for (int j = 0; j < oneSituation.getLength(); j++) {
				String id = ((Element) oneSituation.item(j)).getAttribute("id");
				mxICell cell = (findCellInGraphById(idToIdMap.get(id), model));
				if (cell != null) {
					// push adds to the front, which undoes the reversed order the writer used.
					column.push(cell);
				}
			}
			list.add(column);
		}
		return list;
	}

	private static mxICell findCellInGraphById(String id, GraphModel model) {

		// A linear scan over the model's edges, once per lookup. A null id matches nothing because
		// equals(null) is false.
		for (mxICell cell : model.getEdges()) {
			if (cell.getId().equals(id)) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * Converts XML {@link NodeList} into a list of rows representing
	 * test case data
	 * 
	 * @param list
	 * @param size - number of rows
	 * @return
	 */
	private static List<List<String>> getArrayFromNodeList(NodeList list, int size) {
		// Rows are preallocated with two empty strings each. selectedRow must be below size and
		// col must be 0 or 1; otherwise get or set throws IndexOutOfBoundsException. For example,
		// size 3 gives [["",""],["",""],["",""]].
		List<List<String>> data = createEmptyList(size);

		for (int i = 0; i < list.getLength(); i++) {
			int col = Integer.parseInt(((Element) list.item(i)).getAttribute("col"));
			int row = Integer.parseInt(((Element) list.item(i)).getAttribute("selectedRow"));
			List<String> line = data.get(row);
			line.set(col, list.item(i).getTextContent());
			data.set(row, line);
		}
		return data;
	}

	private static List<List<String>> createEmptyList(int size) {
		List<List<String>> data = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			List<String> line = new ArrayList<>();
			// The column count is fixed at two, and rows with no stored cell keep their empty
			// strings.
			for (int j = 0; j < 2; j++) {
				line.add("");
			}
			data.add(line);
		}
		return data;
	}


	/**
	 * Escapes text for an attribute value or element content, so that quotes, ampersands, angle
	 * brackets and line breaks are read back as they were written.
	 */
	private static String escape(String value) {
		// String.valueOf turns null into the text "null". Ampersands are replaced first so that
		// entities added later are not escaped twice; "<" becomes "&lt;", not "&amp;lt;". Line
		// breaks and tabs become character references because XML attribute normalization would
		// otherwise turn them into spaces.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
	}

	private static Document getXMLDocumentFromString(String xml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Ignoring element-content whitespace takes effect only when the parser validates against
		// a content model.
		factory.setValidating(true);
		factory.setIgnoringElementContentWhitespace(true);
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The string is encoded as UTF-8 bytes, so the parser reads UTF-8 unless an XML
		// declaration names another encoding.
		return builder.parse(new InputSource(new ByteArrayInputStream(xml.getBytes("utf-8"))));
	}

}
