/*
 * Holds the user's export choices (paths, file type, date format, output flags) plus two run-wide
 * values, and moves them between objects and XML. setDefault gives every field a value; the
 * no-argument constructor and a null copy source both use it. WriteXML adds each setting as a
 * child element, preceded by comments listing the allowed codes. ReadXML resets to defaults and
 * then overwrites only the tags it recognizes, so a partial or older file still yields a complete
 * object.
 */
package GarbeRen;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExportSettings 
{
    // things the user can control about the export
    public String uploadPath;
    public String exportPath;
    /**
     * Used as an index into fileExtensions, so it must stay 0 to 2; setExportType and setDefault
     * keep it in that range.
     */
    private int exportType; // 0= csv, 1= cnv, 2= zip
    private int dateFormat; // one of the DATE_FORMAT_ values
    public Boolean outputSampleNumber;
    public Boolean outputInformationalHeader;
    public Boolean splitFileIntoParts;
    public Boolean resetJulianDays;
    public Boolean outputRawData;

    // things about the whole export that don't need user input
    public int numberOfCSV_files;
    /**
     * softwareVersion, like numberOfCSV_files above, is set by setDefault and carried by copy, but
     * WriteXML does not write it and ReadXML does not read it.
     */
    public String softwareVersion;

    public static final int typeCSV = 0;
    public static final int typeCNV = 1;
    public static final int typeZIP = 2;
    public static final int DEFAULT_TYPE = typeCSV;
    /**
     * Indexed by the type constants above; its length is the bound setExportType checks.
     */
    public static final String fileExtensions[] = {"csv", "cnv", "zip"};

    public static final int DATE_FORMAT_yyyy_mm_dd = 0;
    public static final int DATE_FORMAT_dd_MMM_yyyy = 1;
    public static final int DATE_FORMAT_mm_dd_yyyy = 2;
    public static final int DATE_FORMAT_dd_mm_yyyy = 3;
    public static final int DATE_FORMAT_SECONDS_SINCE_Y2K = 4;
    public static final int DATE_FORMAT_JULIAN_DAYS = 5;

    public static final int DATE_FORMAT_DEFAULT_FOR_CSV = DATE_FORMAT_yyyy_mm_dd; // 0
    public static final int DATE_FORMAT_DEFAULT_FOR_CNV = DATE_FORMAT_JULIAN_DAYS; // 5

    public void setExportType(int type)
    {
        // For example, 2 selects "zip", while 7 or -1 falls back to DEFAULT_TYPE, which is CSV.
        if (type >= 0 && type < fileExtensions.length )
        {
            exportType = type;
        }
        else
        {
            exportType = DEFAULT_TYPE;
        }
    }

    public int getExportType()
    {
        return exportType;
    }

    public void setDateFormat(int format)
    {
        dateFormat = format;
    }

    public int getDateFormat()
    {
        return dateFormat;
    }

    /**
     * Export path with the suffix of the export type, or empty if no path is set
     * @return
     */
    String getExportPathWithExtension()
    {
        // For exportPath "data/run1" and type 1 this returns "data/run1.cnv"; null or "" returns
        // "", which callers can test as no path set.
        String path = exportPath;
        if (null == path || path.equals(""))
        {
            return "";
        }
        return path + "." + fileExtensions[exportType];
    }

    /**
     * Export path without a suffix.
     * @return
     */
    String getExportPathWithoutExtension()
    {
        // Returns the raw field, which is "" after setDefault.
        return exportPath;
    }


    /**
     *
     * Default constructor
     */
    public ExportSettings()
    {
        setDefault();
    }



    void setDefault()
    {
        // The date format default matches the CSV default type, so a fresh object is consistent
        // for CSV output.
        exportType = DEFAULT_TYPE;
        uploadPath = "";
        exportPath = "";

        dateFormat =  DATE_FORMAT_DEFAULT_FOR_CSV;

        outputSampleNumber = false;
        outputInformationalHeader = true;
        splitFileIntoParts = false;
        resetJulianDays = false;
        outputRawData = false;

        numberOfCSV_files = -1;
        softwareVersion = "";

    }

    /**
     *
     * Copy a passed ExportSettings
     *
     * @param rhs
     */
    public void copy(ExportSettings rhs)
    {
        // Reads rhs's private fields directly, so rhs must not be null, unlike the copy
        // constructor. String and Boolean references are shared, which is harmless because both
        // types are immutable.
        exportType = rhs.exportType;
        uploadPath = rhs.uploadPath;
        exportPath = rhs.exportPath;
        dateFormat = rhs.dateFormat;

        outputSampleNumber = rhs.outputSampleNumber;
        outputInformationalHeader = rhs.outputInformationalHeader;
        splitFileIntoParts = rhs.splitFileIntoParts;
        resetJulianDays = rhs.resetJulianDays;
        outputRawData = rhs.outputRawData;
        numberOfCSV_files = rhs.numberOfCSV_files;
        softwareVersion = rhs.softwareVersion;
    }

    /**
     *
     * Copy constructor
     *
     * @param rhs
     */
    public ExportSettings(ExportSettings rhs)
    {
        // A null source gives the same state as the default constructor.
        if (null == rhs)
        {
            // no object to copy
            setDefault();
        }
        else
        {
            copy(rhs);
        }
    }


    // XML tags
    private static final String XML_TAG_UPLOAD_PATH = "UploadPath";
    private static final String XML_TAG_EXPORT_PATH = "ExportPath";
    private static final String XML_TAG_EXPORT_TYPE = "ExportType";
    private static final String XML_TAG_DATE_FORMAT = "DateFormat";
    private static final String XML_TAG_OUTPUT_SAMPLE_NUMBER = "OutputSampleNumber";
    private static final String XML_TAG_OUTPUT_INFORMATIONAL_HEADER = "OutputInformationalHeader";
    private static final String XML_TAG_SPLIT_FILE_INTO_PARTS = "SplitFileIntoParts";
    private static final String XML_TAG_RESET_JULIAN_DAYS = "ResetJulianDays";
    private static final String XML_TAG_OUTPUT_RAW_DATA = "OutputRawData";

    public void WriteXML(Document doc, Element exportSettings)
    {
        // A null parent element writes nothing.
        if (null != exportSettings)
        {
            // The code list is written just before its element so anyone editing the file sees the
            // valid values beside it.
            XML.addComment(doc, exportSettings, "Comma separated, for spreadsheet = 0");
            XML.addComment(doc, exportSettings, "CNV file for SBEDataProcessing = 1");
            XML.addComment(doc, exportSettings, "Compressed raw data = 2");
            XML.addIntElement(doc, exportSettings, XML_TAG_EXPORT_TYPE, exportType);

            XML.addTextElement(doc, exportSettings, XML_TAG_UPLOAD_PATH, uploadPath);
            XML.addTextElement(doc, exportSettings, XML_TAG_EXPORT_PATH, exportPath);
            XML.addComment(doc, exportSettings, "yyyy-mm-dd = 0");
            XML.addComment(doc, exportSettings, "dd-MMM-yyyy = 1");
            XML.addComment(doc, exportSettings, "mm/dd/yyyy = 2");
            XML.addComment(doc, exportSettings, "dd/mm/yyyy = 3");
            XML.addComment(doc, exportSettings, "Seconds since 1/1/2000 = 4");
            XML.addComment(doc, exportSettings, "Julian days = 5");
            XML.addIntElement(doc, exportSettings, XML_TAG_DATE_FORMAT, dateFormat);
            XML.addBooleanElement(doc, exportSettings, XML_TAG_OUTPUT_SAMPLE_NUMBER, outputSampleNumber);
            XML.addBooleanElement(doc, exportSettings, XML_TAG_OUTPUT_INFORMATIONAL_HEADER, outputInformationalHeader);
            XML.addBooleanElement(doc, exportSettings, XML_TAG_SPLIT_FILE_INTO_PARTS, splitFileIntoParts);
            XML.addBooleanElement(doc, exportSettings, XML_TAG_RESET_JULIAN_DAYS, resetJulianDays);
            XML.addBooleanElement(doc, exportSettings, XML_TAG_OUTPUT_RAW_DATA, outputRawData);
        }
    }

    /**
     *
     * Read values from an XML node
     *
     * @return
     */
    public int ReadXML(Element n)
    {
        // Returns -1 only for a null element; otherwise 0.
        int ERROR = -1;
        int GOOD = 0;
        if (null == n)
        {
            return ERROR;
        }
        // set default values if element not found
        setDefault();

        Node child;
        NodeList nl = n.getChildNodes();
        // Only direct children are visited, and the element-type check skips text nodes and the
        // comments that WriteXML adds.
        for (int i = 0, length = nl.getLength(); i < length; ++i)
        {
            child = nl.item(i);
            if (Node.ELEMENT_NODE == child.getNodeType())
            {
                Element ce = (Element)child;
                String tag = ce.getNodeName();

                // Unknown tags are ignored, and if a tag repeats, the last value read wins.
                if (tag.equals(XML_TAG_UPLOAD_PATH))
                {
                    uploadPath = XML.readText(ce);
                }
                else if (tag.equals(XML_TAG_EXPORT_PATH))
                {
                    exportPath = XML.readText(ce);
                }
                else if (tag.equals(XML_TAG_EXPORT_TYPE))
                {
                    // Goes through the setter so an out-of-range code becomes CSV; dateFormat
                    // below is assigned as read.
                    setExportType(XML.readInt(ce));
                }
                else if (tag.equals(XML_TAG_DATE_FORMAT))
                {
                    dateFormat = XML.readInt(ce);
                }
                else if (tag.equals(XML_TAG_OUTPUT_SAMPLE_NUMBER))
                {
                    outputSampleNumber = XML.readBoolean(ce);
                }
                else if (tag.equals(XML_TAG_OUTPUT_INFORMATIONAL_HEADER))
                {
                    outputInformationalHeader = XML.readBoolean(ce);
                }
                else if (tag.equals(XML_TAG_SPLIT_FILE_INTO_PARTS))
                {
                    splitFileIntoParts = XML.readBoolean(ce);
                }
                else if (tag.equals(XML_TAG_RESET_JULIAN_DAYS))
                {
                    resetJulianDays = XML.readBoolean(ce);
                }
                else if (tag.equals(XML_TAG_OUTPUT_RAW_DATA))
                {
                    outputRawData = XML.readBoolean(ce);
                }
            }
        }

        // 0 is returned even if no known tag was found, in which case all fields keep their
        // defaults.
        return GOOD;

    }
}
