/*
 * Round-trips ProgramSettings through its XML file. One test sets bath information, recent upload
 * files, the sort, export, plot and time-offset settings, and the error-log and upload-range
 * options, then saves. It then loads a new instance from the same path and compares each value.
 * The other test loads from a path that cannot exist and checks the defaults.
 */
package GarbeRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

public class ProgramSettingsTest {

    @Test
    public void whatIsKeptComesBackAfterSaveAndLoad() throws Exception {
        File f = File.createTempFile("ProgramSettings", ".xml");
        // The empty temporary file is removed so the settings start from a missing file, which
        // aMissingFileGivesTheDefaults shows gives defaults. deleteOnExit still removes the file
        // that saveSettings writes later.
        f.delete();
        f.deleteOnExit();
        ProgramSettings ps = new ProgramSettings(f.getPath());
        BathInformation bath = new BathInformation();
        bath.setBathName("Bath A");
        bath.setBathPath("/data/bathA");
        Vector<BathInformation> baths = new Vector<BathInformation>();
        baths.add(bath);
        ps.setBathInfo(baths);
        ps.lastCalBath = "Bath A";
        ps.addLastUploadFile("/data/uploads/SBE05601234_a.xml");
        ps.addLastUploadFile("/data/uploads/SBE05601234_b.xml");
        ps.getSortOptions().setCalPathRoot("/cal/");
        ps.getExportSettings().setExportType(ExportSettings.typeCNV);
        ps.getPlotSettings().setTitle("My plot");
        ps.setTimeOffsetSettings(new TimeOffsetSettings(TimeOffsetSettings.USE_CUSTOM_DATETIME,
                TimeOffsetSettings.USE_CUSTOM_DATETIME, 3600L, null));
        ps.setErrorLogParameters("/tmp/log.txt", true);
        ps.setUploadByRange(true);
        ps.setUploadRangeStart(512);
        ps.setUploadRangeEnd(2048);
        ps.setAutoCreateZipFile(true);
        ps.saveSettings();

        ProgramSettings loaded = new ProgramSettings(f.getPath());
        assertEquals(1, loaded.getBathInfo().size());
        assertEquals("/data/bathA", loaded.getBathPath("Bath A"));
        // A bath name that is not stored gives an empty path, not null.
        assertEquals("", loaded.getBathPath("Bath B"));
        assertEquals("Bath A", loaded.lastCalBath);
        String[] files = loaded.getLastUploadFiles();
        // The list keeps the newest file last. With only two added, its earlier slots still hold
        // NOT_SET, as files[0] shows.
        assertEquals("/data/uploads/SBE05601234_b.xml", files[files.length - 1]);
        assertEquals("/data/uploads/SBE05601234_a.xml", files[files.length - 2]);
        assertEquals(ParseReply.NOT_SET, files[0]);
        // The last upload directory is the folder of the newest file, here /data/uploads.
        assertEquals("/data/uploads", loaded.getLastUploadDirectory());
        assertEquals("/cal/", loaded.getSortOptions().getCalPathRoot());
        assertEquals(ExportSettings.typeCNV, loaded.getExportSettings().getExportType());
        assertEquals("My plot", loaded.getPlotSettings().getTitle());
        assertEquals(TimeOffsetSettings.USE_CUSTOM_DATETIME, loaded.getTimeOffsetSettings().getOffsetType());
        assertEquals(3600L, loaded.getTimeOffsetSettings().getOffset());
        assertEquals("/tmp/log.txt", loaded.getErrorLogPath());
        assertTrue(loaded.getKeepErrorLog());
        assertTrue(loaded.getUploadByRange());
        assertEquals(512, loaded.getUploadRangeStart());
        assertEquals(2048, loaded.getUploadRangeEnd());
        assertTrue(loaded.getAutoCreateZipFile());
    }

    @Test
    public void aMissingFileGivesTheDefaults() {
        // A relative path under a folder that does not exist, so nothing can be loaded and the
        // values checked below come from the defaults.
        ProgramSettings ps = new ProgramSettings(new File("no/such/folder/ProgramSettings.xml").getPath());
        assertTrue(ps.getBathInfo().isEmpty());
        assertEquals(ParseReply.NOT_SET, ps.getLastUploadFiles()[0]);
        assertEquals(ParseReply.NOT_SET, ps.getSerialNumber());
        assertEquals(null, ps.getCalCoefficients());
        assertFalse(ps.getUploadByRange());
        assertEquals(TimeOffsetSettings.USE_LOCALTIME, ps.getTimeOffsetSettings().getOffsetType());
        assertEquals(ErrorLog.ERROR_LOG_DEFAULT_FILE_TITLE, ps.getErrorLogPath());
    }
}
