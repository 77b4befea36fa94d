package com.adobe.flexbuilder.designview.assets;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.designview.DesignModelWalker;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.utils.ItemUtils;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.assets.EmbedAsset;
import com.adobe.flexide.editorcore.assets.FontAsset;
import com.adobe.flexide.editorcore.assets.IAsset;
import com.adobe.flexide.editorcore.assets.StyleAsset;
import com.adobe.flexide.editorcore.dvswfbuilder.AssetUtils;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManager;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManagerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;

/**
 * Keep track of the assets required by an mxml/mxi file which is rendered inside design view
 */
public class AssetManager implements IAssetManager {
    private static final String ASSET_SWF_NAME = "dvGeneratedEmbeddedAssets.swf";
    
    private static final String ASSET_MAIN_SWF_NAME = "dvGeneratedMainFileEmbeddedAssets.swf"; 
    private Map<Object, IAsset> myAssetMap = new HashMap<Object, IAsset>();
    private boolean myAssetsHaveChanged = false;
    private boolean myModelScanned = false;
   
    
    private IDesignModel myDesignModel;

    private ListenerList myAssetListeners = new ListenerList();
    private ModelListener myModelListener = new ModelListener();

    private HashSet<String> myVisitedComponents = new HashSet<String>();

    private HashSet<String>                     myClassReferences = new HashSet<String>();
    
    /** This is used to generate variables with unique names */
    private int myGeneratedClassNameCount;

    private IPath myGeneratedReferencesFile;

    private IPath myGeneratedAssetsSourceFolder;

	private IPath myGeneratedAssetsRootFolder;

    AssetVisitor myAssetVisitor = new AssetVisitor(this);

    private HashMap<IFile, ModelReference> myModelReferences = new HashMap<IFile, AssetManager.ModelReference>();
    private Map<String, FontAsset> myEmbeddedFontMap = new HashMap<String, FontAsset>();
    private Map<String, String> myReferenceToGeneratedVariable = new HashMap<String, String>();
    private Map<String, List< EmbedAsset > > myEmbeddedFileToReferencesMap;
    
    private boolean myUseToolingLibPath = false;
	private boolean isMainFile;
    
    public Map<String, List< EmbedAsset > >
                    getMapOfReferencesToGenerate()
    {
        // The map is built lazily from the current assets and is not rebuilt when assets are added
        // later; only reset clears it.
        if( myEmbeddedFileToReferencesMap == null )
        {
            buildFileToRefMap();
        }
        
        return myEmbeddedFileToReferencesMap;
    }

    /**
     * Builds a map of all the references to files which need
     * embedding with the file name as a key.  Each value is the list
     * of all the EmbedAssets which reference that file.
     */
    private void buildFileToRefMap()
    {
       myEmbeddedFileToReferencesMap = new HashMap<String, List< EmbedAsset >>();
       
       Iterator<IAsset> iter = myAssetMap.values().iterator();
       while (iter.hasNext())
       {
           IAsset current = iter.next();
           // There are other types of asset objects stored in the map, just skip those
           if( !( current instanceof EmbedAsset ) )
           {
               continue;
           }
           EmbedAsset asset = ( EmbedAsset )current;
           String referencedFile = asset.getReferencedFile();
           
           List< EmbedAsset > fileList;
           // Each referenced file gets one list, holding every EmbedAsset that points to it, in
           // the map's iteration order.
           if( myEmbeddedFileToReferencesMap.containsKey( referencedFile ) )
           {
               fileList = myEmbeddedFileToReferencesMap.get( referencedFile );
           }
           else
           {
               fileList = new ArrayList< EmbedAsset >();
               myEmbeddedFileToReferencesMap.put( referencedFile, fileList );
           }
           
           fileList.add( asset );
       }
       
    }
    
    public Set<String> getClassReferences() {
        return myClassReferences;
    }
    
    public FontAsset getFont( String fontID ) {
        return myEmbeddedFontMap.get(fontID);
    }
    
    public Iterator<String> getFonts() {
        return myEmbeddedFontMap.keySet().iterator();
    }
    
    public void addClassReference(String classRef) {
        // The change flag is set only when the reference is new.
        if (!haveClassReference(classRef)) {
            myClassReferences.add(classRef);
            setAssetsChanged();
        }
    }

    public boolean haveClassReference(String name) {
        return myClassReferences.contains(name);
    }
    

    private class ModelReference
    {
        private IDesignModel myModel;
        private IDesignModelListener myListener;
        
        /**
         * Registering a listener ties this reference to the model; removeModel detaches it again
         * when the reference is dropped.
         */
        ModelReference( IDesignModel model )
        {
            myModel = model;
            myListener = new IDesignModelListener()
            {
                
                public void modelChanged(DesignModelEvent theEvent)
                {
                    // 1) Note that we don't do anything about the model changing because this model is 
                    // read only and should never change.
                    // 2) Note that we want to retain this listener so that we know that whenever the model
                    // goes away, so does the listener.  Therefore, we just implement the interface but don't
                    // do anything in the methods
                    
                }

                
                public void modelAboutToBeChanged( DesignModelEvent theEvent )
                {
                }
            };
            
            myModel.addModelListener( myListener );
        }
        
        void removeModel()
        {
            myModel.removeModelListener( myListener );
        }
        
        IDesignModel getModel()
        {
            return myModel;
        }
    }
    
    private void createMap() {
        
        // The scan happens at most once until myModelScanned is cleared by reset or by a change to
        // the root item.
        if (myModelScanned){
            return;
        }
        
        try
        {
        	DesignModelWalker theWalker = new DesignModelWalker( myAssetVisitor );
            theWalker.visitModel( myDesignModel );
    

            // The main application is walked after this model, so its assets join this manager's
            // map only when this file is a View inside a view navigator application.
            addMainAppAssetsIfNecessary( getMainAppModel() );
            
            
            // The flag is set only when both walks finish; if either throws, the next call scans
            // again.
            myModelScanned = true;
        }
        finally
        {
            // Read-only models obtained during the scan are released whether or not the scan
            // succeeded, so no model listener outlives the scan.
            removeAllModelReferences();
        }
    }

    /**
     * Make a new Asset Manager for the mxml file of the given model
     * @param model
     */
    public AssetManager(IDesignModel model) {
        // Any stale generated-asset folders are cleared under the shared parent folder before this
        // manager computes its own paths, so the folder initPaths creates below is made after the
        // clearing.
        AssetController.getAssetController().clearAllStalePaths( getGeneratedAssetsParentFolder() );

        // When making the Design Item Walker, we walk the full model. Otherwise even  
        // if the assets are added using addAsset method in full state (Ex: Properties And Styles 
        // Walker is run in full state(Range Check)) of the kind which are missing in the base 
        // state will not be added.
        // For the design model object passed in, let's get its corresponding base model,
        // then feed that model to the DesignModelWalker in createMap().
    	Object modelToUse = model;
        // A stateful model is replaced by its base model, so the walker in createMap sees every
        // item, including items that exist only in states other than the current one.
        if( model instanceof IStatefulMXMLModel )
        {
        	modelToUse = ( ( IStatefulMXMLModel )model ).getBaseModel();
        }
        
        myDesignModel = (IDesignModel) modelToUse;
        
        if( modelToUse != null )
        {
            ((IDesignModel) modelToUse).addModelListener( myModelListener );
        }

        // createMap runs before initPaths; the scan needs only the model, while the paths need the
        // project, and the model listener is already registered so edits made from now on are not
        // missed.
        createMap();

        initPaths();
		
       
        
        // The manager registers under the model file's full path; destroy must unregister with the
        // same key, and initializeMainAppFileAssetManager looks managers up by that path.
        AssetController.getAssetController().addAssetManager( getModelFileCompletePath() , this );
    }

    public IActionScriptProject getProject() {
        return ActionScriptCore.getProject(myDesignModel.getTextProvider().getFile());
    }
    
    /**
     * Get the path to the generated assets file for dv
     */
    public IPath getGeneratedReferencesFilePath() {
        return myGeneratedReferencesFile;
    }

    /**
     * Get the path to the source folder for dv generated assets
     */
    public IPath getGeneratedAssetsSourcePath() {
        return myGeneratedAssetsSourceFolder;
    }
    
    public IPath getGeneratedAssetsRootPath()
    {
	    return myGeneratedAssetsRootFolder; 
    }
    
    public IPath getGeneratedAssetsSWFPath() {
    	assert( myGeneratedAssetsRootFolder != null );
    	return ( myGeneratedAssetsRootFolder.append( ASSET_SWF_NAME ) );
    }
    
    /*
     * SWF file name dvGeneratedMainFileEmbeddedAssets.swf avoids a name clash with the 
     * dvGeneratedEmbeddedAssets.swf generated by concrete models
     */
    
    public IPath getGeneratedMainFileAssetsSWFPath() {
    	assert( myGeneratedAssetsRootFolder != null );
    	return ( myGeneratedAssetsRootFolder.append( ASSET_MAIN_SWF_NAME ) );
    }
    
    public static IPath getGeneratedAssetsParentFolder()
    {
        IPath path = EditorCore.getDefault().getStateLocation();
        path = path.append("/GeneratedAssets");
        return path;
	    
    }
    
    private void initPaths() {
        
        IActionScriptProject project = getProject();
        
        if (project != null) {
            
            // Paths are computed once; a second call, or any call with no project, leaves them
            // unchanged, and with no project they stay null.
            if (myGeneratedAssetsSourceFolder == null && myGeneratedReferencesFile == null){
                
                IPath path = getGeneratedAssetsParentFolder();
                // The folder name is the hex hash code of the file name, so two files with the
                // same name in one project share a folder; for example a hash of 255 yields the
                // folder "ff".
                String fileCode = Integer.toHexString(myDesignModel.getTextProvider().getFileName().hashCode() );
                path = path.append (  "/" + project.getProjectSettings().getProjectName() + "/" + fileCode + "/");
                
                myGeneratedAssetsRootFolder = path; 
                path = path.append("com/adobe/flexide/generatedasset/");
                
                myGeneratedAssetsSourceFolder = path;
                
                File pathAsFile = new File(path.toOSString());
                pathAsFile.mkdirs();
                
                // determine if the current model is the main app file
                isMainFile = isCurrentfileMainFile(); 
                
                //create the filename for the generated Assets references file
                //the main app file gets dvGeneratedMainFileAssetsReferences.as
                //and non main-app files get dvGeneratedAssetsReferences.as
                if (isMainFile)
                {	
                	myGeneratedReferencesFile = path.append("dvGeneratedMainFileAssetsReferences.as");
                }
                else
                {
                    myGeneratedReferencesFile = path.append("dvGeneratedAssetsReferences.as");
                }
                
                
            }
        }
    }

    /*
     * returns the main app MXML Model, or null if there is no project
     * or no existing main app file.
     */
    private IMXMLModel getMainAppModel()
    {
        if( getProject() == null ) return null;


        IFile mainAppFile = ItemUtils.getMainAppFile( myDesignModel );
        
        if( mainAppFile != null && mainAppFile.exists() )
        {
            return ( IMXMLModel )getModelForFile( mainAppFile );
        }
        
        // if mainAppFile is null or does not exist yet then return null
        
        return null;
    }
    
    public IDesignModel getModelForFile( IFile file )
    {
        // The manager's own model is returned directly and never added to myModelReferences, so
        // removeAllModelReferences never detaches this model's main listener.
        if( myDesignModel.getTextProvider().getFile().equals( file ) ) return myDesignModel;
        
        // A file already fetched during the current scan reuses its cached read-only model instead
        // of loading it again.
        if( myModelReferences.containsKey( file ) )
        {
            ModelReference reference = myModelReferences.get( file );
            return reference.getModel();
        }
        
        try
        {
           IDesignModel model = DesignModelManager.getReadOnlyModel( file );
           // A null model is not cached, so a later request for the same file will try again.
           if( model == null ) return null;
           addModelReference( file, model );
           return model;
        }
        catch( Exception ex )
        {
            // Any failure while loading is logged and reported to the caller as null.
            GlobalLog.log( "EmbedInstanceManager: Error getting model for " + file.getName() , ex );
            return null;
        }
    }

    private void addModelReference( IFile file, IDesignModel model )
    {
        // A repeated add would attach a second listener to the same model, so the first reference
        // is kept.
        if( myModelReferences.containsKey( file ) ) return;
        
        ModelReference reference = new ModelReference( model );
        myModelReferences.put( file, reference );
    }
    
    private void removeAllModelReferences()
    {
        // Every cached reference has its listener removed before the map is cleared; clearing
        // alone would leave the listeners attached to the read-only models.
        Iterator<IFile> keys = myModelReferences.keySet().iterator();
        
        while( keys .hasNext() )
        {
            Object key = keys.next();
            
            ModelReference reference = myModelReferences.get( key );
            
            reference.removeModel();
        }
        myModelReferences.clear();
        
        
    }
    
    private void addMainAppAssetsIfNecessary( IMXMLModel inMainAppModel )
    {
        // Nothing is done when there is no main application, or when this file is itself the main
        // application, because that model was already walked.
        if( inMainAppModel == null || inMainAppModel == myDesignModel ) return;
        
        addModelReference( inMainAppModel.getTextProvider().getFile(), inMainAppModel );
        
        // find the root of the other model, 
        IMXMLItem mainAppRoot = inMainAppModel.getRoot();
        
        // A main application with no root item has nothing to walk.
        if( mainAppRoot == null ) return;
        
        // only view navigator applications are handled here
        if( !mainAppRoot.isInstanceOf("spark.components.supportClasses.ViewNavigatorApplicationBase" ) ) return;
        
        // if the root of this dv-mxml is not view, return
        IDesignItem docRoot = myDesignModel.getRootItem();
        
        // if it is a view of such an app, we need to visit to get the assets of this main app
        if( docRoot instanceof IMXMLItem && ((IMXMLItem)docRoot).isInstanceOf("spark.components.View") )
        {
            // get all the assets of the main-app of a non-main app
            DesignModelWalker theWalker = new DesignModelWalker( myAssetVisitor ); 
            // The assets land in this manager's map, next to this file's own assets.
            theWalker.visitModel( inMainAppModel );
        }
        
    }
    

    /**
     * A Model listener which listens to the events fired by the root design model.
     * This listener implements IDesignmodellistener.
     *
     */
    private class ModelListener implements IDesignModelListener
    {

        public void modelAboutToBeChanged(DesignModelEvent theEvent)
        {
        }

        public void modelChanged(DesignModelEvent theEvent)
        {
            try{
                
                DesignModelEvent.ItemEvent[] itemEvents = theEvent.getItems();        
    
                for (int i = 0; i < itemEvents.length; i++) {
                    DesignModelEvent.ItemEvent itemEvent = itemEvents[i];
                    IDesignItem item = itemEvent.item;
    
                    // ADD and MODIFY both rescan the item; deletions are ignored, so assets stay
                    // in the map after their items are removed.
                    switch (itemEvent.type) {
                    case ADD:
                        handleModelAddEvent(item);
                        break;
                    case DELETE:
                        /* nothing to do for delete because we can't tell if the asset changed... */
                        break;
                    case MODIFY:
                        handleModelAddEvent(item);
                        break;
                    default:
                        break;
                    }
                }
                
                
            }
            catch(Exception ex){
                // Errors are logged here, so a failed rescan never reaches the model that fired
                // the event.
                GlobalLog.log("AssetManager: Error handling modelChanged(): ",ex);
            }
        }
    }

    /**
     * Each time a DesignItem is added to a model this method is invoked. All the assets
     * associated with the particular designItem and the sub components are retrieved(by
     * using the DesignModelWalker) and added to the AssetManager.
     * @param item
     */
    private void handleModelAddEvent(IDesignItem item) {
        // a change of the root item rescans the whole model; otherwise
        // only the item and its children are walked
        if (item == myDesignModel.getRootItem()) {
            // Clearing the flag forces createMap to walk the whole model again instead of
            // returning early.
            myModelScanned = false;
            createMap();
        } else {
            DesignModelWalker theWalker = new DesignModelWalker( myAssetVisitor );
            // Only the changed item and its children are walked, with its parent as context.
            theWalker.visitDesignItem(item, item.getParentItem());
        }
        
        // if something changed, we should fire a changed
        if (getAssetsChanged()) {
            notifyAssetsChanged();
        }
    }


    public void destroy() {
        if (myModelListener != null) {
            // The model listener is removed only once; a second call to destroy skips the removal
            // but still unregisters from the controller.
            myDesignModel.removeModelListener(myModelListener);
            myModelListener = null;
        }
        
        AssetController.getAssetController().removeAssetManager( getModelFileCompletePath() );
    }
    
    public void rebuild() {
        createMap();
    }

    public void reset() {
        // New collections replace the old ones rather than clearing them, so any map or set
        // returned earlier by a getter keeps the old contents.
        myAssetMap = new HashMap<Object, IAsset>();
        myEmbeddedFileToReferencesMap = null;
        myReferenceToGeneratedVariable = new HashMap<String, String>();
        myEmbeddedFontMap = new HashMap<String, FontAsset>();
        myClassReferences = new HashSet<String>();
        myModelScanned = false;
        // The visited components and the variable counter are reset together, so names start again
        // at GeneratedAsset1.
        clearAssetsChanged();    
        myVisitedComponents.clear();
        myGeneratedClassNameCount = 0;

    }

    
    public void addAsset(IAsset asset) {
        Object key = asset.getKey();
        // The first asset stored for a key is kept; later assets with the same key are ignored and
        // do not mark a change.
        if (!myAssetMap.containsKey(key)) {
            myAssetMap.put(key, asset);
            setAssetsChanged();
        }
    }
    
    //don't make the generated embed asset if we've already made one
    //this will catch the case where you have a size of 100 and a size of
    //'100' and they're semantically the same thing
    public void addStyleAsset(StyleAsset style) {
        // Two styles that have the same key, such as a size of 100 and a size of '100', reach the
        // same map entry, so only one embed asset is made.
        addClassAsset(style.makeEmbedAsset( this ), style.getKey().getKey());
    }

    public boolean getAssetsChanged() {
        return myAssetsHaveChanged;
    }

    public void clearAssetsChanged() {
        myAssetsHaveChanged = false;
    }

    public void setAssetsChanged() {
        myAssetsHaveChanged = true;
    }

    public void addClassAsset(IAsset asset, String reference) {
        Object key = asset.getKey();
        if (!myAssetMap.containsKey(key)) {
            myAssetMap.put(key, asset);
            setAssetsChanged();

            // A variable name is given out only when a new asset also has a new reference, and the
            // counter grows only then: the first name is GeneratedAsset1, the second
            // GeneratedAsset2.
            if( !myReferenceToGeneratedVariable.containsKey(reference)) {
                myGeneratedClassNameCount++;
                myReferenceToGeneratedVariable.put(reference, "GeneratedAsset" + myGeneratedClassNameCount);    
            }
        }
    }
    
    public boolean hasAssets() {        
        // The counter stands for generated variables, so any generated variable, class reference
        // or font means there is something to embed.
        return (myGeneratedClassNameCount > 0 || myClassReferences.size() > 0 || myEmbeddedFontMap.size() > 0);
    }

    //the properties passed in are Font Rule Properties
    public void addFontAsset(Iterator<? extends IDesignItem> rulePropEnum) {
        FontAsset asset = FontAsset.makeFontAsset(rulePropEnum);
        String key = (String)asset.getKey();
        
        // A font key already present is skipped, so the same font is never added to the font map
        // or to the asset map twice.
        if (!myEmbeddedFontMap.containsKey(key)) 
        {
            myEmbeddedFontMap.put(key, asset);
            addAsset(asset);
            setAssetsChanged();
        }
    }
    
    public int getFontAssetCount() {
        return myEmbeddedFontMap.size();
    }

    

    public void generateDesignViewEmbeddedAssetsFile() {
        
        // When no project was found, the path is null and no file is written, but the read-only
        // model references are still released.
        if (myGeneratedReferencesFile != null) {
            
            try
            {
                String dvGeneratedAssetsReferencesPath = myGeneratedReferencesFile.toOSString();
            	FileOutputStream referencesFileOutputStream = new FileOutputStream (dvGeneratedAssetsReferencesPath) ; 
            	// The references file is written in UTF-8.
            	Writer dvGeneratedAssetsReferencesWriter = new OutputStreamWriter (referencesFileOutputStream , "UTF-8"); //$NON-NLS-1$

                dvGeneratedAssetsReferencesWriter.close();
            }
            catch (Exception e) {
                GlobalLog.log("Error generating design view embedded assets file", e);
            }
        }
        // Read-only models gathered by getModelForFile since the last scan are released here.
        removeAllModelReferences();
    }

    private void notifyAssetsChanged() {
        Object [] listenerArray = myAssetListeners.getListeners();
        for (int i=0; i< listenerArray.length; ++i){
            try {
                ((IAssetManagerListener) listenerArray[i]).notifyAssetsChanged();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }        
    }

    public void addListener(IAssetManagerListener l) {
        myAssetListeners.add(l);
    }

    public void removeListener(IAssetManagerListener l) {
        myAssetListeners.remove(l);
    }
    
    public String getVariableNameForFile(String fileName)
    {
        return myReferenceToGeneratedVariable.get(fileName); 
    }

    public String getGeneratedVariableName(IDesignItem contextItem,
            EmbedDirective embed) {
        AssetUtils.AssetKey reference = AssetUtils.getReferenceForEmbed(contextItem, embed);
        return myReferenceToGeneratedVariable.get(reference.getKey());
    }
    
    public String getGeneratedVariableName(IStyleProperty rootItem, List<ParameterPair> paramPairs) {
        StyleAsset info = StyleAsset.makeBasicStyleAsset(this, rootItem, paramPairs);
        String rref = info.getKey().getKey();
            
        return myReferenceToGeneratedVariable.get(rref);
    }
    
    public boolean getUseToolingLibPath() 
    {
        return myUseToolingLibPath;
    }
    
    public void setUseToolingLibPath( boolean inUseToolingLibPath )
    {
        myUseToolingLibPath = inUseToolingLibPath;
    }
    private String getModelFileCompletePath()
    {
        return myDesignModel.getTextProvider().getFile().getFullPath().toOSString();		
    }
    
    private String getMainAppFileCompletePath()
    {
    	final IFile mainAppFile = ItemUtils.getMainAppFile( myDesignModel );
        
        if (mainAppFile != null){
            return mainAppFile.getFullPath().toOSString();
        }
                
        // An empty string stands for no main application file; the callers below test for it and
        // return null or false.
        return "";   
    }
    
    public IAssetManager initializeMainAppFileAssetManager()
    {
        final String mainAppFileCompletePath = getMainAppFileCompletePath();
        
        
        if( mainAppFileCompletePath == null || 
                mainAppFileCompletePath.trim().length() == 0 ) 
        {
            return null;
        }
       
        // An existing manager for the main application file is reused; a new one registers itself
        // with the controller when it is constructed.
        IAssetManager mainAssetManager = AssetController.getAssetController().getAssetManager( mainAppFileCompletePath );
        if( mainAssetManager == null )
        {
            IMXMLModel mainAppModel = getMainAppModel();
            if (mainAppModel != null) 
            {
                mainAssetManager =  new AssetManager(mainAppModel);
            }
        }
        
        return mainAssetManager;
    }
    
    
    public boolean isMainAppFileAssetManagerInitialized()
    {
        final String mainAppFileCompletePath = getMainAppFileCompletePath();
        
        
        if( mainAppFileCompletePath == null || 
                mainAppFileCompletePath.trim().length() == 0 ) 
        {
            return false;
        }
       
        return AssetController.getAssetController().isAssetManagerPresent( mainAppFileCompletePath );
             
    }
    
    private boolean isCurrentfileMainFile()
    {
        final String myFileName = myDesignModel.getTextProvider().getFileName();

        final IMXMLModel mainAppMXMLModel = ItemUtils.getMainAppMXMLModel( myDesignModel );

        if (mainAppMXMLModel != null)
        {
            String mainAppFileName = mainAppMXMLModel.getTextProvider().getFileName();
              
            if (mainAppFileName != null && myFileName != null)
            {
                // Only the file names are compared, not full paths, so a file whose name matches
                // the main application file counts as the main file.
                return mainAppFileName.equals(myFileName);
                
            }
            
        }
        return false;

        
    }
    
    public IAssetManager getMainfileAssetManager()
    {
    	IAssetManager mainAssetManager = null;
    	// A main application file has no separate main-file manager, so null is returned for it.
    	if ( !isCurrentfileMainFile() )
    	{
    		final String mainAppFileCompletePath = getMainAppFileCompletePath();
    	    if( mainAppFileCompletePath != null && 	mainAppFileCompletePath.trim().length() != 0 ) 
    	    {	
    	    	mainAssetManager = AssetController.getAssetController().getAssetManager( mainAppFileCompletePath );
    	    	
    	    }
    	}
    	return mainAssetManager;
    }
    
    
    public boolean isMainFile() {
		return isMainFile;
    }

	public void deleteStaleFiles( boolean deleteMainFileAssetSWFCreatedByNonMainFiles )
	{
		
		// This assumes initPaths has set the paths; with no project, myGeneratedReferencesFile is
		// still null.
		File asFile = myGeneratedReferencesFile.toFile();
		if( asFile != null && asFile.exists() ) asFile.delete();
		
		IPath swfFilePath = getGeneratedAssetsSWFPath();
		if( swfFilePath != null )
		{
			File swfFile = swfFilePath.toFile() ;
			if( swfFile != null && swfFile.exists())	swfFile.delete();
		}
		// The main-file SWF is deleted only when the caller asks for it, since it is kept apart
		// from the SWF of this file.
		if( deleteMainFileAssetSWFCreatedByNonMainFiles )
		{
			swfFilePath = getGeneratedMainFileAssetsSWFPath();
			if( swfFilePath != null )
			{
				File mainFileSwf = swfFilePath.toFile(); 
				if( mainFileSwf != null && mainFileSwf.exists())	mainFileSwf.delete();
			}
		}
	}

}
