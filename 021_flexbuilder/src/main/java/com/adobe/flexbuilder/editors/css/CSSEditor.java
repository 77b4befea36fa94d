package com.adobe.flexbuilder.editors.css;

import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import org.eclipse.jface.preference.IPreferenceStore;

public class CSSEditor extends AbstractFlexEditor {

    // color manager
    private GraphicsManager graphicsManager = new GraphicsManager();

    public CSSEditor() {

        // super call
        super();

        // set the help context id
        setHelpContextId("com.adobe.flexbuilder.help.CSSEditor");

        // add the source viewer configuration
        setSourceViewerConfiguration(new CSSSourceViewerConfig(graphicsManager));

        // get the document provider from our plugin
        setDocumentProvider(CSSEditorPlugin.getDefault().getDocumentProvider());
    }

    // on dispose, cleanups
    public void dispose() {

        // clean up color manager
        graphicsManager.dispose();

        // super.dispose()
        super.dispose();
    }

    // get the preferences
    public IPreferenceStore getEditorPreferenceStore() {
        return CSSEditorPlugin.getDefault().getPreferenceStore();
    }

    // this tells it what we want to show up on the right click menu
    protected String[] collectContextMenuPreferencePages() {

        // add our specific preference page
        return new String[] {"com.adobe.flexbuilder.editors.css.main.preferences"};
    }
}
