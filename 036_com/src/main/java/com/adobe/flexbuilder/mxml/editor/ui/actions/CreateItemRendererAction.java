package com.adobe.flexbuilder.mxml.editor.ui.actions;

import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.code.RendererUtility;
import com.adobe.flexbuilder.mxml.editor.ui.wizards.NewMXMLItemRendererWizardDialog;
import com.adobe.flexide.editorcore.EditorUtility;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * <p>
 * Class to help create itemRenderers for components which don't already have
 * one. The resulting renderer becomes the value for the itemRenderer. This
 * action asks for user input and shows ui. All the logic here cannot be
 * scriptable
 * 
 */
public class CreateItemRendererAction extends AbstractItemRendererAction {
	
	private IFile renderer;
	private String fFileName = "";
	private boolean fOpenCreatedRenderer = true;
	private boolean fSetNewRendererInTag = true;
	private String fTagClassFQN;
	private String rendererClass;
	/**
	 * <p>
	 * This method'd ask the user for the file name. It can be public helper
	 * since all logic for UI should be in the organizer. This code really
	 * belongs to the organizer.
	 * 
	 * @param fileName
	 * 
	 * @return the created file, or null
	 */
	protected IFile getRendererFileNameFromUser(String fileName,
			boolean openCreatedRenderer) {
		// A set wrapper takes precedence over fTagClassFQN when choosing the template. With no
		// wrapper, a null fTagClassFQN still gives the default template.
		return getRendererFileNameFromUser(fileName, 
										   (getRendererWrapper() == null) 
												? getTemplateId(fTagClassFQN)
												: getTemplateId(getRendererWrapper().getComponent().getAsClass()), 
						                   openCreatedRenderer);
	}
	
	/**
	 * <p>
	 * This method'd ask the user for the file name. It can be public helper
	 * since all logic for UI should be in the organizer. This code really
	 * belongs to the organizer. Optionally specify the file id to use the new file template.
	 * 
	 * @param fileName
	 * 
	 * @return the created file, or null
	 */
	protected IFile getRendererFileNameFromUser(String fileName, String fileID, boolean openCreatedRenderer) {
		// Stores the result in renderer even when it is null, which clears any earlier result.
		// rendererClass is only updated when a file is created, so it may still hold a previous
		// value.
		renderer = NewMXMLItemRendererWizardDialog
				.show(getActiveShell(), fileName, fileID, openCreatedRenderer);
		
		// calculation fqn class
		if (renderer != null) {
			rendererClass = calculateRendererFileFQN(renderer);
		}
		
		return renderer;
	}
	
	/**
	 * Cleanup the fqn name and removing src container folder from it.
	 */
	protected String calculateRendererFileFQN(IFile rendererComponent) {
				
		IPath projectRelativePath = rendererComponent.getProjectRelativePath();
		int segmentsCount = projectRelativePath.segmentCount();
		String srcContainerName = "";
		String packageName = "";
		String rendererName = projectRelativePath.removeFileExtension().lastSegment();
		// get the IContainer by source folder and project name.
		IContainer sourceContainer = RendererUtility.getSourceContainerForFile(rendererComponent, EditorUtility.getActiveActionScriptOrFlexProject());		
		if(sourceContainer != null){
			
			// Path separators become dots, so for example "src/flex" gives "src.flex".
			srcContainerName = sourceContainer.getProjectRelativePath().toString().replace("/",".");
			boolean isSrcContainerNameEmpty = StringUtils.isEmpty(srcContainerName);
			boolean isPackageNameEmpty = false;
			
			// A source folder plus a file directly in it has 2 segments and therefore no package.
			// At the project root, any file in a subfolder has a package.
			if ((!isSrcContainerNameEmpty && segmentsCount >2) 
	 				|| (isSrcContainerNameEmpty && segmentsCount > 1)) {
				// For example, src/com/foo/MyRenderer.mxml gives "src.com.foo" here, then
				// "com.foo" after the source prefix is stripped, and the result is
				// "com.foo.MyRenderer".
				packageName = projectRelativePath.removeLastSegments(1).toString().replace("/", ".");
				
			    if (!isSrcContainerNameEmpty) {
			    	// Only the leading source folder name is removed, not later occurrences
			    	// of it.
			    	packageName = packageName.startsWith(srcContainerName) ? packageName.substring(srcContainerName.length()) : packageName;
			    	if (packageName.startsWith(".")) {
			    		// replacing the . of the source container.
			    		packageName = packageName.substring(1);
			    	} 
			    }
			}
			isPackageNameEmpty = packageName.equals("");       	
			return isPackageNameEmpty ? rendererName : (packageName + "." + rendererName);
		} 
		
		// if source container is null, just return file name
		return rendererName;
	}
	
	/**
	 * Set the fqn of the tag with class, e.g mx.controls.AdvancedDataGrid
	 * Used to determine the type of the tag
	 * @param fqn
	 */
	public void setTagClassFQN(String fqn){
		this.fTagClassFQN = fqn;
	}
	
	/**
	 * When turned off, doRun only creates the file and leaves the tag's renderer value unchanged.
	 */
	public void setFillRendererInTag(boolean on)
	{
		fSetNewRendererInTag = on;
	}
	
	public IFile getGeneratedFile()
	{
		return renderer;
	}
	
	public String getRendererFileFQN()
	{
		return rendererClass;
	}
	public void setDefaultFileName(String dfltFileName)
	{
		fFileName = dfltFileName;
	}
	
	public void setOpenCreatedRenderer(boolean openRenderer)
	{
		fOpenCreatedRenderer = openRenderer;
	}
		
	public CreateItemRendererAction()
	{
		super(Messages.getString("ModifyActions.CreateItemRenderer"));
		renderer = null;
	}
	
	@Override
	protected void doRun()
	{		
		// The wizard may return null when cancelled. In that case nothing is bound to the tag.
		IFile file = getRendererFileNameFromUser(fFileName,fOpenCreatedRenderer);
		if(fSetNewRendererInTag)
		{
			if(file != null && file.exists())
			{
				try
				{					
					// Requires a renderer wrapper to be set whenever fSetNewRendererInTag is true
					// and a file was created.
					getRendererWrapper().setValue(rendererClass);
				}
				catch(ModelEditException e)
				{
					// An edit failure is logged, not rethrown. The created file stays in place.
					MXMLPlugin.log("binding the itemRenderer attribute failed - ", e);
				}
			}
		}
	}
}
