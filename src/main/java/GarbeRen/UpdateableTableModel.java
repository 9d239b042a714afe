/*
 * Swing table model over a Vector of BathInformation rows. Column 0 shows and edits the bath name,
 * column 1 the path, and column 2 is read-only. The column count comes from the names passed to
 * the constructor, and edits write straight into the row object before a cell-update event is
 * fired. addEmptyRow appends a blank row, and hasEmptyRow reports whether the last row has a blank
 * name and path.
 */
package GarbeRen;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 *
 * Table model holding bath names and paths
 */
public class UpdateableTableModel extends AbstractTableModel {

    public static final int BathNameIndex = 0;
    public static final int BathPathIndex = 1;
    /**
     * Column 2 has no backing field: it cannot be edited, and getValueAt returns a new Object for
     * it.
     */
    public static final int HiddenIndex = 2;
    protected String[] columnNames;
    protected Vector<BathInformation> dataVector;

    public UpdateableTableModel(String[] columnNames) {
        this.columnNames = columnNames;
        dataVector = new Vector<BathInformation>();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {

        boolean canEdit = true;
        if (column == HiddenIndex) {
            canEdit = false;
        }
        return canEdit;
    }

    @Override
    public Class getColumnClass(int column) {
        Class classType;
        switch (column) {
            case BathNameIndex:
                classType = String.class;
                break;
            case BathPathIndex:
                classType = String.class;
                break;
            default:
                classType = Object.class;
        }
        return classType;
    }

    public int getRowCount() {
        return dataVector.size();
    }

    public int getColumnCount() {
        // The count is the number of names given, so an array of two names leaves HiddenIndex out
        // of the table.
        return columnNames.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        BathInformation bathInfo = dataVector.get(rowIndex);

        switch (columnIndex) {
            case BathNameIndex:
                return bathInfo.getBathName();
            case BathPathIndex:
                return bathInfo.getBathPath();
            default:
                return new Object();
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {

        BathInformation bathInfo = dataVector.get(rowIndex);

        switch (columnIndex) {
            case BathNameIndex:
                // The value is cast to String, so a value of any other type throws
                // ClassCastException.
                bathInfo.setBathName((String) value);
                break;
            case BathPathIndex:
                bathInfo.setBathPath((String) value);
                break;
            default:
                System.out.println("invalid index");
        }
        // The update event is fired for every column, including one where nothing changed.
        super.fireTableCellUpdated(rowIndex, columnIndex);
    }

    /**
     * Determine whether there is a blank row at end of table
     * @return whether there is a blank row at end of table
     */
    public boolean hasEmptyRow() {
        if (dataVector.size() == 0) {
            return false;
        }
        BathInformation bathInfo = dataVector.get(dataVector.size() - 1);
        // Both fields are trimmed, so a row holding only spaces counts as empty.
        if (bathInfo.getBathName().trim().equals("") && bathInfo.getBathPath().trim().equals("")) {
            return true;
        }
        return false;
    }

    public void addEmptyRow() {
        dataVector.add(new BathInformation());
        // The insert is reported at the new last index; for example, a table that had 3 rows
        // reports row 3.
        super.fireTableRowsInserted(dataVector.size() - 1, dataVector.size() - 1);
    }
}
