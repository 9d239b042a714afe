/*
 * Offers static helpers for DOM XML. A debug reader parses a file and prints its tree to standard
 * output. Readers pull text, integers and yes/no flags from an element, and writers append text,
 * number and yes/no child elements or comments to a parent. Booleans are written as yes or no and
 * read back as true only for yes, so the writer and reader agree.
 */
package GarbeRen;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XML
{
    private static final String YES = "yes";
    private static final String NO = "no";
    
    public static void TestRead(String path)
    {          
      try 
      {
         DocumentBuilderFactory dbf =
            DocumentBuilderFactory.newInstance();
         // External general and parameter entities and external DTD loading are turned off before
         // parsing, so the parser resolves nothing outside the given file.
         dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         DocumentBuilder db = dbf.newDocumentBuilder();
         Document doc = db.parse(path);
         Element rootElement = doc.getDocumentElement ();
         displayElement (rootElement);
      } 
      catch (Exception ex) 
      {
          // Parse or print errors are only printed, so the method returns normally even when the
          // file cannot be read.
          System.out.println (ex.toString());
      }
    }
    
    /**
     * Recursively prints the element with its attributes in single quotes, then each child. Node
     * types other than element, text, CDATA and comment, such as processing instructions, are
     * skipped. Text and attribute values are printed without escaping.
     */
    public static void displayElement (Element n)
    {
        System.out.print ("<" + n.getNodeName());
        NamedNodeMap map = n.getAttributes();
        for (int i=0; i < map.getLength(); i++)
        {
            Node child = map.item(i);
            Attr attr = (Attr)child;
            String name = attr.getNodeName();
            String value = attr.getNodeValue();
            System.out.print (" " + name + "='" + value + "'");
        }
        System.out.print (">");
        NodeList nl = n.getChildNodes();
        for (int i=0; i < nl.getLength(); i++)
        {
            Node child = nl.item(i);
            switch (child.getNodeType())
            {
            case Node.ELEMENT_NODE:
                displayElement ((Element)child);
                break;
            case Node.TEXT_NODE:
                displayTextNode (child);
                break;
            case Node.CDATA_SECTION_NODE:
                displayCDataSection ((CDATASection)child);
                break;
            case Node.COMMENT_NODE:
                displayComment (child);
                break;
            }
        }
        System.out.print ("</" + n.getNodeName() + ">");
    }
    
    static void displayTextNode (Node n)
    {
        System.out.print (n.getNodeValue());
    }

    static void displayComment (Node n)
    {
        System.out.print ("<!-- " + n.getNodeValue() + "-->");
    }

    static void displayCDataSection (CDATASection n)
    {
        System.out.print ("<![CDATA[");
        System.out.print (n.getNodeValue());
        System.out.print ("]]>");
    }
    
    /**
     * Surrounding whitespace is trimmed. Empty text, non-numeric text or a value beyond int range
     * yields 0, so a stored 0 cannot be told apart from a failure.
     */
    public static int readInt (Element e)
    {
        String str = readText(e);
        str = str.trim();
        try {
            return Integer.parseInt(str);                         
        } catch (Exception ex) {
            return 0;
        }
    }

    public static Boolean readBoolean (Element e)
    {
        String str = readText(e);
        return str.equals(YES);
    }
    
    /**
     * Only the first child node is read. An element whose first child is a comment, CDATA section
     * or sub-element gives an empty string, even if text follows.
     */
    public static String readText(Element e)
    {
        String rval = "";
        NodeList nl = e.getChildNodes();
        if (nl.getLength() > 0) {
            Node n = nl.item(0);
            if (n.getNodeType() == Node.TEXT_NODE) {
                rval = n.getNodeValue();                
            }
        }
        return rval;
    }    
    
    public static Element addTextElement(Document doc, Element parent, 
            String childName, String data)
    {
        Element childElement = doc.createElement(childName);
        childElement.appendChild(doc.createTextNode(data));
        parent.appendChild(childElement);
        return childElement;
    }
    
    public static Element addIntElement(Document doc, Element parent, 
            String childName, int data)
    {
        String strData = "" + data;
        return addTextElement(doc, parent, childName, strData);
    }
    
    public static Element addBooleanElement(Document doc, Element parent, 
            String childName, Boolean b)
    {
        String strData = b ? YES : NO;
        return addTextElement(doc, parent, childName, strData);
    }

    public static Element addDoubleElement(Document doc, Element parent, 
            String childName, double data)
    {
        // Doubles use Java's default string form, for example 1.0E10 for large values, which
        // readInt cannot read back.
        String strData = "" + data;
        return addTextElement(doc, parent, childName, strData);
    }
    
    public static void addComment(Document doc, Element parent, String comment)
    {
        parent.appendChild(doc.createComment(comment));
    }
    

}
