package lanmevia.utils.testing;

import lanmevia.model.Crud;
import lanmevia.model.CrudEntity;
import lanmevia.model.TestStep;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Generator przypadków testowych dla kryterium 1R
 */
public class OneRGenerator extends DataConsistencyTestGenerator{
	
	private Iterator<TestStep> iterator;
	private boolean allReadsOnce = false;
	private CrudEntity actualEntity = null;
	///Liczba odczytów jaką mamy do zrobienia
	private int sum;
	///Liczba wywołań handleReads przewidziana dla encji
	private int goal;
	private int count;
	///Czy mamy read od best tak czy nie
	private boolean haveB;
	///Współczynnik
	private double ratio;
	
	/**
	 * Konstruktor przyjmujący macierz CRUD
	 * @param crud macierz CRUD na podstawie której generowane są przypadki testowe
	 */
	public OneRGenerator(Crud crud) {
		super(crud);	
	}

	/**
	 * Metoda obsługująca transakcje odczytujące dla stworzenia poprawnego przypadku testowego dla danego kryterium
	 * 
	 * Konspekt:
	 * Handle reads będzie podzielony na:
	 * 	- ewentualne inicjalizowanie zmiennych globalnych odnoszących się do aktualnie przetwarzanej encji jeśli ta danymi wejściowymi uległa zmianie
	 * 	- wyznaczyć mamy ile razy mamy powtórzyć reada aby zaaplikować 1R
	 * 
	 *  Jeśli występują jeszcze read'y i mamy go zrobić raz:
	 *  - wykonać read który jest w iteratorze (+next)
	 *  
	 *  Jeśli te się skończyły a użytkownik zarządza, pozornie zrobić read czy tam wpływ:
	 *  - przerzucić iterator na listę b jeśli tam coś jest
	 *  - wykonać ten read
	 *  
	 * @param ce - encja dla której odbywa się tworzenie przypadku testowego
	 * @return Kolekcja odpowiednich transakcji odczytu
	 */
	protected Collection<TestStep> handleReads(CrudEntity ce){
		//recicle
		if(actualEntity == null || !ce.equals(actualEntity)){
			// State is reset only when the entity changes, so consecutive calls for one entity
			// share one iterator and one counter.
			iterator =null;
			allReadsOnce = false;
			actualEntity = ce;
			sum = 0;
			if(entityReads.containsKey(ce) && entityReads.get(ce) != null){
				sum = entityReads.get(ce).size();
				iterator = entityReads.get(ce).iterator();
			}
			// goal counts the handleReads calls per entity: one after create or the initial reads,
			// one per update, and one if there is a delete.
			goal = 1;
			if(entityUpdates.containsKey(ce) && entityUpdates.get(ce) != null){
				goal+=entityUpdates.get(ce).size();
			}
			if(entityDelete.containsKey(ce) && entityDelete.get(ce) != null){
				goal++;
			}
			// Example: 5 reads and goal 2 give a ratio of 3, so the first call emits 3 reads and
			// the second emits the remaining 2.
			ratio = Math.ceil((double)sum/(double)goal);
			haveB = (entityBestReads.get(ce) != null && !entityBestReads.get(ce).isEmpty());
		}
		
		Collection<TestStep> collection = new LinkedList<TestStep>();
		
		//Zrób ratio (o ile do tego nie dobijemy) razy ale jeszcze jeśli nie ma ratio razy...
		//do ratio ma zrobić JEDEN
		for(int i = 0;  i < ratio && !allReadsOnce; ++i){
			//Spróbuj iterować:
			if(!iterator.hasNext()){
				allReadsOnce = true;
				break;
			}
			else
				collection.add(iterator.next().copy(false));
		}
		
		//Jeśli doszliśmy tutaj i powinniśmy mieć jeszcze coś do zrobienia
		if(collection.isEmpty()){
			//Jeśli iterator coś ma w sobie jeszcze do dyspozycji to to wykorzystaj
			if(iterator.hasNext()){
				collection.add(iterator.next().copy(false));
			} 
			else {
				//Jeśli najlepszy read istnieje - czerp z niego
				if(haveB){
					// The fallback starts a fresh iterator, so each later empty call repeats the
					// first best read, or the first plain read.
					iterator = entityBestReads.get(ce).iterator();
				}
				//Jeśli nie - czerp ze standardowego
				else{
					iterator = entityReads.get(ce).iterator();
				}
				//Po przerzuceniu iteratora na odpowiednią listę spróbuj wykorzystać jej next jeśli ma
				if(iterator.hasNext())
					collection.add(iterator.next().copy(false));
			}
		}
		return collection;
	}
}
