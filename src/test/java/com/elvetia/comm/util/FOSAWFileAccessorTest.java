/*
 * Checks a file appender whose mode is fixed at construction. In text mode appendLine writes each
 * line followed by the platform line separator, and appendData is ignored; binary mode reverses
 * this. Each test writes through one accessor into a temporary folder, then reads the file
 * straight from disk, so assertions see only what reached the file. The later tests check clear
 * and delete, after which appends land in a fresh empty file at the same path.
 */
package com.elvetia.comm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The file log, in text and binary mode. */
@RunWith(RobolectricTestRunner.class)
public class FOSAWFileAccessorTest {

    /**
     * JUnit creates a fresh folder before each test and removes it afterwards, so no file carries
     * over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads the whole file as UTF-8, so text assertions compare against exactly the bytes on disk.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void textModeAppendsEveryLineAndIgnoresBytes() throws Exception {
        // The logs/new directories are never created here, so the first append must create the
        // missing parent directories.
        File file = new File(folder.getRoot(), "logs/new/app.log");
        FOSAWFileAccessor log = new FOSAWFileAccessor(file.getPath(), FOSAWFileAccessor.MODE_TEXT);
        log.appendLine("one");
        log.appendLine("two");
        log.appendData(new byte[]{'x'});
        log.appendLine("three");

        // Built from the platform separator, so on Unix the expected text is one\ntwo\nthree\n,
        // and the ignored byte 'x' leaves no trace.
        String sep = System.lineSeparator();
        assertEquals("one" + sep + "two" + sep + "three" + sep, read(file));
    }

    @Test
    public void binaryModeAppendsBytesAndIgnoresLines() throws Exception {
        File file = folder.newFile("frames.bin");
        FOSAWFileAccessor log = new FOSAWFileAccessor(file.getPath(), FOSAWFileAccessor.MODE_BINARY);
        log.appendData(new byte[]{1, 2});
        log.appendLine("ignored");
        // Offset 1 and length 2 take bytes 3 and 4 out of {9, 3, 4, 9}, so the file ends as {1, 2,
        // 3, 4}, with the skipped line adding nothing.
        log.appendData(new byte[]{9, 3, 4, 9}, 1, 2);

        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void clearEmptiesTheFileAndLinesAfterDeleteGoToTheNewOne() throws Exception {
        File file = folder.newFile("app.log");
        Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        FOSAWFileAccessor log = new FOSAWFileAccessor(file.getPath(), FOSAWFileAccessor.MODE_TEXT);
        // The file starts with the three bytes of "old", and clear must leave zero bytes.
        log.clear();
        assertEquals(0, file.length());

        log.appendLine("again");
        // Afterwards the path exists again with length zero, so delete leaves an empty file behind
        // rather than no file.
        log.delete();
        assertTrue(file.exists());
        assertEquals(0, file.length());
        log.appendLine("b");
        log.appendLine("c");
        String sep = System.lineSeparator();
        // "again" vanished with the deleted file and only b and c remain, so appends go to the new
        // file, not to a handle on the old one.
        assertEquals("b" + sep + "c" + sep, read(file));
    }

    @Test
    public void binaryModeWritesToTheNewFileAfterDelete() throws Exception {
        File file = folder.newFile("frames.bin");
        FOSAWFileAccessor log = new FOSAWFileAccessor(file.getPath(), FOSAWFileAccessor.MODE_BINARY);
        log.appendData(new byte[]{1, 2});
        log.delete();
        log.appendData(new byte[]{3, 4});

        // Bytes 1 and 2 went with the deleted file, and only the bytes written afterwards are on
        // disk.
        assertArrayEquals(new byte[]{3, 4}, Files.readAllBytes(file.toPath()));
    }
}
