/*
 * Feeds folder-listing XML to FolderListingParser.parseListing and checks the rows it returns. The
 * parent row appears only when asked for. Folders and files keep their document order, other
 * elements are skipped, an empty listing gives no rows, and malformed XML fails as an
 * ObexException.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class FolderListingParserTest {

    private static FolderEntry[] parse(String xml, boolean withParent) throws Exception {
        return FolderListingParser.parseListing(new ByteArrayInputStream(xml.getBytes("UTF-8")), withParent);
    }

    @Test
    public void listingGivesParentRowThenFoldersAndFilesInOrder() throws Exception {
        // parent-folder becomes the row "\..", the other element is dropped, and only file
        // elements are marked as files.
        String xml = "<?xml version=\"1.0\"?>\n<!DOCTYPE folder-listing SYSTEM \"obex-folder-listing.dtd\">\n"
                + "<folder-listing version=\"1.0\"><parent-folder/><folder name=\"a\"/>"
                + "<file size=\"3\" name=\"b.txt\"/><other name=\"x\"/><folder name=\"c\"/></folder-listing>";
        FolderEntry[] entries = parse(xml, true);
        String[] names = new String[entries.length];
        boolean[] files = new boolean[entries.length];
        for (int i = 0; i < entries.length; i++) {
            names[i] = entries[i].name;
            files[i] = entries[i].isFile;
        }
        assertArrayEquals(new String[]{"\\..", "a", "b.txt", "c"}, names);
        assertTrue(java.util.Arrays.equals(new boolean[]{false, false, true, false}, files));
        // Without the parent flag, the first folder becomes row 0.
        assertEquals("a", parse(xml, false)[0].name);
        // An empty listing gives an empty array, not null.
        assertEquals(0, parse("<folder-listing/>", false).length);
    }

    @Test
    public void brokenListingIsAnObexException() throws Exception {
        try {
            // The file element is never closed, so the parser fails; the message must carry kXML's
            // position text.
            parse("<folder-listing><file name=\"a\"></folder-listing>", false);
            fail();
        } catch (ObexException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("(position:") > 0);
        }
    }
}
