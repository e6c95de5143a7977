package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class DeleteConfirmForm extends Form implements CommandListener {

    public Command okCommand = new Command("ok", Command.OK, 1);
    public Command backCommand = new Command("back", Command.BACK, 1);
    public FileBrowser browser;
    public String fileName;

    public DeleteConfirmForm(FileBrowser browser, String fileName) {
        super("delete");
        this.fileName = fileName;
        append("are you sure you want to delete " + this.fileName);
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
        this.browser = browser;
    }

    /**
     * Only ok deletes the file and drops its entry from the list; back leaves both, and a failed
     * delete shows the error and returns early.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            try {
                browser.client.deleteFile(fileName);
            } catch (Exception e) {
                browser.midlet.showErr("error!", e, browser);
                return;
            }
            browser.removeEntry(fileName);
        }
        browser.midlet.show(browser);
    }
}
