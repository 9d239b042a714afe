/*
 * Lets the user view and edit the calibration bath names and summary directories held in
 * ProgramSettings. Rows of a JTable map by index onto the Vector of BathInformation taken from the
 * settings. Each cell update passes through UpdateableTableModelListener, which changes or appends
 * a Vector entry and saves the settings at once. The path column is edited through FileBrowser, a
 * directory chooser behind a button. The narrow third column carries UpdateableRenderer, which
 * adds a blank row when focus reaches the last row so a new bath can be typed in.
 */
package GarbeRen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Class for the GUI portion of the bath configurations in the program settings
 */
public class ProgramSettingsGUI extends JPanel implements ActionListener {
    ProgramSettings ps;
    JDialog parentFrame;
    JTable table;
    UpdateableTableModel tableModel;
    /**
     * The same Vector that ps returns; the listener edits it in place, so model row i corresponds
     * to bathInfo.get(i) for existing entries.
     */
    Vector<BathInformation> bathInfo;
    FileOperations fo = new FileOperations();

    public ProgramSettingsGUI(ProgramSettings programSettings, JDialog frame) {

        setLayout(new GridBagLayout());
        ps = programSettings;
        parentFrame = frame;
        bathInfo = ps.getBathInfo();
        // Must follow the assignment of bathInfo, because initComponents reads it to fill the
        // table.
        initComponents();

    }

    /**
     * Initialize the components
     */
    private void initComponents() {

        GridBagConstraints c = new GridBagConstraints();

        String[] columnNames = {"Cal Bath", "Bath summary file path", ""};

        tableModel = new UpdateableTableModel(columnNames);
        // The listener is attached before the rows are filled, so any update event that setValueAt
        // fires during loading also reaches tableChanged and its save.
        tableModel.addTableModelListener(new UpdateableTableModelListener());
        table = new JTable();
        table.setModel(tableModel);
        table.setSurrendersFocusOnKeystroke(true);
        table.setGridColor(Color.lightGray);
        if (!tableModel.hasEmptyRow()) {
            tableModel.addEmptyRow();
        }

        TableColumn bathColumn = table.getColumnModel().getColumn(UpdateableTableModel.BathNameIndex);
        TableColumn browseColumn = table.getColumnModel().getColumn(UpdateableTableModel.BathPathIndex);
        TableColumn hiddenColumn = table.getColumnModel().getColumn(UpdateableTableModel.HiddenIndex);


        // The column is pinned at 2 pixels and exists only to host UpdateableRenderer for column
        // index 2.
        hiddenColumn.setMinWidth(2);
        hiddenColumn.setPreferredWidth(2);
        hiddenColumn.setMaxWidth(2);
        hiddenColumn.setCellRenderer(new UpdateableRenderer(2));

        bathColumn.setMinWidth(60);
        bathColumn.setPreferredWidth(60);
        bathColumn.setMaxWidth(60);

        browseColumn.setCellEditor(new FileBrowser(this));

        // With sorting on, view and model row indices can differ, which is why the listener
        // converts the row before selecting it.
        table.setAutoCreateRowSorter(true);

        // Each pass fills row i and then adds a blank row if none is left. For two baths: row 0 is
        // filled, row 1 is added and filled, and row 2 is added as the trailing blank.
        for (int i = 0; i < bathInfo.size(); i++) {
            BathInformation tempInfo = bathInfo.get(i);
            tableModel.setValueAt(tempInfo.getBathName(), i, UpdateableTableModel.BathNameIndex);
            tableModel.setValueAt(tempInfo.getBathPath(), i, UpdateableTableModel.BathPathIndex);
            if (!tableModel.hasEmptyRow()) {
                tableModel.addEmptyRow();
            }
        }

        JScrollPane tableScroller = new JScrollPane(table);
        table.setFillsViewportHeight(true);

        tableScroller.setPreferredSize(new Dimension(400, 400));

        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.gridwidth = 1;
        c.insets = new Insets(3, 3, 3, 3);

        add(tableScroller, c);

    }

    /**
     * Select the row after the given one, or the last row if the given row is
     * the last one, and move the selection to the first column.
     *
     */
    public void highlightLastRow(int row) {
        // Example with 3 rows: row 2 keeps row 2 selected, while row 0 moves the selection to row
        // 1.
        int lastRow = tableModel.getRowCount();
        if (row == lastRow - 1) {
            table.setRowSelectionInterval(lastRow - 1, lastRow - 1);
        } else {
            table.setRowSelectionInterval(row + 1, row + 1);
        }
        table.setColumnSelectionInterval(0, 0);
    }

    /**
     * Renderer for the updateable table column. When the cell in that column
     * has focus, the renderer checks the current row and, if it is the last
     * row and no empty row exists, adds an empty row to the model. The new row
     * is just ready to be (optionally) filled in with a new row value.
     */
    class UpdateableRenderer extends DefaultTableCellRenderer {

        protected int updateableColumn;

        public UpdateableRenderer(int updateableColumn) {
            this.updateableColumn = updateableColumn;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus,
                int rowIndex, int columnIndex) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, columnIndex);
            // Reacts only when the hidden column holds focus, so tabbing past the path cell grows
            // the table if needed and moves to the next row.
            if (columnIndex == updateableColumn && hasFocus) {
                if ((tableModel.getRowCount() - 1 == rowIndex) && !tableModel.hasEmptyRow()) {
                    tableModel.addEmptyRow();
                }

                highlightLastRow(rowIndex);
            }

            return c;
        }
    }

    /**
     * Listens for updates to anything in the table and performs the desired
     * action
     */
    public class UpdateableTableModelListener implements TableModelListener {

        /**
         * Takes notice of updates to various fields contained in the table
         *
         * @param evt
         */
        @Override
        public void tableChanged(TableModelEvent evt) {
            // Only UPDATE events are handled; rows inserted by addEmptyRow do not change bathInfo.
            if (evt.getType() == TableModelEvent.UPDATE) {
                int column = evt.getColumn();
                int row = evt.getFirstRow();
                // Moves the selection one column right, so after a path edit it lands on the
                // hidden column and triggers the renderer's next-row logic.
                table.setColumnSelectionInterval(column + 1, column + 1);
                // row is the model's index; the selection takes the view's, which sorting changes.
                table.setRowSelectionInterval(table.convertRowIndexToView(row), table.convertRowIndexToView(row));
                // A new entry gets only the edited field set and is appended at index size(),
                // which lines up with the row only when row equals bathInfo.size().
                if (row > (bathInfo.size() - 1)) {
                    BathInformation tempInfo = new BathInformation();
                    switch (column) {
                        case UpdateableTableModel.BathNameIndex:
                            tempInfo.setBathName(tableModel.getValueAt(row, column).toString());
                            break;
                        case UpdateableTableModel.BathPathIndex:
                            tempInfo.setBathPath(tableModel.getValueAt(row, column).toString());
                            break;
                        default:
                            ErrorLog.recordError("Error updating bath information - Program Settings GUI");
                            break;
                    }
                    bathInfo.add(tempInfo);

                } else {
                    BathInformation tempInfo = bathInfo.get(row);
                    switch (column) {
                        case UpdateableTableModel.BathNameIndex:
                            tempInfo.setBathName(tableModel.getValueAt(row, column).toString());
                            break;
                        case UpdateableTableModel.BathPathIndex:
                            tempInfo.setBathPath(tableModel.getValueAt(row, column).toString());
                            break;
                        default:
                            ErrorLog.recordError("Error updating bath information - Program Settings GUI");
                            break;
                    }

                }
                // The whole bath list is written back and saved after every single cell update.
                ps.setBathInfo(bathInfo);
                ps.saveSettings();
            }

        }
    }

    /**
     * Cell editor that lets the user browse for the bath summary directory
     */
    public class FileBrowser extends AbstractCellEditor implements TableCellEditor, ActionListener {

        JButton browseButton;
        /**
         * Returned by getCellEditorValue, so this is the value the table stores when editing
         * stops.
         */
        String currentPath = "";
        JPanel myPanel;

        /**
         * Constructor for cell editor
         */
        public FileBrowser(JPanel targetPanel) {
            browseButton = new JButton("");
            browseButton.setActionCommand("browse");
            browseButton.addActionListener(this);
            browseButton.setBorderPainted(false);
            browseButton.setForeground(Color.BLACK);
            browseButton.setBackground(Color.WHITE);
            browseButton.setHorizontalTextPosition(SwingConstants.LEFT);
            browseButton.setMargin(new Insets(0, 0, 0, 0));
            browseButton.setIconTextGap(0);
            browseButton.setFocusPainted(false);
            myPanel = targetPanel;
        }

        @Override
        public Object getCellEditorValue() {
            return currentPath;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            currentPath = value.toString();
            browseButton.setText(currentPath);
            return browseButton;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("browse")) {
                // Disabled while the chooser is open so a second click cannot open another dialog.
                browseButton.setEnabled(false);
                JFileChooser fc = new JFileChooser(currentPath);
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fc.setAcceptAllFileFilterUsed(false);
                // On cancel, currentPath keeps the value the cell had when editing began.
                int returnVal = fc.showOpenDialog(myPanel.getParent());
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    currentPath = fc.getSelectedFile().toString();
                    browseButton.setText(currentPath);
                }
                browseButton.setEnabled(true);
                // Commits currentPath to the model whether or not a directory was chosen, which in
                // turn reaches the table listener and its save.
                stopCellEditing();
            }

        }
    }

    /**
     * Completely update the bath information in the program settings based on
     * the current views
     *
     */
    public void saveChanges() {


        // Writes the current Vector back to the settings and saves it, the same step the listener
        // performs after each edit.
        ps.setBathInfo(bathInfo);
        ps.saveSettings();


    }

    /**
     * Actions performed by buttons or fields
     *
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the "close" command is acted on; it disposes the dialog given to the constructor.
        if (e.getActionCommand().equals("close")) {
            parentFrame.dispose();
        }
    }
}
