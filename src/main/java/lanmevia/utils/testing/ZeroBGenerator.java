package lanmevia.utils.testing;

import lanmevia.model.Crud;
import lanmevia.model.CrudEntity;
import lanmevia.model.TestStep;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Generator przypadków testowych dla kryterium 0B
 */
public class ZeroBGenerator extends DataConsistencyTestGenerator{
	
	private Iterator<TestStep> iterator;
	private CrudEntity actualEntity;
	
	/**
	 * Konstruktor przyjmujący macierz CRUD
	 * @param crud macierz CRUD na podstawie której generowane są przypadki testowe
	 */
	public ZeroBGenerator(Crud crud) {
		super(crud);
	}

	/**
	 * Metoda obsługująca transakcje odczytujące dla stworzenia poprawnego przypadku testowego dla danego kryterium
	 * @param ce - encja dla której odbywa się tworzenie przypadku testowego
	 * @return Kolekcja odpowiednich transakcji odczytu
	 */
	protected Collection<TestStep> handleReads(CrudEntity ce){
	// The iterator persists across calls for one entity and starts again for the next entity.
	Collection<TestStep> collection = new LinkedList<TestStep>();
	
	//Jeśli iterator już upłynął albo nie istnieje - wygeneruj go ponownie
	if(iterator == null || !iterator.hasNext() || !ce.equals(actualEntity))
		iterator = entityBestReads.get(ce).iterator();
	actualEntity = ce;

	//Jeśli next istnieje, użyj go
	if(iterator.hasNext())
		collection.add(iterator.next().copy(false));

	
	return collection;
	}
	
}
