package lanmevia.utils.testing;

import lanmevia.model.Crud;
import lanmevia.model.CrudEntity;
import lanmevia.model.TestStep;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Generator przypadków testowych dla kryterium 0R
 */
public class ZeroRGenerator extends DataConsistencyTestGenerator{
	
	private Iterator<TestStep> iterator;
	private CrudEntity actualEntity;
	
	/**
	 * Konstruktor przyjmujący macierz CRUD
	 * @param crud macierz CRUD na podstawie której generowane są przypadki testowe
	 */
	public ZeroRGenerator(Crud crud) {
		super(crud);
	}

	/**
	 * Metoda obsługująca transakcje odczytujące dla stworzenia poprawnego przypadku testowego dla danego kryterium
	 * @param ce - encja dla której odbywa się tworzenie przypadku testowego
	 * @return Kolekcja odpowiednich transakcji odczytu
	 */
	protected Collection<TestStep> handleReads(CrudEntity ce){
	Collection<TestStep> collection = new LinkedList<TestStep>();
	
	// Like in ZeroBGenerator it resets once exhausted or for the next entity, and each call emits
	// at most one read, cycling through the entity's list.
	if(iterator == null || !iterator.hasNext() || !ce.equals(actualEntity))
		iterator = entityReads.get(ce).iterator();
	actualEntity = ce;
	
	if(iterator.hasNext()){
		TestStep read = iterator.next();
		collection.add(read.copy(false));
	}		
	return collection;
	}
	
}
