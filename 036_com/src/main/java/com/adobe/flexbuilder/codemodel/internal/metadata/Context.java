/*
 * A mutable description of one named context where a metadata tag may appear: the types,
 * namespaces and project types it covers, the attributes allowed there, and whether hints are
 * shown. MetadataItem.getAttributes finds a context by its name and places its attributes before
 * the tag's common ones. Arrays are stored and returned by reference.
 */
package com.adobe.flexbuilder.codemodel.internal.metadata;

import com.adobe.flexbuilder.codemodel.metadata.IAttributeInfo;
import com.adobe.flexbuilder.codemodel.metadata.IContext;

public class Context implements IContext {

    private String fName = null;
    private String[] fTypes = null;
    /**
     * Hints are shown until setShowHint(false) is called.
     */
    private boolean fShowHint = true;
    private String[] namespaces = null;
    /**
     * Stays null until set; MetadataItem.getAttributes skips a matching context whose attributes
     * are null.
     */
    private IAttributeInfo[] attributes = null;
    private String[] fProjectTypes = null;

    public Context() {
    }

    public String[] getTypes() {
        return fTypes;
    }

    public void setTypes(String[] fTypes) {
        this.fTypes = fTypes;
    }

    public void setName(String ctxName) {
        fName = ctxName;
    }

    public String getName() {
        return fName;
    }

    public void setShowHint(boolean show) {
        fShowHint = show;
    }

    public boolean isShowHint() {
        return fShowHint;
    }

    public void setNamespaces(String[] namespaces) {
        this.namespaces = namespaces;
    }

    public String[] getNamespaces() {
        return namespaces;
    }

    public void setAttributes(IAttributeInfo[] attributes) {
        this.attributes = attributes;
    }

    public IAttributeInfo[] getAttributes() {
        return attributes;
    }

    public void setProjectTypes(String[] projectTypes) {
        this.fProjectTypes = projectTypes;
    }

    public String[] getProjectTypes() {
        return fProjectTypes;
    }

}
