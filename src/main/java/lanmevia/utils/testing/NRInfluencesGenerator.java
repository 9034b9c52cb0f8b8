package lanmevia.utils.testing;

import lanmevia.model.Crud;

/**
 * Generator przypadków testowych dla kryterium NRI
 */
public class NRInfluencesGenerator extends NRGenerator{
	
	public NRInfluencesGenerator(Crud crud) {
		super(crud);
		// Set after super(), so the flag affects generateTestCase calls, not the constructor.
		HANDLE_INFLUENCES = true;
	}

}
