/*
 * Flex editor with code and design views: reports which view is active, exposes both parts, and
 * says whether design mode is available and ready.
 */
package com.adobe.flexide.editorcore.editor;

import org.eclipse.ui.part.EditorPart;

public interface ICodeAndDesignEditor extends IFlexEditor {

    public boolean isCodeEditorActive();
    public boolean isDesignEditorActive();
    
    public EditorPart getDesignEditorPart();
    public AbstractModelAwareEditor getCodeEditorPart();

    public boolean isDesignModeAvailable();
    public boolean isDesignViewReady();
}
