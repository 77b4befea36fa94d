package com.adobe.flexbuilder.dcrad.core;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.INamespace;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IMetaTags;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.definitions.references.INamespaceReference;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.CompletionInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import org.apache.flex.compiler.tree.as.IDynamicAccessNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.contentassist.ActionScriptCompletionProposal;
import com.adobe.flexide.as.core.contentassist.ProposalSet;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLActionScriptCompletionProcessor;

import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Property;
import fiber.core.api.type.Type;
import fiber.core.impl.type.CollectionTypeImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * The DCRAD content assist processor for MXML documents. This is used to
 * present the properties of a service operation's lastResult or a component's
 * selectedItem.
 */
public class DCRADContentAssistProcessor extends
        MXMLActionScriptCompletionProcessor
{

    public DCRADContentAssistProcessor()
    {
    }

    /**
     * Override to fall back to the DCRAD proposals when the default
     * processor returns none.
     */
    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,
            int offset)
    {
        // DCRAD proposals are computed here only when the default processor found nothing.
        Object[] result = super.computeCompletionProposals(viewer, offset);
        if (result == null || result.length == 0)
        {
            // Parsing the code model must hold the shared code-model lock.
            synchronized (CMFactory.getLockObject())
            {
                try
                {
                    // The offset is stored for the helpers and must be reset even if proposal
                    // building fails.
                    setOffset(offset);
                    result = getProposals(viewer, offset, -1);
                }
                finally
                {
                    resetOffset();
                }
            }
        }
        return (ICompletionProposal[]) result;
    }

    /**
     * Override to contribute to the default set of proposals.
     * 
     * @see MXMLActionScriptCompletionProcessor#createProposalsFromDefinitions
     * @return default proposals contributed with DCD proposals.
     */
    @Override
    protected ProposalSet<IFlexCompletionProposal> createProposalsFromDefinitions(
            IDefinition[] members, int replacementOffset,
            CompletionInformation completionInfo, boolean doAddImport,
            boolean showNameOnly)
    {
        ProposalSet<IFlexCompletionProposal> defaultProposals = super
                .createProposalsFromDefinitions(members, replacementOffset,
                        completionInfo, doAddImport, showNameOnly);
        // getOffset() is valid only while the offset set in computeCompletionProposals is in
        // effect.
        IFlexCompletionProposal[] proposals = getProposals(getTextViewer(),
                getOffset(), replacementOffset);
        if(proposals!= null && proposals.length > 0)
        {
            if(defaultProposals == null)
            {
                // Creates an empty set so DCRAD proposals still show when the default processor
                // gave none.
                defaultProposals = new ProposalSet<IFlexCompletionProposal>("", null, null);
            }
            for(int i=0; i< proposals.length; i++)
            {
                defaultProposals.add(proposals[i]);
            }
            return defaultProposals;
        } 
        return defaultProposals;
    }

    /**
     * Get the proposals for properties to display.
     * 
     * @return IFlexCompletionProposal[]
     */
    @SuppressWarnings("unchecked") //$NON-NLS-1$
    private IFlexCompletionProposal[] getProposals(ITextViewer viewer,
            int offset, int replacementOffset)
    {
        org.apache.flex.compiler.tree.as.IASNode node;
        IBinaryOperatorNode expNode = null;
        IDataType entity = null;
        IFlexServiceOperation operation = null;
        IExpressionNode left;
        IExpressionNode right;
        String propertyName;
        String componentID;
        MXMLDocument document = null;
        List<Pair<String,Boolean>> propList;

        if (viewer.getDocument() instanceof MXMLDocument)
        {
            document = (MXMLDocument) viewer.getDocument();
            // Cannot be true after the instanceof check; the branch only returns early.
            if(document == null)
            {
            	return null;
            }
        }
        else
        {
        	return null;
        }

        try
        {
        	// we need to confirm here whether the previously entered character was a dot . - since we don't want to show auto-magic properties when .. is typed in AS code.
        	boolean previousCharIsDot = (document.getChar(offset - 1) == '.');
        	// Typing ".." gives no proposals. At offset 0 or 1 getChar throws, and the catch below
        	// returns null.
        	if(previousCharIsDot && (document.getChar(offset - 2) == '.'))
        	{
        		return null;
        	}
        	
            ASOffsetInformation offsetInfo = document.getOffsetInformation(offset, offset);
            node = offsetInfo.getContainingNode();
            // The cursor is usually on the identifier; its parent is the dot expression to walk.
            if (node instanceof IIdentifierNode)
            {  
                node = node.getParent();
            }
            
            if (node == null)
            {
                return null;
            }
            
            if (node instanceof IBinaryOperatorNode)
            {
                expNode = (IBinaryOperatorNode) node;
            }
            
            if (expNode == null)
                return null;
           
            left = expNode.getLeftOperandNode();
            right = expNode.getRightOperandNode();
            
            // an array index left expression is replaced by its array node and remembered as an array access.
            boolean isArrayExpr = false;
            // For "a[0].b" the left side becomes "a", and the index is recorded as an array access
            // on it.
            if(left instanceof IDynamicAccessNode)
            {
            	isArrayExpr = true;
            	left = ((IDynamicAccessNode)left).getLeftOperandNode();
            }
            
            if (left ==  null || right == null)
            {
                return null;
            }
            
            propList = new ArrayList<Pair<String,Boolean>>();
            String name = null;
            
            // while typing the last element of a chain, we don't want to show the incorrect output.
            // if the last character is not a dot and its part of an expression ending with that property.
            if((right instanceof IIdentifierNode) && !previousCharIsDot)
            {
                name =  ((IIdentifierNode)right).getName();
                if(name != null && name.length() > 0)
                    propList.add(new Pair<String, Boolean>(name, false));
            }
            
            // Walks left through a chain such as "svc.lastResult.a.b", collecting names from the
            // right end inward, so propList runs from the last property to the first.
            while((!(left instanceof IIdentifierNode)) 
            		&& (left instanceof IBinaryOperatorNode) 
            		&& (right instanceof IIdentifierNode))
            {
            	// whether the property named on the right of the new expression was indexed as an array.
            	boolean isArray = isArrayExpr;
            	if(left instanceof IBinaryOperatorNode)
            	{
            		expNode = (IBinaryOperatorNode)left;
            	}
            	
            	left = expNode.getLeftOperandNode();
            	isArrayExpr = false;
                if(left instanceof IDynamicAccessNode)
                {
                	isArrayExpr = true;
                	left = ((IDynamicAccessNode)left).getLeftOperandNode();
                }
            
                right = expNode.getRightOperandNode();
                if(left == null || right == null)
                {
                    return null;
                }
                if(right instanceof IIdentifierNode)
                {
                    name =  ((IIdentifierNode)right).getName();
                    if(name != null && name.length() > 0)
                        propList.add(new Pair<String, Boolean>(name, isArray));
                }
            }
            
            // The chain must end in a bare component id followed by a property name, such as
            // "svc.lastResult".
            if (!(left instanceof IIdentifierNode) 
            		|| !(expNode.getRightOperandNode() instanceof IIdentifierNode))
            {
            	return null;
            }
            
            propertyName = ((IIdentifierNode)expNode.getRightOperandNode()).getName();
            componentID = ((IIdentifierNode)left).getName();
            
            boolean isLastResult = propertyName.equals("lastResult");
            boolean isSelectedItem = propertyName.equals("selectedItem");
            IComponentInstance component = null;
            
            if(isLastResult)
            {
                // For lastResult the entity is the return type of the operation bound to the
                // component id.
                operation = DCRADUtility.getOperationForResponder(componentID, document, null);
                if(operation == null)
                {
                    return null;
                }
                
                entity = operation.getReturnType();
            }
            else if(isSelectedItem)
            {
                IMXMLItem item = DCRADUtility.getItemByName(document.getStatefulModel(), componentID, null);
                if(item instanceof IComponentInstance)
                {
                	component = (IComponentInstance) item;
                	ITagAttribute dataProviderInfo = null;
                	synchronized(CMFactory.getLockObject())
                	{
                		dataProviderInfo = component.getPropertyInfo("dataProvider");
                	}
                	
                	if(dataProviderInfo != null)
                	{
                		Pair<IDataType,String> entityPair = DCRADUtility.getEntityForComponent(component, "dataProvider");
                		// A null right part means the pair names an entity rather than a property
                		// path; only that case is used.
                		if((entityPair != null) && (entityPair.getLeft() != null) && (entityPair.getRight() == null))
                		{
                			// this specifies that we have the entity which could be a list property defined as say: [ResultElement] public var prop : Array; 
                			entity = entityPair.getLeft();                			
                		}
                	}
                }
            }
            else
            {
                return null;
            }
            
            // The last entry is the property right after lastResult or selectedItem; its flag
            // tells whether that first access was indexed.
            isArrayExpr = propList.get(propList.size() - 1).getRight().booleanValue();
            
            // if the entity is simple data type then don't do anything special for proposals.
            if(entity == null || entity instanceof ISimpleType || (isLastResult && !isArrayExpr && operation.getReturnTypeInfo().getIsArray()))
            {
                return null;
            }
            
            // The last entry is dropped, and so is the whole list when it holds one name, which
            // leaves only the names still to resolve or filter.
            if(propList.size() > 1)
            {
                propList.remove(propList.size() - 1);
            }
            else
            {
                propList = null;
            }
            
            // -1 means the caller supplied no replacement offset, so it is taken from the
            // completion info.
            if(replacementOffset == -1)
            {
                CompletionInformation assistInfo = offsetInfo.getCompletionInfo((IDocumentSpecification)viewer.getDocument());
                replacementOffset = assistInfo.getReplacementOffset();
            }
            
            // The cast assumes a non-simple entity is an IComplexType; any other type throws and
            // is caught below.
            IFlexCompletionProposal proposals[] =  getProposalsForProperties(((IComplexType)entity).getDataAndDerivedProperties(), propList, offset, replacementOffset, previousCharIsDot);
            if(proposals != null && proposals.length > 0)
            {
                return proposals;
            }           
        }
        catch (Exception e)
        {
        	// the exceptions could be related to ArrayIndexOutOfBound etc.
            DCRADPlugin.log(e.getLocalizedMessage(), e);
            return null;
        } 
        return null;
    }
    
    /**
     * This method returns the proposals for DCD properties via the filtered proposals. 
     */
    private IFlexCompletionProposal[] getProposalsForProperties(Collection<Property> properties, List<Pair<String,Boolean>> propList, int offset, int replacementOffset, boolean previousCharIsDot)
    {    	
    	Collection<Property> dataProperties = properties;
    	IFlexCompletionProposal proposals[] = null;

    	// for autoproposals where a '.' is just typed, only then we show all properties, otherwise we filter.
    	if(previousCharIsDot && (propList == null || propList.size() == 0))
    	{
    		// show all the data properties 
    		return createProposals(dataProperties, offset, replacementOffset);
    	}
    	else
    	{
    		if(propList == null || propList.size() == 0)
    		{
    			return null;
    		}
    		
    		String remainingValue = null;
    		// Without a fresh dot, the first entry, the innermost name, is the prefix being typed
    		// and is not resolved.
    		if(!previousCharIsDot)
    		{
    			remainingValue = propList.get(0).getLeft();
    			if(propList.size() == 1)
    			{
    				// directly filter the data properties.
    				return createFilteredProposals(dataProperties, remainingValue, offset, replacementOffset);
    			}
    			else
    			{
    				// Removes the prefix so the rest is only the path to resolve.
    				propList.remove(0);                					
    			}
    		}
    		
    		// we have to iterate on the property hierarchy.
    		Entity propertyEntity = getEntity(dataProperties, propList, propList.size() - 1);
    		
			if(previousCharIsDot)
			{
				// After a fresh dot nothing has been typed to replace, so proposals are inserted
				// at the cursor.
				replacementOffset = offset;
			}
    		
    		if(propertyEntity != null)
    		{
    			// show proposals for the properties of propertyEntity.
    			dataProperties = getAllProperties(propertyEntity);
    			if(remainingValue == null)
    			{
    				return createProposals(dataProperties, offset, replacementOffset);
    			}
    			else
    			{
    				// filter on this data properties.
    				return createFilteredProposals(dataProperties, remainingValue, offset, replacementOffset);
    			}
    		}
    		
    		// no property entity found at this point.
    		return proposals;
    	}
    }

	/**
	 * Returns a collection of data as well as derived properties. 
	 */
    private Collection<Property> getAllProperties(Entity entity)
    {
    	Collection<Property> dataProperties = new LinkedList<Property>();
    	dataProperties.addAll(entity.getDataProperties());
    	dataProperties.addAll(entity.getDerivedProperties());
    	return dataProperties;
    }

    /**
     * create the proposals for the properties by filtering as per remainingValue.
     */
	private IFlexCompletionProposal[] createFilteredProposals(Collection<Property> dataProperties, String remainingValue, int offset, int replacementOffset)
	{
		Collection<Property> filteredProperties = new ArrayList<Property>();
		for(Property property: dataProperties)
		{
			// Case-insensitive prefix match: "na" matches "Name" and "nationality".
			if(property.getName().toLowerCase().startsWith(remainingValue.toLowerCase()))
			{
				filteredProperties.add(property);
			}
		}
		if(filteredProperties.size() > 0)
		{
			return createProposals(filteredProperties, offset, replacementOffset);
		}
		
		// Returns null rather than an empty array when nothing matches.
		return null;
	}
    
    /**
     * make a recursive traverse on the fiber Entity hierarchy in order to obtain the last entity specified in the list of names (each a pair of name and isArray).
     */
    private Entity getEntity(Collection<? extends Property> properties, List<Pair<String,Boolean>> propList, int i)
    {
    	Entity entity = null;
    	for(Property property: properties)
    	{
    		// Resolves propList from index i down to 0. If several properties share the name, the
    		// last match wins. A non-matching type ends the search with null.
    		if(property.getName().equals(propList.get(i).getLeft()))
    		{
    			Type type = property.getType();
            	boolean isArray = propList.get(i).getRight().booleanValue();
            	if(!isArray && type.isEntity() && (type instanceof Entity))
            	{
            		if(i == 0)
            		{
            			entity = (Entity)type;
            		}
            		else
            		{
                		entity = getEntity(getAllProperties((Entity)type), propList, i - 1);
            		}
            	}
            	else if(isArray && type.isCollectionType() && (type instanceof CollectionTypeImpl))
            	{
            		// An indexed access continues with the collection's element entity, so
            		// "items[0]." offers the properties of each item.
            		Type collectionType = ((CollectionTypeImpl) type).getElementType();
            		if(collectionType.isEntity() && (collectionType instanceof Entity))
            		{
                		if(i == 0)
                		{
                			entity = (Entity)(collectionType);
                		}
                		else
                		{
                			entity = getEntity(getAllProperties((Entity)collectionType), propList, i - 1);
                		}
            		}
            	}
            	else
            	{
            		entity = null;
            		break;
            	}
    		}
    	}
    	return entity;
    }
    
    /**
     * Create the proposals for properties list that is passed to this method.
     */
	private IFlexCompletionProposal[] createProposals(Collection<Property> dataProperties, int offset, int replacementOffset) {
		// The array is sized from the collection and filled in iteration order, so the collection
		// must not change during the loop.
		ActionScriptCompletionProposal proposals[] = new ActionScriptCompletionProposal[dataProperties.size()];
		int i = 0;
		for(Property property: dataProperties)
		{
			String propertyName = property.getName();
			proposals[i] = new ActionScriptCompletionProposal(
			            new ValueObjectDefinition(propertyName),
			            propertyName,
			            propertyName,
			            FlexImageDatabase.get("fieldPublic"),
			            ASType.MEMBER_VARIABLE);
			// Moves each proposal to the replacement offset so the text typed so far is replaced.
			adaptProposalForDisplay(proposals[i], replacementOffset);
			i++;
		}
		return proposals;
	}

    /**
     * Utility class - our IDefinition needed for IASCompletionProposal
     * creation. Creates a minimal IDefinition so that we can create proposals
     * for Fiber data properties.
     */
    private class ValueObjectDefinition implements IDefinition
    {
        /**
         * Only the name is meaningful; every other member returns a neutral default.
         */
        private String propertyName;

        public ValueObjectDefinition(String propertyName)
        {
            this.propertyName = propertyName;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return null
         */
        public String getContainingFilePath()
        {
            return null;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return null
         */
        public String getContainingSourceFilePath()
        {
            return null;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return null
         */
        public IMetaTags getMetaTags()
        {
            return null;
        }

        /**
         * Implementation of this interface.
         * 
         * @return String the property name.
         */
        public String getName()
        {
            return propertyName;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return 0
         */
        public int getNameEnd()
        {
            return 0;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return 0
         */
        public int getNameStart()
        {
            return 0;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return null
         */
        public String getNamespace()
        {
            return null;
        }

        /**
         * Implementation of this interface.
         * 
         * @return String empty String.
         */
        public String getPackageName()
        {
            return ""; //$NON-NLS-1$
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return null
         */
        public String getQualifiedName()
        {
            return null;
        }

        /**
         * Implementation of this interface.
         * 
         * @return String the property name.
         */
        public String getShortName()
        {
            return propertyName;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return false
         */
        public boolean hasModifier(ASModifier modifier)
        {
            return false;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return false
         */
        public boolean hasModifier(String modifierName)
        {
            return false;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return false
         */
        public boolean hasNamespace(String namespace)
        {
            return false;
        }

        /**
         * Implementation of this interface.
         * 
         * @return true 
         */
        public boolean isImplicit()
        {
            return true;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return null
         */
        public INamespace resolveNamespace()
        {
            return null;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return null
         */
        public Object getAdapter(Class adapter)
        {
            return null;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return false
         */
        public boolean contains(int offset)
        {
            return false;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return null
         */
        public IDefinition getAncestorOfType(Class<? extends IDefinition> ancestorType)
        {
            return null;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return null
         */
        public IASNode getChild(int i)
        {
            return null;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return 0
         */
        public int getChildCount()
        {
            return 0;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return null
         */
        public IASNode[] getChildren()
        {
            return null;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return null
         */
        public IASNode getContainingNode(int offset)
        {
            return null;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return null
         */
        public org.apache.flex.compiler.scopes.IASScope getContainingScope()
        {
            return null;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return 0
         */
        public int getEnd()
        {
            return 0;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return null
         */
        public IDefinition getParent()
        {
            return null;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return 0
         */
        public int getSpanningStart()
        {
            return 0;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return 0
         */
        public int getStart()
        {
            return 0;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return null
         */
        public IASNode getSucceedingNode(int offset)
        {
            return null;
        }

        /**
         * Implementation of this interface is empty.
         * 
         * @return false
         */
        public boolean isTerminal()
        {
            return false;
        }

        /*
         * The members below come from the compiler's definition interface. Only the name is
         * meaningful (getBaseName); every other member returns a neutral default.
         */

        public String getSourcePath()
        {
            return null;
        }

        public int getLine()
        {
            return 0;
        }

        public int getColumn()
        {
            return 0;
        }

        public int getAbsoluteStart()
        {
            return 0;
        }

        public int getAbsoluteEnd()
        {
            return 0;
        }

        public String getBaseName()
        {
            return propertyName;
        }

        public int getNameLine()
        {
            return 0;
        }

        public int getNameColumn()
        {
            return 0;
        }

        public String getContainingSourceFilePath(ICompilerProject project)
        {
            return null;
        }

        public boolean isDynamic()
        {
            return false;
        }

        public boolean isFinal()
        {
            return false;
        }

        public boolean isNative()
        {
            return false;
        }

        public boolean isOverride()
        {
            return false;
        }

        public boolean isStatic()
        {
            return false;
        }

        public org.apache.flex.compiler.common.ModifiersSet getModifiers()
        {
            return null;
        }

        public boolean hasNamespace(INamespaceReference namespace, ICompilerProject project)
        {
            return false;
        }

        public INamespaceReference getNamespaceReference()
        {
            return null;
        }

        public org.apache.flex.compiler.definitions.INamespaceDefinition resolveNamespace(ICompilerProject project)
        {
            return null;
        }

        public boolean isPublic()
        {
            return false;
        }

        public boolean isPrivate()
        {
            return false;
        }

        public boolean isProtected()
        {
            return false;
        }

        public boolean isInternal()
        {
            return false;
        }

        public org.apache.flex.compiler.definitions.references.IReference getTypeReference()
        {
            return null;
        }

        public org.apache.flex.compiler.definitions.ITypeDefinition resolveType(ICompilerProject project)
        {
            return null;
        }

        public String getTypeAsDisplayString()
        {
            return null;
        }

        public IMetaTag[] getMetaTagsByName(String name)
        {
            return new IMetaTag[0];
        }

        public IMetaTag[] getAllMetaTags()
        {
            return new IMetaTag[0];
        }

        public boolean hasMetaTagByName(String name)
        {
            return false;
        }

        public IMetaTag getMetaTagByName(String name)
        {
            return null;
        }

        public org.apache.flex.compiler.tree.as.IDefinitionNode getNode()
        {
            return null;
        }

        public boolean isBindable()
        {
            return false;
        }

        public List<String> getBindableEventNames()
        {
            return new ArrayList<String>();
        }

        public boolean isBindableStyle()
        {
            return false;
        }

        public boolean isContingent()
        {
            return false;
        }

        public boolean isGeneratedEmbedClass()
        {
            return false;
        }

        public boolean isContingentNeeded(ICompilerProject project)
        {
            return false;
        }

        public boolean isDeprecated()
        {
            return false;
        }

        public org.apache.flex.compiler.definitions.metadata.IDeprecationInfo getDeprecationInfo()
        {
            return null;
        }

        public boolean isInProject(ICompilerProject project)
        {
            return false;
        }
    }
}
