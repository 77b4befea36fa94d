package com.adobe.flexide.mxml.core.utils;

import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

public abstract class ProjectPrivateDataManager
{
    public static final String PRIVATE_DATA_PATH = "PrivateData.mxml";
	private static final String PRIVATE_DATA_ROOT_TYPE = "spark.components.Group";
	
	protected ProjectPrivateDataManager()
	{
		
	}

	/**
	 * Retrieve the private data model for the given project 
	 * @param project a valid ActionScriptProject
	 * @return {@link IBaseMXMLModel}
	 * @throws ModelEditException 
	 * @throws CoreException 
	 * @throws IOException 
	 */
	public IBaseMXMLModel getPrivateDataModel(IProject project) throws IOException, CoreException, ModelEditException
	{			
		// The private data file sits next to the main application file, in the same folder.
		IContainer mainAppFolder = FlexProjectManager.getActionScriptOrFlexProject( project ).getMainApplication().getParent();
		IFile privateDataFile = mainAppFolder.getFile(new Path(PRIVATE_DATA_PATH));
		
		// create data file
		if (!privateDataFile.exists())
		{
			createEmptyPrivateDataFile(privateDataFile);
		}

		return getBaseModel(privateDataFile);
	}
	
	/**
	 * Retrieve the {@link IFile} for the given project
	 * @param project a valid ActionScriptProject
	 * @return {@link IFile}
	 */
	public IFile getPrivateDataFile(IProject project)
	{
		IContainer mainAppFolder = FlexProjectManager.getActionScriptOrFlexProject(project).getMainApplication().getParent();
		return mainAppFolder.getFile(new Path(PRIVATE_DATA_PATH));
	}
	
	/**
	 * Retrieve the base model for the given file
	 * @param privateDataFile
	 * @return {@link IBaseMXMLModel}
	 */
	protected IBaseMXMLModel getBaseModel(IFile privateDataFile)
	{
		return DesignModelManager.getSharedMXMLModel(privateDataFile);
	}
	
	/**
	 * Create an empty private data file 
	 * @param privateDataFile
	 * @throws ModelEditException 
	 * @throws CoreException 
	 * @throws IOException 
	 */
	protected void createEmptyPrivateDataFile(IFile privateDataFile) throws IOException, CoreException, ModelEditException
	{
		IBaseMXMLModel tempModel = DesignModelManager.createMXMLModel(privateDataFile.getProject(), PRIVATE_DATA_ROOT_TYPE);
		IMXMLItem privateItem = tempModel.getOrCreatePrivateTag();
		
		// add comment
		String modelText = tempModel.getTextProvider().getText();
		// The comment is inserted before the private tag's opening, followed by the project indent
		// so the tag keeps its alignment.
		int position = ((ITag)privateItem).getOpenRange().getFirst();
		String indentString = FlexProjectCore.getDefault().getIndentString();
		modelText = modelText.substring(0, position) + "<!-- " + Messages.getString("ProjectPrivateDataManager.Comment") + " -->\n" + indentString + modelText.substring(position);
		
		FileUtils.writeStringToFile(modelText, privateDataFile.getLocation());
		// Refreshing makes the workspace see the file written directly to disk.
		privateDataFile.refreshLocal(0, null);
	}
	
	public void addPrivateDataItems(IProject project, IMXMLModel sourceModel, List<? extends IMXMLItem> items) throws ModelEditException, IOException, CoreException
	{
		// Items are serialized from the source model before the private model is loaded or
		// created.
		Object serializedItems = sourceModel.copyToBytes(items);
		
		IMXMLModel model = getPrivateDataModel(project);
		IDesignModel.IModelPosition pastePosition = model.getOrCreatePrivateTag().getPosition(3);
		
		model.pasteFromBytes(pastePosition, serializedItems);
		DesignModelManager.saveDiskModel(model, true);
	}
}
