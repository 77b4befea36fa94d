/*
 * Adds an edit-in-Flash action to the button of an SWFLoader source property. When the button is
 * clicked, it finds the SWF from the source attribute, or leaves the path null when the attribute
 * is empty, and takes the size from numeric width and height attributes. It then runs
 * SWFLoaderEditInFlashAction. If the action created a new file, the source attribute is set to a
 * path relative to the document or to a file URI. Finally the property is registered as a listener
 * for the Flash document's source file.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.externaleditors.FlashLaunchAndEdit;
import com.adobe.flexide.externaleditors.IFlashDocument;
import com.adobe.flexide.externaleditors.actions.SWFLoaderEditInFlashAction;

import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class SWFLoaderFlashProperty extends FlashProperty
{
  public SWFLoaderFlashProperty(String id, String label) {
    super(id, label);
  }

  @Override
  protected void createControl(Composite parent)
  {
    super.createControl(parent);

    final Shell shell = parent.getShell();
    
    fButton.addListener( SWT.Selection, new Listener() {
      public void handleEvent( Event e ) {

        // Clicks do nothing when no ActionScript or Flex project is active.
        IActionScriptProject proj = EditorUtility.getActiveActionScriptOrFlexProject();

        if ( proj == null )
          return;

        try
        {
          IFlexDocument currentDocument = EditorUtility.getActiveDocument();
          IProject project = currentDocument.getIFile().getProject();
          AttributeItem attrItem = getAttributeItem("source");
          FlashLaunchAndEdit flashLauncher = FlashLaunchAndEdit.getInstance();
          assert flashLauncher != null;
          boolean updateSourceAttr = true;
          IPath swfFilePath = null;
          
          if (attrItem != null && attrItem.getStringValue() != null && 
              attrItem.getStringValue().length() > 0)
          {
            // A source written as a URL is reduced to its path part. A relative result is then
            // made absolute against the folder of the current document.
            URI uri = FlashLaunchAndEdit.getInstance().getURIForURLString(attrItem.getStringValue());
            swfFilePath = uri == null ? new Path(attrItem.getStringValue()) : new Path(uri.getPath());
            if (!swfFilePath.isAbsolute())
              swfFilePath = PathUtils.relativeToAbsolute(swfFilePath,
                                                         currentDocument.getIFile().getLocation().
                                                           removeLastSegments(1));
            // An existing source is reopened as it is, so the attribute is left unchanged after
            // the action runs.
            updateSourceAttr = false;  // We have a swf file path already
          }
          
          // Default size used when no numeric width/height is set
          float width = 32.0F;
          float height = 32.0F;
          AttributeItem widthAttr = getAttributeItem("width");
          AttributeItem heightAttr = getAttributeItem("height");

          // A value that is not a number keeps the 32 default: "100" gives 100, but "50%" throws
          // and stays 32.
          if (widthAttr != null && widthAttr.getStringValue() != null && 
              widthAttr.getStringValue().length() > 0)
            try { width = Float.valueOf(widthAttr.getStringValue()); } catch (NumberFormatException nfe) { }
          
          if (heightAttr != null && heightAttr.getStringValue() != null && 
              heightAttr.getStringValue().length() > 0)
            try { height = Float.valueOf(heightAttr.getStringValue()); } catch (NumberFormatException nfe) { }
          
         SWFLoaderEditInFlashAction action = new SWFLoaderEditInFlashAction(
            shell, swfFilePath, 4);
         // The float sizes are cut to whole numbers, so 32.7 becomes 32.
         action.setSize((int)width, (int)height);
         
         action.run();
          
          // If the action reports an error, the attribute is not updated and no listener is
          // registered.
          if (action.getException() != null)
            return;
          
          if (updateSourceAttr)
          {
            swfFilePath = action.getFlashFilePath();
            IPath projectLocation = project.getLocation();
            if (swfFilePath != null)
            {
              String swfSource;
              // The file lies under the project when every segment of the project location matches
              // its leading segments. In that case the source is written relative to the
              // document's folder; otherwise it is written as a normalised file URI.
              if (PathUtils.matchingFirstSegments(swfFilePath, projectLocation) == projectLocation.segmentCount())
              {
                swfSource = PathUtils.relativizeAbsolutePath(swfFilePath,
                  currentDocument.getIFile().getLocation().removeLastSegments(1));
              }
              else
              {
                swfSource = fixURI(swfFilePath.toFile().toURI().normalize().toString());
              }
              
              fModel.setDisplayAttribute(new Property.AttrHolder(attrItem), swfSource);
            }
          }
          IFlashDocument document = action.getFlashDocument();
          if (document != null)
           FlashLaunchAndEdit.getInstance().registerFlashListener(document.getSourceFilePath(), SWFLoaderFlashProperty.this);
        }
        catch (Exception ex)
        {
          // Every failure in this handler is logged and nothing is shown to the user.
          MXMLPlugin.log("Error launching Flash", ex);
        }
        
        
        
      }
    });
  }
  
  protected String fixURI( String uri )
  {
    if (uri.startsWith("file:/") && uri.charAt(6) != '/')
        uri = "file:///" + uri.substring(6);
      if( uri.charAt(9) == ':' ) // Windows paths often get expressed as C: -> must replace with C|
        uri = uri.substring( 0, 9 ) + "|" + uri.substring( 10 );
    return uri;
  }
}
