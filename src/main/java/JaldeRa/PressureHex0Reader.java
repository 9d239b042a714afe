package JaldeRa;

import Datasets.ArrayTimeSeries;
import Datasets.TimeSeriesDataset;

import MireVan.SBEDateTime;

import VELTEVO.NodeNotFoundException;
import VELTEVO.XMLTools;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Parses raw data from the SBE pressure logger format PRESSUREHEX0
 */
public class PressureHex0Reader implements SBEDataUploadReader {
	//thermistor constants
	final static double STEINHART_A0 = 0.00107291144;
	final static double STEINHART_A1 = 0.000211511537;
	final static double STEINHART_A3 = 9.18725245e-08;

	final static double PSI_PER_CM_WATER = 0.01450376807895;

	//calibration coefficient data
	String acqOscCalDate = "not initialized";
	double fra0 = 0.0;
	double fra1 = 0.0;
	double fra2 = 0.0;
	double fra3 = 0.0;
	String pressureSerialNum = "not initialized";
	String pressureCalDate = "not initialized";
	double pu0 = 0.0;
	double py1 = 0.0;
	double py2 = 0.0;
	double py3 = 0.0;
	double pc1 = 0.0;
	double pc2 = 0.0;
	double pc3 = 0.0;
	double pd1 = 0.0;
	double pd2 = 0.0;
	double pt1 = 0.0;
	double pt2 = 0.0;
	double pt3 = 0.0;
	double pt4 = 0.0;
	double poffset = 0.0;
	double prange = 0.0;

	int[] lookupTable;

	public PressureHex0Reader() {
		// A value of 16 marks a byte that is not a hex digit. Only 0-9, A-F and a-f get values 0
		// to 15.
		lookupTable = new int[256];
		int j;
		//init table so we can tell which are not hex digits
		for (j = 0; j < 256; j++)
			lookupTable[j] = 16;
		lookupTable['0'] = 0;
		lookupTable['1'] = 1;
		lookupTable['2'] = 2;
		lookupTable['3'] = 3;
		lookupTable['4'] = 4;
		lookupTable['5'] = 5;
		lookupTable['6'] = 6;
		lookupTable['7'] = 7;
		lookupTable['8'] = 8;
		lookupTable['9'] = 9;
		lookupTable['A'] = 10;
		lookupTable['B'] = 11;
		lookupTable['C'] = 12;
		lookupTable['D'] = 13;
		lookupTable['E'] = 14;
		lookupTable['F'] = 15;
		lookupTable['a'] = 10;
		lookupTable['b'] = 11;
		lookupTable['c'] = 12;
		lookupTable['d'] = 13;
		lookupTable['e'] = 14;
		lookupTable['f'] = 15;
	}




	/** Get the names of the data groups which can be read using getDataGroup
	 */
	public List<String> getDataGroupNames() {
		List<String> l = new ArrayList<String>();
		l.add("Default");
		l.add("Pressure");
		l.add("RefOscCal");
		l.add("DigiOutput");
		l.add("PressureCorrections");
		l.add("RawData");
		l.add("Summary");
		l.add("All");
		return l;
	}

	/** Get the names of the independent data variables associated with the listed group
	 */
	public List<String> getIndependantDataNames(String group) {
		List<String> l = new ArrayList<String>();
		if (group.equals("Default")) {
			l.add("SampleNum");
			l.add("Time");
		} else if (group.equals("Pressure")) {
			l.add("SampleNum");
			l.add("Time");
		} else if (group.equals("RawData")) {
			l.add("SampleNum");
			l.add("Time");
		} else if (group.equals("RefOscCal")) {
			l.add("SampleNum");
			l.add("Time");
			l.add("PCBTemp");
		} else if (group.equals("DigiOutput")) {
			l.add("SampleNum");
			l.add("Time");
		} else if (group.equals("PressureCorrections")) {
			l.add("SampleNum");
			l.add("Time");
		} else if (group.equals("All")) {
			l.add("SampleNum");
			l.add("Time");
			l.add("Thermistor");
			l.add("HFPCount");
			l.add("LFPCount");
			l.add("HFPTCount");
			l.add("LFPTCount");
			l.add("PressurePSI");
			l.add("PressureDBAR");
			l.add("PressureTemp");
			l.add("PressureFreq");
			l.add("PressureTempFreq");
			l.add("RefOscFreq");
			l.add("RefOscCal");
			l.add("RefCalError");
			l.add("PCBTemp");
		} else if (group.equals("Summary")) {
			l.add("SampleNum");
			l.add("Time");
			l.add("Thermistor");
			l.add("HFPCount");
			l.add("LFPCount");
			l.add("HFPTCount");
			l.add("LFPTCount");
			l.add("PressurePSI");
			l.add("PressureDBAR");
			l.add("PressureTemp");
			l.add("PressureFreq");
			l.add("PressureTempFreq");
			l.add("RefOscFreq");
			l.add("RefOscCal");
			l.add("RefCalError");
			l.add("PCBTemp");
		}
		return l;
	}

	/** Get the names of the dependant data variables associated with the listed group
	 */
	public List<String> getDependantDataNames(String group) {
		List<String> l = new ArrayList<String>();
		if (group.equals("Default")) {
			l.add("PressurePSI");
		} else if (group.equals("Pressure")) {
			l.add("PressurePSI");
		} else if (group.equals("RawData")) {
			l.add("Thermistor");
			l.add("HFPCount");
			l.add("LFPCount");
			l.add("HFPTCount");
			l.add("LFPTCount");
		} else if (group.equals("RefOscCal")) {
			l.add("RefOscFreq");
			l.add("RefOscCal");
			l.add("RefCalError");
			l.add("PCBTemp");
		} else if (group.equals("DigiOutput")) {
			l.add("PressurePSI");
			l.add("PressureTemp");
			l.add("PressureFreq");
			l.add("PressureTempFreq");
		} else if (group.equals("PressureCorrections")) {
			;
		} else if (group.equals("All")) {
			l.add("SampleNum");
			l.add("Time");
			l.add("Thermistor");
			l.add("HFPCount");
			l.add("LFPCount");
			l.add("HFPTCount");
			l.add("LFPTCount");
			l.add("PressurePSI");
			l.add("PressureDBAR");
			l.add("PressureTemp");
			l.add("PressureFreq");
			l.add("PressureTempFreq");
			l.add("RefOscFreq");
			l.add("RefOscCal");
			l.add("RefCalError");
			l.add("PCBTemp");
		} else if (group.equals("Summary")) {
			l.add("SampleNum");
			l.add("Time");
			l.add("Thermistor");
			l.add("HFPCount");
			l.add("LFPCount");
			l.add("HFPTCount");
			l.add("LFPTCount");
			l.add("PressurePSI");
			l.add("PressureDBAR");
			l.add("PressureTemp");
			l.add("PressureFreq");
			l.add("PressureTempFreq");
			l.add("RefOscFreq");
			l.add("RefOscCal");
			l.add("RefCalError");
			l.add("PCBTemp");
		}
		return l;
	}

	/** Fetch the listed data group from the SBE XML document
	 * @param doc the XML document parsed from an SBEDataUpload file
	 * @param group the group of data to return
	 */
	public TimeSeriesDataset getDataGroup(Document doc, String group) {
		//information necessary to reconstruct the data from the SBEDataUploadFile
		int[] iData = null;
		byte bdata[];
		int addr = 0;
		int len = 0;
		int i;

		//extract the hex digits of the data from the document
		try {
			Node n = XMLTools.getNode(doc, "SBEDataUploadFile.InstrumentRawData");
			Node d = null;
			int startAddr = 0;
			int curLen = 0;
			String format = null;
			String data = null;
			int j;
			StringBuffer b = new StringBuffer();

			//load calibration data
			loadCalData(XMLTools.getNode(doc, "SBEDataUploadFile.InstrumentState.ConfigurationData.CalibrationCoefficients"));

			// Stops at the first missing SBEDataUpload node, or after 1300 nodes at most.
			for (i = 0; i < 1300; i++) {
				d = XMLTools.getRepeatedSubNode(n, "SBEDataUpload", i);
				if (d == null)
					break;
				format = XMLTools.readString(d, "DataFormat");
				// Every section must be PRESSUREHEX0. Any other format aborts the whole read.
				if (!format.equals("PRESSUREHEX0")) {
					throw new IllegalArgumentException("cannot parse DataFormat '" + format + "'");
				}
				startAddr = Integer.parseInt(XMLTools.getAttribute(d, "startAddr"));
				curLen = XMLTools.readInt(d, "Bytes");
				//check for overlapping addresses in the files
				if ((addr > 0 || startAddr == 0) && len > 0 && startAddr < addr) {
					throw new IllegalArgumentException("SBEUploadData addresses overlap");
				}
				//end check for overlapping addresses in the files
				bdata = new byte[len/2];
				//decode this piece of the data string
				data = XMLTools.readString(d, "Data");
				//only use the characters which actually translate into hex digits
				for (j = 0; j < data.length(); j++) {
					byte c = (byte)data.charAt(j);
					if (lookupTable[c] < 16)
						b.append((char)c);
				}
				addr += curLen;
				len += curLen;
				data.length();
			}

			long st = System.currentTimeMillis();
			System.out.println("i1=" + i);
			iData = new int[len];
			//transfer the digits in the buffer to the data array
			j = 0;
			try {
				// Each word is four hex digits, low byte first: "3412" gives 0x34 + 0x12*256 =
				// 0x1234. Leftover digits past a multiple of four are dropped.
				for (i = 0; i <= b.length()-4; i+= 4) {
					iData[j] = lookupTable[b.charAt(i)] * 16;
					iData[j] += lookupTable[b.charAt(i+1)];
					iData[j] += lookupTable[b.charAt(i+2)] * 4096;
					iData[j] += lookupTable[b.charAt(i+3)] * 256;
					j++;
				}
			} catch (Throwable t) {
				t.printStackTrace();
				throw new IllegalArgumentException(t.toString());
			}

			long ft = System.currentTimeMillis();
			System.out.println("time:" + (ft-st));
		} catch (Throwable t) {
			t.printStackTrace();
			throw new IllegalArgumentException(t.toString());
		}
		System.out.println("i2=" + i);
		//create the list of names for this data series
		List<String> l = new ArrayList<String>(8);
		List<String> reqs = new ArrayList<String>(7);
		//list of which data will be provided
		boolean enableSampleNum = false;
		boolean enablePressurePSI = false;
		boolean enablePressureTemp = false;
		boolean enablePressureDBAR = false;
		boolean enablePressureFreq = false;
		boolean enablePressureTempFreq = false;
		boolean enableThermistor = false;
		boolean enablePCBTemp = false;
		boolean enableRefOscFreq = false;
		boolean enableRefOscCal = false;
		boolean enableRefCalError = false;
		boolean enableHFPCount = false;
		boolean enableLFPCount = false;
		boolean enableHFPTCount = false;
		boolean enableLFPTCount = false;
		//list of which intstrument data must be parsed in order to construct the data
		boolean saveRefData = false;
		boolean savePressureData = false;
		boolean saveRawData = false;
		//assemble the names of the requested data series
		if (group.equals("Default") || group.equals("Pressure")) {
			l.add("SampleNum");
			enableSampleNum = true;
			l.add("PressurePSI");
			enablePressurePSI = true;
			savePressureData = true;
		} else if (group.equals("RefOscCal")) {
			l.add("SampleNum");
			enableSampleNum = true;
			l.add("Thermistor");
			enableThermistor = true;
			l.add("PCBTemp");
			enablePCBTemp = true;
			l.add("RefOscFreq");
			enableRefOscFreq = true;
			l.add("RefOscCal");
			enableRefOscCal = true;
			l.add("RefCalError");
			enableRefCalError = true;
			saveRefData = true;
		} else if (group.equals("DigiOutput")) {
			l.add("SampleNum");
			enableSampleNum = true;
			l.add("PressurePSI");
			enablePressurePSI = true;
			l.add("PressureTemp");
			enablePressureTemp = true;
			l.add("PressureFreq");
			enablePressureFreq = true;
			l.add("PressureTempFreq");
			enablePressureTempFreq = true;
			savePressureData = true;
		} else if (group.equals("PressureCorrections")) {
			l.add("Not Implemented");
		} else if (group.equals("RawData")) {
			l.add("HFPCount");
			enableHFPCount = true;
			l.add("LFPCount");
			enableLFPCount = true;
			l.add("HFPTCount");
			enableHFPTCount = true;
			l.add("LFPTCount");
			enableLFPTCount = true;
			saveRawData = true;
		} else if (group.equals("All") || group.equals("Summary")) {
			l.add("SampleNum");
			enableSampleNum = true;
			l.add("HFPCount");
			enableHFPCount = true;
			l.add("LFPCount");
			enableLFPCount = true;
			l.add("HFPTCount");
			enableHFPTCount = true;
			l.add("LFPTCount");
			enableLFPTCount = true;
			l.add("Thermistor");
			enableThermistor = true;
			l.add("PCBTemp");
			enablePCBTemp = true;
			l.add("RefOscFreq");
			enableRefOscFreq = true;
			l.add("PressurePSI");
			enablePressurePSI = true;
			l.add("PressureTemp");
			enablePressureTemp = true;
			l.add("PressureDBAR");
			enablePressureDBAR = true;
			l.add("PressureFreq");
			enablePressureFreq = true;
			l.add("PressureTempFreq");
			enablePressureTempFreq = true;
			l.add("RefOscCal");
			enableRefOscCal = true;
			l.add("RefCalError");
			enableRefCalError = true;
			saveRawData = true;
			saveRefData = true;
			savePressureData = true;
		}

		//construct the DataSeries Object to return the data
		int maxIndex = 0;
		// "Summary" reads only the header sample and the first packed sample of each block. The
		// other groups read all 34.
		if (group.equals("Summary"))
			maxIndex = 1;
		else
			maxIndex = 33;
		int datalen = l.size();
		//each 256 word block holds 34 samples
		ArrayTimeSeries ts = new ArrayTimeSeries(34*(len/256), datalen);
		ts.setNames(l);

		//put the data into the arrays
		int index = 0;
		long time = 0;
		long sampleNum = 0;
		long hfP = 0;
		long hfPT = 0;
		int lfP = 0;
		int lfPT = 0;
		int therm = 0;
		double pcbTemp = 0;
		double refOscFreq = 0;
		double refCalFreq = 0;
		double refCalError = 0;
		double ptFreq = 0;
		double pFreq = 0;
		double pTemp = 0;
		double pressurePSI = 0;
		double u = 0;
		double usq = 0;
		double c = 0;
		double d = 0;
		double t0 = 0;
		double w = 0;

		//tells whether the corresponding piece of data has been parsed in the current iteration
		boolean newPressureData = false;
		boolean newRefData = false;
		boolean newRawData = false;
		//tells if the system is stopped and waiting to start sampling
		boolean stopped = true;
		int lastTime = 0;

		// This overrides the save flags set by the group choice. Reference data is computed only
		// when a reference column is requested.
		saveRefData = enableRefOscCal || enableRefCalError;
		savePressureData = enablePressurePSI || enablePressurePSI || enablePressureTemp || enablePressureDBAR || enablePressureFreq || enablePressureTempFreq;


		double[] fdata = new double[datalen];

		// Blocks are 256 words long. Each holds a full header sample, then up to 33 packed 7-word
		// samples starting at word 19, so 34 samples per block. A trailing partial block is
		// skipped.
		for (i = 0; i < len - 255; i+=256) {
			// 32-bit values are stored as two words, low word first: words 1 and 2 give 1 +
			// 2*65536 = 131073. The 65536L keeps the product in long arithmetic.
			sampleNum = iData[i] + 65536L * iData[i+1];
			time = iData[i+2] + 65536L * iData[i+3];

			therm = iData[i + 4];
			hfP = iData[i+5] + 65536L * iData[i+6];
			lfP = iData[i+7];
			hfPT = iData[i+8] + 65536L * iData[i+9];
			lfPT = iData[i+10];
			int k = i + 19;

			for (int m = 0; m <= maxIndex; m++) {
				if (m > 0) {
					sampleNum++;
					therm = iData[k];
					hfP = iData[k+1] + 65536L * iData[k+2];
					lfP = iData[k+3];
					hfPT = iData[k+4] + 65536L * iData[k+5];
					lfPT = iData[k+6];
					// Adds hfPT/6e6 seconds, rounded to the nearest whole second, to the previous
					// sample's time. For example, hfPT = 9e6 adds 2.
					time += (int)((float)hfPT/6.0e6 + 0.5); //time of next sample is last sample plus loop period
					k += 7;
				}

				//calculate the reference oscillator frequency
				refOscFreq = calculateRefFreq(therm);
				//calculate the calibration reference data
				if (!(hfP != 0 || lfP != 0 || hfPT == 0 || lfPT == 0)) {
					if (saveRefData) {
						// The lfPT is widened to long before shifting by 17, so large counts do
						// not overflow int.
						refCalFreq = (10000000.0 * ((double)hfPT /((long)lfPT<<17)));
						refCalError = (refCalFreq - calculateRefFreq(therm)) * (1.0 / 6.0);
						newRefData = true;
					}
				}
				//calculate the pressure
				else if (hfP < 2000000000 && hfPT != 0 && lfPT != 0 && savePressureData) {
					//calculates the pressure/pt temperature frequencies
					ptFreq = refOscFreq * ((double)(lfPT * 1024) / hfPT);
					pFreq = refOscFreq * ((double)(lfP * 256) / hfP);
					//calculate the pressure in PSI
					u = (1.0 / ptFreq * 1.0e6) - pu0;

					usq = u * u;

					pTemp = py1 * u + py2 * usq + py3 * u * usq;
					c = pc1 + pc2 * u + pc3 * usq;
					d = pd1 + pd2 * u;
					t0 = pt1 + pt2 * u + pt3 * usq + pt4 * u * usq;
					t0 *= 1e-6;

					w = 1.0 - t0 * t0 * pFreq * pFreq;
					pressurePSI = c * w * (1.0 - d * w);
					pressurePSI += poffset;

					newPressureData = true;
				}

				//check if the system is started/stopped
				if (stopped && hfP < 2000000000 && hfP != 0 && lfP != 0 && lfPT != 0 && hfPT != 0) {
					stopped = false;
					System.out.println("Started " + (new SBEDateTime((int)time)).toString());
				} else if (!stopped && hfP == 0 && lfP == 0 && lfPT == 0 && hfPT == 0) {
					stopped = true;
					System.out.println("Stopped " + (new SBEDateTime(lastTime)).toString());
				}

				//create the list of data item in the loop
				int datIndex = 0;
				if ((saveRawData && hfPT != 0 && hfP < 2000000000) || (newPressureData && savePressureData) || (newRefData && saveRefData)) {
					if (enableSampleNum) fdata[datIndex++] = (double)sampleNum;
					if (enableHFPCount) fdata[datIndex++] = (double)hfP;
					if (enableLFPCount) fdata[datIndex++] = (double)lfP;
					if (enableHFPTCount) fdata[datIndex++] = (double)hfPT;
					if (enableLFPTCount) fdata[datIndex++] = (double)lfPT;
					if (enableThermistor) fdata[datIndex++] = (double)therm;
					if (enablePCBTemp) fdata[datIndex++] = calcPCBTemp(therm);
					if (enableRefOscFreq) fdata[datIndex++] = refOscFreq;
					newRawData = true;
				}
				//add in pressure data
				if (((newRefData && saveRefData) || newPressureData) && savePressureData) {
					if (enablePressurePSI) fdata[datIndex++] = pressurePSI;
					if (enablePressureTemp) fdata[datIndex++] = pTemp;
					if (enablePressureDBAR) fdata[datIndex++] = 0.0;
					if (enablePressureFreq) fdata[datIndex++] = pFreq;
					if (enablePressureTempFreq) fdata[datIndex++] = ptFreq;
				}
				//add in reference data
				if ((newRefData || (newPressureData && savePressureData)) && saveRefData) {
					if (enableRefOscCal) fdata[datIndex++] = refCalFreq;
					if (enableRefCalError) fdata[datIndex++] = refCalError;
				}

				//if there was any data yielded by the last iteration, add it to the dataSeries and increment the time & index
				if (newRefData || newPressureData || newRawData) {
					if (time < 0)
						time = 0;
					ts.setTime(index, (int)time);
					lastTime = (int)time;
					ts.setDataPoint(index, fdata);
					index++;

					if (pressurePSI < 0) {
						System.out.println("[" + hfP + " " + lfP + " " + hfPT + " " + lfPT + " " + therm + " " + calcPCBTemp(therm) + "]");
					}
				}
				// The flags are reset per sample, so a row is written only when this sample
				// produced data.
				newPressureData = false;
				newRefData = false;
				newRawData = false;
			}
		}
		System.out.println("len = " + ts.length());
		return ts;
	}

	public static double calcPCBTemp(int thermistor) {
		//calculate the pcb temperature
		double pcbTemp = (float)thermistor / 65535.0;
		pcbTemp = 100000.0 * pcbTemp / (1.0 - pcbTemp);
		pcbTemp = Math.log(pcbTemp);
		pcbTemp = (1.0 / (STEINHART_A0 + STEINHART_A1 * pcbTemp + STEINHART_A3 * pcbTemp * pcbTemp * pcbTemp) - 273.15);
		return pcbTemp;
	}

	/**
	 * Cubic in the raw thermistor count, using FRA0 to FRA3.
	 */
	double calculateRefFreq(double thermistor) {
		double pcbTemp = thermistor;
		double refFreq = fra0;
		refFreq += fra1 * pcbTemp;
		pcbTemp *= pcbTemp;
		refFreq += fra2 * pcbTemp;
		pcbTemp *= thermistor;
		refFreq += fra3 * pcbTemp;
		return refFreq;
	}

	/**
	 * Each name listed here must be present in the calibration node, or the read fails.
	 */
	void loadCalData(Node cal) throws NodeNotFoundException, NumberFormatException {
		fra0 = XMLTools.readDouble(cal, "FRA0");
		fra1 = XMLTools.readDouble(cal, "FRA1");
		fra2 = XMLTools.readDouble(cal, "FRA2");
		fra3 = XMLTools.readDouble(cal, "FRA3");
		pu0 = XMLTools.readDouble(cal, "pu0");
		py1 = XMLTools.readDouble(cal, "py1");
		py2 = XMLTools.readDouble(cal, "py2");
		py3 = XMLTools.readDouble(cal, "py3");
		pc1 = XMLTools.readDouble(cal, "pc1");
		pc2 = XMLTools.readDouble(cal, "pc2");
		pc3 = XMLTools.readDouble(cal, "pc3");
		pd1 = XMLTools.readDouble(cal, "pd1");
		pd2 = XMLTools.readDouble(cal, "pd2");
		pt1 = XMLTools.readDouble(cal, "pt1");
		pt2 = XMLTools.readDouble(cal, "pt2");
		pt3 = XMLTools.readDouble(cal, "pt3");
		pt4 = XMLTools.readDouble(cal, "pt4");
		poffset = XMLTools.readDouble(cal, "poffset");
		prange = XMLTools.readDouble(cal, "prange");
	}
}
