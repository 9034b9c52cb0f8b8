package main.utils;

import com.mxgraph.model.mxICell;
import com.mxgraph.view.mxGraph;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import locale.LocaleFactory;

import main.exceptions.FileReadingException;
import main.exceptions.ParsingException;
import main.structures.Graph;
import main.tables.EditTableModel;

import model.GraphModel;
import model.structures.impl.GraphEdge;
import model.structures.impl.GraphNode;
import model.utils.GraphUtils;

/**
 * Writes graphs and test cases as CSV and builds a graph back from a graph CSV file. Fields are
 * separated by commas; a field holding a comma, a quote or a line break is put in quotes, with
 * its quotes doubled.
 */
public class CSVUtility {

    private static final char SEPARATOR = ',';
    private static final char QUOTE = '"';
    private static final String LINE_END = "\n";
    /** Name of the node that becomes the start vertex on import. */
    private static final String START_NAME = "START";

    /**
     * Exports the graph's edit table: a header line with the column names (the corner caption,
     * then the edge names) and one line per node with its name and, for each edge column, the
     * target node's name or an empty field.
     *
     * @param model the edit table model of the graph
     * @return the CSV text
     */
    public static String getCSVFromTabeModel(EditTableModel model) {
        StringBuilder sb = new StringBuilder();
        List<String> header = new ArrayList<>();
        for (int col = 0; col < model.getColumnCount(); col++) {
            header.add(model.getColumnName(col));
        }
        appendLine(sb, header);

        for (int row = 0; row < model.getRowCount(); row++) {
            List<String> line = new ArrayList<>();
            line.add(model.getValueAt(row, 0).toString());
            for (int col = 1; col < model.getColumnCount(); col++) {
                mxICell cell = model.getCellAt(row, col);
                // The placeholder stands for "no edge from this node in this column".
                line.add(cell.equals(model.emptyField) ? "" : cell.getValue().toString());
            }
            appendLine(sb, line);
        }
        return sb.toString();
    }

    /**
     * Builds the graph described by a file written by {@link #getCSVFromTabeModel}: one vertex
     * per line (the node named START as the start vertex), one edge per filled field from the
     * line's node to the named node, named after its column; then lays the graph out.
     *
     * @param model the (empty) graph to fill
     * @param file the CSV file
     * @throws ParsingException if the file cannot be read or is not such a CSV
     */
    public static void reCreateGraph(GraphModel model, File file) throws ParsingException {
        String text;
        try {
            text = FileUtility.getStringFromFile(file);
        } catch (FileReadingException ex) {
            throw parsingException(ex.getMessage());
        }
        List<List<String>> lines = parse(text);
        if (lines.isEmpty()) {
            throw parsingException(LocaleFactory.getCaption("exception_CSV_parsing_no_header"));
        }
        List<String> header = lines.get(0);
        List<List<String>> rows = lines.subList(1, lines.size());

        // The whole file is checked before anything is put into the graph.
        Map<String, Integer> rowOfNode = new HashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            List<String> row = rows.get(i);
            if (row.size() != header.size()) {
                throw parsingException(LocaleFactory.getCaption("exception_CSV_parsing_wrong_field_count"));
            }
            if (rowOfNode.put(row.get(0), i) != null) {
                throw parsingException(LocaleFactory.getCaption("exception_CSV_parsing_duplicate_node"));
            }
        }
        for (List<String> row : rows) {
            for (int col = 1; col < row.size(); col++) {
                if (!row.get(col).isEmpty() && !rowOfNode.containsKey(row.get(col))) {
                    throw parsingException(LocaleFactory.getCaption("exception_CSV_parsing_unknown_target"));
                }
            }
        }

        Graph graph = model.getGraph();
        Object parent = graph.getDefaultParent();
        List<mxICell> vertices = new ArrayList<>();
        graph.getGraphModel().beginUpdate();
        try {
            for (List<String> row : rows) {
                boolean isStart = row.get(0).equals(START_NAME);
                // Each vertex gets a geometry of its own, sized like the shared templates.
                mxICell cell = (mxICell) graph.insertVertex(parent, null, new GraphNode(row.get(0)), 0, 0,
                        isStart ? GraphModel.GEOMETRY_START.getWidth() : GraphModel.GEOMETRY_NODE.getWidth(),
                        isStart ? GraphModel.GEOMETRY_START.getHeight() : GraphModel.GEOMETRY_NODE.getHeight(),
                        isStart ? GraphModel.STYLE_START : GraphModel.STYLE_NODE);
                if (isStart) {
                    model.start = cell;
                }
                vertices.add(cell);
            }
            // Edges go in column by column, so the edit table lists them in the file's order.
            for (int col = 1; col < header.size(); col++) {
                for (int i = 0; i < rows.size(); i++) {
                    String target = rows.get(i).get(col);
                    if (!target.isEmpty()) {
                        graph.insertEdge(parent, null, new GraphEdge(header.get(col)), vertices.get(i),
                                vertices.get(rowOfNode.get(target)));
                    }
                }
            }
        } finally {
            graph.getGraphModel().endUpdate();
        }
        GraphUtils.makeHierarchical((mxGraph) graph);
        // A graph read from a file starts with an empty undo history.
        model.undoManager.clear();
    }

    /**
     * Writes a test case's rows (row number, path text) as CSV, one line per test situation.
     *
     * @param data the rows of the test case table
     * @return the CSV text
     */
    public static String getCSVFromTestCases(List<List<String>> data) {
        StringBuilder sb = new StringBuilder();
        for (List<String> row : data) {
            appendLine(sb, row);
        }
        return sb.toString();
    }

    private static ParsingException parsingException(String message) {
        return new ParsingException(LocaleFactory.getCaption("exception_CSV_parsing_error"), message);
    }

    private static void appendLine(StringBuilder sb, List<String> fields) {
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(escape(fields.get(i)));
        }
        sb.append(LINE_END);
    }

    /**
     * Quotes the field, doubling its quotes, when it holds the separator, a quote or a line break.
     */
    private static String escape(String field) {
        if (field.indexOf(SEPARATOR) < 0 && field.indexOf(QUOTE) < 0 && field.indexOf('\n') < 0 && field.indexOf('\r') < 0) {
            return field;
        }
        return QUOTE + field.replace("\"", "\"\"") + QUOTE;
    }

    /**
     * Splits CSV text into lines of fields, reading quoted fields as {@link #escape} writes them.
     * Lines break at \n, \r\n or \r outside quotes; empty lines are skipped.
     *
     * @throws ParsingException if a quoted field is not closed
     */
    private static List<List<String>> parse(String text) throws ParsingException {
        List<List<String>> lines = new ArrayList<>();
        List<String> line = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean inQuotes = false;
        boolean lineStarted = false; //false while the current line has no character at all
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (inQuotes) {
                if (c == QUOTE) {
                    if (i + 1 < text.length() && text.charAt(i + 1) == QUOTE) {
                        field.append(QUOTE);
                        i++;
                    } else {
                        inQuotes = false;
                    }
                } else {
                    field.append(c);
                }
            } else if (c == QUOTE) {
                inQuotes = true;
                lineStarted = true;
            } else if (c == SEPARATOR) {
                line.add(field.toString());
                field.setLength(0);
                lineStarted = true;
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                if (lineStarted) {
                    line.add(field.toString());
                    lines.add(line);
                }
                line = new ArrayList<>();
                field.setLength(0);
                lineStarted = false;
            } else {
                field.append(c);
                lineStarted = true;
            }
            i++;
        }
        if (inQuotes) {
            throw parsingException(LocaleFactory.getCaption("exception_CSV_parsing_unclosed_quote"));
        }
        if (lineStarted) {
            line.add(field.toString());
            lines.add(line);
        }
        return lines;
    }
}
