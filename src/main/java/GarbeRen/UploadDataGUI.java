/*
 * Lets a user edit upload settings on a private copy of the caller's UploadParameters, and writes
 * them back only when a validated upload or save is requested. The constructor copies the
 * parameters and builds the GridBag layout. moreInitialization then selects the radio button that
 * matches the stored range, routes every control's events to actionPerformed, and fills the
 * controls from the copy. actionPerformed dispatches on the action command string to handlers that
 * change the copy's range, file path or dates and switch which range controls are visible. Upload
 * runs saveAndValidate, copies the copy back into the original, sets choice and hides the parent
 * dialog; Cancel only sets choice and hides it, so a caller can read choice once the dialog is
 * hidden.
 */
package GarbeRen;

import images.Res;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * The upload dialog has radio buttons with options to upload all data,
 * by a date range, by a sample number range, or by an address range.
 */
public class UploadDataGUI extends JPanel
    implements ActionListener
{
    /**
     * Upon exiting, the user has three choices. This enum
     * records which one happened, and consequently what
     * control logic the caller should employ.
     */
    public enum Choice
    {
        /**
         * The user clicked to upload the samples. The caller should
         * start the upload process.
         */
        UPLOAD,

        /**
         * The user clicked to save the upload values and exit.
         */
        SAVE_AND_VALIDATE,

        /**
         * The user clicked to cancel.
         */
        CANCEL
    };

    /**
     * The user's choice to upload, save and validate, or cancel. The caller should
     * setup the logic based on whichever choice the user made.
     */
    public Choice choice = Choice.CANCEL;

    /**
     * Action command strings: moreInitialization assigns them to buttons and actionPerformed
     * compares against them. The radio buttons use the Range enum's toString text instead of one
     * of these constants.
     */
    private static final String COMMAND_BROWSE = "browse";
    private static final String COMMAND_UPLOAD = "upload";
    private static final String COMMAND_CANCEL = "cancel";
    private static final String COMMAND_SAVE_AND_EXIT = "save and exit";
    private static final String COMMAND_SELECT_START_DATE = "select start date";
    private static final String COMMAND_SELECT_END_DATE = "select end date";
    /**
     * Host dialog of this panel. The cancel, upload and save handlers hide it to end the
     * interaction, and it is the owner of the modal date dialog.
     */
    JDialog theParentDialog;
    
    /**
     * The calling function must have an instance of
     * an UploadParameters object. Regardless on what
     * the user does here, it is safe for the calling
     * function to just pass it in.
     */
    UploadParameters originalParameters;

    /**
     * All changes that happen on this screen get performed on this
     * work copy. Only if the user clicks "Upload" or "Save" will
     * all changes be copied this work copy into the original's copy.
     */
    UploadParameters workingCopy;

    /**
     * Formats the start and end date labels as day, abbreviated month, year, hours and minutes.
     * The constructor sets its time zone to the GMT constant of the shared math helper.
     */
    SimpleDateFormat displayDateFormat = null;
    
    /** Creates new form UploadDataGUI */
    public UploadDataGUI(UploadParameters uploadParams, JDialog parent)
    {
        // The caller's object, which is written only through copy in onUpload or onSaveAndExit
        // after validation succeeds.
        originalParameters = uploadParams;
        // Edits made on this screen land in this separate object, whose fields copy fills from the
        // original, so cancelling leaves the original as it was.
        workingCopy = new UploadParameters();
        workingCopy.copy(originalParameters);
        // The parent must be set before any handler runs, because onCancel, onUpload and
        // displayDateTimeDialog all use it.
        theParentDialog = parent;
        // Created before moreInitialization because that method formats the stored dates into the
        // labels with it.
        displayDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        displayDateFormat.setTimeZone(MikesMathFunctions.GMT);
        // Must run after workingCopy is filled, because it reads proofOfConcept, and before
        // moreInitialization, which needs every component to exist.
        initComponentsGBL();
        moreInitialization();
    }

    private JButton buttonBrowse;
    private JButton buttonCancel;
    private JButton buttonSelectEndDate;
    private JButton buttonSelectStartDate;
    private JButton buttonUpload;
    private JLabel displayEndDate;
    private JLabel displayStartDate;

    private JTextArea editCommentsForHeader;

    private JScrollPane jScrollPane1;

    private JLabel labelBeginningDate;
    private JLabel labelEndingDate;

    private JLabel labelUploadDataFile;

    private JPanel panelUploadComments;
    private JPanel panelUploadDataFile;

    private JRadioButton radiobuttonAllData;

    private JRadioButton radiobuttonByDateRange;

    private JPanel uploadDataOptionsPanel;

    private JRadioButton radiobuttonBySampleNumberRange;

    private JRadioButton radiobuttonByAddressRange;
    /**
     * Each text field sits in the same grid cell as the date label in its row. enableRange keeps
     * at most one of each pair visible, so they never overlap on screen.
     */
    private JTextField textEditStart;
    private JTextField textEditEnd;

    /**
     * Cell in column 0 of the options grid, which holds the radio buttons. Its weightx of 2
     * matches the text column (column 2), while label and calendar columns have weight 0. Extra
     * width therefore goes to columns 0 and 2 in equal shares, for example 50 pixels each out of
     * 100 spare.
     */
    GridBagConstraints rangeRadioButtonGBC(int gridy)
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = gridy;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 2.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.BASELINE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.ipadx = 1;
        gbc.ipady = 1;
        return gbc;
    }

    /**
     * Cell in column 1 for the Start and End labels. A weightx of 0 keeps this column at its
     * preferred width.
     */
    GridBagConstraints rangeLabelGBC(int y)
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.BASELINE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.ipadx = 1;
        gbc.ipady = 1;
        return gbc;
    }

    /**
     * Cell in column 2, used both for a date label and for a text field in the same row, because
     * only one of the two is shown at a time.
     */
    GridBagConstraints rangeTextBoxGBC(int y)
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 2.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.BASELINE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.ipadx = 1;
        gbc.ipady = 1;
        return gbc;
    }

    /**
     * Cell in column 3 for the calendar buttons. A weightx of 0 keeps them at the 23 by 23
     * preferred size set in moreInitialization.
     */
    GridBagConstraints rangeCalendarButtonGBC(int y)
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.BASELINE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.ipadx = 1;
        gbc.ipady = 1;
        return gbc;
    }

    /**
     * Full-width row for a titled sub-panel. It spans 7 columns so the row-3 buttons at columns 1
     * and 5 fall inside the same grid, and BOTH fill stretches the panel in both directions.
     */
    GridBagConstraints panelGBC(int gridy)
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = gridy;
        gbc.gridwidth = 7; gbc.gridheight = 1;
        gbc.weightx = 3.0; gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.BASELINE;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.ipadx = 1; gbc.ipady = 1;
        return gbc;
    }

    /**
     * Cell in the bottom row (gridy 3) at the given column. Upload is placed in column 1 and
     * Cancel in column 5.
     */
    GridBagConstraints buttonGBC(int gridx)
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = gridx; gbc.gridy = 3;
        gbc.gridwidth = 1; gbc.gridheight = 1;
        gbc.weightx = 0.0; gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.BASELINE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.ipadx = 1; gbc.ipady = 1;
        return gbc;
    }

    /**
     * Builds the component tree with GridBagLayout only. The button group, listeners, icons and
     * real values are added later by moreInitialization, which replaces every placeholder text set
     * here.
     */
    private void initComponentsGBL()
    {
        setLayout(new GridBagLayout());

        // Row 0 of the outer grid: the chosen file path label above the Browse button.
        panelUploadDataFile = new JPanel();
        panelUploadDataFile.setLayout(new GridBagLayout());
        panelUploadDataFile.setBorder(BorderFactory.createTitledBorder("Upload Data File"));

        // Placeholder text, replaced with workingCopy.path in moreInitialization and again after
        // each approved browse.
        labelUploadDataFile = new JLabel();
        labelUploadDataFile.setText("I:/Common/Calibration/SBE56 Upload Files/SBE056000024");
        labelUploadDataFile.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = 0;
        gbc.gridwidth = 3; gbc.gridheight = 1;
        gbc.ipadx = 1; gbc.ipady = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.BASELINE_LEADING;
        gbc.weightx = 2.0; gbc.weighty = 1.0;
        gbc.insets = new Insets(1, 1, 1, 1);
        panelUploadDataFile.add(labelUploadDataFile, gbc);

        buttonBrowse = new JButton();
        buttonBrowse.setText("Browse...");
        gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = 1;
        gbc.gridwidth = 1; gbc.gridheight = 1;
        gbc.ipadx = 1; gbc.ipady = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.BASELINE_LEADING;
        gbc.weightx = 0.0; gbc.weighty = 1.0;
        gbc.insets = new Insets(1, 1, 1, 1);
        panelUploadDataFile.add(buttonBrowse, gbc);

        // Row 1 of the outer grid: a 4-by-4 grid with radio buttons in column 0 and the range
        // controls beside the first two rows.
        uploadDataOptionsPanel = new JPanel();
        uploadDataOptionsPanel.setLayout(new GridBagLayout());
        uploadDataOptionsPanel.setBorder(BorderFactory.createTitledBorder("Upload Data Options"));

        radiobuttonAllData = new JRadioButton();
        radiobuttonAllData.setText("All data");
        gbc = rangeRadioButtonGBC(0);
        uploadDataOptionsPanel.add(radiobuttonAllData, gbc);

        radiobuttonByDateRange = new JRadioButton();
        radiobuttonByDateRange.setText("By date range");
        gbc = rangeRadioButtonGBC(1);
        uploadDataOptionsPanel.add(radiobuttonByDateRange, gbc);

        radiobuttonBySampleNumberRange = new JRadioButton();
        radiobuttonBySampleNumberRange.setText("By sample number range");
        gbc = rangeRadioButtonGBC(2);
        uploadDataOptionsPanel.add(radiobuttonBySampleNumberRange, gbc);

        radiobuttonByAddressRange = new JRadioButton();
        radiobuttonByAddressRange.setText("By address range");
        gbc = rangeRadioButtonGBC(3);
        // The address option is shown only when proofOfConcept is true. It is still added to the
        // button group and can still be selected there when the stored range is by address.
        radiobuttonByAddressRange.setVisible(workingCopy.proofOfConcept);
        uploadDataOptionsPanel.add(radiobuttonByAddressRange, gbc);

        labelBeginningDate = new JLabel();
        labelBeginningDate.setText("Start:");
        gbc = rangeLabelGBC(0);
        uploadDataOptionsPanel.add(labelBeginningDate, gbc);

        labelEndingDate = new JLabel();
        labelEndingDate.setText("End:");
        gbc = rangeLabelGBC(1);
        uploadDataOptionsPanel.add(labelEndingDate, gbc);

        // Placeholder text, replaced with the formatted workingCopy.startDate in
        // moreInitialization.
        displayStartDate = new JLabel();
        displayStartDate.setText("01/30/2011");
        displayStartDate.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        gbc = rangeTextBoxGBC(0);
        uploadDataOptionsPanel.add(displayStartDate, gbc);

        // Placeholder number, replaced with a start sample number or start address in
        // moreInitialization.
        textEditStart = new JTextField();
        textEditStart.setText("100000000");
        gbc = rangeTextBoxGBC(0);
        uploadDataOptionsPanel.add(textEditStart, gbc);

        displayEndDate = new JLabel();
        displayEndDate.setText("04/15/2011");
        displayEndDate.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        gbc = rangeTextBoxGBC(1);
        uploadDataOptionsPanel.add(displayEndDate, gbc);

        // Placeholder number, replaced with an end sample number or end address in
        // moreInitialization.
        textEditEnd = new JTextField();
        textEditEnd.setText("20000000");
        gbc = rangeTextBoxGBC(1);
        uploadDataOptionsPanel.add(textEditEnd, gbc);

        // Text "..." is cleared in moreInitialization, where calendar icons take its place.
        buttonSelectStartDate = new JButton();
        buttonSelectStartDate.setText("...");
        gbc = rangeCalendarButtonGBC(0);
        uploadDataOptionsPanel.add(buttonSelectStartDate, gbc);

        buttonSelectEndDate = new JButton();
        buttonSelectEndDate.setText("...");
        gbc = rangeCalendarButtonGBC(1);
        uploadDataOptionsPanel.add(buttonSelectEndDate, gbc);

        // Row 2 of the outer grid: a 50-column by 4-row text area inside a scroll pane. Its text
        // becomes workingCopy.uploadNote when saveAndValidate runs.
        panelUploadComments = new JPanel();
        panelUploadComments.setLayout(new GridBagLayout());
        panelUploadComments.setBorder(BorderFactory.createTitledBorder("Comments for upload file header"));

        jScrollPane1 = new JScrollPane();

        editCommentsForHeader = new JTextArea();
        editCommentsForHeader.setColumns(50);
        editCommentsForHeader.setRows(4);
        editCommentsForHeader.setAutoscrolls(false);
        jScrollPane1.setViewportView(editCommentsForHeader);

        gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = 0;
        gbc.gridwidth = 1; gbc.gridheight = 1;
        gbc.weightx = 1.0; gbc.weighty = 1.0;
        gbc.ipadx = 1; gbc.ipady = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.BASELINE_LEADING;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panelUploadComments.add(jScrollPane1, gbc);

        // These buttons get their listeners and action commands in moreInitialization. No button
        // in this layout carries COMMAND_SAVE_AND_EXIT.
        buttonUpload = new JButton();
        buttonUpload.setText("Upload");

        buttonCancel = new JButton();
        buttonCancel.setText("Cancel");

        // Panels take rows 0 to 2 across the full width; the two buttons share row 3.
        add(panelUploadDataFile, panelGBC(0));
        add(uploadDataOptionsPanel, panelGBC(1));
        add(panelUploadComments, panelGBC(2));
        add(buttonUpload, buttonGBC(1));
        add(buttonCancel, buttonGBC(5));
    }

    /**
     * Builds a GroupLayout arrangement with fixed pixel gaps. It creates only the all-data and
     * date-range radio buttons and no range text fields. The constructor calls initComponentsGBL,
     * not this method.
     */
    private void initComponents()
    {
        panelUploadDataFile = new JPanel();
        labelUploadDataFile = new JLabel();
        buttonBrowse = new JButton();
        uploadDataOptionsPanel = new JPanel();
        radiobuttonAllData = new JRadioButton();
        radiobuttonByDateRange = new JRadioButton();
        labelBeginningDate = new JLabel();
        labelEndingDate = new JLabel();
        displayStartDate = new JLabel();
        displayEndDate = new JLabel();
        buttonSelectStartDate = new JButton();
        buttonSelectEndDate = new JButton();
        panelUploadComments = new JPanel();
        jScrollPane1 = new JScrollPane();
        editCommentsForHeader = new JTextArea();
        buttonUpload = new JButton();
        buttonCancel = new JButton();

        panelUploadDataFile.setBorder(BorderFactory.createTitledBorder("Upload Data File"));

        labelUploadDataFile.setText("I:/Common/Calibration/SBE56 Upload Files/SBE056000024");
        labelUploadDataFile.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        buttonBrowse.setText("Browse...");

        // File panel layout: the path label stretches from 438 pixels upward, with the Browse
        // button below it.
        GroupLayout panelUploadDataFileLayout = new GroupLayout(panelUploadDataFile);
        panelUploadDataFile.setLayout(panelUploadDataFileLayout);
        panelUploadDataFileLayout.setHorizontalGroup(
            panelUploadDataFileLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelUploadDataFileLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelUploadDataFileLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(labelUploadDataFile, GroupLayout.DEFAULT_SIZE, 438, Short.MAX_VALUE)
                    .addComponent(buttonBrowse))
                .addContainerGap())
        );
        panelUploadDataFileLayout.setVerticalGroup(
            panelUploadDataFileLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelUploadDataFileLayout.createSequentialGroup()
                .addComponent(labelUploadDataFile)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(buttonBrowse)
                .addContainerGap())
        );

        uploadDataOptionsPanel.setBorder(BorderFactory.createTitledBorder("Upload Data Options"));

        radiobuttonAllData.setText("All data");

        radiobuttonByDateRange.setText("By date range");

        labelBeginningDate.setText("Beginning date:");

        labelEndingDate.setText("Ending date:");

        displayStartDate.setText("01/30/2011");
        displayStartDate.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        displayEndDate.setText("04/15/2011");
        displayEndDate.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        buttonSelectStartDate.setText("...");

        buttonSelectEndDate.setText("...");

        // Options panel layout: radio buttons, labels, date labels and calendar buttons form four
        // columns, and their rows are aligned by baseline.
        GroupLayout uploadDataOptionsPanelLayout = new GroupLayout(uploadDataOptionsPanel);
        uploadDataOptionsPanel.setLayout(uploadDataOptionsPanelLayout);
        uploadDataOptionsPanelLayout.setHorizontalGroup(
            uploadDataOptionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(uploadDataOptionsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(uploadDataOptionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(radiobuttonAllData)
                    .addComponent(radiobuttonByDateRange))
                .addGap(72, 72, 72)
                .addGroup(uploadDataOptionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(labelEndingDate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(labelBeginningDate, GroupLayout.DEFAULT_SIZE, 85, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addGroup(uploadDataOptionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(displayEndDate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(displayStartDate, GroupLayout.DEFAULT_SIZE, 74, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addGroup(uploadDataOptionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(buttonSelectEndDate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(buttonSelectStartDate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(47, Short.MAX_VALUE))
        );
        uploadDataOptionsPanelLayout.setVerticalGroup(
            uploadDataOptionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(uploadDataOptionsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(uploadDataOptionsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(radiobuttonAllData)
                    .addComponent(labelBeginningDate)
                    .addComponent(displayStartDate)
                    .addComponent(buttonSelectStartDate))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(uploadDataOptionsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(radiobuttonByDateRange)
                    .addComponent(labelEndingDate)
                    .addComponent(displayEndDate)
                    .addComponent(buttonSelectEndDate))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        panelUploadComments.setBorder(BorderFactory.createTitledBorder("Comments for upload file header"));

        editCommentsForHeader.setColumns(50);
        editCommentsForHeader.setRows(4);
        editCommentsForHeader.setAutoscrolls(false);
        jScrollPane1.setViewportView(editCommentsForHeader);

        GroupLayout panelUploadCommentsLayout = new GroupLayout(panelUploadComments);
        panelUploadComments.setLayout(panelUploadCommentsLayout);
        panelUploadCommentsLayout.setHorizontalGroup(
            panelUploadCommentsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelUploadCommentsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 438, Short.MAX_VALUE)
                .addContainerGap())
        );
        panelUploadCommentsLayout.setVerticalGroup(
            panelUploadCommentsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelUploadCommentsLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE))
        );

        buttonUpload.setText("Upload");

        buttonCancel.setText("Cancel");

        // Outer layout: the three panels are stacked at fixed preferred heights, with Upload and
        // Cancel spaced by gaps of 91 and 162 pixels.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(uploadDataOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(panelUploadDataFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(panelUploadComments, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(91, 91, 91)
                        .addComponent(buttonUpload)
                        .addGap(162, 162, 162)
                        .addComponent(buttonCancel)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelUploadDataFile, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(uploadDataOptionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(panelUploadComments, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(buttonUpload)
                    .addComponent(buttonCancel))
                .addContainerGap(35, Short.MAX_VALUE))
        );
    }

    /**
     * Ties the components to workingCopy. It must run after initComponentsGBL, and before the
     * panel is shown so the controls display stored values rather than placeholders.
     */
    void moreInitialization()
    {
        // set which radio button is selected by default
        ButtonGroup bg = new ButtonGroup();
        // A ButtonGroup makes the four options mutually exclusive, including the address button
        // even when it is hidden.
        bg.add(radiobuttonAllData);
        bg.add(radiobuttonByDateRange);
        bg.add(radiobuttonBySampleNumberRange);
        bg.add(radiobuttonByAddressRange);

        // If range matches none of the four constants, no radio button starts selected.
        if(UploadParameters.Range.UPLOAD_ALL_DATA == workingCopy.range)
            radiobuttonAllData.setSelected(true);
        else if(UploadParameters.Range.UPLOAD_BY_DATE_RANGE == workingCopy.range)
            radiobuttonByDateRange.setSelected(true);
        else if(UploadParameters.Range.UPLOAD_BY_SAMPLE_NUMBER_RANGE == workingCopy.range)
            radiobuttonBySampleNumberRange.setSelected(true);
        else if(UploadParameters.Range.UPLOAD_BY_ADDRESS_RANGE == workingCopy.range)
            radiobuttonByAddressRange.setSelected(true);

        // Makes visibility match the stored range before the user sees the panel. range must not
        // be null, since a switch on a null enum throws NullPointerException.
        enableRange(workingCopy.range);

        // set callbacks for the radio buttons
        radiobuttonAllData.addActionListener(this);
        // The action command is the enum constant's text, so actionPerformed can map the event
        // back to a Range by string comparison.
        radiobuttonAllData.setActionCommand(UploadParameters.Range.UPLOAD_ALL_DATA.toString());
        radiobuttonByDateRange.addActionListener(this);
        radiobuttonByDateRange.setActionCommand(UploadParameters.Range.UPLOAD_BY_DATE_RANGE.toString());
        radiobuttonBySampleNumberRange.addActionListener(this);
        radiobuttonBySampleNumberRange.setActionCommand(UploadParameters.Range.UPLOAD_BY_SAMPLE_NUMBER_RANGE.toString());
        radiobuttonByAddressRange.addActionListener(this);
        radiobuttonByAddressRange.setActionCommand(UploadParameters.Range.UPLOAD_BY_ADDRESS_RANGE.toString());

        // Each button routes to actionPerformed through its own command string rather than through
        // a separate listener.
        buttonBrowse.addActionListener(this);
        buttonBrowse.setActionCommand(COMMAND_BROWSE);

        buttonCancel.addActionListener(this);
        buttonCancel.setActionCommand(COMMAND_CANCEL);

        buttonUpload.addActionListener(this);
        buttonUpload.setActionCommand(COMMAND_UPLOAD);

        // One shared 23 by 23 size for both calendar buttons leaves room around their 16 by 16
        // icons.
        final Dimension prefsize = new Dimension(23, 23);
        buttonSelectEndDate.addActionListener(this);
        buttonSelectEndDate.setActionCommand(COMMAND_SELECT_END_DATE);
        // Text is cleared so only the icon shows. The normal, pressed and disabled icons are
        // loaded from the image resource class.
        buttonSelectEndDate.setText("");
        buttonSelectEndDate.setIcon(Res.getImageIcon(Res.CALENDAR_16X16_NORMAL, "..."));
        buttonSelectEndDate.setPressedIcon(Res.getImageIcon(Res.CALENDAR_16X16_HOT, "..."));
        buttonSelectEndDate.setDisabledIcon(Res.getImageIcon(Res.CALENDAR_16X16_DISABLED, "..."));
        buttonSelectEndDate.setPreferredSize(prefsize);

        buttonSelectStartDate.addActionListener(this);
        buttonSelectStartDate.setActionCommand(COMMAND_SELECT_START_DATE);
        buttonSelectStartDate.setText("");
        buttonSelectStartDate.setIcon(Res.getImageIcon(Res.CALENDAR_16X16_NORMAL, "..."));
        buttonSelectStartDate.setPressedIcon(Res.getImageIcon(Res.CALENDAR_16X16_HOT, "..."));
        buttonSelectStartDate.setDisabledIcon(Res.getImageIcon(Res.CALENDAR_16X16_DISABLED, "..."));
        buttonSelectStartDate.setPreferredSize(prefsize);

        // The date labels show the stored dates even when the date range is not the active one;
        // they stay hidden until it is.
        String startDate;
        startDate = displayDateFormat.format(workingCopy.startDate);
        displayStartDate.setText(startDate);
        String endDate = displayDateFormat.format(workingCopy.endDate);
        displayEndDate.setText(endDate);

        // Both text fields are filled once from whichever pair matches the selected option:
        // addresses if the address button is selected, otherwise sample numbers. Later radio
        // clicks do not refill them.
        boolean byAddress = radiobuttonByAddressRange.isSelected();
        textEditStart.setText("" + (byAddress ? workingCopy.startAddress : workingCopy.startSampleNumber));
        textEditEnd.setText("" + (byAddress ? workingCopy.endAddress : workingCopy.endSampleNumber));
        // Shows the stored file path and restores the previous header note into the text area.
        labelUploadDataFile.setText(workingCopy.path);
        editCommentsForHeader.setText(workingCopy.uploadNote);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Compares the command against the four Range texts first, then the button commands. A
        // command that matches nothing is ignored.
        String command = e.getActionCommand();
        // Handle all the changes to the objects data stores
        if(command.equals(UploadParameters.Range.UPLOAD_ALL_DATA.toString()))
            onRadioUploadAllData();
        else if(command.equals(UploadParameters.Range.UPLOAD_BY_DATE_RANGE.toString()))
            onRadioUploadByDateRange();
        else if(command.equals(UploadParameters.Range.UPLOAD_BY_SAMPLE_NUMBER_RANGE.toString()))
            onRadioUploadBySampleNumberRange();
        else if(command.equals(UploadParameters.Range.UPLOAD_BY_ADDRESS_RANGE.toString()))
            onRadioUploadByAddressRange();
        // Handle the buttons
        else if(command.equals(COMMAND_BROWSE))
            onBrowse();
        else if(command.equals(COMMAND_CANCEL))
            onCancel();
        else if(command.equals(COMMAND_SAVE_AND_EXIT))
            onSaveAndExit();
        else if(command.equals(COMMAND_UPLOAD))
            onUpload();
        else if(command.equals(COMMAND_SELECT_END_DATE))
            onSelectEndDate();
        else if(command.equals(COMMAND_SELECT_START_DATE))
            onSelectStartDate();
    }

    /**
     * Shows or hides the range controls for the given range; it hides rather than disables them.
     * Visibility by range: all-data hides everything. Date range shows the labels, date labels and
     * calendar buttons. Sample number and address ranges show the labels and text fields.
     */
    private void enableRange(UploadParameters.Range range)
    {
        // Both flags start false, so the default branch, and with it all-data, hides every range
        // control.
        boolean enableDate = false;
        boolean enableRange = false;

        switch(range)
        {
        case UPLOAD_BY_DATE_RANGE:
            enableRange = true;
            enableDate = true;
            break;

        // The sample number and address ranges set only enableRange, so they share the text
        // fields, and saveAndValidate later decides which stored pair receives the values.
        case UPLOAD_BY_SAMPLE_NUMBER_RANGE:
            enableRange = true;
            break;

        case UPLOAD_BY_ADDRESS_RANGE:
            enableRange = true;
            break;

        default:
            break;
        }
        labelBeginningDate.setVisible(enableRange);
        labelEndingDate.setVisible(enableRange);

        // enableDate is set only together with enableRange, so the && here gives the same result
        // as enableDate alone.
        displayEndDate.setVisible(enableRange && enableDate);
        displayStartDate.setVisible(enableRange && enableDate);

        buttonSelectEndDate.setVisible(enableDate);
        buttonSelectStartDate.setVisible(enableDate);

        // The text fields appear for a range that is not a date range. This keeps them out of the
        // cells that the date labels occupy.
        textEditStart.setVisible(enableRange && !enableDate);
        textEditEnd.setVisible(enableRange && !enableDate);
    }

    /**
     * Each radio handler writes only into workingCopy and refreshes visibility. The original stays
     * unchanged until a validated upload or save.
     */
    private void onRadioUploadAllData()
    {
        workingCopy.range = UploadParameters.Range.UPLOAD_ALL_DATA;
        enableRange(workingCopy.range);
    }

    private void onRadioUploadByDateRange()
    {
        workingCopy.range = UploadParameters.Range.UPLOAD_BY_DATE_RANGE;
        enableRange(workingCopy.range);
    }

    private void onRadioUploadBySampleNumberRange()
    {
        workingCopy.range = UploadParameters.Range.UPLOAD_BY_SAMPLE_NUMBER_RANGE;
        enableRange(workingCopy.range);
    }

    private void onRadioUploadByAddressRange()
    {
        workingCopy.range = UploadParameters.Range.UPLOAD_BY_ADDRESS_RANGE;
        enableRange(workingCopy.range);
    }

    /**
     * When the user clicks 'Browse...' this code will actually
     * make the browser dialog appear. The user can choose the
     * file.
     */
    private void onBrowse()
    {
        // Writes a marker line to standard output each time Browse is clicked.
        System.out.println("-----------OnButtonBrowse()--------------");

        // The chooser is created with the stored path, but setCurrentDirectory below replaces its
        // starting directory with the stored folder.
        JFileChooser chooser = new JFileChooser(workingCopy.path);
        chooser.addChoosableFileFilter(new FileOperations.ExtensionFilter("xml", "XML files"));
        // new File throws NullPointerException for a null string, so workingCopy.folder must be
        // non-null here.
        File file = new File(workingCopy.folder);
        chooser.setCurrentDirectory(file);

        // showOpenDialog blocks until the user closes the chooser. A null parent centers it on the
        // screen instead of on this panel.
        int status = chooser.showOpenDialog(null);

        // A cancel or error return leaves path, folder and the label untouched.
        if(status == JFileChooser.APPROVE_OPTION)
        {
            // If the user picked a file, save it to the object's data store.
            String path = chooser.getSelectedFile().getPath();
            workingCopy.path = path;
            // Stores the directory the chooser ended in, so the next Browse opens there.
            workingCopy.folder = chooser.getCurrentDirectory().getPath();

            labelUploadDataFile.setText(workingCopy.path);
        } //if(status == JFileChooser.APPROVE_OPTION)
        // If the user didn't pick a file, do nothing
    }

    private void onCancel()
    {
        // Leaves originalParameters untouched, so edits collected in workingCopy are dropped with
        // this panel.
        choice = Choice.CANCEL;
        // The dialog is hidden, not disposed. If the caller showed it as modal, its
        // setVisible(true) call returns at this point.
        theParentDialog.setVisible(false);
    }

    /**
     * When the user clicks the "Save and Exit" button.
     */
    private void onSaveAndExit()
    {
        // On failure saveAndValidate has already shown a message and the dialog stays open. The
        // header note has already been stored in workingCopy, even though validation failed.
        if(saveAndValidate())
        {
            // The copy-back happens only after validation, so the original receives parsed ranges
            // and an ordered date pair.
            originalParameters.copy(workingCopy);
            choice = Choice.SAVE_AND_VALIDATE;
            theParentDialog.setVisible(false);
        }
    }

    /**
     * Same as onSaveAndExit except for the recorded choice, which tells the caller to start the
     * upload.
     */
    private void onUpload()
    {
        if(saveAndValidate())
        {
            // Copy before hiding, so the caller sees the committed values as soon as it resumes.
            originalParameters.copy(workingCopy);
            choice = Choice.UPLOAD;
            theParentDialog.setVisible(false);
        }
    }

    /**
     * false selects the end date in displayDateTimeDialog.
     */
    private void onSelectEndDate()
    {
        displayDateTimeDialog(false, "Select End Date");
    }

    /**
     * true selects the start date in displayDateTimeDialog.
     */
    private void onSelectStartDate()
    {
        displayDateTimeDialog(true, "Select Start Date");
    }

    /**
     * Stores the header comment and validates the selected upload range,
     * storing the sample number or address range in the working copy.
     * @return true if the range is valid
     */
    private boolean saveAndValidate()
    {
        // Set the stored upload note from the text of whatever's been typed in there so far.
        workingCopy.uploadNote = editCommentsForHeader.getText();

        // Depending on which radio button has been selected, the upload range may be bad.
        if(UploadParameters.Range.UPLOAD_BY_DATE_RANGE == workingCopy.range)
        {
            // Both dates are turned into GMT seconds by the math helper before they are compared.
            long start, end;
            start = MikesMathFunctions.findSecondsGMT(workingCopy.startDate);
            end = MikesMathFunctions.findSecondsGMT(workingCopy.endDate);
            String error = "Start date must be before end date.";
            // Only a strictly earlier end fails, so identical start and end dates pass.
            if(end < start)
            {
                JOptionPane.showMessageDialog(this, error, "Error Validating Data", JOptionPane.PLAIN_MESSAGE);
                return false;
            }
        } // if (UPLOAD_BY_DATE_RANGE == workingCopy.range)
        else if(UploadParameters.Range.UPLOAD_ALL_DATA == workingCopy.range)
        {
            // Does nothing. Always okay to get ALL_DATA.
        }
        else
        {
            // The sample number and address branches share this parsing; the range decides at the
            // end which pair is stored.
            String startEdit, endEdit;
            startEdit = textEditStart.getText();
            endEdit = textEditEnd.getText();

            // These initial values are never used: each parse either assigns the variable or
            // returns false first.
            long start = Long.MAX_VALUE;
            long end = Long.MIN_VALUE;
            String error;
            try
            {
                // Long.parseLong does not trim, so " 5" and an empty field both throw
                // NumberFormatException. A leading minus sign is accepted, so "-3" parses as a
                // negative value.
                start = Long.parseLong(startEdit);
            } //try
            catch(NumberFormatException exc)
            {
                error = "Start must be a number.";
                JOptionPane.showMessageDialog(this, error, "Error Validating Data", JOptionPane.PLAIN_MESSAGE);
                return false;
            } //catch(NumberFormatException exc)

            // The end value is parsed only after the start succeeded, so the user sees one error
            // message at a time.
            try
            {
                end = Long.parseLong(endEdit);
            } //try
            catch(NumberFormatException exc)
            {
                error = "End must be a number.";
                JOptionPane.showMessageDialog(this, error, "Error Validating Data", JOptionPane.PLAIN_MESSAGE);
                return false;
            } //catch(NumberFormatException exc)

            // Equal values pass. For example start 5 with end 5 is stored, while start 7 with end
            // 3 shows this error.
            if(end < start)
            {
                error = "Start must be less than end.";
                JOptionPane.showMessageDialog(this, error, "Error Validating Data", JOptionPane.PLAIN_MESSAGE);
                return false;
            } //if(end < start)

            // Only the pair matching the active range is written; the other pair keeps its earlier
            // values.
            if(UploadParameters.Range.UPLOAD_BY_SAMPLE_NUMBER_RANGE == workingCopy.range)
            {
                workingCopy.startSampleNumber = start;
                workingCopy.endSampleNumber = end;
            }
            else
            {
                workingCopy.startAddress = start;
                workingCopy.endAddress = end;
            }

        } // else // if (UPLOAD_BY_DATE_RANGE == workingCopy.range)

        // Reached for all-data, for a valid date range, and after a numeric range has been stored.
        return true;
    }

    /**
     * Shows a calendar dialog for the start or end date and stores
     * the date the user selected.
     */
    private void displayDateTimeDialog(boolean start, String title)
    {
        Date date;

        // The calendar opens on the currently stored date for whichever end of the range is being
        // edited.
        date = start ? workingCopy.startDate : workingCopy.endDate;

        // DEFAULT_MODALITY_TYPE is application-modal, so setVisible(true) below blocks until the
        // calendar dialog is hidden.
        JDialog dialog = new JDialog(theParentDialog, title, Dialog.DEFAULT_MODALITY_TYPE);
        // Closing the window only hides it, so execution still reaches the check of userSelectedOK
        // below.
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        // The calendar control receives the dialog and becomes its whole content pane. It exposes
        // userSelectedOK and selectedDate for use after the dialog closes.
        final MikesCalendarControl mcc = new MikesCalendarControl(date, dialog);
        dialog.setContentPane(mcc);

        dialog.setResizable(false);
        // pack sizes the dialog before setLocationRelativeTo, which needs that size to center the
        // dialog over this panel.
        dialog.pack();

        dialog.setIconImage(Res.getImage(Res.SBELOGO_TITLE_BARS));

        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        // Set the start and end dates with the result, then place them into the display
        if(mcc.userSelectedOK)
        {
            // Only one date is replaced per call. Start and end order is checked later, in
            // saveAndValidate, not here.
            if(start)
            {
                workingCopy.startDate = mcc.selectedDate;
                String startDate;
                startDate = displayDateFormat.format(workingCopy.startDate);
                displayStartDate.setText(startDate);
            }
            else
            {
                // The label is refreshed from workingCopy after the assignment, so the display
                // matches what a commit would copy back.
                workingCopy.endDate = mcc.selectedDate;
                String endDate;
                endDate = displayDateFormat.format(workingCopy.endDate);
                displayEndDate.setText(endDate);
            }
        }

    }

}
