package JaldeRa;

/**
 * A factory class used to create SBEDataUploadReader objects.
 */
public class SBEUploadReaderFactory {
	/** Generate an SBEDataUploadReader of the specified type.  If no reader for the specified data format is
	 *avaliable null is returned  */
	public static SBEDataUploadReader createReader(String type) {
		// The type string is matched exactly and case-sensitively. Any other string returns null.
		if (type.equals("PRESSUREHEX0")){
			return new PressureHex0Reader();
		} else if (type.equals("TEMP0")){
			return new Temp0Reader();
		} else {
			return null;
		}
	}
}
