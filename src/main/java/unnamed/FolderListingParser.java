/*
 * Turns an XML folder listing into an array of entries, one for each file or folder element, with
 * an optional "\\.." parent entry placed first.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public final class FolderListingParser {

    public static FolderEntry[] parseListing(InputStream in, boolean withParent) throws ObexException, IOException {

        FolderEntry[] entries;

        Vector vector = parseEntries(in);

        int j = 0;
        if (withParent) {
            // With 3 parsed entries and a parent, the array has 4 slots: the parent at 0 and the
            // entries at 1 to 3.
            entries = new FolderEntry[vector.size() + 1];
            entries[0] = new FolderEntry();
            entries[0].isFile = false;
            entries[0].name = "\\..";
            j = 1;
        } else {
            entries = new FolderEntry[vector.size()];
        }

        // j shifts the copy past the parent slot; the bound entries.length - j equals the vector
        // size in both cases.
        for (int i = 0; i < entries.length - j; i++) {
            entries[i + j] = (FolderEntry) vector.elementAt(i);
        }
        return entries;
    }

    private static FolderEntry parseItem(XmlReader xmlParser) {
        FolderEntry entry = new FolderEntry();
        String elename = xmlParser.elementName;
        // Element names match case-insensitively; any other element returns null, and parseEntries
        // skips it.
        if (elename.equalsIgnoreCase("file")) {
            entry.isFile = true;
        } else if (elename.equalsIgnoreCase("folder")) {
            entry.isFile = false;
        } else {
            return null;
        }
        for (int i = 0; i < xmlParser.attributeCount; i++) {
            // If several name attributes appear, the last one wins; if there is none, name is left
            // unset.
            if (xmlParser.getAttributeName(i).equalsIgnoreCase("name")) {
                entry.name = xmlParser.getAttributeValue(i);
            }
        }
        return entry;
    }

    private static Vector parseEntries(InputStream in) throws ObexException, IOException {
        Vector result = new Vector();
        XmlReader parser = new XmlReader();
        parser.setInput(in, "UTF-8");
        for (int type = parser.eventType; type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            // Every start tag is tested, whatever its nesting depth.
            if (type == XmlPullParser.START_TAG) {
                FolderEntry entry = parseItem(parser);
                if (entry == null) {
                    continue;
                }
                result.addElement(entry);
            }
        }
        return result;
    }
}
