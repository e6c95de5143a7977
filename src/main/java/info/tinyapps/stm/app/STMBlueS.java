/*
 * Runs the phone-side MIDlet that keeps a list of saved file-transfer services and lets the user
 * add more by searching for Bluetooth devices. commandAction routes each command. A search clears
 * and shows the device list, then starts an inquiry whose deviceDiscovered callbacks fill that
 * list. Choosing a device hands it to ServiceSearchForm. Choosing a saved service opens its url,
 * wraps the connection in an FtpClient and shows a FileBrowser. Other screens come back through
 * show, showMain and showErr, which route any error into an alert shown before the next screen.
 */
package info.tinyapps.stm.app;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.FileBrowser;
import unnamed.FtpClient;
import unnamed.ServiceInfo;
import unnamed.ServiceSearchForm;
import unnamed.ServiceStore;

/**
 * The MIDlet: its main screen lists the saved services, "search" finds devices to take new ones
 * from, and choosing a saved service browses its files.
 */
public final class STMBlueS extends MIDlet implements CommandListener, DiscoveryListener {

    // the trial flag: this build is the trial, and nothing sets it
    public boolean fullVersion;
    /**
     * Holds ServiceInfo objects in the same order as the rows of mainList, so a selected row index
     * picks its service; showMain replaces the whole vector on every call.
     */
    public Vector services = new Vector();
    /**
     * Parallel to deviceList: both are cleared together in search and appended together in
     * deviceDiscovered, so row i is RemoteDevice i.
     */
    public Vector devices = new Vector();
    /**
     * Set only by search; the cancel and device-choice branches use it to stop the running
     * inquiry.
     */
    public DiscoveryAgent agent;
    public List mainList = new List("saved services", List.IMPLICIT);
    public List deviceList = new List("devices", List.IMPLICIT);
    public Command searchCommand = new Command("search", Command.SCREEN, 1);
    public Command exitCommand = new Command("exit", Command.EXIT, 2);
    public Command cancelCommand = new Command("cancel", Command.BACK, 1);

    public STMBlueS() {
        mainList.addCommand(searchCommand);
        mainList.addCommand(exitCommand);
        mainList.setCommandListener(this);
        deviceList.addCommand(cancelCommand);
        deviceList.setCommandListener(this);
    }

    protected void startApp() {
        showMain();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Explicit commands are tested first; any other command is taken as an implicit list selection
     * and told apart by the displayable, with the index check guarding an empty list.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            notifyDestroyed();
        } else if (c == searchCommand) {
            search();
        } else if (c == cancelCommand) {
            // Stops the inquiry so no further devices are appended once the main list is back.
            agent.cancelInquiry(this);
            showMain();
        } else if (d == mainList && mainList.getSelectedIndex() >= 0) {
            browse((ServiceInfo) services.elementAt(mainList.getSelectedIndex()));
        } else if (d == deviceList && deviceList.getSelectedIndex() >= 0) {
            // The inquiry is stopped before the chosen device's service search starts.
            agent.cancelInquiry(this);
            new ServiceSearchForm(this).search((RemoteDevice) devices.elementAt(deviceList.getSelectedIndex()));
        }
    }

    /**
     * The list is emptied and shown before the inquiry starts, so devices appear as they are
     * found; failing to reach the local device or start the inquiry ends on the main list with an
     * alert.
     */
    private void search() {
        devices.removeAllElements();
        deviceList.deleteAll();
        show(deviceList);
        try {
            agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            agent.startInquiry(DiscoveryAgent.GIAC, this);
        } catch (Exception e) {
            showMain("error starting the search", e);
        }
    }

    /**
     * Any failure, such as a device that has gone away, ends on the main list with an alert
     * instead of leaving the MIDlet stuck.
     */
    private void browse(ServiceInfo info) {
        try {
            FtpClient client = new FtpClient(ServiceSearchForm.openConnection(info.url));
            new FileBrowser(this, client, info.deviceName, fullVersion).reload();
        } catch (Exception e) {
            showMain("error connecting to the device", e);
        }
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        String name;
        try {
            // false lets a name already known be used without asking the device again; if the name
            // can't be read, the row falls back to the Bluetooth address.
            name = device.getFriendlyName(false);
        } catch (IOException e) {
            name = device.getBluetoothAddress();
        }
        devices.addElement(device);
        deviceList.append(name, null);
    }

    /**
     * Nothing here reacts to the end of the inquiry or to service callbacks, so the device list
     * simply stays as it was found.
     */
    public final void inquiryCompleted(int discType) {
    }

    public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
    }

    public final void serviceSearchCompleted(int transID, int respCode) {
    }

    public final void show(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }

    public final void showMain() {
        showMain(null, null);
    }

    public final void showMain(String message) {
        showMain(message, null);
    }

    /**
     * Reads the saved services again; a message, if any, is shown over the main screen.
     */
    public final void showMain(String message, Exception e) {
        // The list is cleared before loading, so a failed load leaves it empty rather than stale;
        // a service "FTP" on device "X" becomes the row "FTP on X".
        mainList.deleteAll();
        try {
            services = new ServiceStore().load();
            for (int i = 0; i < services.size(); i++) {
                ServiceInfo info = (ServiceInfo) services.elementAt(i);
                mainList.append(info.serviceName + " on " + info.deviceName, null);
            }
        } catch (Exception dbError) {
            // A database error replaces whatever message and exception the caller passed.
            message = "error accessing db";
            e = dbError;
        }
        // With no message, this just shows the main list.
        showErr(message, e, mainList);
    }

    public final void showErr(String message, Displayable next) {
        showErr(message, null, next);
    }

    public final void showErr(String message, Exception e, Displayable next) {
        if (message == null) {
            show(next);
            return;
        }
        // The alert keeps its default timeout and then gives way to next; an exception is appended
        // as "message: " plus its toString.
        Display.getDisplay(this).setCurrent(new Alert(null, e == null ? message : message + ": " + e, null, null), next);
    }
}
