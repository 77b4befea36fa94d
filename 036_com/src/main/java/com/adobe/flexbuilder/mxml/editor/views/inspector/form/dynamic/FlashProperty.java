/*
 * A property-inspector control that shows one push button whose label reads create or edit in
 * Flash, depending on whether the file named by the attribute value exists on disk. Both setValue
 * and initialize go through updateButtonText, which asks flashFileExists and resolves relative
 * paths against the active document's folder. When the Flash editor reports back through
 * handleFlashResponse with error code 0, the class looks up the returned class in the code model.
 * If that class's containing file is not a workspace resource, it touches the project settings
 * file in a background job and fires a project-description change, then refreshes the design view
 * on the UI thread.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.externaleditors.FlashLaunchAndEdit;
import com.adobe.flexide.externaleditors.IFlashResponseListener;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class FlashProperty extends Property implements IFlashResponseListener
{
    /**
     * Created in createControl; computeSize and updateButtonText use it without a null check, so
     * createControl must run before them, while setEnabled tolerates null.
     */
    protected Button fButton;
    protected Image fImage;
    protected boolean fEnabled;

    public FlashProperty(String id, String name)
    {
        setId(id);
        setName(name);		
    }

    /**
     * Once the button is disposed the hints come back unchanged, so a late layout pass never
     * touches the dead widget.
     */
    public Point computeSize(int wHint, int hHint)
    {
        if (fButton.isDisposed())
            return new Point(wHint, hHint);
        return fButton.computeSize(wHint, hHint);
    }

    protected void createControl(Composite parent)
    {        
        fButton = new Button(parent, SWT.PUSH);
        fImage = FlexImageDatabase.get("icons/flash_icon_small.png"); // TODO: Use constant
        fButton.setImage(fImage);
        fButton.setText(Messages.getString("FlashProperty.EditInFlash"));
        fButton.setToolTipText(Messages.getString("FlashProperty.EditInFlashTooltip"));
        
        GridData data = new GridData();
        data.horizontalAlignment = SWT.CENTER;
        // Spans two grid columns because no property label is created beside the button.
        data.horizontalSpan = 2;
        fButton.setLayoutData(data);
    }
       
    /**
     * A non-zero errorCode, or an editor without a design part, skips both the library check and
     * the refresh; only className is read from the response.
     */
    public void handleFlashResponse(int errorCode, String flaFilePath, String className, String mxmlFilePath)
    {
        if (errorCode == 0 &&
            fModel.getEditor() != null &&
            fModel.getEditor().getDesignEditorPart() != null)
        {
            // If this is a new component its swc may not be on the build path
        	IPath swcPath = null;
        	synchronized (CMFactory.getLockObject()) // Don't want to hold a lock for the long term operations below, so synch only when needed.
        	{
        		IProject project = fModel.getCodeModelProject();
                if (project != null)
                {
                	IClassNameIndex classIndex = (IClassNameIndex)project.getIndex("className");
                	IClassDefinition theClass = classIndex.getByQualifiedName(className);
                	// When the class is unknown or has no containing file, swcPath stays null and
                	// the whole rebuild branch is skipped.
                	if (theClass != null && theClass.getContainingFilePath() != null)
                		swcPath = new Path(theClass.getContainingFilePath());
                }
            }	
        	
        	// Only non-empty absolute paths are mapped to workspace files; a relative path is not
        	// resolved here.
        	if (swcPath != null && !swcPath.isEmpty() && swcPath.isAbsolute())
        	{
        		// findFilesForLocationURI returns the workspace resources mapped to that
        		// file-system location, so an empty result means the library file is outside every
        		// project.
        		IFile [] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(swcPath.toFile().toURI());
        		if (files == null || files.length == 0) // If the file corresponding to the resource is not on the build path yet
        		{
        			// Schedule trigger a build on the project so that the CodeModel will be updated to include the library
        			IActionScriptProject asProject = fModel.getProject();
        			if (asProject != null)
        			{
        				final org.eclipse.core.resources.IProject eclipseProject = asProject.getProject();

        				if (eclipseProject != null)
        				{
        					if (eclipseProject.isAccessible())
        					{
        						WorkspaceJob job = new WorkspaceJob("Rebuild") {
        							@Override
        							public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
        								try
        								{
        									// Touching the settings file, named by the last
        									// segment of AS_SETTINGS_FILE at the project root,
        									// marks it modified so the project is built again.
        									eclipseProject.getFile(ActionScriptProjectSettings.AS_SETTINGS_FILE.lastSegment()).touch(monitor);
        								}
        								catch (CoreException e)
        								{
        									GlobalLog.log("Failed to refresh project for build", e);
        								}
        								// Failures are only logged, so the job itself never
        								// returns an error status.
        								return Status.OK_STATUS;
        							}
        						};
        						// The job is hidden from the progress UI, and the modify rule on
        						// the project keeps it from running alongside other jobs that
        						// change the same project.
        						job.setSystem(true);
        						job.setPriority(Job.SHORT);
        						job.setRule(eclipseProject.getWorkspace().getRuleFactory().modifyRule(eclipseProject));
        						job.schedule();
        					}
        				}
        				// Fired whenever the library is missing and asProject exists, even when
        				// the project is inaccessible and no job was scheduled.
        				FlexProjectCore.getDefault().fireProjectDescriptionChanged(asProject, null);
        			}
        		}
        	}
        	
            final Display display = fModel.getEditor().getSite().getShell().getDisplay();
            // asyncExec queues the refresh on the display thread, so it runs after this method
            // returns and on the SWT UI thread, where widget access is allowed.
            display.asyncExec(new Runnable() {    
                public void run()
                {                    
                    fModel.getEditor().getDesignEditorPart().refreshDesignView();
                }            
            });
        }
    }
    
    public String getValidationErrorMessage()
    {
        return null;
    }
    
    /**
     * Null or empty values count as missing. A value the URL helper understands is reduced to its
     * URI path; otherwise it is used as a plain path.
     */
    protected boolean flashFileExists(String swfUrlValue)
    {
        boolean fileExists = false;        
        if (swfUrlValue != null && swfUrlValue.length() > 0)
        {                
            URI uri = FlashLaunchAndEdit.getInstance().getURIForURLString(swfUrlValue);            
            IPath swfFilePath = uri == null ? new Path(swfUrlValue) : new Path(uri.getPath());
            if (!swfFilePath.isAbsolute())
            {
                IFlexDocument currentDocument = EditorUtility.getActiveDocument();  
                // Relative paths resolve against the active document's folder, e.g. "assets/a.swf"
                // in /w/p/src/Main.mxml becomes /w/p/src/assets/a.swf; an active document with an
                // IFile is required.
                swfFilePath = PathUtils.relativeToAbsolute(swfFilePath, currentDocument.getIFile().getLocation().removeLastSegments(1));
            }
            if(swfFilePath.toFile().exists())
            {
                fileExists = true;
            }                        
        }   
        return fileExists;       
    }
    
    protected void updateButtonText(String value)
    {           
        if (!flashFileExists(value))
        {
            fButton.setText(Messages.getString("FlashProperty.CreateInFlash"));
        }
        else
        {
            fButton.setText(Messages.getString("FlashProperty.EditInFlash"));
        }
    }
          
    protected void initialize(AttributeItem item)
    {
        // A null item is passed on as a null value, which flashFileExists treats as missing, so
        // the create label is shown.
        updateButtonText(item == null ? null : item.getStringValue());
    }   
            
    /**
     * Left empty together with reset, so this property never writes an attribute value itself.
     */
    protected void updateAttribute(String value)
    {
    }
                                                                                                                                                      
    /**
     * Every input is accepted and getValidationErrorMessage returns null, so this property never
     * blocks editing.
     */
    public boolean isInputValid(String input)
    {
        return true;
    }

    protected void reset()
    {
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
        fEnabled = enabled;
        if (fButton != null)
            fButton.setEnabled(fEnabled);
    }
    
    public void setValue(String value)
    {
        updateButtonText(value);
    }

    /**
     * The copy receives only id and name; the button and enabled state are not carried over.
     */
    public IProperty newIPropertyFromObject()
    {
        return new FlashProperty(fId, fName);
    }
}
