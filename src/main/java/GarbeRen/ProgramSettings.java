/*
 * Holds the program's kept settings along with the values of the selected instrument. The
 * constructor sets defaults, then readXML overwrites each setting it finds as a child of the
 * file's root element. saveSettings writes all kept settings back to the same file under the same
 * tag names, so the two methods must stay in step. Instrument values are never written to the
 * file, and setInstrumentState replaces them together. Read and save failures go to the error log
 * instead of being thrown.
 */
package GarbeRen;

import ElvaBex.PlotSettings;

import VELTEVO.XMLTools;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The program's settings, kept in one XML file, and the state of the instrument that is
 * selected, which is not kept.
 */
public class ProgramSettings {

    public static final String DEFAULT_FILE_NAME = "ProgramSettings.xml";
    /**
     * The version text is "1.0 " followed by the build date string.
     */
    private static final String PROGRAM_VERSION = "1.0 " + BuildDate.SHORT_STRING;
    /**
     * This is the size of the recent upload list, and both readXML and addLastUploadFile keep the
     * list within it.
     */
    private static final int NUMBER_OF_LAST_UPLOAD_FILES = 10;

    /**
     * These tag names are shared by saveSettings and readXML. If one is changed, files written
     * before the change no longer supply that setting when they are read.
     */
    private static final String TAG_ROOT = "ProgramSettings";
    private static final String TAG_BATHS = "Baths";
    private static final String TAG_BATH = "Bath";
    private static final String TAG_BATH_NAME = "Name";
    private static final String TAG_BATH_PATH = "Path";
    private static final String TAG_LAST_CAL_BATH = "LastCalBath";
    private static final String TAG_LAST_UPLOAD_FILES = "LastUploadFiles";
    private static final String TAG_FILE = "File";
    private static final String TAG_LAST_UPLOAD_DIRECTORY = "LastUploadDirectory";
    private static final String TAG_SHOW_CAL_INFO = "ShowCalInfo";
    private static final String TAG_SORT_OPTIONS = "SortOptions";
    private static final String TAG_EXPORT_SETTINGS = "ExportSettings";
    private static final String TAG_PLOT_SETTINGS = "PlotSettings";
    private static final String TAG_TIME_OFFSET = "TimeOffset";
    private static final String TAG_OFFSET_TYPE = "Type";
    private static final String TAG_OFFSET = "Offset";
    private static final String TAG_TIME_ZONE = "TimeZone";
    private static final String TAG_ERROR_LOG_PATH = "ErrorLogPath";
    private static final String TAG_KEEP_ERROR_LOG = "KeepErrorLog";
    private static final String TAG_UPLOAD_BY_RANGE = "UploadByRange";
    private static final String TAG_UPLOAD_RANGE_START = "UploadRangeStart";
    private static final String TAG_UPLOAD_RANGE_END = "UploadRangeEnd";
    private static final String TAG_AUTO_CREATE_ZIP_FILE = "AutoCreateZipFile";

    /**
     * This is the file read by the constructor and written by saveSettings.
     */
    private String fileName;

    // kept settings
    private Vector<BathInformation> bathInfo = new Vector<BathInformation>();
    /**
     * Callers set this directly, and saveSettings writes it as it is; it stays "" until something
     * sets it.
     */
    public String lastCalBath = "";
    /**
     * These are fixed slots, filled with ParseReply.NOT_SET by the constructor before any reading.
     */
    private String[] lastUploadFiles = new String[NUMBER_OF_LAST_UPLOAD_FILES];
    private String lastUploadDirectory = "";
    private Boolean showCalInfo = true;
    private SortOptions sortOptions = new SortOptions();
    private ExportSettings exportSettings = new ExportSettings();
    private PlotSettings plotSettings = new PlotSettings();
    /**
     * The default is built with USE_LOCALTIME for both type arguments, a zero offset and no time
     * zone string.
     */
    private TimeOffsetSettings timeOffsetSettings = new TimeOffsetSettings(TimeOffsetSettings.USE_LOCALTIME, TimeOffsetSettings.USE_LOCALTIME, 0L, null);
    private String errorLogPath = ErrorLog.ERROR_LOG_DEFAULT_FILE_TITLE;
    private Boolean keepErrorLog = false;
    private Boolean uploadByRange = false;
    private int uploadRangeStart = 0;
    private int uploadRangeEnd = 0;
    private Boolean autoCreateZipFile = false;

    // the selected instrument, not kept
    public volatile boolean electricalTestInProgress = false;
    /**
     * The instrument values start as NOT_SET, with calCoefficients null, and only
     * setInstrumentState changes them.
     */
    private String serialNumber = ParseReply.NOT_SET;
    private String calDate = ParseReply.NOT_SET;
    private String[] calCoefficients = null;
    private String samplesInMemory = ParseReply.NOT_SET;
    private String bytesInMemory = ParseReply.NOT_SET;
    private String bytesFree = ParseReply.NOT_SET;

    /**
     * Loads the settings from the named file; a missing or unreadable file leaves the defaults.
     */
    public ProgramSettings(String fileName) {
        this.fileName = fileName;
        // The fill comes before reading, so any slot the file does not supply stays NOT_SET
        // instead of null.
        java.util.Arrays.fill(lastUploadFiles, ParseReply.NOT_SET);
        File f = new File(fileName);
        if (f.exists()) {
            try {
                readXML(XMLTools.readFile(f).getDocumentElement());
            } catch (Throwable t) {
                ErrorLog.recordError("Unable to read the settings in " + fileName + " - " + t.toString());
            }
        }
    }

    public String getProgramVersion() {
        return PROGRAM_VERSION;
    }

    //////////////////// baths

    public Vector<BathInformation> getBathInfo() {
        // This returns the stored Vector itself, so changes made through it are written by the
        // next saveSettings.
        return bathInfo;
    }

    public void setBathInfo(Vector<BathInformation> bathInfo) {
        // A null argument becomes an empty Vector, so loops over bathInfo need no null check. A
        // non-null Vector is stored as given, not copied.
        this.bathInfo = (null == bathInfo) ? new Vector<BathInformation>() : bathInfo;
    }

    /**
     * @return the summary file folder of the named bath, "" for an unknown or blank bath
     */
    public String getBathPath(String bath) {
        // A null, empty or all-space name returns "" at once, without searching.
        if (null == bath || bath.trim().length() == 0) {
            return "";
        }
        for (BathInformation b : bathInfo) {
            // The match is exact and case-sensitive; if names repeat, the first bath with that
            // name wins.
            if (bath.equals(b.getBathName())) {
                return b.getBathPath();
            }
        }
        return "";
    }

    //////////////////// uploads

    /**
     * @return the last uploaded files, newest last, "Not Set" in the empty places
     */
    public String[] getLastUploadFiles() {
        // A copy of the array is returned, so callers cannot change the stored slots.
        return lastUploadFiles.clone();
    }

    /**
     * Puts a file at the newest place of the last upload files, and its folder as the last
     * upload folder.
     */
    public void addLastUploadFile(String path) {
        // Example: the ten slots start as NOT_SET, so adding x gives eleven entries, the front
        // NOT_SET is dropped, and x sits last. Adding a path already in the list moves it to the
        // end without growing the list.
        Vector<String> files = new Vector<String>(java.util.Arrays.asList(lastUploadFiles));
        files.remove(path);
        files.add(path);
        if (files.size() > NUMBER_OF_LAST_UPLOAD_FILES) {
            files.remove(0);
        }
        lastUploadFiles = files.toArray(new String[0]);
        // getParent returns null for a bare file name, and then the last upload folder is left
        // unchanged.
        String parent = new File(path).getParent();
        if (null != parent) {
            lastUploadDirectory = parent;
        }
    }

    public String getLastUploadDirectory() {
        return lastUploadDirectory;
    }

    public void setUploadByRange(boolean uploadByRange) {
        this.uploadByRange = uploadByRange;
    }

    public boolean getUploadByRange() {
        return uploadByRange;
    }

    public void setUploadRangeStart(int start) {
        uploadRangeStart = start;
    }

    public int getUploadRangeStart() {
        return uploadRangeStart;
    }

    public void setUploadRangeEnd(int end) {
        uploadRangeEnd = end;
    }

    public int getUploadRangeEnd() {
        return uploadRangeEnd;
    }

    public void setAutoCreateZipFile(boolean autoCreateZipFile) {
        this.autoCreateZipFile = autoCreateZipFile;
    }

    public boolean getAutoCreateZipFile() {
        return autoCreateZipFile;
    }

    public boolean isElectricalTestInProgress() {
        return electricalTestInProgress;
    }

    //////////////////// other settings

    public boolean getShowCalInfo() {
        return showCalInfo;
    }

    public SortOptions getSortOptions() {
        return sortOptions;
    }

    public ExportSettings getExportSettings() {
        return exportSettings;
    }

    public PlotSettings getPlotSettings() {
        return plotSettings;
    }

    public TimeOffsetSettings getTimeOffsetSettings() {
        return timeOffsetSettings;
    }

    public void setTimeOffsetSettings(TimeOffsetSettings tos) {
        // This replaces the whole object, and saveSettings later writes its type, offset and time
        // zone string.
        timeOffsetSettings = tos;
    }

    /**
     * @return the time to set, from the time offset settings
     */
    public String getTime(boolean instrumentFormat) {
        // The result comes entirely from the current TimeOffsetSettings.
        return timeOffsetSettings.getTime(instrumentFormat);
    }

    public String getErrorLogPath() {
        return errorLogPath;
    }

    public boolean getKeepErrorLog() {
        return keepErrorLog;
    }

    public void setErrorLogParameters(String path, boolean keepLog) {
        // Both values are stored together and are written by the next saveSettings.
        errorLogPath = path;
        keepErrorLog = keepLog;
    }

    /**
     * A .cal file's TCALDATE, written d-MMM-yy, as a Date; null when it cannot be read.
     */
    public Date calDateToISODate(String calDate) {
        try {
            // Locale.US makes the three-letter month names parse in English whatever the machine's
            // locale. parse reads from the start of the text and ignores anything after a match.
            // Only ParseException is caught here.
            return new SimpleDateFormat("d-MMM-yy", Locale.US).parse(calDate.trim());
        } catch (ParseException ex) {
            ErrorLog.recordError("Unable to read the calibration date " + calDate);
            return null;
        }
    }

    //////////////////// the selected instrument

    /**
     * Takes the values of the selected instrument from its parsed replies; null clears them.
     */
    public void setInstrumentState(ParseReply pr) {
        if (null == pr) {
            // A null argument is replaced by a default ParseReply, so the same copying below runs
            // in both cases.
            pr = new ParseReply();
        }
        serialNumber = pr.getSerialNumber();
        calDate = pr.getCalDate();
        String[] t = pr.getTValues();
        // t[0] equal to NOT_SET means no coefficients and is stored as null. Otherwise the array
        // is cloned so later changes to the reply's array do not show here. This step needs
        // getTValues to return at least one element.
        calCoefficients = ParseReply.NOT_SET.equals(t[0]) ? null : t.clone();
        samplesInMemory = pr.getSamplesInMemory();
        bytesInMemory = pr.getBytesInMemory();
        bytesFree = pr.getBytesFree();
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getCalDate() {
        return calDate;
    }

    public String[] getCalCoefficients() {
        // This returns the stored array itself, or null when no coefficients were set.
        return calCoefficients;
    }

    public String getSamplesInMemory() {
        return samplesInMemory;
    }

    public String getBytesInMemory() {
        return bytesInMemory;
    }

    public String getBytesFree() {
        return bytesFree;
    }

    //////////////////// the file

    /**
     * Writes the kept settings to the file named at construction.  Synchronized because
     * the calibration sorter's thread saves too.
     */
    public synchronized void saveSettings() {
        // A new DOM is built on each call, so the file holds exactly the current values. If the
        // save fails, it is only logged and the in-memory settings stay as they were.
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(TAG_ROOT);
            doc.appendChild(root);

            Element baths = doc.createElement(TAG_BATHS);
            root.appendChild(baths);
            // Each bath becomes a Bath element with Name and Path children, which is the shape
            // readXML expects.
            for (BathInformation b : bathInfo) {
                Element bath = doc.createElement(TAG_BATH);
                baths.appendChild(bath);
                XML.addTextElement(doc, bath, TAG_BATH_NAME, b.getBathName());
                XML.addTextElement(doc, bath, TAG_BATH_PATH, b.getBathPath());
            }
            XML.addTextElement(doc, root, TAG_LAST_CAL_BATH, lastCalBath);

            Element files = doc.createElement(TAG_LAST_UPLOAD_FILES);
            root.appendChild(files);
            // All ten slots are written oldest first, NOT_SET ones included, so reading them back
            // in order keeps the newest last.
            for (String file : lastUploadFiles) {
                XML.addTextElement(doc, files, TAG_FILE, file);
            }
            XML.addTextElement(doc, root, TAG_LAST_UPLOAD_DIRECTORY, lastUploadDirectory);
            XML.addBooleanElement(doc, root, TAG_SHOW_CAL_INFO, showCalInfo);

            Element options = doc.createElement(TAG_SORT_OPTIONS);
            root.appendChild(options);
            // Each nested settings object writes its own children into the element made for it,
            // and readXML passes that same element back to its ReadXML.
            sortOptions.WriteXML(doc, options);
            Element export = doc.createElement(TAG_EXPORT_SETTINGS);
            root.appendChild(export);
            exportSettings.WriteXML(doc, export);
            Element plot = doc.createElement(TAG_PLOT_SETTINGS);
            root.appendChild(plot);
            plotSettings.WriteXML(doc, plot);

            Element time = doc.createElement(TAG_TIME_OFFSET);
            root.appendChild(time);
            XML.addIntElement(doc, time, TAG_OFFSET_TYPE, timeOffsetSettings.getOffsetType());
            // The long offset is written as decimal text by string concatenation, which is what
            // Long.parseLong in readXML reads back.
            XML.addTextElement(doc, time, TAG_OFFSET, "" + timeOffsetSettings.getOffset());
            XML.addTextElement(doc, time, TAG_TIME_ZONE, timeOffsetSettings.getTimeZoneString());

            XML.addTextElement(doc, root, TAG_ERROR_LOG_PATH, errorLogPath);
            XML.addBooleanElement(doc, root, TAG_KEEP_ERROR_LOG, keepErrorLog);
            XML.addBooleanElement(doc, root, TAG_UPLOAD_BY_RANGE, uploadByRange);
            XML.addIntElement(doc, root, TAG_UPLOAD_RANGE_START, uploadRangeStart);
            XML.addIntElement(doc, root, TAG_UPLOAD_RANGE_END, uploadRangeEnd);
            XML.addBooleanElement(doc, root, TAG_AUTO_CREATE_ZIP_FILE, autoCreateZipFile);

            XMLTools.save(new File(fileName), doc);
        } catch (Throwable t) {
            ErrorLog.recordError("Unable to save the settings in " + fileName + " - " + t.toString());
        }
    }

    /**
     * Goes through the root's direct children once and matches each by tag name. Unknown tags are
     * skipped, and an absent tag leaves its field unchanged. The order of the children does not
     * matter.
     */
    private void readXML(Element root) {
        NodeList nl = root.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node child = nl.item(i);
            // Text nodes such as whitespace, and comments between elements, are skipped.
            if (Node.ELEMENT_NODE != child.getNodeType()) {
                continue;
            }
            Element e = (Element) child;
            String tag = e.getNodeName();
            if (tag.equals(TAG_BATHS)) {
                // getElementsByTagName searches all descendants, not only direct children. Baths
                // are appended to bathInfo, which is still empty when this runs from the
                // constructor.
                NodeList baths = e.getElementsByTagName(TAG_BATH);
                for (int j = 0; j < baths.getLength(); j++) {
                    Element bath = (Element) baths.item(j);
                    BathInformation b = new BathInformation();
                    b.setBathName(XMLTools.readString(bath, TAG_BATH_NAME));
                    b.setBathPath(XMLTools.readString(bath, TAG_BATH_PATH));
                    bathInfo.add(b);
                }
            } else if (tag.equals(TAG_LAST_CAL_BATH)) {
                lastCalBath = XML.readText(e);
            } else if (tag.equals(TAG_LAST_UPLOAD_FILES)) {
                NodeList files = e.getElementsByTagName(TAG_FILE);
                // Reading stops at the slot count, so extra File entries are ignored. With fewer
                // entries, the ones read fill the slots from the front, and the remaining slots
                // keep NOT_SET.
                for (int j = 0; j < files.getLength() && j < lastUploadFiles.length; j++) {
                    lastUploadFiles[j] = XML.readText((Element) files.item(j));
                }
            } else if (tag.equals(TAG_LAST_UPLOAD_DIRECTORY)) {
                lastUploadDirectory = XML.readText(e);
            } else if (tag.equals(TAG_SHOW_CAL_INFO)) {
                showCalInfo = XML.readBoolean(e);
            } else if (tag.equals(TAG_SORT_OPTIONS)) {
                sortOptions.ReadXML(e);
            } else if (tag.equals(TAG_EXPORT_SETTINGS)) {
                exportSettings.ReadXML(e);
            } else if (tag.equals(TAG_PLOT_SETTINGS)) {
                plotSettings.ReadXML(e);
            } else if (tag.equals(TAG_TIME_OFFSET)) {
                // The one saved type is passed as both type arguments. Non-numeric text throws
                // NumberFormatException, which the constructor records, and any tags after this
                // one are then not read.
                int type = Integer.parseInt(XMLTools.readString(e, TAG_OFFSET_TYPE).trim());
                long offset = Long.parseLong(XMLTools.readString(e, TAG_OFFSET).trim());
                timeOffsetSettings = new TimeOffsetSettings(type, type, offset, XMLTools.readString(e, TAG_TIME_ZONE));
            } else if (tag.equals(TAG_ERROR_LOG_PATH)) {
                errorLogPath = XML.readText(e);
            } else if (tag.equals(TAG_KEEP_ERROR_LOG)) {
                keepErrorLog = XML.readBoolean(e);
            } else if (tag.equals(TAG_UPLOAD_BY_RANGE)) {
                uploadByRange = XML.readBoolean(e);
            } else if (tag.equals(TAG_UPLOAD_RANGE_START)) {
                uploadRangeStart = XML.readInt(e);
            } else if (tag.equals(TAG_UPLOAD_RANGE_END)) {
                uploadRangeEnd = XML.readInt(e);
            } else if (tag.equals(TAG_AUTO_CREATE_ZIP_FILE)) {
                autoCreateZipFile = XML.readBoolean(e);
            }
        }
    }
}
