/*
 * setInput and next both refresh the three public fields through update, so after either call the
 * fields match the parser's current event. Parser errors come out as ObexException with the
 * parser's message and this reader attached. That message includes kXML's position text, which the
 * listing parser tests look for.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * kXML 2's pull parser with the current event, element name and attribute count kept in fields.
 */
public final class XmlReader {

    public int eventType;
    public String elementName;
    public int attributeCount;
    /**
     * One parser per reader, fed by setInput.
     */
    private KXmlParser parser = new KXmlParser();

    public final void setInput(InputStream in, String encoding) throws ObexException {
        try {
            parser.setInput(in, encoding);
            // Read right after setInput, so the fields describe the start-of-document state before
            // the first next.
            update();
        } catch (XmlPullParserException e) {
            throw new ObexException(e.getMessage(), this, e);
        }
    }

    public final int next() throws ObexException, IOException {
        try {
            parser.next();
            return update();
        } catch (XmlPullParserException e) {
            throw new ObexException(e.getMessage(), this, e);
        }
    }

    private int update() throws XmlPullParserException {
        eventType = parser.getEventType();
        // Following the XmlPull API, the name is null for text and document events, and the
        // attribute count is -1 outside start tags.
        elementName = parser.getName();
        attributeCount = parser.getAttributeCount();
        return eventType;
    }

    public final String getAttributeName(int index) {
        return parser.getAttributeName(index);
    }

    public final String getAttributeValue(int index) {
        return parser.getAttributeValue(index);
    }

    public final String getPosition() {
        return parser.getPositionDescription();
    }
}
