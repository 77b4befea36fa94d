/*
 * Outline element for an import that adds a path, a name start and length, and an isStartImport
 * flag.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.outliner;

public class ImportTreeElement extends  ActionScriptTreeElement{

    ImportTreeElement(String id) {
        super(id);
    }
    public boolean isStartImport = false;
    public String path;
    public int nameStart;
    public int nameLength;
}
