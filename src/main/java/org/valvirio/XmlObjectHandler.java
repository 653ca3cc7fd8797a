/*
 * Receives SAX parse events and passes each element to the entity, which decides which element
 * names start new objects. A stack holds the objects still open, so a nested element that starts
 * no object gives its attributes to the innermost open one. Text and most other events are
 * ignored, and endDocument tells the entity the parse has finished.
 */
package org.valvirio;

import java.util.ArrayList;
import java.util.List;

import org.valvirio.api.IGCalEntity;
import org.valvirio.api.IGCalObject;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

final class XmlObjectHandler implements ContentHandler {

    private final IGCalEntity entity;

    XmlObjectHandler(IGCalEntity entity) {
        super();
        this.entity = entity;
    }

    /**
     * The innermost open object is last; startElement pushes and endElement pops.
     */
    private final List<IGCalObject> objectStack = new ArrayList<>();

    @Override
    public final void setDocumentLocator(Locator locator) {

    }

    @Override
    public final void endPrefixMapping(String prefix) {

    }

    @Override
    public final void characters(char[] chars, int start, int length) {
    }

    @Override
    public final void endDocument() {
        entity.endObject();
    }

    @Override
    public final void ignorableWhitespace(char[] chars, int start, int length) {

    }

    @Override
    public final void startPrefixMapping(String prefix, String uri) {

    }

    @Override
    public final void skippedEntity(String name) {

    }

    @Override
    public final void processingInstruction(String target, String data) {

    }

    @Override
    public final void startElement(String nsUri, String localName, String rawName, Attributes attrs) {


        // Uses the qualified name, not localName. When getObject returns null, the attributes go
        // to the top of the stack, or nowhere if the stack is empty.
        IGCalObject object = entity.getObject(rawName, attrs);
        if (object != null) {
            objectStack.add(object);
        } else if (objectStack.size() > 0) {
            object = objectStack.get(objectStack.size() - 1);
        }
        if (object != null) {
            object.setAttributes(rawName, attrs);
        }
    }

    @Override
    public final void endElement(String nsUri, String localName, String rawName) {

        IGCalObject object = null;

        // Only the top object can be closed, and only when isItYou matches the closing name; other
        // end tags leave the stack as it is.
        if (objectStack.size() > 0) {
            object = objectStack.get(objectStack.size() - 1);
        }
        if (object != null && object.isItYou(rawName)) {
            objectStack.remove(objectStack.size() - 1);
        }
    }

    @Override
    public final void startDocument() {
    }
}
