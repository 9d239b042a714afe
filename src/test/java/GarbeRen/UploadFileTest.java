package GarbeRen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
        final CountDownLatch exited = new CountDownLatch(1);
        int exitCode = -1;
        InstrumentConfiguration config;
        int summarySamples;
        final List<Integer> logicalPages = new ArrayList<Integer>();
        final List<Long> sampleNumbers = new ArrayList<Long>();
        final List<Long> rRatios = new ArrayList<Long>();

        public void OnReaderThreadExit(int nReason) { exitCode = nReason; exited.countDown(); }
        public void OnDataSample(DataSample data) {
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
        t.FinalConstruct(path, c);
        t.execute();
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
        String shifted = "FF".repeat(24) + hex.substring(0, hex.length() - 48);
        text = text.substring(0, start) + shifted + text.substring(end);
        text = text.replace("startAddr='0'", "startAddr='488'");
        File f = File.createTempFile("unaligned", ".xml");
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes("UTF-8"));

        Collector c = readWithThread(f.getPath());
        assertEquals(DataFileReaderThread.EC_SUCCESS, c.exitCode);
        assertEquals(List.of(0, 1), c.logicalPages);
        assertEquals(133, c.sampleNumbers.size());
    }
}
