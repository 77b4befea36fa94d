package com.adobe.flexbuilder.project.air;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** This is to be treated as a read-only version of an XML model file!  Some implementations
    may return non-functional instances that throw errors when you try to modify them. */
public interface IApplicationXMLModelReader extends IApplicationXMLModel
{
    /**
     * The parsed descriptor that backs this model.
     */
    public Document getDocument();

    /**
     * Root element of the descriptor document.
     */
    public Element getRootElement();

    /** This is a safe replacement for Node.getFirstChild() and should be called as such.  It will scan the immediate
        children for a given name, but will check namespaces to make sure the returned node is correct.  This is
        necessary for the application.xml since the namespace changes between versions. */
    public Element getTag(Node parent, String name);

}
