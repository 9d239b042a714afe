/*
 * Reads an instrument upload file on a SwingWorker background thread and passes what it finds to a
 * DataFileReaderThreadListener. QDParser walks the XML and calls back into startElement, text and
 * endElement, which keep a stack of open tags so each value is recognised by its tag and its
 * ancestors. When a Data element opens, its hex text is read directly from the same FileReader the
 * parser uses. Those characters become bytes, then 4-byte words, then 128-word pages, and each
 * page is split into a header and samples for the listener. FinalConstruct must be called before
 * the worker starts, because doInBackground needs the path and listener. Every failure is turned
 * into an EC_ code, which done() hands to the listener.
 */
package GarbeRen;

import ThirdParty.DocHandler;
import ThirdParty.QDParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.jfree.data.general.SeriesException;
import org.jfree.data.xy.XYDataset;

/**
 * As a DocHandler this object receives the parser's callbacks on the background thread, so all
 * fields below are used from that thread except abort.
 */
public class DataFileReaderThread extends SwingWorker<Integer, Object> implements DocHandler, AbortableOperation
{
    /**
     * Receives every notification: thread start, configuration, memory summary, page headers,
     * samples and the final exit code.
     */
    DataFileReaderThreadListener theListener = null;
    
    XYDataset theDataset = null;
    /**
     * Filled in by the catch blocks of doInBackground and left empty on success or abort.
     */
    String strErrorMessage = "";
    /**
     * Starts as success and is overwritten by the matching catch block; done() passes it to the
     * listener.
     */
    private int exitCode = EC_SUCCESS;
    
    /**
     * Number of data bytes to discard before the first 512-byte page boundary, taken from
     * startAddr. For example, startAddr 1000 gives 1000 % 512 = 488, so 512 - 488 = 24 bytes are
     * skipped.
     */
    private int bytesToSkipForPageAlignment = 0;
    /**
     * Instrument memory address of the next unread data; skipped bytes, header words and non-zero
     * sample words advance it.
     */
    private int theCurrentAddress = 0;
    private int theStartAddress = 0;
    
    private FileReader theReader = null;
    private InstrumentConfiguration theConfig = null;
    /**
     * The four coefficient flags must all be set before the configuration is reported, when
     * InstrumentState closes.
     */
    private Boolean haveT0 = false;
    private Boolean haveT1 = false;
    private Boolean haveT2 = false;
    private Boolean haveT3 = false;
    /**
     * Filled by the Samples, Bytes and BytesFree children and reported together when their
     * MemorySummary element closes.
     */
    private int memorySummary_Bytes = 0;
    private int memorySummary_BytesFree = 0;
    private int memorySummary_Samples = 0;
    private Boolean haveFirmwareVersion = false;
    /**
     * Volatile so that a flag set by Abort on another thread is seen by the parsing thread.
     */
    private volatile Boolean abort = false;
    /**
     * True means the first byte of each word is least significant. FinalConstruct resets it;
     * closing a DeviceInterfaceAppData element clears it for every word decoded after that point.
     */
    private Boolean doSwapBytes = true;

    String thePath;

    /**
     * Names of the open elements, root at index 0, so the size is the current depth and
     * elementAt(n) is the ancestor at depth n.
     */
    private Stack<String> theElementStack;

    /**
     * Words of the page being built; a full page holds 128 words (512 bytes).
     */
    private Vector<Integer> theDataBlock;
    /**
     * Bytes of the word being built; it never holds more than 4 because it is emptied as soon as
     * the fourth arrives.
     */
    private Vector<Integer> theMostRecentBytes;
    
    MikesMathFunctions mmf = null;

    /**
     * Byte count from the Bytes element; it must be parsed before Data opens, because the Data
     * read uses it as its length.
     */
    private int theBytes;
    
    /**
     * Holds only the latest text callback and is cleared at every start and end tag, so endElement
     * sees just the text of the element closing.
     */
    private String theLastText;
    
    /**
     * Only the first SBEDataUpload block may set the start address and alignment skip.
     */
    private Boolean firstSBEDataUpload = true;
    
    public String GetErrorMessage()
    {
        return strErrorMessage;
    }
    
    /**
     * Exit codes passed to OnReaderThreadExit.
     */
    public static final int EC_SUCCESS = 0;  
    public static final int EC_OUTOFMEMORY = 1;
    public static final int EC_SERIESERROR = 2;
    public static final int EC_UNKNOWNERROR = 3; 
    public static final int EC_FILE_COUND_NOT_BE_OPENED = 4; 
    public static final int EC_PARSE_ERROR = 5;
    public static final int EC_NOT_ENOUGH_MEMORY = 6;
    public static final int EC_WRONG_OPENING_TAG = 7;
    public static final int EC_IO_EXCEPTION = 8;
    public static final int EC_UNEXPECTED_CHAR = 9;
    public static final int EC_UNEXPECTED_END_OF_FILE = 10;
    public static final int EC_STACK_EMPTY = 11;
    public static final int EC_TAG_MISMATCH = 12;
    public static final int EC_MISSING_INSTRUMENT_CONFIGURATION = 13;    

    /**
     * @param inPath A file path, not a URL
     * @param listener The object that will receive callbacks when key events occur.
     */
    public void FinalConstruct( String inPath, DataFileReaderThreadListener listener )
    {
        theListener = listener;        
        thePath = inPath;
        System.out.println("path = '" + thePath + "'" );
        // Assumes swapped byte order for each new file until DeviceInterfaceAppData says
        // otherwise.
        doSwapBytes = true;
    }
    
    public DataFileReaderThread()
    {
        theConfig = new InstrumentConfiguration();        
    }    

    /**
     * Resets the per-file parsing state and runs the parser synchronously on this worker thread.
     * The result is reported through exitCode in done(), never through the return value.
     */
    protected Integer doInBackground() throws Exception
    {

        strErrorMessage = "";

        try {
            try {

                // The listener hears of the start before the file is opened, so it gets this call
                // even if opening fails.
                theListener.OnThreadStarting();
                mmf = new MikesMathFunctions();
                
                firstSBEDataUpload = true;
                theBytes = 0;
                theElementStack = new Stack();
                theMostRecentBytes = new Vector();
                theDataBlock = new Vector();
                theLastText = "";                
                // Both QDParser and readOneNibble read from this one FileReader, so the hex
                // characters of a Data element are consumed inside a startElement callback.
                theReader = new FileReader( new File(thePath) );
                theCurrentAddress = 0;
                QDParser.parse( this, theReader );

                // The file may end part way through a page. More than 5 words means a header plus
                // at least one sample word, which is worth reporting.
                if ( theDataBlock.size() > 5 ) {
                    OnData512ByteBlock(); // output last (partial) page
                }
            }
            
            catch ( WrongOpeningTag exc ) {
                exitCode = EC_WRONG_OPENING_TAG;
                strErrorMessage = "Wrong opening tag: " + exc.theTagFound;
                logError( "is not uploaded data from an SBE56. Expected <SBEDataUploadFile>, found <"
                                                + exc.theTagFound + ">.", null );        
            }
            catch ( EnoughDataSamples exc ) {
                exitCode = EC_SUCCESS;
                strErrorMessage = "";
            }                    
            catch ( FileNotFoundException exc ) {
                exitCode = EC_FILE_COUND_NOT_BE_OPENED;
                strErrorMessage = exc.toString();
                logError( "- ", exc );        
            }
            catch ( IOException exc ) {
                exitCode = EC_IO_EXCEPTION;
                strErrorMessage = exc.toString();
                logError( "- ", exc );        
            }
            catch ( SeriesException exc ) {
                // most likely time or sample number not consecutive
                exitCode = EC_SERIESERROR;
                strErrorMessage = exc.toString();
                logError( "- time or sample number not consecutive.", exc );
            }
            catch ( OutOfMemoryError exc ) {
                // OutOfMemoryError is an Error, not an Exception, so the final catch would not
                // handle it; it needs its own catch.
                exitCode = EC_OUTOFMEMORY;
                strErrorMessage = exc.toString();
                logError( "- ", exc );
            }
            catch ( UnexpectedChar exc ) {
                exitCode = EC_UNEXPECTED_CHAR;
                strErrorMessage = "Unexpected character in Data block - ascii code = "
                        + exc.theChar;
                logError( strErrorMessage, null );
            }
            catch ( UnexpectedEndOfFile exc ) {
                exitCode = EC_UNEXPECTED_END_OF_FILE;
                strErrorMessage = "Unexpected end of file while parsing data.";
                logError( strErrorMessage, null );                  
            }
            catch ( stackEmpty exc ) {
                exitCode = EC_STACK_EMPTY;
                strErrorMessage = "Unexpected closing tag: <//" + exc.strFound + ">.";
                logError( strErrorMessage, null );        
            }
            catch ( tagMisMatch exc ) {
                exitCode = EC_TAG_MISMATCH;
                strErrorMessage = "Parse error - tags do not match - found <//"
                                    + exc.strFound + ">, expected <//" + exc.strExpected + ">";
                logError(strErrorMessage, null );        
            }        
            catch ( missingInstrumentConfiguration exc ) {
                // strErrorMessage stays empty for this code; only the log records the reason.
                exitCode = EC_MISSING_INSTRUMENT_CONFIGURATION;
                logError( "did not contain configuration information.", null );     
            }            
            catch ( Exception exc ) {
                exitCode = EC_UNKNOWNERROR;
                strErrorMessage = exc.toString();
                logError( "- ", exc );
            }        
        }

        finally {
            // Closing runs whatever the outcome. If the FileReader was never created, the close
            // throws and this catch absorbs it.
            try
            {
                theReader.close();
            }
            catch ( Exception exc ) {
                System.out.println( "Caught an exception while closing '" + thePath + "'");
            } 

            System.out.println("Thread is about to exit");

            if (null != strErrorMessage)
                System.out.println(strErrorMessage);
        }        
        
        return null;
    }
    
    /**
     * SwingWorker runs done() on the event dispatch thread after doInBackground returns, so the
     * listener may update the interface here.
     */
    protected void done() {
        // Update the user interface with the result
        theListener.OnReaderThreadExit(exitCode);
    }

    public boolean mayAbort() {
        // This implementation always allows itself to be aborted
        return true;
    }

    public class EnoughDataSamples extends Exception {
        EnoughDataSamples() {
          super();
        }
    }

    /**
     * Throwing is the only way out of QDParser.parse; doInBackground catches EnoughDataSamples and
     * treats it as success.
     */
    public void enoughIsEnough() throws Exception 
    {
        System.out.println("TimeSeriesReaderThread.enoughIsEnough called");
        throw new EnoughDataSamples();
    }
    
    private class WrongOpeningTag extends Exception {
        public String theTagFound;
        
        WrongOpeningTag( String tagFound ) {
            super();
            theTagFound = tagFound;
        }
    }    

    /**
     * Tags are indented by nesting, and each numeric suffix is the stack index the tag sits at,
     * with the root at 0. For example, Samples_4 is checked when the stack is five deep, or four
     * deep after the pop in endElement.
     */
    static final String XMLTAG_SBE_DATA_UPLOAD_FILE_0   = "SBEDataUploadFile";
        static final String XMLTAG_INSTRUMENT_STATE_1   = "InstrumentState";
            static final String XMLTAG_STATUS_DATA_2 = "StatusData";
                static final String XMLTAG_MEMORY_SUMMARY_3 = "MemorySummary";
                    static final String XMLTAG_SAMPLES_4    = "Samples";
                    static final String XMLTAG_BYTES_4      = "Bytes";
                    static final String XMLTAG_BYTES_FREE_4 = "BytesFree";
            static final String XMLTAG_CALIBRATION_COEFFICIENTS_2 = "CalibrationCoefficients";
                static final String XMLTAG_CALIBRATION_3 = "Calibration";
                    static final String XMLTAG_CAL_DATE_4 = "CalDate";
                    static final String XMLTAG_T0_4 = "T0";
                    static final String XMLTAG_T1_4 = "T1";
                    static final String XMLTAG_T2_4 = "T2";
                    static final String XMLTAG_T3_4 = "T3";
                    static final String XMLTAG_A0_4 = "a0";
                    static final String XMLTAG_A1_4 = "a1";
                    static final String XMLTAG_A2_4 = "a2";
                    static final String XMLTAG_A3_4 = "a3";
                    static final String XMLTAG_OFFSET_4 = "OFFSET";
            static final String XMLTAG_SETTINGS_3 = "Settings";
        static final String XMLTAG_CONFIGURATION_DATA_2 = "ConfigurationData";
        static final String ATTRIBUTE_SERIAL_NUMBER = "SerialNumber";
        static final String ATTRIBUTE_SAMPLE_PERIOD = "samplePeriod";
        static final String XMLTAG_INSTRUMENT_RAW_DATA_1 = "InstrumentRawData";
            static final String XMLTAG_SBE_DATA_UPLOAD_2 = "SBEDataUpload";
                static final String XMLTAG_BYTES_3 = "Bytes";
                static final String XMLTAG_Data_3 = "Data";
            static final String XMLTAG_FIRMWARE_VERSION_3 = "FirmwareVersion";
        
        static final String XMLTAG_HARDWARE_DATA_2 = "HardwareData";
        
        static final String ATTRIBUTE_START_ADDRESS = "startAddr";
        
        /**
         * One page is 128 four-byte words.
         */
        static final int BYTES_PER_PAGE = 512;
        
    /**
     * Pushes every tag, then acts on the few whose depth and ancestors match. Checking abort here
     * lets an abort take effect at the next opening tag.
     */
    public void startElement( String tag, Map<String, String> attributes ) throws Exception {       
        
        if ( abort ) {
            enoughIsEnough();
            // throws exception
        }

        theLastText = "";
        String pushTag = tag.trim();
        theElementStack.push(pushTag);
        int stackSize = theElementStack.size();
        
        // check for bad opening tag
        if ( 1 == stackSize && ! pushTag.equals( XMLTAG_SBE_DATA_UPLOAD_FILE_0 ) ) {
            throw new WrongOpeningTag( tag );
        }
        else if ( pushTag.equals( XMLTAG_Data_3)) // if <Data>
        {
            // Only a Data element at depth 3 inside SBEDataUpload inside InstrumentRawData is
            // decoded; its hex is consumed before the parser continues.
            if (  4 == stackSize && theElementStack.elementAt(2 ).equals( XMLTAG_SBE_DATA_UPLOAD_2 )
                && theElementStack.elementAt(1).equals( XMLTAG_INSTRUMENT_RAW_DATA_1 ) ) {
                parseSBEDataUpload_Data();
            }
        }
        else if ( pushTag.equals( XMLTAG_SBE_DATA_UPLOAD_2 ) 
                        && 3 == stackSize )
        {
            // there can be multiple SBEDataUpload blocks; only the first one
            // sets the start address
            if ( firstSBEDataUpload ) {
                if ( null != attributes ) {
                    if ( attributes.containsKey( ATTRIBUTE_START_ADDRESS ) ) {
                        bytesToSkipForPageAlignment =  0;
                        String sa = attributes.get( ATTRIBUTE_START_ADDRESS );
                        // A non-numeric startAddr throws NumberFormatException, which ends the
                        // read with EC_UNKNOWNERROR.
                        theStartAddress = Integer.parseInt(sa);
                        theCurrentAddress = theStartAddress;
                        int missedBeginningOfPage = theStartAddress % BYTES_PER_PAGE;
                        if ( missedBeginningOfPage > 0 ) {
                            bytesToSkipForPageAlignment =  BYTES_PER_PAGE - missedBeginningOfPage ;
                        }
                    }
                }
            }
            // Cleared even when the attribute is missing, so later SBEDataUpload blocks can never
            // set a start address.
            firstSBEDataUpload = false;
        }
        else if ( pushTag.equals( XMLTAG_SETTINGS_3 ) 
              && 4 == stackSize  
              && theElementStack.elementAt( 2 ).equals( XMLTAG_CONFIGURATION_DATA_2)
              && theElementStack.elementAt( 1 ).equals( XMLTAG_INSTRUMENT_STATE_1) ) 
        {
            if ( null != attributes ) {
                if ( attributes.containsKey( ATTRIBUTE_SAMPLE_PERIOD ) ) {
                    String sp = attributes.get( ATTRIBUTE_SAMPLE_PERIOD );
                    // Only an integer sample period is accepted; anything else also ends with
                    // EC_UNKNOWNERROR.
                    theConfig.sampleInterval = Integer.parseInt(sp.trim() );
                }
            }
        }
        else if ( pushTag.equals( XMLTAG_CONFIGURATION_DATA_2 )
                && 3 == stackSize
                && theElementStack.elementAt( 1 ).equals( XMLTAG_INSTRUMENT_STATE_1 ) ) 
        {
            if ( null != attributes ) {
                if (  attributes.containsKey( ATTRIBUTE_SERIAL_NUMBER ) ) {
                    String sn = attributes.get( ATTRIBUTE_SERIAL_NUMBER );               
                    theConfig.serialNumber = sn;
                }
            }
        }
        
    }
    
    /**
     * Reads exactly theBytes bytes, that is 2 * theBytes hex digits, from the element body. The
     * alignment skip is used up by the first Data element decoded, so later Data elements are not
     * re-aligned.
     */
    void parseSBEDataUpload_Data() throws Exception {
         
        // The skip uses up page-alignment bytes before any byte reaches OnDataByte, so the 4-byte
        // words and 128-word pages that follow line up on page boundaries. The skipped bytes
        // advance theCurrentAddress and are part of theBytes, so only the rest are read below.
        int bytesLeft = theBytes;
        while ( bytesToSkipForPageAlignment > 0 ) {
            readOneByte();
            theCurrentAddress++;
            bytesToSkipForPageAlignment--;
            bytesLeft--;
        }
        
        for ( int i = 0; i < bytesLeft; i++ )
        {
            int b = readOneByte();   
            OnDataByte( b );
        }        
    }
    
    private class UnexpectedChar extends Exception {
        int theChar;
        UnexpectedChar( int c ) {
            super();
            theChar = c;
        }
    }    
    
    private class UnexpectedEndOfFile extends Exception {
        UnexpectedEndOfFile() {
            super();
        }
    }    
    
    /**
     * Skips whitespace between digits. End of file is -1, which as a char is not whitespace, so
     * the loop stops and raises UnexpectedEndOfFile. A hexToInt result of 16 is treated as a
     * non-hex character.
     */
    int readOneNibble() throws Exception {
        int c = 0;
        do {
            c = theReader.read();
        }
        while ( Character.isWhitespace((char) c) );      
        
        if ( c == -1 )
            throw new UnexpectedEndOfFile();
        else if ( c < 0 || c > 255 )
           throw new UnexpectedChar(c);
       
        int nibble = mmf.hexToInt( (byte) c );
        
        if ( 16 == nibble )
            throw new UnexpectedChar( c );
        else
            return nibble;
    }

    /**
     * High digit first; for example "3F" gives 3 * 16 + 15 = 63.
     */
    int readOneByte() throws Exception
    {
       int firstChar = readOneNibble();
       int secondChar = readOneNibble();
       
       return ( firstChar * 16 + secondChar );
    }    
    
    /**
     * Raised when a closing tag arrives with no open element.
     */
    private class stackEmpty extends Exception {
        String strFound;
        stackEmpty( String found ) {
            super();
            strFound = found;
        }
    }
    
    /**
     * Called by a listener that needs the instrument configuration and has none: the read stops
     * with EC_MISSING_INSTRUMENT_CONFIGURATION.
     */
    public void missingInstrumentConfiguration() throws Exception {
        throw new missingInstrumentConfiguration();
    }      
    
    private class missingInstrumentConfiguration extends Exception {

        missingInstrumentConfiguration() {
            super();
        }
    }    
    
    private class tagMisMatch extends Exception {
        String strFound;
        String strExpected;
        
        tagMisMatch( String found, String expected ) {
            super();
            strFound = found;
            strExpected = expected;
        }
    }
    
    /**
     * Pops the tag and requires it to match the closing tag, then tests the remaining stack: its
     * size is the closed tag's depth and its elements are the closed tag's ancestors.
     */
    public void endElement( String tag ) throws Exception {
        String foundTag = tag.trim();

        if ( theElementStack.empty() )
            throw new stackEmpty(foundTag);
        
        String expectedTag = theElementStack.pop();

        if ( !foundTag.equals( expectedTag ) )
            throw new tagMisMatch( foundTag, expectedTag );
        
        int stackSize = theElementStack.size();
        
        if ( foundTag.equals( XMLTAG_BYTES_3 ) && 3 == stackSize 
                 && theElementStack.elementAt(2).equals( XMLTAG_SBE_DATA_UPLOAD_2 ) 
                && theElementStack.elementAt(1).equals( XMLTAG_INSTRUMENT_RAW_DATA_1 ) )         
        {
            // A non-numeric byte count ends the read with EC_UNKNOWNERROR.
            theBytes = Integer.parseInt( theLastText );
        }            
        else if (     ( foundTag.equals( XMLTAG_T0_4 ) || foundTag.equals( XMLTAG_A0_4 ) ) 
                 && 4 == stackSize
                 && theElementStack.elementAt(3).equals(XMLTAG_CALIBRATION_3)
                 && theElementStack.elementAt(2).equals(XMLTAG_CALIBRATION_COEFFICIENTS_2 ) )
        {
            theConfig.t0 = lastTextToDouble();
            haveT0 = true;
        }
        else if (     ( foundTag.equals( XMLTAG_T1_4 ) || foundTag.equals( XMLTAG_A1_4 ) ) 
                 && 4 == stackSize
                && theElementStack.elementAt(3).equals(XMLTAG_CALIBRATION_3)
                && theElementStack.elementAt(2).equals(XMLTAG_CALIBRATION_COEFFICIENTS_2 ) )
        {
            theConfig.t1 = lastTextToDouble();
            haveT1 = true;
        }
        else if (      ( foundTag.equals( XMLTAG_T2_4 ) || foundTag.equals( XMLTAG_A2_4 ) )
                 && 4 == stackSize
                 && theElementStack.elementAt(3).equals(XMLTAG_CALIBRATION_3)
                &&  theElementStack.elementAt(2).equals(XMLTAG_CALIBRATION_COEFFICIENTS_2 ) )
        {
            theConfig.t2 = lastTextToDouble();
            haveT2 = true;
        }
        else if (      ( foundTag.equals( XMLTAG_T3_4 ) || foundTag.equals( XMLTAG_A3_4 ) )
                 && 4 == stackSize
                 && theElementStack.elementAt(3).equals(XMLTAG_CALIBRATION_3)
                &&  theElementStack.elementAt(2).equals(XMLTAG_CALIBRATION_COEFFICIENTS_2 ) )
        {
            theConfig.t3 = lastTextToDouble();
            haveT3 = true;
        }
        else if ( foundTag.equals( XMLTAG_OFFSET_4 ) 
                && 4 == stackSize
                && theElementStack.elementAt(3).equals(XMLTAG_CALIBRATION_3)
                && theElementStack.elementAt(2).equals(XMLTAG_CALIBRATION_COEFFICIENTS_2 ) )
        {
            theConfig.OFFSET = lastTextToDouble();
        }             
        else if ( foundTag.equals( XMLTAG_CAL_DATE_4 ) 
                && 4 == stackSize
                && theElementStack.elementAt(3).equals(XMLTAG_CALIBRATION_3)
                && theElementStack.elementAt(2).equals(XMLTAG_CALIBRATION_COEFFICIENTS_2 ) )
        {
            // The date is kept as raw text, untrimmed.
            theConfig.calDate = theLastText;
        }        
        else if ( foundTag.equals( XMLTAG_INSTRUMENT_STATE_1 ) && 1 == stackSize ) 
        {
            // The configuration is reported only when all four coefficients were seen. Otherwise
            // there is no callback, and a listener that needs it calls
            // missingInstrumentConfiguration() to stop the read.
            if ( haveT3 && haveT2 && haveT1 && haveT0 )
                theListener.OnInstrumentConfiguration(theConfig);
        }
        else if ( foundTag.equals( XMLTAG_SAMPLES_4 ) 
                && 4 == stackSize
                && theElementStack.elementAt(3).equals(XMLTAG_MEMORY_SUMMARY_3)
                && theElementStack.elementAt(2).equals(XMLTAG_STATUS_DATA_2 ) 
                && theElementStack.elementAt(1).equals(XMLTAG_INSTRUMENT_STATE_1) ) 
        {
            memorySummary_Samples = lastTextToInt();
        }
        else if ( foundTag.equals( XMLTAG_BYTES_4 ) 
                && 4 == stackSize
                && theElementStack.elementAt(3).equals(XMLTAG_MEMORY_SUMMARY_3)
                && theElementStack.elementAt(2).equals(XMLTAG_STATUS_DATA_2 ) 
                && theElementStack.elementAt(1).equals(XMLTAG_INSTRUMENT_STATE_1) )
        {
            memorySummary_Bytes = lastTextToInt();
        } 
        else if ( foundTag.equals( XMLTAG_BYTES_FREE_4 ) 
                && 4 == stackSize
                && theElementStack.elementAt(3).equals(XMLTAG_MEMORY_SUMMARY_3)
                && theElementStack.elementAt(2).equals(XMLTAG_STATUS_DATA_2 )
                && theElementStack.elementAt(1).equals(XMLTAG_INSTRUMENT_STATE_1) )
        {
            memorySummary_BytesFree = lastTextToInt();
        }
        else if ( foundTag.equals( XMLTAG_MEMORY_SUMMARY_3 ) 
                && theElementStack.elementAt(2).equals(XMLTAG_STATUS_DATA_2 )
                && theElementStack.elementAt(1).equals(XMLTAG_INSTRUMENT_STATE_1) )
        {
            // Fires once the children have closed, so it carries whatever Samples, Bytes and
            // BytesFree set; any child that was absent keeps its earlier value.
            theListener.OnMemorySummary(memorySummary_Samples, memorySummary_Bytes, memorySummary_BytesFree);
        }
        
        else if (     foundTag.equals( XMLTAG_FIRMWARE_VERSION_3 ) 
                 && 3 == stackSize
                 && theElementStack.elementAt(2).equals(XMLTAG_HARDWARE_DATA_2)
                 && theElementStack.elementAt(1).equals(XMLTAG_INSTRUMENT_STATE_1) )
        {
            theConfig.firmwareVersion = theLastText;
            haveFirmwareVersion = true;
        }        

        else if ( foundTag.equals( "DeviceInterfaceAppData" ) ) {
           // Matches this tag at any depth. Words already decoded keep the swapped order.
           doSwapBytes = false;
        }
        // Text inside a closed element must not carry over to the next one.
        theLastText = "";
    }
    
    public void startDocument() throws Exception {
    }
    
    public void endDocument() throws Exception {
    }
    
    public void text( String text ) throws Exception {
        // Replaces earlier text; nothing is appended.
        theLastText = text;
    }
    

    /**
     * Groups bytes into words. With bytes 01 02 03 04 in file order, the swapped branch gives
     * 0x04030201 and the other branch gives 0x01020304.
     */
    private void OnDataByte( int b ) throws Exception
    {
        theMostRecentBytes.add( new Integer(b) );
        if ( theMostRecentBytes.size() >= 4 )
        {
            if ( doSwapBytes ) {
                int i = 3;
                int nextInt = 0;
                for ( ; i >= 0; i-- ) {
                    nextInt *= 256;
                    nextInt += theMostRecentBytes.elementAt(i);
                }
                theMostRecentBytes.removeAllElements();
                OnDataInteger( nextInt );                
            }
            else {
                int i = 0;
                int nextInt = 0;
                for ( ; i < 4; i++ ) {
                    nextInt *= 256;
                    nextInt += theMostRecentBytes.elementAt(i);
                }
                theMostRecentBytes.removeAllElements();
                OnDataInteger( nextInt );                               
            }
        }
    }
    
    /**
     * The 128th word completes a page, which is handed on at once.
     */
    private void OnDataInteger( int i ) throws Exception {
        theDataBlock.add( new Integer( i ) );
        if ( theDataBlock.size() >= 128 ) { // 512 byte data block found  
            OnData512ByteBlock();
            theDataBlock.removeAllElements();  
        }
    }

    /**
     * Words 0 to 4 form the header: interval, logical page, first sample number, battery number
     * and time of first sample. The rest are samples, so a full page has 123 sample words, or 122
     * when the interval is 0. Checking abort here stops a long Data element between pages.
     */
    private void OnData512ByteBlock() throws Exception
    {

        
            if ( abort ) {
                enoughIsEnough();
            }
        
        // Fewer than 5 words cannot hold a header, so they are dropped without a callback.
        if ( theDataBlock.size() < 5 ) {
            theDataBlock.removeAllElements();
            return;
        }
        
        int nInterval = theDataBlock.elementAt( 0 );
        int logicalPage = theDataBlock.elementAt(1 );
        int sampleNumber = theDataBlock.elementAt(2);
        
        DataPageHeader theDPH = new DataPageHeader();
        theDPH.logicalPage = logicalPage;
        theDPH.firstSampleNumber = sampleNumber;
        theDPH.batteryNumber = theDataBlock.elementAt(3);
        theDPH.timeOfFirstSample = theDataBlock.elementAt(4);
        // The header takes 5 words, or 20 bytes, of memory.
        theCurrentAddress += 5 * 4;
 
        int startAt = 0;
        
        double sampleTime = theDPH.timeOfFirstSample;
        
        double dInterval = nInterval;
        
        // An interval of 0 means two samples per second, at 0.5 apart. Word 5 is then not a
        // sample, so sampling starts one word later and its 4 bytes are counted here.
        if ( 0 == nInterval ) {
            theDPH.sampleInterval = 0.5;
            dInterval = 0.5;
            startAt = 1;
            theCurrentAddress += 4;
        }
        else {
            theDPH.sampleInterval = nInterval;
        }
        
        theListener.OnDataPageHeader( theDPH );
            
        // Example: interval 10, first sample number 7, time 1000. Word 5 becomes sample 7 at time
        // 1000 and word 6 becomes sample 8 at 1010, with each later sample one number and 10 time
        // units further on.
        for (int i = startAt; i + 5 < theDataBlock.size(); i++ )
        {
            int rratioAddress = i + 5;
            int rRatio = theDataBlock.elementAt( rratioAddress ); 
            // A zero word is reported as a null sample. It advances neither address, time nor
            // sample number, except at word 127 in 2 Hz mode, where it is skipped silently.
            if ( 0 == rRatio ) {
                boolean wastedSpace_2_HZ = ( 0 == nInterval && 127 == rratioAddress );
                if ( ! wastedSpace_2_HZ )
                    theListener.OnDataSample( null );
            }
            else {  
                DataSample sample = new DataSample();
                sample.address = theCurrentAddress;
                theCurrentAddress += 4;
                sample.rRatio = rRatio;
                sample.time = sampleTime;
                sampleTime += dInterval;
                sample.sampleNumber = sampleNumber++;            
                sample.logicalPage = logicalPage;
                theListener.OnDataSample( sample );
            }
        }

        theDataBlock.removeAllElements();
    }

    /**
     * Unparseable text yields 0.0 without an error, so the matching coefficient flag is still set.
     */
    double lastTextToDouble() {
        try {
            return Double.parseDouble( theLastText.trim() );
        }
        catch ( Exception ex ) {
            System.out.println( ex.toString() );
            return 0.0;
        }
    }

    /**
     * Unparseable text yields 0, so the memory summary reports zero rather than failing.
     */
    int lastTextToInt() {
        try {
            return Integer.parseInt( theLastText.trim() );
        }
        catch ( Exception ex ) {
            System.out.println( ex.toString() );
            return 0; 
        }          
    }

    /**
     * Prints the open tags from the root down on one line.
     */
    private void DebugOutputStack() 
    {
        String output = "";    
        int stackSize = theElementStack.size();
        for ( int i = 0; i < stackSize; i++ ) {
            output += ( theElementStack.elementAt(i) + " " );
        }
        System.out.println( output );
    }
    
    /**
     * Only raises the flag. Parsing stops at the next opening tag or completed page, through
     * EnoughDataSamples.
     */
    public void  Abort() {
        abort = true;
    }
    
    /**
     * The circumstances are appended straight after the quoted path, so callers begin them with "-
     * " or a phrase; the throwable's text follows when one is given.
     */
    private void logError( String circumstances, Throwable t ) {
        String message 
        = "ERROR: file '" + thePath + "' " + circumstances;
        if ( null != t ) {
            message += t.toString();
        }
            
        ErrorLog.recordError(message);        
    }    
     
}
