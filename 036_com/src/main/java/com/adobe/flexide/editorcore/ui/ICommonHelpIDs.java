package com.adobe.flexide.editorcore.ui;

/**
 * Help context ids for the editors, dialogs and preference pages.
 */
public interface ICommonHelpIDs {
        
    String MXMLCodeEditor = "com.adobe.flexbuilder.help.MXMLCodeEditor";

    String ActionScriptEditor = "com.adobe.flexbuilder.help.ActionScriptEditor";

    String CSSEditor = "com.adobe.flexbuilder.help.CSSEditor";

    // Flash SWC dialog
    String FlashSWCDialog = "com.adobe.flexbuilder.help.FlashSWCDialog";

    String OpenTypeDialog = "com.adobe.flexbuilder.help.OpenTypeDialog";

    // ActionScript Indentation Preferences
    
    String ActionScriptIndentationPreferencePage = "com.adobe.flexbuilder.help.ActionScriptIndentationPreferencePage";

    String EditorPreferencePage = "com.adobe.flexbuilder.help.EditorPreferencePage";

    String FileTemplatesPreferencePage = "com.adobe.flexbuilder.help.FileTemplatesPreferencePage";

    String FlexSDKPreferencePage = "com.adobe.flexbuilder.help.FlexSDKPreferencePage";

    String IndentationPreferencePage = "com.adobe.flexbuilder.help.IndentationPreferencePage";

    // MXML Indentation Preferences
    
    String MXMLIndentationPreferencePage = "com.adobe.flexbuilder.help.MXMLIndentationPreferencePage";

    // Preferences Syntax Coloring
    
    String SyntaxColoringPreferencePage = "com.adobe.flexbuilder.help.SyntaxColoringPreferencePage";

    // ActionScript Preferences Code Templates
    
    String ActionScriptCodeTemplatesPreferencePage = "com.adobe.flexbuilder.help.CodeTemplates";

    // Flash Builder Preferences Code Templates
    
    /** Same help and context id as ActionScript Code Templates */
    String FBCodeTemplatesPreferencePage = "com.adobe.flexbuilder.help.CodeTemplates";

    // CSS Preferences Code Templates
    
    /** Same help and context id as ActionScript Code Templates */
    String CSSCodeTemplatesPreferencePage = "com.adobe.flexbuilder.help.CodeTemplates";

    // MXML Preferences Code Templates
    
    /** Same help and context id as ActionScript Code Templates */
    String MXMLCodeTemplatesPreferencePage = "com.adobe.flexbuilder.help.CodeTemplates";

    // New Code Template Dialog Help ID
    
    String NewCodeTemplateDialog = "com.adobe.flexbuilder.help.NewCodeTemplate";

}
