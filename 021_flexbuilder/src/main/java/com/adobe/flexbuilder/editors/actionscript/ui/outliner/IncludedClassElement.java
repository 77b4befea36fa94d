/*
 * Outline element that adds a path and start and end positions to ActionScriptTreeElement.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.outliner;

public class IncludedClassElement extends ActionScriptTreeElement{

    IncludedClassElement(String id) {
        super(id);
    }
    
    public String path;
    public int start;
    public int end;
}
