package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.dcrad.utils.AdepRdsServersUtility;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.datamodel.validations.ValidationContext;
import com.adobe.flexbuilder.project.datamodel.validations.Validator;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;

import fiber.core.api.BuildContext;
import fiber.core.api.MessageCollectingBuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.impl.DefinitionFactoryImpl;
import fiber.core.impl.FmlModelPersistenceFactory;
import fiber.core.impl.MessageCollectingBuildContextImpl;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class provides methods to deal with data model.
 */
public class DataModelProvider
{

   /**
    * Default folder location for FML in project : .model
    */
   private static final String DEFAULT_DATAMODEL_FOLDER = ".model"; 
   
   private IFlexProject flexProject;

   /**
    * Key for DATAMODEL_FILE_NOTFOUND : Data model FML file not found.
    */
   private static final String   DATAMODEL_FILE_NOTFOUND    = "DataModelPropertyPage.datamodel.file.notfound";

   /**
    * Key for DATAMODEL_FILE_READONLY : fml is read only
    */
   private static final String   DATAMODEL_FILE_READONLY = 
		                                   "DataModelPropertyPage.datamodel.file.readOnly";  
   
   /**
    * Set the current flex project that is selected in UI
    * @param flexProject
    */
   public void setProject(IFlexProject flexProject)
   {
      this.flexProject = flexProject;
   }
   
   /**
    * checks whether configuration of data model can be allowed or not.
    * @return true if configuration is allowed else false.
    */ 
   public boolean shouldDataModelConfigBeEnabled()
   {
	   // Throws NullPointerException unless setProject was called first.
	   if (flexProject.getFlexProjectSettings().hasLCDS() ||
			   AdepRdsServersUtility.isAdepProject(flexProject)) 
	   {
	      return true;
	   } 
	   
       return false;
   }
   
   /**
    * Does validation of Data model Configurations.
    * @see com.adobe.flexbuilder.project.datamodel.validations.Validator
    * @param dataModelFile String
    * @param errorMessages Collection
    * @return true if Data model Configurations are ok false otherwise
    */
   public boolean validateDataModel(String dataModelFile, Collection<String> errorMessages)
   { 
	   // Cheap path checks run first so the model is only loaded for an existing, writable .fml
	   // file.
	   boolean isValid = validateFileLevel(dataModelFile, errorMessages);
	   if(!isValid)
	   {
		   return false;
	   }
	   // Collects loader messages so they can be reported when the load yields no model.
	   MessageCollectingBuildContext buildContextImpl = new MessageCollectingBuildContextImpl();
	   
       try
       {
           File fmlFileWhoseConfigIsModified = new File(dataModelFile);
           FmlModelPersistenceFactory factory  = new FmlModelPersistenceFactory();
           Model modelOnDisk = factory.newModelLoader( new DefinitionFactoryImpl() )
                   .loadModel(fmlFileWhoseConfigIsModified, (BuildContext) buildContextImpl);
           
           if(modelOnDisk == null)
           {
           	  // A null model means the load failed; the collected messages explain why.
           	  errorMessages.addAll(buildContextImpl.getMessages());
           	  return false;
           }
           
           Collection<Service> modifiedModelServices = modelOnDisk.getServices();
           
           // Validate the service level properties (name and backend type) of each service.
           for(Service service: modifiedModelServices)
           {
               // A fresh context per service keeps only that service's errors when a check fails.
               ValidationContext validationContext = new ValidationContext();

               boolean success = Validator.validate(service.getName(), "serviceName", validationContext);
               
               // Validation stops at the first failing service, so only its messages are reported.
               if(!success){
                   errorMessages.addAll( validationContext.getErrorMessages() );
                   return false;
               }
               
               // Stays null when the service has no ServiceTypeGroup annotation; the validator
               // then decides whether a missing type is an error.
               String serviceBackendType = null;
               Map<String, String>  serviceTypeAnn = 
            	   service.getAnnotationGroup("ServiceTypeGroup");
               if(serviceTypeAnn!=null){
            	   serviceBackendType = serviceTypeAnn.get("ServiceBackendType");
               }
               success = Validator.validate(serviceBackendType, "serviceBackendType", validationContext);
               if(!success){
                   errorMessages.addAll( validationContext.getErrorMessages() );
                   return false;
               }
           }
       }
       catch (IllegalArgumentException iax)
       {
           // The loader reports malformed input through IllegalArgumentException; its message
           // becomes the user-facing error.
           errorMessages.add(iax.getMessage());
           return false;
       }
	   return true;
   }
   
   
   /*
    * Validation on file level statuses like file does not exist :).
    */
   private boolean validateFileLevel(String fmlPath, Collection<String> errorMessages)
   {
	   // Checks run in order empty, extension, existence, writability; each adds exactly one
	   // message and stops.
	   if(fmlPath == null || StringUtils.isWhitespace(fmlPath))
	   {
		   errorMessages.add(FlexProjectUI.getString("DataModelPropertyPage.datamodel.file.empty"));
		   return false;
	   }
	   
	   // Extension match ignores case and surrounding spaces, e.g. " Model.FML " passes.
	   if(!fmlPath.trim().toLowerCase().endsWith(".fml"))
	   {
		   errorMessages.add(FlexProjectUI.getString("DataModelPropertyPage.datamodel.file.invalidExtension"));
		   return false;  
	   }
	   
	   File file = new File(fmlPath);
	   
	   if(!file.exists())
	   {
		   errorMessages.add(FlexProjectUI.getString(DATAMODEL_FILE_NOTFOUND));
		   return false;  
	   }

	   if(!file.canWrite())
	   {
		   errorMessages.add(FlexProjectUI.getString(DATAMODEL_FILE_READONLY));
		   return false;  
	   }
	   return true;
   }
   
   
   
   /**
    * Check whether the project has been changed in configuration page
    * @param oldDataModelLocation
    * @param newDataModelLocation
    * @return true if configurations have been changed else false
    */
   public boolean isConfigurationChanged(String oldDataModelLocation, String newDataModelLocation)
   {
	   // A null on either side is treated as no change, even if the other side is set.
	   if(oldDataModelLocation != null && newDataModelLocation != null)
	   {
		   if(!oldDataModelLocation.equals(newDataModelLocation))
		   {
			   return true;
		   }		   
	   }

	   return false;   
   }
   
   /**
    * create link copy of FML file at 
    * <project_home>/<data_model_default_folder>/
    * @param oldFmlFilePath absolute path for which link has to be created
    * @param newFmlFilePath absolute path till which link information to be removed
    * @throws CoreException
    */
   public IFile createLinkedFile(String oldFmlFilePath, String newFmlFilePath) throws CoreException
   {
	   IFolder modelFolder = createModelFolder(flexProject);
	   IPath newFileAbsolutePath = new Path(newFmlFilePath);
	   // Only the last segment is used, so the link always lands directly in the model folder.
	   IFile newFile = modelFolder.getFile(newFileAbsolutePath.lastSegment());
	   
	   // Only a linked copy is removed; a real file with that name in the model folder is left
	   // alone.
	   if(newFile.exists() && newFile.isLinked())
	   {
		   newFile.delete(true, null);
	   }
	   
	   IPath oldAbsolutePath = new Path(oldFmlFilePath);
	   newFile =  modelFolder.getFile(oldAbsolutePath.lastSegment());
	   // FORCE lets the link be created even when the local file system is out of sync with the
	   // workspace.
	   newFile.createLink(oldAbsolutePath, IResource.FORCE, null);
	   
       return newFile;
   }
   
   public String getToBeCreatedLinkedFile(String oldFmlFilePath) throws CoreException
   {
	   IFolder modelFolder = createModelFolder(flexProject);
	   IPath newFileAbsolutePath = new Path(oldFmlFilePath);
	   IFile newFile = modelFolder.getFile(newFileAbsolutePath.lastSegment());
	   // Computes the path the link would have without creating it, though the model folder itself
	   // is created, e.g. ".model/app.fml".
	   return newFile.getProjectRelativePath().toPortableString();
   }
   
   /** Get location of FML file
     * @return location of Fml - fml exists at path <project_home>/<data_model_default_folder>/<some.fml>
    */ 
   public String getFmlFile()
   {
      return getFmlFile(flexProject).getLocation().toOSString();
   }
   
   /**
    * Returns the FML file of the project inside its model folder
    * @param project
    * @return the model file, or null if the project is not a Flex project
    */
   public static IFile getFmlFile(IActionScriptProject project)
   {
	   assert(project != null );
	   if(project instanceof IFlexProject)
	   {
		  final IFlexProject intProject = (IFlexProject)project;
		  IFolder modelFolder = getModelFolder(intProject);
		  
		  // The configured location may be absolute; only its file name is kept, so the result
		  // always points into the model folder.
		  String fmlFile = intProject.getFlexProjectSettings().getDataModelLocation();
		  
		  Path fmlPath = new Path(fmlFile);
		  return getFmlFileInternal(intProject, modelFolder, fmlPath.lastSegment());
	   }
	   
	   return null;
   }
   
   /**
    * Create model folder
    * @param project
    * @return the model folder of the project
    * @throws CoreException
    */
   private static IFolder createModelFolder(IFlexProject project) throws CoreException
   {
	   //Create model folder
	   IFolder modelFolder = project.getProject().getFolder(DEFAULT_DATAMODEL_FOLDER);
	   
	   if(!modelFolder.exists())
	   {
		   try 
		   {
			// Creation failure is usually a folder present on disk but unknown to the workspace;
			// refreshing makes the existing folder visible instead.
			modelFolder.create(true, true,null);
			} 
		   catch (CoreException e) 
		   {
			   // If the folder still cannot be found after the refresh, a handle to a non-existent
			   // folder is returned.
			   project.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
			   modelFolder = project.getProject().getFolder(DEFAULT_DATAMODEL_FOLDER);
		    }
       }
	   
	   return modelFolder;
   }
   
   private static IFolder getModelFolder(IFlexProject project)
   {
	   return project.getProject().getFolder(DEFAULT_DATAMODEL_FOLDER);
   }
   
   private static IFile getFmlFileInternal(IFlexProject project, IFolder modelFolder, String modelName)
   {
	   return modelFolder.getFile(new Path(modelName));
   }

   /**
    * Checks if file that is passed is internal resource of the project
    * @param resourcePath
    * @param project 
    * @return true if the path lies inside the project's model folder
    * @throws CoreException
    */
   public boolean isProjectResource(String resourcePath, IFlexProject project) throws CoreException
   {
	   IFolder modelFolder = getModelFolder(project);
       // Comparison uses the absolute file system path, so the caller must pass an absolute path
       // in the same form.
       String modelFolderPath  = modelFolder.getLocation().toFile().getAbsolutePath();
       
       if(resourcePath == null)
       {
    	   // A null path becomes empty and so is reported as not a project resource, unless the
    	   // model folder path is itself empty.
    	   resourcePath = "";
       }
       // Plain prefix match: a sibling such as ".modelX" under the same parent would also match.
       if(resourcePath.startsWith(modelFolderPath))
       {
    	   return true;
       }

	   return false;
   }   
   
   /**
    * gets the model file in the project
    * @param newFilelocation absolute path for which link has to be created
    * @param oldFmlFilePath file location in project where fml is present
    * @param project project for which it is to be referred
    * @return the model file in the project
    * @throws Exception
    */
   public IFile getFmlPathInProject(String newFilelocation, String oldFmlFilePath, IFlexProject project) throws Exception
   {
	   IFolder modelFolder = createModelFolder(project);
	   // Takes everything from the first ".model" onward; throws StringIndexOutOfBoundsException
	   // if ".model" is absent. For "/p/.model/a.fml" this gives "/a.fml".
	   String temp = newFilelocation.substring(newFilelocation.indexOf(DEFAULT_DATAMODEL_FOLDER));
	   // replaceFirst treats ".model" as a regular expression, where the dot matches any
	   // character; on input from the previous line it removes the leading ".model".
	   temp = temp.replaceFirst(DEFAULT_DATAMODEL_FOLDER, "");
	   // Refresh before the existence check so a file copied in outside the workspace is found.
	   modelFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
	   IFile newFile = modelFolder.getFile(new Path(temp));
	   
	   if(!newFile.exists())
	   {
		   throw new Exception(FlexProjectUI.getString("DataModelPropertyPage.datamodel.file.notfound"));
	   }
	   

	   IPath oldAbsolutePath = new Path(oldFmlFilePath);
	   IFile oldFile =  modelFolder.getFile(oldAbsolutePath.lastSegment());
	   // The old linked copy is removed only after the new file is confirmed to exist.
	   if(oldFile.exists() && oldFile.isLinked())
	   {
		   oldFile.delete(true, null);
	   }
	   return newFile;
   }
}
