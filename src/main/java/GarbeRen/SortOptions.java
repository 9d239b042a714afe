/*
 * Holds three sort settings: a calibration root folder path and two ages in days used to filter
 * bath data files. It provides defaults and copying, and it reads and writes the settings as child
 * elements of an XML options element. ReadXML and WriteXML use the same three tag names, so values
 * written by one are read back by the other.
 */
package GarbeRen;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SortOptions {
    
    private static final String TAG_HOW_FAR_BACK_MAIN_FORM = "HowFarBackMainForm";
    private static final String TAG_HOW_FAR_BACK_DIALOGS = "HowFarBackDialogs";
    private static final String TAG_ROOT_FOLDER = "RootFolder";
    
    String calPathRoot;
    int offsetBathDataAgeMainForm;
    int offsetBathDataAgeDialogs;
    
    
    public SortOptions()
    {
        this.setDefault();
    }
    
    /**
     * Defaults are an empty root folder, 7 days for the main form and 30 days for dialogs.
     */
    void setDefault()
    {
        calPathRoot = "";
        offsetBathDataAgeMainForm = 7;
        offsetBathDataAgeDialogs = 30;
    }
    
    /**
     * A null source gives the defaults instead of throwing.
     */
    public SortOptions(SortOptions rhs)
    {
        if (null != rhs)
            this.copy(rhs);
        else
            this.setDefault();
        
    }
    
    /**
     * Copies field by field; rhs must not be null.
     */
    public void copy(SortOptions rhs)
    {
        this.calPathRoot = rhs.calPathRoot;
        this.offsetBathDataAgeMainForm = rhs.offsetBathDataAgeMainForm;
        this.offsetBathDataAgeDialogs = rhs.offsetBathDataAgeDialogs;
    }
    
    public void setCalPathRoot(String cpr)
    {
        // On windows, the user may fail to supply the final slash.  Check
        // for this, and if it looks as if it is missing then append a slash.

        int length = cpr.length();
        // An empty path stays empty; otherwise C:\cal becomes C:\cal/ while C:/cal/ is kept. A
        // null argument throws NullPointerException at length().
        if (length > 0)
        {
            char c = cpr.charAt(length-1);
            if (!((c=='/') || (c=='\\')))
                cpr = cpr + "/";
        }
        calPathRoot = cpr;
    }
    public String getCalPathRoot()
    {
        return calPathRoot;
    }
    
    public void setHowFarBackMainForm( int age)
    {
        offsetBathDataAgeMainForm = age;
    }
    int getHowFarBackMainForm()
    {
        return offsetBathDataAgeMainForm;
    }

    
    public void setHowFarBackDialogs(int age)
    {
        offsetBathDataAgeDialogs = age;
    }
    int getHowFarBackDialogs()
    {
        return offsetBathDataAgeDialogs;
    }
    
    /**
     * Only direct element children are examined. Unknown tags are ignored and absent tags leave
     * the current values, so a partial element overrides only what it names. The root folder
     * passes through setCalPathRoot and gains its trailing slash. Returns 0 in every case.
     */
    public int ReadXML(Element n)
    {
            XML.displayElement(n);

            NodeList nl = n.getChildNodes();
            int length = nl.getLength();
            for (int i=0; i<length; i++)
            {
                    Node child = nl.item(i);
                    if (Node.ELEMENT_NODE == child.getNodeType())
                    {
                        Element element = (Element) child;
                        String tag = element.getNodeName();
                        if (tag.equals(TAG_HOW_FAR_BACK_MAIN_FORM)) 
                        {
                            int age = XML.readInt(element);
                            setHowFarBackMainForm(age);
                        } 
                        else if (tag.equals(TAG_HOW_FAR_BACK_DIALOGS)) 
                        {
                            int age = XML.readInt(element);
                            setHowFarBackDialogs(age);
                        }                        
                        else if (tag.equals(TAG_ROOT_FOLDER)) 
                        {
                            String v = XML.readText(element);
                            setCalPathRoot(v);
                        }
                    }
            }
            return 0;
    }
    
    /**
     * Writes nothing when options is null; otherwise appends the root folder and both ages as
     * child elements of options.
     */
    public void WriteXML(Document doc, Element options )
    {
        if (null != options)
        {
            XML.addTextElement(doc, options, TAG_ROOT_FOLDER, getCalPathRoot());
            XML.addIntElement(doc, options, TAG_HOW_FAR_BACK_MAIN_FORM, getHowFarBackMainForm());
            XML.addIntElement(doc, options, TAG_HOW_FAR_BACK_DIALOGS, getHowFarBackDialogs());
        }        
    }
    
}
