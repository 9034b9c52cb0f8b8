package lanmevia.utils.testing;

import lanmevia.model.Crud;
import lanmevia.model.CrudAction;
import lanmevia.model.CrudEntity;
import lanmevia.model.CrudFunction;
import lanmevia.model.TestStep;
import lanmevia.model.impl.BestReadTestStep;
import lanmevia.model.impl.CreateTestStep;
import lanmevia.model.impl.DeleteTestStep;
import lanmevia.model.impl.ReadTestStep;
import lanmevia.model.impl.UpdateTestStep;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Absrakcyjna klasa generatora przypadków testowych dla kryteriów spójności 
 */
public abstract class DataConsistencyTestGenerator {
	
	/**
	 * Flaga określająca, czy generator ma obsługiwać wpływy transakcji na powstawanie przypadku testowego (może być ustawiana przez dzieci)
	 */
	protected boolean HANDLE_INFLUENCES = false;
	
	/**
	 * Macierz CRUD na podstawie której tworzony jest przypadek testowy
	 */
	protected Crud crud;

	/**
	 * Mapa transakcji typu create dla poszczególnych encji
	 */
	protected Map<CrudEntity,TestStep> entityCreate = new HashMap<CrudEntity,TestStep>();
	
	/**
	 * Mapa transakcji typu read dla poszczególnych encji
	 */
	protected Map<CrudEntity,List<TestStep>> entityReads = new HashMap<CrudEntity,List<TestStep>>();
	
	/**
	 * Mapa transakcji odczytujacych (najlepiej wpływające na poprawność encji) dla poszczególnych encji
	 */
	protected Map<CrudEntity,List<TestStep>> entityBestReads = new HashMap<CrudEntity,List<TestStep>>();
	
	/**
	 * Mapa transakcji modyfikujących dla poszczególnych encji
	 */
	protected Map<CrudEntity,List<TestStep>> entityUpdates = new HashMap<CrudEntity,List<TestStep>>();
	
	/**
	 * Mapa transakcji typu delete dla poszczególnych encji
	 */
	protected Map<CrudEntity,TestStep> entityDelete = new HashMap<CrudEntity,TestStep>();
	
	/**
	 * Lista encji występujących w macierzy CRUD
	 */
	List<CrudEntity> listOfEntities;

	/**
	 * Lista funkcji występująych w macierzy CRUD
	 */
	List<CrudFunction> listOfFunctions;
	
	/**
	 * Konstruktor generatora przypadków testowych dla kryteriów spójności 
	 * @param crud macierz CRUD na podstawie której tworzony jest przypadek testowy
	 */
	public DataConsistencyTestGenerator(Crud crud){
		this.crud = crud;
		// These locals shadow the fields of the same name, so the fields stay null until
		// generateTestCase assigns them.
		List<CrudEntity> listOfEntities = crud.getEntities();
		List<CrudFunction> listOfFunctions = crud.getFunctions();
		
		// The maps are rebuilt here even though the field initialisers already created them;
		// entityBestReads is not rebuilt and keeps its initial map.
		entityCreate = new HashMap<CrudEntity,TestStep>();
		entityReads = new HashMap<CrudEntity,List<TestStep>>();
		entityUpdates = new HashMap<CrudEntity,List<TestStep>>();
		entityDelete = new HashMap<CrudEntity,TestStep>();
		
		// Every entity gets an entry in all five maps, so later lookups by entity never miss;
		// create and delete may be stored as null.
		for (CrudEntity ce : listOfEntities){
			TestStep create = null;
			List<TestStep> reads = new LinkedList<TestStep>();
			List<TestStep> bestReads = new LinkedList<TestStep>();
			List<TestStep> updates = new LinkedList<TestStep>();
			TestStep delete = null;

			for (CrudFunction cf : listOfFunctions){
				// One function can set several flags on the same cell, which yields one test step
				// per set flag.
				CrudAction ca = crud.getAction(cf, ce);
				Map<Character, Boolean> flags = ca.getFlags();
				for (Map.Entry<Character, Boolean> entry : flags.entrySet()) {
					Boolean isSet = entry.getValue();
					// Unboxing a null flag value here would throw a NullPointerException.
					if(isSet){
						Character c = entry.getKey();
						switch(c){
						case 'C':
							// If several functions create the same entity, only the last one found
							// is kept; the same holds for delete.
							create = new CreateTestStep(cf,ce,ca,false);
							break;
							
						case 'R':
							reads.add(new ReadTestStep(cf,ce,ca,false));
							break;
							
						case 'B':
							bestReads.add(new BestReadTestStep(cf,ce,ca,false));
							break;
							
						case 'U':
							updates.add(new UpdateTestStep(cf,ce,ca,false));
							break;
							
						case 'D':
							delete = new DeleteTestStep(cf,ce,ca,false);
							break;
						}
					}
				}
			}
			
			// The stored read lists are empty rather than null when no function reads the entity.
			entityCreate.put(ce, create);
			entityReads.put(ce,reads);
			entityBestReads.put(ce,bestReads);
			entityUpdates.put(ce,updates);
			entityDelete.put(ce,delete);
		}
	}
	
	
	/**
	 * Metoda generująca przypadki testowe
	 */
	public final Map<CrudEntity,List<TestStep>> generateTestCase(){
		Map<CrudEntity,List<TestStep>> toReturn = new HashMap<CrudEntity,List<TestStep>>();
		
		// These fields are only filled here, not in the constructor.
		listOfEntities = crud.getEntities();
		listOfFunctions = crud.getFunctions();
		
		for (CrudEntity ce : listOfEntities){
			List<TestStep> testSteps = new LinkedList<TestStep>();
			
			TestStep create = entityCreate.get(ce);
			TestStep delete = entityDelete.get(ce);
			List<TestStep> reads = entityReads.get(ce);
			
			reads.iterator();

			// The order is create, then each update, then delete; each write step is followed by
			// its reads and then by its influence reads.
			if(create != null){
				testSteps.add(create.copy(false));
				testSteps.addAll(handleReads(ce));
				testSteps.addAll(handleInfluences(create));
			}
			else{
				// Without a create step, the reads still run once so that the per-entity call
				// count of handleReads stays consistent.
				testSteps.addAll(handleReads(ce));
			}
			
			// This throws for an entity not present when the constructor ran, because its update
			// list would be missing.
			for (TestStep step : entityUpdates.get(ce)) {
				testSteps.add(step.copy(false));
				testSteps.addAll(handleReads(ce));
				testSteps.addAll(handleInfluences(step));
			}
			
			if(delete != null){
				testSteps.add(delete.copy(false));
				testSteps.addAll(handleReads(ce));
				testSteps.addAll(handleInfluences(delete));
			}
			
			toReturn.put(ce,testSteps);
		}
		
		return toReturn;
	}
	
	
	/**
	 * Metoda obsługująca transakcje odczytujące dla stworzenia poprawnego przypadku testowego dla danego kryterium
	 * @param ce - encja dla której odbywa się tworzenie przypadku testowego
	 * @return Kolekcja odpowiednich transakcji odczytu
	 */
	protected abstract Collection<TestStep> handleReads(CrudEntity ce);
	
	/**
	 * Metoda obsługująca wpływy tranzakcji
	 * @param step transakcja dla której szukamy wpływów
	 * @return kolekcja transakcji odczytujących encje, na które wpływa transakcja
	 */
	protected Collection<TestStep> handleInfluences(TestStep step){
		Collection<TestStep> collection;
		collection = new LinkedList<TestStep>();
		
		//Jeśli nie ma obsługi wpływów, nie rób dalej nic
		if(!HANDLE_INFLUENCES){
			return collection;
		}
		
		//Metoda dla każdego wpływu szuka odpowiedniej transakcji R/B 
		for (CrudEntity ce : step.getAction().getInfluented()) {
			Iterator<TestStep> iterator;
			
			List<TestStep> reads = entityBestReads.get(ce);
			iterator = reads.iterator();

			if(!iterator.hasNext()){
				reads = entityReads.get(ce);
				iterator  = reads.iterator();
			}
			if(iterator.hasNext()){
				TestStep read = iterator.next();
				// Influence reads are copied with true, while every other copy in these generators
				// uses false.
				collection.add(read.copy(true));
			}
		}
		
		return collection;
	}
}
