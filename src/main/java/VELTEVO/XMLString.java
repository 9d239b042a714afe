package VELTEVO;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Class XMLString. 
 * this class allows the creation of xml <strings> that can then 
 * be converted into a org.w3c.dom.Document.
 * 
 * why? Sometimes it is easier to just add xml data to a document 
 * as if it was a stream of text rather than creating elements, 
 * attributes, CDATA sections and all the other niceities from the DOM api.
 * 
 * This class keeps the complexities of using the API in one place, 
 * allowing for an api that is text centric in its approach.
 * 
 * only the more basic requirements of XML are implemented. ie. this is not an
 * industrial strength XML document creator.
 * 
 */

public class XMLString {
	/**
	 * the only documant builder we use.
	 * used to create the Document once we have composed an XML string.
	 */
	static DocumentBuilder docBuilder = null;
	
	/**
	 * the contents of this class is the XML string that we will eventually parse into a document.
	 */
	private StringBuffer s;
	
	/**
	 * this class is only for making XML strings, the start of the document is one openning XML directive
	 * using version "1.0".
	 */
	public XMLString() {
		s = new StringBuffer(128);
		s.append( "<?xml version=\"1.0\"?>");
		// The builder is static and shared by all instances, so it is created only by the first
		// constructor call; if creation fails it stays null.
		if(docBuilder ==null){
			try{
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				docBuilder = docBuilderFactory.newDocumentBuilder();
			}
			catch(Throwable t) {t.printStackTrace();}
		}
	}
	
	/**
	 * the first part of adding attributes to an element that does not have any prior attributes..
	 * this will not close the element with the > so that it can be coninued.
	 * @param name the element name
	 */
	public void openElementWithAttributes( String name ) {
		// No closing bracket is written here; closeAttributes must follow, or the text will not
		// parse.
		s.append( "<" + name );
	}
	
	/**
	 * add an attribute to the most recently opened element.
	 * @param name the attribute name
	 * @param val the attribute value
	 */
	public void addAttribute( String name, String val) {
		// The value is written as given inside single quotes, so a value holding a quote or an
		// ampersand yields text that fails to parse.
		s.append( " " + name + "= '" + val + "'");
	}

	/**
	 * end the attributes defination for an element
	 */
	public void closeAttributes() {
		s.append( ">" );
	}

	/**
	 * write an opening element with nothing in it.
	 * @param name
	 */
	public void openElement( String name ) {
		// Names and data are never escaped; callers must pass well-formed markup.
		s.append( "<" + name + ">");
	}

	/**
	 * close element
	 * @param name the name of the element being closed.
	 */
	public void closeElement( String name ) {
		s.append( "</" + name + ">" );
	}
	
	/**
	 * creates an element that's text has the add stuff
	 * @param name
	 * @param data
	 */
	public void writeElement( String name, String data ) {		
		// The data goes in raw, so it may hold child markup as well as text.
		openElement( name );
		s.append( data );
		closeElement( name );
	}
	
	/**
	 * get document.
	 * @return a new Document object parsedfrom the data encoded in the XMLString object, or null if parsing failed
	 */
	public org.w3c.dom.Document getDocument() {
		Document d = null;
		// Synchronized on the class because every instance shares the one static builder; reset
		// clears state left by the previous parse.
		synchronized (XMLString.class) {
			docBuilder.reset();
			try {
				d = docBuilder.parse(new InputSource(new StringReader( s.toString() )));
				d.getDocumentElement().normalize();
				d.normalize();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				// Any failure, including an unbalanced element or a null builder, gives null rather
				// than an exception.
				return null; 
			}
		}
		return d;
	}
	
	/**
	 * gets the string representation of the object. Note that the name of the function is bad in that it will not return valied XML..
	 * It will return a valid XML string if this is a valid document, but the document may still be partially built.
	 */
	public String toString() {
		// This may be an unfinished fragment, such as an element still waiting for
		// closeAttributes.
		return s.toString();
	}


}
