/*
 * run shows the progress form and sets itself as client.authenticator, so the client's replies
 * reach checkResponse and canContinue during the transfer. The whole body is held in memory and
 * written only once the transfer has returned without a cancel. The authenticator is cleared in
 * finally, whatever the outcome. The cancelled flag is written by commandAction and read by
 * canContinue and by run after the download.
 */
package unnamed;

import info.tinyapps.stm.app.STMBlueS;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * Downloads one file into the phone's first file root, showing its progress; while it runs it is
 * the client's authenticator, so cancel ends the transfer.
 */
public final class FileDownloader implements Runnable, CommandListener {

    public STMBlueS midlet;
    public FtpClient client;
    public FolderEntry entry;
    public FileBrowser browser;
    public boolean fullVersion;
    public boolean cancelled;
    /**
     * Running total of body bytes over all replies, which drives the gauge.
     */
    public int received;
    public Command cancelCommand = new Command("cancel", Command.CANCEL, 1);
    /**
     * The maximum starts at 1 until a Length header replaces it.
     */
    public Gauge gauge = new Gauge("received", false, 1, 0);
    public Form progressForm = new Form("downloading");

    public FileDownloader(STMBlueS midlet, FtpClient client, FolderEntry entry, FileBrowser browser, boolean fullVersion) {
        this.midlet = midlet;
        this.client = client;
        this.entry = entry;
        this.browser = browser;
        this.fullVersion = fullVersion;
        progressForm.append(entry.name);
        progressForm.append(gauge);
        progressForm.addCommand(cancelCommand);
        progressForm.setCommandListener(this);
    }

    public final void run() {
        midlet.show(progressForm);
        client.authenticator = this;
        try {
            // The entire file is read into memory before any local file is opened.
            byte[] data = client.downloadFile(entry.name).getBody();
            // A cancelled download writes nothing and returns straight to the browser.
            if (cancelled) {
                midlet.show(browser);
                return;
            }
            String url = "file:///" + FileSystemRegistry.listRoots().nextElement() + entry.name;
            FileConnection file = (FileConnection) Connector.open(url);
            try {
                if (file.exists()) {
                    // Truncating an existing file means a shorter new file leaves none of the old
                    // bytes behind.
                    file.truncate(0);
                } else {
                    file.create();
                }
                OutputStream out = file.openOutputStream();
                out.write(data);
                out.close();
            } finally {
                file.close();
            }
            midlet.showErr("file saved to " + url, browser);
        } catch (Exception e) {
            midlet.showErr("error downloading the file", e, browser);
        } finally {
            // Cleared on every path, so later requests by the browser are not counted into this
            // gauge or stopped by this flag.
            client.authenticator = null;
        }
    }

    public final void commandAction(Command c, Displayable d) {
        // Cancel is the only command on the form, so any command cancels.
        cancelled = true;
    }

    public final boolean canContinue() {
        return !cancelled;
    }

    /**
     * The first reply's Length header (0xC3) sets the gauge's end; each reply's body moves it.
     */
    public final boolean checkResponse(Response response) {
        ObexHeader length = response.getHeader(0xC3);
        if (length != null) {
            byte[] v = length.value;
            // The four value bytes are read big-endian in two 16-bit halves; for example 0,1,0,0
            // gives 65536. The max(1) keeps the gauge's end positive for a zero length.
            gauge.setMaxValue(Math.max(1, (ByteUtil.combineBytes(v[0], v[1]) << 16) | ByteUtil.combineBytes(v[2], v[3])));
        }
        received += response.getBody().length;
        // Clamped so a body longer than the declared length can't push the gauge past its end.
        gauge.setValue(Math.min(received, gauge.getMaxValue()));
        // Always true; stopping the transfer is left to canContinue.
        return true;
    }
}
