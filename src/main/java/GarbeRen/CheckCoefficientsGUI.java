package GarbeRen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

public class CheckCoefficientsGUI extends JPanel implements ActionListener,DataConversionListener{
    ProgramSettings ps;//holds all of the program settings
    DataConversionListener dcl;//listener passed in by the caller
    JDialog parentFrame;//need reference to this form for resizing and closing it
    
    JLabel lblBathSummary;//bath summary files label
    JLabel lblUploadedData;//uploaded data files label
    JLabel lblCoefficients;//coefficients area label
    JLabel lblResults;//results area label;appears above the results text area
    JLabel lblSerialNumberLabel;//appears left of serial number
    JLabel lblSerialNumber;//instrument serial number
    JLabel lblStatus;//status label - shows pass fail statistics allong with spec value
    
    JButton btnBrowse;//manually browse for uploaded data files
    JButton btnVerify;//start the verification process
    JButton btnClose;//close the form
    
    JComboBox cboCalBaths;//stores the bath names that have been added to the program settings file
    
    JTextArea txtCoefficients;//shows the calibration coefficients; placed below the lists
    JTextArea txtResults;//display the results of the verification
    
    JList lstUploadedData;//lists the uploaded data files that have been automatically loaded or
    //manually browsed for
    JList lstBathSummary;//list of bath summary files based on cal bath name selected 

    JScrollPane scrlUploadedData;//scroll pane for uploaded data list
    JScrollPane scrlBathSummary;//scroll pane for bath summary list
    JScrollPane scrlCoefficients;//scroll pane for coefficient list
    JScrollPane scrlResults;//scroll pane for results text area
    
    DefaultListModel mdlUploadedData = new DefaultListModel();//listmodel for uploaded data
    DefaultListModel mdlBathSummary = new DefaultListModel();//listmodel for bath summary data
    ArrayList<String> loadedUploadFiles = new ArrayList<String>();//holds the loaded data files
    ArrayList<Date> calTimes = new ArrayList<Date>();//holds the calibration times
    ArrayList<Double> calTemps = new ArrayList<Double>();//holds the calibration temperatures
    String[] calCoefficients;//holds the coefficients to use in verification
    String newline = System.getProperty("line.separator");//new line for formatting
    File[] fileNames;//filenames of the summary files
    boolean oneFileComplete = false;//lets the waiting loop know 1 file was converted
    double[] instrumentTemps;//holds the instrument temperature of every sample
    Date[] sampleTimeList;//the time for each sample
    DataConverter dc = new DataConverter(this);//create an object that can convert the 
    //data from counts to temperatures
    int currentCalPoint = 0;//tracks the current cal point
    int currentSample = 0;//tracks the current sample
    String statusMessage = "";//text to print out to the results box
    /**
     * Pass/fail threshold in degrees; a point passes when the absolute delta is no more than this.
     */
    double specValue = .0005d;//allowed difference between bath and instrument temperature
    DecimalFormat spcFormat = new DecimalFormat("0.00000");//used to format the numbers to 5 decimal places
    String specValueString = spcFormat.format(specValue);//used to display spec value
    int passCounter = 0;//counts the number of cal points to pass at the end of the file
    Color myGreen = new Color(49,165,0);//custom green for labels
    SortOptions sortOptions;//need to know how many days of files to display in the bath list
//-------------------------------------------------------------------------------------
    public CheckCoefficientsGUI(ProgramSettings ps,JDialog jf,DataConversionListener dcl,SortOptions options){
        sortOptions = options;
        parentFrame=jf;
        this.ps=ps;
        this.dcl=dcl;
        setLayout(new GridBagLayout());
        initComponents();
    }//end constructor
//-------------------------------------------------------------------------------------
    private void initComponents(){
        GridBagConstraints c = new GridBagConstraints();
        lblSerialNumberLabel = new JLabel("Serial Number: ");
        // The serial number label is read back by loadUploadedFileList to filter files.
        lblSerialNumber = new JLabel(ps.getSerialNumber());
        
        lblUploadedData = new JLabel("Upload Data Files");
        lblBathSummary = new JLabel("Calibration Summary Files");
        
        btnBrowse = new JButton("Browse...");
        btnBrowse.setActionCommand("browse");
        btnBrowse.setToolTipText("Browse for uploaded data files");
        btnBrowse.addActionListener(this);
        btnBrowse.setBorderPainted(false);
        btnVerify = new JButton("Verify");
        btnVerify.setActionCommand("verify");
        btnVerify.setToolTipText("Verify coefficients");
        btnVerify.addActionListener(this);
        btnVerify.setBorderPainted(false);
        btnClose = new JButton("Close");
        btnClose.setActionCommand("close");
        btnClose.setToolTipText("Close form");
        btnClose.addActionListener(this);
        btnClose.setBorderPainted(false);
        cboCalBaths = new JComboBox();
        cboCalBaths.setActionCommand("bathselected");
        cboCalBaths.addActionListener(this);
        lstUploadedData = new JList(mdlUploadedData);
        lstUploadedData.setBackground(Color.LIGHT_GRAY);
        lstUploadedData.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstUploadedData.setVisibleRowCount(-1);
        loadUploadedFileList();
        lstBathSummary = new JList(mdlBathSummary);
        lstBathSummary.setBackground(Color.LIGHT_GRAY);
        lstBathSummary.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstBathSummary.setVisibleRowCount(-1);
        scrlUploadedData = new JScrollPane(lstUploadedData);
        scrlUploadedData.setPreferredSize(new Dimension(200,150));
        scrlBathSummary = new JScrollPane(lstBathSummary);
        scrlBathSummary.setPreferredSize(new Dimension(200,150));
        lblCoefficients = new JLabel("Calibration Coefficients:");
        txtCoefficients = new JTextArea(6,25);
        txtCoefficients.setBackground(Color.LIGHT_GRAY);
        scrlCoefficients = new JScrollPane(txtCoefficients);
        loadCoefficients();
        loadBathCombo();
        lblResults = new JLabel("Results:");
        txtResults = new JTextArea(10,55);
        txtResults.setBackground(Color.LIGHT_GRAY);
        Font font = new Font(txtResults.getFont().getName(),txtResults.getFont().getStyle(),11);
        txtResults.setFont(font);
        scrlResults = new JScrollPane(txtResults);
        JPanel buttonPanel = new JPanel();
        lblStatus = new JLabel("<HTML>Status: <B>None</B> Spec: "+specValueString+"</HTML>");
        lblStatus.setForeground(Color.BLUE);
        lblStatus.setFont(lblStatus.getFont().deriveFont(14f));
        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new GridBagLayout());
        //---------------------------------------main panel-------------------------------------
        c.gridx=0;c.gridy=0;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx=.5;
        c.weighty=.5;
        c.anchor=GridBagConstraints.CENTER;
        c.fill=GridBagConstraints.NONE;
        add(lblSerialNumberLabel,c);
        c.gridx=1;
        add(lblSerialNumber,c);
        c.gridx=0;c.gridy=1;
        add(lblUploadedData,c);
        c.gridx=1;
        add(btnBrowse,c);
        c.gridx=2;
        add(lblBathSummary,c);
        c.gridx=3;
        add(cboCalBaths,c);
        c.gridx=0;c.gridy=2;c.gridwidth=2;
        add(scrlUploadedData,c);
        c.gridx=2;c.gridy=2;c.gridwidth=2;
        add(scrlBathSummary,c);
        c.gridx=0;c.gridy=3;c.gridwidth=4;
        add(lblCoefficients,c);
        c.gridx=0;c.gridy=4;c.gridwidth=4;
        add(scrlCoefficients,c);
        c.gridx=0;c.gridy=5;c.gridwidth=4;
        add(lblResults,c);
        c.gridx=0;c.gridy=6;c.gridwidth=4;
        add(scrlResults,c);
        //-------------------panel for status---------------------------------------------------
        c.gridx=0;c.gridy=0;
        c.fill=GridBagConstraints.BOTH;
        c.insets = new Insets(3, 3, 3, 3);
        statusPanel.add(lblStatus,c);
        c.gridx=0;
        c.gridy=7;
        c.gridwidth=4;
        c.fill=GridBagConstraints.NONE;
        add(statusPanel,c);
        //-------------------panel for buttons-----------------------------------------------------------------
        c.gridx=0;c.gridy=0;
        c.gridwidth=GridBagConstraints.REMAINDER;
        c.fill=GridBagConstraints.NONE;
        c.anchor=GridBagConstraints.NORTH;
        buttonPanel.add(btnVerify,c);
        c.gridx=1;
        buttonPanel.add(btnClose,c);
        c.gridx=0;c.gridy=8;c.gridwidth=4;
        add(buttonPanel,c);
    }//end initComponents
//......................................................................................
    public void actionPerformed(ActionEvent e){
        String actionCommand=e.getActionCommand();
        if(actionCommand.equalsIgnoreCase("close")){
            // Hides the dialog rather than disposing of it.
            parentFrame.setVisible(false);
        }else if(actionCommand.equalsIgnoreCase("bathselected")){
            JComboBox actionBox=(JComboBox)e.getSource();
            String selectedItem=(String)actionBox.getSelectedItem();
            loadSummaryFiles(selectedItem);
        }else if(actionCommand.equalsIgnoreCase("verify")){
            verifyCoefficients();
        }else if(actionCommand.equalsIgnoreCase("browse")){
            browseForFiles();
        }
    }//end actionPerformed
//......................................................................................
    public void SampleConverted(double sampleNumber, double timeSec, double rratio,
                                    double temperature,Date sampleTime,int percentComplete){
        // Stored before the window test so that the averaging loop, which reads the preceding ten
        // entries, always sees filled values.
        instrumentTemps[currentSample]=temperature;
        sampleTimeList[currentSample]=sampleTime;
        // Each cal point is scored at most once and in file order, so the summary file must list
        // cal times in ascending order for later points to be reached.
        if(currentCalPoint<calTimes.size()){
            Calendar sampleCalendar = Calendar.getInstance();//holds the sample date
            Calendar calTime = Calendar.getInstance();//hold the cal time
            Calendar comparisonTime = Calendar.getInstance();//needed to add seconds
            sampleCalendar.setTime(sampleTime);
            calTime.setTime(calTimes.get(currentCalPoint));
            comparisonTime.setTime(sampleCalendar.getTime());
            comparisonTime.add(Calendar.SECOND,31);
            double[] stdDevSamples = new double[10];//holds the 10 consecutive samples for the std deviation calculation
            // A sample matches a cal point when the cal time falls strictly between the sample
            // time and 31 seconds later. Example: sample at 12:00:00 matches a cal time of
            // 12:00:20 but not 12:00:31 or 12:00:00.
            // A cal point needs the 10 samples before the current one, so it is not matched before
            // the 11th sample, and is passed over once the samples have gone past it.
            if(currentSample>=10&&comparisonTime.after(calTime)&&sampleCalendar.before(calTime)){//cal time falls within 31 seconds after the sample
                //go back and sum 10 temps
                double instTempSum = 0;
                double instTempAvg=0;
                int sampleCounter=0;
                // Averages the 10 samples before the current one.
                for(int i=currentSample-10;i<currentSample;i++){
                    instTempSum+=instrumentTemps[i];
                    stdDevSamples[sampleCounter]=instrumentTemps[i];
                    sampleCounter++;
                }//end for
                double stdDev=MikesMathFunctions.standardDeviation(stdDevSamples);
                instTempAvg=instTempSum/10d;
                // Delta is bath minus instrument, so a positive value means the instrument read
                // low.
                double delta=calTemps.get(currentCalPoint)-instTempAvg;
                String bathT=spcFormat.format(calTemps.get(currentCalPoint));
                // Pads shorter values such as "1.23456" with one leading space so that columns
                // line up under the header in verifyCoefficients; values 8 or more characters long
                // get no lead space.
                if(bathT.length()<8){
                    bathT=" "+bathT+"  ";
                }else{
                    bathT=bathT+"  ";
                }//end if
                String instT=spcFormat.format(instTempAvg);
                if(instT.length()<8){
                    instT=" "+instT+"  ";
                }else{
                    instT=instT+"  ";
                }//end if
                String deltaString=spcFormat.format(delta);
                if(deltaString.length()<8){
                    deltaString=" "+deltaString+"  ";
                }else{
                    deltaString=deltaString+"  ";
                }//end if
                String stdDevString=spcFormat.format(stdDev);
                if(stdDevString.length()<8){
                    stdDevString=" "+stdDevString+"  ";
                }else{
                    stdDevString=stdDevString+"  ";
                }//end if
                statusMessage=statusMessage+"\r\n"+bathT+instT+deltaString+stdDevString;
                // The spec is symmetric and inclusive: a delta of exactly +/-0.0005 passes.
                if((delta>specValue)||(delta<-specValue)){//failed spec
                    statusMessage=statusMessage+"fail";
                }else{
                    statusMessage=statusMessage+"pass";
                    passCounter++;
                }//end if
                currentCalPoint++;
            }else if(comparisonTime.after(calTime)&&sampleCalendar.after(calTime)){
                currentCalPoint++;
            }//end if
        }//end if
        currentSample++;
        // Ends the wait in verifyCoefficients once every sample slot has been filled; the flag is
        // set from the conversion callback rather than ConversionComplete.
        if(currentSample>(instrumentTemps.length-1)){
            oneFileComplete=true;
        }//end if
    }//end SampleConverted
//......................................................................................
    public void ConversionComplete(Boolean success){
        // Ends the wait also when fewer samples were converted than the file counts.
        oneFileComplete=true;
    }//end ConversionComplete
//......................................................................................
    public void ConversionStarted(String path){
        // Cleared so the wait loop in verifyCoefficients does not end on a flag left from an
        // earlier file.
        oneFileComplete=false;
    }//end conversionStarted
//......................................................................................
    private void loadBathCombo(){
        cboCalBaths.removeAllItems();
        // The blank first entry lets no bath be selected; bath indices are therefore offset by one
        // in the combo.
        cboCalBaths.addItem("");
        int bathSelection = -1;
        for(int i=0;i<ps.getBathInfo().size();i++){
            BathInformation bathInfo = ps.getBathInfo().get(i);
            cboCalBaths.addItem(bathInfo.getBathName());
            if(bathInfo.getBathName().equals(ps.lastCalBath)){
                bathSelection=i;
            }//end if
        }//end for
        if(bathSelection>-1){
            // Selecting an item fires the "bathselected" action, which loads that bath's summary
            // files.
            cboCalBaths.setSelectedIndex(bathSelection+1);
        }//end if
    }//end loadBathCombo
//......................................................................................
    private void loadUploadedFileList(){
        // Builds the file-name match from the last 5 characters of the serial number, or all of a
        // shorter one.
        String serialNumber = "SBE056" + lblSerialNumber.getText().substring(Math.max(0, lblSerialNumber.getText().length()-5));
        String[] uploadedFiles = ps.getLastUploadFiles();
        // Walks the stored upload files from last to first so the list shows the newest first, and
        // index 0 is selected by default.
        for(int i=uploadedFiles.length-1;i>-1;i--){
            if(uploadedFiles[i]==null)continue;
            if(uploadedFiles[i].contains(serialNumber)){
                loadedUploadFiles.add(uploadedFiles[i]);
                // Splits on backslashes, so the displayed name is the last Windows path component;
                // loadedUploadFiles keeps the full path at the same index as the list entry.
                String[] splitFile = uploadedFiles[i].split("\\\\");
                mdlUploadedData.addElement(splitFile[splitFile.length-1]);
            }//end if
        }//end for
        if(mdlUploadedData.size()>0){
            lstUploadedData.setSelectedIndex(0);
        }//end if
    }//end loadUploadedFileList
//......................................................................................
    private void loadCoefficients(){
        try{
            calCoefficients = ps.getCalCoefficients();
            // With no coefficients stored, the text area stays empty and calCoefficients remains
            // null for verification.
            if(null==calCoefficients){
                return;
            }//end if
            String displayCoefficients = "Cal Date: "+ps.getCalDate();//add coeficient date
            for(int i=0;i<calCoefficients.length;i++){
                // Coefficients are shown as A0, A1, ... in array order.
                displayCoefficients=displayCoefficients+newline+"A"+i+"="+calCoefficients[i];
            }//end for
            txtCoefficients.setText(displayCoefficients);
        }catch(Throwable t){
            ErrorLog.recordError(t.toString());
        }//end try
    }//end loadCoefficients
//......................................................................................
    private void loadSummaryFiles(final String calBath){
        String bathPath = ps.getBathPath(calBath);
        mdlBathSummary.clear();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());//set the cal time to current time
        int howFarBack = sortOptions.getHowFarBackDialogs();//days back
        cal.add(Calendar.DATE,-howFarBack);//subtract the number of days back to go
        // An empty bath path leaves the summary list cleared and fileNames unchanged.
        if(!bathPath.equals((""))){
            File folder = new File(bathPath);
            if(folder.exists()){
                // Selects files whose names end with the bath name.
                File[] listOfFiles = folder.listFiles(new FileFilter(){
                    public boolean accept(File file){
                        boolean returnValue=false;
                        if (file.getName().endsWith(calBath)){
                            returnValue=true;
                        }//end if
                        return returnValue;       
                    }//end accept
                });
                // Both arrays are sized by the number of matching files, since several may share a
                // day.
                Calendar[] fileDates = new Calendar[listOfFiles.length];
                fileNames = new File[listOfFiles.length];
                //we only want files that are generated from the bath after 
                //(current date - days back)
                int currentFile = 0;//counter
                int monthNumber = 0;//used to create calendar object
                String yearText = "";//to get year from filename
                String monthName = "";//get month as a string from filename
                int yearNumber = 2000;//start with 2000 
                int dayNumber = 0;//day of month
                String fileNameDate = "";//converted date from file name
                Calendar fileDate = Calendar.getInstance();
                // File names must start with a ddMMMyy date such as 05Mar14: day from characters
                // 0-1, month abbreviation from 2-4, two-digit year from 5-6.
                for(int i=0;i<listOfFiles.length;i++){
                    fileNameDate=listOfFiles[i].getName();
                    monthName=fileNameDate.substring(2,5);
                    if(monthName.equalsIgnoreCase("jan")){
                        monthNumber=0;
                    }else if(monthName.equalsIgnoreCase("feb")){
                        monthNumber=1;
                    }else if(monthName.equalsIgnoreCase("mar")){
                        monthNumber=2;
                    }else if(monthName.equalsIgnoreCase("apr")){
                        monthNumber=3;
                    }else if(monthName.equalsIgnoreCase("may")){
                        monthNumber=4;
                    }else if(monthName.equalsIgnoreCase("jun")){
                        monthNumber=5;
                    }else if(monthName.equalsIgnoreCase("jul")){
                        monthNumber=6;
                    }else if(monthName.equalsIgnoreCase("aug")){
                        monthNumber=7;
                    }else if(monthName.equalsIgnoreCase("sep")){
                        monthNumber=8;
                    }else if(monthName.equalsIgnoreCase("oct")){
                        monthNumber=9;
                    }else if(monthName.equalsIgnoreCase("nov")){
                        monthNumber=10;
                    }else if(monthName.equalsIgnoreCase("dec")){
                        monthNumber=11;
                    }//end if
                    yearText="20"+fileNameDate.substring(5,7);
                    yearNumber=Integer.parseInt(yearText);
                    dayNumber=Integer.parseInt(fileNameDate.substring(0,2));
                    // Only the date fields are set; the time of day stays at the current time, so
                    // a file dated exactly at the cutoff day compares by the time of day of the
                    // two calendar objects.
                    fileDate.set(yearNumber, monthNumber, dayNumber);
                    // Keeps only files dated after the cutoff of now minus howFarBack days.
                    if(fileDate.after(cal)){
                        fileDates[currentFile]=Calendar.getInstance();
                        fileDates[currentFile].set(yearNumber,monthNumber,dayNumber);
                        fileNames[currentFile]=listOfFiles[i];
                        currentFile++;
                    }//end if
                }//end for
                //here I am going to sort the array of dates in descending order
                Calendar tempCalendar = Calendar.getInstance();
                // Bubble sort into descending date order, moving names with their dates. A null
                // slot is skipped as the left element but can be compared as the right element, so
                // nulls only stay after every filled slot when filled slots are contiguous from
                // index 0, which the loop above guarantees.
                for(int i=1;i<fileNames.length;i++){
                    for(int j=0;j<fileNames.length-i;j++){
                        if(null==fileDates[j]){
                            continue;
                        }
                        if(fileDates[j].before(fileDates[j+1])){//if current date is before next date
                            tempCalendar = fileDates[j];
                            fileDates[j]=fileDates[j+1];
                            fileDates[j+1]=tempCalendar;
                            File tempFile = fileNames[j];
                            fileNames[j]=fileNames[j+1];
                            fileNames[j+1]=tempFile;
                        }//end if
                    }//end for
                }//end for
                //now add the filenames sorted based on file date
                for(int i=0;i<fileNames.length;i++){
                    if(null==fileNames[i]){
                        continue;
                    }//end if
                    mdlBathSummary.addElement(fileNames[i].getName());
                }//end for
                if(mdlBathSummary.size()>0){
                    System.out.println(mdlBathSummary.size());
                    System.out.println(lstBathSummary.getComponentCount());
                    lstBathSummary.setSelectedIndex(0);
                }//end if
            }//end if
        }//end if
    }//end loadSummaryFiles
//......................................................................................
    private void verifyCoefficients(){
        if(lstBathSummary.getSelectedIndex()>-1&&lstUploadedData.getSelectedIndex()>-1){
            // Indexing fileNames by list position relies on the list being filled from fileNames
            // in the same order, with the null slots sorted to the end.
            File calSummaryFile = fileNames[lstBathSummary.getSelectedIndex()];
            String inputLine = null;
            String previousLine = null;//previous input line; used to get date/time
            SimpleDateFormat dateParser = new SimpleDateFormat("MM/dd/yy  HH:mm:ss");
            // Cleared so cal points from a previous verification do not carry over.
            calTimes.clear();
            calTemps.clear();
            if(calSummaryFile.exists()){
                try(BufferedReader inputStream = new BufferedReader(new FileReader(calSummaryFile))){
                    while((inputLine=inputStream.readLine())!=null){
                        if(inputLine.contains("Bath Temperature:")){
                            // The date/time sits on the line just before each "Bath Temperature:"
                            // line; the parse pattern has two spaces between date and time.
                            calTimes.add(dateParser.parse(previousLine.trim()));
                            // The temperature is taken from character 18 up to the word
                            // "Standard", which must appear on the same line.
                            calTemps.add(Double.parseDouble(inputLine.substring(18,inputLine.indexOf("Standard"))));
                        }//end if
                        previousLine=inputLine;
                    }//end while
                }catch(IOException|ParseException ex){
                    Logger.getLogger(CheckCoefficientsGUI.class.getName()).log(Level.SEVERE, null, ex);
                    // a summary file read in part is not checked
                    lblStatus.setText("<HTML>Status: <B>Summary file not read</B> Spec: "+specValueString+"</HTML>");
                    lblStatus.setForeground(Color.RED);
                    return;
                }//end try
                DataFileReader dfr = new DataFileReader();
                if(dfr.readFile(loadedUploadFiles.get(lstUploadedData.getSelectedIndex()))){//data file exists
                    oneFileComplete=false;
                    int[] calData=dfr.getData();
                    instrumentTemps=new double[dfr.getSamples()];
                    sampleTimeList=new Date[dfr.getSamples()];
                    currentCalPoint=0;
                    currentSample=0;
                    passCounter=0;
                    statusMessage=" Bath T    Inst T    Delta     StdDev   P/F";
                    // The counters and arrays above are reset first because SampleConverted writes
                    // into them by index as soon as conversion begins.
                    dc.requestConvertData(calData, calCoefficients,false);
                    // Busy-waits in 1 ms steps until SampleConverted has filled every sample or the
                    // conversion is complete; this blocks the event thread, so the results area and
                    // status label only update after the loop ends.
                    while(!oneFileComplete){
                        try{
                            Thread.sleep(1);
                        }catch(InterruptedException ex){
                            System.out.println("Sleep interrupted");
                        }//end try
                    }//end while
                    //show the results
                    txtResults.setText(statusMessage);
                    //set the scroller to the top
                    txtResults.setCaretPosition(0);
                    // With an empty summary (no cal points) passCounter and calTemps.size() are
                    // both 0, so the status shows Pass.
                    if(passCounter==calTemps.size()){
                        lblStatus.setText("<HTML>Status: <B>Pass</B> Spec: "+specValueString+"</HTML>");
                        lblStatus.setForeground(myGreen);
                    }else if(passCounter==0){
                        lblStatus.setText("<HTML>Status: <B>All Fail</B> Spec: "+specValueString+"</HTML>");
                        lblStatus.setForeground(Color.RED);
                    }else if(passCounter<calTemps.size()){
                        lblStatus.setText("<HTML>Status: <B>"+(calTemps.size()-passCounter)+"Fail</B> Spec: "+specValueString+"</HTML>");
                        lblStatus.setForeground(Color.RED);
                    }//end if
                    parentFrame.pack();//adjust parent frame just in case
                }//end if
            }//end if
        }//end if
    }
//......................................................................................
    private void browseForFiles(){
        JFileChooser fc=new JFileChooser(ps.getLastUploadDirectory());
        fc.setFileFilter(new javax.swing.filechooser.FileFilter(){
            public boolean accept(File f){
                String name=f.getName().toLowerCase();
                return name.endsWith(".xml")||f.isDirectory();
            }//end accept method
            public String getDescription(){
                return "XML files";
            }//end getDescription
        });
        int status=fc.showOpenDialog(null);
        if(status==JFileChooser.APPROVE_OPTION){
            // Added to the end, keeping loadedUploadFiles and the list model at matching indices.
            loadedUploadFiles.add(fc.getSelectedFile().getPath());
            String[] splitFile = fc.getSelectedFile().getPath().split("\\\\");
            mdlUploadedData.addElement(splitFile[splitFile.length-1]);
        }//end if            
    }//end browseForFiles
}//end class
