package lanmevia.utils.validators;

import com.mxgraph.model.mxICell;

import lanmevia.gui.projekttreenodes.CrudTreeNode;
import lanmevia.messages.ConsystencyMessage;
import lanmevia.messages.impl.ValidationMessageImpl;
import lanmevia.model.CrudFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.structures.impl.GraphTableTreeNode;
import main.structures.impl.ProjectTreeNode;

/**
 * Test spójności danych zawartych w modułach procesu testowego
 */
public class ConsistencyTest {
	
	/**
	 * Metoda testująca spójność danch w projekcie
	 * @param ptn - węzeł wskazujący na projekt znajujący się w drzewie
	 * @return komunikat zwrotny
	 */
	public static ConsystencyMessage testConsistency(ProjectTreeNode ptn){
		
		///Pomocna zmienna przechowująca komunikat zwrotny
		StringBuilder builder = new StringBuilder();
		///Czy projekt okazał się spójny
		boolean isValid = true;
		
		/*
		 * Jeśli nie otrzymaliśmy projektu, zwróć komunikat o niespójności oraz zakoncz działanie metody
		 * małe wyjście za parametr
		 */
		if(ptn == null){
			isValid = false;
			builder.append("Can't be validated.");
			return new ValidationMessageImpl(isValid, builder.toString());
		}	
		
		//Pobierz listę macierzy CRUD oraz tabel grafów
		List<CrudTreeNode> ctns = ptn.getCrudMatrixes();
		// Functions are matched by name only, and duplicates across matrices are kept.
		List<GraphTableTreeNode> gttns = ptn.getGraphTables();
		
		//Wszystkie funkcje zawarte w MCRUD
		List<String> crudFunctions = new ArrayList<String>();
		//Pobieranie funkcji z każej macierzy i dodawanie do listy funkcji CRUD
		for (CrudTreeNode ctn : ctns) 
			for (CrudFunction cf : ctn.getCrudTable().getCrud().getFunctions())
				crudFunctions.add(cf.getName());
		 
		
		//Wszystkie funkcje zawarte w tabeli / tabelach GRAF
		Map<String,List<String>> graphsFunctions = new HashMap<String,List<String>>();
		// This flat list merges edges from all graphs, so a CRUD function is satisfied if it
		// appears in any graph.
		List<String> graphsFunctionsList = new ArrayList<String>();

		for (GraphTableTreeNode gttn : gttns) {
			String graphName = gttn.getName();
			List<String> graphFuncions = new ArrayList<String>();
			
			// This prints every graph name to standard output on each validation run.
			System.out.println(graphName);
			for (mxICell f : gttn.getModel().getEdges()) {
				// The edge value's toString() is taken as the function name; a null edge value
				// would throw here.
				graphFuncions.add(f.getValue().toString());
			}
			graphsFunctions.put(graphName, graphFuncions);
			
			graphsFunctionsList.addAll(graphFuncions);
		}

		/*
		 * Podstawa pomysłu: 1. każda funckja o której wspomina Crud musi gdzieś występować w grafach 2.
		 * każda funkcja z tabel grafów musi występować w macierzy CRUD
		 */

		/*
		 * Częsc 1.
		 * Proces sprawdzania czy podana funkcja o której wiemy tylko tyle, ze występuje w CRUD 
		 * pojawiła się w któymś z grafów.
		 */
		for (String crudFunction : crudFunctions) {

			if (graphsFunctionsList.contains(crudFunction) == false) {
				// Each missing function is reported as its own line, and a duplicate name is
				// reported once per occurrence.
				builder.append("Crud matrix contains function \"" + crudFunction + "\" but graphs didn't.\n");
				isValid = false;
			}
		}


		/*
		 * Część 2.
		 * Proces sprawdzania czy każda funkcja z tabel grafów występuje w macierzy CRUD
		 */
		for (String graphName : graphsFunctions.keySet()) {
			List<String> graphFunctions = graphsFunctions.get(graphName);

			for (String graphFunction : graphFunctions) {
				if (crudFunctions.contains(graphFunction) == false) {
					builder.append("Graph \"" + graphName + "\" contains function \"" + graphFunction
							+ "\" but crud matrix doesn't.\n");
					isValid = false;
				}
			}
		}
		
		// "OK" is appended only when no line was appended before, so the message is either "OK" or
		// the list of mismatches.
		if(isValid){
			builder.append("OK");
		}
		
		return new ValidationMessageImpl(isValid, builder.toString());
	}	
}
