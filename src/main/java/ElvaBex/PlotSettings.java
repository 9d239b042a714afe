/*
 * Holds the options for one plot: axis variables, the range kind with its time and sample bounds,
 * title, path, decimation factor and date-time axis format. An instance starts from setDefault and
 * can be cloned with copy or the copy constructor. It round-trips through XML: WriteXML writes
 * Path, a Range block, a Variables block, Title, AppendFileNameToTitle, DecimateGraphByFactorOf
 * and DateTimeAxisFormat under a given element. ReadXML sends the same tag names back to the
 * setters, so the setters' range checks also apply to loaded values.
 */
package ElvaBex;

import GarbeRen.XML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlotSettings {
    
    /**
     * Pattern strings indexed by the date-time format code; index 0 is the automatic choice and
     * indices 1 to 3 line up with the DATETIME_FORMAT constants below, e.g. DATETIME_FORMAT_DMY =
     * 2 selects "dd-MMM-yyyy".
     */
    public static final String [] formatDateTime = {"Automatic","dd-MMM-yyyy HH:mm:ss","dd-MMM-yyyy",
            "HH:mm:ss", "dd-MMM","dd-MMM HH:mm","HH:mm:ss.S","MM/dd/yyyy","dd/MM/yyyy","yyyy-MM-dd"  };

    public static final int DATETIME_TIME_FORMAT_AUTOMATIC =0;
    public static final int DATETIME_FORMAT_DMYHMS =1; 
    public static final int DATETIME_FORMAT_DMY =2;   //"dd-MMM-yyyy"
    public static final int DATETIME_FORMAT_HMS =3;    // "HH:mm:ss",
    /**
     * The default code 1 selects "dd-MMM-yyyy HH:mm:ss" from formatDateTime.
     */
    public static final int DATETIME_FORMAT_DEFAULT=DATETIME_FORMAT_DMYHMS;

    public static final int OPERATION_SUCCEEDED=0;
    public static final int NOT_IMPLEMENTED_YET=-1;
    public static final int PLOTY_TEMPERATURE=0;
    public static final int PLOTY_RRATIO=1;
    public static final int PLOTX_TIME=0;
    public static final int PLOTX_SAMPLENUMBER=1;
    public static final int PLOTRANGE_ALL=0;
    public static final int PLOTRANGE_TIME=1;
    public static final int PLOTRANGE_SAMPLENUMBER=2;
    
    private long theTimeRangeMin, theTimeRangeMax;
    private long theSampleRangeMin, theSampleRangeMax;
    private String thePath;
    private String theTitle;
    Boolean appendFileNameToTitle;
    private long theDecimateByFactor;

    /**
     * These hold codes from the PLOTRANGE, PLOTX and PLOTY groups and change only through
     * setDefault, copy and the range-checked setters, so each stays a valid code of its group.
     */
    private int theRange;
    private int theX_AxisVariable;
    private int theY_AxisVariable;
    
    private int dateTimeFormat;

    /**
     * The owner is shared rather than cloned by copy, so both instances then refer to the same
     * owner.
     */
    private PlotViewOwner plotViewOwner;
    
    // Creates a new instance of PlotSettings
    public PlotSettings()
    {
        setDefault();
    }
    
    /**
     * A null source gives the defaults instead of failing inside copy.
     */
    public PlotSettings(PlotSettings rhs)
    {
        if( null != rhs )
        {
            copy(rhs);
        }
        else
        {
            setDefault();
        }
    }

    /**
     * Copies field by field and assumes rhs is not null; the strings, the Boolean flag and the
     * owner are shared by reference with rhs.
     */
    public void copy(PlotSettings rhs)
    {
        this.theTimeRangeMin = rhs.theTimeRangeMin;
        this.theTimeRangeMax = rhs.theTimeRangeMax;
        this.theSampleRangeMin = rhs.theSampleRangeMin;
        this.theSampleRangeMax = rhs.theSampleRangeMax;
        this.thePath = rhs.thePath;
        this.theTitle = rhs.theTitle;
        this.theDecimateByFactor = rhs.theDecimateByFactor;
        this.theRange = rhs.theRange;
        this.theX_AxisVariable = rhs.theX_AxisVariable;
        this.theY_AxisVariable = rhs.theY_AxisVariable;
        this.appendFileNameToTitle = rhs.appendFileNameToTitle;
        this.plotViewOwner = rhs.plotViewOwner;
        this.dateTimeFormat = rhs.dateTimeFormat;
    }
    
    public void setDefault()
    {
        theTimeRangeMin = 0;
        theTimeRangeMax = 0x8FFFFFFFL;
        theSampleRangeMin = 0;
        theSampleRangeMax = 16182372;    
        thePath = "";
        theTitle = "";
        theDecimateByFactor = 1;
        theRange = PLOTRANGE_ALL;
        theX_AxisVariable = PLOTX_TIME;
        theY_AxisVariable= PLOTY_TEMPERATURE;
        appendFileNameToTitle = true;

        plotViewOwner = null;
        dateTimeFormat = DATETIME_FORMAT_DEFAULT;
    }

    /**
     * Stores the code without a range check, unlike the axis and range setters; anything that
     * indexes formatDateTime with it needs it within 0 to 9.
     */
    public void setDateTimeFormat(int dtFormat)
    {
        dateTimeFormat = dtFormat;
    }

    public int getDateTimeFormat()
    {
        return dateTimeFormat;
    }

    public void setX_AxisVariable(int variable)
    {
        // Accepts only 0 (time) and 1 (sample number); any other value leaves the current setting
        // unchanged, and this also applies to values read by readVariables.
        if( variable >= PLOTX_TIME && variable < PLOTX_SAMPLENUMBER+1 )
        {
            theX_AxisVariable = variable;
        }
    }

    public int getX_AxisVariable()
    {
        return theX_AxisVariable;
    }

    public void setY_AxisVariable(int variable)
    {
        // Same rule for the y-axis: only 0 or 1 is taken and anything else is ignored.
        if( variable >= PLOTY_TEMPERATURE && variable < PLOTY_RRATIO+1 )
        {
            theY_AxisVariable = variable;
        }
    }

    public int getY_AxisVariable()
    {
        return theY_AxisVariable;
    }

    public void setRange(int range)
    {
        // Accepts 0 to 2 (whole file, time range, sample range); any other value is dropped and
        // the old range stays.
        if( range >= PLOTRANGE_ALL && range <=  PLOTRANGE_SAMPLENUMBER)
        {
            theRange = range;
        }
    }

    public int getRange()
    {
        return theRange;
    }

    public void setPath(String path)
    {
        thePath = path;
    }

    public String getPath()
    {
        return thePath;
    }

    public void setTitle(String title)
    {
        theTitle = title;
    }

    public String getTitle()
    {
        return theTitle;
    }


    public void setTimeRangeMin(long rangeMin)
    {
        theTimeRangeMin = rangeMin;
    }

    public long getTimeRangeMin()
    {
        return theTimeRangeMin;
    }

    public void setTimeRangeMax(long rangeMax)
    {
        theTimeRangeMax = rangeMax;
    }

    public long getTimeRangeMax()
    {
        return theTimeRangeMax;
    }

    public void setSampleRangeMin(long rangeMin)
    {
        theSampleRangeMin = rangeMin;
    }

    public long getSampleRangeMin()
    {
        return theSampleRangeMin;
    }

    public void setSampleRangeMax(long rangeMax)
    {
        theSampleRangeMax = rangeMax;
    }

    public long getSampleRangeMax()
    {
        return theSampleRangeMax;
    }

    public void setAppendFileNameToTitle(Boolean append)
    {
        appendFileNameToTitle = append;
    }

    public Boolean getAppendFileNameToTitle()
    {
        return appendFileNameToTitle;
    }

    public void setDecimateByFactor(long decimateByFactor)
    {
        // Negative factors become 1, while zero and positive factors are kept as given; for
        // example -5 stores 1 and 4 stores 4.
        if( decimateByFactor < 0 )
        {//invalid value
            decimateByFactor=1;
        }

        theDecimateByFactor = decimateByFactor;
    }

    public long getDecimateByFactor()
    {
        return theDecimateByFactor;
    }

    public PlotViewOwner getPlotViewOwner() {
        return plotViewOwner;
    }

    public void setPlotViewOwner(PlotViewOwner owner) {
        plotViewOwner = owner;
    }
    
    /**
     * Returns -1 for a null element and OPERATION_SUCCEEDED otherwise. Unknown tags and
     * non-element nodes are skipped. A tag that is absent leaves its field as it was, so absent
     * values keep their defaults only if the instance held defaults before the call.
     */
    public int ReadXML(Element settingsElement)
    {
        if( null == settingsElement)
        {
            return -1;
        }

        NodeList nl = settingsElement.getChildNodes();
        int length = nl.getLength();

        for (int i=0; i<length; i++){
            
            Node child = nl.item(i);

            // Node type 1 is the DOM element node, so only element children are cast and examined;
            // text and comment children fall through.
            if (1 == child.getNodeType()){
                Element element = (Element) child;
                String tag =  element.getNodeName();

                if (tag.equals("Range"))
                {
                    readRange(element);
                }
                else if (tag.equals("Variables"))
                {
                    readVariables(element);
                }
                else if (tag.equals("Title"))
                {
                    setTitle(XML.readText(element));
                }
				else if (tag.equals("Path"))
                {
                    setPath(XML.readText(element));
                }
                else if (tag.equals("AppendFileNameToTitle"))
                {
                    setAppendFileNameToTitle(XML.readBoolean(element));
                }
                else if (tag.equals("DecimateGraphByFactorOf"))
                {
                    // The value is read as int and then widened, so it still passes through the
                    // negative check in setDecimateByFactor.
                    int dbFactor = XML.readInt(element);
                    setDecimateByFactor((long)dbFactor);
                }
                else if(tag.equals("DateTimeAxisFormat"))
                {
                    int dtFormat = XML.readInt(element);
                    setDateTimeFormat(dtFormat);
                }
            }
        }
        return OPERATION_SUCCEEDED;
    }
    
    /**
     * Every element child is parsed as an int before its tag is checked. Each known tag then goes
     * through its setter, so Type gets the 0 to 2 check while the four bounds are stored as read.
     */
    void readRange(Element rangeElement)
    {
        NodeList nl = rangeElement.getChildNodes();
        int length = nl.getLength();
        for (int i=0; i<length; i++){
            
            Node child = nl.item(i);
            if (1 == child.getNodeType()){
                Element element = (Element) child;
                String tag =  element.getNodeName();
                int ival = XML.readInt(element);

                if (tag.equals("Type")){
                    setRange(ival);
                }
                else if (tag.equals("TimeRangeMin"))
                {
                    setTimeRangeMin((long)ival);
                }
                else if (tag.equals("TimeRangeMax"))
                {
                    setTimeRangeMax((long)ival);
                }
                else if (tag.equals("SampleRangeMin"))
                {
                    setSampleRangeMin((long)ival);
                }
                else if (tag.equals("SampleRangeMax"))
                {
                    setSampleRangeMax((long)ival);
                }
            }
        }
    }
    
    /**
     * Handles the Variables block the same way, sending X_Axis and Y_Axis through the
     * range-checked axis setters.
     */
    void readVariables(Element variablesElement)
    {
        NodeList nl = variablesElement.getChildNodes();
        int length = nl.getLength();
        for (int i=0; i<length; i++){
            
            Node child = nl.item(i);
            if (1 == child.getNodeType()){
                Element element = (Element) child;
                String tag =  element.getNodeName();
                int ival = XML.readInt(element);

                if (tag.equals("X_Axis")){
                    setX_AxisVariable(ival);
                }
                else if (tag.equals("Y_Axis"))
                {
                    setY_AxisVariable(ival);
                }
            }
        }
    }    

    /**
     * Does nothing for a null parent element; the order of the children does not matter to
     * ReadXML, which matches by tag name.
     */
    public void WriteXML(Document doc, Element plotSettings){
        if( null != plotSettings )
        {//valid
            XML.addTextElement(doc, plotSettings, "Path", getPath());
            //add Range section
            Element range = doc.createElement("Range");
            // The explanatory comments are placed inside the Range and Variables blocks; ReadXML
            // passes over them because they are not element nodes.
            XML.addComment(doc, range, "Entire file = 0; time range = 1; sample number range = 2.");
            XML.addIntElement(doc, range, "Type", getRange());
            // The long bounds are narrowed to int here, to match readRange, which reads each one
            // back as an int and widens it.
            XML.addIntElement(doc, range, "TimeRangeMin", (int)getTimeRangeMin());
            XML.addIntElement(doc, range, "TimeRangeMax", (int)getTimeRangeMax());
            XML.addIntElement(doc, range, "SampleRangeMin", (int)getSampleRangeMin());
            XML.addIntElement(doc, range, "SampleRangeMax", (int)getSampleRangeMax());
            plotSettings.appendChild(range);

            //add Variables section
            Element variables = doc.createElement("Variables");
            XML.addComment(doc, variables, "X-axis: time = 0; sample number = 1.");
            XML.addIntElement(doc, variables, "X_Axis", getX_AxisVariable());

            XML.addComment(doc, variables, "Y-axis: temperature = 0; raw data = 1.");
            XML.addIntElement(doc, variables, "Y_Axis", getY_AxisVariable());
            plotSettings.appendChild(variables);

            XML.addTextElement(doc, plotSettings, "Title", getTitle());
            XML.addBooleanElement(doc, plotSettings, "AppendFileNameToTitle", getAppendFileNameToTitle());
            XML.addIntElement(doc, plotSettings, "DecimateGraphByFactorOf", (int)getDecimateByFactor());
            XML.addIntElement(doc,  plotSettings, "DateTimeAxisFormat", dateTimeFormat);
        }
    }
}
