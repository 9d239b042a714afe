package VELTEVO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Various utility opeations on XML Documents
 */

public abstract class XMLTools {
	
	/**
	* Get a named subnode. Dot notation is used to navigate over several layers.
	* 
	* @param n The node
	* @param id The name of the subnode. For example "id1.id2.id3"
	* navigates past 3 nodes
	* 
	* @return The subnode or null
	* 
	*/
	static public Node getNode(Node n, String id) {
		if ((n == null) || (id == null)) return null;
		// The first segment runs from 0 to the first dot; with no dot, j stays -1 and the loop
		// below never runs.
		int i = 0, j = id.indexOf('.');
		String s = null;
		if (j < 0) {
		  s =  id;
		  n = getSubNode(n, s);
		}
		else {
		  s = id.substring(i, j);
		  n = getSubNode(n, s);
		}
		while ((j > 0) && (n != null)) {
		  i = j+1;
		  // The search starts at i+1, so a segment one character long is not split on; for "a.b.c"
		  // the next dot is missed and "b.c" is looked up as one name.
		  j = id.indexOf('.', i+1);
		  if (j > 0) s = id.substring(i, j);
		  else s = id.substring(i);
		  n = getSubNode(n, s);
		}
		return n;
	  }
	
	/**
	* Get a repeated subnode. 
	* 
	* @param n The node 
	* @param id The name of the subnode
	* @param r The index of the repeat (0 - size -1)
	* 
	* @return The subnode or null
	* 
	*/
	
		static public Node getRepeatedSubNode(Node n, String id, int r) {
		// r counts matches from 0, so r=1 asks for the second child named id.
		if ((n == null) || (id == null) || (r < 0)) return null;
		n = n.getFirstChild();
		if (n == null) return n;
		int i = 0;
		if (n.getNodeName().equals(id)) i++;
		// The count rises past r once the wanted child is reached; then the loop stops and returns
		// that child, or null if the siblings run out first.
		while ((n != null) && (i <= r)) {
			n = n.getNextSibling();
			if (n == null) break;
			if (n.getNodeName().equals(id)) i++;
		}
		return n;
	}
	
	
	/**
	* Read Integer subnode. E.g. a <int>1</int> node 
	* Node id can be dotted notation - see getNode
	* 
	* @throws NumberFormatException,NodeNotFoundException
	* 
	* @param Node
	* @param id - IDs can use dotted notation
	* 
	* @return int
	*/
	
	static public int readInt(Node n, String id) throws NodeNotFoundException, NumberFormatException {
		n = getNode(n, id);
		// n is always null here, so the message starts with "null".
		if (n == null)	throw(new NodeNotFoundException(n+" doesn't contain"+id));
		// get the text of the node - e.g. for  <int>1</int>, value = 1
		int i = 0;
		
		// Only the text is parsed; surrounding whitespace makes parseInt fail.
		try { i = Integer.parseInt(n.getTextContent()); }
		catch (NumberFormatException e) {
			throw(new NumberFormatException("Format error in element "+id+" "+e.getMessage()));
		}
		return i;
	}

	/**
	* Read Double subnode. E.g. a <double>1.2</double> node
	* 
	* @throws NumberFormatException,NodeNotFoundException
	* 
	* @param Node
	* @param id - IDs can use dotted notation
	* 
	* As a patch in place of + infinity we'll allow specification
	* of a string value "+inf" (+INF,+Inf) in place of positive infinity.
	* Negative infinity maps to "-inf" (-INF,-Inf).
	* 
	* @return double
	* 
	*/

	static public double readDouble(Node n, String id) throws NodeNotFoundException, NumberFormatException {
		n = getNode(n, id);
		if (n == null)	throw(new NodeNotFoundException(n+" doesn't contain"+id));
		// get the text of the node - e.g. for  <double>1.234</double>, value = 1.234
		String s = n.getTextContent();
		double d = 0.0;
		try { d = Double.parseDouble(s); }
		catch (NumberFormatException e) {
			// Double.parseDouble already takes "Infinity"; these spellings are extra forms
			// accepted only after it fails.
			if ((s.equals("+inf"))||(s.equals("+INF"))||(s.equals("+Inf")))
				d = Double.POSITIVE_INFINITY;
			else if ((s.equals("-inf"))||(s.equals("-INF"))||(s.equals("-Inf")))
				d = Double.NEGATIVE_INFINITY;
			else throw(new NumberFormatException("Format error in element "+id+" "+e.getMessage()));
		}
		return d;
	}
	
	/** Read a String subnodes text 
	* Node id can be dotted notation - see getNode
	* 
	* @param Node
	* @param id - IDs can use dotted notation
	* 
	* @return null if the node cannot be found
	*/

	static public String readString(Node n, String id) {
		n = getNode(n, id);
		if (n == null) return null;
		String s = n.getTextContent();
		return s;
	}
		
	/** Write a Double as a string
	* Node id can be dotted notation - see getNode
	* doubles are written out as 1.2345678E+01
	* 
	* @param Node
	* @param id - IDs can use dotted notation
	* @param d Double value
	*/

	static public void writeDouble(Node n, String id, double d)	throws NodeNotFoundException{
		Node y = getNode(n, id);
		if (y == null)
			throw(new NodeNotFoundException(n+" doesn't contain"+id));
		// Seven digits after the point, e.g. 12.345678 becomes "1.2345678E+01".
		String s = formatDouble(d, 7);
		y.setTextContent(s);
	}
	
	/**
	* Get a named subnode.
	* 
	* @param parent
	* @param id The name required
	* 
	* @return null if the name cannot be found
	* 
	*/
	static public Node getSubNode(Node parent, String id) {
		// Only direct children are searched, and the first match in document order wins; parent
		// must not be null.
		Node n = parent.getFirstChild();
		while (n != null) {
			if (n.getNodeName().equals(id)) return n;
			n = n.getNextSibling();
		}
		return null;
	}
	
	/**
	* Get a named attribute of a node
	* 
	* @param parent Node
	* @param id Attribute name
	* 
	* @return The contents of the attribute as a string
	* or null if either the Node is empty (no attributes), or
	* there isn't an attribute with the name id.
	* 
	*/
	
	static public String getAttribute(Node parent, String id) {
		NamedNodeMap n = parent.getAttributes();
		if (n == null) return null;
		Node y = n.getNamedItem(id);
		if (y == null) return null;
		// For an attribute node, the text content is its value.
		return y.getTextContent();
	}

	/**
	 * Format a double into a String using scientific notation 
	 * 
	 * @param d The double to be formatted 
	 * @param n Number of digits after the decimal point (1 to 15 inclusive); 1 gives a single digit and no decimal point. 
	 * @return A String of the form "-3.123E+16"
	 */
		
	static public String formatDouble(double d, int n) {
		if ((n < 1)||(n > 15)) throw (new IllegalArgumentException("n cannot be <1 or >15"));
		String s = "";
		if (d < 0.0) {s = "-"; d = -d;}
		// infinity is written in the form readDouble takes back
		if (Double.isInfinite(d)) return s.equals("-") ? "-inf" : "+inf";
		double e = Math.log10(d);
		// zero has no logarithm, give it an exponent of 0
		int exp = (d == 0.0) ? 0 : (int)Math.floor(e);
		d /= Math.pow(10,exp);
		// Scales the mantissa up to 16 digits to hold all digits before it is cut to a long;
		// digits are truncated, not rounded.
		d *= (1.e+15); 
		String y = Long.toString((long)d);
		// Padding keeps substring(1, n+1) in range when the long has fewer digits, such as "0" for
		// zero.
		y += ("0000000000000000");
		if (n == 1) { s += y.charAt(0); }
		else {
			s += y.charAt(0);
			s += "." ;
			s += y.substring(1,n+1);
		}
		s += "E";
		// An exponent of 0 takes the else branch, so zero prints as "E-00".
		if (exp > 0) s += "+";
		else { s += "-"; exp = -exp; }
		String expS = Integer.toString(exp); 
		// The exponent has at least two digits, e.g. 5 gives "05".
		if (expS.length() ==1) s += "0";
		s += expS;
		return s;
	}
	
	/**
	 * save the node tree to the given file.
	 * @param f the file to write to.
	 * @param n the root Node of the document to save.
	 * @throws FileSaveException
	 */
	static public void save( File f, Node n ) throws FileSaveException {
		try {
			// Uses the default identity transform, so the tree is written without change to the
			// file.
			TransformerFactory tFactory = TransformerFactory.newInstance();  
			Transformer transformer = tFactory.newTransformer();
			DOMSource source = new DOMSource(n);  
			Result result1 = new StreamResult( f );	
			transformer.transform(source, result1);  		    
		}
		catch(Throwable t) {
				t.printStackTrace();
				// Every failure is turned into FileSaveException, after its trace is printed.
				throw new FileSaveException( t.toString() );
		}
	}

	/**
	 * Removes text nodes containing nothing but whitespace, or an empty string.
	 * @param doc The document to clean up.
	 */	
	static public void cleanDocument(Document doc) {
		NodeList theList = doc.getChildNodes();
		int i = 0;
		while(i < theList.getLength()) {
			// The index advances only when nothing was removed; after a removal the live list
			// shifts and the same index now holds the next node.
			if(cleanNode(theList.item(i))) {
					i++;
			}
		}
	}

	/**
	 * Helper function for clean, returns true if no node has been removed. 
	 * See cleanDocument for details.
	 * @param theNode
	 * @return false if theNode itself was removed from its parent, true otherwise
	 */
	static public boolean cleanNode(Node theNode) {
		if(theNode == null) { return true; }
		if(theNode.hasChildNodes()) {
			NodeList theList = theNode.getChildNodes();
			int i = 0;
			while(i < theList.getLength()) {
				if(cleanNode(theList.item(i))) {
					i++;
				}
			}
		}
		if((theNode.getNodeType()==Node.TEXT_NODE)||(theNode.getNodeType()==Node.CDATA_SECTION_NODE)) {
			// Only text and CDATA nodes that are empty or whitespace are removed; other nodes
			// always remain.
			if(theNode.getNodeValue().trim().compareTo("") == 0) {
				theNode.getParentNode().removeChild(theNode);
				return false;
			}
		}
		return true;
	}

	/**
	 * takes a File f containg a valid XML document, 
	 * and returns a parsed W3C DOM Document object.
	 * by valid we mean that the file is parsable.
	 * @param f the File to read
	 * @return the Document object
	 * @throws FileReadException if there was any kind of exception.
	 */
	static public Document readFile(File f)  throws FileReadException {
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// External entities and external DTDs are turned off, so parsing reads only the given
			// file.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse (f);
			doc.getDocumentElement().normalize();
			doc.normalize();
			// Normalizing first merges adjacent text, so each whitespace run is one node when
			// cleaned; normalizing again merges text left next to each other after removal.
			cleanDocument(doc);
			doc.normalize();
			return doc;
		}  
		catch (SAXParseException err) {
			// Parse errors keep the line and system id in the message; other SAX and general
			// errors print a trace before being wrapped.
			String s = "err:, line "+err.getLineNumber()+", uri "+err.getSystemId()+" "+err.getMessage();
			throw new FileReadException(s);
		}catch (SAXException e) {
			Exception x = e.getException ();
			((x == null) ? e : x).printStackTrace ();			
			throw new FileReadException("SAXExeption:" + e.toString() );
		}
		catch(Throwable t) {
			t.printStackTrace();
			throw new FileReadException( t.toString() );
		}
	}

	/**
	 * takes a String that describes a valid XML document, 
	 * and returns the parsed W3C DOM Document object.
	 * If the string cannot be parsed, a document containing an Error element is returned.
	 * @param s the XML text
	 * @return the parsed Document
	 */
		
	public static final Document makeDocFromString(String s) {
		Document d = null;

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		try { 
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilder = docBuilderFactory.newDocumentBuilder();
		}
		catch (Throwable t) { t.printStackTrace(); }
		
		try {
			// getBytes uses the platform default charset, which can differ from an encoding named
			// in the XML declaration.
			d = docBuilder.parse(new ByteArrayInputStream(s.getBytes()));
			d.getDocumentElement().normalize();
		}
		catch(Exception err) {
			String S = "<?xml version=\"1.0\"?><Error>Invalid DOM String source</Error>";
			System.out.println(S);
			System.out.println(s);
			// On failure a fixed Error document is returned instead of null; if even that fails to
			// parse, the process exits.
			try { d = docBuilder.parse(new ByteArrayInputStream(S.getBytes())); }
			catch (Exception e) { System.out.println("error string parse error"); System.exit(-1); }
		}
		return d;
	}

	/**
	 * takes a nodeList and a root Node name, creates a document and tucks them all into a new Document.
	 * this document is returned for whatever use it may have.
	 * the nodes are cloned, many of the XML parts cannot be put in a document twice. aka - the elements.
	 * @param nl
	 * @param rootNodeName
	 * @return the new Document
	 */
	public static final Document makeDocFromNodeList( List<Node> nl, String rootNodeName) {
		XMLString xs = new XMLString();
		xs.openElement( rootNodeName );
		xs.closeElement( rootNodeName );
		// A document made of just the empty root element, which the copies are added to.
		Document doc = xs.getDocument();
		Node rootNode = doc.getFirstChild();
		for( Node n : nl ) {
			// Each node is deep-copied and adopted so the source documents remain unchanged.
			Node a = n.cloneNode(true);
			doc.adoptNode(a);
			rootNode.appendChild(a);
		}
		return doc;
	}
}
