/*
 * Sends folder-browsing requests over an ObexClient connection: listing, entering, creating and
 * leaving folders, and downloading and deleting files. Each request adds the connection id stored
 * by connect when there is one. Every request goes through exchange, which handles multi-part
 * replies.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.StreamConnection;

public final class FtpClient extends ObexClient {

    // target header value sent on connect
    private static final byte[] folderBrowsingTarget = new byte[]{(byte) (0xf9), (byte) (0xec), (byte) (0x7b), (byte) (0xc4), (byte) (0x95),
        (byte) (0x3c), (byte) (0x11), (byte) (0xd2), (byte) (0x98), (byte) (0x4e), (byte) (0x52),
        (byte) (0x54), (byte) (0x00), (byte) (0xdc), (byte) (0x9e), (byte) (0x09)};

    public FtpClient(StreamConnection conn) throws IOException {
        super(conn);
    }

    /**
     * Every connect packet carries folderBrowsingTarget as its target, and its size is capped at
     * 1024 bytes.
     */
    public final PacketBuilder newPacket() {
        PacketBuilder builder = new PacketBuilder();
        builder.maxSize = 1024;
        builder.setSource(new ByteSource(folderBrowsingTarget));
        return builder;
    }

    private String listFolder() throws UnsupportedEncodingException, IOException {
        // The listing is requested with opcode 0x83 and a type header, and ListingSink gathers the
        // reply text.
        ObexPacket cmd = new ObexPacket(0x83);
        ListingSink response = new ListingSink();
        if (connectionId != null) {
            cmd.addHeader(connectionId);
        }
        cmd.addHeader(new TypeHeader("x-obex/folder-listing"));
        exchange(cmd, response);
        return response.getText();
    }

    public final InputStream openListingStream() throws UnsupportedEncodingException, IOException {
        // The text is encoded as UTF-8 because FolderListingParser reads its stream as UTF-8.
        return new ByteArrayInputStream(listFolder().getBytes("UTF-8"));
    }

    private void changeDirectory(String folderName, boolean create) throws UnsupportedEncodingException, IOException {
        PutOperation setPath = new PutOperation();
        // The flag byte is the only difference between entering a folder (2) and creating one (0).
        setPath.flags = (byte) (create ? 0 : 2);
        if (connectionId != null) {
            setPath.addHeader(connectionId);
        }
        setPath.addHeader(new NameHeader(folderName));
        // A plain ResponseHandler collects the reply headers, which are not used here; exchange
        // throws on a failing reply code.
        exchange(setPath, new ResponseHandler());
    }

    public final void enterFolder(String folderName) throws UnsupportedEncodingException, IOException {
        changeDirectory(folderName, false);
    }

    public final void createAndEnterFolder(String folderName) throws UnsupportedEncodingException, IOException {
        changeDirectory(folderName, true);
    }

    public final void goToParent() throws UnsupportedEncodingException, IOException {
        PutOperation go = new PutOperation();
        // Unlike changeDirectory, this sends no name header, only the flag byte 3.
        go.flags = 3;
        if (connectionId != null) {
            go.addHeader(connectionId);
        }
        exchange(go, new ResponseHandler());
    }

    public final DownloadResponse downloadFile(String fileName) throws UnsupportedEncodingException, IOException {
        ObexPacket get = new ObexPacket(0x83);
        // The DownloadResponse goes back to the caller after exchange has fed it every reply part.
        DownloadResponse response = new DownloadResponse(1021);
        if (connectionId != null) {
            get.addHeader(connectionId);
        }
        get.addHeader(new NameHeader(fileName));
        exchange(get, response);
        return response;
    }

    public final void deleteFile(String fileName) throws UnsupportedEncodingException, IOException {
        // Deletion uses opcode 0x82 with only the connection id and name headers.
        ObexPacket delete = new ObexPacket(0x82);
        if (connectionId != null) {
            delete.addHeader(connectionId);
        }
        delete.addHeader(new NameHeader(fileName));
        exchange(delete, new ResponseHandler());
    }
}
