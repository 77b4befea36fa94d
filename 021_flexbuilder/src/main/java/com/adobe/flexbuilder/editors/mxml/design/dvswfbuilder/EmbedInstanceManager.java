/*
 * Tracks every Embed reference in an MXML document, both from Embed(...) style function calls and
 * from embed-valued component properties, in maps from each embedded file to its referencing sites
 * and from each reference string to a generated class name. The constructor registers the manager
 * as a model listener and walks the model tree once, adding the Style blocks of the project's main
 * application first when the root is an Application. After that, model events add or remove whole
 * subtrees. generateDesignViewEmbededAssetsFile turns the maps into two ActionScript files under
 * the plugin state area and records which generated line and which site belong to which reference.
 * destroy must be called to stop the listener updates.
 */
package com.adobe.flexbuilder.editors.mxml.design.dvswfbuilder;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.design.BlueBox;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelListener;
import com.adobe.flexbuilder.mxmlmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.IStyle;
import com.adobe.flexbuilder.mxmlmodel.IStyleProperty;
import com.adobe.flexbuilder.mxmlmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.ITextProvider;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelPlugin;
import com.adobe.flexbuilder.mxmlmodel.VirtualArray;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * One instance serves one model; the maps below are built in the constructor and then kept current
 * only through the listener callbacks, so they reflect edits only while the instance stays
 * registered.
 */
public class EmbedInstanceManager implements IMXMLModelListener
{
	/**
	 * Both names are appended to the per-project directory chosen in
	 * generateDesignViewEmbededAssetsFile; the assets file holds Embed metadata and asset classes,
	 * the references file a class with one field per asset.
	 */
	private final String	GENERATED_ASSETS_FILE_NAME = "dvGeneratedAssets.as";				
	private final String	GENERATED_ASSETS_REFERENCES_FILE_NAME = "dvGeneratedAssetsReferences.as";		
    // Set to true when a file is added or removed so that the generated files get rewritten. 
    public boolean writtenFileRefreshRequired = false;

    /**
     * One site where an Embed occurs: the file and line/offset of the referencing text, the full
     * reference string in app-relative form with any '#symbol', the optional symbol, and extra
     * Embed arguments.
     */
    public class EmbedReference
	{
		private String m_reference;
		private String m_fileName;
		private long   m_lineNumber;
		private long   m_fileOffset;
		private boolean m_hasSymbol;
		private String m_symbol;
		/**
		 * Extra Embed arguments keyed by name without the trailing '='; every caller in this class
		 * passes a new HashMap, and getArgs and getArg read it directly, so it must not be null.
		 */
		private Map m_args;
		
		public EmbedReference(String fileName, String symbol, long lineNumber, long offset,
								String reference, Map args)
		{
			m_reference = reference;
			m_fileName = fileName;
			m_lineNumber = lineNumber;
			m_fileOffset = offset;
			m_args = args;
			
			// A null symbol leaves m_symbol null and hasSymbol false; the generator checks
			// hasSymbol before writing a symbol attribute.
			if (symbol != null)
			{	
				m_symbol = symbol;
				m_hasSymbol = true;
			}
			else
			{
				m_hasSymbol = false;
			}
		}
		public String getFileName()
		{
			return m_fileName;
		}
		public long getLineNumber()
		{
			return m_lineNumber;
		}
		public long getFileOffset()
		{
			return m_fileOffset;
		}		
		public boolean hasSymbol()
		{
			return m_hasSymbol;
		}
		public String getSymbol()
		{
			return m_symbol;
		}
		public String getReference() 
		{
			return m_reference;
		}
	    public Iterator getArgs()
	    {
	    	// Iterates argument names only; fetch each value with getArg.
	    	return m_args.keySet().iterator();
	    }
	    public String getArg(String attr)
	    {
	    	return (String) m_args.get(attr);
	    }
	}
	
	/**
	 * Nothing in this class sets this to false, so the generator takes the transcoder path and
	 * skips the Embed and class output.
	 */
	private boolean m_bUseTranscoder = true;
	
	public boolean useTranscoder()
	{
		return m_bUseTranscoder;
	}
	
	private Hashtable m_generatedLineNumberToReferencesMap; // line number (key) into generated file. References (value)
						
	/**
	 * Looks up by the Long counter value stored when the Embed line was written; returns null for
	 * lines that never held an Embed, and for every line when the transcoder path was taken.
	 */
	EmbedReference getReferenceForGeneratedLine(Long lineNum)
	{
		return (EmbedReference) m_generatedLineNumberToReferencesMap.get(lineNum);
	}
	
	/**
	 * The listener is registered before the initial scan, so events arrive from the start; callers
	 * must eventually call destroy to unregister.
	 */
	public EmbedInstanceManager(IMXMLModel model)
	{
		m_mxmlModel = model;
		m_mxmlModel.addModelListener(this);
		createMap();
	}	
	
	public Map getReferenceToGeneratedClassnameMap()
	{
		return m_referenceToGeneratedClassname;
	}
	
	/**
	 * True once any generated class name has been handed out, by addReference or by the generator
	 * loop; the counter is never lowered, so removing every reference does not make this false
	 * again.
	 */
	public boolean hasAssets() 
	{
    	if (m_generatedClassNameCount > 0)
    		return true;
    	else
			return false;
	}
	
	public void destroy()
	{
		// Only unregisters; the maps and any generated files are left as they are.
		m_mxmlModel.removeModelListener(this);		
	}
	
	public IPath getGeneratedReferencesFilePath()
	{
		return m_generatedReferencesFilePath;
	}
	
	public IPath getGeneratedAssetsFilePath()
	{
		return m_generatedAssetsFilePath;
	}
	
	/**
	 * The directory is set only by generateDesignViewEmbededAssetsFile, so this returns null until
	 * that has run once; afterwards it names a SWF inside the same per-project directory.
	 */
	public IPath getGeneratedAssetsSWFPath()
	{
		if (m_generatedAssetsSWFPath == null)
		{
			return null;
		}
		return m_generatedAssetsSWFPath.append("dvGeneratedEmbeddedAssets.swf");
	}
	
	public Map getFileToRefMap()
	{
		return m_embededFileToReferencesMap;
	}
	
	/**
	 * Replaces all four maps and rebuilds the reference data from scratch. The model must be an
	 * IStatefulMXMLModel, and the walk starts from its base model's root. For an Application root,
	 * the Style blocks of the project's main application, found through the file in the active
	 * editor, are added first. The generated class counter is not reset, so names keep climbing
	 * across rebuilds.
	 */
	private void createMap()
	{
		m_generatedLineNumberToReferencesMap = new Hashtable();
		m_embededFileToReferencesMap = new HashMap();
		m_referenceSiteToGeneratedClassnameMap = new HashMap();
		m_referenceToGeneratedClassname = new HashMap();
				
		IMXMLItem rootItem = ((IStatefulMXMLModel)m_mxmlModel).getBaseModel().getRoot(); // get this file

		// for an Application, also pick up the styles defined in the project's main application
		if (rootItem.getName().equals(new XMLName("http://www.adobe.com/2006/mxml", "Application")))
		{
			IFlexProject flexProject = null;
			IWorkbenchWindow workBenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage activePage = workBenchWindow.getActivePage();
			if (activePage != null)
			{
				IEditorPart currentEditor = activePage.getActiveEditor();
				if (currentEditor != null)
				{
					if ( currentEditor.getEditorInput() instanceof FileEditorInput)
					{
						FileEditorInput input = (FileEditorInput) currentEditor.getEditorInput();
						flexProject = FlexProjectManager.getFlexProject(input.getFile());
					}				
				}
				
				// Without an active editor on a workspace file no project is found, and only this
				// document's own tree is scanned.
				if (flexProject != null)
				{
					IFile file = flexProject.getMainApplication();
					IMXMLModel model = null;
	                try
	                {
	                    // The model obtained here is released in the finally block, so it is
	                    // returned even when the scan fails.
	                    model = MXMLModelPlugin.getDefault().getModelForFile(file);
	                    XMLName styleName = new XMLName("http://www.adobe.com/2006/mxml", "Style");

	                    Iterator iter = model.findElementsByName(styleName).iterator();
	                    while( iter.hasNext() )
	                    {   
	                    	Object obj = iter.next();
	                        // Only IMXMLItem results are walked; each goes through addItemTree,
	                        // whose IStyle branch picks up Embed calls.
	                        if (obj != null && (obj instanceof IMXMLItem))
	                        {
	                        	addItemTree( (IMXMLItem) obj);
	                        }
	                    }
	                }
	                catch (Exception e)
	                {
	                    // model was not found
	                	e.printStackTrace();
	                }
	                finally
	                {
	                    if( model != null)
	                    {
	                        model.release();
	                    }
	                }
				}
			}
		}
		// This document's own tree is always scanned last, after any main-application styles.
		addItemTree(rootItem);
	}
	
	/**
	 * Splits at the last '#', so 'assets/icons.swf#Save' is filed under 'assets/icons.swf' with
	 * symbol 'Save', while the whole string keys the class name map. The first time a whole string
	 * is seen, the counter is raised and then used, so the first reference gets GeneratedAsset1.
	 * Sites are not checked for duplicates, so adding a subtree twice without removing it files
	 * each site twice.
	 */
	private void addReference(String reference, String referencingFileName, long referencingLineNumber, long offsetInFile, Map args)
	{
		String symbolName = null;
		String referencedFile;
		
		int index = reference.lastIndexOf("#");
		
		if (index  >=0)
		{			
			referencedFile = reference.substring(0, reference.lastIndexOf("#")); // without symbol
			symbolName = reference.substring( reference.lastIndexOf("#") + 1, reference.length() );
		}
		else
		{
			referencedFile = reference;
		}
				
		if (m_embededFileToReferencesMap.containsKey(referencedFile))
		{
			List refs = (List)m_embededFileToReferencesMap.get(referencedFile);
			EmbedReference ref = new EmbedReference(referencingFileName, symbolName, referencingLineNumber, offsetInFile, reference, args);
			refs.add(ref);
		}	
		else
		{
			List refs = new java.util.ArrayList();
			refs.add(new EmbedReference(referencingFileName, symbolName, referencingLineNumber, offsetInFile, reference, args));
			m_embededFileToReferencesMap.put(referencedFile, refs);
		}
		
		// Keyed by the full reference, so 'a.swf#X' and 'a.swf#Y' get separate classes even though
		// they share one file entry.
		if (!m_referenceToGeneratedClassname.containsKey(reference))
		{			
			m_generatedClassNameCount++;
			m_referenceToGeneratedClassname.put(reference, new StringBuffer("GeneratedAsset").append(m_generatedClassNameCount).toString());
		}		
		this.writtenFileRefreshRequired = true;
	}
	
	/**
	 * Uses the same split as addReference but matches entries by offset alone; the file name and
	 * line number parameters are not compared. When the last entry for a file goes, the file key
	 * goes too, so the generator stops writing that file.
	 */
	private void removeReference(String reference, String referencingFileName, long referencingLineNumber, long offsetInFile)
	{
		String referencedFile;
		int index = reference.lastIndexOf("#");
		
		if (index  >=0)
		{			
			referencedFile = reference.substring(0, reference.lastIndexOf("#")); // without symbol
		}
		else
		{
			referencedFile = reference;
		}
				
		if (m_embededFileToReferencesMap.containsKey(referencedFile))
		{
			// Matches are collected first and removed afterwards, so the list is not changed while
			// it is being iterated.
			List toRemove = new java.util.ArrayList();
			List refs = (List) m_embededFileToReferencesMap.get(referencedFile);
			ListIterator iter = refs.listIterator();
			while (iter.hasNext())
			{
				Object next = iter.next();				
				if (next instanceof EmbedReference && ((EmbedReference) next).getFileOffset() == offsetInFile)				
				{
					toRemove.add(next);
				}
			}
			ListIterator removeIter = toRemove.listIterator();
			while (removeIter.hasNext())
			{
				refs.remove( removeIter.next() );
			}
			if (refs.size() == 0)
			{
				m_embededFileToReferencesMap.remove(referencedFile);
			}
		}
		
		// m_referenceToGeneratedClassname is kept even if the only reference to a file disappears		
		writtenFileRefreshRequired = true;
	}
	
	/**
	 * True only when the string starts with 'source=' or 'symbol='; null gives false.
	 * getEmbedSource applies it to the previous token to decide that the current token is a source
	 * or symbol value.
	 */
	private boolean okIsFileNameOrSymbol(String str)
	{
		if (str != null && (str.indexOf("source=") == 0 || str.indexOf("symbol=") == 0) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Recursive walk that registers every Embed under the item. A visual component instance is
	 * walked through its children and then into the root of its component definition. IStyle items
	 * are searched rule by rule for Embed(...) property values. IProperty items are walked through
	 * their children and then checked for an embedded file name in their string value. Other item
	 * kinds, and their children, are ignored.
	 */
	private void addItemTree( IMXMLItem rootItem ) 
    {
		if ( (rootItem instanceof IComponentInstance) && ((IComponentInstance) rootItem).isVisual() )
		{
        	// add in all its children
            List children = rootItem.getChildren();
            ListIterator  iter = children.listIterator( );
            while( iter.hasNext( ) )
            {   
                addItemTree( (IMXMLItem) iter.next() );
            }	
            
            // Within an mxml file, we care about component refs
            // get the component definition associated with this item
            IMXMLModel componentModel = ((IComponentInstance) rootItem).getComponentDefinition();
            // Skipping the definition when it is this item's own model keeps the walk from
            // entering the same root again.
            if( ( componentModel != null ) && ( componentModel != rootItem.getModel() ) )
            // component model might be the same as our model
            {
                IMXMLItem componentRoot = componentModel.getRoot();
                if (componentRoot != null)
                {
                    addItemTree( componentRoot );
                }
            }
        }
        
        else if (rootItem instanceof IStyle)
        {
        	IStyle style = (IStyle) rootItem;
        	List styleRules = ((IMXMLItem)style).getChildren(); // Styles
        	
            int numRules = styleRules.size();
            for (int i = 0; i < numRules; i++)
            {
                Object obj = styleRules.get(i);
                if (obj instanceof IStyleRule) // StyleRules   
                {
                    IStyleRule styleRule = (IStyleRule) obj;
                    Iterator rulePropEnum = ((IMXMLItem)styleRule).getChildren().iterator();
                    
                    while (rulePropEnum.hasNext())
                    {
                    	Object ruleProp = rulePropEnum.next();
	                    if (ruleProp instanceof IStyleProperty)	// style properties
	                    {
	                    	IStyleProperty styleProp = (IStyleProperty) ruleProp;
	                    	if (styleProp.isFunctionCall())
	                    	{
	                    		String funcName = styleProp.getFunctionName();
	                    		// Only functions named exactly Embed are recorded; other
	                    		// function-valued style properties are passed over.
	                    		if (funcName.equals("Embed"))
	                    		{			        		
			        				List params =  styleProp.getFunctionParameters();
		                            Iterator iter = params.iterator(); 
		                            Map args = new HashMap();
	                					                				                    			   
			                    	// A single parameter is taken as the source itself, as in
			                    	// Embed('logo.png'); otherwise name/value tokens are parsed
			                    	// and extra arguments land in args.
			                    	String source = getEmbedSource(rootItem, iter, (params.size() == 1), args);     
			                    	
			                    	// add reference
		                           	int offset = styleProp.getOffset();
		                    		
		                    		ITextProvider textProvider = rootItem.getModel().getTextProvider();
		                    		try
		                    		{
		                        		ITextProvider.IDocumentLocation docLoc = textProvider.getDocumentLocation(offset);

		                           		// The reference is filed under the text provider's file
		                           		// name, so Embeds pulled in from the main application or
		                           		// from component definitions carry their own file names.
		                           		addReference(source, textProvider.getFileName(), docLoc.getLineNumber(), offset, args);									                           		
		                        	}
		                     		catch (BadLocationException e)
							        {
		                  			    // TODO pass the exception to the Error Logger
		                    		    System.out.println(e.toString());
		                    		}	
							}
						} // end function call
					}
					}
		        }
			}	       
		}
        
        else if(rootItem instanceof IProperty)
	    {        	
		    // also traverse the property's children (e.g. Bindings with Embeds)
        	addPropertyChildren(rootItem);
        	
		    // Children are handled before the value, so Embeds nested under the property are
		    // registered ahead of the property's own.
		    IProperty prop = (IProperty) rootItem;
		    
		    
    	    if (prop.getValue() instanceof String)
    	    {
    	        String value = prop.getStringValue(); //<< TODO? "source='solid.jpg', scaleGridTop=2, scaleGridBottom=8, scaleGridLeft=2, scaleGridRight=8
    	        Map args = new HashMap();
    	        // The property text is parsed for an embedded file name, and any extra Embed
    	        // arguments go into args; a null or empty result means no usable Embed, so nothing
    	        // is recorded.
    	        String fileName = BlueBox.extractEmbeddedFileName(this, value, args);
				if (fileName != null && fileName.length() > 0)  // Don't add empty Embeds						    	        
				{
	    	        // Converted relative to the application before filing, the same form
	    	        // getEmbedSource produces for style Embeds.
	    	        String param = BlueBox.docToAppRelative(rootItem, fileName);
	    	        
	                // add reference
	               	int offset = prop.getOffset();
	        		
	        		ITextProvider textProvider = rootItem.getModel().getTextProvider();
	        		try
	        		{
	            		ITextProvider.IDocumentLocation docLoc = textProvider.getDocumentLocation(offset);
	
	               		addReference(param, textProvider.getFileName(), docLoc.getLineNumber(), offset, args);									                           		
	            	}
	         		catch (BadLocationException e)
			        {
	      			    // TODO pass the exception to the Error Logger
	        		    System.out.println(e.toString());
	        		}	
    	        }
    	    }
        }
    }
	
	/**
	 * Reads the tokens in order and uses the previous token to decide what the current one is. For
	 * ['source=', 'a.swf', 'symbol=', 'Btn', 'scaleGridTop=', '2'] it takes the source from
	 * 'a.swf', sets the symbol to 'Btn' and args to {scaleGridTop=2}, and returns the source
	 * followed by '#Btn'. With bOneItem the single token is the source. Null args skips argument
	 * collection, and the result is null when no source token is found.
	 */
	public String getEmbedSource(IMXMLItem rootItem, Iterator iter, boolean bOneItem, Map args)
    {
	   	String source = null;
	   	String symbol=null;	                      	
	   	String prevParam = "";
	   	while(iter.hasNext())
	   	{
	   		String param = (String) iter.next();
	   		// prevParam starts empty, so the first token has no predecessor and is used only when
	   		// bOneItem is set.
	   		if (okIsFileNameOrSymbol(prevParam) || bOneItem)
	   		{
	      		if (prevParam.indexOf("source=") == 0 || bOneItem)
		    	{
		        	source = BlueBox.docToAppRelative(rootItem, param);
		     	}
		         // TODO Point at symbol in DocumentLocation
	      		else if (prevParam.indexOf("symbol=") == 0)
	      		{ 
	        		symbol = param;
	      		}
	   		}
	   		else if (args != null && prevParam != "" && prevParam.charAt(prevParam.length() - 1) == '=')
	   		{
	   			args.put(prevParam.substring(0, prevParam.length()- 1), param);
	   		}
	   		prevParam = param;
	         }

	   	// <Embed source='myFile.swf' symbol='mySymbol'> gets translated into myFile.swf#mySymbol
	   	if (symbol != null && source != null)
	   	{
	    	source=new StringBuffer(source).append("#").append(symbol).toString();
	   	}     
        return source;
    }
    
	/**
	 * Same token walk as getEmbedSource, but it returns only the extra arguments in a new map and
	 * skips values that follow 'source=' or 'symbol='; rootItem and bOneItem are not read. For
	 * ['source=', 'a.png', 'scaleGridTop=', '4'] the result is {scaleGridTop=4}.
	 */
	public Map getEmbedArgs(IMXMLItem rootItem, Iterator iter, boolean bOneItem)
	{
		String prevParam = "";
		Map args = new HashMap();
		
		while (iter.hasNext())
		{
			String param = (String) iter.next();
	   		if (okIsFileNameOrSymbol(prevParam))
	   		{
	      		// source and symbol are not arguments
	   		}
	   		else if (prevParam != "" && prevParam.charAt(prevParam.length() - 1) == '=')
	   		{
	   			args.put(prevParam.substring(0, prevParam.length()- 1), param);
	   		}
	   		prevParam = param;
		}
		
		return args;
	}
	
	/**
	 * Walks a property's children so that Embeds in nested items, such as bindings or array
	 * elements, are registered; VirtualArray children are unwrapped one level through
	 * addArrayChildren.
	 */
	private void addPropertyChildren(IMXMLItem rootItem)
	{
	    if (rootItem.hasChildren())
	    {	    
	        // is the property an array?
	    	List propChilds = rootItem.getChildren(); // << TODO - FIX FOR ARRAY
	    	
            ListIterator  iter = propChilds.listIterator( );
            while( iter.hasNext() )
            {   
            	Object next = iter.next();
                if (next instanceof VirtualArray)
                {
                    addArrayChildren(next); 
                }
                else if (next instanceof IMXMLItem)
                {
                	addItemTree( (IMXMLItem) next );	
                }
            	
            }	            
	    }
	}
	
	private void addArrayChildren(Object item)
	{           
        // Expects every element of the array to be an IMXMLItem; unlike addPropertyChildren, it
        // checks no types.
        List arrayChildren = ((VirtualArray)item).getChildren();
        
        ListIterator  iter = arrayChildren.listIterator();
        while (iter.hasNext())
        {
            addItemTree( (IMXMLItem) iter.next() );
        }
	}
	
	/**
	 * Mirror of addItemTree used on deletion. It recomputes each Embed's offset from the item's
	 * current state, and removeReference matches on that offset, so a removal finds only entries
	 * whose offset has not moved since they were added.
	 */
	private void removeItemTree(IMXMLItem rootItem) 
	{
		// Unlike addItemTree, this does not go into component definitions, so references added
		// through those stay in the maps.
		if ( (rootItem instanceof IComponentInstance) && ((IComponentInstance) rootItem).isVisual() ) 
		{
        	// remove all its children
            List children = rootItem.getChildren();
            ListIterator  iter = children.listIterator( );
            while( iter.hasNext( ) )
            {   
                removeItemTree( (IMXMLItem) iter.next() );
            }	
        }
        
        else if (rootItem instanceof IProperty)
        {
            // also traverse the property's children (e.g. Bindings with Embeds)
            if (rootItem.hasChildren())
            {
                ListIterator iter = rootItem.getChildren().listIterator();
                while (iter.hasNext())
                {
                    Object next = iter.next();
                    if (next instanceof VirtualArray)
                    {
                        ListIterator arrayIter = ((VirtualArray) next).getChildren().listIterator();
                        while (arrayIter.hasNext())
                        {
                            removeItemTree( (IMXMLItem) arrayIter.next() );
                        }
                    }
                    else if (next instanceof IMXMLItem)
                    {
                        removeItemTree( (IMXMLItem) next );
                    }
                }
            }
            
            IProperty prop = (IProperty) rootItem;
            if (prop.getValue() instanceof String)
            {
                // Arguments are not needed for removal, so a throwaway map is passed.
                String fileName = BlueBox.extractEmbeddedFileName(this, prop.getStringValue(), new HashMap());
                if (fileName != null && fileName.length() > 0)
                {
                    String param = BlueBox.docToAppRelative(rootItem, fileName);
                    
                    // remove reference
                    int offset = prop.getOffset();
                    
                    ITextProvider textProvider = rootItem.getModel().getTextProvider();
                    try
                    {
                        ITextProvider.IDocumentLocation docLoc = textProvider.getDocumentLocation(offset);
                        
                        removeReference(param, textProvider.getFileName(), docLoc.getLineNumber(), offset);
                    }
                    catch (BadLocationException e)
                    {
                        // TODO pass the exception to the Error Logger
                        System.out.println(e.toString());
                    }
                }
            }
        }
        else if (rootItem instanceof IStyle)
        {
	     	IStyle style = (IStyle) rootItem;
        	List styleRules = ((IMXMLItem)style).getChildren(); // Styles
        	
	        int numRules = styleRules.size();
	        for (int i = 0; i < numRules; i++)
	        {
	            Object obj = styleRules.get(i);
	            if (obj instanceof IStyleRule) // StyleRules   
	            {
	                IStyleRule styleRule = (IStyleRule) obj;
	                Iterator rulePropEnum = ((IMXMLItem)styleRule).getChildren().iterator();
	                
	                while (rulePropEnum.hasNext())
	                {
	                	Object ruleProp = rulePropEnum.next();
	                    if (ruleProp instanceof IStyleProperty)	// style properties
	                    {
	                    	IStyleProperty styleProp = (IStyleProperty) ruleProp;
	                    	if (styleProp.isFunctionCall())
	                    	{
	                    		String funcName = styleProp.getFunctionName();
	                    		if (funcName.equals("Embed"))
	                    		{			        		
	                				List params =  styleProp.getFunctionParameters();
		                            Iterator iter = params.iterator(); 
		                            
		                            // Null args makes getEmbedSource skip argument collection.
		                            String source = getEmbedSource(rootItem, iter, (params.size() == 1), null);    
				                    
				                    // remove reference
	        			    		int offset = styleProp.getOffset();
	        		    		
	        			    		ITextProvider textProvider = rootItem.getModel().getTextProvider();
	        			    		try
	        			    		{
	        			        		ITextProvider.IDocumentLocation docLoc = textProvider.getDocumentLocation(offset);
	
	        			        		removeReference(source, textProvider.getFileName(), docLoc.getLineNumber(), offset);
	        		            	}
	        		     		
	        			    		catch (BadLocationException e)
	        			        	{
	        			  			    // TODO pass the exception to the Error Logger
	        			    		    System.out.println(e.toString());
	        			    		}	
				            			        				
	                    		}
	                    	} // function call
	                    }
			        }
	            }               
	        }
        }
	}
	
	private Map m_embededFileToReferencesMap; // maps a string inside an embed into a list of source locations of references
	/**
	 * Keyed by the referencing file name with the offset appended, so 'Main.mxml' at offset 120
	 * gives 'Main.mxml120'; filled only by the generator loop and read by getGeneratedClassname.
	 */
	private Map m_referenceSiteToGeneratedClassnameMap;
	/**
	 * Full reference string, with any '#symbol', mapped to its GeneratedAssetN name; entries are
	 * added by addReference and dropped only when createMap replaces the map.
	 */
	private Map m_referenceToGeneratedClassname;     
	/**
	 * Shared counter behind the generated names; raised by addReference for each new reference and
	 * by the generator for each class it writes, and never reset.
	 */
	private int m_generatedClassNameCount;
	
	// the location of the generated assets virtual file in workspace metadata
	private Path m_generatedReferencesFilePath;
	private Path m_generatedAssetsFilePath;
	private Path m_generatedAssetsSWFPath;
	private IMXMLModel m_mxmlModel;
	

	/**
	 * Static, so it applies to every instance; when false, each generation rebuilds the maps with
	 * createMap instead of relying on the incremental listener updates.
	 */
	public static boolean optimize = true;
	/**
	 * Writes the two generated files for the project. The paths are fixed on the first call, in a
	 * directory under the plugin state location named after the project, and are reused afterwards
	 * even if a different project is passed. In transcoder mode the assets file gets only a
	 * newline and the references file only two closing braces. Otherwise each distinct class name
	 * under each embedded file gets an Embed metadata line and a class declaration, plus a field
	 * in the references file.
	 */
	public void generateDesignViewEmbededAssetsFile(IActionScriptProject project)
	{		
		if (!optimize)
		{
			// rebuild m_embededFileToReferencesMap from scratch
			createMap();
		}
		
		// Both paths are null only before the first call; mkdirs creates the directory so the
		// writers below can open their files.
		if(m_generatedAssetsFilePath == null && m_generatedReferencesFilePath == null)
		{				
			IPath path = MXMLPlugin.getDefault().getStateLocation();
			path = path.append(new StringBuffer("/").append(project.getProjectSettings().getProjectName()).append("/").toString());
			
			// XXX Refine the location where generated embed files go
			new java.io.File( path.toOSString() ).mkdirs();
			m_generatedAssetsSWFPath = (Path) path;
			m_generatedAssetsFilePath = (Path) path.append(GENERATED_ASSETS_FILE_NAME);
			m_generatedReferencesFilePath = (Path) path.append(GENERATED_ASSETS_REFERENCES_FILE_NAME);			
		}
		
		String dvGeneratedAssetsPath = m_generatedAssetsFilePath.toOSString();
		String dvGeneratedAssetsReferencesPath = m_generatedReferencesFilePath.toOSString();
		try
    	{
			java.util.Iterator iter; 
	    	java.io.Writer dvGeneratedAssetsWriter, dvGeneratedAssetsReferencesWriter;
	    	    	
	    		    	
	    	// Counts lines so each Embed line can be tied back to its reference: package 1,
	    	// imports 3, references header 2, then 1 per Embed line, so the first Embed line is
	    	// recorded under 7.
	    	long generatedLineNumber = 0; // current line number in the virtual file that's sent to the compiler
	    	
	    	dvGeneratedAssetsWriter = new java.io.OutputStreamWriter (new java.io.FileOutputStream(dvGeneratedAssetsPath), "UTF-8"); // use UTF-8 for .as files in order to compile right
	    	dvGeneratedAssetsReferencesWriter = new java.io.OutputStreamWriter (new java.io.FileOutputStream(dvGeneratedAssetsReferencesPath), "UTF-8"); // use UTF-8 for .as files in order to compile right
	    	
	    	if (useTranscoder() == false)
	    	{
	    	
		    			    	
	    	// <packageBlock>
	    	dvGeneratedAssetsWriter.write("package {\n");
	    	generatedLineNumber += 1;
	    	
	    	// imports
	    	dvGeneratedAssetsWriter.write("import mx.core.SkinBitmap;\nimport mx.core.SkinSprite;\n\n");
	    	generatedLineNumber += 3;
	    
	    	
	    	// <classBlock>
	    	dvGeneratedAssetsReferencesWriter.write("package { import flash.display.*;\n");
	    	dvGeneratedAssetsReferencesWriter.write("public class foo extends Sprite { \n");
	    	generatedLineNumber += 2;
	    	    	
	    	iter = m_embededFileToReferencesMap.keySet().iterator();
	    	while ( iter.hasNext() ) 
	    	{
	    		String fileName = (String) iter.next();
	    		java.util.List refsList = (List)m_embededFileToReferencesMap.get(fileName);
	    		java.util.Iterator refsIter = refsList.iterator();
	    		
                // Fresh for each embedded file, so a class name is written once per file even when
                // many sites share the same reference.
                java.util.HashSet alreadyOutputGeneratedClassnames = new java.util.HashSet();
                while (refsIter.hasNext())
                {
                	EmbedReference ref =  (EmbedReference) refsIter.next();                		
                	String generatedClassname = (String) m_referenceToGeneratedClassname.get(ref.getReference());
                	
                    if (!alreadyOutputGeneratedClassnames.contains(generatedClassname))
                    {
                    	alreadyOutputGeneratedClassnames.add(generatedClassname);
                    	dvGeneratedAssetsWriter.write(new StringBuffer("[Embed(source=\"").append(fileName).append("\"").toString());
                    	
                    	if (ref.hasSymbol())
			        	{
		        		    String symbol = ref.getSymbol();									                           		
			     			dvGeneratedAssetsWriter.write(new StringBuffer(", symbol=\"").append(symbol).append("\"").toString());
			     		}
			     
                    	dvGeneratedAssetsWriter.write(")]\n");
                    	
			     		generatedLineNumber += 1;
			     		// The first site met for a class is the one recorded for this line; later
			     		// sites with the same class name are not entered.
			     		m_generatedLineNumberToReferencesMap.put(new Long(generatedLineNumber), ref); // update reference table
				     		
				     	// class declaration for the embedded asset
					    if (fileName.indexOf("swf") != -1)
					    {
						    // Any file name containing 'swf' anywhere, not only as an extension,
						    // gets a SkinSprite subclass; all others get SkinBitmap.
						    dvGeneratedAssetsWriter.write(new StringBuffer("public class ").append(generatedClassname).append(" extends SkinSprite{}").toString());								   							                        
					    }
		                else
					    {
					    	dvGeneratedAssetsWriter.write(new StringBuffer("public class ").append(generatedClassname).append(" extends SkinBitmap{}").toString());
		                }
				        
					    dvGeneratedAssetsWriter.write("\n\n\n"); // for spacing
					    
					    // The field name uses the counter, which is raised after each class is
					    // written, so field names stay distinct within one run.
					    dvGeneratedAssetsReferencesWriter.write(new StringBuffer("private var foo").append(m_generatedClassNameCount).append(":").append(generatedClassname).append(";\n").toString()); 
				     	
				     	// Built the same way as the key in getGeneratedClassname; the stored value
				     	// comes from the current counter, not from generatedClassname.
				     	String key = new StringBuffer(String.valueOf(ref.getFileName())).append(ref.getFileOffset()).toString();
				     	m_referenceSiteToGeneratedClassnameMap.put(key, 
				    											   new StringBuffer("GeneratedAsset").append(m_generatedClassNameCount).toString());
				     	m_generatedClassNameCount++;
                    }
                }
	    	}
	    
	    	// close </packageBlock>
	    	dvGeneratedAssetsWriter.write("}\n");
	    	generatedLineNumber += 1;
	    	
	    	} // not using transcoder
	    	    	
	    	// These closing writes run in both modes, so the references file always ends with two
	    	// braces, matching the class and package opened only in the non-transcoder path.
	    	dvGeneratedAssetsWriter.write("\n"); // just a new line
	    	dvGeneratedAssetsWriter.close();
	    	
	    	dvGeneratedAssetsReferencesWriter.write("}\n");
	    			    	
	    	// close </classBlock>, </packageBlock>
	    	dvGeneratedAssetsReferencesWriter.write("}\n");
	    	dvGeneratedAssetsReferencesWriter.close();    	
	    	
	    	// Cleared only after both writers have closed; any exception is printed and leaves the
	    	// flag set.
	    	writtenFileRefreshRequired=false;
	    	    	
    	}
    	catch (Exception e)
    	{
            // TODO pass the exception to the Error Logger
    		System.out.println(e.toString());
    	}
	}
		
	/**
	 * Returns null for a site the generator has not written, and for every site in transcoder
	 * mode.
	 */
	public String getGeneratedClassname(String fileName, long fileOffset)
	{
		return (String) m_referenceSiteToGeneratedClassnameMap.get(new StringBuffer(String.valueOf(fileName)).append(fileOffset).toString());
	}
	
	/**
	 * Returns null for every path.
	 */
	public IResource getResourceForFile(IPath path)
	{
		return null;
	}

	
	/**
	 * Items of event type 3 are removed here, before the change is applied, and re-added in
	 * modelChanged afterwards, so their old Embed sites are removed while the items still hold
	 * their old offsets. An exception stops processing of the remaining items and is logged.
	 */
	public void modelAboutToBeChanged(MXMLModelEvent event)
	{
		try
	    {
			MXMLModelEvent.ItemEvent [] itemEvents = event.getItems();
			for (int i=0; i< itemEvents.length; i++)
			{
				MXMLModelEvent.ItemEvent itemEvent = itemEvents[i];
		    	IMXMLItem item = itemEvent.item;
		        switch (itemEvent.type)
		        {	            
		        	case 3:
		        		handleModelDeleteEvent(item);
		        		break;
		        	default:
		        		break;
		        }
        	}
        }
		catch (Exception ex)
		{
		    MXMLPlugin.log("Error handling modelChanged() in BlueBox: ",ex);
		    ex.printStackTrace();
		}	
	}

	/**
	 * Type 1 adds the item's tree, type 2 removes it, and type 3 re-adds it after the removal done
	 * in modelAboutToBeChanged; types 5 and 6 go to empty handlers, and other types are ignored.
	 * An exception stops processing of the remaining items and is logged.
	 */
	public void modelChanged( MXMLModelEvent event )
    {
        try
        {
            MXMLModelEvent.ItemEvent [] itemEvents = event.getItems();
            for (int i=0; i< itemEvents.length; i++)
            {
                MXMLModelEvent.ItemEvent itemEvent = itemEvents[i];
            	IMXMLItem item = itemEvent.item;
                switch (itemEvent.type)
                {
                	case 1:
                        handleModelAddEvent(item);
                        break;
                    case 2:
                        handleModelDeleteEvent(item); 
                        break;
                	case 3:
                        handleModelAddEvent(item);
                        break;
                    case 5:
                        handleModelValidEvent(item);
                        break;
                    case 6:
                        handleModelInvalidEvent(item);
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception ex)
        {
            MXMLPlugin.log("Error handling modelChanged() in BlueBox: ",ex);
            ex.printStackTrace();
        }
    }

    private void handleModelAddEvent(IMXMLItem item)
    {   
    	addItemTree(item); 
    }

    private void handleModelDeleteEvent(IMXMLItem item)
    {
	   removeItemTree(item);
    }

    /**
     * Empty, like handleModelValidEvent: validity events leave the maps unchanged.
     */
    private void handleModelInvalidEvent(IMXMLItem item)
    {
    }
    
    private void handleModelValidEvent(IMXMLItem item)
    {
    	
    }	
}
