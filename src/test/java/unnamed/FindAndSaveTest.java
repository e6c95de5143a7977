/*
 * Exercises the MIDlet's main flow on the emulated phone: searching for and cancelling devices,
 * and service search on a device with a served folder and on a bare one. It also checks saving a
 * service without duplicates and across a restart, browsing and closing, and what a device that
 * has gone away leads to. The Phone helpers start the phone and devices and wait for screens.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import info.tinyapps.stm.app.STMBlueS;

import java.io.IOException;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class FindAndSaveTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    @Test
    public void searchListsTheDeviceAndCancelGoesBack() throws Exception {
        find(deviceName);
        midlet.commandAction(midlet.cancelCommand, midlet.deviceList);
        // Cancel must lead back to the saved-services list.
        await(() -> current() == midlet.mainList);
    }

    @Test
    public void serviceSearchNamesTheServiceOrReportsNone() throws Exception {
        chooseDevice(deviceName);
        ServiceSearchForm form = (ServiceSearchForm) screen(ServiceSearchForm.class);
        await(() -> form.size() > 0);
        assertEquals("OBEX File Transfer", form.getString(0));
        form.commandAction(form.cancelCommand, form);

        // A second device is started with no served folder; choosing it must end in the "no
        // services" alert and then the main list.
        Process bare = startDevice(null);
        chooseDevice(name(bare));
        assertEquals("no services were discovered on the device", alertText());
        bare.destroy();
        dismiss();
        await(() -> current() == midlet.mainList);
    }

    @Test
    public void savedServiceIsListedOnceAndAfterARestart() throws Exception {
        saveService(deviceName);
        // Saving the same service twice must still leave one row for the device.
        saveService(deviceName);
        assertEquals(1, rows(midlet.mainList).stream().filter(row -> row.endsWith(" on " + deviceName)).count());

        STMBlueS first = midlet;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        midlet = (STMBlueS) await(() -> MIDletBridge.getCurrentMIDlet() != first ? MIDletBridge.getCurrentMIDlet() : null);
        await(() -> current() == midlet.mainList);
        assertEquals(1, rows(midlet.mainList).stream().filter(row -> row.endsWith(" on " + deviceName)).count());
    }

    @Test
    public void browsingShowsTheServedFolderWithIcons() throws Exception {
        FileBrowser browser = browse(deviceName);
        assertTrue(rows(browser).containsAll(java.util.Arrays.asList("docs", "big.bin")));
        // docs must be row 0, and every row must carry an image.
        assertEquals(0, rows(browser).indexOf("docs"));
        for (int i = 0; i < browser.size(); i++) {
            assertNotNull(browser.getImage(i));
        }
        close(browser);
    }

    @Test
    public void closingDisconnectsAndGoesBack() throws Exception {
        FileBrowser browser = browse(deviceName);
        close(browser);
        try {
            // After close, a fresh connect on the old client must fail with an IOException.
            browser.client.connect();
            throw new AssertionError("still connected");
        } catch (IOException closed) {
        }
    }

    @Test
    public void aGoneDeviceEndsInAnAlertAndTheMidletGoesOn() throws Exception {
        // The device is stopped only after its service is saved, so choosing the row must fail on
        // connecting; the last line shows the MIDlet can still browse a live device.
        Process gone = startDevice(served.getPath());
        String goneName = name(gone);
        saveService(goneName);
        gone.destroy();
        gone.waitFor();
        choose(midlet.mainList, savedRow(goneName));
        midlet.commandAction(List.SELECT_COMMAND, midlet.mainList);
        assertTrue(alertText(), alertText().startsWith("error"));
        dismiss();
        await(() -> current() == midlet.mainList);
        close(browse(deviceName));
    }
}
