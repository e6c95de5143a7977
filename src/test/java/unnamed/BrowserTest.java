/*
 * Drives a FileBrowser through the emulated phone against a device that serves the host folder
 * served. Each test opens a new browser on deviceName and closes it afterwards. The tests check
 * that the parent row appears only below the top, that downloads are saved byte for byte and can
 * be cancelled, and that folder creation and delete confirmation work. They also check an empty
 * top folder and the trial's refusal to upload.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

public class BrowserTest {

    private FileBrowser browser;

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    @Before
    public void browseTheDevice() throws Exception {
        browser = browse(deviceName);
    }

    @After
    public void closeTheBrowser() throws Exception {
        close(browser);
    }

    private static File downloaded(String name) {
        File saved = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/" + name);
        saved.delete();
        return saved;
    }

    @Test
    public void aFolderOpensWithAParentRowThatGoesBackUp() throws Exception {
        // At the top folder there is no parent row; once inside docs it is row 0, and opening it
        // returns to the top.
        assertFalse(rows(browser).contains("\\.."));
        open(browser, "docs");
        assertEquals("\\..", browser.getString(0));
        assertTrue(rows(browser).contains("inner.txt"));
        open(browser, "\\..");
        assertFalse(rows(browser).contains("\\.."));
        assertTrue(rows(browser).contains("docs"));
    }

    @Test
    public void downloadShowsProgressAndSavesTheFileByteForByte() throws Exception {
        File saved = downloaded("big.bin");
        open(browser, "big.bin");
        // The progress form must appear before the saved alert does.
        assertEquals("downloading", screen(Form.class).getTitle());
        assertEquals("file saved to file:///c/big.bin", alertText());
        dismiss();
        await(() -> current() == browser);
        // Compares the saved file with the served original, byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(served, "big.bin").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void cancelledDownloadWritesNoFileAndTheBrowserGoesOn() throws Exception {
        File saved = downloaded("huge.bin");
        open(browser, "huge.bin");
        // The authenticator is set only while a download runs, so waiting for it yields the
        // FileDownloader mid-transfer.
        FileDownloader downloader = (FileDownloader) await(() -> browser.client.authenticator);
        // Cancels by calling the handler directly, as the form's cancel would.
        downloader.commandAction(downloader.cancelCommand, downloader.progressForm);
        await(() -> current() == browser);
        assertFalse(saved.exists());
        // After a cancel the same browser and connection must still list folders.
        open(browser, "docs");
        assertTrue(rows(browser).contains("inner.txt"));
    }

    @Test
    public void createdFolderIsOnTheDeviceAndTheBrowserStaysWhereItWas() throws Exception {
        open(browser, "docs");
        browser.commandAction(browser.createFolderCommand, browser);
        CreateFolderForm form = (CreateFolderForm) screen(CreateFolderForm.class);
        form.nameField.setString("made");
        form.commandAction(form.okCommand, form);
        assertTrue(new File(served, "docs/made").isDirectory());
        // Row 0 is still the parent row, so the view stayed inside docs and now also shows the new
        // folder.
        assertEquals("\\..", browser.getString(0));
        assertTrue(rows(browser).containsAll(Arrays.asList("made", "inner.txt")));
    }

    @Test
    public void deleteRemovesTheFileOnOkAndBackLeavesIt() throws Exception {
        File file = new File(served, "readme.txt");
        choose(browser, "readme.txt");
        browser.commandAction(browser.deleteCommand, browser);
        DeleteConfirmForm form = (DeleteConfirmForm) screen(DeleteConfirmForm.class);
        // Back must leave the file in place; only ok on a second form deletes it.
        form.commandAction(form.backCommand, form);
        await(() -> current() == browser);
        assertTrue(file.exists());
        assertTrue(rows(browser).contains("readme.txt"));

        browser.commandAction(browser.deleteCommand, browser);
        form = (DeleteConfirmForm) screen(DeleteConfirmForm.class);
        form.commandAction(form.okCommand, form);
        assertFalse(file.exists());
        assertFalse(rows(browser).contains("readme.txt"));
    }

    @Test
    public void anEmptyTopFolderTakesOkAndDeleteWithNoError() throws Exception {
        // Moves every top-level entry aside so the device serves an empty top folder; the finally
        // block puts them back even if a check fails.
        File aside = Files.createTempDirectory("aside").toFile();
        File[] top = served.listFiles();
        for (File entry : top) {
            entry.renameTo(new File(aside, entry.getName()));
        }
        try {
            close(browser);
            // Reopened so the browser lists the now-empty folder.
            browser = browse(deviceName);
            assertEquals(0, browser.size());
            browser.commandAction(browser.okCommand, browser);
            browser.commandAction(browser.deleteCommand, browser);
            // With no row selected, ok and delete must not raise an error or leave the browser.
            assertTrue(current() == browser);
        } finally {
            for (File entry : top) {
                new File(aside, entry.getName()).renameTo(entry);
            }
        }
    }

    @Test
    public void uploadIsOfferedAndTheTrialRefusesIt() throws Exception {
        boolean offered = false;
        // Walks the commands of the screen on display to check that upload is actually offered.
        for (Object command : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI()) {
            offered |= ((CommandUI) command).getCommand() == browser.uploadCommand;
        }
        assertTrue(offered);
        browser.commandAction(browser.uploadCommand, browser);
        // The trial refuses the upload with this alert and then returns to the browser.
        assertEquals("available in full version only!", alertText());
        dismiss();
        await(() -> current() == browser);
    }
}
