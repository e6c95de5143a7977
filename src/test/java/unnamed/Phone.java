/*
 * Drives the MIDlet from the test side as a user would: start brings up one headless emulator and
 * one device process serving a temp folder of generated files, and the other helpers read the
 * emulated display and fire the MIDlet's commands. All state is held in static fields set once by
 * start, and every helper that reads midlet needs start to have run first. Waiting is done by
 * await, which polls a condition every 100 ms up to 600 times, about 60 s. browse chains the
 * steps: it saves a service through saveService, chooseDevice and find when no saved row exists,
 * then selects that row and returns the FileBrowser.
 */
package unnamed;

import info.tinyapps.stm.app.STMBlueS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet started once, headless in MicroEmulator, with this JVM holding the emulated radio's
 * registry, and the stubs/ device serving a folder of test files, each device a process of its own.
 */
final class Phone {

    static STMBlueS midlet;
    static File served;
    static String deviceName;

    /**
     * Synchronized with an early return, so later or concurrent callers reuse the one emulator and
     * device rather than starting more.
     */
    static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        // Brings up the local Bluetooth stack in this JVM before the device process starts, since
        // the registry that process connects to lives here.
        LocalDevice.getLocalDevice();
        served = Files.createTempDirectory("served").toFile();
        new File(served, "docs").mkdir();
        // Both 10-byte files get identical bytes, because write seeds its Random with the size.
        write(new File(served, "docs/inner.txt"), 10);
        write(new File(served, "readme.txt"), 10);
        write(new File(served, "big.bin"), 5000);
        write(new File(served, "huge.bin"), 100000);
        // Blocks until the device prints its first line, so the name is known before any search.
        deviceName = name(startDevice(served.getPath()));
        // Starts the MIDlet in MicroEmulator with its file-system implementation for the
        // connection API.
        Headless.main(new String[]{"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", STMBlueS.class.getName()});
        midlet = (STMBlueS) await(() -> MIDletBridge.getCurrentMIDlet());
        await(() -> current() == midlet.mainList);
    }

    private static void write(File file, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size makes each file's content the same on every run.
        new Random(size).nextBytes(data);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /** Starts stubs/FileTransferDevice over the folder, or with no service when it is null. */
    static Process startDevice(String folder) throws Exception {
        ArrayList<String> command = new ArrayList<>();
        String lib = "target/lib/";
        // A null folder is dropped by the check below, so the device then starts with no argument
        // and offers no service.
        for (String arg : new String[]{System.getProperty("java.home") + "/bin/java", "-Dbluecove.stack=emulator",
                "-Dbluecove.emu.rmiRegistryHost=localhost", "-cp", lib + "bluecove-2.1.0.jar" + File.pathSeparator + lib
                + "bluecove-emu-2.1.0.jar", "stubs/FileTransferDevice.java", folder}) {
            if (arg != null) {
                command.add(arg);
            }
        }
        Process device = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Kills the device when the test JVM exits, so no process outlives the run.
        Runtime.getRuntime().addShutdownHook(new Thread(device::destroy));
        return device;
    }

    /** The friendly name the device prints first. */
    static String name(Process device) throws Exception {
        // Keeps the first word of the line "name address", dropping the address.
        return new BufferedReader(new InputStreamReader(device.getInputStream())).readLine().split(" ")[0];
    }

    static Object await(Callable<Object> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            Object result = condition.call();
            // Any non-null result except Boolean.FALSE ends the wait, so a condition can return
            // either true or the object it found.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(100);
        }
        // On timeout the message names the screen shown, or the alert's text, to show where the
        // MIDlet stopped.
        Displayable shown = current();
        throw new AssertionError("timed out on " + (shown instanceof Alert ? ((Alert) shown).getString() : shown));
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static Displayable screen(Class<?> type) throws Exception {
        return (Displayable) await(() -> type.isInstance(current()) ? current() : null);
    }

    static String alertText() throws Exception {
        return ((Alert) screen(Alert.class)).getString();
    }

    /** Lets the user's dismissal of the alert shown take the MIDlet to its next screen. */
    static void dismiss() throws Exception {
        // Goes through the display access so that the Display's own handling of the dismissal
        // moves to the next screen.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, screen(Alert.class));
    }

    static java.util.List<String> rows(List list) {
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            rows.add(list.getString(i));
        }
        return rows;
    }

    static void choose(List list, String row) {
        list.setSelectedIndex(rows(list).indexOf(row), true);
    }

    /**
     * Searches until the device is listed. BlueCove's emulator ends a cancelled inquiry only when
     * its time (about 11 s) is up, and then cancels the one its listener started since: a search
     * that finds nothing in 15 s is run again.
     */
    static void find(String name) throws Exception {
        // The i == 0 test forces one pass, so a search is always started even when the name is
        // already listed; it is reissued at i = 150, 300 and 450 (every 15 s), and the loop fails
        // at 600 (60 s).
        for (int i = 0; i == 0 || !rows(midlet.deviceList).contains(name); i++) {
            if (i % 150 == 0) {
                midlet.commandAction(midlet.searchCommand, midlet.mainList);
            }
            if (i == 600) {
                throw new AssertionError(name + " not found");
            }
            Thread.sleep(100);
        }
    }

    static void chooseDevice(String name) throws Exception {
        find(name);
        choose(midlet.deviceList, name);
        midlet.commandAction(List.SELECT_COMMAND, midlet.deviceList);
    }

    static void saveService(String name) throws Exception {
        chooseDevice(name);
        ServiceSearchForm form = (ServiceSearchForm) screen(ServiceSearchForm.class);
        // Waits until the service search has added at least one row, then saves the first service
        // found.
        await(() -> form.size() > 0);
        form.setSelectedIndex(0, true);
        form.commandAction(form.okCommand, form);
        await(() -> current() == midlet.mainList);
    }

    static String savedRow(String name) {
        for (String row : rows(midlet.mainList)) {
            // Saved services show as rows ending in " on " followed by the device name.
            if (row.endsWith(" on " + name)) {
                return row;
            }
        }
        return null;
    }

    /** Chooses the device's saved service, saving it first if needed; gives the browser shown. */
    static FileBrowser browse(String name) throws Exception {
        if (savedRow(name) == null) {
            saveService(name);
        }
        // Reads the row again, since saveService may have just added it.
        choose(midlet.mainList, savedRow(name));
        midlet.commandAction(List.SELECT_COMMAND, midlet.mainList);
        return (FileBrowser) screen(FileBrowser.class);
    }

    static void close(FileBrowser browser) throws Exception {
        browser.commandAction(browser.cancelCommand, browser);
        await(() -> current() == midlet.mainList);
    }

    static void open(FileBrowser browser, String row) {
        choose(browser, row);
        browser.commandAction(browser.okCommand, browser);
    }
}
