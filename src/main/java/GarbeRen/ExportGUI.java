/*
 * Lets the user pick an upload file, an output path without extension, an export type and that
 * type's options, all loaded first from the kept export settings. Export writes the controls back
 * into those settings and saves them, asks before overwriting outputs that already exist, and then
 * starts an Export. The Export reports through the DataConversionListener methods, which post
 * progress to the Swing thread. The running export is kept in export for the Abort button, and it
 * is also put in the shared abortable list so the main window's Abort stops it too. Changing the
 * type refills the date formats and enables only the options that type uses.
 */
package GarbeRen;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Exports an upload file to a CSV, CNV or ZIP file, with the settings kept in the program
 * settings.
 */
public class ExportGUI extends JPanel implements ActionListener, DataConversionListener {

    private static final String COMMAND_BROWSE_UPLOAD = "browse upload";
    private static final String COMMAND_BROWSE_EXPORT = "browse export";
    private static final String COMMAND_TYPE = "type";
    private static final String COMMAND_EXPORT = "export";
    private static final String COMMAND_ABORT = "abort";
    private static final String COMMAND_CLOSE = "close";

    /**
     * The combo's index is stored as the export type as it stands, so this order must match the
     * typeCSV, typeCNV and typeZIP values of ExportSettings.
     */
    private static final String[] TYPES = {"CSV (spreadsheet)", "CNV (SBE Data Processing)", "ZIP (compressed upload file)"};
    /**
     * A position in this list is added to DATE_FORMAT_yyyy_mm_dd to give the stored date format;
     * for CNV the base is DATE_FORMAT_SECONDS_SINCE_Y2K.
     */
    private static final String[] CSV_DATE_FORMATS = {"yyyy-mm-dd", "dd-MMM-yyyy", "mm/dd/yyyy", "dd/mm/yyyy"};
    private static final String[] CNV_DATE_FORMATS = {"Seconds since 1-Jan-2000", "Julian days"};

    ProgramSettings programSettings;
    JDialog parentDialog;
    AbortableOperationsList abortableOperations;
    /**
     * The most recently started export, or null before the first one; Abort reaches only this one.
     */
    Export export = null;

    JTextField textUploadFile = new JTextField(36);
    JTextField textExportPath = new JTextField(36);
    JComboBox<String> comboType = new JComboBox<String>(TYPES);
    JComboBox<String> comboDateFormat = new JComboBox<String>();
    JCheckBox checkResetJulianDays = new JCheckBox("Reset Julian days");
    JCheckBox checkSampleNumber = new JCheckBox("Output sample number");
    JCheckBox checkHeader = new JCheckBox("Informational header");
    JCheckBox checkRawData = new JCheckBox("Raw data");
    JCheckBox checkSplit = new JCheckBox("Split into parts");
    JProgressBar progressBar = new JProgressBar(0, 100);
    JLabel labelStatus = new JLabel(" ");

    public ExportGUI(ProgramSettings ps, JDialog dialog, AbortableOperationsList operations) {
        super(new BorderLayout());
        programSettings = ps;
        parentDialog = dialog;
        abortableOperations = operations;

        ExportSettings es = ps.getExportSettings();
        String[] lastUploads = ps.getLastUploadFiles();
        // The last entry of the upload history, used when the kept upload path is empty.
        String lastUpload = lastUploads[lastUploads.length - 1];
        // The kept upload path wins when it is non-empty; when it is empty, the last upload is
        // used, unless that entry is NOT_SET, in which case the empty path stays.
        textUploadFile.setText(es.uploadPath.length() > 0 || ParseReply.NOT_SET.equals(lastUpload) ? es.uploadPath : lastUpload);
        textExportPath.setText(es.exportPath);
        // The type is set before the listener is added at 311, so no type event fires here; that
        // is why fillDateFormats is called directly next.
        comboType.setSelectedIndex(es.getExportType());
        fillDateFormats();
        if (comboDateFormat.getItemCount() > 0) {
            // Turns the stored format back into a list position. For example, CNV stored as
            // DATE_FORMAT_SECONDS_SINCE_Y2K + 1 selects item 1, Julian days. CSV values above 3
            // are capped at the last CSV format, and CNV values below the base are raised to 0.
            comboDateFormat.setSelectedIndex(es.getExportType() == ExportSettings.typeCNV
                    ? Math.max(0, es.getDateFormat() - ExportSettings.DATE_FORMAT_SECONDS_SINCE_Y2K)
                    : Math.min(es.getDateFormat(), CSV_DATE_FORMATS.length - 1));
        }
        checkResetJulianDays.setSelected(es.resetJulianDays);
        checkSampleNumber.setSelected(es.outputSampleNumber);
        checkHeader.setSelected(es.outputInformationalHeader);
        checkRawData.setSelected(es.outputRawData);
        checkSplit.setSelected(es.splitFileIntoParts);
        comboType.setActionCommand(COMMAND_TYPE);
        comboType.addActionListener(this);

        JPanel form = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;
        addRow(form, c, 0, new JLabel("Upload file:"), textUploadFile, browseButton(COMMAND_BROWSE_UPLOAD));
        addRow(form, c, 1, new JLabel("Output path (no extension):"), textExportPath, browseButton(COMMAND_BROWSE_EXPORT));
        addRow(form, c, 2, new JLabel("Type:"), comboType, null);
        addRow(form, c, 3, new JLabel("Date format:"), comboDateFormat, checkResetJulianDays);
        addRow(form, c, 4, checkSampleNumber, checkHeader, null);
        addRow(form, c, 5, checkRawData, checkSplit, null);
        addRow(form, c, 6, new JLabel("Progress:"), progressBar, null);
        addRow(form, c, 7, new JLabel("Status:"), labelStatus, null);

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(toolBarButton("Export", COMMAND_EXPORT, "Export the upload file", "Export table.png"));
        toolBar.add(toolBarButton("Abort", COMMAND_ABORT, "Stop the export", "Terminate.png"));
        toolBar.addSeparator();
        toolBar.add(toolBarButton("Close", COMMAND_CLOSE, "Close this window", "Close.png"));

        add(form, BorderLayout.CENTER);
        add(toolBar, BorderLayout.PAGE_END);
        // Sets which controls are enabled for the starting type; after this, only type events
        // update them.
        enableForType();
    }

    private JButton browseButton(String command) {
        JButton b = new JButton("Browse...");
        b.setActionCommand(command);
        b.addActionListener(this);
        return b;
    }

    private JButton toolBarButton(String label, String command, String toolTip, String icon) {
        ButtonWithLabel b = new ButtonWithLabel(label, command, toolTip,
                "normal/32x32/" + icon, "disabled/32x32/" + icon, "hot/32x32/" + icon);
        b.addActionListener(this);
        return b;
    }

    private void addRow(JPanel form, GridBagConstraints c, int row, java.awt.Component a,
            java.awt.Component b, java.awt.Component d) {
        c.gridy = row;
        c.gridx = 0;
        form.add(a, c);
        c.gridx = 1;
        form.add(b, c);
        if (null != d) {
            c.gridx = 2;
            form.add(d, c);
        }
    }

    /** The date formats that the chosen type takes. */
    private void fillDateFormats() {
        // ZIP leaves the list empty, so the selected index becomes -1, which saveSettings turns
        // into offset 0.
        comboDateFormat.removeAllItems();
        String[] formats = (comboType.getSelectedIndex() == ExportSettings.typeCNV) ? CNV_DATE_FORMATS
                : (comboType.getSelectedIndex() == ExportSettings.typeCSV) ? CSV_DATE_FORMATS : new String[0];
        for (String f : formats) {
            comboDateFormat.addItem(f);
        }
        if (comboType.getSelectedIndex() == ExportSettings.typeCNV) {
            // A type change to CNV defaults to Julian days; during construction the saved choice
            // then overrides this.
            comboDateFormat.setSelectedIndex(CNV_DATE_FORMATS.length - 1);
        }
    }

    private void enableForType() {
        int type = comboType.getSelectedIndex();
        // ZIP uses no date format, sample number or raw data option; Reset Julian days is
        // CNV-only; the header and splitting into parts are CSV-only.
        comboDateFormat.setEnabled(type != ExportSettings.typeZIP);
        checkResetJulianDays.setEnabled(type == ExportSettings.typeCNV);
        checkSampleNumber.setEnabled(type != ExportSettings.typeZIP);
        checkHeader.setEnabled(type == ExportSettings.typeCSV);
        checkRawData.setEnabled(type != ExportSettings.typeZIP);
        checkSplit.setEnabled(type == ExportSettings.typeCSV);
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (COMMAND_TYPE.equals(command)) {
            fillDateFormats();
            enableForType();
        } else if (COMMAND_BROWSE_UPLOAD.equals(command)) {
            JFileChooser fc = new JFileChooser(programSettings.getLastUploadDirectory());
            fc.addChoosableFileFilter(new FileOperations.ExtensionFilter("xml", "XML files"));
            if (JFileChooser.APPROVE_OPTION == fc.showOpenDialog(this)) {
                textUploadFile.setText(fc.getSelectedFile().getPath());
            }
        } else if (COMMAND_BROWSE_EXPORT.equals(command)) {
            JFileChooser fc = new JFileChooser(new File(textUploadFile.getText()).getParent());
            if (JFileChooser.APPROVE_OPTION == fc.showSaveDialog(this)) {
                // The field holds a path without extension, so a chosen name ending in .csv, .cnv
                // or .zip loses it; the match is case-sensitive, so ".CSV" stays.
                textExportPath.setText(fc.getSelectedFile().getPath().replaceAll("\\.(csv|cnv|zip)$", ""));
            }
        } else if (COMMAND_EXPORT.equals(command)) {
            // The settings are saved before the overwrite question, so they are kept even if the
            // user then declines.
            ExportSettings es = saveSettings();
            StringBuffer existing = filesToOverwrite(es);
            // The export starts when no output file exists yet, or when the overwrite warning
            // returns true.
            if (existing.length() == 0 || OverwriteOutputFileWarning.displayDialog(existing, parentDialog)) {
                startExport(es);
            }
        } else if (COMMAND_ABORT.equals(command)) {
            if (null != export) {
                export.Abort();
            }
        } else if (COMMAND_CLOSE.equals(command)) {
            parentDialog.setVisible(false);
        }
    }

    /** Puts the controls into the kept export settings, saves them and returns a copy to run. */
    ExportSettings saveSettings() {
        ExportSettings es = programSettings.getExportSettings();
        es.uploadPath = textUploadFile.getText().trim();
        es.exportPath = textExportPath.getText().trim();
        es.setExportType(comboType.getSelectedIndex());
        // Type base plus list position. For example, CSV with dd-MMM-yyyy selected gives
        // DATE_FORMAT_yyyy_mm_dd + 1. With ZIP the index is -1 and is raised to 0.
        es.setDateFormat((es.getExportType() == ExportSettings.typeCNV ? ExportSettings.DATE_FORMAT_SECONDS_SINCE_Y2K : ExportSettings.DATE_FORMAT_yyyy_mm_dd)
                + Math.max(0, comboDateFormat.getSelectedIndex()));
        es.resetJulianDays = checkResetJulianDays.isSelected();
        es.outputSampleNumber = checkSampleNumber.isSelected();
        es.outputInformationalHeader = checkHeader.isSelected();
        es.outputRawData = checkRawData.isSelected();
        es.splitFileIntoParts = checkSplit.isSelected();
        es.softwareVersion = programSettings.getProgramVersion();
        programSettings.saveSettings();
        // The export runs on its own ExportSettings built from es, and that is what the overwrite
        // check and startExport use.
        return new ExportSettings(es);
    }

    /** The output files that exist already, one a line. */
    static StringBuffer filesToOverwrite(ExportSettings es) {
        StringBuffer list = new StringBuffer();
        // Only a CSV export with Split into parts set writes several files; every other case has
        // one output path with its type's extension.
        boolean split = es.getExportType() == ExportSettings.typeCSV && es.splitFileIntoParts;
        String path = split ? es.getExportPathWithoutExtension() + ".csv" : es.getExportPathWithExtension();
        // Without splitting, at most the one existing path is listed. With splitting, base.csv is
        // checked, then the part names 1, 2, and so on, and the loop stops at the first name that
        // does not exist. If base.csv itself is missing, no part is checked.
        for (int part = 1; new File(path).exists(); part++) {
            list.append(path).append(System.getProperty("line.separator"));
            if (!split) {
                break;
            }
            path = Export.makeSplitCSV_FileName(es.getExportPathWithoutExtension(), part);
        }
        return list;
    }

    void startExport(ExportSettings es) {
        progressBar.setValue(0);
        // This panel is passed twice to Export, once for each of the two interfaces it implements.
        export = new Export(es, this, this);
        // Registering the export in the shared list lets the main window's Abort stop it as well.
        abortableOperations.add(export);
        // A false return means the conversion did not start; the progress bar stays at 0.
        if (!export.startConversion()) {
            labelStatus.setText("Export failed to start");
        }
    }

    //////////////////// DataConversionListener, called off the Swing thread

    private void show(final int percent, final String status) {
        // Callers run off the Swing thread, so the updates are posted to it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // A negative percent leaves the bar unchanged, and a null status leaves the label
                // unchanged.
                if (percent >= 0) {
                    progressBar.setValue(percent);
                }
                if (null != status) {
                    labelStatus.setText(status);
                }
            }
        });
    }

    public void ConversionStarted(String message) {
        show(0, "Exporting " + message);
    }

    public void SampleConverted(double sampleNumber, double timeSec, double rratio, double convertedTemp,
            Date displayTime, int percentComplete) {
        // Only the percentage is shown; the per-sample values are not used here.
        show(percentComplete, null);
    }

    public void ConversionComplete(Boolean success) {
        // On failure, -1 leaves the bar where the export stopped.
        show(success ? 100 : -1, success ? "Export finished" : "Export failed");
    }
}
