/*
 * Tests reading an uploaded data file two ways. DataFileReader reads it in one call.
 * DataFileReaderThread reports configuration, page headers and samples to a listener, and a latch
 * lets the test wait for it. Copies of the upload file are rewritten so that a data block starts
 * inside a page or leaves a gap, to check that pages still land at their addresses. The remaining
 * tests build their input by hand: pages for DataConverter, a one-block pressure upload for
 * PressureHex0Reader with and without pd2, and an XML double that must survive writing negative
 * infinity.
 */
package GarbeRen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UploadFileTest {

    static final String UPLOAD_FILE = "src/test/resources/upload.xml";

    /** Collects what a DataFileReaderThread delivers. */
    static class Collector implements DataFileReaderThreadListener {
        /**
         * Released by OnReaderThreadExit. Because countDown happens-before a returning await,
         * fields the reader thread set earlier are visible to the test once it has waited.
         */
        final CountDownLatch exited = new CountDownLatch(1);
        /**
         * Stays -1 until the thread reports its exit reason.
         */
        int exitCode = -1;
        InstrumentConfiguration config;
        int summarySamples;
        final List<Integer> logicalPages = new ArrayList<Integer>();
        final List<Long> sampleNumbers = new ArrayList<Long>();
        final List<Long> rRatios = new ArrayList<Long>();

        public void OnReaderThreadExit(int nReason) { exitCode = nReason; exited.countDown(); }
        public void OnDataSample(DataSample data) {
            // Null samples are skipped, so the lists hold only delivered samples, in delivery
            // order.
            if (null != data) { sampleNumbers.add(data.sampleNumber); rRatios.add(data.rRatio); }
        }
        public void OnThreadStarting() { }
        public void OnDataPageHeader(DataPageHeader dph) { logicalPages.add(dph.logicalPage); }
        public void OnInstrumentConfiguration(InstrumentConfiguration dsCfg) { config = dsCfg; }
        public void OnMemorySummary(int nSamples, int nBytes, int nLogicalPages) { summarySamples = nSamples; }
    }

    static Collector readWithThread(String path) throws Exception {
        Collector c = new Collector();
        DataFileReaderThread t = new DataFileReaderThread();
        // FinalConstruct gives the file and listener before execute starts the work.
        t.FinalConstruct(path, c);
        t.execute();
        // Fails the test if the thread has not exited within 20 s.
        assertTrue(c.exited.await(20, TimeUnit.SECONDS));
        return c;
    }

    @Test
    public void dataFileReaderReadsTheUploadFile() {
        DataFileReader dfr = new DataFileReader();
        assertTrue(dfr.readFile(UPLOAD_FILE));
        assertEquals("05601234", dfr.getSerialNumber());
        assertEquals("SBE56", dfr.getModelNumber());
        assertEquals(133, dfr.getSamples());
        assertEquals(10, dfr.getSamplePeriod());
        assertEquals("2011-12-01", dfr.getCalDate());
        assertArrayEquals(new String[] {"3.0e-3", "2.0e-5", "0.0", "0.0"}, dfr.getCoefficients());
        // two pages of 256 16-bit words
        assertEquals(512, dfr.getData().length);
        assertEquals(10, dfr.getData()[1]);
        assertTrue(dfr.getDataset().length() > 0);
    }

    @Test
    public void readerThreadDeliversConfigurationPagesAndSamples() throws Exception {
        Collector c = readWithThread(UPLOAD_FILE);
        assertEquals(DataFileReaderThread.EC_SUCCESS, c.exitCode);
        assertEquals("05601234", c.config.serialNumber);
        assertEquals(10, c.config.sampleInterval);
        assertEquals(3.0e-3, c.config.t0, 1e-15);
        assertEquals(133, c.summarySamples);
        // Logical pages arrive in order, 0 then 1, and samples are numbered 1 to 133 across both.
        assertEquals(List.of(0, 1), c.logicalPages);
        assertEquals(133, c.sampleNumbers.size());
        assertEquals(Long.valueOf(1), c.sampleNumbers.get(0));
        assertEquals(Long.valueOf(500100), c.rRatios.get(0));
        assertEquals(Long.valueOf(133), c.sampleNumbers.get(132));
    }

    @Test
    public void blockStartingInsideAPageIsReadWhole() throws Exception {
        // The same memory uploaded from address 488: 24 bytes of the page before, then the pages.
        String text = new String(Files.readAllBytes(new File(UPLOAD_FILE).toPath()), "UTF-8");
        int start = text.indexOf("<Data>") + 6;
        int end = text.indexOf("</Data>");
        String hex = text.substring(start, end).replaceAll("\\s", "");
        // 24 bytes of FF (48 hex digits) go in front and 48 digits come off the end, so the block
        // keeps its length. With startAddr 488 = 512 − 24, the first page then begins at address
        // 512.
        String shifted = "FF".repeat(24) + hex.substring(0, hex.length() - 48);
        text = text.substring(0, start) + shifted + text.substring(end);
        text = text.replace("startAddr='0'", "startAddr='488'");
        File f = File.createTempFile("unaligned", ".xml");
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes("UTF-8"));

        Collector c = readWithThread(f.getPath());
        assertEquals(DataFileReaderThread.EC_SUCCESS, c.exitCode);
        // Pages are still told apart by their logical numbers, and all 133 samples arrive.
        assertEquals(List.of(0, 1), c.logicalPages);
        assertEquals(133, c.sampleNumbers.size());
    }

    @Test
    public void aGapAfterABlockAtAddressZeroKeepsTheLaterPagesInPlace() throws Exception {
        // page 0 at address 0, then from address 768 the second half of page 1 and page 2
        String text = new String(Files.readAllBytes(new File(UPLOAD_FILE).toPath()), "UTF-8");
        int start = text.indexOf("<SBEDataUpload ");
        int end = text.indexOf("</SBEDataUpload>") + "</SBEDataUpload>".length();
        String hex = text.substring(text.indexOf("<Data>") + 6, text.indexOf("</Data>")).replaceAll("\\s", "");
        // The first block holds page 0 (1024 hex digits = 512 bytes) at address 0. The second
        // starts at 768, with 256 FF bytes filling addresses 768 to 1023, so the rest of the data
        // begins at address 1024; 256 + 512 = 768 bytes in all.
        String blocks = "<SBEDataUpload startAddr='0'>\r\n<DataFormat>TEMP0</DataFormat>\r\n<Bytes>512</Bytes>\r\n<Data>"
                + hex.substring(0, 1024) + "</Data>\r\n</SBEDataUpload>\r\n"
                + "<SBEDataUpload startAddr='768'>\r\n<DataFormat>TEMP0</DataFormat>\r\n<Bytes>768</Bytes>\r\n<Data>"
                + "FF".repeat(256) + hex.substring(1024) + "</Data>\r\n</SBEDataUpload>";
        File f = File.createTempFile("gap", ".xml");
        f.deleteOnExit();
        Files.write(f.toPath(), (text.substring(0, start) + blocks + text.substring(end)).getBytes("UTF-8"));

        DataFileReader dfr = new DataFileReader();
        assertTrue(dfr.readFile(f.getPath()));
        // the first ratio of the page at address 1024
        assertTrue(java.util.Arrays.stream(dfr.getDataset().getData(0)).anyMatch(r -> r == 500100 + 100 * 123));
    }

    /** A page of 16-bit words as DataConverter takes them: 123 samples from firstSample. */
    static int[] converterPage(int firstSample) {
        int[] words = new int[256];
        words[1] = 10;
        words[5] = firstSample;
        words[9] = 1000;
        // The loop runs from word 10 to 254 in steps of 2, 123 times, setting the second word of
        // each pair; this gives the 123 samples.
        for (int i = 10; i < 256; i += 2) {
            words[i + 1] = 50000;
        }
        return words;
    }

    @Test
    public void aSecondConversionHasItsOwnSampleRange() throws Exception {
        CountDownLatch[] done = {new CountDownLatch(1)};
        DataConverter dc = new DataConverter(new DataConversionListener() {
            public void SampleConverted(double n, double t, double r, double c, java.util.Date d, int p) { }
            public void ConversionComplete(Boolean success) { done[0].countDown(); }
            public void ConversionStarted(String message) { }
        });
        dc.requestConvertData(converterPage(1000), new String[] {"3.0e-3", "2.0e-5", "0", "0"}, false);
        assertTrue(done[0].await(20, TimeUnit.SECONDS));
        // A used CountDownLatch cannot be reset, so a fresh one replaces it, and the array lets
        // the listener see the new latch.
        done[0] = new CountDownLatch(1);
        dc.requestConvertData(converterPage(10), new String[] {"3.0e-3", "2.0e-5", "0", "0"}, false);
        assertTrue(done[0].await(20, TimeUnit.SECONDS));
        // The second page starts at sample 10, so its 123 samples end at 10 + 123 − 1 = 132. The
        // range from the first conversion, which started at 1000, must not carry over.
        assertEquals(10, dc.getMinSampleNumber());
        assertEquals(132, dc.getMaxSampleNumber());
    }

    /** A pressure upload of one block: its header sample only, words low byte first. */
    static org.w3c.dom.Document pressureUpload(String pd2) throws Exception {
        int[] words = new int[256];
        words[0] = 1;
        words[2] = 1000;
        words[4] = 30000;
        words[5] = 10000;
        words[7] = 100;
        words[8] = 10000;
        words[10] = 100;
        StringBuilder hex = new StringBuilder();
        for (int w : words) {
            // Low byte first: 1000 = 0x03E8 is written E803. Every value here is below 65536, so w
            // >> 8 is the high byte.
            hex.append(String.format("%02X%02X", w & 0xFF, w >> 8));
        }
        StringBuilder cal = new StringBuilder();
        for (String name : "FRA0 FRA1 FRA2 FRA3 pu0 py1 py2 py3 pc1 pc2 pc3 pd1 pt1 pt2 pt3 pt4 poffset prange".split(" ")) {
            // FRA0 gets 6000000, every other name starting with p gets 0.5, and FRA1 to FRA3 get
            // 0. pd2 is added after the loop with the caller's value.
            cal.append("<" + name + ">" + (name.equals("FRA0") ? "6000000" : name.startsWith("p") ? "0.5" : "0") + "</" + name + ">");
        }
        String xml = "<SBEDataUploadFile><InstrumentState><ConfigurationData><CalibrationCoefficients>" + cal
                + "<pd2>" + pd2 + "</pd2></CalibrationCoefficients></ConfigurationData></InstrumentState>"
                + "<InstrumentRawData><SBEDataUpload startAddr='0'><DataFormat>PRESSUREHEX0</DataFormat>"
                + "<Bytes>512</Bytes><Data>" + hex + "</Data></SBEDataUpload></InstrumentRawData></SBEDataUploadFile>";
        return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
    }

    @Test
    public void pressureTakesItsPd2Term() throws Exception {
        // The two uploads differ only in pd2.
        Datasets.TimeSeriesDataset without = new JaldeRa.PressureHex0Reader().getDataGroup(pressureUpload("0"), "Pressure");
        Datasets.TimeSeriesDataset with = new JaldeRa.PressureHex0Reader().getDataGroup(pressureUpload("0.5"), "Pressure");
        assertEquals(1.0, with.getData(0, 0), 0);
        // assertNotEquals with a delta fails when the values lie within 1e-6, so changing only pd2
        // from 0 to 0.5 must move the second value.
        assertNotEquals(without.getData(0, 1), with.getData(0, 1), 1e-6);
    }

    @Test
    public void infinityIsWrittenSoThatItReadsBack() throws Exception {
        org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new org.xml.sax.InputSource(new java.io.StringReader("<a><b>0</b></a>")));
        VELTEVO.XMLTools.writeDouble(doc.getDocumentElement(), "b", Double.NEGATIVE_INFINITY);
        // Reading back must give negative infinity again, whatever text writeDouble stored for it.
        assertEquals(Double.NEGATIVE_INFINITY, VELTEVO.XMLTools.readDouble(doc.getDocumentElement(), "b"), 0);
    }
}
