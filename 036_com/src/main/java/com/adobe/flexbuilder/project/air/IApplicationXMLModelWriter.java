package com.adobe.flexbuilder.project.air;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Gives write access to the descriptor tree; the getters are redeclared from the reader.
 */
public interface IApplicationXMLModelWriter extends IApplicationXMLModelReader
{
    /**
     * The same document as the reader's, here open to editing.
     */
    public Document getDocument();

    /**
     * Root element whose children the create methods add to.
     */
    public Element getRootElement();

    /** If the tag does not exist, the entire tree up to that point will be created.  Note that the namespace
        will be based on the one given by child nodes.
        <p>For example: getOrCreateTag( rootNode, "versionNumber" ); */
    public Element getOrCreateTag(Node parent, String name);

    /** Looks up the given tag and updates its text content.  If the tag doesn't
        exist, it will get created.  Note that the namespace will be based on the one given by child nodes. As with
        {@code getOrCreateTag()}, passing in "versionNumber" would handle all missing nodes from the root all the
        way to the value tag ({@code versionNumber} in this case). */
    public void updateOrCreateTextTag(Element parent, String tagName, String text);
}
