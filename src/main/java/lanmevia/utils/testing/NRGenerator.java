package lanmevia.utils.testing;

import lanmevia.model.Crud;
import lanmevia.model.CrudEntity;
import lanmevia.model.TestStep;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Generator przypadków testowych dla kryterium NR
 */
public class NRGenerator extends DataConsistencyTestGenerator{
	
	/**
	 * The iterator is a field, but handleReads recreates it on every call.
	 */
	private Iterator<TestStep> iterator;
	
	public NRGenerator(Crud crud) {
		super(crud);
	}

	/**
	 * Metoda obsługująca transakcje odczytujące dla stworzenia poprawnego przypadku testowego dla danego kryterium
	 * @param ce - encja dla której odbywa się tworzenie przypadku testowego
	 * @return Kolekcja odpowiednich transakcji odczytu
	 */
	protected Collection<TestStep> handleReads(CrudEntity ce){
	// Every read of the entity is repeated after each write step, with no sharing between calls.
	Collection<TestStep> collection = new LinkedList<TestStep>();
	
	iterator = entityReads.get(ce).iterator();
	while(iterator.hasNext()){
		TestStep read = iterator.next();
		collection.add(read.copy(false));
	}
	
	return collection;
	}
	
}
