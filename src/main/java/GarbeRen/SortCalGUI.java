/*
 * Builds a Swing panel for choosing upload data files and calibration-bath summary files,
 * optionally entering a clock offset, and starting a sort through a CalSorter. Upload paths come
 * from the saved settings and from a file chooser. Summary files are listed from the chosen bath's
 * folder, filtered by name and by an age in days taken from SortOptions. When Sort is pressed, the
 * offset is set or cleared first, then the selected paths are handed over, then sortCalibrations
 * runs. Progress and completion callbacks update a status label and are forwarded to the listener
 * given at construction; completion also saves the chosen bath to the settings.
 */
package GarbeRen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;

/**
 * 
 * GUI providing the ability to sort calibrations, using the CalSorter class.
 */
public class SortCalGUI extends JPanel implements ActionListener, CalSortListener
{
	
	JLabel lblUploadFiles, lblSummaryFiles, lblSelectCalBath, lblStatus, lblSBE56Time,
		lblCalBathTime, lblYear, lblMonth, lblDay, lblHour, lblMinute, lblSecond;
	
	JTextField txt56Year, txt56Month, txt56Day, txt56Hour, txt56Minute, txt56Second,
		txtCalYear, txtCalMonth, txtCalDay, txtCalHour, txtCalMinute, txtCalSecond;
	
	JPanel adjustPanel;
	
	JCheckBox chkCorrect;
	
	JList lstUploadFiles, lstSummaryFiles;
	
	JScrollPane scrlUploadFiles, scrlSummaryFiles;
	
	/**
	 * Backing models for the two lists; uploadModel holds only display names, while the full paths
	 * live in loadedUploadFiles.
	 */
	DefaultListModel uploadModel = new DefaultListModel(), summaryModel = new DefaultListModel();
	
	JComboBox cboCalBaths;
	
	ButtonWithLabel btnSort, btnAdd;
	
	JDialog parentFrame;
	
	ProgramSettings programSettings;
	
	JProgressBar sortBar;
	
	CalSorter cs;
	
	boolean sortEnabled = true;
	
	/**
	 * Full path of every upload file shown, kept in the same order as uploadModel so that a
	 * selected list index in sortCalibration finds its path here.
	 */
	ArrayList<String> loadedUploadFiles = new ArrayList<String>();
	
	int numberOfAddedFiles = 0;
	
	CalSortListener calSortListener;
        SortOptions sortOptions;
	
	/**
	 * Every field is assigned before initComponents runs, because building the components reads
	 * programSettings and, through the bath combo's selection event, sortOptions.
	 */
	public SortCalGUI(ProgramSettings ps, JDialog jf, CalSortListener csl, SortOptions options)
	{
		this.programSettings = ps;
		this.parentFrame = jf;
		this.calSortListener = csl;
		this.sortOptions = options;
		// The CalSorter gets this panel and the same SortOptions object that the summary-file age
		// filter reads.
		this.cs = new CalSorter(this, options);
		this.setLayout(new GridBagLayout());
		initComponents();
	}
	
	private void initComponents()
	{
		GridBagConstraints c = new GridBagConstraints();
		lblUploadFiles = new JLabel("Upload Data Files");
		lblSummaryFiles = new JLabel("Calibration Summary Files");
		btnAdd = new ButtonWithLabel("Add file...",
				"Add file...",
				"Add",
				images.Res.ADD_32X32_NORMAL,
				images.Res.ADD_32X32_DISABLED,
				images.Res.ADD_32X32_HOT);
		btnAdd.addActionListener(this);
		lblSelectCalBath = new JLabel("Cal Bath:");
		lblStatus = new JLabel("Waiting to sort");
		String[] uploadedFiles = programSettings.getLastUploadFiles();
		String[] splitFile;
		for (int i = 0; i < uploadedFiles.length; i++)
		{
			if (!uploadedFiles[i].equals(ParseReply.NOT_SET))
			{
				loadedUploadFiles.add(uploadedFiles[i]);
				// Only the part after the last backslash is displayed, e.g. C:\data\run1.xml shows
				// as run1.xml; a path with no backslash is shown whole.
				splitFile = uploadedFiles[i].split("\\\\");
				uploadModel.addElement(splitFile[splitFile.length - 1]);
			}
		}
		lstUploadFiles = new JList(uploadModel);
		lstUploadFiles.setBackground(Color.LIGHT_GRAY);
		// Both lists allow several separate ranges to be selected, so one sort can take many
		// uploads and many summaries.
		lstUploadFiles.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		lstUploadFiles.setVisibleRowCount(-1);
		lstSummaryFiles = new JList(summaryModel);
		lstSummaryFiles.setBackground(Color.LIGHT_GRAY);
		lstSummaryFiles.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		lstSummaryFiles.setVisibleRowCount(-1);
		scrlUploadFiles = new JScrollPane(lstUploadFiles);
        scrlUploadFiles.setPreferredSize(new Dimension(200, 200));
        scrlSummaryFiles = new JScrollPane(lstSummaryFiles);
        scrlSummaryFiles.setPreferredSize(new Dimension(200, 200));
        cboCalBaths = new JComboBox();
        cboCalBaths.setActionCommand("bathselected");
        // The listener is attached before loadBathCombo, so adding the first item to the empty
        // combo selects it and runs the bathselected branch during construction.
        cboCalBaths.addActionListener(this);
        loadBathCombo();
        btnSort = new ButtonWithLabel("Sort",
				"Sort",
				"Sort",
				images.Res.SORTING_1_9_32X32_NORMAL,
				images.Res.SORTING_1_9_32X32_DISABLED,
				images.Res.SORTING_1_9_32X32_HOT);
        btnSort.addActionListener(this);
        chkCorrect = new JCheckBox("Correct for incorrectly set time in SBE 56");
        adjustPanel = new JPanel();
        adjustPanel.setLayout(new GridBagLayout());
        lblSBE56Time = new JLabel("SBE 56 time at one cal point:");
        lblCalBathTime = new JLabel("Cal Bath time at same cal point:");
        lblYear = new JLabel("Year");
        lblMonth = new JLabel("Month");
        lblDay = new JLabel("Day");
        lblHour = new JLabel("Hour");
        lblMinute = new JLabel("Minute");
        lblSecond = new JLabel("Second");
        txt56Year = new JTextField(4);
        txt56Month = new JTextField(2);
        txt56Day = new JTextField(2);
        txt56Hour = new JTextField(2);
        txt56Minute = new JTextField(2);
        txt56Second = new JTextField(2);
        txtCalYear = new JTextField(4);
        txtCalMonth = new JTextField(2);
        txtCalDay = new JTextField(2);
        txtCalHour = new JTextField(2);
        txtCalMinute = new JTextField(2);
        txtCalSecond = new JTextField(2);
        // One GridBagConstraints object is reused for every cell, so each value set here stays in
        // force for later adds until it is set again.
        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets(1,1,1,1);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.NONE;
        // adjustPanel grid: row 0 holds the unit headings in columns 1 to 6; rows 1 and 2 each
        // hold a row label in column 0 and six fields under the matching headings.
        adjustPanel.add(lblYear, c);
        c.gridx = 2;
        adjustPanel.add(lblMonth, c);
        c.gridx = 3;
        adjustPanel.add(lblDay, c);
        c.gridx = 4;
        adjustPanel.add(lblHour, c);
        c.gridx = 5;
        adjustPanel.add(lblMinute, c);
        c.gridx = 6;
        adjustPanel.add(lblSecond, c);
        c.gridx = 0;
        c.gridy = 1;
        adjustPanel.add(lblSBE56Time, c);
        c.gridx = 1;
        adjustPanel.add(txt56Year, c);
        c.gridx = 2;
        adjustPanel.add(txt56Month, c);
        c.gridx = 3;
        adjustPanel.add(txt56Day, c);
        c.gridx = 4;
        adjustPanel.add(txt56Hour, c);
        c.gridx = 5;
        adjustPanel.add(txt56Minute, c);
        c.gridx = 6;
        adjustPanel.add(txt56Second, c);
        c.gridx = 0;
        c.gridy = 2;
        adjustPanel.add(lblCalBathTime, c);
        c.gridx = 1;
        adjustPanel.add(txtCalYear, c);
        c.gridx = 2;
        adjustPanel.add(txtCalMonth, c);
        c.gridx = 3;
        adjustPanel.add(txtCalDay, c);
        c.gridx = 4;
        adjustPanel.add(txtCalHour, c);
        c.gridx = 5;
        adjustPanel.add(txtCalMinute, c);
        c.gridx = 6;
        adjustPanel.add(txtCalSecond, c);
        
        // Main grid: uploads go in column 0, summaries and the bath chooser in columns 1 and 2,
        // and rows 3 to 6 span all three columns.
        c.gridx = 0;
        c.gridy = 0;
        this.add(lblUploadFiles, c);
        c.gridx = 1;
        c.gridwidth = 2;
        this.add(lblSummaryFiles, c);
        c.gridx = 0;
        c.gridy = 1;
        // gridwidth goes back to 1 here; otherwise the Add button and bath label would take the
        // width of 2 set for the summary heading.
        c.gridwidth = 1;
        this.add(btnAdd, c);
        c.gridx = 1;
        this.add(lblSelectCalBath, c);
        c.gridx = 2;
        this.add(cboCalBaths, c);
        c.gridx = 0;
        c.gridy = 2;
        this.add(scrlUploadFiles, c);
        c.gridx = 1;
        c.gridwidth = 2;
        this.add(scrlSummaryFiles, c);
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 3;
        this.add(chkCorrect, c);
        c.gridy = 4;
        this.add(adjustPanel, c);
        c.gridy = 5;
        this.add(btnSort, c);
        c.gridy = 6;
        this.add(lblStatus, c);
	}

	/**
	 * Dispatches on the action command. The button commands match the text passed to their
	 * ButtonWithLabel constructors, and the combo uses the bathselected command set in
	 * initComponents.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals("Add file..."))
		{
			JFileChooser fc = new JFileChooser(programSettings.getLastUploadDirectory());
			fc.setFileFilter(new FileFilter()
			{
				@Override
				public boolean accept(File f)
				{
					String name = f.getName().toLowerCase();
					// Directories are accepted so the user can move through folders, and file
					// names are matched on .xml without regard to case.
					return name.endsWith(".xml") || f.isDirectory();
				}

				@Override
				public String getDescription()
				{
					return "XML files";
				}
			});
			int status = fc.showOpenDialog(null);
			if (status == JFileChooser.APPROVE_OPTION)
			{
				// The full path and the display name are appended together, which keeps
				// loadedUploadFiles and uploadModel index-aligned.
				loadedUploadFiles.add(fc.getSelectedFile().getPath());
				String[] splitFile = fc.getSelectedFile().getPath().split("\\\\");
				uploadModel.addElement(splitFile[splitFile.length - 1]);
				numberOfAddedFiles++;
			}
		}
		else if (actionCommand.equals("Sort"))
		{
			sortCalibration();
		}
		else if (actionCommand.equals("bathselected"))
		{
			JComboBox actionBox = (JComboBox) e.getSource();
			String selectedItem = (String) actionBox.getSelectedItem();
			// Choosing a bath reloads the summary list and replaces the previous bath's entries.
			loadSummaryFiles(selectedItem);
		}
		
	}
	
	/**
	 * Uploads are looked up by selected index in loadedUploadFiles, and summaries are joined to
	 * the bath folder path, with backslashes turned into forward slashes in both; e.g. bath path
	 * C:\cal\bathA and summary sum1 become C:/cal/bathA/sum1.
	 */
	private void sortCalibration()
	{
		ArrayList<String> selectedUploads = new ArrayList<String>();
		ArrayList<String> selectedSummaries = new ArrayList<String>();
		Object[] selectedItems = lstSummaryFiles.getSelectedValues();
		int[] selectedIndexes = lstUploadFiles.getSelectedIndices();
		String bathName = cboCalBaths.getSelectedItem().toString();
		for (int i = 0; i < selectedIndexes.length; i++)
		{
			selectedUploads.add(loadedUploadFiles.get(selectedIndexes[i]).replace("\\", "/"));
		}
		for (int i = 0; i < selectedItems.length; i++)
		{
			selectedSummaries.add(programSettings.getBathPath(bathName).replace("\\", "/")
					+ "/" + selectedItems[i].toString());
		}
		// The same CalSorter instance serves every sort, so the offset is either set or cleared
		// here before each run.
		if (chkCorrect.isSelected())
		{
			// The cal bath time less the SBE 56 time at the same cal point, field by field.
			cs.setOffset(difference(txtCalYear, txt56Year), difference(txtCalMonth, txt56Month),
					difference(txtCalDay, txt56Day), difference(txtCalHour, txt56Hour),
					difference(txtCalMinute, txt56Minute), difference(txtCalSecond, txt56Second));
		}
		else
		{
			cs.clearOffset();
		}
		cs.setDataFiles(selectedUploads);
		cs.setSummaryFiles(selectedSummaries);
		cs.sortCalibrations();
	}
	
	/**
	 * Trims both fields, parses them as ints and returns calibration minus SBE 56; e.g. hour 14
	 * against hour 12 gives 2, and 5 against 7 gives -2. A blank or non-numeric field throws
	 * NumberFormatException, which leaves sortCalibration before any files are passed on.
	 */
	private int difference(JTextField calField, JTextField sbe56Field)
	{
		return Integer.parseInt(calField.getText().trim()) - Integer.parseInt(sbe56Field.getText().trim());
	}
	
	/**
	 * Rebuilds the bath list with an empty first entry, followed by each bath name from the
	 * settings in settings order.
	 */
	private void loadBathCombo()
	{
		cboCalBaths.removeAllItems();
		cboCalBaths.addItem("");
		for (int i = 0; i < programSettings.getBathInfo().size(); i++)
		{
			BathInformation bathInfo = programSettings.getBathInfo().get(i);
			cboCalBaths.addItem(bathInfo.getBathName());
		}
	}
	
	/**
	 * Clears the list, then adds files in the bath folder whose names end with the bath name and
	 * whose last-modified time is after now minus getHowFarBackDialogs days; with 30, a file
	 * modified 31 days ago is left out. Nothing is listed when the bath path is empty or the
	 * folder does not exist.
	 */
	private void loadSummaryFiles(String calBath)
	{
		String bathPath = programSettings.getBathPath(calBath);
		summaryModel.clear();
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
                int howFarBack = sortOptions.getHowFarBackDialogs();
		// Calendar.add rolls over months and years, so 30 days back from early in a month lands
		// correctly in the previous month.
		cal.add(Calendar.DAY_OF_MONTH, - howFarBack);
		if (!bathPath.equals(""))
		{
			File folder = new File(bathPath);
			if (folder.exists())
			{
				java.io.FileFilter filter = new java.io.FileFilter()
				{
					public boolean accept(File file)
					{
						boolean returnValue = false;
						if (file.getName().endsWith(calBath))
						{
							returnValue = true;
						}
						return returnValue;
					}
				};
				File[] listOfFiles = folder.listFiles(filter);
				// The array is walked from its end, so files appear in the reverse of the order
				// listFiles returned.
				for (int i = listOfFiles.length - 1; i > -1; i--)
				{
					Calendar fileDate = Calendar.getInstance();
					fileDate.setTime(new Date(listOfFiles[i].lastModified()));
					if (fileDate.after(cal))
					{
						summaryModel.addElement(listOfFiles[i].getName());
					}
				}
			}
		}
	}
	
	/**
	 * Shows the outcome, forwards it to the listener given at construction, then records the
	 * selected bath as lastCalBath and saves the settings.
	 */
	public void sortComplete(boolean sortStatus)
	{
		if (sortStatus)
		{
			lblStatus.setText("Calibration sorted successfully");
		}
		else
		{
			lblStatus.setText("Error sorting calibration");
		}
		calSortListener.sortComplete(sortStatus);
		sortEnabled = true;
		programSettings.lastCalBath = cboCalBaths.getSelectedItem().toString();
		programSettings.saveSettings();
	}
	
	/**
	 * Each progress callback resets the status text and passes the percent and message through
	 * unchanged.
	 */
	public void sortProgress(int progressPercent, String progressMessage)
	{
		lblStatus.setText("Sorting calibration(s)");
		calSortListener.sortProgress(progressPercent, progressMessage);
	}

}
