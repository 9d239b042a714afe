/*
 * Builds a Swing form for plot settings (input file, X and Y axis variables, time format,
 * decimation, range and title) and lets its owner read and set each value. The constructor lays
 * out titled subpanels on a GridBagLayout grid using the small GridBagConstraints helpers. It then
 * tags the three buttons, three radio buttons, both check boxes and the X-axis combo box with
 * action command strings and routes them to the one ActionListener passed in. The file-name combo
 * box is filled and hooked to a listener separately, through initializeCombo. The enableFor
 * methods show or hide parts of the form to match the chosen X-axis variable and range mode.
 */
package ElvaBex;

import GarbeRen.ParseReply;

import images.Res;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * A JPanel whose controls are all private fields, reachable from outside only through the
 * accessors below.
 */
public class PlotSetupPanel extends javax.swing.JPanel {

    /**
     * Returns a fresh constraints object for cell (0,0) that stretches its component across the
     * width. Each call allocates a new instance, so the decimate and title sections can change
     * gridx, gridy, gridwidth or weightx on the result without affecting other components. The
     * time-format combo box and the not-applicable label both get this cell in panelTimeFormat, so
     * they overlap, and enableForTimeSelected decides which one shows.
     */
    GridBagConstraints axisComboGBC () {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0d;
        gbc.weighty = 1.0d;
        gbc.anchor = GridBagConstraints.BASELINE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.ipadx = 1;
        gbc.ipady = 1;
        return gbc;
    }

    /**
     * Column 0 of the range grid, one row per radio button. Its weightx of 2.0 matches the
     * text-box column, so spare width in the range panel is split evenly between these two
     * columns. For example, 100 spare pixels give 50 to each, while the label and calendar
     * columns, weighted 0, stay at their preferred widths.
     */
    GridBagConstraints rangeRadioButtonGBC(int gridy) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = gridy;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 2.0d;
        gbc.weighty = 1.0d;
        gbc.anchor = GridBagConstraints.BASELINE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.ipadx = 1;
        gbc.ipady = 1;
        return gbc;
    }

    /**
     * Column 1 of the range grid, for the Start and End labels. weightx 0 keeps the column at the
     * widest label's preferred width. Callers pass rows 1 and 2, so each label lines up with the
     * Time range and Sample number range radio buttons.
     */
    GridBagConstraints rangeLabelGBC(int y) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0d;
        gbc.weighty = 1.0d;
        gbc.anchor = GridBagConstraints.BASELINE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.ipadx = 1;
        gbc.ipady = 1;
        return gbc;
    }

    /**
     * Column 2, for the start and end text fields. Its 2.0 weight pairs with the radio column, so
     * these fields grow beyond their 120 by 20 preferred size as the panel widens.
     */
    GridBagConstraints rangeTextBoxGBC(int y) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 2.0d;
        gbc.weighty = 1.0d;
        gbc.anchor = GridBagConstraints.BASELINE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.ipadx = 1;
        gbc.ipady = 1;
        return gbc;
    }

    /**
     * Column 3, for the calendar buttons. Zero weight means they never widen, and because
     * GridBagLayout skips invisible components, the column collapses entirely when enableForRange
     * hides both buttons.
     */
    GridBagConstraints rangeCalendarButtonGBC(int y) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0d;
        gbc.weighty = 1.0d;
        gbc.anchor = GridBagConstraints.BASELINE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.ipadx = 1;
        gbc.ipady = 1;
        return gbc;
    }

    /**
     * Places a subpanel in one of the two top-level columns. Every half panel is weighted 1.0, so
     * columns 0 and 1 split extra width equally.
     */
    GridBagConstraints halfPanelGBC(int gridx, int gridy) {
        return panelGBC(gridx, gridy, 1, 1.0);
    }

    /**
     * Places a subpanel across both top-level columns starting at column 0. Its weight of 2.0
     * matches the combined weight of the two half-panel columns, so the columns keep their equal
     * split and full and half rows line up.
     */
    GridBagConstraints fullPanelGBC(int gridy) {
        return panelGBC(0, gridy, 2, 2.0d);
    }

    /**
     * Shared builder for top-level subpanel cells. fill BOTH lets each titled border stretch in
     * both directions. weighty 1.0 on every row means extra height is divided across the five
     * rows, 0 to 4, that initComponentsGBL uses; gridheight is always 1.
     */
    GridBagConstraints panelGBC(int gridx, int gridy, int gridwidth, double weightx) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = 1;
        gbc.weightx = weightx;
        gbc.weighty = 1.0d;
        gbc.anchor = GridBagConstraints.BASELINE;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.ipadx = 1;
        gbc.ipady = 1;
        return gbc;
    }


    /**
     * Creates new form PlotSetupPanel
     */
    PlotSetupPanel(java.awt.event.ActionListener listener) {
        // Must run first, because it creates the component fields that the lines below
        // dereference; reversing the order would throw a NullPointerException.
        initComponentsGBL();
        // With both minimum and preferred widths at 120 by 20, GridBagLayout will not shrink the
        // start and end fields below that size even when the panel is too narrow.
        textStart.setMinimumSize(new Dimension(120, 20));
        textEnd.setMinimumSize(new Dimension(120, 20));

        // Wires action commands and the shared listener. The file-name combo box is wired later by
        // initializeCombo, which the owner calls separately.
        initializeActionCommands(listener);
    }

    /**
     * Builds the panel's components using GridBagLayout.
     */
    @SuppressWarnings("unchecked")
    private void initComponentsGBL() {

        // The panel itself is a five-row, two-column grid. Each subpanel below gets its own
        // GridBagLayout and is filled first, then added to this panel at the end.
        setLayout(new GridBagLayout());

        panelInputFile = new javax.swing.JPanel();
        panelInputFile.setLayout(new GridBagLayout());
        panelInputFile.setBorder(javax.swing.BorderFactory.createTitledBorder("Input file"));

        // Starts empty; paths arrive through initializeCombo, addPath or setPath. All of these
        // store String items, which getPath and setPath cast back.
        comboFileName = new javax.swing.JComboBox();
        GridBagConstraints gbc;

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        // The file combo spans three columns with weight 2 so it takes the panel's spare width,
        // while the Browse button below sits in column 0 with zero weight.
        gbc.gridwidth = 3;
        gbc.gridheight = 1;
        gbc.weightx = 2.0d;
        gbc.weighty = 1.0d;
        gbc.anchor = GridBagConstraints.BASELINE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.ipadx = 1;
        gbc.ipady = 1;
        panelInputFile.add(comboFileName, gbc);

        buttonBrowse = new javax.swing.JButton();
        buttonBrowse.setText("Browse...");

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0d;
        gbc.weighty = 1.0d;
        gbc.anchor = GridBagConstraints.BASELINE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.ipadx = 1;
        gbc.ipady = 1;
        panelInputFile.add(buttonBrowse, gbc);

        panel_X_AxisVariable = new javax.swing.JPanel();
        panel_X_AxisVariable.setLayout(new GridBagLayout());
        panel_X_AxisVariable.setBorder(javax.swing.BorderFactory.createTitledBorder("X-axis variable"));

        combo_X_AxisVariable = new javax.swing.JComboBox();
        // Item order matters: setX_AxisVariable and getX_AxisVariable exchange indices into this
        // list, so 0 is Time and 1 is Sample number. Inserting an item would shift what callers'
        // indices mean.
        combo_X_AxisVariable.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Time", "Sample number"}));

        panel_X_AxisVariable.add(combo_X_AxisVariable, axisComboGBC());

        panel_Y_AxisVariable = new javax.swing.JPanel();
        panel_Y_AxisVariable.setLayout(new GridBagLayout());
        panel_Y_AxisVariable.setBorder(javax.swing.BorderFactory.createTitledBorder("Y-axis variable"));

        combo_Y_AxisVariable = new javax.swing.JComboBox();
        // Same index contract as the X axis: 0 is Temperature and 1 is Raw data, as read and
        // written by setY_AxisVariable and getY_AxisVariable.
        combo_Y_AxisVariable.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Temperature", "Raw data"}));

        panel_Y_AxisVariable.add(combo_Y_AxisVariable, axisComboGBC());

        panelTimeFormat = new javax.swing.JPanel();
        panelTimeFormat.setLayout(new GridBagLayout());
        panelTimeFormat.setBorder(javax.swing.BorderFactory.createTitledBorder("Time format"));

        comboDateTimeFormat = new javax.swing.JComboBox();
        // Items come from PlotSettings.formatDateTime, and setTimeFormat and getTimeFormat use
        // indices into that array, so the array's order defines what a stored index means.
        comboDateTimeFormat.setModel(new javax.swing.DefaultComboBoxModel(PlotSettings.formatDateTime));

        panelTimeFormat.add(comboDateTimeFormat, axisComboGBC());

        labelDateTimeFormatNotApplicable = new javax.swing.JLabel();
        labelDateTimeFormatNotApplicable.setText("Not applicable unless X-axis variable = Time");

        // Shares cell (0,0) with the combo box above; both stay visible and overlap until
        // enableForTimeSelected is first called.
        panelTimeFormat.add(labelDateTimeFormatNotApplicable, axisComboGBC());

        jpanelDecimate = new javax.swing.JPanel();
        jpanelDecimate.setLayout(new GridBagLayout());
        jpanelDecimate.setBorder(javax.swing.BorderFactory.createTitledBorder("Decimate Graph"));

        checkboxDecimateByFactor = new javax.swing.JCheckBox();
        checkboxDecimateByFactor.setText("Plot every n'th point where n = ");
        gbc = axisComboGBC();
        // The check box spans columns 0 to 2 and keeps weight 1, while the text field at column 3
        // gets weight 0. Extra width therefore goes to the check box side, and the field stays at
        // its preferred width, which, with no column count set, follows the length of its current
        // text.
        gbc.gridwidth = 3;
        jpanelDecimate.add(checkboxDecimateByFactor, gbc);

        textDecimateByFactor = new javax.swing.JTextField();
        textDecimateByFactor.setText("jTextField1");
        gbc = axisComboGBC();
        gbc.gridx = 3;
        gbc.weightx = 0.0;
        jpanelDecimate.add(textDecimateByFactor, gbc);

        panelRange = new javax.swing.JPanel();
        panelRange.setLayout(new GridBagLayout());
        panelRange.setBorder(javax.swing.BorderFactory.createTitledBorder("Range"));

        radioEntireFile = new javax.swing.JRadioButton();
        radioEntireFile.setText("Entire file");
        // Radio buttons occupy rows 0 to 2 of column 0. Entire file has row 0 to itself; the time
        // and sample rows share rows 1 and 2 with the start and end controls.
        panelRange.add(radioEntireFile, rangeRadioButtonGBC(0));

        radioTimeRange = new javax.swing.JRadioButton();
        radioTimeRange.setText("Time range");
        panelRange.add(radioTimeRange, rangeRadioButtonGBC(1));

        radioSampleNumberRange = new javax.swing.JRadioButton();
        radioSampleNumberRange.setText("Sample number range");
        panelRange.add(radioSampleNumberRange, rangeRadioButtonGBC(2));

        labelRangeStart = new javax.swing.JLabel();
        labelRangeStart.setText("Start:");
        panelRange.add(labelRangeStart, rangeLabelGBC(1));

        textStart = new javax.swing.JTextField();
        // This initial text is replaced in initializeActionCommands. The explicit minimum and
        // preferred sizes keep the field's width from tracking whatever text it holds.
        textStart.setText("MM/DD/YY  12:12:12  AM");
        textStart.setMinimumSize(new Dimension(120, 20));
        textStart.setPreferredSize(new Dimension(120, 20));

        panelRange.add(textStart, rangeTextBoxGBC(1));

        labelRangeEnd = new javax.swing.JLabel();
        labelRangeEnd.setText("End:");
        panelRange.add(labelRangeEnd, rangeLabelGBC(2));

        textEnd = new javax.swing.JTextField();
        textEnd.setText("MM/DD/YY  12:12:12 AM");
        textEnd.setMinimumSize(new Dimension(120, 20));
        textEnd.setPreferredSize(new Dimension(120, 20));

        panelRange.add(textEnd, rangeTextBoxGBC(2));

        buttonSelectStartDate = new javax.swing.JButton();
        // The dot text is swapped for a calendar icon by initializeActionCommands.
        buttonSelectStartDate.setText(".");

        panelRange.add(buttonSelectStartDate, rangeCalendarButtonGBC(1));

        buttonSelectEndDate = new javax.swing.JButton();
        buttonSelectEndDate.setText(".");

        panelRange.add(buttonSelectEndDate, rangeCalendarButtonGBC(2));

        panelTitle = new javax.swing.JPanel();
        panelTitle.setLayout(new GridBagLayout());
        panelTitle.setBorder(javax.swing.BorderFactory.createTitledBorder("Title"));

        textTitle = new javax.swing.JTextField();
        textTitle.setText("jTextField4");

        gbc = axisComboGBC();
        gbc.gridwidth = 3;
        panelTitle.add(textTitle, gbc);

        checkAppendFileNameToTitle = new javax.swing.JCheckBox();
        checkAppendFileNameToTitle.setText("Append file name to title");

        gbc = axisComboGBC();
        gbc.gridy = 1;
        gbc.gridwidth = 3;
        panelTitle.add(checkAppendFileNameToTitle, gbc);


        /////////////////////////////
        // Add the subpanels
        /////////////////////////////

        this.add(panelInputFile, fullPanelGBC(0));
        // Rows 1 and 2 pair an axis selector in column 0 with a related option panel in column 1;
        // rows 0, 3 and 4 span both columns.
        this.add(panel_X_AxisVariable, halfPanelGBC(0, 1));
        this.add(panelTimeFormat, halfPanelGBC(1, 1));
        this.add(panel_Y_AxisVariable, halfPanelGBC(0, 2));
        this.add(jpanelDecimate, halfPanelGBC(1, 2));
        this.add(panelRange, fullPanelGBC(3));
        this.add(panelTitle, fullPanelGBC(4));
    }

    /**
     * Builds the same kind of form with GroupLayout instead, sizing several components in fixed
     * pixels, such as a 504-pixel-wide file combo and a 124-pixel-high range panel. GroupLayout
     * requires every component to appear in both the horizontal and the vertical group.
     */
    private void initComponents() {
        panelInputFile = new javax.swing.JPanel();
        buttonBrowse = new javax.swing.JButton();
        comboFileName = new javax.swing.JComboBox();
        panel_X_AxisVariable = new javax.swing.JPanel();
        combo_X_AxisVariable = new javax.swing.JComboBox();
        panel_Y_AxisVariable = new javax.swing.JPanel();
        combo_Y_AxisVariable = new javax.swing.JComboBox();
        panelRange = new javax.swing.JPanel();
        radioEntireFile = new javax.swing.JRadioButton();
        radioTimeRange = new javax.swing.JRadioButton();
        radioSampleNumberRange = new javax.swing.JRadioButton();
        labelRangeStart = new javax.swing.JLabel();
        textStart = new javax.swing.JTextField();
        labelRangeEnd = new javax.swing.JLabel();
        textEnd = new javax.swing.JTextField();
        buttonSelectStartDate = new javax.swing.JButton();
        buttonSelectEndDate = new javax.swing.JButton();
        panelTitle = new javax.swing.JPanel();
        textTitle = new javax.swing.JTextField();
        checkAppendFileNameToTitle = new javax.swing.JCheckBox();
        jpanelDecimate = new javax.swing.JPanel();
        checkboxDecimateByFactor = new javax.swing.JCheckBox();
        textDecimateByFactor = new javax.swing.JTextField();

        panelInputFile.setBorder(javax.swing.BorderFactory.createTitledBorder("Input file"));

        buttonBrowse.setText("Browse...");

        // Each subpanel gets its own GroupLayout instance, because a GroupLayout may only lay out
        // the container it was constructed with.
        javax.swing.GroupLayout panelInputFileLayout = new javax.swing.GroupLayout(panelInputFile);
        panelInputFile.setLayout(panelInputFileLayout);
        panelInputFileLayout.setHorizontalGroup(
                panelInputFileLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panelInputFileLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(panelInputFileLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(comboFileName, javax.swing.GroupLayout.PREFERRED_SIZE, 504, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttonBrowse))
                                .addContainerGap(24, Short.MAX_VALUE))
        );
        panelInputFileLayout.setVerticalGroup(
                panelInputFileLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelInputFileLayout.createSequentialGroup()
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(comboFileName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(buttonBrowse))
        );

        panel_X_AxisVariable.setBorder(javax.swing.BorderFactory.createTitledBorder("X-axis variable"));

        combo_X_AxisVariable.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Time", "Sample number"}));

        javax.swing.GroupLayout panel_X_AxisVariableLayout = new javax.swing.GroupLayout(panel_X_AxisVariable);
        panel_X_AxisVariable.setLayout(panel_X_AxisVariableLayout);
        panel_X_AxisVariableLayout.setHorizontalGroup(
                panel_X_AxisVariableLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panel_X_AxisVariableLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(combo_X_AxisVariable, javax.swing.GroupLayout.PREFERRED_SIZE, 223, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        panel_X_AxisVariableLayout.setVerticalGroup(
                panel_X_AxisVariableLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panel_X_AxisVariableLayout.createSequentialGroup()
                                .addComponent(combo_X_AxisVariable, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        panel_Y_AxisVariable.setBorder(javax.swing.BorderFactory.createTitledBorder("Y-axis variable"));

        combo_Y_AxisVariable.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Temperature", "Raw data"}));

        javax.swing.GroupLayout panel_Y_AxisVariableLayout = new javax.swing.GroupLayout(panel_Y_AxisVariable);
        panel_Y_AxisVariable.setLayout(panel_Y_AxisVariableLayout);
        panel_Y_AxisVariableLayout.setHorizontalGroup(
                panel_Y_AxisVariableLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panel_Y_AxisVariableLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(combo_Y_AxisVariable, javax.swing.GroupLayout.PREFERRED_SIZE, 227, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(24, Short.MAX_VALUE))
        );
        panel_Y_AxisVariableLayout.setVerticalGroup(
                panel_Y_AxisVariableLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panel_Y_AxisVariableLayout.createSequentialGroup()
                                .addComponent(combo_Y_AxisVariable, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        panelRange.setBorder(javax.swing.BorderFactory.createTitledBorder("Range"));

        radioEntireFile.setText("Entire file");

        radioTimeRange.setText("Time range");

        radioSampleNumberRange.setText("Sample number range");

        labelRangeStart.setText("Start:");

        textStart.setText("MM/DD/YY  12:12:12  AM");
        textStart.setMinimumSize(new Dimension(120, 20));
        textStart.setPreferredSize(new Dimension(120, 20));

        labelRangeEnd.setText("End:");

        textEnd.setText("MM/DD/YY  12:12:12 AM");
        textEnd.setMinimumSize(new Dimension(120, 20));
        textEnd.setPreferredSize(new Dimension(120, 20));

        buttonSelectStartDate.setText(".");

        buttonSelectEndDate.setText(".");

        javax.swing.GroupLayout panelRangeLayout = new javax.swing.GroupLayout(panelRange);
        panelRange.setLayout(panelRangeLayout);
        // Horizontally, the range panel is a row of four column groups: radio buttons, labels,
        // text fields and calendar buttons. Entire file is placed parallel to that row so it
        // aligns at the left edge. The 88 and 34 pixel gaps may stretch up to Short.MAX_VALUE.
        panelRangeLayout.setHorizontalGroup(
                panelRangeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panelRangeLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(panelRangeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(panelRangeLayout.createSequentialGroup()
                                                .addGroup(panelRangeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(radioTimeRange)
                                                        .addComponent(radioSampleNumberRange))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 88, Short.MAX_VALUE)
                                                .addGroup(panelRangeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                                        .addComponent(labelRangeEnd, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(labelRangeStart, javax.swing.GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE))
                                                .addGap(18, 18, 18)
                                                .addGroup(panelRangeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(textEnd, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(textStart, javax.swing.GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 34, Short.MAX_VALUE)
                                                .addGroup(panelRangeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                        .addComponent(buttonSelectEndDate, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(buttonSelectStartDate, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                        .addComponent(radioEntireFile))
                                .addContainerGap())
        );
        // Vertically, Entire file sits alone on top. Two baseline-aligned rows follow, pairing
        // Time range with the start controls and Sample number range with the end controls,
        // separated by a fixed 18-pixel gap.
        panelRangeLayout.setVerticalGroup(
                panelRangeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panelRangeLayout.createSequentialGroup()
                                .addComponent(radioEntireFile)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(panelRangeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(radioTimeRange)
                                        .addComponent(buttonSelectStartDate)
                                        .addComponent(textStart, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(labelRangeStart))
                                .addGap(18, 18, 18)
                                .addGroup(panelRangeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(radioSampleNumberRange)
                                        .addComponent(buttonSelectEndDate)
                                        .addComponent(textEnd, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(labelRangeEnd))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        panelTitle.setBorder(javax.swing.BorderFactory.createTitledBorder("Title"));

        textTitle.setText("jTextField4");

        checkAppendFileNameToTitle.setText("Append file name to title");

        javax.swing.GroupLayout panelTitleLayout = new javax.swing.GroupLayout(panelTitle);
        panelTitle.setLayout(panelTitleLayout);
        panelTitleLayout.setHorizontalGroup(
                panelTitleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panelTitleLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(panelTitleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(checkAppendFileNameToTitle, javax.swing.GroupLayout.PREFERRED_SIZE, 162, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(textTitle, javax.swing.GroupLayout.DEFAULT_SIZE, 518, Short.MAX_VALUE))
                                .addContainerGap())
        );
        panelTitleLayout.setVerticalGroup(
                panelTitleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panelTitleLayout.createSequentialGroup()
                                .addComponent(textTitle, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE)
                                .addComponent(checkAppendFileNameToTitle))
        );

        jpanelDecimate.setBorder(javax.swing.BorderFactory.createTitledBorder("Decimate Graph"));

        checkboxDecimateByFactor.setText("Plot every n'th point where n = ");

        textDecimateByFactor.setText("jTextField1");

        javax.swing.GroupLayout jpanelDecimateLayout = new javax.swing.GroupLayout(jpanelDecimate);
        jpanelDecimate.setLayout(jpanelDecimateLayout);
        jpanelDecimateLayout.setHorizontalGroup(
                jpanelDecimateLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jpanelDecimateLayout.createSequentialGroup()
                                .addGap(17, 17, 17)
                                .addComponent(checkboxDecimateByFactor, javax.swing.GroupLayout.PREFERRED_SIZE, 188, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(textDecimateByFactor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(248, Short.MAX_VALUE))
        );
        jpanelDecimateLayout.setVerticalGroup(
                jpanelDecimateLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jpanelDecimateLayout.createSequentialGroup()
                                .addGroup(jpanelDecimateLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(checkboxDecimateByFactor)
                                        .addComponent(textDecimateByFactor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(15, Short.MAX_VALUE))
        );

        // The outer layout stacks the input file, the X and Y pair, range, title and decimate
        // panels from top to bottom. The input file panel is fixed at 89 pixels high and the range
        // panel at 124.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                                        .addComponent(panelTitle, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                                .addComponent(panel_X_AxisVariable, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(panel_Y_AxisVariable, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                        .addComponent(panelInputFile, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(panelRange, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addContainerGap(18, Short.MAX_VALUE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jpanelDecimate, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addContainerGap())))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(panelInputFile, javax.swing.GroupLayout.PREFERRED_SIZE, 89, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(panel_X_AxisVariable, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(panel_Y_AxisVariable, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(panelRange, javax.swing.GroupLayout.PREFERRED_SIZE, 124, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(panelTitle, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(11, 11, 11)
                                .addComponent(jpanelDecimate, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
    }

    /** Set up the actionCommand strings and add ActionListeners to all of the components that need an action command string
     *
     * @param listener - an ActionListener
     */
    private void initializeActionCommands( ActionListener listener ) {
        // This text is temporary: both fields, and the title, are cleared further down after the
        // listeners are attached.
        textStart.setText("12/12/12 12:12:12 PM");     // These don't effect default (preferred) size
        textEnd.setText("22/22/22 22:22:22 PM");

        // Every control wired here shares one listener, so that listener can tell sources apart
        // only by these command strings or by the event source. Renaming a string means changing
        // whatever code compares against it.
        buttonBrowse.setActionCommand("BROWSE");
        buttonBrowse.addActionListener(listener);
        buttonSelectStartDate.setActionCommand("SELECT_START_DATE");
        buttonSelectStartDate.addActionListener(listener);
        buttonSelectStartDate.setIcon(Res.getImageIcon(Res.CALENDAR_16X16_NORMAL, "."));
        buttonSelectStartDate.setDisabledIcon(Res.getImageIcon(Res.CALENDAR_16X16_DISABLED, "."));
        // Clearing the text leaves only the icon; Swing shows the disabled icon automatically
        // whenever the button is disabled.
        buttonSelectStartDate.setText("");
        //
        buttonSelectEndDate.setActionCommand("SELECT_END_DATE");
        buttonSelectEndDate.addActionListener(listener);
        buttonSelectEndDate.setIcon(Res.getImageIcon(Res.CALENDAR_16X16_NORMAL, "."));
        buttonSelectEndDate.setDisabledIcon(Res.getImageIcon(Res.CALENDAR_16X16_DISABLED, "."));
        buttonSelectEndDate.setText("");

        // Radio buttons fire ActionEvents on user clicks or doClick but not on setSelected, so
        // programmatic changes through setRange never reach this listener.
        radioEntireFile.setActionCommand("ENTIRE_FILE");
        radioEntireFile.addActionListener(listener);
        //
        radioTimeRange.setActionCommand("TIME_RANGE");
        radioTimeRange.addActionListener(listener);
        //
        radioSampleNumberRange.setActionCommand("SAMPLE_NUMBER_RANGE");
        radioSampleNumberRange.addActionListener(listener);

        // Registering before setting the command is harmless, because the command string is read
        // when each event fires, not when the listener is added.
        checkAppendFileNameToTitle.addActionListener(listener);
        checkAppendFileNameToTitle.setActionCommand("APPEND_FILE_NAME_TO_TITLE");

        textStart.setText("");
        textEnd.setText("");
        textTitle.setText("");

        // Group the radio buttons
        buttonGroupRange = new javax.swing.ButtonGroup();
        buttonGroupRange.add(radioEntireFile);
        buttonGroupRange.add(radioTimeRange);
        buttonGroupRange.add(radioSampleNumberRange);

        // Only the check box is wired. Edits in the decimate text field raise no event here, so
        // its value has to be read through getDecimateTextBox.
        checkboxDecimateByFactor.setActionCommand("CHECK_DECIMATE_GRAPH");
        checkboxDecimateByFactor.addActionListener(listener);

        // JComboBox fires its action event on programmatic selection too, so setX_AxisVariable
        // after construction also reaches the listener with X_AXIS_VARIABLE_CHANGED. The Y-axis
        // and time-format combo boxes get no listener in this class.
        combo_X_AxisVariable.setActionCommand("X_AXIS_VARIABLE_CHANGED");
        combo_X_AxisVariable.addActionListener(listener);
    } // initializeActionCommands()

        /**
         * Populates the file name combo box with the recently used paths and
         * registers the listener for combo box selection changes.
         *
         * @param listener listener for the combo box selection events
         * @param mru recently used paths; null and "Not Set" entries are skipped
         */
        public void initializeCombo(ActionListener listener, String[] mru) {
            // mru must be non-null, since its length is read before any check. Entries keep their
            // array order and duplicates are not removed. For example, {"a", null, "b"} adds a and
            // then b, and the first item added to the empty list becomes the selection.
            int length = mru.length;
            for (int i = 0; i < length; i++) {
                String path = mru[i];
                if (null != path && ! ParseReply.NOT_SET.equals(path)) {
                    addPath(path);
                }
            }
            // Attached only after the list is filled, so the selection made automatically when the
            // first path is added does not reach the listener.
            comboFileName.setActionCommand("COMBO_SELECTION_CHANGED");
            comboFileName.addActionListener(listener);
        } // initializeCombo()

    public void setPath(String path) {
            // Stays -1 unless an exact, case-sensitive String.equals match is found; with
            // duplicates, the first match wins.
            int foundAt = -1;

            // First find out which file name this corresponds to in the
            // combo box
            int size = comboFileName.getItemCount();
            // Linear search over the current items. The cast to String holds because every method
            // in this class that inserts items adds Strings.
            for (int index = 0; index < size; index++) {
                String curItem = (String) comboFileName.getItemAt(index);
                if (curItem.equals(path)) {
                    foundAt = index;
                    break;
                }
            }

            // Now set the selection or add it if it is not in the list
            if (foundAt > -1) {
                comboFileName.setSelectedIndex(foundAt);
                System.out.println("Setting selected index to " + foundAt);
            } else {
                // An unknown path goes to the top rather than the end. For example, items [a, b]
                // and setPath("c") give [c, a, b] with index 0 selected, whereas setPath("b")
                // selects index 1 without reordering. Once initializeCombo has run, the selection
                // in either branch fires the combo's listener with COMBO_SELECTION_CHANGED.
                comboFileName.insertItemAt(path, 0);
                comboFileName.setSelectedIndex(0);
            }

            // Diagnostic printout only. Any Throwable from these reads is caught and dropped, so
            // it cannot escape setPath after the selection has already been made.
            try {
                int selIndex = comboFileName.getSelectedIndex();
                System.out.println("Selected index is " + selIndex);
                Object o = comboFileName.getSelectedItem();
                System.out.println(o);
            } catch (Throwable t) {
            }
        } // setPath()

    public String getPath() {
            // Returns null when the list is empty or nothing is selected; the cast depends on
            // every item being a String.
            String path = (String) comboFileName.getSelectedItem();
            System.out.println(path);
            return path;
        } // getPath()

    public void addPath(String path) {
            // Appends at the end with no duplicate check. If the list was empty, the added path
            // becomes the selected item.
            comboFileName.addItem(path);
        } // addPath()

    // Range Radio Buttons
    public void setRange(int range) // 0 = entire file, 1 = time range, 2 = sample number range
    {
            // Values matching none of the three constants leave the current selection unchanged.
            // setSelected fires no ActionEvent, so the listener is not told; callers call
            // enableForRange themselves if the start and end controls should follow.
            switch (range) {
                case PlotSettings.PLOTRANGE_ALL:
                    radioEntireFile.setSelected(true);
                    break;
                case PlotSettings.PLOTRANGE_TIME:
                    radioTimeRange.setSelected(true);
                    break;
                case PlotSettings.PLOTRANGE_SAMPLENUMBER:
                    radioSampleNumberRange.setSelected(true);
                    break;
            }
        } // setRange()

    public void setRangeMin(String rangeMin) {
            // Stored as given with no parsing, so the field may hold a date-time or a sample
            // number depending on the range mode.
            textStart.setText(rangeMin);
        } // setRangeMin()

    public void setRangeMax(String rangeMax) {
            textEnd.setText(rangeMax);
        } // setRangeMax()

    String getRangeMin() {
            // Returns the raw text, which is empty after construction until setRangeMin or the
            // user fills it.
            return textStart.getText();
        }

    String getRangeMax() {
            return textEnd.getText();
        }

    void setX_AxisVariable(int index) {
            // Valid indices are 0 and 1, or -1 to clear; JComboBox throws IllegalArgumentException
            // for any other value. The change fires the listener registered in
            // initializeActionCommands.
            combo_X_AxisVariable.setSelectedIndex(index);
        }

    int getX_AxisVariable() {
            // Returns -1 only when nothing is selected; otherwise 0 for Time and 1 for Sample
            // number.
            return combo_X_AxisVariable.getSelectedIndex();
        }

    void setY_AxisVariable(int index) {
            // Same index rules as setX_AxisVariable, but no listener is attached to this combo
            // box, so nothing is notified.
            combo_Y_AxisVariable.setSelectedIndex(index);
        }

    int getY_AxisVariable() {
            return combo_Y_AxisVariable.getSelectedIndex();
        }

    void setTitle(String title) {
            textTitle.setText(title);
        }

    String getTitle() {
            return textTitle.getText();
        }

    Boolean getAppendFileNameToTitle() {
            // isSelected is autoboxed, so the result is never null.
            return checkAppendFileNameToTitle.isSelected();
        }

    void setAppendFileNameToTitle(Boolean append) {
            // append must not be null, since it is unboxed for setSelected. The change fires no
            // ActionEvent to the shared listener.
            checkAppendFileNameToTitle.setSelected(append);
        }

    public JCheckBox getDecimateCheckBox()
    {
        // Hands out the live component, so callers can read it, change it or attach listeners
        // directly; this class keeps no other decimate state.
        return checkboxDecimateByFactor;
    }

    public JTextField getDecimateTextBox()
    {
        // Live component. Unlike the start, end and title fields, its text is not cleared during
        // construction, so it still holds the text set during layout until a caller changes it.
        return textDecimateByFactor;
    }


    public void doDebug()
        {
            // getSize reports the current on-screen size, which is 0 by 0 until the panel has been
            // laid out, so this is only informative after the panel is shown.
            Dimension dim = textStart.getSize();
            System.out.println("Size of textStart: width = " + dim.width + ", height = " + dim.height);
            dim = textEnd.getSize();
            System.out.println("Size of textEnd:   width = " + dim.width + ", height = " + dim.height);
        }
    /**
     * This method sets up visibility of components on the Panel that are
     * specific to the time format.  Currently, the only thing it does is to
     * toggle visibility of the combo box with the different time format
     * choices or of a label that says that it is not applicable unless time is
     * selected for the X axis.
     * @param isTimeSelected True if the time axis is currently selected
     */
    void enableForTimeSelected(boolean isTimeSelected) {
        // The two components share one grid cell, so exactly one is visible after this call.
        labelDateTimeFormatNotApplicable.setVisible(! isTimeSelected);
        comboDateTimeFormat.setVisible(isTimeSelected);
    } // enableForTimeSelected()

    void setTimeFormat(int index) {
        // index must be -1 or within the formatDateTime items, otherwise JComboBox throws
        // IllegalArgumentException. No listener is attached to this combo box, so nothing else
        // reacts.
        comboDateTimeFormat.setSelectedIndex(index);
    } // setTimeFormat()

    int getTimeFormat() {
        return comboDateTimeFormat.getSelectedIndex();
    } // getTimeFormat()

    /**
     * Values other than 0, 1 and 2 leave visibility unchanged. This switch uses literals while
     * setRange uses PlotSettings constants, so passing the same value to both gives matching radio
     * selection and controls only where those constants equal 0, 1 and 2.
     */
    void enableForRange(int currentRange) {
        switch(currentRange)
        {
            case 0:
              // Hide the start/end features that are associated with
              // time and sample range
              buttonSelectStartDate.setVisible(false);
              // Hidden components take no space in GridBagLayout, so the range panel shrinks to
              // just its radio column; setVisible revalidates, so the layout updates without
              // further calls.
              buttonSelectEndDate.setVisible(false);
              textStart.setVisible(false);
              textEnd.setVisible(false);
              labelRangeStart.setVisible(false);
              labelRangeEnd.setVisible(false);
              break;
            case 1:
              // Show the start/end features that are associated with
              // time range
              buttonSelectStartDate.setVisible(true);
              buttonSelectEndDate.setVisible(true);
              textStart.setVisible(true);
              textEnd.setVisible(true);
              labelRangeStart.setVisible(true);
              labelRangeEnd.setVisible(true);
              break;
            case 2:
              // Hide Calendar buttons (There are no calendars for sample numbers)
              // Show the start/end features that are associated with
              // sample numbers range
              buttonSelectStartDate.setVisible(false);
              // The text fields and labels stay in place, but the calendar column collapses to
              // zero width.
              buttonSelectEndDate.setVisible(false);
              textStart.setVisible(true);
              textEnd.setVisible(true);
              labelRangeStart.setVisible(true);
              labelRangeEnd.setVisible(true);
              break;
        }
    } // enableForRange()

    /**
     * Every field below is created by initComponentsGBL, except buttonGroupRange, which
     * initializeActionCommands creates.
     */
    private javax.swing.JButton buttonBrowse;
    private javax.swing.JButton buttonSelectEndDate;
    private javax.swing.JButton buttonSelectStartDate;
    private javax.swing.JCheckBox checkAppendFileNameToTitle;
    private javax.swing.JCheckBox checkboxDecimateByFactor;
    /**
     * Holds String path items only; setPath and getPath cast on that assumption.
     */
    private javax.swing.JComboBox comboFileName;
    private javax.swing.JComboBox combo_X_AxisVariable;
    private javax.swing.JComboBox combo_Y_AxisVariable;
    private javax.swing.JComboBox comboDateTimeFormat;
    private javax.swing.JPanel jpanelDecimate;
    private javax.swing.JLabel labelDateTimeFormatNotApplicable;
    private javax.swing.JLabel labelRangeEnd;
    private javax.swing.JLabel labelRangeStart;
    private javax.swing.JPanel panelTimeFormat;
    private javax.swing.JPanel panelInputFile;
    private javax.swing.JPanel panelRange;
    private javax.swing.JPanel panelTitle;
    private javax.swing.JPanel panel_X_AxisVariable;
    private javax.swing.JPanel panel_Y_AxisVariable;
    private javax.swing.JRadioButton radioEntireFile;
    private javax.swing.JRadioButton radioSampleNumberRange;
    private javax.swing.JRadioButton radioTimeRange;
    private javax.swing.JTextField textDecimateByFactor;
    private javax.swing.JTextField textEnd;
    /**
     * Holds the range start as text, read as either a date-time or a sample number depending on
     * the selected range; textEnd holds the matching end.
     */
    private javax.swing.JTextField textStart;
    private javax.swing.JTextField textTitle;
    private javax.swing.ButtonGroup buttonGroupRange;
}
