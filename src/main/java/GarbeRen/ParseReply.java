/*
 * Parses XML reply strings from an SBE56 instrument and keeps the values for later reads through
 * the getters. parseReply picks exactly one branch by testing the raw text for a marker substring,
 * in this order: ConfigurationData, HardwareData, StatusData, CalibrationCoefficients,
 * EventSummary, then <Data>. Each branch stores the raw reply and then extracts its fields into
 * instance fields. Failures inside a branch add a message to errorList through parseError.
 * clearValues, which the constructor calls, resets most fields to NOT_SET; parsing a status reply
 * also pushes the instrument time into ConnectionManager.InstrumentRealTimeClock.
 */
package GarbeRen;

import MireVan.SBEDateTime;

import VELTEVO.XMLTools;

import java.text.DecimalFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to parse the replies received from an SBE56
 */
public class ParseReply {
	/**
	 * Sentinel for unparsed values; GetSampleIntervalSeconds compares samplePeriod against it, and
	 * getFormattedSamplePeriod returns it when no positive interval is known.
	 */
	public static final String NOT_SET = "Not Set";
	/**
	 * Shown for delayedStart by default, and whenever DelayedStart is missing, unparsable or not
	 * later than the instrument time.
	 */
	public static final String USB_DISCONNECT = "USB Cable Disconnect";
	String serialNumber = "";
	String modelNumber = "";
	private String samplePeriod = "";
	String bytesInMemory = "";
	String samplesInMemory = "";
	String manufacturer = "";
	String firmwareVersion = "";
	String firmwareDate = "";
	String mfgDate = "";
	String mainSupplyVoltage = "";
	String bytesFree = "";
	String configurationData = "";
	String hardwareData = "";
	String statusData = "";
	String uploadedData = "";
	String calibrationCoefficients = "";
	String crcValue = "";
	String eventCounter = "";
	String timeValue = "";
	String delayedStart = "";
	String calDate = "";
	/**
	 * Slots 0 to 3 are filled from the a0..a3 or T0..T3 calibration tags; getTValue with any other
	 * index throws ArrayIndexOutOfBoundsException.
	 */
	String[] TValues = new String[4];
	String batteryDate = "";
	int numberOfEvents = 0;
	String eventCount = "";
	SBEDateTime batteryInstallDate = null;
	int batterySamples = 0;
	/**
	 * Collects parse messages across calls; parseReply never empties it, only clearValues and
	 * clearParseErrors do.
	 */
	StringBuffer errorList = new StringBuffer();
	String newline = System.getProperty("line.separator");
	int rratio = 0;
	// Time here is always seconds since Y2K
	long instrumentTimeSecY2K = 0;
	long batteryInstallTimeSecY2K = 0;
	long delayStartTimeSecY2K = 0;
	/**
	 * Becomes true only after a DelayedStart value parses, even when that value is judged to be in
	 * the past.
	 */
	boolean setDelayedSampleDateSupported = false;
	//////////////////// Getters 

	public long getDelayStartTimeSecY2K() {
		return delayStartTimeSecY2K;
	}

	public long getInstrumentTimeSecY2K() {
		return instrumentTimeSecY2K;
	}

	public long getBatteryInstallTimeSecY2K() {
		return batteryInstallTimeSecY2K;
	}

	public ParseReply() {
		clearValues();
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getModelNumber() {
		return modelNumber;
	}
	private String getSamplePeriod() {
		return samplePeriod;
	}
	public String getBytesInMemory() {
		return bytesInMemory;
	}

	public String getSamplesInMemory() {
		return samplesInMemory;
	}

	public String getCRCValue() {
		return crcValue;
	}

	public String getConfigurationData() {
		return configurationData;
	}

	public String getStatusData() {
		return statusData;
	}

	public String getHardwareData() {
		return hardwareData;
	}

	public String getCalibrationCoefficients() {
		return calibrationCoefficients;

	}

	public String getEventCounter() {
		return eventCounter;

	}
	public int getNumberOfEvents() {
		return numberOfEvents;

	}

	public String getUploadedData() {
		return uploadedData;
	}

	public String getBytesFree() {
		return bytesFree;
	}

	public String getTimeValue() {
		return timeValue;
	}

	public String getDelayStartTime() {
		return delayedStart;
	}

	public String getCalDate() {
		return calDate;
	}

	public String getBatteryDateString() {
		return batteryDate;
	}

	/**
	 * Hands out the field's own array reference, so writes by a caller change the stored
	 * coefficients.
	 */
	public String[] getTValues() {
		return TValues;
	}
	public String getTValue(int whichT) {		
		return TValues[whichT];		
	}

	public SBEDateTime getBatteryInstallDate() {
		return batteryInstallDate;
	}

	public int getBatterySamples() {
		return batterySamples;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public String getParseErrors() {
		return errorList.toString();
	}

	public int getRratio() {
		return rratio;
	}

	//////////////////// end of Getters  
	/**
	 *  parseReply - parse the reply passed and store the values it contains
	 * @param replyText
	 * @return  always false
	 */
	public boolean parseReply(String replyText) {		
		boolean success = false;
		Node node = null;
		// The branch test is a plain substring match, so a reply containing both
		// "ConfigurationData" and "StatusData" is handled only as configuration data.
		Document replyDoc = XMLTools.makeDocFromString(replyText);
		if (replyText.contains("ConfigurationData")) {
			configurationData = replyText;
			try {
				node = XMLTools.getNode(replyDoc, "ConfigurationData");
				if (node != null) {
					serialNumber = XMLTools.getAttribute(node, "SerialNumber");
					modelNumber = XMLTools.getAttribute(node, "DeviceType");
				}


				node = XMLTools.getNode(replyDoc, "ConfigurationData.Settings");
				if (node != null) {
					samplePeriod = XMLTools.getAttribute(node, "samplePeriod");
				}				
			} catch (Exception ex) {
				// Fields already assigned before the failure keep their new values; the rest keep
				// earlier values.
				parseError("Unable to parse Configuration Data");
			}
		} else if (replyText.contains("HardwareData")) {
			hardwareData = replyText;
			try {
				node = XMLTools.getNode(replyDoc, "HardwareData");
				if (node != null) {
					manufacturer = XMLTools.readString(node, "Manufacturer");
					firmwareVersion = XMLTools.readString(node, "FirmwareVersion");
					firmwareDate = XMLTools.readString(node, "FirmwareDate");
					mfgDate = XMLTools.readString(node, "MfgDate");
				}
			} catch (Exception ex) {
				parseError("Unable to parse Hardware data");
			}

		} else if (replyText.contains("StatusData")) {
			statusData = replyText;
			try {
				node = XMLTools.getNode(replyDoc, "StatusData.Power");
				if (node != null) {
					mainSupplyVoltage = XMLTools.readString(node, "MainSupplyVoltage");

				}
				node = XMLTools.getNode(replyDoc, "StatusData.MemorySummary");
				if (node != null) {
					samplesInMemory = XMLTools.readString(node, "Samples");
					bytesInMemory = XMLTools.readString(node, "Bytes");
					bytesFree = XMLTools.readString(node, "BytesFree");
				}
				// DateTime and DelayedStart are read separately so a missing DelayedStart does not affect the time
				node = XMLTools.getNode(replyDoc, "StatusData");
				if (node != null) {
					try {						
						timeValue = XMLTools.readString(node, "DateTime");
						
						// Condition the date into an SBEDateTime object and save to the instrument's clock and corresponding "Y2K" seconds
						SBEDateTime dt = new SBEDateTime(timeValue);
						// The clock is updated before the seconds are taken; if SBEDateTime
						// rejects the text, neither the clock nor instrumentTimeSecY2K changes.
						ConnectionManager.InstrumentRealTimeClock.setDateTime(dt);
						instrumentTimeSecY2K = dt.secondsY2K();					
						timeValue = dt.formatForDisplay();
					} catch (Exception ex) {
						// instrumentTimeSecY2K keeps its previous value here, and the
						// delayed-start comparison below uses that older value.
						timeValue = "Not Valid";
						ErrorLog.recordError("Time is not valid: "
								+ ex.toString());
					}
					// Try for delayed sampling read.
					try{
						delayedStart = XMLTools.readString(node, "DelayedStart");		
						SBEDateTime dtStart = new SBEDateTime(delayedStart);
						// Example: instrument at 1000 s and DelayedStart at 900 s gives
						// USB_DISCONNECT for display, while delayStartTimeSecY2K still holds 900.
						delayStartTimeSecY2K = dtStart.secondsY2K();
						// The delayed start time should be in the future. If it's in the past, it was set by cable plug/unplug, not by the operator.
						if(delayStartTimeSecY2K > instrumentTimeSecY2K){
							delayedStart = dtStart.formatForDisplay();
						} else{
							delayedStart = USB_DISCONNECT;
						}
						setDelayedSampleDateSupported = true;						
					}
					catch (Exception ex) {
						System.out.println(ex.toString());
						// The support flag is left as it was, so a value from an earlier
						// successful read remains true.
						delayedStart = USB_DISCONNECT;
						delayStartTimeSecY2K = 0;
					}					
				}


				// Battery and ADC reads share the outer try, so a bad Installed date or a
				// non-numeric Samples skips ADCRatio and reports "Unable to parse Status Data".
				node = XMLTools.getNode(replyDoc, "StatusData.Battery");
				if (node != null) {
					batteryDate = XMLTools.readString(node,"Installed");																
					batteryInstallDate = new SBEDateTime(batteryDate);
					batteryInstallTimeSecY2K = batteryInstallDate.secondsY2K();
					batteryDate = batteryInstallDate.formatForDisplay();									
					batterySamples = Integer.parseInt(XMLTools.readString(node, "Samples"));
				}
				node = XMLTools.getNode(replyDoc, "StatusData.ADCRatio");
				if (node != null) {
					rratio = Integer.parseInt(XMLTools.readString(node,"Ratio"));
				}
			} catch (Exception ex) {
				parseError("Unable to parse Status Data");
				ErrorLog.recordError(ex.toString());
			}
		} else if (replyText.contains("CalibrationCoefficients")) {
			calibrationCoefficients = replyText;
			try {
				node = XMLTools.getNode(replyDoc, "CalibrationCoefficients.Calibration");				
				if (node != null) {
					XML.displayElement((Element) node);
					NodeList nodeList = node.getChildNodes();
					int length = nodeList.getLength();
					// Only element children are examined; unknown tags are ignored, and a repeated
					// tag overwrites the earlier value.
					for (int i = 0; i < length; i++) {
						Node child = nodeList.item(i);
						if (Node.ELEMENT_NODE == child.getNodeType()) {
							Element childElement = (Element) child;
							String tag = childElement.getNodeName();		
							if (tag.equals("CalDate")) {
								calDate = XML.readText(childElement);
							} else if (tag.equals("a0") || tag.equals("T0")) {
								TValues[0] = XML.readText(childElement);
							} else if (tag.equals("a1") || tag.equals("T1")) {
								TValues[1] = XML.readText(childElement);
							} else if (tag.equals("a2") || tag.equals("T2")) {
								TValues[2] = XML.readText(childElement);
							} else if (tag.equals("a3") || tag.equals("T3")) {
								TValues[3] = XML.readText(childElement);
							}
						}
					}
				}
			} catch (Exception ex) {
				parseError("Unable to parse Calibration Coefficients");
				ErrorLog.recordError(ex.toString());
			}
		} else if (replyText.contains("EventSummary")) {
			// eventCounter holds the whole reply text; the count itself goes to numberOfEvents and
			// fails through parseInt when numEvents is not an integer.
			eventCounter = replyText;
			try{
				node = XMLTools.getNode(replyDoc, "EventSummary.EventList");
				if(node!= null){
					eventCount = XMLTools.getAttribute(node,"numEvents");
					numberOfEvents = Integer.parseInt(eventCount);
				}
				
			} catch (Exception ex) {
				parseError("Unable to parse SBE 56 error list");
				ErrorLog.recordError(ex.toString());
			}
			

		} else if(replyText.contains("<Data>")){
			// Upload replies are stored verbatim with no field extraction.
			uploadedData = replyText;
		}
		return success;
	}

	/**
	 * Returns 0.0 when samplePeriod is NOT_SET, -1.0 when it is not an integer, 0.5 for "0", and
	 * otherwise the integer itself, e.g. "60" gives 60.0.
	 */
	double GetSampleIntervalSeconds(){
		double sampleInterval = 0.0;
		if(!samplePeriod.equals(NOT_SET)){
			try{			
				int nInterval = Integer.parseInt(samplePeriod);
				sampleInterval = 0 == nInterval ? 0.5 : nInterval;
			} catch(NumberFormatException exc){
				sampleInterval = -1.0;
			}
		}
		return sampleInterval;
	}
	String getFormattedSamplePeriod(){
		// One decimal place: 0.5 gives "0.5" and 60 gives "60.0"; the results 0.0 and -1.0 fall
		// through to NOT_SET.
		String formatted = NOT_SET;
		double dInterval = GetSampleIntervalSeconds();
		if( dInterval >  0.0){
			DecimalFormat df = new DecimalFormat("#0.0");
			formatted = df.format(dInterval);
		}
		return formatted;
	}
	//////////// private/utilities  
	/**
	 * Maintain a record of parse errors 
	 * @param errorText
	 */
	private void parseError(String errorText) {	
		// The separator goes only between entries, so the text never starts with a newline.
		if (errorList.length() > 0) {
			errorList.append(newline);
		}
		errorList.append(errorText);
	}

	////////// end of private/utilities 
	public void clearValues() {


		// Not every field is reset: manufacturer, firmwareDate, mfgDate, mainSupplyVoltage,
		// crcValue, eventCount, batteryInstallDate and batterySamples keep their last values.
		serialNumber = NOT_SET;
		modelNumber = NOT_SET;
		samplePeriod = NOT_SET;
		bytesInMemory = NOT_SET;
		samplesInMemory = NOT_SET;
		configurationData= NOT_SET;
		hardwareData= NOT_SET;
		statusData= NOT_SET;
		uploadedData= NOT_SET;
		calibrationCoefficients= NOT_SET;
		eventCounter= NOT_SET;		
		bytesFree = NOT_SET;
		calDate = NOT_SET;
		timeValue = NOT_SET;
		// The default matches the value used when no operator-set start is present, rather than
		// NOT_SET.
		delayedStart = USB_DISCONNECT;
		firmwareVersion = NOT_SET;
		batteryDate = NOT_SET;
		instrumentTimeSecY2K = 0;
		batteryInstallTimeSecY2K = 0;
		delayStartTimeSecY2K = 0;		
		for (int i = 0; i < 4; i++)
			TValues[i] = NOT_SET;
		numberOfEvents = 0;
		errorList.setLength(0);
		rratio = 0;
		setDelayedSampleDateSupported = false;
	}
	
	/**
	 * Only the error text is cleared; parsed values stay.
	 */
	public void clearParseErrors() {
		errorList.setLength(0);
	}
}
