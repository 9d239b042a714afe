/*
 * Reads an instrument upload XML file and keeps its contents in fields for the getters.
 * Configuration, status, hardware and calibration values come from fixed XMLTools paths. A reader
 * chosen by the file's DataFormat builds the raw dataset. Hex digits from every SBEDataUpload
 * segment are packed into 16-bit integers. The file is also re-read as text to copy its
 * instrument-state header. readFile must run first, and each call overwrites the previous call's
 * results.
 */
package GarbeRen;

import Datasets.TimeSeriesDataset;

import JaldeRa.SBEDataUploadReader;
import JaldeRa.SBEUploadReaderFactory;

import VELTEVO.FileReadException;
import VELTEVO.XMLTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataFileReader {

    /**
     * Slots 0 to 3 are filled from tags a0 to a3 or T0 to T3. A slot whose tag is missing stays
     * null, or keeps its value from an earlier read.
     */
    String[] coefficients = new String[4];
    String calDate = null;

    String dataFileName = null;
    String dateTime = null;
    String samples = null;
    String bytes = null;
    String serialNumber = null;
    String modelNumber = null;
    String samplePeriod = null;
    String firmwareVersion = null;
    String dataFormat = null;
    StringBuffer instrumentHeader = new StringBuffer();
    StringBuffer theData = new StringBuffer();
    MikesMathFunctions mmf = new MikesMathFunctions();
    TimeSeriesDataset rawDataset;
    TimeSeriesDataset rawTempDataset;
    int[] iData = null;
      /**
       * Ends each copied header line except the last.
       */
      String newline = System.getProperty("line.separator");

      /**
       * Returns true only when every step completes. It returns false when the file does not exist
       * or an exception is caught, and fields set before the failure keep their new values.
       */
      public boolean readFile(String dataFile){
        boolean success = false;
          dataFileName = dataFile;
          // Digits are appended below, so without this reset a second call would join both files'
          // data.
          theData.setLength(0);
          String uploadSegment = "";
          File uploadFile = new File(dataFileName);
          if(uploadFile.exists()){
            BufferedReader inputData = null;
              try {
                  int index = 0;
                  Document uploadDoc = XMLTools.readFile(uploadFile);
                  Node node = XMLTools.getNode(uploadDoc, "SBEDataUploadFile.InstrumentState.ConfigurationData");
                  serialNumber = XMLTools.getAttribute(node, "SerialNumber");
                  modelNumber = XMLTools.getAttribute(node, "DeviceType");
                  samplePeriod = XMLTools.getAttribute(XMLTools.getSubNode(node, "Settings"), "samplePeriod");
                  node = XMLTools.getNode(uploadDoc, "SBEDataUploadFile.InstrumentState.StatusData");
                  dateTime = XMLTools.readString(node, "DateTime");
                  samples =  XMLTools.readString(XMLTools.getSubNode(node, "MemorySummary"), "Samples");
                  bytes =  XMLTools.readString(XMLTools.getSubNode(node, "MemorySummary"), "Bytes");
                  node = XMLTools.getNode(uploadDoc, "SBEDataUploadFile.InstrumentState.HardwareData.InternalSensors.Sensor");
                  dataFormat = XMLTools.readString(node, "type");
                  node = XMLTools.getNode(uploadDoc, "SBEDataUploadFile.InstrumentState.HardwareData");
                  firmwareVersion = XMLTools.readString(node, "FirmwareVersion");
                  index = 0;

                  node = XMLTools.getNode(uploadDoc, "SBEDataUploadFile.InstrumentState.CalibrationCoefficients.Calibration");
                  // Without a Calibration node, calDate and coefficients keep whatever they held
                  // before.
                  if(null != node){
                      XML.displayElement((Element)node);
                      NodeList nodeList = node.getChildNodes();
                      int length = nodeList.getLength();
                      for(int i = 0; i < length; i++){
                          Node child = nodeList.item(i);
                          // Child nodes include whitespace text nodes between elements, so only
                          // elements are matched.
                          if (Node.ELEMENT_NODE == child.getNodeType()){
                              Element childElement = (Element)child;
                              String tag = childElement.getNodeName();
                              if(tag.equals("CalDate")){
                                  calDate = XML.readText(childElement);
                              }else{
                                  if(tag.equals("a0") || tag.equals("T0"))
                                  coefficients[0] = XML.readText(childElement);
                                  else if (tag.equals("a1") || tag.equals("T1"))
                                      coefficients[1] = XML.readText(childElement);
                                  else if (tag.equals("a2") || tag.equals("T2"))
                                      coefficients[2] = XML.readText(childElement);
                                  else if (tag.equals("a3") || tag.equals("T3"))
                                      coefficients[3] = XML.readText(childElement);
                              }
                          }
                      }
                  }


                  index = 0;
                  node = XMLTools.getNode(uploadDoc, "SBEDataUploadFile.InstrumentRawData");
                  // The reader type depends on the DataFormat text of the raw-data section.
                  SBEDataUploadReader reader = SBEUploadReaderFactory.createReader(XMLTools.readString(uploadDoc, "SBEDataUploadFile.InstrumentRawData.SBEDataUpload.DataFormat"));
                  rawDataset = reader.getDataGroup(uploadDoc, "RawData");

                  // Field 2 of the raw dataset is the one getDataset returns.
                  rawTempDataset = rawDataset.getField(2);
                  Node uploadNode;
                  // Collect the hex digits of every SBEDataUpload segment
                  while(null != (uploadNode = XMLTools.getRepeatedSubNode(node, "SBEDataUpload", index))){
                      // Data is read from each segment in the order of its index.
                      uploadSegment = XMLTools.readString(uploadNode, "Data");
                      for(int i = 0; i < uploadSegment.length(); i++){
                          byte c = (byte)uploadSegment.charAt(i);
                          // A character is kept only when hexToInt gives it a value below 16, so
                          // any other character is skipped.
                          if(mmf.hexToInt(c) < 16)
                              theData.append((char)c);
                      }
                      index++;
                  }

                  // Every four hex digits form one 16-bit value
                  iData = new int[theData.length() / 4];
                  index = 0;
                  // Four digits form one value, for example "1A2F" gives 1*4096 + 10*256 + 2*16 +
                  // 15 = 6703. If the digit count is not a multiple of four, the last one to three
                  // digits are dropped, because the array size rounds down.
                  for(int i = 0; i <= theData.length() - 4; i+=4 ){
                      iData[index] = 0x1000 *  mmf.hexToInt(theData.charAt(i));
                      iData[index] += 0x100 * mmf.hexToInt(theData.charAt(i+1));
                      iData[index] += 0x10 * mmf.hexToInt(theData.charAt(i+2));
                      iData[index] += mmf.hexToInt(theData.charAt(i+3));
                      index++;
                  }
                  instrumentHeader.setLength(0);
                  // The header is taken from the raw text lines, so the file is opened a second
                  // time.
                  inputData = new BufferedReader(new java.io.FileReader(uploadFile));
                  boolean inHeader  = false;
                  String line = null;
                  while ((line = inputData.readLine())!= null) {
                      // The root tag line itself is not copied. Copying starts on the line after
                      // it.
                      if(line.indexOf("<SBEDataUploadFile>") >= 0){inHeader = true; continue;}
                      // This closing line is copied without a newline and ends the header. Each
                      // copied line begins with "* ".
                      if(line.indexOf("</InstrumentState>") >= 0){
                          inHeader = false;
                          instrumentHeader.append("* " + line);
                          continue;
                      }
                      if(inHeader)
                          instrumentHeader.append("* " + line + newline);

                  }
                  success = true;
              }catch (IOException ex) {
                  success = false;
              }catch(FileReadException ex){
              }catch(Exception ex){
                  System.out.println(ex.toString());
                  success = false;
              }finally{
                  // Runs on success and failure alike, closing the text reader only if it was
                  // opened.
                  try {
                      if (inputData != null) {
                          inputData.close();
                      }
                  } catch (IOException ex) {
                      Logger.getLogger(DataFileReader.class.getName()).log(Level.SEVERE, null, ex);
                  }
              }
          }
        return success;
      }


    /**
     * Returns null until a read has reached the packing step.
     */
    public int[] getData(){
         return iData;
    }

    public String getFileName(){
        return dataFileName;
    }

    public String getDateTime(){
        return dateTime;
    }

    /**
     * Integer.parseInt throws NumberFormatException when samples is null or not a number, for
     * example before any read.
     */
    public int getSamples(){
        return Integer.parseInt(samples);
    }

    public String getBytes(){
        return bytes;
    }

    public String getSerialNumber(){
        return serialNumber;
    }

    public String getModelNumber(){
        return modelNumber;
    }

    public String getFirmwareVersion(){
        return firmwareVersion;
    }

    /**
     * This fails the same way as getSamples when samplePeriod is null or not numeric.
     */
    public int getSamplePeriod(){
        return Integer.parseInt(samplePeriod);
    }
    public String getDataFormat(){
        return dataFormat;
    }

    /**
     * Gives the filtered hex digits of all segments joined together, including any leftover digits
     * that were not packed into the data array.
     */
    public String getDataArray(){
        return theData.toString();
    }

    public TimeSeriesDataset getDataset(){
        return rawTempDataset;
    }

    public String getCalDate(){
        return calDate;
    }
    /**
     * The internal array is returned, so changes made by the caller show up in this reader.
     */
    public String[] getCoefficients(){
        return coefficients;
    }

    /**
     * Empty until a read reaches the header step.
     */
    public String getInstrumentHeader(){
        return instrumentHeader.toString();
    }

}
