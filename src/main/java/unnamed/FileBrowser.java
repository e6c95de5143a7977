/*
 * Shows a remote device's folder listing as a list, and each row matches the entry at the same
 * index in entries. reload connects and lists the starting folder. Picking a folder row calls
 * changeFolder, which moves the client, updates depth and fetches a new listing; rebuildList then
 * redraws the rows. depth decides whether the listing gets a parent row, so it has to move in step
 * with the client's folder. Downloads run on their own thread, while delete and folder creation go
 * through separate forms that call back into this list.
 */
package unnamed;

import info.tinyapps.stm.app.STMBlueS;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class FileBrowser extends List implements CommandListener {

    public STMBlueS midlet = null;
    /**
     * Parallel to the list rows; handleCommand and removeEntry index it by the selected row.
     */
    public FolderEntry[] entries = null;
    public FtpClient client = null;
    public Command cancelCommand = new Command("cancel", Command.BACK, 1);
    public Command okCommand = new Command("ok", Command.OK, 1);
    public Command uploadCommand = new Command("upload file", Command.SCREEN, 2);
    public Command createFolderCommand = new Command("create dir", Command.SCREEN, 3);
    public Command deleteCommand = new Command("delete file", Command.SCREEN, 4);
    public Image folderIcon;
    public Image fileIcon;
    public boolean fullVersion;
    /**
     * Number of folders entered below the start; at zero no parent row is added to the listing.
     */
    public int depth;

    public FileBrowser(STMBlueS midlet, FtpClient client, String deviceName, boolean fullVersion) {
        super("browsing " + deviceName, List.IMPLICIT);
        this.midlet = midlet;
        this.client = client;
        addCommand(cancelCommand);
        addCommand(uploadCommand);
        addCommand(createFolderCommand);
        addCommand(deleteCommand);
        setSelectCommand(okCommand);
        setCommandListener(this);
        // If either image fails to load, the error is ignored and that icon stays null, which
        // List.append accepts.
        try {
            folderIcon = Image.createImage("/folder.jpg");
            fileIcon = Image.createImage("/file.jpg");
        } catch (Exception e) {
        }
        this.fullVersion = fullVersion;
    }

    public final void reload() {
        try {
            client.connect();
            // changeFolder(null) resets depth to zero and shows its own errors, so this catch
            // covers only connect and rebuildList.
            changeFolder(null);
            rebuildList();
        } catch (Exception e) {
            midlet.showMain("error browsing the device", e);
            return;
        }
        midlet.show(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (d == this) {
            handleCommand(c);
        }
    }

    private void handleCommand(Command c) {
        if (c == cancelCommand) {
            try {
                client.disconnect();
            } catch (Exception e) {
            }
            midlet.showMain();
            return;
        }
        // Selecting a row fires okCommand because it is the select command; with no row selected
        // the index is -1 and nothing happens.
        if (c == okCommand && getSelectedIndex() >= 0) {
            if (entries[getSelectedIndex()].isFile) {
                downloadEntry(entries[getSelectedIndex()]);
            } else {
                // The parent row's text is "\\..", so selecting it reaches the go-to-parent branch
                // of changeFolder, just as goUp does.
                changeFolder(getString(getSelectedIndex()));
                rebuildList();
            }
        } else if (c == uploadCommand) {
            // In the full version upload does nothing here.
            if (!fullVersion) {
                midlet.showErr("available in full version only!", this);
                return;
            }
        } else if (c == createFolderCommand) {
            showCreateFolderForm();
        } else if (c == deleteCommand && getSelectedIndex() >= 0) {
            confirmDelete(entries[getSelectedIndex()]);
        }
    }

    private void rebuildList() {
        deleteAll();
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].isFile) {
                append(entries[i].name, fileIcon);
            } else {
                append(entries[i].name, folderIcon);
            }
        }
    }

    public final void goUp() {
        changeFolder("\\..");
        rebuildList();
    }

    public final void removeEntry(String entryName) {
        try {
            // Assumes exactly one match; with no match remaining is one slot short and the copy
            // throws, which shows an error.
            FolderEntry[] remaining = new FolderEntry[entries.length - 1];
            int c = 0;
            for (int i = 0; i < entries.length; i++) {
                if (entryName.equals(entries[i].name)) {
                    continue;
                }
                remaining[c++] = entries[i];
            }
            entries = remaining;
            rebuildList();
        } catch (Exception e) {
            midlet.showErr(e.getMessage(), this);
        }
    }

    private void changeFolder(String folderName) {
        try {
            // depth changes only after the client call returns, so a failed move leaves both depth
            // and entries as they were.
            if (folderName == null) {
                depth = 0;
            } else if (folderName.equals("\\..")) {
                client.goToParent();
                depth--;
            } else {
                client.enterFolder(folderName);
                depth++;
            }
            InputStream in = client.openListingStream();
            // At depth 2, for example, the listing gets the parent row at index 0; at depth 0 it
            // does not.
            entries = FolderListingParser.parseListing(in, depth > 0);
        } catch (Exception e) {
            midlet.showErr(e.getMessage(), this);
        }
    }

    private void downloadEntry(FolderEntry entry) {
        // The download runs on a new thread, so the polling reads in ObexClient do not hold up
        // command handling.
        FileDownloader executor = new FileDownloader(midlet, client, entry, this, fullVersion);
        (new Thread(executor)).start();
    }

    private void showCreateFolderForm() {
        midlet.show(new CreateFolderForm(this));
    }

    private void confirmDelete(FolderEntry entry) {
        // Only files get a confirmation form; delete on a folder row does nothing.
        if (entry.isFile) {
            midlet.show(new DeleteConfirmForm(this, entry.name));
        }
    }
}
