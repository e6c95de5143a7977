/*
 * Asks for a folder name and has the browser's client create that folder on the device. Both
 * outcomes, and back, return to the same FileBrowser. On success the browser's depth and goUp keep
 * its view where it was.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class CreateFolderForm extends Form implements CommandListener {

    public Command okCommand = new Command("ok", Command.OK, 1);
    public Command backCommand = new Command("back", Command.BACK, 1);
    public TextField nameField = new TextField("folder name", "", 256, TextField.ANY);
    public FileBrowser browser;

    public CreateFolderForm(FileBrowser browser) {
        super("create dir");
        this.browser = browser;
        append(nameField);
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * The device enters the folder it creates, so ok goes back up to the folder the browser shows.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            try {
                browser.client.createAndEnterFolder(nameField.getString());
            } catch (Exception e) {
                // On failure it returns at once, so depth is left alone.
                browser.midlet.showErr("error!", e, browser);
                return;
            }
            // depth is raised to match the device now being inside the new folder, before goUp
            // leaves it.
            browser.depth++;
            browser.goUp();
        }
        // Reached after a successful ok and after back alike.
        browser.midlet.show(browser);
    }
}
