/*
 * Decodes a temperature logger upload held in an XML document into a time series. getDataGroup
 * first loads four calibration coefficients, then joins the hex text of every TEMP0 upload block
 * into one buffer, padding address gaps with zero bytes. It turns that buffer into 16-bit words
 * and walks them in 256-word pages, each page being a header and then 32-bit resistance ratios.
 * calcTemperature maps each kept ratio to Celsius. The group name picks which columns are filled,
 * matching the lists from the two name methods for most groups.
 */
package JaldeRa;

import Datasets.ArrayTimeSeries;
import Datasets.TimeSeriesDataset;

import VELTEVO.NodeNotFoundException;
import VELTEVO.XMLTools;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Temp0Reader implements SBEDataUploadReader {

    /**
     * Calibration coefficients of the temperature polynomial, set by loadCalData or loadCalDataOld
     * at the start of each getDataGroup call and read by calcTemperature.
     */
    double coefficient0=0;
    double coefficient1=0;
    double coefficient2=0;
    double coefficient3=0;
    String calDate = "not initialized";

    // maps a character to its hex digit value, 16 for anything that is not a hex digit
    int[] lookupTable;

    public Temp0Reader() {
        // Every character outside 0-9, A-F and a-f stays at 16, which is how getDataGroup tells
        // hex digits from separators such as whitespace.
        lookupTable = new int[256];

        for (int j=0;j<256;j++) lookupTable[j] = 16;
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

    /**
     * Group names a caller may pass to getDataGroup and the two name methods.
     */
    public List<String> getDataGroupNames() {
        List<String> names = new ArrayList<String>();

        names.add("Default");
        names.add("Summary");
        names.add("Debug");
        names.add("All");

        return names;
    }

    /**
     * Any group outside the four listed returns an empty list.
     */
    public List<String> getIndependantDataNames(String group) {
        List<String> names = new ArrayList<String>();
        if (group.equals("Default")) {
            names.add("SampleNum");
            names.add("Time");
        } else if (group.equals("All")) {
            names.add("SampleNum");
            names.add("Time");
        } else if (group.equals("Debug")) {
            names.add("SampleNum");
            names.add("Time");
            names.add("RRatio");
        } else if (group.equals("Summary")) {
            names.add("SampleNum");
            names.add("Time");
        }
        return names;
    }

    /**
     * Accepts "RawData" as well, though getDataGroupNames does not offer it; any other unlisted
     * group gives an empty list.
     */
    public List<String> getDependantDataNames(String group) {
        List<String> names = new ArrayList<String>();
        if (group.equals("Default")) {
            names.add("Temperature");
        } else if (group.equals("RawData")) {
            names.add("RRatio");
        } else if (group.equals("Debug") || group.equals("All")) {
            names.add("SampleNum");
            names.add("Time");
            names.add("RRatio");
            names.add("LogicalPage");
            names.add("SamplePeriod");
        } else if (group.equals("Summary")) {
            names.add("SampleNum");
            names.add("Time");
            names.add("SamplePeriod");
            names.add("LogicalPage");
        }
        return names;
    }

    /**
     * Builds the whole series in one pass; the group decides the columns and, for "Summary", that
     * only page headers are read. A failure while reading blocks or calibration is printed and
     * rethrown as IllegalArgumentException.
     */
    public TimeSeriesDataset getDataGroup(Document doc, String group) {

        int[] iData = null;

        // addr and len both count bytes taken in so far, gap padding included; len is halved to a
        // word count once all blocks are read.
        int addr = 0;

        int len = 0;
        int i;
        try {
        Node nodeSBEDataUploadFile = XMLTools.getNode(doc, "SBEDataUploadFile.InstrumentRawData");

        Node SBEDataUploadNode = null;

        int startAddr = 0;
        int lastStartAddr = 0;
        int len2 = 0;
        String format = null;
        String data = null;
        StringBuffer hexText = new StringBuffer();

        Node calData = XMLTools.getNode(doc,
                "SBEDataUploadFile.InstrumentState.CalibrationCoefficients.Calibration");

        // Coefficients are first read under the keys a0..a3 and then under T0..T3; if neither set
        // is present the first exception is rethrown and turned into IllegalArgumentException by
        // the outer catch.
        try {
            loadCalData(calData);
        } catch (NodeNotFoundException ex) {
            try {
                loadCalDataOld(calData);
            } catch (NodeNotFoundException ex2) {
                throw ex;
            }
        }

        // Reads blocks in order until the first missing one, at most 1300, and rejects any block
        // whose DataFormat is not TEMP0.
        for (i=0;i<1300;i++) {
            SBEDataUploadNode = XMLTools.getRepeatedSubNode(nodeSBEDataUploadFile,"SBEDataUpload",i);
            if (SBEDataUploadNode==null) break;
            format = XMLTools.readString(SBEDataUploadNode,"DataFormat");
            if (!format.equals("TEMP0")) throw new IllegalArgumentException("cannot parse DataFormat '"+format+"'");

            lastStartAddr = startAddr;
            startAddr = Integer.parseInt(XMLTools.getAttribute(SBEDataUploadNode,"startAddr"));

            // fill gaps between upload blocks with zero bytes, after the first block
            if (i>0) {
                // A block is expected to start right where the previous one ended; for example, a
                // block at address 0 with 512 bytes followed by one at 600 pads 88 zero bytes,
                // written as "00" pairs.
                if (startAddr!=lastStartAddr+len2) {
                    System.out.println("Bytes Missing: "+
                            (lastStartAddr+len2+1) +
                            " to " + (startAddr-1));
                    for (int kl=lastStartAddr+len2;kl<startAddr;kl++) {
                        hexText.append("00");
                        addr++;
                        len++;
                    }
                }
            }

            // The Bytes count of this block is what the next block's start address is checked
            // against.
            len2 = XMLTools.readInt(SBEDataUploadNode,"Bytes");

            if (addr>0 || startAddr==0) {
                if (len>0) {
                    if (startAddr<addr) {
                        throw new IllegalArgumentException("SBEUploadData addresses overlap");
                    }
                }
            }

            byte[] binData = new byte[len/2];

            data = XMLTools.readString(SBEDataUploadNode,"Data");
            byte c;
            // keep only the hex digits of the block
            for (int j=0;j<data.length();j++) {
                  c = (byte) data.charAt(j);
                  if (lookupTable[c]<16) {
                      hexText.append((char) c);
                  }
            }
            addr += len2;
            len += len2;
            int dba = data.length();
        }
        long st = System.currentTimeMillis();
        System.out.println("i1="+i);
        
        int j=0;
        len /= 2;
        // The 256 extra zero words past the data give room for the last page's reads after len is
        // rounded up below.
        iData = new int[len+256];
        for (int ki=len;ki<len+256;ki++) { iData[ki] = 0; }
        try {
        // convert each group of four hex digits into a 16-bit word
        for (i=0;i<=hexText.length()-4;i+=4) {
            iData[j]  = 4096 * lookupTable[hexText.charAt(i)]; // get lookup table values here
            iData[j] += 256 * lookupTable[hexText.charAt(i+1)];
            iData[j] += 16 * lookupTable[hexText.charAt(i+2)];
            iData[j] += lookupTable[hexText.charAt(i+3)];
            j++;
        }
        } catch (Throwable t) { t.printStackTrace(); throw new IllegalArgumentException(t.toString()); }
        long ft = System.currentTimeMillis();
        System.out.println("time:"+(ft-st));
        
        } catch (Throwable t) {
            t.printStackTrace();
            throw new IllegalArgumentException(t.toString());
        }


        System.out.println("i2="+i);
        List<String> names = new ArrayList<String>(8);
        List<Double> temperatures = new ArrayList<Double>(7);

        // The enable flags follow the order of names, so fdata is always filled in the column
        // order given to setNames.
        boolean enableSampleNum = false;
        boolean enableLogicalPage = false;
        boolean enableRRatio = false;
        boolean enableTemperature = false;
        boolean enableSamplePeriod = false;

        if (group.equals("Default")) {
            names.add("SampleNum");
            enableSampleNum = true;
            names.add("Temperature");
            enableTemperature = true;
        } else if (group.equals("RawData")) {
            names.add("SampleNum");
            enableSampleNum = true;
            names.add("Temperature");
            enableTemperature = true;
            names.add("RRatio");
            enableRRatio = true;
        } else if (group.equals("All")) {
            names.add("SampleNum");
            enableSampleNum = true;
            names.add("Temperature");
            enableTemperature = true;
            names.add("RRatio");
            enableRRatio = true;
            names.add("LogicalPage");
            enableLogicalPage = true;
            names.add("SamplePeriod");
            enableSamplePeriod = true;
        } else if (group.equals("Debug")) {
            names.add("SampleNum");
            enableSampleNum = true;
            names.add("Temperature");
            enableTemperature = true;
            names.add("RRatio");
            enableRRatio = true;
            names.add("LogicalPage");
            enableLogicalPage = true;
            names.add("SamplePeriod");
            enableSamplePeriod = true;
       } else if (group.equals("Summary")) {
            names.add("SampleNum");
            enableSampleNum = true;
            names.add("Temperature");
            enableTemperature = true;
            names.add("RRatio");
            enableRRatio = true;
            names.add("LogicalPage");
            enableLogicalPage = true;
            names.add("SamplePeriod");
            enableSamplePeriod = true;
        }
        
        int maxIndex = 0;
        // With maxIndex 1 the per-page ratio loop does not run, so "Summary" keeps only page
        // headers; other groups read 122 ratios after each header.
        if (group.equals("Summary")) maxIndex = 1; else maxIndex = 123;

         int datalen = names.size();
        // Rounds len up to the next multiple of 256, so 600 words become 768 and the page loop
        // visits starts 0, 256 and 512. The capacity allows 124 rows per page, above the 123 a
        // page can yield.
        len = 256*(len/256+1);
        ArrayTimeSeries ts = new ArrayTimeSeries(124*(len/256), datalen);
        ts.setNames(names);

        int datIndex;

        long time = 0;
        long sampleNum = 0;
        long rratio = 0;
        long logicalPage = 0;
        double temperature = 0*0.3333;
        int samplePeriod = 0;
        long format = 0;

        boolean newRatioData = false;
        boolean newLogicalPageData = false;
        boolean stopped = true;
        int lastTime = 0;
        int index = 0;

        // One row buffer, refilled for each sample before setDataPoint.
        double[] fdata = new double[datalen];

        logicalPage = 0;
        boolean dataValid;
        // each page is 256 words: a header of five 32-bit values followed by 32-bit ratios
        for (i=0;i<len-255;i+=256) {
          dataValid = false;
          // Skips pages until one has a nonzero header ratio and a logical page and sample number
          // within the limits; each skipped page also marks the series stopped.
          while (!dataValid && i<len-255) {

            // Each 32-bit field is stored high word first, so words 1 and 2 give 65536*1 + 2 =
            // 65538.
            format = iData[i+1] + 65536L* iData[i];


            long lastPage = logicalPage;

            logicalPage = iData[i+3]	+ 65536L*iData[i+2];
            sampleNum = iData[i+5]	+ 65536L*iData[i+4];

            time = iData[i+7]	+ 65536L*iData[i+6];
            rratio = iData[i+9]	+ 65536L*iData[i+8];
            // The sample period is the low 14 bits of the format word.
            samplePeriod = (int) (format & 0x3fff);

            dataValid = true;

            if (rratio==0) {
                rratio = 0;
                stopped = true;
                dataValid = false;
            }

            if (logicalPage>0x1FE00 || sampleNum>0xF70800) {
                System.out.println("end of data or error in data");
                stopped = true;
                dataValid = false;
            }

            if (!dataValid) i+=256;
          }

          // No valid page remained before the end of the data.
          if (i>=len-255) break;

          datIndex = 0;

          // The header sample is emitted only if the series is running, which starts out false and
          // is set only by the ratio loop, so a first page's header sample is not emitted.
          if (!stopped) {
            if (enableSampleNum) fdata[datIndex++] = sampleNum;
            if (enableTemperature) {
                temperature = calcTemperature(rratio);
                fdata[datIndex++] = temperature;
            }
            if (enableRRatio) fdata[datIndex++] = rratio;
            if (enableLogicalPage) fdata[datIndex++] = logicalPage;
            if (enableSamplePeriod) fdata[datIndex++] = samplePeriod;

            ts.setTime(index, (int) time);
            ts.setDataPoint(index, fdata);
            index++;

          }


          // Ratios start at word 10, right after the five 32-bit header values, and take two words
          // each.
          int k = i + 10;


          for (int m=1; m<maxIndex;m++) {

            rratio = iData[k+1]	+ 65536L*iData[k];

            // Restarting and stopping share one bound, so a ratio above it keeps a stopped series
            // stopped and stops a running one.
            if (stopped && rratio<=64000000 && rratio>0) {
                stopped = false;
            } else if (!stopped && (rratio == 0 || rratio > 64000000)) {
                stopped = true;
            }

            // Time and sample number advance for every ratio, stopped or not, so samples after a
            // restart keep their place in time.
            time += samplePeriod;
            sampleNum += 1;
            k+=2;

            if (sampleNum>0xF70800) {
                int dumb = 0;
            }

            if (!stopped) {
                if (rratio==0) rratio = 0;
                datIndex = 0;
                if (enableSampleNum) fdata[datIndex++] = sampleNum;
                if (enableTemperature) {
                    temperature = calcTemperature(rratio);
                    fdata[datIndex++] = temperature;
                }
                if (enableRRatio) fdata[datIndex++] = rratio;
                if (enableLogicalPage) fdata[datIndex++] = logicalPage;
                if (enableSamplePeriod) fdata[datIndex++] = samplePeriod;

                ts.setTime(index, (int) time);
                ts.setDataPoint(index, fdata);
                index++;

            }
          }
        }

    // Reports how many rows were written.
    System.out.println("len = "+ts.length());
        return ts;
    }

    // cubic polynomial in ln(ratio/100), result converted from Kelvin to Celsius
    private double calcTemperature(long rratio) {
        double pcbTemp = (float)rratio;
        pcbTemp = pcbTemp/100;
        pcbTemp = Math.log(pcbTemp);
        pcbTemp = 1/(coefficient0 + (coefficient1 * pcbTemp)
            + (coefficient2 * (pcbTemp * pcbTemp))
            + (coefficient3 * (pcbTemp * pcbTemp * pcbTemp))) - 273.15;
            return pcbTemp;
    }

    /**
     * Reads the coefficients from the a0..a3 children of the calibration node. If a later key is
     * missing, the earlier coefficients have already been overwritten, and the fallback loader
     * then sets all four again.
     */
    void loadCalData(Node cal) throws NodeNotFoundException, NumberFormatException {
        coefficient0 = XMLTools.readDouble(cal, "a0");
        coefficient1 = XMLTools.readDouble(cal, "a1");
        coefficient2 = XMLTools.readDouble(cal, "a2");
        coefficient3 = XMLTools.readDouble(cal, "a3");
    }

    /**
     * Same as loadCalData but with the keys T0..T3, the fallback getDataGroup tries when the
     * a-keys are missing.
     */
    void loadCalDataOld(Node cal) throws NodeNotFoundException, NumberFormatException {
        coefficient0 = XMLTools.readDouble(cal, "T0");
        coefficient1 = XMLTools.readDouble(cal, "T1");
        coefficient2 = XMLTools.readDouble(cal, "T2");
        coefficient3 = XMLTools.readDouble(cal, "T3");
    }

}
