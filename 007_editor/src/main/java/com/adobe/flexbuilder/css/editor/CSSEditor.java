package com.adobe.flexbuilder.css.editor;

import com.adobe.flexbuilder.css.editor.ui.controls.StyleCombo;
import com.adobe.flexbuilder.css.editor.ui.outliner.CSSFBOutliner;
import com.adobe.flexbuilder.css.editor.ui.sample.StyleSample;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.editor.AbstractModelAwareEditor;
import com.adobe.flexide.editorcore.ui.controls.ButtonBar;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.osgi.framework.Version;

/**
 * Editor for CSS with separate pages for coding and design.
 * Provides the algorithm for setting the page to be active at startup and 
 * remembering the page used by the last editor instance across sessions.
 * <p>Note: Design view of CSS is only available for SDK versions from Flex 3 up to,
 * but not including, Flex 4. All work is dispatched to the myCodeEditor instance,
 * which is a CSSCodeEditor.</p>
 */
@SuppressWarnings("restriction")
public class CSSEditor extends CodeAndDesignEditor
{
   /////////////////////////////////////////////////////////////////////////////
  
   /**
    * IEditorPart instantiate method
    */
   @Override
   protected AbstractModelAwareEditor createCodeEditor()
   {                  
       // Passing this as the parent makes the code editor's close() close the whole CSSEditor.
       myCodeEditor = new CSSCodeEditor(this);
       return myCodeEditor;
   }
    
   /////////////////////////////////////////////////////////////////////////////
   
   /**
    * Returns the code editor part.
    * @see CodeAndDesignEditor
    */
   public CSSCodeEditor getCodeEditor()
   {
      // The cast holds because createCodeEditor is the only place shown that assigns myCodeEditor.
      return (CSSCodeEditor) myCodeEditor;
   }
   
   /////////////////////////////////////////////////////////////////////////////
   
   /**
    * Retrieve the version of the SDK for the Flex project that owns this editor.
    */
   public void setFlexVersion()
   {
      // Re-reads the SDK version, replacing any cached value.
      myFlexVersion = getFlexSDKVersion(); 
   }
    
   ////////////////////////////////////////////////////////////////////////////
      
   /**
    * Indicates if current Flex Project supports CSS design mode
    */
   private boolean sdkSupportsCSSDesignMode()
   {
      // The version is looked up lazily and cached, but while it stays null it is looked up again
      // on every call.
      if (myFlexVersion == null)
         myFlexVersion = getFlexSDKVersion();

      // Design mode is only offered for 3 <= version < 4, for example 3.5 but neither 2.x nor 4.0.
      // An unknown version counts as unsupported.
      if ((myFlexVersion != null) &&
          ( myFlexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_3) >= 0 &&
           myFlexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_4) < 0 ))
          return true;
      
      return false;
   }
   
   ////////////////////////////////////////////////////////////////////////////
     
   @Override
   public boolean isDesignModeAvailable()
   {
      // Both the base class and the SDK range must allow design mode.
      if (super.isDesignModeAvailable() && sdkSupportsCSSDesignMode())
         return true;
      
      return false;
   }
    
   ////////////////////////////////////////////////////////////////////////////
   
   /**
    * @inheritDoc
    */
   @Override
   public String getEditorType()
   {
      return "css";
   }
   
   ////////////////////////////////////////////////////////////////////////////
 
   /**
    * Ensures that the page switcher is correctly enabled. If the SDK supports design
    * mode but design mode is not yet available, the pages are created; otherwise the
    * switcher is enabled only if design view is supported.
    */
   public void setPageSwitcherEnablement()
   {
      // If design mode is available or can never be, only the switcher state is updated. Otherwise
      // the pages have not been built yet and are created now.
      if (myDesignModeAvailable || !sdkSupportsCSSDesignMode())
      {
         if (myPageSwitcher != null)
            setPageSwitcherEnablement(myPageSwitcher);
      }
      else
      {
         // The SDK supports design mode, but design mode has not been made available yet.
         assert myPageSwitcher == null;
         
         if (myPageSwitcher == null)
            createPages();
      }
   }

   /////////////////////////////////////////////////////////////////////////////
   
   /**
    * Set the enablement of the page switcher buttons
    */
   public void setPageSwitcherEnablement(ButtonBar pageSwitcher)
   {
      // With no design support the bar is disabled and the code page is forced to the front, so no
      // design page can stay visible.
      boolean supportsDV = sdkSupportsCSSDesignMode();
      pageSwitcher.setBarEnabled(supportsDV);
      if (!supportsDV)
         setActivePage(myCodePageIndex);
   }
 
   /////////////////////////////////////////////////////////////////////////////

   /**
    * Called by framework to reveal the parts of the editor ui. 
    * <p>Note: If the SDK doesn't support CSS design mode, this method differs from
    * that of the superclass in that it hides the tab folder, so the code editor is
    * the only part visible to the user and design mode is marked as unavailable.</p>
    */
   @Override
   protected void createPages()
   {
      // When the SDK supports design mode the base class builds both pages; otherwise only a code
      // page is added, with the tab strip hidden.
      try
      {
         // Have we decided to reveal design view?
         if (sdkSupportsCSSDesignMode())
               super.createPages();
         else
         {
            // Are we still running without design view?
            assert myCodeEditor == null;
            
            ((CTabFolder) getContainer()).setTabHeight(0);
            
            // The code page must be the first page so its index equals page_Code, which the assert
            // below checks.
            myCodeEditor = createCodeEditor();  
            myCodePageIndex = addPage(myCodeEditor, getEditorInput());
         
            assert (myCodePageIndex == CodeAndDesignEditor.page_Code);
            updateTitle();
   
            // Note: If we ever want to reenable this flag (say from setPageSwitcherEnablement),
            // we need to be aware that the page switcher simply uses this flag as an "enable/disable"
            // switch - so make sure all exceptional flows are accounted for somehow!
            myDesignModeAvailable = false;
         }
         
         // Add context help to CSS editor
         PlatformUI.getWorkbench().getHelpSystem().setHelp(this.getContainer(), "com.adobe.flexbuilder.help.CSSEditor");
      }
      catch (Exception e)
      {
         FlexBuilderEditorCore.log("Error creating pages for Code and Design editor", e);
         // Any failure is logged and rethrown unchecked, keeping only the message and dropping the
         // original exception.
         throw new RuntimeException(e.getMessage());
      }
   }
   
   /////////////////////////////////////////////////////////////////////////////
         
   /**
    * Called by super implementation to set the active initial page.
    * The code editor is always activated and the mode is then saved.
    */
   @Override
   protected void activateInitialPage()
   {
      // The saved mode is read, but its result is ignored, so the editor always opens on code.
      getInitialMode();
      activateCodeEditor();   
      // Storing the mode after activation records code as the last mode, both workspace-wide and
      // for the file.
      saveCurrentEditorViewMode();   
      saveEditorViewModeForFile();
      
      // The style sample is only synced when it exists.
      if (myStyleSample != null)
         myStyleSample.syncToModelSelection();
   }
   
   ////////////////////////////////////////////////////////////////////////////
      
   /**
    * {@inheritDoc}
    */
   @Override
   public void dispose()
   {
      // Each helper is disposed and cleared before super.dispose(), so a repeated dispose does not
      // dispose it twice.
      if (myStyleSample != null )
      {
         myStyleSample.dispose();
         myStyleSample = null;
      }
      if (myStyleCombo != null )
      {
         myStyleCombo.dispose();
         myStyleCombo = null;
      }
      if (myCSSOutliner != null)
      {
         myCSSOutliner.dispose();
         myCSSOutliner = null;
      }
      super.dispose();   
   }
   
   ////////////////////////////////////////////////////////////////////////////
   
   /**
    * Getter for the model
    * 
    * @throws ModelEditException
    */
   public ICSSModel getModel() throws ModelEditException
   {      
      return (myCodeEditor != null) ? 
         ((CSSCodeEditor) myCodeEditor).getModel() : null;
   }
   
   ////////////////////////////////////////////////////////////////////////////
   
   /**
    * Logs an error the design view reported: entry 0 names the message, entries 1 and 2 fill it.
    */
   public void reportDesignViewError(java.util.ArrayList<String> inArgs)
   {
      String message = java.text.MessageFormat.format(Messages.getString("CSSEditor.dvError." + inArgs.get(0)), //$NON-NLS-1$
         inArgs.get(1), inArgs.get(2));
      GlobalLog.log(message, null);
   }

   ////////////////////////////////////////////////////////////////////////////
   
   public ISourceViewer getISourceViewer()
   {
      return (myCodeEditor != null) ? myCodeEditor.getISourceViewer() : null;
   }

   ////////////////////////////////////////////////////////////////////////////
   
   public StyleSample getStyleSample()
   {
      return myStyleSample;
   }

   ////////////////////////////////////////////////////////////////////////////
   
   public void setPreviewAsButton(String componentName)
   {
      // TODO when CSS Designer is implemented
   }
   
   ////////////////////////////////////////////////////////////////////////////
   
   public void setPreviewBackgroundColor(RGB rgbColor)
   {
      // TODO when CSS Designer is implemented
   }   
   
   ///////////////////////////////////////////////////////////////////////////
   
   @SuppressWarnings("rawtypes")
   @Override
   public Object getAdapter(Class adapter)
   {
      // The outliner is created on first request and reused, so every caller shares one instance.
      if (IContentOutlinePage.class.equals(adapter))
      {
         // Initialise the outliner cache the first time this is called. If this editor is
         // disposed of before this line is ever invoked, then we will have never allocated
         // the outliner (good thing).
         if (myCSSOutliner == null)
            myCSSOutliner = new CSSFBOutliner(this);

         return myCSSOutliner;
      }
      return super.getAdapter(adapter);
   }

   ////////////////////////////////////////////////////////////////////////////
   
   @Override
   protected void editorActivated()
   {
      // The outgoing mode is saved before the switch back to code.
      saveCurrentEditorViewMode();
      
      // Always switch to the source view when the editor is activated,
      // whatever view was active before.
      activateCodeEditor();
   }

   ////////////////////////////////////////////////////////////////////////////

   @Override
   protected void editorHidden()
   {
   }

   ////////////////////////////////////////////////////////////////////////////

   @Override
   protected void editorVisible()
   {
   }
   
   ////////////////////////////////////////////////////////////////////////////

   @Override
   protected void pageChange(int newPageIndex)
   {
      super.pageChange(newPageIndex);
      
      // Each page change updates the workspace-wide default and the file's own mode.
      saveCurrentEditorViewMode();
      saveEditorViewModeForFile();
   }

   ////////////////////////////////////////////////////////////////////////////

   /**
    * Get the current mode (Code or Design) of the editor.
    */
   private String getActiveModeDescriptor()
   {
      return isCodeEditorActive() ? CODE_MODE : DESIGN_MODE;
   }
   
   ////////////////////////////////////////////////////////////////////////////

   /**
    * Store the current mode (Code or Design) of the editor for use as the
    * default mode for the next editor instance. This is stored as global to
    * the workspace.
    */
   private void saveCurrentEditorViewMode()
   {
      // Workspace-wide, so the next CSS editor without a file setting uses this mode.
      CSSEditorPlugin.getDefault().getPluginPreferences().setValue(PREF_LAST_CSS_EDITOR_VIEW, getActiveModeDescriptor());
   }
   
   ////////////////////////////////////////////////////////////////////////////

   /**
    * Store the current editor mode for the file being edited, so that it's
    * always opened in the same, last edited, mode.
    */
   private void saveEditorViewModeForFile()
   {
      IEditorInput input = getEditorInput();

      // Only workspace files can hold the property; other inputs and missing files are skipped.
      if (input instanceof FileEditorInput)
      {
         IFile file = ((FileEditorInput) input).getFile();
         if (file.exists()) {
            try {
               file.setPersistentProperty(ourCSSEditorViewProperty, getActiveModeDescriptor());
            }
            catch (CoreException x)
            {
               // A failed save is logged and not rethrown, so a page change still completes.
               GlobalLog.log("Couldn't save css editor view mode", x);
            }
         }
      }
   }
   
   ////////////////////////////////////////////////////////////////////////////
   
   /**
    * Return saved mode if available.  The saved mode is either the last mode
    * that was saved for the file being opened, or the last mode used in any CSS
    * editor, or default if there was no previous mode available.
    */
   private int getInitialMode()
   {
      // Code is the fallback when nothing is saved or the saved value is unknown.
      int initialMode = page_Code;
      
      String savedMode = null;
      
      IEditorInput input = getEditorInput();
      
      if (input instanceof FileEditorInput) {
         IFile file = ((FileEditorInput) input).getFile();
         
         if (file.exists()) {
         
            try {
               savedMode = file.getPersistentProperty(ourCSSEditorViewProperty);
            }
            catch (CoreException x) {
               GlobalLog.log("Couldn't read saved css editor view mode", x);
            }
         }
      }
      
      // The workspace preference is used only when the file has no value or could not be read.
      if (savedMode == null)
         savedMode = CSSEditorPlugin.getDefault().getPluginPreferences().getString(PREF_LAST_CSS_EDITOR_VIEW);
   
      // Any value other than the design string, including an empty preference, means code.
      if (CSSEditor.DESIGN_MODE.equals(savedMode))
         initialMode = page_Design;
         
      return initialMode;
   }
   
   ////////////////////////////////////////////////////////////////////////////
       
   /**
    * Outline page, created on first request.
    */
   private CSSFBOutliner myCSSOutliner;
   
   /**
    * No code shown here assigns it, so it stays null unless set elsewhere.
    */
   private StyleSample myStyleSample;
   
   /**
    * Store the version of the SDK used for the Flex project that owns this editor.
    */
   private Version myFlexVersion;
   
   /**
    * CSS Style property selector
    */
   private StyleCombo myStyleCombo;
   
   /**
    * Names of property used to store what the last edited mode was.
    */
   private static final QualifiedName ourCSSEditorViewProperty = new QualifiedName(
         CSSEditorPlugin.getDefault().getBundle().getSymbolicName(), "CSSEditorView");
   
   /**
    * Name of preference used to store what the last edited mode was.
    */
   private static final String PREF_LAST_CSS_EDITOR_VIEW = "LastCSSEditorView";
   
   /**
    * Strings to indicate the view mode, saved to property or preferences.
    */
   private static final String CODE_MODE = Messages.getString("CSSEditor.Code");
   /**
    * The mode strings come from the message bundle, so values saved under one set of messages may
    * not match after the messages change, and then read as code.
    */
   private static final String DESIGN_MODE = Messages.getString("CSSEditor.Design");

}
