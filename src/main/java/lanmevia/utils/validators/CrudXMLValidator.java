/*
 * Checks a DOM document against a schema built from the crud.dtd file and reports the outcome as a
 * CrudXmlValidityMessage. Each exit returns its own anonymous message: a schema load failure, a
 * validation error and an I/O error each give false, and only a clean pass gives true with "OK".
 */
package lanmevia.utils.validators;

import lanmevia.messages.CrudXmlValidityMessage;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Validator dokumentu xml służącego do transferu macierzy CRUD 
 */
public class CrudXMLValidator {
	
	/**
	 * Metoda walidująca dokument XML przy pomocy pliku DTD
	 * @param xml walidowany dokument xml
	 * @return komunikat zwrotny z przebiegu operacji walidacji
	 */
	public static CrudXmlValidityMessage validateXml(Document xml){
		 SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/TR/REC-xml");
		 // The relative path is resolved against the process working directory, so the result
		 // depends on where the program was started.
		 Source dtdFile = new StreamSource(new File("./crud.dtd"));
		 
		 Schema schema = null;
		 try {
			 // If the schema fails to load, the method returns early with a fixed message and the
			 // document is never checked.
			 schema = factory.newSchema(dtdFile);
		 } catch (SAXException e) {
			 return new CrudXmlValidityMessage() {
				 
				 @Override
				 public boolean isValid() {
					 return false;
				 }
				 
				 @Override
				 public String getMessage() {
					 return "DTD file problem.";
				 }
			 };
		 }
		 
		 Validator validator = schema.newValidator();
		 
		 try {
			 // With no error handler set, the first validation error is thrown, so only that
			 // error's text is reported.
			 validator.validate(new DOMSource(xml));
		 } catch (SAXException e) {
			 return new CrudXmlValidityMessage() {
				 
				 @Override
				 public boolean isValid() {
					 return false;
				 }
				 
				 @Override
				 public String getMessage() {
					 // The catch parameter is effectively final, which lets this anonymous class
					 // capture it.
					 return e.getMessage();
				 }
			 };
		 } catch (IOException e) {
			 return new CrudXmlValidityMessage() {
				 
				 @Override
				 public boolean isValid() {
					 return false;
				 }
				 
				 @Override
				 public String getMessage() {
					 return "Something went wrong during validation.";
				 }
			 };
		 }
		 
		 return new CrudXmlValidityMessage() {
			 
			 @Override
			 public boolean isValid() {
				 return true;
			 }
			 
			 @Override
			 public String getMessage() {
				 return "OK";
			 }
		 };
	}
}
