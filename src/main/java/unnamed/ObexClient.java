/*
 * Runs request and reply exchanges over a stream connection. Each request is serialized and
 * written, then readPacket reads one reply by its length field, using hasData to poll the input up
 * to a timeout. exchange resends a request while replies carry 0x90, feeds each reply to a
 * ResponseHandler, and accepts 0xa0 as the final code. When authenticator is set, it can reject
 * replies or stop a multi-part exchange. connect stores the connection id that later requests add.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

public class ObexClient {

    /**
     * Set by connect from the reply's 0xCB header; FtpClient requests add it only when it is not
     * null.
     */
    public ObexHeader connectionId;
    public StreamConnection connection;
    public InputStream inputStream;
    public OutputStream outputStream;
    /**
     * With 120 polls of 100 ms, hasData waits about 12 seconds before it reports no data.
     */
    public long pollInterval = 100;
    public int maxPolls = 120;
    public FileDownloader authenticator;

    public ObexClient(StreamConnection conn) throws IOException {
        connection = conn;
        inputStream = conn.openInputStream();
        outputStream = conn.openOutputStream();
    }

    public final byte[] readResponse() throws IOException {
        return readPacket();
    }

    public final Response sendRequest(ObexPacket request) throws IOException {
        byte[] buf = request.toBytes();
        outputStream.write(buf);
        outputStream.flush();
        buf = readResponse();
        return HeaderReader.parseResponse(request.opcode, buf);
    }

    public PacketBuilder newPacket() {
        PacketBuilder builder = new PacketBuilder();
        builder.maxSize = 1024;
        return builder;
    }

    public final void handleConnectionId(Response response) {
        connectionId = response.getHeader(0xCB);
    }

    public final void connect() throws IOException {
        handleConnectionId(sendRequest(newPacket()));
    }

    public final void disconnect() throws IOException {
        sendRequest(new ObexPacket(0x81));
        inputStream.close();
        outputStream.close();
        connection.close();
    }

    public final byte[] readPacket() throws IOException {
        // A short head means the wait in readBytes ran out or the stream ended.
        byte[] packetHead = readBytes(3);
        if (packetHead == null || packetHead.length < 3) {
            // remote device unresponsive
            throw new IOException("$Remote device does not respond within specified timeout");
        }
        // Bytes 1 and 2 hold the big-endian packet length, head included: 0x00, 0x0A gives 10, so
        // 7 more bytes are read.
        int packetLength = ByteUtil.combineBytes(packetHead[1], packetHead[2]);
        // A reply of three bytes or fewer has no headers and is returned as the head alone.
        if (packetLength <= 3) {
            return packetHead;
        }
        byte[] packetBody = readBytes(packetLength - 3);
        byte[] packet = new byte[packetLength];
        System.arraycopy(packetHead, 0, packet, 0, packetHead.length);
        System.arraycopy(packetBody, 0, packet, packetHead.length, packetBody.length);
        return packet;
    }

    public final byte[] readBytes(int length) throws IOException {
        int total = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // A read may return fewer bytes than asked, so this loops and waits for data before each
        // read; on timeout or end of stream it returns early with what it has.
        while (total < length) {
            if (!hasData()) {
                break;
            }
            byte[] buffer = new byte[length - total];
            int chunkRead = inputStream.read(buffer);
            if (chunkRead == -1) {
                break;
            }
            bos.write(buffer, 0, chunkRead);
            total += chunkRead;
        }
        return bos.toByteArray();
    }

    public final void exchange(ObexPacket request, ResponseHandler responseHandler) throws IOException {
        Response response = sendRequest(request);
        // A rejected first reply throws, with an abort sent first if its code was 0x90.
        if (!authorizeResponse(response)) {
            rejectResponse(request, response);
        }
        // begin resets the handler's headers, so they hold only this exchange's replies.
        responseHandler.begin();
        while (response.getResponseCode() == 0x90) {
            responseHandler.handleResponse(response);
            // The same request is resent for each further part; when the authenticator stops it,
            // awaitAuthorization has already sent an abort and this returns without an error.
            if (awaitAuthorization(request)) {
                response = sendRequest(request);
                if (!authorizeResponse(response)) {
                    rejectResponse(request, response);
                }
            } else {
                return;
            }
        }
        if (response.getResponseCode() == 0xa0) {
            responseHandler.handleResponse(response);
        } else {
            // Any final code other than 0xa0 becomes an IOException whose message is the code in
            // decimal.
            throw new IOException("" + response.getResponseCode());
        }
    }

    public final boolean awaitAuthorization(ObexPacket request) {
        if (authenticator == null) {
            return true;
        }
        if (authenticator.canContinue()) {
            return true;
        }
        sendAbort(request);
        return false;
    }

    public final boolean authorizeResponse(Response response) {
        if (authenticator == null) {
            return true;
        }
        return authenticator.checkResponse(response);
    }

    /** A reply the authenticator rejects ends the exchange with an error, aborting what is left. */
    private void rejectResponse(ObexPacket request, Response response) throws IOException {
        if (response.getResponseCode() == 0x90) {
            sendAbort(request);
        }
        throw new IOException("reply rejected");
    }

    public final void sendAbort(ObexPacket request) {
        AbortPacket abort = new AbortPacket();
        if (request != null) {
            // The abort reuses the request's 0xCB header, and send failures are ignored so that
            // the caller's own error or return goes ahead.
            ObexHeader cid = request.getHeader(0xCB);
            if (cid != null) {
                abort.addHeader(cid);
            }
        }
        try {
            sendRequest(abort);
        } catch (Exception e) {
        }
    }

    public final boolean hasData() {
        if (inputStream == null) {
            return false;
        }
        try {
            for (int i = 0; i < maxPolls; i++) {
                if (0 < inputStream.available()) {
                    return true;
                }
                Thread.sleep(pollInterval);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
