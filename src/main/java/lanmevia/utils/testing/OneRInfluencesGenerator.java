package lanmevia.utils.testing;

import lanmevia.model.Crud;

/**
 * Generator przypadków testowych dla kryterium 1RI
 */
public class OneRInfluencesGenerator extends OneRGenerator {
	
	public OneRInfluencesGenerator(Crud crud) {
		super(crud);
		// This turns on influence handling for all generators, because the flag is static.
		HANDLE_INFLUENCES = true;
	}
}
