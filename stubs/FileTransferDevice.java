/*
 * Stand-in for the other phone, not part of the MIDlet: a device on BlueCove's emulated radio that
 * offers an OBEX File Transfer service (UUID 0x1106) over the folder named on its command line,
 * answered by BlueCove's javax.obex server. Started with no folder, it is a device with no service.
 *   java -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistry=true -cp "target/lib/*" stubs/FileTransferDevice.java FOLDER
 * It prints its friendly name and address on its first line.
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

public class FileTransferDevice extends ServerRequestHandler {

    private final File root;
    private File current;

    FileTransferDevice(File root) {
        this.root = current = root;
    }

    public static void main(String[] args) throws Exception {
        LocalDevice device = LocalDevice.getLocalDevice();
        device.setDiscoverable(DiscoveryAgent.GIAC);
        System.out.println(device.getFriendlyName() + " " + device.getBluetoothAddress());
        if (args.length == 0) {
            Thread.sleep(Long.MAX_VALUE);
        }
        File root = new File(args[0]).getCanonicalFile();
        SessionNotifier notifier = (SessionNotifier) Connector.open(
                "btgoep://localhost:" + new UUID(0x1106) + ";name=OBEX File Transfer");
        while (true) {
            notifier.acceptAndOpen(new FileTransferDevice(root));
        }
    }

    public int onConnect(HeaderSet request, HeaderSet reply) {
        try {
            reply.setHeader(HeaderSet.WHO, request.getHeader(HeaderSet.TARGET));
            reply.setHeader(0xCB, 1L);
            return ResponseCodes.OBEX_HTTP_OK;
        } catch (IOException e) {
            return ResponseCodes.OBEX_HTTP_BAD_REQUEST;
        }
    }

    public int onSetPath(HeaderSet request, HeaderSet reply, boolean backup, boolean create) {
        if (backup) {
            if (!current.equals(root)) {
                current = current.getParentFile();
            }
            return ResponseCodes.OBEX_HTTP_OK;
        }
        File folder = named(request);
        if (folder == null || create && !folder.isDirectory() && !folder.mkdir() || !folder.isDirectory()) {
            return ResponseCodes.OBEX_HTTP_NOT_FOUND;
        }
        current = folder;
        return ResponseCodes.OBEX_HTTP_OK;
    }

    public int onGet(Operation op) {
        try {
            HeaderSet request = op.getReceivedHeaders();
            byte[] data;
            if ("x-obex/folder-listing".equals(request.getHeader(HeaderSet.TYPE))) {
                data = listing().getBytes("UTF-8");
            } else {
                File file = named(request);
                if (file == null || !file.isFile()) {
                    return ResponseCodes.OBEX_HTTP_NOT_FOUND;
                }
                data = Files.readAllBytes(file.toPath());
            }
            HeaderSet reply = createHeaderSet();
            reply.setHeader(HeaderSet.LENGTH, (long) data.length);
            op.sendHeaders(reply);
            OutputStream out = op.openOutputStream();
            try {
                out.write(data);
            } catch (IOException aborted) {
                // BlueCove would still send the unsent rest after the ABORT's reply when it closes
                // the operation, answering the client's next request out of turn: drop the stream.
                Field stream = op.getClass().getSuperclass().getDeclaredField("outputStream");
                stream.setAccessible(true);
                stream.set(op, null);
                throw aborted;
            }
            out.close();
            return ResponseCodes.OBEX_HTTP_OK;
        } catch (Exception e) {
            return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
        }
    }

    public int onDelete(HeaderSet request, HeaderSet reply) {
        File file = named(request);
        return file != null && file.isFile() && file.delete() ? ResponseCodes.OBEX_HTTP_OK : ResponseCodes.OBEX_HTTP_NOT_FOUND;
    }

    /** The entry of the current folder that the request's Name header names; none outside it. */
    private File named(HeaderSet request) {
        try {
            String name = (String) request.getHeader(HeaderSet.NAME);
            File file = new File(current, name).getCanonicalFile();
            return name != null && current.equals(file.getParentFile()) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    private String listing() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n"
                + "<!DOCTYPE folder-listing SYSTEM \"obex-folder-listing.dtd\">\n<folder-listing version=\"1.0\">\n");
        if (!current.equals(root)) {
            xml.append("<parent-folder/>\n");
        }
        File[] files = current.listFiles();
        Arrays.sort(files, (a, b) -> a.isFile() != b.isFile() ? (a.isFile() ? 1 : -1) : a.getName().compareTo(b.getName()));
        for (File f : files) {
            String name = f.getName().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
            xml.append(f.isFile() ? "<file name=\"" + name + "\" size=\"" + f.length() + "\"/>\n"
                    : "<folder name=\"" + name + "\"/>\n");
        }
        return xml.append("</folder-listing>\n").toString();
    }
}
