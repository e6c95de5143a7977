/*
 * One listing row: its name, and whether it is a file rather than a folder.
 */
package unnamed;

public final class FolderEntry {

    public boolean isFile;
    public String name;
}
