/*
 * Builds calibration files by matching rRatio samples from data files against the calibration
 * times and bath temperatures listed in summary files. sortCalibrations starts a DoSortCal thread,
 * which sorts the summary files by the date in their names and collects a time, a temperature and
 * a date for each "Bath Temperature:" entry. For each data file it then asks DataConverter to
 * convert the samples and waits, while the SampleConverted callback fills the shared rRatio,
 * sampleTimeList and calPoints fields. After each file it appends one block per summary file to a
 * file named by model and serial number. Offsets must be set before sorting, and progress and
 * completion go to the CalSortListener.
 */
package GarbeRen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CalSorter implements DataConversionListener {
    /**
     * Paths of summary files; run reads the day, month and two-digit year from the first seven
     * characters of the name after the last '/'.
     */
    ArrayList<String> summaryFiles = new ArrayList<String>();
    ArrayList<String> dataFiles = new ArrayList<String>();
    CalSortListener csl;
    /**
     * Each offset is added to every sample time in SampleConverted, field by field from year down
     * to second; all zero leaves the times unchanged.
     */
    int yearOffset = 0;
    int monthOffset = 0;
    int dayOffset = 0;
    int hourOffset = 0;
    int minuteOffset = 0;
    int secondOffset = 0;
    FileOperations fo = new FileOperations();
    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yy hh:mm:ss a");
    boolean diagnosticMode = false;
    /**
     * calTemps, calTimes and calDates run in parallel, with one entry per "Bath Temperature:" line
     * across all summary files in sorted order; pointsPerCal holds how many entries each summary
     * file gave, so the print loop can split them back per file.
     */
    ArrayList<Double> calTemps = new ArrayList<Double>();
    ArrayList<Date> calTimes = new ArrayList<Date>();
    ArrayList<String> calDates = new ArrayList<String>();
    ArrayList<Integer> pointsPerCal = new ArrayList<Integer>();
    /**
     * One averaged rRatio per entry of calTemps, reallocated for each data file; an entry whose
     * calibration time no sample matched keeps 0.0.
     */
    double[] calPoints;
    DataConverter dc = new DataConverter(this);
    /**
     * Set by SampleConverted after the last sample or by ConversionComplete; run polls it to learn
     * that the current data file is finished.
     */
    boolean oneFileComplete = false;
    /**
     * Index into calTimes of the next calibration point to look for; points are matched strictly
     * in order, one step per sample at most.
     */
    int currentCalPoint = 0;
    long[] rRatio;
    Date[] sampleTimeList;
    int currentSample = 0;
    /**
     * currentFile and fileCount feed only the progress percentage in SampleConverted.
     */
    int currentFile = 0;
    int fileCount = 0;
    SortOptions sortOptions;

    public CalSorter(CalSortListener listener, SortOptions options) {
        csl = listener;
        sortOptions = options;
    }
    public void setSummaryFiles(ArrayList<String> summFiles) {
        summaryFiles = summFiles;
    }
    public void addSummaryFile(String summaryFile) {
        summaryFiles.add(summaryFile);
    }
    public void clearSummaryFiles() {
        summaryFiles.clear();
    }
    public ArrayList<String> getSummaryFiles() {
        return summaryFiles;
    }
    public void setDataFiles(ArrayList<String> datFiles) {
        dataFiles = datFiles;
    }
    public void addDataFile(String dataFile) {
        dataFiles.add(dataFile);
    }
    public void clearDataFiles() {
        dataFiles.clear();
    }
    public ArrayList<String> getDataFiles() {
        return dataFiles;
    }
    public void setOffset(int yearOffset, int monthOffset, int dayOffset,
        int hourOffset, int minuteOffset, int secondOffset) {
        this.yearOffset = yearOffset;
        this.monthOffset = monthOffset;
        this.dayOffset = dayOffset;
        this.hourOffset = hourOffset;
        this.minuteOffset = minuteOffset;
        this.secondOffset = secondOffset;
    }
    public void clearOffset() {
        yearOffset = 0;
        monthOffset = 0;
        dayOffset = 0;
        hourOffset = 0;
        minuteOffset = 0;
        secondOffset = 0;
    }
    public void sortCalibrations() {
        // The sort runs off the caller's thread and reports back only through the listener; the
        // two lists are handed over as references.
        Thread thread = new Thread(new DoSortCal(summaryFiles, dataFiles));
        thread.start();
    }
    /**
     * Called once per converted sample: stores the sample and its clock-corrected time at index
     * currentSample, tries to settle the current calibration point, then reports progress.
     */
    public void SampleConverted(double sampleNumber, double timeSec,
            double rratio, double temperature, Date sampleTime,
            int percentComplete) {
        try {
            // fill the rRatio array with data from conversion routine
            rRatio[currentSample] = (long) rratio;
            // move the sample time by the offset set for a wrongly set logger clock
            Calendar sampleCal = Calendar.getInstance();
            sampleCal.setTime(sampleTime);
            sampleCal.add(Calendar.YEAR, yearOffset);
            sampleCal.add(Calendar.MONTH, monthOffset);
            sampleCal.add(Calendar.DAY_OF_MONTH, dayOffset);
            sampleCal.add(Calendar.HOUR_OF_DAY, hourOffset);
            sampleCal.add(Calendar.MINUTE, minuteOffset);
            sampleCal.add(Calendar.SECOND, secondOffset);
            sampleTimeList[currentSample] = sampleCal.getTime();
            // Once every calibration time has been passed, no more matching is done, but samples
            // are still stored.
            if (currentCalPoint < calTimes.size()) {
                Calendar calTime = Calendar.getInstance();
                Calendar comparisonTime = Calendar.getInstance();
                Calendar minSampleTime = Calendar.getInstance();
                calTime.setTime(calTimes.get(currentCalPoint));
                comparisonTime.setTime(sampleCal.getTime());
                // A sample qualifies when the calibration time lies after it but less than 31
                // seconds ahead; e.g. a calibration at 10:00:20 is taken at a sample of 10:00:00
                // (window ends 10:00:31) but not at 09:59:40 (window ends 10:00:11).
                comparisonTime.add(Calendar.SECOND, 4*7 + 3);
                minSampleTime.setTime(sampleCal.getTime());
                // Oldest time a sample may have and still count toward the average: ten minutes
                // before the current sample.
                minSampleTime.add(Calendar.SECOND, -10*60);
                if (currentSample >= 10 && comparisonTime.after(calTime)
                        && sampleCal.before(calTime)) {
                    // do cal point
                    double calPointRratio = 0;
                    long rRatioSum = 0;
                    boolean allPointsValid = true;
                    // Averages the ten samples just before the current one; every one must fall
                    // within ten minutes before the current sample time, or this calibration point
                    // is left unset and the same point is tried again on the next sample, as it is
                    // while fewer than ten samples are stored.
                    for (int i = currentSample - 10; i< currentSample; i++) {
                        if (minSampleTime.after(sampleTimeList[i])) {
                            allPointsValid = false;
                        }
                    }
                    if (allPointsValid) {
                        for (int i = currentSample - 10; i< currentSample; i++) {
                          rRatioSum += rRatio[i];
                        }
                        // Dividing by 10.0 keeps the fraction, e.g. a sum of 12345 gives 1234.5.
                        calPointRratio = rRatioSum/10.0;
                        calPoints[currentCalPoint] = calPointRratio;
                        currentCalPoint++;
                    }
                } else if (comparisonTime.after(calTime)
                        && sampleCal.after(calTime)) {
                    // do next cal point
                    currentCalPoint++;
                }
            }
            currentSample++;
            // currentSample reaching rRatio.length marks the file done, which releases the wait
            // loop in run.
            if (currentSample > rRatio.length - 1) {
                oneFileComplete = true;
            }
            // The file fraction is multiplied by the sample fraction; with 2 files, halfway
            // through the first gives (1/2)*(0.5)*100 = 25 and halfway through the second gives
            // 50.
            int progressPercent =
                (int) ((((double) currentFile/fileCount)*(((double) currentSample/rRatio.length)))*100);
            csl.sortProgress(progressPercent, "Sorting");
        } catch (Exception ex) {
            // Any exception is logged and swallowed so conversion goes on; if it occurs before the
            // increment, currentSample stays put and the next sample reuses the same slot.
            System.out.println("Current Sample Index = " + currentSample);
            ErrorLog.recordError("Sorting sample " + currentSample + " failed: " + ex.toString());
        }
    }
    /**
     * Ends the wait in run when the converter stops before the last sample arrived, reporting the
     * failure text at 100 percent; after a normal finish it does nothing.
     */
    public void ConversionComplete(Boolean success) {
        if (!oneFileComplete) {
            oneFileComplete = true;
            csl.sortProgress(100, "Failed to sort calibration");
        }
    }
    public void ConversionStarted(String path) {
        // Clearing the flag here and in run keeps a flag left from the previous file from ending
        // the wait early.
        oneFileComplete = false;
        csl.sortProgress(0, "Sorting");
    }

    /**
     * Worker for sortCalibrations: gathers calibration points from the summary files, then
     * processes the data files one at a time and writes their cal files.
     */
    private final class DoSortCal implements Runnable {
        ArrayList<String> theSummaryFiles;
        ArrayList<String> theDataFiles;
        BufferedReader inputStream;
        String inputLine = null;
        String previousLine = null;
        /**
         * Expects two spaces between date and time in the line that precedes each "Bath
         * Temperature:" line.
         */
        final SimpleDateFormat dateParser =
            new SimpleDateFormat("MM/dd/yy  HH:mm:ss");

        public DoSortCal(ArrayList<String> summaryFileList,
                ArrayList<String> dataFileList) {
            theSummaryFiles = summaryFileList;
            theDataFiles = dataFileList;
        }

        public void run() {
            // Sorting works on an array copy, so the caller's summary list keeps its order.
            String[] theFiles = new String[theSummaryFiles.size()];
            theSummaryFiles.toArray(theFiles);
            String dateSection1 = "";
            String dateSection2 = "";
            String tempFileName = "";
            boolean swap = false;
            // Cleared so a repeated sort does not add to points gathered by an earlier run.
            calTimes.clear();
            calDates.clear();
            calTemps.clear();
            pointsPerCal.clear();
            // simple sort calibration summary file list by date
            for (int i = 0; i < theFiles.length; i++) {
                for (int j = i + 1; j < theFiles.length; j++) {
                    swap = false;
                    // Exchange sort into ascending date order by year, then month, then day; equal
                    // dates put the shorter name first. E.g. "05Mar23" goes before "12Feb24" by
                    // year and before "05Mar23b" by length.
                    dateSection1 =
                        theFiles[i].substring(theFiles[i].lastIndexOf("/") + 1);
                    dateSection2 =
                        theFiles[j].substring(theFiles[j].lastIndexOf("/") + 1);
                    int year1 = Integer.parseInt(dateSection1.substring(5, 7));
                    int year2 = Integer.parseInt(dateSection2.substring(5, 7));
                    int month1 = monthNumber(dateSection1);
                    int month2 = monthNumber(dateSection2);
                    int day1 = Integer.parseInt(dateSection1.substring(0, 2));
                    int day2 = Integer.parseInt(dateSection2.substring(0, 2));
                    if (year1 > year2) {
                        swap = true;
                    } else if ((month1 > month2) && (year1 == year2)) {
                        swap = true;
                    } else if ((day1 > day2) && (month1 == month2)
                            && (year1 == year2)) {
                        swap = true;
                    } else if ((dateSection1.length() > dateSection2.length())
                            && (year1 == year2) && (month1 == month2)
                            && (day1 == day2)) {
                        swap = true;
                    }
                    if (swap) {
                        tempFileName = theFiles[i];
                        theFiles[i] = theFiles[j];
                        theFiles[j] = tempFileName;
                    }
                }
            }
            // loop through summary files and read them (if they exist)
            for (int i = 0; i < theFiles.length; i++) {
                File calSummaryFile = new File(theFiles[i]);
                // One slot per summary file even when the file is missing, keeping pointsPerCal
                // aligned with the sorted list; a missing file keeps a count of 0.
                pointsPerCal.add(0);
                if (calSummaryFile.exists()) {
                    int startIndex = theFiles[i].lastIndexOf("/") + 1;
                    Calendar theCal = Calendar.getInstance();
                    // The block date is the file name's date plus one day, formatted dd-MMM-yy;
                    // e.g. "31Dec22" gives "01-Jan-23", with the year set from the two digits as
                    // they stand.
                    theCal.set(Calendar.YEAR,
                        Integer.parseInt(theFiles[i].substring(startIndex + 5,
                        startIndex + 7)));
                    theCal.set(Calendar.MONTH,
                        monthNumber(theFiles[i].substring(theFiles[i].lastIndexOf("/")
                        + 1)) - 1);
                    theCal.set(Calendar.DAY_OF_MONTH,
                        Integer.parseInt(theFiles[i].substring(startIndex,
                        startIndex + 2)));
                    theCal.add(Calendar.DAY_OF_MONTH, 1);
                    SimpleDateFormat calDateFormatter =
                            new SimpleDateFormat("dd-MMM-yy");
                    String theCalDate = calDateFormatter.format(theCal.getTime());
                    try {
                        inputStream =
                            new BufferedReader(new FileReader(theFiles[i]));
                        while ((inputLine = inputStream.readLine()) != null) {
                            // Each "Bath Temperature:" line is one calibration point: its time
                            // comes from the line just before it and its temperature from the text
                            // between index 18 and "Standard".
                            if (inputLine.contains("Bath Temperature:")) {
                                calTimes.add(dateParser.parse(previousLine
                                    .trim()));
                                calTemps.add(Double.parseDouble(inputLine
                                    .substring(18, inputLine.indexOf("Standard"))));
                                pointsPerCal.set(i, pointsPerCal.get(i) + 1);
                                calDates.add(theCalDate);
                            }
                            previousLine = inputLine;
                        }
                    } catch (ParseException ex) {
                        // A ParseException ends reading of this file but keeps the points added
                        // before it.
                        Logger.getLogger(CalSorter.class.getName()).log(
                            Level.SEVERE, null, ex);
                    } catch (IOException ex) {
                        Logger.getLogger(CalSorter.class.getName()).log(
                            Level.SEVERE, null, ex);
                    } finally {
                        try {
                            if (null != inputStream) {
                                inputStream.close();
                            }
                        } catch (IOException ex) {
                            Logger.getLogger(CalSorter.class.getName()).log(
                                Level.SEVERE, null, ex);
                        }
                    }
                }
            }
            DataFileReader dfr = new DataFileReader();
            if (theDataFiles.size() == 0) {
                // With no data files the sort reports failure at once.
                csl.sortComplete(false);
            } else {
                fileCount = theDataFiles.size();
                currentFile = 0;
                boolean sortSucceeded = true;
                for (int i = 0; i < theDataFiles.size(); i++) {
                    System.out.println(theDataFiles.get(i));
                    // Incremented before the file is read, so the progress for the first file
                    // already counts as 1/fileCount.
                    currentFile++;
                    // A data file that readFile rejects is skipped and leaves sortSucceeded
                    // unchanged.
                    if (dfr.readFile(theDataFiles.get(i))) {
                        oneFileComplete = false;
                        int[] calData = dfr.getData();
                        rRatio = new long[dfr.getSamples()];
                        sampleTimeList = new Date[dfr.getSamples()];
                        System.out.println("RRatio length: " + rRatio.length);
                        currentSample = 0;
                        currentCalPoint = 0;
                        // need a cal point for each temperature that was run
                        calPoints = new double[calTemps.size()];
                        // Results arrive through SampleConverted, which fills the arrays sized
                        // above.
                        dc.requestConvertData(calData, new String[4], false);
                        // Polls every millisecond until SampleConverted or ConversionComplete sets
                        // the flag; calPoints must not be read before then.
                        while (!oneFileComplete) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException ex) {
                                Logger.getLogger(CalSorter.class.getName()).
                                    log(Level.SEVERE, null, ex);
                            }
                        }
                        // dump cal points here
                        DecimalFormat numberFormatter = new DecimalFormat("00000");
                        DecimalFormat sampleFormatter = new DecimalFormat("########0.0");
                        DecimalFormat temperatureFormatter = new DecimalFormat("####0.0000");
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yy");
                        boolean fileExists = false;
                        // The serial number after its first three characters is parsed as an
                        // integer and padded to five digits, e.g. "ABC12" gives "00012"; the path
                        // is calPathRoot, the model number, '/', then that serial.
                        String theSerialNumber = numberFormatter.format(Integer.parseInt(dfr.getSerialNumber().substring(3)));
                        String fileName = sortOptions.getCalPathRoot() + dfr.getModelNumber() + "/"
                             + theSerialNumber;
                        File tempFile = new File(fileName);
                        fileExists = tempFile.exists();
                        // a new cal root has no folder for the model yet
                        tempFile.getParentFile().mkdirs();
                        try {
                            // Appends when the file already exists, so each run adds blocks after
                            // earlier ones; only a new file gets the model and serial header line.
                            PrintWriter outputStream = new PrintWriter(new FileWriter(fileName, fileExists));
                            if (!fileExists) {
                                outputStream.println(dfr.getModelNumber() + " " + theSerialNumber);
                            }
                            int pointCounter = 0;
                            // One block per summary file in sorted order: a caldate line, that
                            // file's pointsPerCal count of temperature and cal point lines, then
                            // "end"; pointCounter walks calTemps, calDates and calPoints in step.
                            for (int m = 0; m < pointsPerCal.size(); m++) {
                                Calendar calDateToPrint = Calendar.getInstance();
                                try {
                                    // The date comes from the block's first point; when calDates
                                    // has no entry at pointCounter, the exception is caught and
                                    // the current date is printed instead.
                                    calDateToPrint.setTime(dateFormatter.parse(calDates.get(pointCounter)));
                                } catch (ParseException ex) {
                                    System.out.println("Unable to parse cal date in cal print routine");
                                } catch (IndexOutOfBoundsException exb) {
                                    System.out.println("Index out of bounds: calDates.get(" + pointCounter + ")");
                                }
                                outputStream.println("caldate " + dateFormatter.format(calDateToPrint.getTime()) + " temperature");
                                for (int n = pointCounter; n < pointCounter + pointsPerCal.get(m); n++) {
                                    System.out.println(calPoints[n]);
                                    // Temperatures print with four decimals and cal points with
                                    // one, e.g. 25.0 and 1234.56 print as 25.0000 and 1234.6.
                                    outputStream.println(temperatureFormatter.format(calTemps.get(n)) + " "
                                         + sampleFormatter.format(calPoints[n]));
                                }
                                pointCounter += pointsPerCal.get(m);
                                outputStream.println("end");
                            }
                            outputStream.close();
                        } catch (IOException ex) {
                            // A write failure is logged and marks the whole sort failed, but the
                            // remaining data files are still processed.
                            ErrorLog.recordError("Unable to write the cal file '" + fileName + "': " + ex.toString());
                            sortSucceeded = false;
                        }
                    }
                }
                csl.sortComplete(sortSucceeded);
            }
        }
    }

    private int monthNumber(String fileName) {
        int theNumber = 0;
        // Maps the three letters at positions 2 to 5 to 1 through 12, ignoring case, e.g.
        // "05mar23" gives 3; anything else gives 0, which sorts before January.
        String monthName = fileName.substring(2, 5);
        if (monthName.equalsIgnoreCase("jan")) {
            theNumber = 1;
        } else if (monthName.equalsIgnoreCase("feb")) {
            theNumber = 2;
        } else if (monthName.equalsIgnoreCase("mar")) {
            theNumber = 3;
        } else if (monthName.equalsIgnoreCase("apr")) {
            theNumber = 4;
        } else if (monthName.equalsIgnoreCase("may")) {
            theNumber = 5;
        } else if (monthName.equalsIgnoreCase("jun")) {
            theNumber = 6;
        } else if (monthName.equalsIgnoreCase("jul")) {
            theNumber = 7;
        } else if (monthName.equalsIgnoreCase("aug")) {
            theNumber = 8;
        } else if (monthName.equalsIgnoreCase("sep")) {
            theNumber = 9;
        } else if (monthName.equalsIgnoreCase("oct")) {
            theNumber = 10;
        } else if (monthName.equalsIgnoreCase("nov")) {
            theNumber = 11;
        } else if (monthName.equalsIgnoreCase("dec")) {
            theNumber = 12;
        }
        return theNumber;
    }
}
