/*
 * Builds a panel that shows the calibration date and coefficients held in ProgramSettings. When
 * getShowCalInfo() is true, it also sets them beside the lines of a matching .cal file read from
 * the folder given by SortOptions, and writes each mismatch into a third text area. The
 * constructor lays out the text areas first, and then fills them. displayCoefficients writes the
 * device values. compareCoefficients reads the file line by line and checks the model, serial
 * number, calibration date and each coefficient against the device. Read failures are sent to
 * ErrorLog instead of being thrown.
 */
package GarbeRen;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class CoefficientGUI extends JPanel{
    ProgramSettings programSettings;
    JDialog parentFrame;
    JTextArea retrievedCoefficients;
    /**
     * networkCoefficients and comparisonResults are created only when getShowCalInfo() is true,
     * and stay null otherwise.
     */
    JTextArea networkCoefficients;
    JTextArea comparisonResults;
    /**
     * The platform line separator is used both to join the file's lines and to split them apart
     * again, so the two steps always agree.
     */
    String newline = System.getProperty("line.separator");
    FileOperations fo = new FileOperations();
    SortOptions sortOptions;
    
    
    /** Creates a new instance of CoefficientGUI */
    public CoefficientGUI(ProgramSettings ps, JDialog jf, SortOptions options) {
        sortOptions = options;
        setLayout(new GridBagLayout());
        programSettings = ps;
        parentFrame = jf;
        // This must run before the two fill methods, because it creates the text areas they append
        // to. compareCoefficients is guarded by the same flag that decides whether its two areas
        // exist.
        initComponents();
        displayCoefficients();
        if(programSettings.getShowCalInfo()){
           compareCoefficients();   
        }
    }

    
    private void initComponents() {
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3,3,3,3);
        
        JPanel coefficientsPanel = new JPanel();
        coefficientsPanel.setLayout(new GridBagLayout());
        // The wider panel makes room for two side-by-side lists plus the comparison area below
        // them. Otherwise only the single device list is shown.
        if(programSettings.getShowCalInfo()){
            coefficientsPanel.setPreferredSize(new Dimension(420, 400));
        } else {
            coefficientsPanel.setPreferredSize(new Dimension(210, 210));
        }
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.anchor = GridBagConstraints.NORTHWEST;
        // With the label in row 0, the device list moves down to row 1 so that it lines up with
        // the network list in column 1.
        if(programSettings.getShowCalInfo()){
            JLabel retrievedLabel = new JLabel("From SBE 56");
            retrievedLabel.setHorizontalAlignment(SwingConstants.CENTER);
            c.fill = GridBagConstraints.HORIZONTAL;
            coefficientsPanel.add(retrievedLabel, c);
            c.fill = GridBagConstraints.NONE;
            c.gridy = 1;
        }
        retrievedCoefficients = new JTextArea(10, 20);
        retrievedCoefficients.setEditable(false);
        JScrollPane retrievedScroller = new JScrollPane(retrievedCoefficients);
        retrievedScroller.setPreferredSize(new Dimension(200, 200));
        coefficientsPanel.add(retrievedScroller, c);
       
        if(programSettings.getShowCalInfo()){
            JLabel networkLabel = new JLabel("From network file");
            networkLabel.setHorizontalAlignment(SwingConstants.CENTER);
            c.gridx = 1;
            c.gridy = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            coefficientsPanel.add(networkLabel, c);
            networkCoefficients = new JTextArea(10, 20);
            networkCoefficients.setEditable(false);
            JScrollPane networkScroller = new JScrollPane(networkCoefficients);
            networkScroller.setPreferredSize(new Dimension(200, 200));
            c.gridx = 1;
            c.gridy = 1;
            c.fill = GridBagConstraints.NONE;
            coefficientsPanel.add(networkScroller, c);
            
            // The comparison area sits in row 2 and spans both columns, under the two lists.
            comparisonResults = new JTextArea(8, 40);
            comparisonResults.setEditable(false);
            JScrollPane comparisonScroller = new JScrollPane(comparisonResults);
            comparisonScroller.setPreferredSize(new Dimension(410, 150));
            c.gridy = 2;
            c.gridx = 0;
            c.gridwidth = 2;
            coefficientsPanel.add(comparisonScroller, c);
        }
        // The same constraints object is reused, so gridwidth 2, left over from the comparison
        // area, is reset here before the panel is placed at the origin of this component.
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        add(coefficientsPanel, c);
    }
    
    private void displayCoefficients() {
        // NOT_SET means there are no device values, so only a message is shown.
        if(programSettings.getCalDate().equals(ParseReply.NOT_SET)){
            retrievedCoefficients.append("No device selected");
        } else {
            retrievedCoefficients.append("Cal Date: " + programSettings.getCalDate() + newline);
            // Each coefficient is labelled by its array index, so the first two appear as A0 and
            // A1.
            for(int i = 0; i < programSettings.getCalCoefficients().length; i++){
                retrievedCoefficients.append("A" + Integer.toString(i) + ": " + programSettings.getCalCoefficients()[i] + newline);
            }
        }
        
    }
    
    private void compareCoefficients() {
        
        String modelNumber = "SBE56";
        String serialNumber = null;
        String snToParse = programSettings.getSerialNumber();
        // If no serial number is set, no file is looked up and comparisonResults stays empty.
        if(snToParse.equals(ParseReply.NOT_SET)){
            networkCoefficients.setText("No device selected");
        } else {
            // Characters at indices 3 through 7 form the five-character serial that is used in the
            // file name and in the serialno check. A setting shorter than eight characters makes
            // substring throw StringIndexOutOfBoundsException before the try block.
            serialNumber = snToParse.substring(3, 8);
            // The root is joined with no separator added. For example, a root of "cal/" and serial
            // "00123" give "cal/SBE56/00123.cal".
            String networkFilePath = sortOptions.getCalPathRoot() + modelNumber  + "/" + serialNumber + ".cal";
            File networkFile = new File(networkFilePath);
            if(networkFile.exists()){
                String inputLine = null;
                StringBuffer inputData = new StringBuffer();
                BufferedReader inputStream = null;
                try {
                    inputStream = new BufferedReader(new FileReader(networkFile));
                    while ((inputLine = inputStream.readLine()) != null) {
                        inputData.append(inputLine + newline);
                    }
                    // Splitting on the separator turns the text back into one entry per line;
                    // split drops the trailing empty string.
                    String[] splitData = inputData.toString().split(newline);
                    String[] splitNetwork = null;
                    for(int i = 0; i < splitData.length; i++){
                        // Index 1 of the split is the value after "=". A branch that reads it on a
                        // line with no "=" throws, and the Throwable handler logs the error and
                        // skips the remaining lines.
                        splitNetwork = splitData[i].split("=");
                        // Keys are matched as case-insensitive substrings, and the first branch
                        // that matches wins. Model and serial lines are only checked, not shown in
                        // the network list.
                        if(splitData[i].toLowerCase().contains("instrument_type")){
                            if(!modelNumber.equalsIgnoreCase(splitNetwork[1])) {
                                comparisonResults.append("Model numbers do not match" + newline);
                                comparisonResults.append("Device: " + modelNumber.toLowerCase() + 
                                        ", file: " + splitNetwork[1].toLowerCase() + newline);
                            }
                        } else if(splitData[i].toLowerCase().contains("serialno")){
                            if(!serialNumber.equalsIgnoreCase(splitNetwork[1])) {
                                comparisonResults.append("Serial numbers do not match" + newline);
                                comparisonResults.append("Device: " + serialNumber.toLowerCase() + 
                                        ", file: " + splitNetwork[1].toLowerCase() + newline);
                            }
                        } else if(splitData[i].toLowerCase().contains("tcaldate")){
                            // The file's date is formatted as yyyy-MM-dd so that it can be
                            // compared as text with the device's calibration date string.
                            Date calDate = programSettings.calDateToISODate(splitNetwork[1]);
                            System.out.println(programSettings.getCalDate());
                            SimpleDateFormat calDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            String s = calDateFormat.format(calDate);
                            String instrumentCalDateString = programSettings.getCalDate();
                            System.out.println(s + " " + instrumentCalDateString);
                            if(!s.equalsIgnoreCase(instrumentCalDateString)) {
                                comparisonResults.append("Calibration dates don't match:" + newline + "Device: "
                                    + instrumentCalDateString + newline + ".CAL file: " + s + newline);
                            }
                            networkCoefficients.append(splitData[i] + newline);
                        } else {
                            System.out.println(splitData[i]);
                            // Only lines that begin with an uppercase T are compared as
                            // coefficients. All other lines are just shown.
                            if(splitData[i].startsWith("T")) {
                                // The third character of the key gives the coefficient index, so
                                // "TA2" maps to index 2. Only single-digit indexes can be read.
                                int coefficientNumber = Integer.parseInt(splitNetwork[0].substring(2, 3));
                                double networkCoeffCheck = Double.parseDouble(splitNetwork[1]);
                                double deviceCoeffCheck = 0;
                                String deviceCoeff = "";
                                // If the index is past the end of the device array, deviceCoeff
                                // stays "" and the check value stays 0. If the device value won't
                                // parse, the raw string is kept but the check value is still 0.
                                try {
                                deviceCoeff = programSettings.getCalCoefficients()[coefficientNumber];
                                deviceCoeffCheck = Double.parseDouble(deviceCoeff);
                                    } catch (Throwable t){
                                }
                                // Values are compared as parsed doubles with exact equality, so
                                // "1.0" and "1.00" count as a match.
                                if(networkCoeffCheck != deviceCoeffCheck){
                                    comparisonResults.append
                                        ("Calibration Coefficients don't match: " + newline + "From File: " + splitNetwork[1] + ", From Device: " +
                                        deviceCoeff + newline);
                                }
                            }
                            networkCoefficients.append(splitData[i] + newline);
                        }
                    }
                } catch ( IOException ex ) {
                    ErrorLog.recordError("Unable to read file");
                } catch ( Throwable t ) {
                    // Runtime failures, such as a value that won't parse as a date or number, end
                    // up here and are logged through their toString.
                    ErrorLog.recordError(t.toString());
                } finally {
                    // The reader is closed whether or not reading finished.
                    try {
                        if (null != inputStream) {
                            inputStream.close();
                        }
                    } catch ( IOException ex ) {
                        ErrorLog.recordError("Unable to close summary file");
                    }
                }
            } else {
                // A missing file is only noted in the network list, and no comparison lines are
                // written.
                networkCoefficients.setText("No file found");
            }
            
        }
    }

}
