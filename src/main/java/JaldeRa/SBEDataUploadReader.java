package JaldeRa;

import Datasets.TimeSeriesDataset;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Definition of the SBEDataUploadReader interface.  This objects define methods to parse data from sbedataupload files.
 */
public interface SBEDataUploadReader {
	/** Methods to extract the names of various groups of data from the DataUploadReader e as listed in dataGroups  */
	public List<String> getDataGroupNames();

	/** Get independant variable names for the data in the specified group	 */
	public List<String> getIndependantDataNames(String group);

	/** Get dependant data item names in the specified data group	 */
	public List<String> getDependantDataNames(String group);

	/** Get one defined group of data from a instrument data upload.	 */
	public TimeSeriesDataset getDataGroup(Document XMLDoc, String dataGroup);
}
