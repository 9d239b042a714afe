package Datasets;

import java.util.List;

import org.jfree.data.DomainOrder;
import org.jfree.data.xy.XYDataset;

/**
 * Adapts a TimeSeriesDataset to an XYDataset: one x field shared by every series, and one series
 * per enabled entry of fieldMap.
 */
public class TimeSeriesToXYDatasetAdapter extends org.jfree.data.general.AbstractDataset implements XYDataset{

	TimeSeriesDataset set;

	//the field viewed as the x-axis; 0 = the time, 1 = the first field
	//following the time, etc.. initialized to 0
	int xFieldIndex;

	//field enable map. Each entry holds the index of an enabled field
	//(0 = time, 1 = first data field, ...) in ascending order.
	//Unused entries at the end are -1.
	int[] fieldMap;

	//number of enabled data fields. Updated whenever
	//the data fields are enabled or disabled.
	int numFieldsEnabled;

	public TimeSeriesToXYDatasetAdapter(TimeSeriesDataset dataset){
		if(dataset == null){

			System.out.println("attempt to create TimeSeriesToXYDatasetAdapter with" +
			" null TimeSeriesDataset");
			System.exit(-1);
		}
		set = dataset;
		xFieldIndex = 0;

		//initialize the field map. The 'time' field starts disabled;
		//the data fields are mapped in sequential order starting at 1.
		int i = set.getFieldNames().size();

		// One slot more than the data fields, so the map can hold the time field too; with every
		// field enabled no -1 terminator remains.
		fieldMap = new int[i + 1];

		int j;

		for (j=0;j<i;j++){
			fieldMap[j] = j + 1;
		}

		//add a field delimitor -1 at the end
		fieldMap[j] = -1;

		numFieldsEnabled = i;
	}

	//adds a new field to the fieldMap. Field = 0 adds the 'time' field,
	//field = 1 adds the first data field, etc
	private void addFieldToMap(int field){

		// Total field count including time, which is also the length of every rebuilt map.
		final int numFields = set.getFieldNames().size() + 1;

		if (field < 0 || field >= numFields) return;

		int[] newFieldMap = new int[numFields];

		// Copies entries smaller than field, then inserts field in sorted position; a duplicate
		// returns without changing the map or the count.
		for (int j = 0; j < numFields; j++){
			//note, stop when field index is -1
			if (fieldMap[j] >= 0 && field > fieldMap[j]){
				newFieldMap[j] = fieldMap[j];
			}
			else if(fieldMap[j] >= 0 && field == fieldMap[j]){
				//field already exists in the map
				//so just return
				return;
			}
			else if(fieldMap[j] >= 0 && field < fieldMap[j]){
				//insert the new field before the first larger one
				newFieldMap[j] = field;

				//make the next fields the old fields
				for (int i=j; i < numFields - 1; i++){
					// Shifts the remaining old entries up one slot; the last old entry drops off,
					// which is a -1 unless the map was full.
					newFieldMap[i + 1] = fieldMap[i];
				}
				fieldMap = newFieldMap;

				numFieldsEnabled++;

				return;
			}
			else{ //fieldMap[j] < 0
				//we're at the end of the map, so add new field
				newFieldMap[j] = field;
				// Field is larger than every enabled entry, so it takes the first -1 slot and the
				// rest are refilled with -1.
				for (int i=j; i < numFields - 1; i++){
					//stamp the new remaining fields with -1
					//to indicate nothing is there
					newFieldMap[i + 1] = -1;
				}
				fieldMap = newFieldMap;

				numFieldsEnabled++;

				return;
			}
		}
	}

	//removes a field from the map
	private void removeFieldFromMap(int field){

		final int numFields = set.getFieldNames().size() + 1;

		if (field < 0 || field >= numFields) return;

		int[] newFieldMap = new int[numFields];

		// A field not in the map leaves fieldMap and numFieldsEnabled unchanged.
		for (int j = 0; j < numFields; j++){
			if (fieldMap[j] == field){
				int i;
				//shift the following fields down by one
				for (i=j; i< numFields - 1; i++){
					// Closes the gap, e.g. removing 2 from [1,2,3,-1] gives [1,3,-1,-1].
					newFieldMap[i] = fieldMap[i + 1];
				}
				//stamp the new remaining fields with -1
				//to indicate nothing is there
				newFieldMap[i] = -1;

				fieldMap = newFieldMap;

				numFieldsEnabled--;

				return;
			}
			else{
				newFieldMap[j] = fieldMap[j];
			}
		}
	}

	public void setXField(Comparable fieldName){
		if (fieldName.equals("Time")){
			xFieldIndex = 0;
			// The field chosen as x is removed from the series, so it is never plotted against
			// itself.
			this.removeFieldFromMap(0);
			return;
		}

		List<String> names = set.getFieldNames();

		for (int i=0;i<set.numFields();i++){
			if(names.get(i).equals(fieldName)){
				// Data field i is index i + 1 in this adapter's numbering, because 0 means time.
				xFieldIndex = i + 1;
				this.removeFieldFromMap(i + 1);
				return;
			}
		}
	}

	public String getXFieldName(){
		//xFieldIndex 0 is the time, data field names start at index 1
		if (xFieldIndex == 0) return "Time";

		return set.getFieldNames().get(xFieldIndex - 1);
	}

	public void setFieldEnable(Comparable c, boolean newState){
		//c is the name of the field
		if (c.equals("Time")){
			if (newState == true){
				this.addFieldToMap(0);
			}
			else{
				this.removeFieldFromMap(0);
			}
			return;
		}

		List<String> names = set.getFieldNames();

		for (int i=0;i<set.numFields();i++){
			if(names.get(i).equals(c)){				
				if (newState == true){
					this.addFieldToMap(i+1);
				}
				else{
					this.removeFieldFromMap(i + 1);
				}
				return;
			}
		}
	}

	public void disableAllFields(){

		// Each call returns early if the field is already in the requested state, so repeated
		// calls are harmless.
		this.setFieldEnable("Time", false);
		List<String> names = set.getFieldNames();

		for (String s: names){
			this.setFieldEnable(s,false);
		}
	}

	public void enableAllFields(){

		this.setFieldEnable("Time", true);
		List<String> names = set.getFieldNames();

		for (String s: names){
			this.setFieldEnable(s,true);
		}
	}

	public int getSeriesCount() {

		return this.numFieldsEnabled;
	}

	/*returns the name of the field mapped to the
	series index*/
	public Comparable getSeriesKey(int series) {

		//out of bounds, return -1
		if (series < 0 || series >= fieldMap.length) return -1;

		int i = fieldMap[series];

		//unused map entry
		if (i < 0) return -1;

		if (i == 0) return "Time";

		return set.getFieldNames().get(i - 1);
	}

	public int indexOf(Comparable seriesKey) {
		//search over the fieldMap
		//fieldMap has a terminating -1 at the end
		//nothing should be in a field greater than this index
		for(int i=0; i<fieldMap.length; i++){
			if (this.getSeriesKey(i).equals(seriesKey)){
				return i;
			}
		}
		return -1;
	}

	//data in the TimeSeriesDataset is in ascending order
	public DomainOrder getDomainOrder() {
		return DomainOrder.ASCENDING;
	}

	public int getItemCount(int series) {
		// Every series has the same number of items, the length of the underlying dataset.
		if (series >= 0 && getSeriesCount() > series) {
			return set.length();
		}
		throw new IllegalArgumentException("Series out of bounds");
	}


	//returns the value of the x-axis for some sample in the series. 
	//If the 'time' series is desired, return the time units (column 0)
	public Number getX(int series, int item) {
		
		if (series >= 0 && getSeriesCount() > series) {
			if (xFieldIndex == 0){
				return new Integer(set.getTime(item));
			} 
			// Data field indices are one lower than adapter field indices, because the adapter
			// reserves 0 for time.
			return set.getData(item, xFieldIndex-1);
		}
		throw new IllegalArgumentException("Series out of bounds");
	}

	//returns the x-axis value of the series
	public double getXValue(int series, int item) {
		
		if (series >= 0 && getSeriesCount() > series) {
			if (xFieldIndex == 0){
				int num = set.getTime(item);
				return (double) num;
			}
			return set.getData(item, xFieldIndex - 1);
		}
		throw new IllegalArgumentException("Series out of bounds");
	}

	//y-axis value of the field mapped to the series index:
	//mapped field 0 = 'time', field 1 = first data field, etc
	public Number getY(int series, int item) {
		
		// Does not check series bounds; an index past the array throws, and an unused entry (-1)
		// passes -2 to getData.
		int seriesField = fieldMap[series];
		
		if(seriesField == 0){
			int num = set.getTime(item);
			return new Integer(num);
		}

		return set.getData(item, seriesField - 1);
	}

	//y-axis value of the field mapped to the series index:
	//mapped field 0 = 'time', field 1 = first data field, etc
	public double getYValue(int series, int item) {
		
		int seriesField = fieldMap[series];
		
		if (seriesField == 0){
			int num = set.getTime(item);
			return (double) num;
		}

		return set.getData(item, seriesField - 1);
	}
}
