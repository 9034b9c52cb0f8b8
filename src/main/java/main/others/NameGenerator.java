package main.others;

/**
 * Generates alphabetical generic names for nodes and numerical ones for edges.
 */
public class NameGenerator {

    /**
     * Array of letters.
     */
    public static final String[] NODE_NAMES = getLetters();
	
    /**
     * Generates array of letters from A to Z.
     *
     * @return array of letters from A to Z
     */
    private static String[] getLetters() {
        String[] node_names = new String[26];

        // Character codes 65 to 90 give the 26 letters A to Z, one per slot.
        int i = 65;
        int j = 0;

        while (i < 91) {
            node_names[j] = "" + (char) i;
            i++;
            j++;
        }

        return node_names;
    }
	
    /**
     * Array of numbers, as long as the array of letters.
     */
    public static final String[] EDGE_NAMES = getNumbers();
	
    /**
     * Generates array of numbers.
     *
     * @return array of numbers
     */
    private static String[] getNumbers() {
        String[] edge_names = new String[NODE_NAMES.length];

        for (int i = 0; i < edge_names.length; i++) {
            // The numbers start at 1, giving "1" to "26".
            edge_names[i] = "" + (i + 1);
        }

        return edge_names;
    }
    
    /**
     * These counters are public, so other code can reset or change them directly. Their first
     * names are "New crud 1", "F1" and "E1".
     */
    public static int crudsCounter = 0;
    public static int functionsCounter = 0;
    public static int entitiesCounter = 0;
    
    /**
     * The node generator.
     */
    private static final GenericGenerator nodeGenerator = new GenericGenerator(NODE_NAMES);
	
    /**
     * The edge generator.
     */
    private static final GenericGenerator edgeGenerator = new GenericGenerator(EDGE_NAMES);

    /**
     * The project name generator.
     */
    private static final GenericGenerator projectGenerator = new GenericGenerator(EDGE_NAMES);
    
    /**
     * Test situation name generator.
     */
    private static final GenericGenerator testSituationsGenerator = new GenericGenerator(EDGE_NAMES);
    
    /**
     * Graph/Table generator.
     */
    private static final GenericGenerator graphGenerator = new GenericGenerator(EDGE_NAMES);
	
    /**
     * @return the next node name
     */
    public static String getNextNodeName() {
        return nodeGenerator.getNextString();
    }
	
    /**
     * @return the next edge name
     */
    public static String getNextEdgeName() {
        return edgeGenerator.getNextString();
    }
    
    /**
     * @return the next project name
     */
    public static String getNextProjectName() {
        return "New project " + projectGenerator.getNextString();
    }
    
    /**
     * @return the next test situations name
     */
    public static String getNextTestSituationsName() {
        return "Test situations " + testSituationsGenerator.getNextString() + ", TDL=";
    }
    
    /**
     * @return the next graph name
     */
    public static String getNextGraphName() {
        return "New graph " + graphGenerator.getNextString();
    }
    
    /**
     * Generic generator for names.
     */
    private static class GenericGenerator {
        private final String[] array;
        private int index;
		
        public GenericGenerator(String[] array) {
            this.array = array;
            this.index = 0;
        }

        public String getNextString() {
            // After the last entry the index wraps to 0, so names repeat: the 27th node is "A"
            // again and the 27th edge is "1". Names are therefore not unique.
            if (this.index >= this.array.length) {
                this.index = 0;
            }

            return array[this.index++];
        }
    }
    
    public static String getNextCrudName(){
        return "New crud " + ++crudsCounter;
    }
    
    public static String getNextCrudFunctionName(){
        return "F" + ++functionsCounter;
    }
    
    public static String getNextCrudEntityName(){
        return "E" + ++entitiesCounter;
    }
}
