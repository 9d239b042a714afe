/*
 * Provides dialog contents for editing SortOptions through a working copy: the constructor copies
 * the given options, and the text fields are filled from that copy. Save parses the fields back
 * into the copy and then copies it into the caller's SortOptions. Cancel only hides the dialog,
 * and Set to Defaults resets the copy and refreshes the fields without saving. All three buttons
 * report to actionPerformed, which dispatches on the command strings defined below.
 */
package GarbeRen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class SortOptionsPanel extends javax.swing.JPanel implements ActionListener {

    /**
     * Command strings set on the three buttons in myInitialization and matched in actionPerformed.
     */
    public static final String SORT_OPTIONS_CANCEL = "SORT_OPTIONS_CANCEL";
    public static final String SORT_OPTIONS_SAVE_AND_EXIT = "SORT_OPTIONS_SAVE_AND_EXIT";
    public static final String SORT_OPTIONS_SET_TO_DEFAULTS = "SORT_OPTIONS_SET_TO_DEFAULT";
    
    
    /**
     * Dialog that is hidden on Save or Cancel.
     */
    JDialog theParent;
    /**
     * The caller's options, changed only by onSaveAndExit.
     */
    SortOptions theSortOptions;
    /**
     * Copy that the fields and Set to Defaults work on, so that edits stay out of the caller's
     * object until Save.
     */
    SortOptions workingCopy;
    
    /** Creates new form SortOptionsPanel */
    public SortOptionsPanel(SortOptions sortOptions, JDialog parent) {
        this.theParent = parent;
        theSortOptions = sortOptions;
        this.workingCopy = new SortOptions( sortOptions);
        // initComponents must run first so that the buttons and fields exist when myInitialization
        // wires the listeners and fills the fields.
        initComponents();
        myInitialization();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        labelRootFoldeForCalibration = new javax.swing.JLabel();
        textRootFolderForCalibration = new javax.swing.JTextField();
        labelAgeBathFilesMainForm = new javax.swing.JLabel();
        textAgeBathFilesMainForm = new javax.swing.JTextField();
        labelAgeBathFilesDialogs = new javax.swing.JLabel();
        textAgeBathFilesDialogs = new javax.swing.JTextField();
        buttonSetToDefaults = new javax.swing.JButton();
        buttonSave = new javax.swing.JButton();
        buttonCancel = new javax.swing.JButton();

        labelRootFoldeForCalibration.setText("Root folder for calibration files:");

        // settingsToControls in myInitialization overwrites this text, as it does for the two age
        // fields.
        textRootFolderForCalibration.setText("jTextField1");

        labelAgeBathFilesMainForm.setText("Age in days for bath data files, main form");

        textAgeBathFilesMainForm.setText("jTextField2");

        labelAgeBathFilesDialogs.setText("Age in days for bath data files, dialogs");

        textAgeBathFilesDialogs.setText("jTextField3");

        buttonSetToDefaults.setText("Set to Defaults");
        // myInitialization replaces this command with SORT_OPTIONS_SET_TO_DEFAULTS, which is the
        // string actionPerformed checks.
        buttonSetToDefaults.setActionCommand("SET_TO_DEFAULTS");

        buttonSave.setText("Save");

        buttonCancel.setText("Cancel");

        // Horizontally, one column indented 35 px holds the root folder label and a 301 px field,
        // the two age rows with labels on the left and fields on the right, and the button row.
        // Vertically these stack in that order, with the age rows and the buttons
        // baseline-aligned.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(35, 35, 35)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(labelRootFoldeForCalibration)
                    .addComponent(textRootFolderForCalibration, javax.swing.GroupLayout.PREFERRED_SIZE, 301, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(labelAgeBathFilesDialogs, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelAgeBathFilesMainForm, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 212, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 30, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(textAgeBathFilesMainForm, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(textAgeBathFilesDialogs, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(buttonSetToDefaults, javax.swing.GroupLayout.PREFERRED_SIZE, 122, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(buttonSave)
                        .addGap(18, 18, 18)
                        .addComponent(buttonCancel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap(32, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(37, 37, 37)
                .addComponent(labelRootFoldeForCalibration)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(textRootFolderForCalibration, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelAgeBathFilesMainForm)
                    .addComponent(textAgeBathFilesMainForm, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelAgeBathFilesDialogs)
                    .addComponent(textAgeBathFilesDialogs, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(buttonSetToDefaults)
                    .addComponent(buttonSave)
                    .addComponent(buttonCancel))
                .addContainerGap(18, Short.MAX_VALUE))
        );
    }


    /**
     * Controls created in initComponents; myInitialization and the two transfer methods need them
     * to be non-null.
     */
    private javax.swing.JButton buttonCancel;
    private javax.swing.JButton buttonSave;
    private javax.swing.JButton buttonSetToDefaults;
    private javax.swing.JLabel labelAgeBathFilesDialogs;
    private javax.swing.JLabel labelAgeBathFilesMainForm;
    private javax.swing.JLabel labelRootFoldeForCalibration;
    private javax.swing.JTextField textAgeBathFilesDialogs;
    private javax.swing.JTextField textAgeBathFilesMainForm;
    private javax.swing.JTextField textRootFolderForCalibration;

    /**
     * Runs after initComponents. It attaches this panel as listener, sets the command strings that
     * actionPerformed matches, and then shows the working copy's values.
     */
    void myInitialization()
    {
        buttonCancel.addActionListener(this);
        buttonCancel.setActionCommand(SORT_OPTIONS_CANCEL);

        buttonSave.addActionListener(this);
        buttonSave.setActionCommand(SORT_OPTIONS_SAVE_AND_EXIT);

        buttonSetToDefaults.addActionListener(this);
        buttonSetToDefaults.setActionCommand(SORT_OPTIONS_SET_TO_DEFAULTS);
        
        // Now, copy current settings over to the controls
        settingsToControls();
    }
    
    /**
     * Commands other than the three constants are ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if (command.equals(SORT_OPTIONS_CANCEL)) {
            onCancel();
        } else if (command.equals(SORT_OPTIONS_SAVE_AND_EXIT))
        {
            onSaveAndExit();
        }
        else if (command.equals(SORT_OPTIONS_SET_TO_DEFAULTS))
        {
            onSetToDefaults();
        }
        
    }
        
    /**
     * Hides the dialog without reading the fields, so the caller's SortOptions keeps its values,
     * and any Set to Defaults applied to the working copy is not carried over.
     */
    void onCancel()
    {
        theParent.setVisible(false);
    }
    
    /**
     * The fields must be parsed into the working copy before it is copied into the caller's
     * SortOptions; otherwise the caller would get the values from before this edit.
     */
    void onSaveAndExit()
    {
        // Pull the settings off the controls and store into
        // the working copy.
        controlsToSettings();
        
        // And finally copy working copy to theSortOptions object
        theSortOptions.copy( workingCopy);
        
        // The dialog is hidden only after the copy, so the saved values are in place when it goes
        // away.
        theParent.setVisible(false);
    }
    
    /**
     * Resets only the working copy and refreshes the fields; the caller's object changes only if
     * Save follows.
     */
    void onSetToDefaults()
    {
        workingCopy.setDefault();
        settingsToControls();
    }
    
    /**
     * The root folder goes through setCalPathRoot, so a missing trailing slash is added. Each age
     * field is parsed as an int. If parsing fails, as for abc or a blank field, the exception is
     * swallowed and the literal assigned just before the try is stored. Zero and negative values
     * are accepted as typed.
     */
    void controlsToSettings()
    {
        workingCopy.setCalPathRoot(textRootFolderForCalibration.getText());
        
        String strAgeD = textAgeBathFilesDialogs.getText();
        int intAgeD = 7;
        try
        {
            intAgeD = Integer.parseInt( strAgeD );            
        }catch (Exception exc) {}
        workingCopy.setHowFarBackDialogs(intAgeD );
        
        int intAgeMF = 30;
        String strAgeMF = textAgeBathFilesMainForm.getText();
        try
        {
            intAgeMF = Integer.parseInt( strAgeMF );            
        }catch (Exception exc) {}
        workingCopy.setHowFarBackMainForm(intAgeMF);
    }
    
    /**
     * Writes the working copy's ages as decimal text and its root folder into the three fields;
     * this runs at start-up and after Set to Defaults.
     */
    void settingsToControls()
    {
        String strAge = "" + workingCopy.getHowFarBackDialogs();
        textAgeBathFilesDialogs.setText(strAge);
        
        strAge = "" +  workingCopy.getHowFarBackMainForm();
        textAgeBathFilesMainForm.setText(strAge);
        
        textRootFolderForCalibration.setText( workingCopy.getCalPathRoot());
        
        
    }
}
