/*
 * Converts an uploaded instrument data file into one of three outputs: a CNV-format text file, one
 * or more CSV spreadsheet files, or a ZIP archive of the upload itself. startConversion picks the
 * path from the export settings. For CNV and CSV, a writer is registered as the listener of a
 * DataFileReaderThread, which calls it back with the memory summary, instrument configuration,
 * page headers and samples, and finally OnReaderThreadExit. The outer object holds state that the
 * writers share: page counts and the last reported percentage for progress, the per-page
 * zero-reading flag, number formats, the configuration and the success flag. Each path finishes by
 * reporting ConversionComplete(success), and Abort sets the abort flag and aborts the registered
 * operations.
 */
package GarbeRen;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Runs one conversion, set up by the constructor and started by startConversion; the result is
 * delivered asynchronously through the DataConversionListener rather than returned.
 */
public class Export implements AbortableOperation {

    /**
     * Divisor for page-based progress. The constructor raises it to at least 1, so the percentage
     * never divides by zero even when the page guess comes back as 0.
     */
    private double estimated_pages = 0;
    
    /**
     * Post-incremented in the page header callbacks, so the first page reports 0% and page n
     * reports (n-1)*100/estimated_pages.
     */
    private long count_pages = 0;
    
    /**
     * Time in GMT when the export was constructed; the CNV writer subtracts it from the finish
     * time to print the elapsed seconds.
     */
    Date before = null;
    
    /**
     * Number of samples after which a split CSV export starts a new part file; it is also the
     * divisor for progress within a part.
     */
    private static final int MAX_SAMPLES_PER_FILE = 63877;

    /**
     * Created in GMT by whichever writer's finalConstruct runs, and reused for every date
     * calculation after that.
     */
    Calendar calendar = null;

    ExportSettings settings;
    DataFileReaderThread readerThread;
    DataConversionListener dataConversionListener;
    Component parent;
    DataFileReaderThreadListener readerThreadListener;
    /**
     * Cleared by any failure on any path, and passed to ConversionComplete when the conversion
     * ends.
     */
    Boolean success = true;
    
    /**
     * Set by the writers' OnMemorySummary and OnInstrumentConfiguration callbacks; the CNV writer
     * checks both when the first page header arrives.
     */
    Boolean haveMemorySummary = false;
    Boolean haveInstrumentConfiguration = false;
    int samples;
    int bytes;
    int bytes_free;
    
    /**
     * Shared by all three progress paths. The listener is notified only when the new percentage is
     * higher than this value, which keeps repeated equal values from being sent.
     */
    int lastPercentComplete = 0;

    /**
     * Lets the CNV writer run its validation and capture the start time on the first page header
     * only.
     */
    Boolean firstDataPageHeader = true;
    InstrumentConfiguration instrumentConfiguration;

    String newline = System.getProperty("line.separator");

    /**
     * Formats whole numbers with at least one digit and no grouping separators, so 1234567 prints
     * as "1234567".
     */
    DecimalFormat longFormat = new DecimalFormat("#########0");
    DecimalFormat secondsFormat = new DecimalFormat("#0");
    // The temperature and julian days formats are created by the writer's
    // finalConstruct.
    DecimalFormat temperatureFormat = null;
    DecimalFormat julianDaysFormat = null;
    /**
     * Set when a sample with a non-positive rRatio arrives, and cleared at every page header.
     * While it is set, both writers drop the remaining samples of the current page.
     */
    Boolean foundZeroInCurrentPage = false;
    /**
     * Set only for a finite converted temperature; if it is never set, the temperature span in the
     * CNV header is written as the bad flag.
     */
    Boolean haveValidTemperature = false;

    private static final String FIELD_SEP = ",";
    private static final String QUOTE = "\"";
    /**
     * Text and numeric forms of the bad-data flag. The text is 11 characters wide, matching the
     * width that fixStringLength gives to every CNV column.
     */
    public static final String badFlag = " -9.990e-29";
    public static final double dBadFlag = -9.99e-29;
    /**
     * Also 11 characters wide, so the flag column lines up whether it holds the good or the bad
     * value.
     */
    public static final String goodFlag = "  0.000e+00";
    public static final int SECONDS_PER_DAY = 24 * 3600;

    private static final String NEWLINE = System.getProperty("line.separator");
    /**
     * Reserved header line in the CNV file. Its offset is saved, and it is later overwritten in
     * place without a line separator, so a replacement must not be longer than the blanks. Any
     * blanks left over stay before the original line end.
     */
    private static final String PLACE_HOLDER
            = "                                                  " + NEWLINE;

    WriteZipFile writeZipFile = null;

    /**
     * Builds the path of a later CSV part; for example, a base of "/data/run" with appendNumber 2
     * gives "/data/run_2.csv".
     */
    static public String makeSplitCSV_FileName(String curPath, int appendNumber) {
        String rv = curPath + "_" + appendNumber + ".csv";
        return rv;
    }

    /**
     * Records the start time and the page estimate. No file is touched until startConversion runs.
     */
    Export(ExportSettings es, DataConversionListener dcl, Component pc) {
    	estimated_pages = MikesMathFunctions.guessNumberOfPages(es.uploadPath);
    	if(estimated_pages < 1)
    	{
    		estimated_pages = 1;
    	}
        settings = es;
        dataConversionListener = dcl;
        parent = pc;
        readerThreadListener = null;
        instrumentConfiguration = null;
        // Field initializers run before the constructor body, so the "= null" initializer on the
        // declaration below does not undo this assignment.
        abortableOperations = new AbortableOperationsList();
		  
        Calendar c = Calendar.getInstance();
        c.setTimeZone(MikesMathFunctions.GMT);
        before = c.getTime();
    }
    
    
    /**
     * Polled by the CNV header copy loop, by InitHeaderThread, and by the ZIP copy loop, so each
     * of them stops at its next check after Abort.
     */
    private Boolean abort = false;

    public boolean mayAbort() { return true; }

    /**
     * Can be called from another thread while a conversion runs; it marks the run as failed before
     * stopping the work.
     */
    public void Abort() {
        // We need to get out of the reader thread, or the swing worker won't
        // terminate.
    	abort = true;
        success = false;
        // Reaches the reader thread registered in startConversion; the ZIP worker is not in this
        // list and stops only by polling abort.
        abortableOperations.AbortAll();
    }
    private AbortableOperationsList abortableOperations = null;

    
    /**
     * Returns false only when a writer's finalConstruct fails. For ZIP it returns true at once,
     * and the outcome arrives later through WriteZipFile.done.
     */
    Boolean startConversion() {
        if (settings.getExportType() == ExportSettings.typeZIP) {
            zip = new WriteZipFile();
            zip.execute();
            return true;
        } else {
            readerThread = new DataFileReaderThread();
            // Registered before the writer starts, so an Abort during CNV header writing also
            // reaches the reader thread.
            abortableOperations.add(readerThread);
            // readerThreadListener is always the Writer
            if (settings.getExportType() == ExportSettings.typeCNV) {
                // For CNV, the reader thread is not started here. finalConstruct launches
                // InitHeaderThread, and the reader executes only after the header has been written
                // successfully.
                writer = new WriteSBEDataProcFile();
                readerThreadListener = writer;
                // The reader must know its listener before finalConstruct runs, because the CSV
                // writer executes the reader directly inside finalConstruct.
                readerThread.FinalConstruct(settings.uploadPath,
                        readerThreadListener);
                if ((null != writer) && writer.finalConstruct()) {
                    // There is no problem here
                } else {
                    success = false;
                    return false;
                }
            } else {
                // For CSV, finalConstruct executes the reader thread itself; the output file is
                // opened later, at the first page header.
                writer = new WriteSpreadsheetFile();
                readerThreadListener = writer;
                readerThread.FinalConstruct(settings.uploadPath,
                        readerThreadListener);
                if ((null != writer) && writer.finalConstruct()) {
                    // There is no problem here
                } else {
                    success = false;
                    return false;
                }
                readerThreadListener = writer;
            }
        }
        return true;
    }
    
    /**
     * A reader listener that also has a setup step, which must succeed before any data flows.
     */
    interface Writer extends DataFileReaderThreadListener {
        Boolean finalConstruct();
    }

    Writer writer = null;

    /**
     * Writes a CNV file. Header lines whose values are known only after all data has been read are
     * reserved as blank placeholders, the data lines are appended, and then OnReaderThreadExit
     * seeks back and fills in the placeholders.
     */
    class WriteSBEDataProcFile implements Writer {
        /**
         * The most columns the CNV can have: time, temperature and flag, plus the optional sample
         * number and raw data. save_spans_pos is sized to match.
         */
        static final int MAX_VARIABLES = 5;
        long save_spans_pos[] = null;
        /**
         * Byte offsets of placeholder lines, saved by initializeCNV_Header and used by
         * finishCNV_Header.
         */
        long save_nvalues_pos = 0;
        long save_interval_pos = 0;
        long save_starttime_pos = 0;
        long save_sensor_pos = 0;
        FileChannel fileChannel = null;
        RandomAccessFile randomAccessFile = null;
        InitHeaderThread initHeaderThread = null;
        /**
         * Running minimum and maximum values per column, written into the span lines at the end.
         */
        double minTemp = Double.MAX_VALUE;
        double maxTemp = -Double.MAX_VALUE;
        long minSampleNumber = Integer.MAX_VALUE;
        long maxSampleNumber = 0;
        double minJulianDays = Double.MAX_VALUE;
        double maxJulianDays = Double.MIN_VALUE;
        double minSecondsY2K = Double.MAX_VALUE;
        double maxSecondsY2K = Double.MIN_VALUE;
        long minRawData = Integer.MAX_VALUE;
        long maxRawData = 0;
        double minInterval = Double.MAX_VALUE;
        double maxInterval = Double.MIN_VALUE;
        
        int initialSecondsSinceY2K;
        int nquan = 0;
        /**
         * Counts the data lines actually written; dropped samples after a zero reading are not
         * counted.
         */
        int nvalues = 0;
        /**
         * Taken from the first page header only, in seconds since the start of 2000.
         */
        int start_time = 0;
        /**
         * Seconds from 2000-01-01 to the start of the first sample's year; computed once, on the
         * first non-reset Julian-day sample.
         */
        int baseYear = 0;
        Boolean haveBaseYear = false;
        /**
         * Set when any sample had an invalid temperature; the flag column's span maximum then
         * becomes the bad flag.
         */
        Boolean usedBadFlag = false;
        /**
         * Reset at the start of each sample and cleared by processTemperature when the temperature
         * is invalid; it selects the flag written at the end of the line.
         */
        Boolean curSampleOK = true;
        
        /**
         * Uses US symbols so the decimal separator is always '.', whatever the default locale.
         * Opens and truncates the output file, then starts the header worker. If the file cannot
         * be opened, it shows an error dialog and returns false.
         */
        public Boolean finalConstruct() {
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
            temperatureFormat = new DecimalFormat("#0.0000");
            temperatureFormat.setDecimalFormatSymbols(dfs);
            julianDaysFormat = new DecimalFormat("#0.000000");
            julianDaysFormat.setDecimalFormatSymbols(dfs);
            calendar = Calendar.getInstance();
            calendar.setTimeZone(MikesMathFunctions.GMT);
            save_spans_pos = new long[MAX_VARIABLES];
            for (int i = 0; i < MAX_VARIABLES; i++) {
                save_spans_pos[i] = 0;
            }

            String msg = null;

            try {
                randomAccessFile = new RandomAccessFile(
                        settings.getExportPathWithExtension(), "rw");
                fileChannel = randomAccessFile.getChannel();
                // Truncating here keeps bytes from an older, longer file from remaining after the
                // new content.
                randomAccessFile.setLength(0);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(parent, 
                		"Failed to create files.  See error log for details.",
					"Export Error",
					JOptionPane.ERROR_MESSAGE);
                msg = "Export failed to create file '" + settings.getExportPathWithExtension()
                        + "'. " + ex.toString();
                ErrorLog.recordError(msg);
                success = false;
                return false;
            }

            initHeaderThread = new InitHeaderThread();
            if (null == initHeaderThread) {
                success = false;
                return false;
            }
            // execute returns immediately; the worker's result arrives on the Event Dispatch
            // Thread through onHeaderThreadExit.
            initHeaderThread.execute();
            return true;
        }

        /**
		 * Called when the header thread has finished; starts reading the data
		 * if the header was written.
		 */
        void onHeaderThreadExit(Boolean initHeaderSucceeded) {
            if (initHeaderSucceeded) {
                readerThread.execute();
            } else {
                success = false;
                cleanup();
                // The reader never runs on this path, so completion has to be reported here;
                // otherwise OnReaderThreadExit reports it.
                dataConversionListener.ConversionComplete(success);
            }
        }

        /**
         * Closes the output file; a failure to close is logged and marks the export as failed.
         */
        void cleanup() {
            try {
                randomAccessFile.close();
            } catch (IOException ex) {
                String mess = "Failed to convert file '"
                        + settings.uploadPath + "'. " + ex.toString();
                ErrorLog.recordError(mess);
                success = false;
            }
        }

        /**
         * Pads on the left with spaces up to newLength and never truncates. For example, "12.3456"
         * (7 characters) padded to 11 becomes "    12.3456". The loop runs newLength+1 times and
         * adds at most one space per pass, which is enough even for an empty string.
         */
        private String fixStringLength(String originalString, int newLength) {
            String newString = originalString;
            for (int i = 0; i < (newLength + 1); i++) {
                if (newString.length() < newLength) {
                    newString = " " + newString;
                }
            }
            return newString;
        }

        /**
         * Four decimals, right-aligned in 11 characters; for example, 21.5 becomes "    21.5000".
         */
        String formatTemperature(double temperature) {
            String rval = temperatureFormat.format(temperature);
            return fixStringLength(rval, 11);
        }

        /**
         * An infinite conversion result marks the sample as bad and returns the bad flag, and that
         * value is kept out of the min/max span.
         */
        String processTemperature(DataSample ds) {
            double temperature = MikesMathFunctions.convertTemp(ds,
                    instrumentConfiguration);
            if (Double.isInfinite(temperature)) {
                // temperature is invalid
                curSampleOK = false;
                usedBadFlag = true;
                return badFlag;
            }
            haveValidTemperature = true;
            if (temperature > maxTemp) {
                maxTemp = temperature;
            }
            if (temperature < minTemp) {
                minTemp = temperature;
            }
            return formatTemperature(temperature);
        }

        String formatLong(long data) {
            return fixStringLength(longFormat.format(data), 11);
        }

        /**
         * Tracks the span of sample numbers and returns the value right-aligned in 11 characters.
         */
        String processSampleNumber(DataSample ds) {
            if (ds.sampleNumber > maxSampleNumber) {
                maxSampleNumber = ds.sampleNumber;
            }
            if (ds.sampleNumber < minSampleNumber) {
                minSampleNumber = ds.sampleNumber;
            }
            return formatLong(ds.sampleNumber);
        }

        String processRawData(DataSample ds) {
            if (ds.rRatio > maxRawData) {
                maxRawData = ds.rRatio;
            }
            if (ds.rRatio < minRawData) {
                minRawData = ds.rRatio;
            }
            return formatLong(ds.rRatio);
        }

        /**
         * Pads to 11 characters and then makes sure there is a leading blank, so the column stays
         * separated from its neighbour. A value that already fills 11 characters therefore comes
         * out 12 characters wide.
         */
        String formatJulianDays(double julianDays) {
            String sval = julianDaysFormat.format(julianDays);

            sval = fixStringLength(sval, 11);
            if (sval.charAt(0) != ' ') {
                sval = ' ' + sval;
            }
            return sval;
        }

        /**
         * Two modes. With resetJulianDays, the result is the sample's day of the year plus the
         * fraction of the day. Otherwise it counts days from the start of the first sample's year,
         * beginning at 1, so a sample at exactly baseYear seconds gives 1.0. Samples in later
         * years go on counting past 365.
         */
        String processJulianDays(DataSample ds) {
            double julianDays = 0;
            if (settings.resetJulianDays) {
                Date date = MikesMathFunctions.findTimeGMT(ds.time);
                calendar.setTime(date);
                // This will be a value between 0 and 1
                double fraction = (ds.time % SECONDS_PER_DAY)
                        / SECONDS_PER_DAY;
                // Get the day of the year (1 to 366).
                julianDays = fraction + calendar.get(Calendar.DAY_OF_YEAR);
            } else {
                if (!haveBaseYear) {
                    // Fixing the base from the first sample keeps every later sample counting from
                    // the same year start.
                    computeBaseYear((int) ds.time);
                    haveBaseYear = true;
                }
                // The time is seconds since 2000
                julianDays = (ds.time - baseYear)
                        / SECONDS_PER_DAY + 1.0;
            }
            if (julianDays < minJulianDays) {
                minJulianDays = julianDays;
            }
            if (julianDays > maxJulianDays) {
                maxJulianDays = julianDays;
            }
            // With six decimals, any value of 1000 or more is at least 11 characters long, for
            // example "1000.000000". Such values are replaced by the bad flag, and the minimum is
            // forced to the bad value so the span shows it. The min/max update above has already
            // taken place by then.
            String sval = julianDaysFormat.format(julianDays);

            if (sval.length() <= 10) {
                return fixStringLength(sval, 11);
            } else {
                // Too wide for the column, so mark it as bad.
                minJulianDays = dBadFlag;
                return badFlag;
            }
        }

        /**
         * The column shows whole seconds since 2000, truncated by the cast to long.
         */
        String processSecondsSinceY2K(DataSample ds) {
            if (ds.time < minSecondsY2K) {
                minSecondsY2K = ds.time;
            }
            if (ds.time > maxSecondsY2K) {
                maxSecondsY2K = ds.time;
            }
            return formatLong((long) ds.time);
        }

        /**
         * Called once the reader is done. It back-fills the header, closes the file in the finally
         * block even if back-filling throws, prints the elapsed time, and only then reports
         * completion.
         */
        public void OnReaderThreadExit(int exitCode) {
            try {
                finishCNV_Header();
            } catch (Throwable t) {
                ErrorLog.recordError("Failed to finish the header of '"
                        + settings.getExportPathWithExtension() + "'. " + t.toString());
                success = false;
            } finally {
                cleanup();
            	if(null != before)
                {
                	Calendar c = Calendar.getInstance();
				c.setTimeZone(MikesMathFunctions.GMT);
                 	Date after = c.getTime();
                 	long elapsedTime = MikesMathFunctions.findSecondsGMT(after)
                 			- MikesMathFunctions.findSecondsGMT(before);
                 		System.out.println("Export took " + elapsedTime
                 			+ " seconds.");
                }
            }
            dataConversionListener.ConversionComplete(success);
        }

        /**
         * Builds one data line of 11-character, right-aligned columns: optional sample number,
         * time, temperature, optional raw data, and flag. This order must match the name lines and
         * span indices written by the header methods.
         */
        public void OnDataSample(DataSample ds) throws Exception {
            if (null == ds) {
                return;
            }
        	// Once a zero reading is found, the rest of the page is skipped.
    		if ((ds.rRatio > 0) && (!foundZeroInCurrentPage)) {
            String sample = "";
            curSampleOK = true;
            if (settings.outputSampleNumber) {
                sample = sample + processSampleNumber(ds);
            }
            // Julian days only if requested
            if (settings.getDateFormat() == ExportSettings.DATE_FORMAT_JULIAN_DAYS) {
                sample = sample + processJulianDays(ds);
            } else {
                sample = sample + processSecondsSinceY2K(ds);
            }

            sample = sample + processTemperature(ds);
            if (settings.outputRawData) {
                sample = sample + processRawData(ds);
            }
            // The flag column is good unless processTemperature rejected this sample's
            // temperature.
            sample = sample + (curSampleOK ? goodFlag : badFlag);
            sample = sample + NEWLINE;

            // writeBytes writes only the low byte of each char, which is enough because every
            // column is plain ASCII digits, signs and spaces.
            randomAccessFile.writeBytes(sample);
            nvalues++;
        	} else {
        		foundZeroInCurrentPage = true;
        	}
        }

        public void OnThreadStarting() throws Exception {
        }

        /**
         * Adds 365 + leapyear(y) days' worth of seconds for every year from 2000 up to, but not
         * including, the sample's year. For example, a sample in 2002 sums 2000 and 2001. Uses the
         * GMT calendar set up in finalConstruct.
         */
        private void computeBaseYear(int seconds) {
            // The calendar is reset to midnight, so a time of day left from an earlier use cannot
            // push a late sample into the next year.
            calendar.set(2000, 0, 1, 0, 0, 0);
            int test = calendar.get(Calendar.YEAR);
            System.out.println(test);
            calendar.add(Calendar.SECOND, seconds);
            calendar.getTime();
            int year = calendar.get(Calendar.YEAR);
            System.out.println(year);
            baseYear = 0;
            for (int y = 2000; y < year; y++) {
                baseYear = baseYear
                        + ((365 + MikesMathFunctions.leapyear(y)) * SECONDS_PER_DAY);
            }
        }

        /**
         * Reports progress, re-enables sample output for the new page, validates the prerequisites
         * on the first page, and widens the sample interval range.
         */
        public void OnDataPageHeader(DataPageHeader dp) throws Exception {
            // For example, with 40 estimated pages, the tenth header (count 9 before the
            // increment) gives 22.5, which is reported as 22.
            double dPercent = (count_pages++ * 100.0) / estimated_pages;
            int nPercent = (int)dPercent;
            if(nPercent > lastPercentComplete)
            {
            	dataConversionListener.SampleConverted(0, 0, 0, 0, null, nPercent);
            }
            lastPercentComplete = nPercent;
            foundZeroInCurrentPage = false;
            if (firstDataPageHeader) {
        	   if(!haveMemorySummary)
			   {
				   ErrorLog.recordError("Failed to parse the memory summary in '"
						 + settings.uploadPath + "'.  Conversion cannot continue.");
				   // Asks the reader to stop, because no output can be produced without the memory
				   // summary.
				   readerThread.enoughIsEnough();
			   } else {
				   if(!haveInstrumentConfiguration)
				   {
							ErrorLog.recordError("Error: failed to find calibration coefficients "
							+ "in the header file.  Temperature can not be computed.");
					   // Without coefficients, the export continues only if the raw data column is
					   // being written.
					   if(!settings.outputRawData)
					   {
						   // Quit unless the Raw Data is being exported.
						   readerThread.enoughIsEnough();
					   }
				   }
			   }
               firstDataPageHeader = false;
               start_time = dp.timeOfFirstSample; // In seconds since Y2K
            }
            // The interval range over all pages is written to the header later, and differing
            // values are shown as a range.
            if(dp.sampleInterval < minInterval)
            {
            	minInterval = dp.sampleInterval;
            }
            if(dp.sampleInterval > maxInterval){
            	maxInterval = dp.sampleInterval;
            }
        }

        /**
         * Stores the configuration in the outer object, where convertTemp and the header back-fill
         * read it.
         */
        public void OnInstrumentConfiguration(InstrumentConfiguration ic)
		{
			instrumentConfiguration = ic;
			System.out.println(ic.toString());
			haveInstrumentConfiguration = true;
        }

        /**
         * The stored values and the flag are what the first page header checks.
         */
        public void OnMemorySummary(int _samples, int _bytes, int _bytes_free)
		{
			samples = _samples;
			bytes = _bytes;
			bytes_free = _bytes_free;
			haveMemorySummary = true;
		}

        /**
         * Copies the lines of the input file up to 'InstrumentRawData' into
         * the output as comment lines.
         *
         * @return boolean true for OK, false for trouble
         */
        Boolean copyInputFileHeader() throws IOException {
            File theFile = new File(settings.uploadPath);
            try (BufferedReader bufReader = new BufferedReader(new FileReader(theFile))) {
                Boolean foundEnd = false;
                while ((!foundEnd) && (!abort)) {
                    String curline = bufReader.readLine();
                    foundEnd = curline.contains("InstrumentRawData");
                    if (foundEnd) {
                        break;
                    }
                    randomAccessFile.writeBytes("* " + curline + NEWLINE);
                }
            } catch (IOException ex) {
                success = false;
                String err = "Failed to find 'InstrumentRawData' in input file '"
                        + settings.uploadPath + "'." + ex.toString();
                ErrorLog.recordError(ex.toString());
                return false;
            }
            return true;
        }

        /**
         * Writes one line of the form "# name 0 = scan: Scan Count" at the current file position.
         */
        void writeVariableNameToHeader(int index, String shortName, String fullName)
                throws IOException {
            // # name 0 = scan: Scan Count
            String curline = "# name " + index + " = " + shortName + ": " + fullName + NEWLINE;
            randomAccessFile.writeBytes(curline);
        }

        /**
         * Seeks back to the saved placeholder for this column and writes "min,max", each padded to
         * 11 characters, for example "# span 2 =    18.2500,    21.7000". Callers pass max before
         * min.
         */
        void writeSpanToHeader(int index, String max, String min) throws IOException {
            // # span 0 = min, max
            String span = "# span " + index + " ="
                    + fixStringLength(min, 11) + "," + fixStringLength(max, 11);
            // The channel comes from randomAccessFile, so moving its position also moves the file
            // pointer used by writeBytes.
            fileChannel.position(save_spans_pos[index]);
            randomAccessFile.writeBytes(span);
        }

        /**
         * nquan starts at 3 for the time, temperature and flag columns, and each optional column
         * adds 1. Fixed lines are written directly, and values that are unknown until the end get
         * placeholders whose offsets are saved. The header ends with "*END*", after which the data
         * lines follow.
         */
        Boolean initializeCNV_Header() throws IOException {
            nquan = 3;
            if (settings.outputSampleNumber) {
                nquan++;
            }
            if (settings.outputRawData) {
                nquan++;
            }
            String curline = "# nquan = " + nquan + NEWLINE;
            randomAccessFile.writeBytes(curline);
            int var_index = 0;

            // # nvalues = (filled in at the end of the run)
            save_nvalues_pos = fileChannel.position();
            randomAccessFile.writeBytes(PLACE_HOLDER);

            curline = "# units = specified" + NEWLINE;
            randomAccessFile.writeBytes(curline);

            // # name 0 = scan: Scan Count
            String shortname = "";
            String fullname = "";
            // # name 0 = timeJ: Julian Days
            if (settings.outputSampleNumber) {
                writeVariableNameToHeader(var_index++, "scan", "Scan Count");
            }
            if (settings.getDateFormat() == ExportSettings.DATE_FORMAT_JULIAN_DAYS) {
                writeVariableNameToHeader(var_index++, "timeJ", "Julian Days");
            } else {
                writeVariableNameToHeader(var_index++, "timeK", "Time, Instrument [seconds]");
            }

            writeVariableNameToHeader(var_index++, "t090C", "Temperature [ITS-90, deg C]");
            if(settings.outputRawData)
            {
                writeVariableNameToHeader(var_index++, "user1", "SBE56 Raw Data");
            }

            // The flag column is always the last column, matching the final field of each data
            // line.
            writeVariableNameToHeader(var_index++, "flag", goodFlag);

            // # span lines, one per variable
            for (int i = 0; i < nquan; i++) {
                // We're going to go back and fill in this value later...
                save_spans_pos[i] = fileChannel.position();
                randomAccessFile.writeBytes(PLACE_HOLDER);
            }

            // # interval = seconds: 10.0000
            save_interval_pos = fileChannel.position();
            randomAccessFile.writeBytes(PLACE_HOLDER);

            // # start_time = Dec 06 2010 20:13:00
            save_starttime_pos = fileChannel.position();
            randomAccessFile.writeBytes(PLACE_HOLDER);

            // # bad_flag =  -9.990e-29
            curline = "# bad_flag = " + badFlag + NEWLINE;
            randomAccessFile.writeBytes(curline);

            // sensor 0 = RRatio temperature, 0412
            save_sensor_pos = fileChannel.position();
            randomAccessFile.writeBytes(PLACE_HOLDER);

            // # datcnv_date = <conversion date>, SeatermUSB v <version>
            SimpleDateFormat headerDateFormat
                    = new SimpleDateFormat("MMM dd yyyy HH:mm:ss", Locale.US);
            // The conversion date uses the default time zone, whereas start_time below is written
            // in GMT.
            curline = "# datcnv_date = " + headerDateFormat.format(new Date()) 
            		+ ", SeatermUSB v " + settings.softwareVersion
            		+ NEWLINE;
            randomAccessFile.writeBytes(curline);

            // # datcnv_in = <input file path>
            curline = "# datcnv_in = " + settings.uploadPath + NEWLINE;
            randomAccessFile.writeBytes(curline);

            // # datcnv_skipover = 0
            curline = "# datcnv_skipover = 0" + NEWLINE;
            randomAccessFile.writeBytes(curline);

            // # file_type = ascii
            curline = "# file_type = ascii" + NEWLINE;
            randomAccessFile.writeBytes(curline);

            // *END*
            curline = "*END*" + NEWLINE;
            randomAccessFile.writeBytes(curline);

            return true;
        }

        /**
         * Runs after all the data has been written. Each placeholder is overwritten in place,
         * without a line separator, so the placeholder's own line ending and leftover blanks
         * remain. The span calls use the same column order as initializeCNV_Header.
         */
        Boolean finishCNV_Header() throws IOException {
            // # nvalues = (filled in at the end of the run)
            fileChannel.position(save_nvalues_pos);
            String curline = "# nvalues = " + nvalues;
            randomAccessFile.writeBytes(curline);

            int var_index = 0;
            if (settings.outputSampleNumber) {
                writeSpanToHeader(var_index++, formatLong(maxSampleNumber), formatLong(minSampleNumber));
            }

            if (settings.getDateFormat() == ExportSettings.DATE_FORMAT_JULIAN_DAYS) {
                writeSpanToHeader(var_index++, formatJulianDays(maxJulianDays), formatJulianDays(minJulianDays));
            } else {
                writeSpanToHeader(var_index++, formatLong((long) maxSecondsY2K), formatLong((long) minSecondsY2K));
            }

            // When no sample had a finite temperature, both bounds become the bad flag instead of
            // the unused initial extremes.
            writeSpanToHeader(var_index++, (haveValidTemperature ? formatTemperature(maxTemp) : badFlag),
                    (haveValidTemperature ? formatTemperature(minTemp) : badFlag));
            if(settings.outputRawData)
            {

                writeSpanToHeader(var_index++, formatLong(maxRawData), formatLong(minRawData));
            }
            // The flag span's minimum is always good, and its maximum is bad only if some sample
            // was flagged.
            writeSpanToHeader(var_index++, usedBadFlag ? badFlag : goodFlag, goodFlag);
            
            // # interval = seconds: 10.0000
            fileChannel.position(save_interval_pos);
            // Without calibration coefficients there is no configuration; the page interval is
            // shown instead.
            curline = "# interval = seconds: " + ((null == instrumentConfiguration)
                    ? "" + minInterval : "" + instrumentConfiguration.sampleInterval);
			if(minInterval != maxInterval) {
				curline = curline + " ["+minInterval+", "+maxInterval+"]";
            	// Show the range if the intervals differ.
				System.out.println(curline);
            }
            randomAccessFile.writeBytes(curline);

            // # start_time = Dec 06 2010 20:13:00
            SimpleDateFormat cnvFormat
                    = new SimpleDateFormat("MMM dd yyyy HH:mm:ss", Locale.US);
            cnvFormat.setTimeZone(MikesMathFunctions.GMT);
            // Both the calendar and the formatter are in GMT, so start_time is shown in UTC; for
            // example, 86400 seconds gives "Jan 02 2000 00:00:00".
            calendar.set(2000, 0, 1, 0, 0, 0);  // Set to January 1, 2000
            // start_time is in seconds since Y2K
            calendar.add(Calendar.SECOND, start_time);
            Date date = calendar.getTime();

            curline = "# start_time = " + cnvFormat.format(date);
            fileChannel.position(save_starttime_pos);
            randomAccessFile.writeBytes(curline);

            // sensor 0 = RRatio temperature, 0412
            curline = "# sensor 0 = RRatio temperature, " + ((null == instrumentConfiguration)
                    ? InstrumentConfiguration.NOT_SET : instrumentConfiguration.serialNumber);
            // Go back to the placeholder and overwrite it
            fileChannel.position(save_sensor_pos);
            randomAccessFile.writeBytes(curline);

            return true;
        }

        /**
         * Writes the header part of the CNV file in the background; the data
         * reader is started once it has finished.
         */
        class InitHeaderThread extends SwingWorker<Object, Integer> {
            /**
             * Stays true only if the header was written completely; it is read by done on the
             * Event Dispatch Thread.
             */
            Boolean initHeaderSucceeded = true;

            @Override
            protected Integer doInBackground() throws Exception {
                try {
                    if (settings.outputInformationalHeader) {
                        if (!copyInputFileHeader()) {
                            initHeaderSucceeded = false;
                            return null;
                        }
                    }
                    // Checked between copying and writing, so an abort during the copy produces no
                    // CNV header at all.
                    if (abort) {
                        initHeaderSucceeded = false;
                        return null;
                    }
                    if (initializeCNV_Header()) {
                        return null;
                    }
                } catch (Throwable t) {
                    ErrorLog.recordError("Failed to write the header of '"
                            + settings.getExportPathWithExtension() + "'. " + t.toString());
                }
                initHeaderSucceeded = false;
                return null;
            }

            @Override
            protected void done() {
                // Warning:  This runs in the Event Dispatch Thread
                onHeaderThreadExit(initHeaderSucceeded);
            }
        }

    }

    /**
     * Writes CSV with every field quoted. The first file is opened at the first page header, and
     * when splitting is on, later page headers roll over to numbered part files.
     */
    class WriteSpreadsheetFile implements Writer {
        SimpleDateFormat headerDateFormat = null;
        SimpleDateFormat dateFormat = null;
        SimpleDateFormat timeFormat = null;
        /**
         * Chosen per page in OnDataPageHeader whenever the page's sample interval is under one
         * second, so sub-second times stay distinguishable.
         */
        SimpleDateFormat timeFormat2hz = null;
        SimpleDateFormat timeFormatCurBlock = null;
        Boolean firstFieldCurLine = true;
        BufferedWriter theWriter = null;
        /**
         * Samples written to the current part; reset whenever a split part is started.
         */
        int samplesInCurFile = 0;
        int numberOfFiles = 0;
        /**
         * Zero means no file has been opened yet; otherwise it is the suffix number that the next
         * part will use.
         */
        int startNewFileCountCalls = 0;
        String curPath = null;

        /**
         * All time formats use GMT. The date pattern comes from the chosen date format setting,
         * and any other setting leaves dateFormat null. Then the reader thread is started right
         * away, since the CSV writer has no separate header step.
         */
        public Boolean finalConstruct() {
            headerDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            timeFormat = new SimpleDateFormat("HH:mm:ss");
            timeFormat2hz = new SimpleDateFormat("HH:mm:ss.S");
            timeFormat.setTimeZone(MikesMathFunctions.GMT);
            timeFormat2hz.setTimeZone(MikesMathFunctions.GMT);
            temperatureFormat = new DecimalFormat("#0.0000");

            switch (settings.getDateFormat()) {
                case ExportSettings.DATE_FORMAT_yyyy_mm_dd:
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    dateFormat.setTimeZone(MikesMathFunctions.GMT);
                    break;
                case ExportSettings.DATE_FORMAT_dd_MMM_yyyy:
                    dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                    dateFormat.setTimeZone(MikesMathFunctions.GMT);
                    break;
                case ExportSettings.DATE_FORMAT_mm_dd_yyyy:
                    dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                    dateFormat.setTimeZone(MikesMathFunctions.GMT);
                    break;
                case ExportSettings.DATE_FORMAT_dd_mm_yyyy:
                    dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    dateFormat.setTimeZone(MikesMathFunctions.GMT);
                    break;
                default:
                    break;
            }
            calendar = Calendar.getInstance();
            calendar.setTimeZone(MikesMathFunctions.GMT);

            try {
                readerThread.execute();
            } catch (Throwable t) {
                ErrorLog.recordError(t.toString());
                return false;
            }
            return true;
        }

        /**
         * Writes '%' comment lines with the configuration and its coefficients. It relies on
         * instrumentConfiguration being present; any exception is logged and turns into a false
         * result.
         */
        private Boolean writeInformationalHeader() {
            try {
                theWriter.write("% Instrument type = SBE56" + NEWLINE);
                theWriter.write("% Serial Number = "
                        + instrumentConfiguration.serialNumber + NEWLINE);
                theWriter.write("% Firmware Version = "
                        + instrumentConfiguration.firmwareVersion + NEWLINE);
                theWriter.write("% Conversion Date = "
                        + headerDateFormat.format(new Date()) + NEWLINE);
                theWriter.write("% Source file = "
                        + settings.uploadPath + NEWLINE);
                theWriter.write("% Calibration Date = "
                        + instrumentConfiguration.calDate + NEWLINE);
                theWriter.write("% Coefficients: " + NEWLINE);

                // One integer digit, up to six decimals and an exponent; for example, 0.00123
                // becomes "1.23E-3".
                NumberFormat cf = new DecimalFormat("0.######E0");
                theWriter.write("%       A0 = " + cf.format(instrumentConfiguration.t0)
                        + NEWLINE);
                theWriter.write("%       A1 = " + cf.format(instrumentConfiguration.t1)
                        + NEWLINE);
                theWriter.write("%       A2 = " + cf.format(instrumentConfiguration.t2)
                        + NEWLINE);
                theWriter.write("%       A3 = " + cf.format(instrumentConfiguration.t3)
                        + NEWLINE);
            } catch (Exception ex) {
                ErrorLog.recordError(ex.toString());
                return false;
            }
            return true;
        }

        /**
		 * Write contents of a string field, adding a comma separator before
		 * the field if it's not the first field in the line.
		 */
        private void writeField(String field) throws IOException {
            String formatted = "";
            if (firstFieldCurLine) {
                firstFieldCurLine = false;
            } else {
                formatted += FIELD_SEP;
            }
            formatted += QUOTE;
            formatted += field;
            formatted += QUOTE;
            theWriter.write(formatted);
        }

        /**
         * FileWriter creates or overwrites curPath. After the optional informational header comes
         * the column title row, in the same order that OnDataSample writes its fields.
         */
        private Boolean openAndWriteHeader() throws Exception {
            try {
                theWriter = new BufferedWriter(new FileWriter(curPath));

                if (settings.outputInformationalHeader) {
                    if (!writeInformationalHeader()) {
                        // No data goes to a file without its header.
                        success = false;
                        readerThread.enoughIsEnough();
                        return false;
                    }
                }
                firstFieldCurLine = true;
                if (settings.outputSampleNumber) {
                    writeField("Sample Number");
                }
                writeField("Date");
                writeField("Time");
                writeField("Temperature");
                if (settings.outputRawData) {
                    writeField("Raw Data");
                }
                theWriter.newLine();
            } catch (IOException ex) {
                ErrorLog.recordError(ex.toString());
                success = false;
                return false;
            }
            return true;
        }

        /**
         * Flushes before closing so buffered rows reach the disk; if no file was ever opened, the
         * export is marked as failed.
         */
        void closeCurFile() throws IOException {
            if (null == theWriter) {
                success = false;
            } else {
                theWriter.flush();
                theWriter.close();
            }
        }

        /**
         * The first call opens the base file, either base path + ".csv" when splitting or the full
         * export path. Later calls close the current file and open a numbered part. With a base of
         * "/x/run", the parts are run.csv, run_1.csv, run_2.csv and so on. Without splitting, only
         * the first call happens.
         */
        private Boolean startNewFile() throws Exception {
            Boolean firstCall = 0 == startNewFileCountCalls;
            int appendNumber = startNewFileCountCalls;
            ++startNewFileCountCalls;
            try {
                if (!firstCall) {
                    closeCurFile();
                }
                if (settings.splitFileIntoParts) {
                    curPath = settings.getExportPathWithoutExtension();
                    if (firstCall) {
                        curPath = curPath + ".csv";
                    } else {
                        curPath = Export.makeSplitCSV_FileName(curPath, appendNumber);
                    }
                    samplesInCurFile = 0;
                    // Each split part is announced to the listener with its path; the unsplit path
                    // does not call ConversionStarted.
                    dataConversionListener.ConversionStarted(curPath);
                    return openAndWriteHeader();
                } else {
                    curPath = settings.getExportPathWithExtension();
                    return openAndWriteHeader();
                }
            } catch (IOException ex) {
                success = false;
                ErrorLog.recordError(ex.toString());
                readerThread.enoughIsEnough();  // Stop the reader thread too
                return false;
            }
        }

        /**
         * Closes the last file and always reports completion, even if closing throws.
         */
        public void OnReaderThreadExit(int exitCode) {
            try {
                closeCurFile();
            } catch (Throwable ex) {
                success = false;
                ErrorLog.recordError(ex.toString());
            } finally {
                dataConversionListener.ConversionComplete(success);
            }
        }

        /**
         * Writes one quoted row per sample with a positive reading, using the date format and the
         * time format chosen for the current page.
         */
        public void OnDataSample(DataSample ds) throws Exception {
            if (null == ds) {
                return;
            }
        	// Once a zero reading is found, the rest of the page is skipped.
    		if ((ds.rRatio > 0) && (!foundZeroInCurrentPage)) {
				if(1 == ds.rRatio) {
					System.out.println(ds.toString());
				}
	
				// Reset so the first field of the new row gets no leading comma.
				firstFieldCurLine = true;
				// Counted per sample, but the limit is checked only at page headers, so a part can
				// exceed MAX_SAMPLES_PER_FILE by up to one page of samples.
				++samplesInCurFile;
		
				if (settings.outputSampleNumber) {
					writeField("" + ds.sampleNumber);
				}
	
				Date date = MikesMathFunctions.findTimeGMT(ds.time);
				writeField(dateFormat.format(date));
				writeField(timeFormatCurBlock.format(date));
	
				double temperature = MikesMathFunctions.convertTemp(
					ds, instrumentConfiguration);
	            // An infinite conversion result is written as the bad flag text inside quotes
	            // instead of a number.
	            if (Double.isInfinite(temperature)) {
	                // temperature is invalid
	                writeField(badFlag);
	            } else {
	                writeField(temperatureFormat.format(temperature));
	            }
	
		        if (settings.outputRawData) {
		            writeField( "" + ds.rRatio);
		        }
		        theWriter.newLine();
	        } else {
	        	foundZeroInCurrentPage = true;
	        }
		}
			
        

        public void OnThreadStarting() throws Exception {
        }

        /**
         * Sets the time format for this page, re-enables sample output, and reports progress. The
         * first call opens the first output file, and later calls start a new part when splitting
         * is on and the current part is full.
         */
        public void OnDataPageHeader(DataPageHeader dp) throws Exception {
            timeFormatCurBlock = (dp.sampleInterval < 1) ? timeFormat2hz : timeFormat;
            foundZeroInCurrentPage = false;
            double dPercent;
            int nPercent;
            if (settings.splitFileIntoParts) {
				// Progress within the current part file
				dPercent = samplesInCurFile * 100.0;
				dPercent /= MAX_SAMPLES_PER_FILE;
				nPercent = (int) dPercent;
                if(nPercent > lastPercentComplete)
                {
                	dataConversionListener.SampleConverted(0, 0, 0, 0, null, nPercent);
                }
                lastPercentComplete = nPercent;
            } else {
				// Without splitting, progress is page-based, the same as in the CNV writer.
				dPercent = (count_pages++ * 100.0) / estimated_pages;
				nPercent = (int) dPercent;
				if(nPercent > lastPercentComplete)
				{
					dataConversionListener.SampleConverted(0, 0, 0, 0, null, nPercent);
				}
				lastPercentComplete = nPercent;
            }
            // Checked once per page rather than for every sample.
            if (0 == startNewFileCountCalls) {
                startNewFile();
            } else {
                if (settings.splitFileIntoParts) {
                    if (samplesInCurFile >= MAX_SAMPLES_PER_FILE) {
                        startNewFile();
                    }
                }
            }
        }

        /**
         * Stored in the outer object, where convertTemp and writeInformationalHeader read it.
         */
        public void OnInstrumentConfiguration(InstrumentConfiguration ic) {
            haveInstrumentConfiguration = true;
            instrumentConfiguration = ic;
		}

        public void OnMemorySummary(int _samples, int _bytes, int _bytes_free) {
			samples = _samples;
			bytes = _bytes;
			bytes_free = _bytes_free;
			haveMemorySummary = true;
			// For example, 100000 samples gives 1 + 1 = 2 files.
			numberOfFiles = 1 + (samples / MAX_SAMPLES_PER_FILE);
		}
    }

    WriteZipFile zip  = null;
    /**
     * Copies the upload into a single ZIP entry named after the input file's name, reporting
     * progress by bytes read. The result is reported from done on the Event Dispatch Thread.
     */
    class WriteZipFile
    	extends SwingWorker<Object, Integer>
    {
    	Boolean finalConstruct() {
            return true;
        }
        @Override
        protected Object doInBackground() throws Exception
        {
        	try
        	{
        		dataConversionListener.ConversionStarted(settings.getExportPathWithExtension());
                byte[] buffer = new byte[18024];
                String inputFileName = settings.uploadPath;
                String outputFileName = settings.getExportPathWithExtension();
                ZipOutputStream out = new ZipOutputStream(
					new FileOutputStream(outputFileName));
                // Maximum compression
                out.setLevel(9);
                
                int percentComplete = 0;
                int bytesRead = 0;
                File inputFile = new File(inputFileName);
                FileInputStream in = new FileInputStream(inputFile);
                long fileLength = inputFile.length();
                System.out.println(inputFileName);
                String zipEntryName = inputFile.getName();
                out.putNextEntry(new ZipEntry(zipEntryName));
                int len;
                // Stops at end of file or at abort; the partial archive is still closed normally
                // afterwards.
                while( (len = in.read(buffer)) > 0 && !abort)
                {
                	bytesRead += len;
                	// For example, 9012 bytes read out of 36048 gives 25.
                	percentComplete = (int) (((double) bytesRead) / fileLength * 100.0);
                	out.write(buffer, 0, len);
                	if(percentComplete > lastPercentComplete)
                	{
                		dataConversionListener.SampleConverted(0, 0, 0, 0,
                                null, percentComplete);
                	}
                	lastPercentComplete = percentComplete;
                }
                out.closeEntry();
                in.close();
                out.close();
        	}
        	catch(IOException ex)
        	{
        		success = false;
				
        	}
        	catch(Throwable t)
        	{
        		success = false;
			}
        	return null;
        }
        @Override
        protected void done()
        {
            // Runs on the Event Dispatch Thread once doInBackground returns, in every case.
            dataConversionListener.ConversionComplete(success);
        }
    }
}
