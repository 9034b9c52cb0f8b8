package lanmevia.utils.testing;

import lanmevia.model.Crud;

/**
 * Generator przypadków testowych dla kryterium 1RI
 */
public class OneRInfluencesGenerator extends OneRGenerator {
	
	public OneRInfluencesGenerator(Crud crud) {
		super(crud);
		// Turns on influence handling for this generator.
		HANDLE_INFLUENCES = true;
	}
}
