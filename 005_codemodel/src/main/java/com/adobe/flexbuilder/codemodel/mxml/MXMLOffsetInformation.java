package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.PrefixMap;
import org.apache.flex.compiler.common.PrefixedXMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.filespecs.FileSpecification;
import org.apache.flex.compiler.filespecs.IFileSpecification;
import org.apache.flex.compiler.internal.scopes.ASScope;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.internal.mxml.MXMLTagAttributeData;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.internal.mxml.MXMLUnitData;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.testing.IAdaptableNode;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import org.apache.flex.compiler.tree.metadata.IEffectTagNode;
import org.apache.flex.compiler.tree.mxml.IMXMLDefinitionNode;
import org.apache.flex.compiler.tree.mxml.IMXMLFileNode;
import org.apache.flex.compiler.tree.mxml.IMXMLInstanceNode;
import org.apache.flex.compiler.tree.mxml.IMXMLVectorNode;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.DefinitionFilterContext;
import com.adobe.flexbuilder.codemodel.definitions.filters.IFilterContext;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.io.input.NullReader;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Provides information about a specific location in an MXML file, useful to provide information
 * about hovering and information under the cursor (e.g. for autocompletion.)
 */
public class MXMLOffsetInformation implements IAdaptableNode
{	
    public static enum MXMLDefinitionReferenceKind
    {
        STATE,
        TAG,
        LIBARY_DEFINITION,
        LANGUAGE_TAG,
        PROPERTY,
        EFFECT,
        STYLE,
        EVENT,
        PROPERTY_VALUE,
        QUALIFIED_PROPERTY_VALUE
    }

    public class MXMLDefinitionReference{

        private IDefinition fReferenceDefinition;
        private int fReferenceLength;
        private  int ReferenceOffset;
        private MXMLDefinitionReferenceKind fKind;
        
        private MXMLDefinitionReference(IDefinition definition, int offset, int length, MXMLDefinitionReferenceKind kind)
        {
            fReferenceDefinition = definition;
            ReferenceOffset = offset;
            fReferenceLength = length;
            fKind = kind;
        }

        public IDefinition getDefinition()
        {
            return fReferenceDefinition;
        }

        public int getReferenceOffset()
        {
            return ReferenceOffset;
        }

        public int getReferenceLength()
        {
            return fReferenceLength;
        }

        public MXMLDefinitionReferenceKind getReferenceKind()
        {
            return fKind;
        }
    }
	
	private static final class MXMLDataProvider extends DefaultMXMLProvider
	{
		private MXMLData fMXMLData;
		private PrefixMap fMap;
		private MXMLClassBridge fBridge;

		
		/**
		 * Create an MXML data provider
		 * 
		 * @param spec {@link IFileSpecification} specifying a file with MXML data
		 */
		public static MXMLDataProvider create(IFileSpecification spec)
		{
			// A missing file is logged and replaced by an empty reader so construction still
			// yields MXML data, just with no tags.
			Reader reader = null;
			try
			{
				reader = spec.createReader();
			}

			catch (FileNotFoundException e)
			{
				CMFactoryInternal.getWorkspace().log("Could not find definitions in " + spec.getPath(), e);
				// we have to use some reader, so kill it with the nullreader.
				reader = new NullReader(0);
			}
			
			MXMLData mxmlData =  new MXMLData(reader, spec); 
			return new MXMLDataProvider(mxmlData); 
		}

		/**
		 * Construct a data provider given MXML data.
		 * 
		 * @param mxmlData Valid MXML data.
		 */
		public MXMLDataProvider(MXMLData mxmlData)
		{
			// The dialect fixes the version, which picks the core language and the class bridge;
			// the bridge is built once, the version is recomputed on each call.
			super(MXMLVersion.getVersionForDialect(mxmlData.getMXMLDialect()));
			fMXMLData = mxmlData;
			fMap = fMXMLData.getRootTagPrefixMap(); 
			
			// Create a MXML Bridge
			fBridge = this.getMXMLVersion().getClassBridge(getIPath());
		}
		
		/**
		 * Get the actual MXML file data.
		 * 
		 * @return MXML data from the source file.
		 */
		public MXMLData getMXMLData()
		{
			return fMXMLData;
		}
		
		public IMXMLCoreLanguage getCoreMXMLLanguage()
		{
			return getMXMLVersion().getCoreLanguage();
		}
		
		public MXMLVersion getMXMLVersion()
		{
		    return MXMLVersion.getVersionForDialect(fMXMLData.getMXMLDialect());
		}
		
		public PrefixMap getRootTagNamespaceMap()
		{
			return fMap;
		}
		
		/**
		 * Null when the MXML data has no path; getIFileNode and callers then receive null.
		 */
		public IPath getIPath()
		{
			String path = fMXMLData.getPath();
			if (path != null)
			{
				return new Path(path);
			}
			
			return null;
		}
		
		public IFileNode getIFileNode()
		{
			
			// Get the IFileNode for this IPath.
			IProject project = CMFactoryInternal.getManager().getProjectForFile(getIPath());
			IFileNode node = null;
			
			if (project != null)
			{
				node = project.findFileNodeInProject(getIPath());
				return node;
			}

			return null;
		}

		public MXMLClassBridge getClassBridge()
		{
			return fBridge;
		}
	}
	
	// Instance variables.
	protected int fOffset;
	protected String fDescription;
	protected MXMLData fData;
	protected MXMLTagData fTagData;
	protected boolean fIsTagAttributeComputed;
	protected MXMLTagAttributeData fTagAttributeData;
	protected boolean fIsContainingTagComputed;
	protected MXMLTagData fContainingTag;
	
    private IPath fPath;
	private IMXMLDataProvider fProvider;
	
    /**
     * Names of the layout constraint attributes.
     */
    private HashSet<String> fConstraintNames;
	
    /**
     * Type names whose attribute values name a class or factory.
     */
    private HashSet<String> fFactoryTypes;	

	/**
	 * Create an MXML data provider for a file.
	 * @param fileName  name of the MXML file.
	 */
	public static IMXMLDataProvider createDataProvider(String fileName)
	{
		return MXMLDataProvider.create(new FileSpecification(fileName));
	}
	
	/**
	 * Create a new MXMLOffsetInformation.
	 * @param offset  the plain text file offset to search for.
	 * @param description  human-readable description of this offset.
	 * @param data  The MXMLData blob from compiler.
	 */    
	public MXMLOffsetInformation(int offset, String description, MXMLData data)
	{
		init(offset, data, null, description);
	}

	/**
	 * Creates a new MXMLOffsetInformation.
	 * @param offset  the plain text file offset to search for.
	 * @param document  Information about an MXML file
	 */
	public MXMLOffsetInformation(int offset, IMXMLDataProvider document)
	{
		// Only these constructors set a provider; with the (offset, description, data) constructor
		// fProvider stays null and getDefinitionReference cannot resolve tag info.
		fProvider = document;
		init(offset, document.getMXMLData(), document.getIPath(), "");
	}
	
	/**
	 * Create a new MXMLOffsetInformation.
	 * @param offset  the plain text file offset to search for.
	 * @param spec  Information about an MXML file
	 */
	public MXMLOffsetInformation(int offset, IFileSpecification spec)
	{
		fProvider = MXMLDataProvider.create(spec);
		init(offset, fProvider.getMXMLData(), fProvider.getIPath(), "");
	}

	/**
	 * Create a new MXMLOffsetInformation.
	 * @param offset  the plain text file offset to search for.
	 * @param path  absolute path to file under investigation
	 */
	public MXMLOffsetInformation(int offset, IPath path)
	{
		fProvider = MXMLDataProvider.create(new FileSpecification(path.toOSString()));
		init(offset, fProvider.getMXMLData(), fProvider.getIPath(), "");
	}
	
	/**
     * Initialize a new MXMLOffsetInformation.
     * @param offset  the plain text file offset to search for.
     * @param data  The MXMLData blob from compiler.
     * @param path  The path to the file we are searching
	 */
	protected void init(int offset, MXMLData data, IPath path, String description)
	{
	    fPath = path;
		fOffset = offset;
		fDescription = description;
		fData = data;
		fTagData = null;
		fTagAttributeData = null;
		fContainingTag = null;
		
		if (data != null)
		{
			// With null data the offset is never inside a tag and every query reports false or
			// empty.
			fTagData = (MXMLTagData) data.findTagContainingOffset(fOffset);
		}
		
		fIsTagAttributeComputed = false;
		fIsContainingTagComputed = false;
		
	    // Rebuilt on each init; the names are attributes whose values refer to a member, and the
	    // types are those whose values name a class.
	    fConstraintNames = new HashSet<String>(7);
	    fConstraintNames.add("left");
	    fConstraintNames.add("right");
	    fConstraintNames.add("top");
	    fConstraintNames.add("bottom");
	    fConstraintNames.add("horizontalCenter");
        fConstraintNames.add("baseline");
        fConstraintNames.add("verticalCenter");
        fFactoryTypes = new HashSet<String>(7);
        fFactoryTypes.add("Class");
        fFactoryTypes.add("Object");
        fFactoryTypes.add("mx.core.IFactory");
        fFactoryTypes.add("IFactory");
	    
	}
	
	/**
	 * Get the offset which this object is calculated around.
	 * 
	 * @return Offset in source of the item inspected
	 */
	public int getOffset()
	{
		return fOffset;
	}
	
	/**
	 * Get the provider for this file.
	 * 
	 * @return the MXML data provider
	 */
	public IMXMLDataProvider getDataProvider()
	{
		return fProvider;
	}
	
	/**
	 * This is here to allow the (as) offset information to get a new definition from a master change.
	 */
	public void refreshDefinition(IASNode def)
	{}
	
	/**
	 * Get the MXML Tag data for the offset.
	 * 
	 * @return MXML tag data containing the selection offset, or <code>null</code> if no tag data available.
	 */
	public MXMLTagData getTagData()
	{
		return fTagData;
	}

	/**
	 * Get the MXML File Data.
	 * 
	 * @return MXML File Data
	 */
	public MXMLData getFileData()
	{
		return fData;
	}

	
	/**   
	 * Get the MXML Tag Attribute data for the offset.
	 * 
	 * @return MXML tag attribute data containing the selection offset, or <code>null</code> if no tag data available.
	 */
	public MXMLTagAttributeData getTagAttributeData()
	{
		// The flag caches a null result too, so a miss is not searched again.
		if (!fIsTagAttributeComputed)
		{
			if (fTagData != null && fTagData.isOffsetInAttributeList(fOffset))
			{
				fTagAttributeData = (MXMLTagAttributeData) fTagData.findAttributeContainingOffset(fOffset);
				// The compiler's attribute spans its name only; an offset in the value belongs to
				// the attribute as well.
				for (org.apache.flex.compiler.mxml.IMXMLTagAttributeData attribute : fTagData.getAttributeDatas())
				{
					if (fTagAttributeData == null && ((MXMLTagAttributeData) attribute).isInsideValue(fOffset))
						fTagAttributeData = (MXMLTagAttributeData) attribute;
				}
			}
			
			fIsTagAttributeComputed = true;
		}
		
		return fTagAttributeData;
	}	
	
    /**
     * Returns a state reference only for a caret inside the "name.state" suffix of a tag name, and
     * only for the MXML 4 bridge, which alone knows states.
     */
    private MXMLDefinitionReference getStateReference(MXMLTagData tag)
    {
        if(tag != null && tag.isInsideStateName(fOffset) == true)
        {
            // Get the MXML 4.0 Library definitions
            MXMLClassBridge bridge =  getDataProvider().getClassBridge();
            if(bridge instanceof MXML4ClassBridge)
            {
                return new MXMLDefinitionReference(((MXML4ClassBridge)bridge).getStateByName(tag.getStateName()), tag.getStateNameStart(),
                        tag.getStateNameEnd()-tag.getStateNameStart(), MXMLDefinitionReferenceKind.STATE);
            }
        }
        
        return null;
    }
    
    /**
     * A caret in the value resolves the raw value as a state; a caret in the attribute's state
     * suffix resolves that suffix. Anything else yields null.
     */
    private MXMLDefinitionReference getStateReference(MXMLTagAttributeData tag)
    {
        if(tag != null)
        {
            // Get the MXML 4.0 Library definitions
            MXMLClassBridge bridge =  getDataProvider().getClassBridge();
            if(bridge instanceof MXML4ClassBridge)
            {
                if(isInsideAttributeValue())
                {
                    return new MXMLDefinitionReference(((MXML4ClassBridge)bridge).getStateByName(tag.getRawValue()), tag.getValueStart(),
                            tag.getValueEnd()-tag.getValueStart(), MXMLDefinitionReferenceKind.STATE);
                }
                else if(isInsideStateName())
                {
                    return new MXMLDefinitionReference(((MXML4ClassBridge)bridge).getStateByName(tag.getStateName()), tag.getStateStart(),
                            tag.getStateEnd()-tag.getStateStart(), MXMLDefinitionReferenceKind.STATE);

                }
            }
        }
        
        return null;
    }

    /**
     * Splits a value such as "a, b" into identifiers and returns the state whose span holds the
     * caret; null when the caret is on a separator or whitespace.
     */
    private MXMLDefinitionReference getStateReferenceFromList(MXMLTagAttributeData tag){
        // Get the MXML 4.0 Library definitions
        MXMLClassBridge bridge =  getDataProvider().getClassBridge();
        if(bridge instanceof MXML4ClassBridge && tag != null)
        {
            // an attribute value is being reteieved so get the result 
            IIdentifierNode[] ExpNodeArray =ASOffsetInformation.getQualifiedNames(CMFactoryInternal.getCompilerWorkspace(), tag.getRawValue(), tag.getValueStart(), true); //assume value is javascript if no quotes type is string (ex "red" or "{var}")
            
            // take up until first offset then return null because not on an identifier Node
            for(int id =0; id < ExpNodeArray.length; id++){
                if(ExpNodeArray[id].contains(fOffset) == true)
                {
                    return new MXMLDefinitionReference(((MXML4ClassBridge)bridge).getStateByName(ExpNodeArray[id].getName()), ExpNodeArray[id].getAbsoluteStart(),
                            ExpNodeArray[id].getAbsoluteEnd()-ExpNodeArray[id].getAbsoluteStart(), MXMLDefinitionReferenceKind.STATE);
                }
            }
        }
        return null;
    }

	/**
	 * Get the MXML definition reference for this offset, if it has one.  This
	 * includes the definition and the location within the MXML which represents
	 * the definition such as a tag or an attribute name.
	 * 
	 * @param project
	 */
	public MXMLDefinitionReference getDefinitionReference(IProject project)
	{
		MXMLTagData tag = getTagData();
		ITagAttribute attribute = null;

		if (tag == null)
		{
			// Not inside of a tag
			return null;
		}

		// Get the tag information.  This will tell us where we are in a particular
		// tag, allowing us to find information about attributes
		ITagInformation tagInfo = getTagInformation(project, fProvider, tag);

		// See if we're in an attribute
		MXMLTagAttributeData attrData = getTagAttributeData();

		// If we're not inside of an attribute, then we're in the name of the tag
		if (attrData == null)
		{
			// If the tag info is null, then it could either be something we just don't know about, or it may
			// be malformed (perhaps something in which we are trying to find out information about what can
			// fit inside of it.)  In this condition, tag information for the containing tag is relevant.
			// Examples:
			//   <mx:HBox /<cursor> -- after the open bracket, but before the tag name.- or -
			//   <mx:HBox >
			//      <mx:<cursor>
			//   </mx:HBox>
			
			if ((tagInfo == null) && tag.isTag())
			{
			    // Get the namespace and strip it off
			    String tagName = tag.getName();
	            int index = tagName.indexOf(':');
	            if(index != -1)
	                tagName = tagName.substring(index+1);
	            
			    MXMLTagData containerTag = (MXMLTagData) tag.getContainingTag(fOffset);
			    if (containerTag == null)
			    {
			        // No containing tag, return null.
			        return null;
			    }
			    
			    // Get the tag information for the container tag.
	            ITagInformation containerInfo = getTagInformation(project, fProvider, containerTag);
	            if(containerInfo != null)
	            {
	                // See if we should return a state
                    MXMLDefinitionReference stateDefRef = getStateReference(tag);
                    if(stateDefRef != null)
                    {
                        // Definition was found
                        return stateDefRef;
                    }
                    
	                // Get the attribute based on the tag name.
	                attribute = containerInfo.getTagAttribute(tagName);
	            }
			}
		}
		// We are definitely inside of an attribute
		else if (tagInfo != null)
		{
			// Clean up the attribute name to make sure that there is no syntax like myNamespace:foo
			String name = attrData.getName();
			if(name != null)
			{
			    int index = name.indexOf(":");
	            // The bound check keeps a trailing colon such as "ns:" from stripping to an empty
	            // name.
	            if(index != -1 && index + 1 < name.length())
	                name = name.substring(index+1);
			}
		
			// The logic here is that if we are inside of an attribute value (rather than
			// its name), then go get information about the attribute instead.  Two situations occur when
			// we are inside of an attribute's name instead:  when there is no attribute information
			// for the attribute (e.g. it's a custom attribute), or when the attribute does have data
			// (e.g. it's built into the MXML language specification), and it does not start with the
			// expression identifier ({).
		    if(isInsideAttributeName() == true || (isInsideAttributeValue() == true && name != null && attrData.getRawValue().startsWith("{") == false))
		    {
		    	// Get the attribute from the tag
		    	attribute = tagInfo.getTagAttribute(name, tag.isDocumentRoot(), true);
		    }
		    else if(isInsideStateName() == true)
		    {
    	        if(isInsideAttributeList() == true)
    	        {
        	        // Get the state
        	        MXMLDefinitionReference stateDefRef =  getStateReference(attrData);
        	        if(stateDefRef != null)
        	        {
                        // Definition was found
                        return stateDefRef;
        	        }
    	        }
                // Get the state
                else
                {
                    // Get the state
                    MXMLDefinitionReference stateDefRef = getStateReference(tag);
                    if(stateDefRef != null)
                    {
                        // Definition was found
                        return stateDefRef;
                    }
               }
		    }
		}	
			
	
		if (attribute instanceof ITagInspectableAttribute) 
		{
			IDefinition def = ((ITagInspectableAttribute)attribute).getInspectable();
			if (def != null)
            {
			    String defType = def.getTypeAsDisplayString();
                // The caret must be at or past the value start; earlier offsets (the attribute
                // name) skip value resolution and fall through to the name/tag references below.
                if(attrData != null && getOffset() >= attrData.getValueStart())
                {
                    if( attrData.hasValue() && fFactoryTypes.contains(defType))
                    {// an attribute value is being reteieved so get the result 
                        String value = attrData.getValueWithQuotes();
                        // The quoted value must hold at least one character between its quotes: ""
                        // has length 2 and is skipped, "a" has length 3 and passes.
                        if(value.length()-1 > 1 )
                        {
                            IDefinition valueDef = null;
                            IClassNameIndex cIndex = (IClassNameIndex) project.getIndex("className");
                            String rawValue =  attrData.getRawValue();
                            // A dot means the value is already qualified (e.g.
                            // "mx.core.UIComponent") and can be looked up directly; otherwise it
                            // is resolved against the imports visible at the offset.
                            int indexOfQuotes = rawValue.indexOf('.');
                            if(indexOfQuotes != -1)
                                valueDef = cIndex.getByQualifiedName(rawValue);
                            else
                            {// must be as name, so get the imports and get definition from index
                                IFileNode node = project.findFileNodeInProject(fPath);
                                if(node != null)
                                {
                                    ASOffsetInformation asOffset = new ASOffsetInformation(getOffset(), node);
                                    IASNode containingNode = asOffset.getContainingNodeOfType(IScopedNode.class);
                                    if(containingNode instanceof IScopedNode)
                                    {
                                        // getAllImports fills this list, which then scopes the
                                        // unqualified name lookup in the class name index.
                                        ArrayList<String> ImportsArray = new ArrayList<String>();
                                        ((IScopedNode)containingNode).getAllImports(ImportsArray);
                                        valueDef = cIndex.getByAsIsName(rawValue, ImportsArray);
                                    }
                                }
                            }
                            if(valueDef != null)
                                return new MXMLDefinitionReference(valueDef, attrData.getValueStart(), attrData.getValueEnd()-attrData.getValueStart(), MXMLDefinitionReferenceKind.QUALIFIED_PROPERTY_VALUE);
                        }
                    }
					else if(attrData.hasValue() && "Function".compareTo(defType) == 0)
                    {// an attribute value is being reteieved so get the result 
                        IFileNode node = project.findFileNodeInProject(fPath);
                        // Function-typed values are resolved as methods of the document's own
                        // class, so a document node with a class definition is required.
                        if(node != null && node instanceof IMXMLFileNode && ((IMXMLFileNode) node).getDocumentNode() != null)
                        {// need to check if we can find a method defn for this name and return it 
                            IClassDefinition classRes = ((IMXMLFileNode) node).getDocumentNode().getClassDefinition();
                            if(classRes != null)
                            {
                                String value =  attrData.getRawValue();
                                IFilterContext filter = (IFilterContext)new DefinitionFilterContext(classRes);
                                ASDefinitionFilter fu = ASDefinitionFilter.createAllFunctionsFilter(filter);
                                IDefinition valueDef = MemberedDefinitionUtils.getMemberByName(classRes, project.getCompilerProject(), value , fu);
                                if(valueDef != null)
                                    return new MXMLDefinitionReference(valueDef, attrData.getValueStart(), attrData.getValueEnd()-attrData.getValueStart(), (attrData.getRawValue().contains(".") ? MXMLDefinitionReferenceKind.QUALIFIED_PROPERTY_VALUE : MXMLDefinitionReferenceKind.PROPERTY_VALUE));
                            }
                        }
					}					
                    else if(def.getBaseName().equals("id"))
                    {// an attribute value is being reteieved so get the result 
	                   	IFileNode node = project.findFileNodeInProject(fPath);
	                	if(node != null)
	                	{
		                	ASOffsetInformation asOffset = new ASOffsetInformation(getOffset(), node);
		                	IASNode psNode =  asOffset.getContainingNode();
		                	if(psNode instanceof IMXMLInstanceNode)
		                	{ 
                                IMXMLInstanceNode tagNode = (IMXMLInstanceNode)psNode;
                                String name = tagNode.getID();
                                // An instance without an id has no generated property to resolve,
                                // so no reference is returned rather than falling back to the
                                // inspectable.
                                if(name == null)
                                    return null;

                                assert name != null;
                                assert name.equals(tagNode.getID());
                                assert tagNode.getClassDefinitionNode() != null;
		                		IClassDefinition classRes = tagNode.getClassDefinitionNode().getClassDefinition();
		                		// The cast assumes the contained scope of an MXML class is an
		                		// ASScope; getPropertyFromDef is only available there.
		                		ASScope tagValue =  (ASScope)classRes.getContainedScope();
		                		IDefinition idDef = tagValue.getPropertyFromDef(project.getCompilerProject(), classRes, name, false);
		                		return new MXMLDefinitionReference(idDef, attrData.getValueStart(), attrData.getValueEnd()-attrData.getValueStart(),  MXMLDefinitionReferenceKind.PROPERTY_VALUE);
		                	}
	                	}
                       
                    	// Reached when the containing node is not an instance node or the file
                    	// node is missing; only a caret inside the value yields the id inspectable
                    	// itself.
                    	if(isInsideAttributeValue())
                    		return new MXMLDefinitionReference(def, attrData.getValueStart(), attrData.getValueEnd()-attrData.getValueStart(),  MXMLDefinitionReferenceKind.PROPERTY);
                    }
                    else if(tagInfo != null && isInsideAttributeValue() && def.getBaseName().equals("name"))
                    {// if on a State name attribute and value then get the state
                        IClassDefinition classRes = tagInfo.getClassForTag();
                        // The value of "name" is treated as a state name only on mx.states.State
                        // tags; other tags with a name attribute fall through.
                        if(classRes != null && classRes.getQualifiedName().compareTo("mx.states.State") == 0)
                        {
                            // Get the state
                            return getStateReference(attrData);
                        }
                    }
                    else if(tagInfo != null && isInsideAttributeValue() && (def.getBaseName().equals("toState") || def.getBaseName().equals("fromState")))
                    {// if on a transition toState attribute and attr name then get the state
                        IClassDefinition classRes = tagInfo.getClassForTag();
                        if(classRes != null && classRes.getQualifiedName().compareTo("mx.states.Transition") == 0)
                        {
                            // Get the state
                            return getStateReference(attrData);
                        }
                    }
                    else if(tagInfo != null && isInsideAttributeValue() && def.getBaseName().equals("currentState"))
                    {// if on a application currentState attr value
                        // Get the state
                        return getStateReference(attrData);
                    }

                    else if(tagInfo != null && def.getBaseName().equals("stateGroups"))
                    {// check if state and def baseName is stateGroups
                        IClassDefinition classRes = tagInfo.getClassForTag();
                       // stateGroups can list several states, so the one under the caret is found
                       // token by token.
                       if(classRes != null && classRes.getQualifiedName().compareTo("mx.states.State") == 0)
                        {
                            // Get the library definition
                            MXMLClassBridge bridge =  getDataProvider().getClassBridge();
                            if(bridge instanceof MXML4ClassBridge)
                            {
                                // check if any states in the value are inside of the offset
                                return getStateReferenceFromList(attrData);
                            }
                        }
                    }
                
                }
                
                // With no attribute data the inspectable was found through the tag name of a child
                // tag, so the reference spans the tag name.
                if(attrData == null)
	            {/* ITagInspectableAttribute is map to the tag but the tagName has no quotes and could be whitespace that returns inspectable 
	            	it should be unresolved and addtionly the attributed is being referenced to. */
	                return new MXMLDefinitionReference(def, tag.getNameStart(), tag.getNameEnd()-tag.getNameStart(), MXMLDefinitionReferenceKind.TAG);
                }
                else
                {
		           	// Outside the value the reference spans the attribute name; a caret inside a
		           	// value that resolved nothing falls through to the tag name check below.
		           	if(tagInfo != null && !isInsideAttributeValue())
	            	{/* ITagInspectableAttribute is map to the tag but the tagname and attribute could be inside the quotes */
		           		return new MXMLDefinitionReference(def, attrData.getNameStart(), attrData.getNameEnd()-attrData.getNameStart(), MXMLDefinitionReferenceKind.TAG);
                	}
                	
                }
            }			
		}
		else if (attribute instanceof CompilerTagAttribute)
		{
		    return handleLanguageAttribute((CompilerTagAttribute)attribute, attrData, project);
		}
		else if(attribute instanceof ITagEventAttribute ||  attribute instanceof ITagEffectAttribute) 
		{
			IDefinition def = (attribute instanceof ITagEventAttribute ?  ((ITagEventAttribute)attribute).getEventTag() : ((ITagEffectAttribute)attribute).getEffectTag());
            if(isInsideAttributeName() == true)
			{	
				// Without attribute data the offset and length are -1, which callers must treat as
				// no location.
				return new MXMLDefinitionReference(def, attrData != null ? attrData.getNameStart() : -1, attrData != null ? attrData.getNameEnd()-attrData.getNameStart() : -1, (def instanceof IEffectTagNode ? MXMLDefinitionReferenceKind.EFFECT : MXMLDefinitionReferenceKind.EVENT));
			}
			else
			{	
				return new MXMLDefinitionReference(def, tag.getNameStart(), tag.getNameEnd()-tag.getNameStart(), (def instanceof IEffectTagNode ? MXMLDefinitionReferenceKind.EFFECT : MXMLDefinitionReferenceKind.EVENT));
			}
		}

		if(attribute instanceof ITagStyleAttribute) 
		{
		    return handleStyleAttribute(attribute, tag, attrData);
		}
			
		// Both ends are inclusive, so a caret just after the last character of the tag name still
		// counts as on the name.
		if(fOffset >= tag.getNameStart() && fOffset <= tag.getNameEnd() && tagInfo != null)
		{
	        // See if the tag info was definitely a class.  Flex built-in is not one, but ActionScript builtin is.
            IClassDefinition info = tagInfo.getClassForTag();
            // Flex built-in tags have class info that is not a real class, so they are reported as
            // language tags unless ActionScript defines them.
            if ((info != null) && !tagInfo.isFlexBuiltin())
            {   
                return new MXMLDefinitionReference(info, tag.getNameStart(), tag.getNameEnd()-tag.getNameStart(), MXMLDefinitionReferenceKind.TAG);
            }
            else if (tagInfo.isActionScriptBuiltin())
            {
                // Native ActionScript defines this type.  Need to find it by the class name index.
                IClassNameIndex cIndex = (IClassNameIndex) project.getIndex("className");
                String fullyQualifiedName = tagInfo.getName().getName();
                IClassDefinition asInfo = cIndex.getByQualifiedName(fullyQualifiedName);
                if (asInfo != null)
                {
                    return new MXMLDefinitionReference(asInfo, tag.getNameStart(), tag.getNameEnd()-tag.getNameStart(), MXMLDefinitionReferenceKind.TAG);
                }
            }
            
			// Fallback for tags with info but no resolvable class: a synthetic definition built
			// from the tag itself.
			return new MXMLDefinitionReference(new MXMLLanguageTagDefinition(tag, fProvider), tag.getNameStart(), tag.getNameEnd()-tag.getNameStart(), MXMLDefinitionReferenceKind.LANGUAGE_TAG);
		}

		return null;
	}

	/**
	 * A caret in the name gives the style itself; in a constraint value the leading identifier is
	 * resolved as a member variable; in a typed style value the raw value is looked up as a class.
	 * Other positions fall back to the style spanning the tag name.
	 */
	private MXMLDefinitionReference handleStyleAttribute(ITagAttribute attribute, MXMLTagData tag, MXMLTagAttributeData attrData) {
        if(isInsideAttributeName() == true)
        {   
            return new MXMLDefinitionReference(((ITagStyleAttribute)attribute).getStyleTag(), attrData != null ? attrData.getNameStart() : -1, attrData != null ? attrData.getNameEnd()-attrData.getNameStart() : -1, MXMLDefinitionReferenceKind.STYLE);
        }
        // if an attribute value is being retrieved it might be a style constraint so get the result 
        else if (isInsideAttributeValue()) {
            if(attrData != null && fConstraintNames.contains(attrData.getName())) {
                try {
                    String value =  attrData.getRawValue();
                    // collect the leading identifier of the value
                    StringBuilder buffer = new StringBuilder();
                    // Leading non-identifier characters are skipped and the scan stops at the
                    // first non-identifier character after the name; for "pad:10" the buffer is
                    // "pad", and the reference length is 3.
                    for(int i = 0;  i < value.length(); i++) {
                        if(buffer.length() == 0) {
                            if(CMFactoryInternal.getASIdentifierAnalyzer().isValidIdentiferStart(value.charAt(i)))
                                buffer.append(value.charAt(i));
                        }
                        else {
                            if(!CMFactoryInternal.getASIdentifierAnalyzer().isValidIdentifierPart(value.charAt(i)))
                                break;
                            buffer.append(value.charAt(i));
                        }
                    }
                    
                    IProject projectResolved = CMFactoryInternal.getManager().getProjectForFile(fPath);
                    if(projectResolved != null) {
                        IFileNode node = projectResolved.findFileNodeInProject(fPath);
                        // Only the first top-level definition is searched, and only when it is a
                        // class; the reference may carry a null definition if no member matches.
                        IDefinition[] defs = node.getTopLevelDefinitions(false,false);
                        if(defs.length > 0 && defs[0] instanceof IClassDefinition) {
                            ICompilerProject cProject = projectResolved.getCompilerProject();
                            ASDefinitionFilter filter = ASDefinitionFilter.createImmediateMemberFilter(defs[0],ASDefinitionFilter.ClassificationValue.VARIABLES,false);
                            IDefinition valueDef = MemberedDefinitionUtils.getMemberByName((IClassDefinition)defs[0], cProject, buffer.toString(), filter);
                            return new MXMLDefinitionReference(valueDef, attrData.getValueStart(), buffer.length(), MXMLDefinitionReferenceKind.PROPERTY_VALUE);
                        }
                    }
                    return null;
                }
                catch(Exception e) {
                    return null;
                }
            }
            // the attribute name/tag info exists, try to find an attribute value 
            else if(attrData != null && ((ITagStyleAttribute)attribute).getStyleTag().getTypeAsDisplayString() != null){
                boolean isTypeRes = ((ITagStyleAttribute)attribute).isTypedStyle();
                
                if(isTypeRes){
                    //need to go from text to IDefinition
                    IProject projectResolved = CMFactoryInternal.getManager().getProjectForFile(fPath);
                    if(projectResolved != null) {
                        IClassNameIndex cIndex = (IClassNameIndex) projectResolved.getIndex("className");
                        if(cIndex != null)
                            return new MXMLDefinitionReference(cIndex.getByQualifiedName(attrData.getRawValue()), attrData.getValueStart(), attrData.getValueEnd()-attrData.getValueStart(), MXMLDefinitionReferenceKind.QUALIFIED_PROPERTY_VALUE);
                    }	
                }
                return null;
            }
        }

        return new MXMLDefinitionReference(((ITagStyleAttribute)attribute).getStyleTag(), tag.getNameStart(), tag.getNameEnd()-tag.getNameStart(), MXMLDefinitionReferenceKind.STYLE);
    }

    /**
	 * Handle offsets in the document that handle language tags.
	 * @param attribute
	 * @param project
	 * @param attrData
	 */
	private MXMLDefinitionReference handleLanguageAttribute(CompilerTagAttribute attribute, MXMLTagAttributeData attrData, IProject project)
    {
	    // Dispatches on the compiler attribute name; each branch returns null when its value is
	    // absent or unresolved.
	    if(attribute.getName().compareTo("implements") == 0)
		{
            if(attrData != null)
            {
                // only valid definition value can be resolved.
                String value = attrData.getValueWithQuotes();
                // Same empty-value guard as for factory types: a quoted value of length 2 holds
                // nothing.
                if(value.length()-1 > 1 )
                {
                    // given value we need to parse it to see if we can get a definition for it.
                    String implementString =  attrData.getRawValue();
                    IExpressionNode[] ExpNodeArray =ASOffsetInformation.getQualifiedNames(CMFactoryInternal.getCompilerWorkspace(), implementString, attrData.getValueStart()); //assume value is javascript if no quotes type is string (ex "red" or "{var}")
                    
                    // take up until first offset then return null because not on an identifier Node.
                    for(int id =0; id < ExpNodeArray.length; id++){
                        // Only identifier nodes are looked up in the interface index; other
                        // expression nodes under the caret are passed over.
                        if(ExpNodeArray[id].contains(fOffset) && ExpNodeArray[id] instanceof IIdentifierNode){
                            IInterfaceNameIndex iIndex = (IInterfaceNameIndex) project.getIndex("interface");
                            return new MXMLDefinitionReference(iIndex.getByQualifiedName(((IIdentifierNode)ExpNodeArray[id]).getName()), ExpNodeArray[id].getAbsoluteStart(),
                                    ExpNodeArray[id].getAbsoluteEnd()-ExpNodeArray[id].getAbsoluteStart(), MXMLDefinitionReferenceKind.QUALIFIED_PROPERTY_VALUE);

                            
                        }
                    }
                }
            }
        }
	    
	    else if(attribute.getName().compareTo("type") == 0)
        {
            if(attrData != null)
            {
                // only valid definition value can be resolved.
                String value = attrData.getValueWithQuotes();
                if(value.length()-1 > 1 )
                {
                    // given value we need to parse it to see if we can get a definition for it.
                    ASOffsetInformation asOffset = new ASOffsetInformation(fOffset, fProvider.getIFileNode());
                    IASNode psNode =  asOffset.getContainingNode();
                    if(psNode instanceof IMXMLVectorNode)
                    {
                        ITypeDefinition def = ((IMXMLVectorNode)psNode).getType();
                        if(def != null)
                            return new MXMLDefinitionReference(def, attrData.getValueStart(), attrData.getValueEnd()-attrData.getValueStart(), MXMLDefinitionReferenceKind.QUALIFIED_PROPERTY_VALUE);        
                    }
                }
            }
        }
        else if(attribute.getName().compareTo("includeIn") == 0 || attribute.getName().compareTo("excludeFrom") == 0)
        {
            if(attrData != null)
            {
                return getStateReferenceFromList(attrData);
            }
        }
        else if(attribute.getName().compareTo("target") == 0)
        {   
            if(attrData != null)
            {
                // Get the state
                MXMLDefinitionReference stateDefRef =  getStateReference(attrData);
                if(stateDefRef != null)
                {
                    // Definition was found
                    return stateDefRef;
                }
            }
        }
        // check if we are a mxml 4 document so we can resolve libraries
        else if(fProvider.getCoreMXMLLanguage() instanceof IMXML4Language && attribute.getName().compareTo("name") ==0)
        {
            // Get a project
            IProject projectResolved = CMFactoryInternal.getManager().getProjectForFile(fPath);
            if(projectResolved!= null){
                // Found a project check that the node is resolved and attr value is correct 

                IFileNode fileNode = projectResolved.findFileNodeInProject(fPath);
                // Get the definition in the library
                ASOffsetInformation asOffset = new ASOffsetInformation(getOffset(), fileNode);
                IDefinition def = asOffset.getDefinition();
                // When the caret resolves nothing, the definition is taken from the containing
                // definition node found at the attribute's start.
                if(def == null && attrData != null)
                {// need to get the definition based on the file name, and then find the def based on the fileName 
                    asOffset = new ASOffsetInformation(attrData.getAbsoluteStart(), fileNode);
                    IASNode psNode =  asOffset.getContainingNode();
                    if(psNode != null && psNode instanceof IMXMLDefinitionNode)
                    {
                        def = ((IMXMLDefinitionNode)psNode).getContainedClassDefinition();
                    }
                }
                // attrData may be null here, giving offset and length of -1.
                return new MXMLDefinitionReference(def, attrData != null ? attrData.getValueStart(): -1, attrData != null ? attrData.getValueEnd()-attrData.getValueStart() : -1, MXMLDefinitionReferenceKind.LIBARY_DEFINITION);
            }
        }
        else if(attrData != null && attrData.hasValue() && (attribute.getName().compareTo("source") == 0 || attribute.getName().compareTo("destination") == 0))
        {
            // Get a project
            IProject projectResolved = CMFactoryInternal.getManager().getProjectForFile(fPath);
            if(projectResolved!= null){
                // Found a project check that the node is resolved and attr value is correct 

                IFileNode fileNode = projectResolved.findFileNodeInProject(fPath);
                // Get the definition in the library
                ASOffsetInformation asOffset = new ASOffsetInformation(getOffset(), fileNode);
                // Kinds here are the reverse of the Function branch: a dotted value becomes
                // PROPERTY_VALUE, a plain one QUALIFIED_PROPERTY_VALUE.
                return new MXMLDefinitionReference(asOffset.getDefinition(), attrData.getValueStart(), attrData.getValueEnd()-attrData.getValueStart(), attrData.getRawValue().contains(".") ? MXMLDefinitionReferenceKind.PROPERTY_VALUE : MXMLDefinitionReferenceKind.QUALIFIED_PROPERTY_VALUE);
            }
        }

        return null;
	}

	/**
	 * Get the definition at the location of the offset-information.
     * Note that you get a reference to the same definition that is owned by the project cache
     * Modifying this can seriously corrupt state, so don't.  Ever.
	 * 
	 * @return ASDefintion at offset if it exists, <code>null</code> otherwise
	 */
	public IDefinition getDefinition(IProject project)
	{
		MXMLDefinitionReference defRef = getDefinitionReference(project);

		if (defRef != null)
		{
			return defRef.getDefinition();
		}

		return null;
	}

	/**
	 * Get the tag information for a tag.
	 * 
	 * @param tag tag data
	 * @return {@link ITagInformation} for a tag, or <code>null</code> if it could not be resolved.
	 */
	private ITagInformation getTagInformation(IProject project, IMXMLDataProvider mxmlDataProvider, MXMLTagData tag)
	{
		// Lookup order is the tag index, then the core language, then the MXML 4 bridge for names
		// in the core namespace; the first non-null answer wins.
		if (tag == null)
		{
			return null;
		}

		ITagInformationIndex tagInfoIndex = (ITagInformationIndex) project.getIndex("tagInfo");
		
		// Now, look in the tag indexer to see what it knows about the tag in question.
		ITagInformation indexerInfo = tagInfoIndex.getTagInformation(tag);
		if (indexerInfo != null)
		{
			// Something was found
			return indexerInfo;
		}
		
		// Nothing was found in the index, so try the core MXML library and see if it found anything
		IMXMLCoreLanguage mxmlLanguage = mxmlDataProvider != null ? mxmlDataProvider.getCoreMXMLLanguage() : null;
		if (mxmlLanguage != null)
		{
			ITagInformation coreInfo = mxmlLanguage.getTagInformation(tag.getName(), mxmlDataProvider);
			if (coreInfo != null)
			{
				return coreInfo;
			}
		}
		
		// Finally, if the language can take language bridges directly, see if any of them
		// have information for this.
		if (mxmlLanguage instanceof IMXML4Language)
		{
		    // This is a name that doesn't match anything in the tag information index or
		    // the core language.  
		    PrefixedXMLName prefixedName = new PrefixedXMLName(tag.getName(), mxmlDataProvider.getRootTagNamespaceMap());
		    // The cast to MXML4ClassBridge assumes an MXML 4 language always comes with that
		    // bridge.
		    if (prefixedName.getXMLNamespace().compareTo(mxmlLanguage.getCoreLanguageURI()) == 0)
		    {
		    	MXML4ClassBridge bridge = (MXML4ClassBridge)mxmlDataProvider.getClassBridge();
				ITagInformation info = bridge.getDefinitionTagInformation(prefixedName);
				if(info != null)
					return info;
		    }
		}
		
		// No information found
		return indexerInfo;
	}
	
	/**
	 * Is the offset inside of a tag?
	 * 
	 * @return <code>true</code> if the tag data contains the offset, <code>false</code> otherwise
	 */
	public boolean isInsideTag()
	{
		if (fTagData != null)
		{
			return true;
		}
		
		return false;
	}
	
	
	public boolean isInsideOpenTag()
	{
		return (fTagData != null) ? fTagData.isOpenTag() : false;
	}
	
	public boolean isInsideCloseTag()
	{
		return (fTagData != null) ? fTagData.isCloseTag() : false;
	}

	public boolean isInsideAttributeList()
	{
		return (fTagData != null) ? fTagData.isOffsetInAttributeList(fOffset) : false;
	}		
	
	/**
	 * Is the offset inside of an attribute name or value?
	 * 
	 * @return <code>true</code> if the offset is inside of an attribute, <code>false</code> otherwise
	 */
	public boolean isInsideAttribute()
	{
		if (this.getTagAttributeData() != null)
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Is the offset inside of an attribute name?
	 * 
	 * @return <code>true</code> if the offset is inside of an attribute name, <code>false</code> otherwise
	 */
	public boolean isInsideAttributeName()
	{
		return (this.getTagAttributeData() != null) ? this.getTagAttributeData().isInsideName(fOffset) : false;
	}

	/**
	 * Is the offset inside of an attribute value?
	 * 
	 * @return <code>true</code> if the offset is inside of an attribute value, <code>false</code> otherwise
	 */
	public boolean isInsideAttributeValue()
	{
		return (this.getTagAttributeData() != null) ? this.getTagAttributeData().isInsideValue(fOffset) : false;
	}

    /**
     * Is the offset inside of a state name?
     * 
     * @return <code>true</code> if the offset is inside of a state name, <code>false</code> otherwise
     */
    public boolean isInsideStateName()
    {
        MXMLTagData tag = this.getTagData();
        if(tag != null && tag.isInsideStateName(fOffset) == true)
            return true;
        
        return (this.getTagAttributeData() != null) ? this.getTagAttributeData().isInsideStateName(fOffset) : false;
    }

	
	/**
	 * Get the name of the tag within which this offset resides.
	 * 
	 * @return Name of the tag if offset is inside a tag, <code>""</code> otherwise
	 */
	public String getTagName()
	{
		return (fTagData != null) ? fTagData.getName() : "";
	}	

	/**
	 * Get the name of the attribute within which this offset resides.
	 * 
	 * @return Name of the attribute if offset is inside an attribute, <code>""</code> otherwise
	 */
	public String getAttributeName()
	{
		return (this.getTagAttributeData() != null) ? this.getTagAttributeData().getName() : "";
	}	
	
	/**
	 * Get the value of the attribute (with quotes) within which its located.
	 * 
	 * @return Value of the attribute if offset is inside an attribute
	 */
	public String getAttributeValueWithQuotes()
	{
		return (this.getTagAttributeData() != null) ? this.getTagAttributeData().getValueWithQuotes() : "";
	}	

	/**
	 * Get the raw value of the attribute (no quotes or outer tags) within which this offset is located.
	 * 
	 * @return Raw value of the attribute if offset is inside an attribute
	 */
	public String getRawAttributeValue()
	{
		return (this.getTagAttributeData() != null) ? this.getTagAttributeData().getRawValue() : "";
	}	

	/**
	 * If the offset is inside of a containment tag (e.g. <foo><containmenttag /></foo>) then
	 * return the tag that contains this one.  An example is if you are inside of the attribute
	 * value of a "substates" tag inside of a "State", you would get back the "State" tag data. 
	 * 
	 * @return A containment tag surrounding the offset-containing tag, if there is one.
	 */
	public MXMLTagData getContainingTag()
	{
		if (!fIsContainingTagComputed)
		{
			// Find the offset which we contain, then get the containing tag from that.
			MXMLUnitData owningUnit = (MXMLUnitData) fData.findContainmentReferenceUnit(fOffset);
			if (owningUnit != null)
			{
				fContainingTag = (MXMLTagData) owningUnit.getContainingTag(fOffset);
			}
			
			fIsContainingTagComputed = true;
		}
		
		return fContainingTag;
	}
	
	public String getAdaptableName() 
	{
		return "item";
	}

	public IAdaptableNode[] getAdaptableChildren() 
	{
		return null;
	}

	public String[] getAdaptableAttributes() 
	{
		ArrayList<String> attributes = new ArrayList<String>();
	
		attributes.add(new String("offset"));
		attributes.add(new String("description"));
		
		if (isInsideTag())
		{
			attributes.add(new String("inTag"));
			attributes.add(new String("tagName"));
		}

		if (isInsideAttributeList())
		{
			attributes.add(new String("inAttributeList"));
		}
		
		if (isInsideAttribute())
		{
			attributes.add(new String("inAttribute"));
			attributes.add(new String("attributeName"));
		}

		if (isInsideAttributeName())
		{
			attributes.add(new String("inAttributeName"));
		}

		if (isInsideAttributeValue())
		{
			attributes.add(new String("inAttributeValue"));
		}
		
		if (getContainingTag() != null)
		{
			attributes.add(new String("container"));
		}
		
		String[] attributeArray = new String[attributes.size()];
		
		for (int i=0; i<attributes.size(); i++)
		{
			attributeArray[i] = attributes.get(i);
		}
		
		return attributeArray;
	}

	public String getAdaptableAttribute(String attribute) 
	{
		if (attribute.equals("offset"))
		{
			return String.valueOf(getOffset());
		}
		else if (attribute.equals("description"))
		{
			return String.valueOf(fDescription);
		}
		else if (attribute.equals("inTag"))
		{
			return String.valueOf(isInsideTag());
		}
		else if (attribute.equals("inAttributeList"))
		{
			return String.valueOf(isInsideAttributeList());
		}		
		else if (attribute.equals("inAttribute"))
		{
			return String.valueOf(isInsideAttribute());
		}
		else if (attribute.equals("inAttributeName"))
		{
			return String.valueOf(isInsideAttributeName());
		}
		else if (attribute.equals("inAttributeValue"))
		{
			return String.valueOf(isInsideAttributeValue());
		}
		else if (attribute.equals("tagName"))
		{
			return getTagName();
		}
		else if (attribute.equals("attributeName"))
		{
			return getAttributeName();
		}
		else if (attribute.equals("attributeValue"))
		{
			return "\"" + getRawAttributeValue() + "\"";
		}
		else if (attribute.equals("container"))
		{
			// Reads the cached field directly, so it is empty until getContainingTag has been
			// called, as getAdaptableAttributes does.
			return fContainingTag != null ? fContainingTag.getName() : "";
		}

		return null;
	}
}
