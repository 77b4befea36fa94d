package com.adobe.flexbuilder.DCDService.core.persistence;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.Messages;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;

import fiber.core.api.BuildContext;
import fiber.core.api.DefinitionFactory;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.ModelSerializer;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.style.Style;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.impl.FmlModelPersistenceFactory;
import fiber.tools.annotations.ClientSideValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Singleton that loads, edits and writes fml models, and tells registered listeners when an fml
 * file is created or written.
 */
public class DataServicePersistenceManager
{
    private static DataServicePersistenceManager dataServicePersistenceManager = new DataServicePersistenceManager();

    public final static String FML_READ_EXCEPTION = "Error while reading existing fml file";
    public final static String UNWRITABLE_FML_FILE = "Unwritable fml file";
    public static final String MODEL_UNRESOLVED = "Unresolved Model";

    /**
     * Listeners are kept in order of registration with no duplicates; the list is not
     * synchronized.
     */
    private ArrayList<IDataServicePersistenceListener> listeners = new ArrayList<IDataServicePersistenceListener>();
    
    private DataServicePersistenceManager()
    {
    }

    public static DataServicePersistenceManager getInstance()
    {
        return dataServicePersistenceManager;
    }
    
    
    public void addListener(IDataServicePersistenceListener listener)
    {
    	// Adding the same listener twice has no effect, so each listener gets a single callback
    	// per event.
    	if (!listeners.contains(listener))
    	{
    		listeners.add(listener);
    	}
    }
    
    
    public void removeListener(IDataServicePersistenceListener listener)
    {
    	listeners.remove(listener);
    }
    

    /**
     * Builds and resolves the model as saveModel does, but never writes it to disk.
     */
    public Model resolveModel(IFlexService[] flexService, IFile fmlFile) throws PersistenceException, ModelResolveException  
    {
        return persistService(flexService, fmlFile, false);
    }

    

    /**
     * Serializes a model out to fml and notifies listeners about the file creation and write
     * @throws ModelResolveException 
     */
    public void saveModel(IFlexService[] flexService, IFile fmlFile) throws PersistenceException, ModelResolveException  
    {
        persistService(flexService, fmlFile, true);
    }

    
    
    /**
     * 
     * @param groupName The name of the annotation group
     * @param annotationMap The annotations set to save
     * @param fmlFileResource The file to save to (may not be created yet)
     * @throws PersistenceException
     * @throws ModelResolveException
     */
    public void setModelAnnotationGroup(String groupName, Map<String, String> annotationMap, IFile fmlFileResource) throws PersistenceException, ModelResolveException
    {
        // When the file cannot be loaded, loadModel logs the error and returns null, and a new
        // empty model is used in its place.
        File fmlFile = getFmlFile(fmlFileResource);
        Model model = loadModel(fmlFile);
        
        if( model == null )
        {
        	model = ServicesFactory.definitionFactory.newModel();
        	  // Models created here get the same client side validator that getModel and loadModel
        	  // register.
        	  ClientSideValidator clientValidator = new ClientSideValidator();
              model.registerAnnotationValidator(clientValidator);
        }
        // Setting a group with an existing name replaces that group; the model is written only if
        // it resolves.
        model.setAnnotationGroup(groupName, annotationMap);
        resolveModel(model);
        
        try
        {
            // Save the model out to fml
            write(model,fmlFileResource,fmlFile);
        }
        catch(IOException ioe)
        {
            throw new PersistenceException(ioe.getMessage());
        }
        
    }
    
    /**
     * Removes an annotation group from the fml
     * @param groupName
     * @param fmlFileResource
     * @throws PersistenceException
     * @throws ModelResolveException
     */
    public void removeModelAnnotationGroup(String groupName, IFile fmlFileResource) throws PersistenceException, ModelResolveException
    {
    	File fmlFile = getFmlFile(fmlFileResource);
        Model model = loadModel(fmlFile);
        
        // When there is no readable model there is nothing to remove, so no file is created.
        if( model == null )
        {
        	return;
        }

        model.removeAnnotationGroup(groupName);
        try
        {
            // Save the model out to fml
            write(model,fmlFileResource,fmlFile);
        }
        catch(IOException ioe)
        {
            throw new PersistenceException(ioe.getMessage());
        }
    	
    }
    
	private Model persistService(IFlexService[] flexServices, IFile fmlFileResource, boolean write)
			throws PersistenceException, ModelResolveException
	{
    	// A null or empty service array returns null at once, without reading the file and without
    	// notifying listeners.
    	if (flexServices == null || flexServices.length <= 0) return null;
		File fmlFile = getFmlFile(fmlFileResource);      
    	try
    	{
    		// This returns null when an existing file fails to load, which is reported as a
    		// persistence error.
    		Model model = getModel(fmlFile);
    		if (model == null)
    		{
    			throw new PersistenceException(FML_READ_EXCEPTION);
    		}
    		
    		// Always fully qualify types
			Map<String, String> m = new HashMap<String, String>();
			// Every saved model carries FullyQualifyReferences=true in the ActionScriptGeneration
			// group.
			m.put(FiberAnnotations.FULLY_QUALIFY_REFERENCES, "true");
			model.setAnnotationGroup(FiberAnnotations.ACTION_SCRIPT_GENERATION, m);
    		// Add New Service and delete Old One
			for (IFlexService flexService : flexServices)
			{
				// Services are applied in array order, so a later service's styles replace earlier
				// ones that share a name.
				model = persistServiceToModel(model, flexService);
			}
    		
    		
    		// A model that does not resolve throws ModelResolveException before anything is
    		// written.
    		resolveModel(model);
 
   			if (write)
    		{
    			write(model,fmlFileResource,fmlFile);
    		}
   			return model;
    	}
    	catch (IOException e)
    	{
    		throw new PersistenceException(e.getMessage());
		}
	}
	
	
	public File getFmlFile(IFile fmlFileResource)
	{
		// Uses the resource's local file system location, which needs the resource to have one.
		return fmlFileResource.getLocation().toFile();
	}
	
    
	/**
	 * Persists the specific model that uses the fmlFileResource to the file provided.
	 * Notifies listeners when the file is about to be created and when the write has ended.
	 * 
	 * @param model
	 * @param fmlFileResource
	 * @param fmlFile
	 * 
	 * @throws IOException
	 * @throws PersistenceException
	 * @throws ModelResolveException
	 */
    private void write(Model model, IFile fmlFileResource, File fmlFile) throws IOException, PersistenceException, ModelResolveException {
    	// write operation may be occuring on an existing FML, or a
		// newly-created one. If the file exists, check write permission and
		// write new service entry. Else, new file will be created,
		if (fmlFile.exists())
		{
			// An existing read-only file is refused before any listener hears about it.
			if (!fmlFile.canWrite())
				throw new PersistenceException(new IOException(UNWRITABLE_FML_FILE));
		}
		else
		{
			//file will be created, notify listeners
			notifyFileCreation(fmlFileResource);
		}

		// Listeners have already been told about a new file before this check, even when an
		// unresolved model throws and nothing is written.
		if (model.isResolved()) {
	        FmlModelPersistenceFactory modelPersistenceFactory = new FmlModelPersistenceFactory();
			ModelSerializer modelSerializer = modelPersistenceFactory.newModelSerializer();
	    	
	    	OutputStreamWriter writer = null;
    		try
	    	{
    			// Opening the stream truncates the existing file, so a failure during
    			// serialization can leave it partly written.
    			writer = new OutputStreamWriter(new FileOutputStream(fmlFile.getAbsolutePath()), "UTF-8");
	    		// The serializer's diagnostics go to a throwaway StringWriter and are not shown.
	    		modelSerializer.saveModel(model, writer, 
	    				ServicesFactory.getBuildContext(new StringWriter()));
	    	}
	    	finally
	    	{
	    		if (writer != null) writer.close();
	    		
	    		// Listeners are told the write ended even when serialization throws.
	    		notifyWriteEnd(fmlFileResource);
	    	}
	    } else {
			throw new ModelResolveException(MODEL_UNRESOLVED);
		}
    }
    
    /**
     * Notify listeners of a file creation
     * @param file
     */
	private void notifyFileCreation(IFile file)
    {
		Iterator<IDataServicePersistenceListener> iterator = listeners.iterator();
		while( iterator.hasNext() )
		{
			IDataServicePersistenceListener listener = iterator.next();
			listener.notifyFMLCreation(file);
		}
    }
	
	
    /**
     * Notify listeners that we have written to the file
     * @param file
     */
    private void notifyWriteEnd(IFile file)
    {
		Iterator<IDataServicePersistenceListener> iterator = listeners.iterator();
		while( iterator.hasNext() )
		{
			IDataServicePersistenceListener listener = iterator.next();
			listener.notifyFMLWrite(file);
		}
    }
	
	/**
	 * Returns the model for the given file, or a new empty model if the file does not exist yet
	 * @param fmlFile
	 * @return
	 * @throws PersistenceException
	 */
	public Model getModel(File fmlFile) throws PersistenceException
	{
		Model model;
		DefinitionFactory definitionFactory = ServicesFactory.definitionFactory;
		// if file exists, load it and make new model.
		if (fmlFile.exists())
		{			
			// This may be null if loading fails, because loadModel logs errors instead of
			// throwing.
			model = loadModel(fmlFile);
		}
		else
		{
			model = definitionFactory.newModel();
			
			// register a client side annotation validator in the model
		    ClientSideValidator clientValidator = new ClientSideValidator();	    
		    model.registerAnnotationValidator(clientValidator);
		}

		return model;
	}
	
	
	/**
	 * Resolves a model, returns true if the model was successfully resolved
	 * @param model
	 * @return
	 * @throws ModelResolveException 
	 * @throws PersistenceException 
	 */
    private static boolean resolveModel(Model model) throws PersistenceException, ModelResolveException
    {
    	// The method either returns true or throws, so callers never see false.
    	boolean resolved = false;
    	StringWriter writer = new StringWriter();
		
    	BuildContext buildContext = ServicesFactory.getBuildContext(writer);       		
	    resolved = model.resolve(buildContext);
	    
	    if (!resolved)
	    {
	    	// The exception message is the build context output that the resolver wrote.
	    	throw new ModelResolveException(writer.toString());
	    }
	    
	    return resolved;
    }
	
	public Model persistServiceToModel (Model model, IFlexService flexService)
	{
		// Implicit services add only styles and types, not a service entry.
		if (!flexService.isImplicitService()) {
			Location location = ServicesFactory.defaultLocation;
				
		    DefinitionFactory definitionFactory = ServicesFactory.definitionFactory;
			// Removing first keeps one service per name, so a save replaces the entry instead of
			// adding a second.
			if (model.getService(flexService.getName()) != null)
			{
				model.removeService(flexService.getName());
			}
			model.addService(flexService.toFiberService(definitionFactory, location));
		}
		
		Collection<Style> styles = flexService.getModelStyles();
		if (styles != null)
		{
			for (Style style : styles)
			{
				String styleName = style.getName();
				// Styles with blank names are skipped; others replace any style of the same name.
				if (!StringUtils.isBlank(styleName))
				{
					model.removeStyle(style.getName());
					model.addStyle(style);
				}
			}
		}
		
		// Add the service's types to the model
		flexService.addTypesToModel(model);
		return model;
	}
	
	
	/**
     * Returns a resolved Fiber Model that corresponds to "fmlFile". If loading or resolving fails,
     * the error is logged and the loaded model (or null) is returned.
     * This method does not handle file creation, see the getModel( ... ) method to handle create/exists state.
     * @param fmlFile
     * @return
     * @throws PersistenceException
     */
    public static  Model loadModel(File fmlFile) throws PersistenceException 
    {
        // construct a new model
        Model model = null;
                
        try
        {
            // Read In Model
                
            StringWriter writer = new StringWriter();
            BuildContext buildContext = ServicesFactory.getBuildContext(writer); 
            // The third argument false is passed as the shown code gives it; the model is then
            // validated and resolved below.
            model = 
                new FmlModelPersistenceFactory().newModelLoader(ServicesFactory.definitionFactory).loadModel(fmlFile, buildContext, false);

            // Get Model
           
            if (model == null)
            {
                throw new IOException(Messages.getString("ServiceGenerator.invalidFml", writer.toString()));
            }else{
            	
            	// register a client side annotation validator in the model
            	ClientSideValidator clientValidator = new ClientSideValidator();	    
            	model.registerAnnotationValidator(clientValidator);
                // If resolving fails it is logged, and the loaded but unresolved model is still
                // returned.
                resolveModel(model);
            	
            }
        }
        catch (Exception e)
        {
            // Every failure, including a missing or invalid file, is logged and not thrown.
            DCDServicePlugin.log(e.getLocalizedMessage(), e);
        }

        return model;
    }

    public static  Model getUnresolvedModel(String fmlFilePath) throws PersistenceException 
   
    {
    	File fmlFile  = new File(fmlFilePath);
    	// A missing file returns null without logging.
    	if(!fmlFile.exists() )
        {    		
        	    return null;
        }

    	
    	Model model = null;
    	   
         try
         {
             
             // Read In Model
         	
         	StringWriter writer = new StringWriter();
		     BuildContext buildContext = ServicesFactory.getBuildContext(writer);
             
             // Same loading as loadModel but with no validator and no resolve step.
             model =       		
         		new FmlModelPersistenceFactory().newModelLoader(ServicesFactory.definitionFactory).loadModel(fmlFile, buildContext, false);

              // Get Model
        
             if (model == null)
             {
                 throw new IOException(Messages.getString("ServiceGenerator.invalidFml", writer.toString()));
             }
         }
         catch (Exception e)
         {
        	 DCDServicePlugin.log(e.getLocalizedMessage(), e);
         }

         return model;
    }
	
	public boolean removeService(IProject project, Collection<IFlexService> flexServices, Map<String,IComplexType> otherEntities, IFile fmlFileResource) 
    	throws PersistenceException {
    	

		File fmlFile = getFmlFile(fmlFileResource);

    	if (fmlFile.exists()){
    		try {
    			// When loading fails the model is null, and the NullPointerException that follows
    			// is caught below.
    			Model model = loadModel(fmlFile);
    			for(IFlexService flexService: flexServices){
    				// remove from model	    			
    				model.removeService(flexService.getName());
    				for(IDataType type: flexService.getTypes()){
    					if(otherEntities != null){
    						// Types that are also in otherEntities are shared with other services
    						// and are kept.
    						if(!otherEntities.containsKey(type.getName())){
    							model.removeStructuredType(type.getName());
    						}
    					}else{
    						model.removeStructuredType(type.getName());
    					}
    				}
    				// now, if any complex type in otherEntities list refers this service
    				// make sure the reference is removed ... and add type to the model
    				if(otherEntities != null){
    					for(IComplexType type: otherEntities.values()){   						
    						// A type that stops referring to this service is written back in its
    						// updated form.
    						if(type.removeReferingService(flexService)){
    							model.removeStructuredType(type.getName());
    							model.addStructuredType(type);
    						}
    					}
    				}	    			
    			}
    			resolveModel(model);
    			write(model,fmlFileResource,fmlFile);
    		} catch(Exception e) {
    			DCDServicePlugin.log(e.getLocalizedMessage(), e);
    			return false;
    		}		
    	}
    	return true;
    } 
	
	/**
	 * Replaces the given type in the fml model and writes the model back to disk.
	 * @throws PersistenceException 
	 */
	public boolean updateType(IProject project, IComplexType serviceEntity, IFile fmlFileResource) throws PersistenceException {
    	
		
		File fmlFile = getFmlFile(fmlFileResource);
		
    	// When the file does not exist nothing changes and the method returns true.
    	if (fmlFile.exists()){
    		try {
    			Model model = loadModel(fmlFile);    				    			
				
				// Remove then add replaces the type that has the same name.
				model.removeStructuredType(serviceEntity.getName());
				model.addStructuredType(serviceEntity);		

    			resolveModel(model);
    			write(model,fmlFileResource,fmlFile);
    		} catch(Exception e) {
    			DCDServicePlugin.log(e.getLocalizedMessage(), e);
    			return false;
    		}		
    	}
    	return true;
	}
	
	
	
	public boolean removeType(IProject project, Collection<IFlexService> services, IComplexType type, 
			Map<String,IComplexType> otherTypes, IFile fmlFileResource) throws PersistenceException{
		
		File fmlFile = getFmlFile(fmlFileResource);
		
    	if (fmlFile.exists()){
    		try{
    			Model model = getModel(fmlFile);
    			 
    			for(IFlexService service: services){
    				// Types that remain in the service are updated before the service is written
    				// back, so none of them keeps a property of the removed type.
    				service.removeType(type);
    				Collection<IComplexType> serviceEntities = service.getTypes();
    				updateTypeReferences(type, otherTypes, serviceEntities);
        			model = persistServiceToModel(model, service);				
    				// The type is removed after persistServiceToModel because addTypesToModel
    				// could otherwise add it again.
    				model.removeStructuredType(type.getName());				
    			}

				if(otherTypes != null){
					if(otherTypes.containsKey(type.getName())){
						// A type that otherTypes still uses goes back into the model.
						model.addStructuredType(type);
					}
				}
				resolveModel(model);
				write(model,fmlFileResource,fmlFile);
    		}catch(Exception e){
    			DCDServicePlugin.log(e.getLocalizedMessage(), e);
    			return false;
    		}
    	}
    	return true;
		
	}
	/**
	 * Go through the type references in services and take care of removal of 
	 * dependent type.
	 * Service types that also exist in otherEntities are skipped.
	 * @param entity
	 * @param otherEntities
	 * @param serviceEntities
	 */
	private void updateTypeReferences(IComplexType entity, Map<String,IComplexType> otherEntities, Collection<IComplexType> serviceEntities){
		// A single map is reused and cleared after each type, so entries never carry over from one
		// type to the next.
		Map<DataProperty,Boolean> modifiedChildren = new HashMap<DataProperty,Boolean>();
		
		for(IComplexType otherEntity: serviceEntities){
			// if the otherEntity exists in the otherEntities, 
			// go back to the next one
			if(otherEntities != null){
				if(otherEntities.containsKey(otherEntity.getName())){
					continue;
				}
			}
			replaceTypeOccurances(entity, otherEntity,modifiedChildren);
			modifiedChildren.clear();
		}		
	}
	
	/**
	 * replace all occurances of the dependent type in the otherType .. as 
	 * we need to adjust the dependencies.
	 * Each data property typed with the dependent type is collected in the modifiedChildren map,
	 * with true if it was typed as an array of it ('[]'). For entities these properties are
	 * replaced with properties of an unknown type.
	 * @param type
	 * @param otherType
	 * @param modifiedChildren
	 */
	private void replaceTypeOccurances(IComplexType type, IComplexType otherType, Map<DataProperty, Boolean> modifiedChildren){
		// Matches a property whose type expression is the type name exactly, or the name followed
		// by "[]". For example, for type "Item", "Item" maps to false and "Item[]" maps to true.
		for(StructuredTypeChild entityChild: otherType.getTypeChildren()){
			if(entityChild instanceof DataProperty){
				if(((DataProperty)entityChild).getTypeExpression().equals(type.getName())){
					modifiedChildren.put((DataProperty)entityChild, false);
				}else if(((DataProperty)entityChild).getTypeExpression().equals(type.getName()+FiberAnnotations.ARRAY)){
					modifiedChildren.put((DataProperty)entityChild, true);
				}
			}
		}
		// Properties of non-entity types are only collected and not changed.
		if(otherType.isEntity()){
			for(Map.Entry<DataProperty,Boolean> entry: modifiedChildren.entrySet()){
				String name = entry.getKey().getName();
				otherType.removeChildByName(name);
				// The array flag is kept while the property's type becomes unknown.
				if(entry.getValue()){
					((IComplexEntityType)otherType).addDataProperty(name, ServicesFactory.newUnknownType(), true);
				}else{
					((IComplexEntityType)otherType).addDataProperty(name, ServicesFactory.newUnknownType(), false);
				}
			}
		}
	}
	
	/**
	 * Remove a complex type from the model and its incoming relationships from all other complex types;
	 * properties typed with the removed type are replaced with properties of an unknown type.
	 * allTypes is the entire complex type list, so only the types which have a property of the
	 * removed type need to be updated.
	 * Notice that in updateTypeReferences the list of types is different and hence there are
	 * two different implementations of a similar thing.
	 * @param project
	 * @param type
	 * @param fmlFileResource
	 * @param allTypes 
	 */
	public void removeType(IProject project, IComplexType type, IFile fmlFileResource, Map<String,IComplexType> allTypes){
		
		File fmlFile = getFmlFile(fmlFileResource);
		
    	if (fmlFile.exists()){
    		try{
    			Model model = getModel(fmlFile);
    			
    			// Only types that had matching properties are replaced in the model.
    			model.removeStructuredType(type.getName());    
    			Map<DataProperty,Boolean> modifiedChildren = new HashMap<DataProperty,Boolean>();
    			for(IComplexType otherType: allTypes.values()){
    				// Compares by reference, so a different object with the same name is still
    				// scanned.
    				if(otherType == type) continue;
    				replaceTypeOccurances(type, otherType, modifiedChildren);	    			
    				if(modifiedChildren.size() > 0){
    					model.removeStructuredType(otherType.getName());
    					model.addStructuredType(otherType);
    					modifiedChildren.clear();	    				
    				}
    			}
				resolveModel(model);
				write(model,fmlFileResource,fmlFile);
    		}catch(Exception e){
    			// All errors are logged and swallowed, so callers get no failure signal.
    			DCDServicePlugin.log(e.getLocalizedMessage(), e);
    		}
    	}
	}
}
