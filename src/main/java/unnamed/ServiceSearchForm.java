/*
 * Searches one remote Bluetooth device for FTP services and lists what it finds. search starts the
 * query and shows the list. The discovery stack then calls servicesDiscovered, which builds a
 * ServiceInfo for each record and appends it, so list rows and the services vector share indexes.
 * If the search completes with nothing found, the main screen shows a message. Choosing a row
 * saves that service and returns to the main screen, and any command first cancels the running
 * search.
 */
package unnamed;

import info.tinyapps.stm.app.STMBlueS;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ServiceSearchForm extends List implements CommandListener, DiscoveryListener {

    public Vector services = null;
    public STMBlueS midlet = null;
    public DiscoveryAgent agent = null;
    public Command cancelCommand = new Command("cancel", Command.BACK, 1);
    public Command okCommand = new Command("ok", Command.OK, 1);
    /**
     * Kept so that commandAction can cancel this search.
     */
    public int searchId;
    public String deviceName;

    public ServiceSearchForm(STMBlueS midlet) {
        super("serching services ...", IMPLICIT);
        this.midlet = midlet;
        services = new Vector();
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public final void search(RemoteDevice device) {
        try {
            deleteAll();
            services.removeAllElements();
            agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            deviceName = device.getFriendlyName(true);
            // These are the service name (0x0100) and class list (0x0001) attributes that
            // getServiceName reads.
            int[] attrSet = {0x0100, 0x0001};
            // Only services with class 0x1106, which getServiceName reports as FTP, are searched
            // for.
            UUID[] uuidSet = {new UUID(0x1106L)};
            searchId = agent.searchServices(attrSet, uuidSet, device, this);
            Display.getDisplay(midlet).setCurrent(this);
        } catch (Exception e) {
            midlet.showMain("error statring discovery", e);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        try {
            // Errors are ignored, since the search may already be finished.
            agent.cancelServiceSearch(searchId);
        } catch (Exception e) {
        }
        if (c == cancelCommand) {
            midlet.showMain();
            return;
        }
        if (c == okCommand) {
            openSelectedService();
        }
    }

    /**
     * Device inquiry is not used here; only the service search callbacks matter.
     */
    public final void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {
    }

    public final void inquiryCompleted(int discType) {
    }

    public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
        if (servRecord == null) {
            return;
        }
        for (int i = 0; i < servRecord.length; i++) {
            ServiceInfo info = buildServiceInfo(servRecord[i]);
            if (info != null) {
                // okCommand becomes the select command when the first service arrives, so choosing
                // a row opens a service only once rows exist.
                if (services.size() == 0) {
                    setSelectCommand(okCommand);
                }
                services.addElement(info);
                append(info.serviceName, null);
            }
        }
    }

    public final void serviceSearchCompleted(int transID, int respCode) {
        // If at least one service was found, the list stays up for the user to pick from.
        if (services.size() == 0) {
            midlet.showMain("no services were discovered on the device");
        }
    }

    private static String getServiceName(ServiceRecord serviceRecord) {
        String result = null;
        /**
         * try retrieving an explicit service name.
         **/
        try {
            DataElement serviceName = serviceRecord.getAttributeValue(0x0100);
            // A record without the name attribute, or one whose value cannot be read, falls into
            // the catch below.
            result = serviceName.getValue().toString();
        } catch (Exception e) {
            /**
             * if a service name cannot be retrieved, look through
             * the service class list for FTP and use that instead.
             **/
            try {
                UUID ftpServiceClass = new UUID(0x1106);
                // The class list may hold either the short or the full 128-bit form of the same
                // UUID, so both are checked.
                UUID fullFtpServiceClass = new UUID("0000110600001000800000805F9B34FB", false);
                DataElement profiles = serviceRecord.getAttributeValue(0x0001);
                Enumeration en = (Enumeration) profiles.getValue();
                while (en.hasMoreElements()) {
                    UUID current = (UUID) en.nextElement();
                    if (current.equals(ftpServiceClass) || current.equals(fullFtpServiceClass)) {
                        return "FTP";
                    }
                }
                return "unknown service";
            } catch (Exception e1) {
                /**
                 * if the class list cannot be read either,
                 * report an unknown service.
                 **/
                return "unknown service";
            }
        }
        return result;
    }

    public static StreamConnection openConnection(String str) throws IOException {
        String connectionURL = "btspp://" + str.substring(str.indexOf("//") + 2);
        return (StreamConnection) Connector.open(connectionURL);
    }

    private ServiceInfo buildServiceInfo(ServiceRecord serviceRecord) {
        try {
            ServiceInfo info = new ServiceInfo();
            info.deviceName = deviceName;
            info.serviceName = getServiceName(serviceRecord);
            // No authentication or encryption is requested, and false means this device need not
            // be master.
            info.url = serviceRecord.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
            return info;
        } catch (Exception e) {
        }
        // A record that throws while being read gives null, and servicesDiscovered leaves it out.
        return null;
    }

    private void openSelectedService() {
        try {
            // The selected row index equals the vector index because both are appended together.
            ServiceInfo info = (ServiceInfo) services.elementAt(getSelectedIndex());
            new ServiceStore().save(info);
            midlet.showMain();
        } catch (Exception e) {
            midlet.showMain("error accessing db", e);
        }
    }
}
