/*
 * Keeps a snapshot of one ActionScript compiler definition and the spot where it was referenced,
 * so that it can be passed around and acted on later. The public constructor copies the location,
 * names, evaluation type and defining type out of the definition right away, and keeps a
 * definition link. That link is resolved again, under the code model lock from CMFactory, only
 * when a signature, image, ASDoc comment or help resource is asked for. Reference data starts at
 * -1/null and is filled in afterwards by one of the two setReferenceInformation overloads.
 * openInEditor uses the stored name range or shows a no-source dialog, and getAdapter hands out
 * the help resource built from the resolved link.
 */
package com.adobe.flexide.as.core.lookup;

import org.apache.flex.compiler.tree.metadata.IMetaTagNode;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexbuilder.codemodel.asdoc.IASDocConstants;
import com.adobe.flexbuilder.codemodel.asdoc.ICommentTag;
import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import org.apache.flex.compiler.definitions.IDocumentableDefinition;
import com.adobe.flexbuilder.codemodel.asdoc.ITagValue;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IAppliedVectorDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.common.RecursionGuard;
import com.adobe.flexbuilder.codemodel.project.IProject;
import org.apache.flex.compiler.definitions.IEffectDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.help.ActionScriptHelpResource;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.Messages;

import java.text.MessageFormat;

import org.apache.flex.compiler.projects.ICompilerProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;

/**
 * The ASDefinition class is a value object representing ActionScript definition. It is a lightweight object
 * and should not require any lookups to pass the ASDefinition from one thread to another.
 */
public class ASDefinition implements IAdaptable
{
	// The actual definition info for the object
	protected String fDefinitionActualPath = null;
	/**
	 * Path of the source file as resolved through the definition's compiler project; openInEditor
	 * and getProject use it, while the actual path is only used for messages and help resources.
	 */
	protected String fDefinitionSourcePath = null;
	/**
	 * Offset and length keep -1 when unknown; isImplicit treats either one still being -1 as
	 * having no navigable source.
	 */
	protected int fDefinitionOffset = -1;
	protected int fDefinitionLength = -1;
	protected String fDefinitionShortName = null;
	
	// Values that originate from CodeModel objects will always be duplicated
	protected String fDefinitionQualifiedName;
	/**
	 * Reference range in the referencing file; the public constructor sets both to -1 until a
	 * setReferenceInformation overload runs.
	 */
	protected int fReferenceOffset;
	protected int fReferenceLength;
	/**
	 * Qualified name of the type the definition evaluates to, or an empty string when
	 * computeEvaluationType cannot produce one.
	 */
	protected String fEvaluationType;
	protected String fDefiningTypeName;
	protected String fContainingType;
	/**
	 * Hash code of the wrapped compiler definition at construction time; equals compares it first.
	 */
	protected int fHash;
	protected ASType fDefinitionType;
	/**
	 * Link back to the live definition; every method that resolves it does so inside the CMFactory
	 * lock, and a null link makes those methods fall back or return null.
	 */
	protected IDefinitionLink fDefinitionLink;
	
	
	// All of the public getters do not get
	// the actual object data and thus require no SYNC
	public String getDefinitionActualPath()
    {
        return fDefinitionActualPath;
    }

    public String getDefinitionSourcePath()
    {
        return fDefinitionSourcePath;
    }

    public int getDefinitionOffset()
    {
        return fDefinitionOffset;
    }

    public int getDefinitionLength()
    {
    	return fDefinitionLength;
    }

    public String getDefinitionShortName()
    {
        return fDefinitionShortName;
    }

    public String getDefinitionQualifiedName()
    {
        return fDefinitionQualifiedName;
    }

    public int getReferenceOffset()
    {
        return fReferenceOffset;
    }

    public int getReferenceLength()
    {
        return fReferenceLength;
    }

    public String getEvaluationType()
    {
        return fEvaluationType;
    }
    
    /**
     * Builds the display signature from the resolved definition when a link exists, and otherwise
     * returns just the stored qualified name.
     */
    public String getSignature()
    {
        if (fDefinitionLink != null)
        {
        	// Resolving the link and reading definition data both touch shared code model state,
        	// so they stay inside the lock.
        	synchronized (CMFactory.getLockObject())
    		{
	        	return ASDefinitionLabelProvider.getDefinitionSignature(fDefinitionLink.resolveLink());
    		}
        }
        else
        {
            return fDefinitionQualifiedName;
        }
    }

    /**
     * Returns null when there is no link; otherwise the label provider picks the icon for the
     * resolved definition.
     */
    public ImageDescriptor getImageDescriptor()
    {
    	if (fDefinitionLink != null)
        {
    		synchronized (CMFactory.getLockObject())
    		{
				return ASDefinitionLabelProvider.getImageDescriptorForDefinition(fDefinitionLink.resolveLink());
    		}
        }
    	else
    	{
    		return null;
    	}
    }
    
    /**
     * Starting at the class that encloses the member, walks up the base classes and returns the
     * first class whose immediate member of the same base name has an explicit ASDoc comment.
     * Example: foo is declared in C extends B extends A and documented only in B, so C's foo has
     * no explicit comment, the walk climbs to B, finds B's documented foo and returns B. It
     * returns null when the enclosing type is not a class, when the chain ends, or when a loop is
     * met.
     */
    private IDefinition getASDocClass(IDefinition link)
    {
		// Try to find the class that best corresponds to the method defined in this type
		IDefinition type = link.getAncestorOfType(ITypeDefinition.class);
		
		// Interface members and members without an enclosing type get no documenting class, which
		// makes the caller fall back to a package-level link.
		if (!(type instanceof IClassDefinition))
		{
			return null;
		}
		
	    // Once we reach a class from this function,
		// go up the hierarchy looking for whichever explicitly documents it
		IDefinition definition = MemberedDefinitionUtils.getMemberByName(((IClassDefinition)type), CodeModelSupport.findCompilerProjectForDefinition(((IClassDefinition)type)), link.getBaseName(),
				   				  new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.ALL,
				   						  				 ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
				   						  				 ASDefinitionFilter.AccessValue.ALL, type));
	    // Guards against cyclic base-class chains, which would otherwise make the climb loop
	    // forever.
	    RecursionGuard recursionGuard = new RecursionGuard();
	    
		while (type instanceof IClassDefinition)
		{		
			// If we found this guy and he was documented, return him
			if (definition != null && ((IDocumentableDefinition) definition).hasExplicitComment())
			{
				// Found one, return it
				return type;
			}
			
			// Climb the class hierarchy
			IClassDefinition tempBaseClass = ((IClassDefinition)type).resolveBaseClass(CodeModelSupport.findCompilerProjectForDefinition(((IClassDefinition)type))); 
			
			// Reaching the root of the hierarchy without a documented match, or meeting a repeat,
			// ends the search with null.
			if (tempBaseClass == null || recursionGuard.isLoop(tempBaseClass))
			{
				return null;
			}

			// This is indiscriminate...it will get us someone that matches the name of the method
			definition = MemberedDefinitionUtils.getMemberByName(tempBaseClass, CodeModelSupport.findCompilerProjectForDefinition(tempBaseClass), link.getBaseName(),
									   new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.ALL,
											 				  ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
											 				  ASDefinitionFilter.AccessValue.ALL, 
											 				  type));
		
			// Move to the base
			type = tempBaseClass;
		}
		
		return null;
    }
    
    /**
     * @return an ActionScriptHelpResource for the definition represented by this ASDefinition.  If none exists null should be returned.
     */
    protected ActionScriptHelpResource getHelpResource()
    {
        // Classifies the resolved definition as a package, type, function, variable or metadata
        // tag, and builds the matching help resource with an anchor-like name string; any other
        // kind, or a missing link, gives null.
        if (fDefinitionLink != null)
        {
        	synchronized (CMFactory.getLockObject())
    		{
	        	IDefinition link = fDefinitionLink.resolveLink();
	        	
	        	// A named package links to its own qualified name; the empty default package has a
	        	// dedicated shared resource.
	        	if (link instanceof IPackageDefinition)
	        	{
	        		String qualifiedName = ((IPackageDefinition) link).getQualifiedName();
	        		
	        		if (qualifiedName != null && qualifiedName.length() > 0)
	        		{
	        			return new ActionScriptHelpResource(link.getQualifiedName(), qualifiedName, getDefinitionActualPath());
	        		}
	        		else
	        		{
	        			// Use the default package's ASDoc
	        			return ActionScriptHelpResource.getDefaultPackageResource();
	        		}
	            }
	        	else if (link instanceof ITypeDefinition)
	        	{
	        		// Types link through makeITypeURL, so Vector instantiations point at the
	        		// Vector page.
	        		return new ActionScriptHelpResource(link.getQualifiedName(), makeITypeURL((ITypeDefinition)link), getDefinitionActualPath());
	        	}
	        	else if (link instanceof IFunctionDefinition)
	        	{
	        		IFunctionDefinition function = (IFunctionDefinition) link;
	        		
	        		// Class and interface members link to the member on the page of the class that
	        		// documents it; when none is found the break drops through to the
	        		// package-level link below. Classifications other than the three listed return
	        		// null.
	        		switch (function.getFunctionClassification())
	        		{
	        			case CLASS_MEMBER:
	        			case INTERFACE_MEMBER:
	        				{
	        					// Check to see if the method is actually
	        					// categorized in the class that we think it is.
	        					// Start our search from the the class that we think it is
	        					IDefinition type = getASDocClass(link);
	            				
	        					if (type instanceof ITypeDefinition)
	        					{
	        						ITypeDefinition itype = ((ITypeDefinition)type);	        						
	        						
	        						return new ActionScriptHelpResource(makeLabelForMember(itype, link), itype.getPackageName(),
	        								itype.getBaseName(), link.getBaseName(), getDefinitionActualPath());
	        					}
	        				}
	        				break;
	        				
	        			case PACKAGE_MEMBER:
	        				// Just a function at the package level
	        				break;
	        				
	        			default:
	        				return null;
	        		}
        			
    				// Example: function bar in package a.b gives "a.b_bar"; in the default package
    				// it gives "globalOperation_bar".
    				return new ActionScriptHelpResource(link.getQualifiedName(),
    						makePackageLevelURL("globalOperation", link), getDefinitionActualPath()); //$NON-NLS-1$
	        	}
	        	else if (link instanceof IVariableDefinition)
	        	{
	        		// Unlike functions, class-member variables skip the hierarchy search and
	        		// always link to the directly enclosing type.
	        		switch (((IVariableDefinition)link).getVariableClassification())
	        		{
	        			case CLASS_MEMBER:
	        				{
	        					// Figure out what class we were part of
	        					IDefinition type = link.getAncestorOfType(ITypeDefinition.class);
	        					
	        					if (type instanceof ITypeDefinition)
	        					{
	        						ITypeDefinition itype = ((ITypeDefinition)type);		
	        						
	        						return new ActionScriptHelpResource(makeLabelForMember(itype, link), itype.getPackageName(),
	        								itype.getBaseName(), link.getBaseName(), getDefinitionActualPath());
	        					}
	        				}
	        				break;
	        				
	        			case PACKAGE_MEMBER:
	        				// Just a variable at the package level
	        				break;
	        				
	        			default:
	        				return null;
	        		}
	        		
	        		// Example: a package-level variable v in the default package gives
	        		// "globalValue_v", and in package a.b it gives "a.b_v".
	        		return new ActionScriptHelpResource(link.getQualifiedName(),
	        				makePackageLevelURL("globalValue", link), getDefinitionActualPath()); //$NON-NLS-1$
	        	}
	        	else if (link instanceof IMetaTag) // It's an event, style, or effect
	        	{
	    	    	// Metadata is only linked when it decorates a type; any other decorated
	    	    	// definition falls through to the null at the end.
	    	    	IDefinition type = ((IMetaTag)link).getDecoratedDefinition();
	    	    	
	    	    	if (type instanceof ITypeDefinition)
	    	    	{
	        			// Metadata is only documented in the URL
	        			String shortName = ""; //$NON-NLS-1$
	        			    			    	    	        		
	        			// Styles and effects use the tag name, an underscore, then the base name,
	        			// for example tagName_color for a style named color.
	        			if (link instanceof IEffectDefinition || link instanceof IStyleDefinition)
	        			{
	        				// We're a style or effect
	        				shortName = ((IMetaTag)link).getTagName() + "_" + link.getBaseName(); //$NON-NLS-1$
	        			}
	        			else if (link instanceof IEventDefinition)
	        			{
	        				// We're an event!
				    		if (link instanceof IDocumentableDefinition) 
	        	        	{
				    			// Events need the eventType value from their ASDoc comment;
				    			// without it there is nothing to build the anchor from.
				    			IDefinitionComment comment = ASDocUtils.getCommentForDefinition(CodeModelSupport.findCompilerProjectForDefinition(((IDocumentableDefinition) link)), ((IDocumentableDefinition) link));
				    			
				    			if (comment != null)
				    			{
    				            	ICommentTag eventTypeTag = comment.getTagByName(IASDocConstants.EVENT_TYPE);
    				            	if (eventTypeTag != null)
    				            	{
    				            		ITagValue eventTypeTagValue = eventTypeTag.getValue();
    				            		if (eventTypeTagValue != null)
    				            		{
    				            			String stringValue = eventTypeTagValue.getValue();
    				            			
    				            			// If we're not blank..
    				            			if (stringValue != null && stringValue.length() > 0)
    				            			{
    				            				// Example: eventType value X.CHANGE and base name
    				            				// change give X.CHANGE_change once the base name is
    				            				// appended below.
    				            				shortName = stringValue + "_"; //$NON-NLS-1$
    				            			}
    				            		}
    				            	}
				    			}
	        	        	}
				    		
				    		// An event whose comment has no usable eventType returns null instead
				    		// of a half-built anchor.
				    		if (shortName.length() == 0)
				    		{
				    			// We're an event with no type info!
				    			return null;
				    		}
				    		
				    		// Append the short name for link
				    		shortName += link.getBaseName();
	        			}
	        			
	        			// Link to the member within the decorated type's page
	        			ITypeDefinition itype = ((ITypeDefinition)type);

	    				// Metadata tags that are none of effect, style or event reach this point
	    				// with an empty member name.
	    				return new ActionScriptHelpResource(makeLabelForMember(itype, link),
	    						itype.getPackageName(), itype.getBaseName(), shortName, getDefinitionActualPath());
	    	    	}
	        	}
	        	
	        	// Nothing to link to
	            return null;
        	}
        }
        
    	// No definition link
        return null;
    }

	/**
	 * Turns a type's qualified name into its help page name by replacing only the last dot with an
	 * underscore. Example: mx.controls.Button becomes mx.controls_Button, and a default-package
	 * Object becomes globalClassifier_Object.
	 */
	private String makeITypeURL(ITypeDefinition type) 
    {
    	String qualifiedName = type.getQualifiedName();
    	
    	// Applied vector types are named after the generic Vector constant before the dot rule is
    	// applied.
    	if (type instanceof IAppliedVectorDefinition)
    	{
    		// Typed classes are documented under Vector
    		qualifiedName = ITypeConstants.Vector;
    	}
    	
    	// Replace the last dot of the qualified name with an underscore
    	int lastDot = qualifiedName.lastIndexOf('.');
    	
    	if (lastDot != -1)
    	{
        	StringBuffer mutableQualifiedName = new StringBuffer(qualifiedName);
	    	mutableQualifiedName.setCharAt(lastDot, '_');// Set the last . to _
	    	
	    	qualifiedName = mutableQualifiedName.toString();
    	}
    	else
    	{
    		// Handle default package use
    		qualifiedName = MessageFormat.format("globalClassifier_{0}", qualifiedName); //$NON-NLS-1$
    	}
    	
    	return qualifiedName;
	}

	/**
	 * Joins the package name and the base name with an underscore, using the prefix in place of an
	 * empty package name.
	 */
	private String makePackageLevelURL(String prefix, IDefinition definition)
    {
    	String packageName = definition.getPackageName();
		
		if (packageName.equals("")) //$NON-NLS-1$
		{
			packageName = prefix;
		}
		
    	return packageName + '_' + definition.getBaseName();
    }

	/**
	 * Builds the help label as base name followed by the qualified member name in parentheses; for
	 * parent a.B and member foo the result is "foo (a.B.foo)".
	 */
	private String makeLabelForMember(ITypeDefinition parent, IDefinition member)
	{
		return member.getBaseName() + " (" + parent.getQualifiedName() + //$NON-NLS-1$
			"." + member.getBaseName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
    public IDefinitionLink getDefinitionLink()
    {
        return fDefinitionLink;
    }

    public String getDefiningType()
    {
        return fDefiningTypeName;
    }

    public String getContainingType()
    {
        return fContainingType;
    }

    /**
     * Returns the ASDoc comment of the resolved definition, or null when there is no link or the
     * definition is not documentable.
     */
    public IDefinitionComment getComment()
    {
        if (fDefinitionLink != null)
        {
        	synchronized (CMFactory.getLockObject())
    		{
            	IDefinition link = fDefinitionLink.resolveLink();
            	if (link instanceof IDocumentableDefinition)
            	{
                	return ASDocUtils.getCommentForDefinition(CodeModelSupport.findCompilerProjectForDefinition(((IDocumentableDefinition)link)), ((IDocumentableDefinition)link));
            	}
    		}
        }
        
        // No definition link or not documentable
        return null;
    }

    public ASType getASType()
    {
        return fDefinitionType;
    }

    /**
     * @return the compiler project of the project that holds the definition's source file, or
     * null when no project holds it
     */
    public ICompilerProject getProject()
    {
        // Without a source path no project lookup is tried; the lookup itself goes through the
        // code model manager by file path.
        if (fDefinitionSourcePath == null)
            return null;
        IProject project = CMFactory.getManager().getProjectForFile(new Path(fDefinitionSourcePath));
        return project != null ? project.getCompilerProject() : null;
    }

    /**
     * Copies every plain value out of the definition here, so that the getters that read fields
     * need no lock later.
     */
    public ASDefinition(IDefinition definition)
    {
        fDefinitionActualPath = definition.getContainingFilePath();
        fDefinitionSourcePath = definition.getContainingSourceFilePath(CodeModelSupport.findCompilerProjectForDefinition(definition));
        fDefinitionShortName = definition.getBaseName();
        fEvaluationType = computeEvaluationType(definition);
        fDefinitionQualifiedName = definition.getQualifiedName();
        fDefiningTypeName = computeDefiningType(definition);
        fDefinitionOffset = definition.getNameStart();
        // Length is the span of the name only, not of the whole declaration, so opening an editor
        // selects just the name.
        fDefinitionLength = definition.getNameEnd() - definition.getNameStart();
        fDefinitionType = ASType.getASType(definition);
        // Identity for equals comes from the definition's own hash code at this point.
        fHash = definition.hashCode();
        
        // Reference data is unknown until a setReferenceInformation overload is called.
        fReferenceOffset = -1;
        fReferenceLength = -1;
        fContainingType = null;
        
        // Handle the roll-up of links
        fDefinitionLink = DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(definition), definition);
    }

    /**
     * Protected constructor for subclasses
     */
    protected ASDefinition()
    {

    }
    
    /**
     * Records where the definition is referenced and which type, if any, qualifies the reference.
     * It reads fDefinitionShortName, so the public constructor, or a subclass, must have set it
     * first.
     */
    public void setReferenceInformation(IExpressionNode reference)
    {
        fContainingType = computeContainingType(reference);
        // Declaration nodes report the start of their name rather than the start of the node, so
        // the recorded offset lands on the identifier.
        fReferenceOffset = reference instanceof IDefinitionNode ? ((IDefinitionNode)reference).getNameStart() : reference.getStart();
        int refLength = reference.getEnd() - reference.getStart();
        
        // Inside metadata the offset is reset to the node start and the whole node span is taken.
        if (reference.getParent() instanceof IMetaTagNode)
        {
        	// Metadata references take the whole node
        	fReferenceOffset = reference.getStart();
        	fReferenceLength = refLength;
        }
        else if (fDefinitionShortName.length() != refLength)
        {
        	// Reference length differs from the short name
            fReferenceLength = refLength;
        }
        else
        {
        	// Plain code works off shortname
            fReferenceLength = fDefinitionShortName.length();
        }
    }

    /**
     * Used when the reference range and container are already known instead of coming from a tree
     * node; a null container clears the containing type.
     */
    public void setReferenceInformation(int referenceOffset, int referenceLength, IDefinition container)
    {
        fContainingType = (container != null) ? container.getQualifiedName() : null;
        fReferenceOffset = referenceOffset;
        fReferenceLength = referenceLength;
    }
    
    /**
     * Classes and interfaces evaluate to themselves, variables to their resolved type and
     * functions to their resolved return type, falling back to the declared return type text. A
     * variable whose type does not resolve, or any other kind of definition, ends with the empty
     * string.
     */
    private String computeEvaluationType(IDefinition definition)
    {
		if (definition instanceof IClassDefinition || 
			definition instanceof IInterfaceDefinition)
		{
			return definition.getQualifiedName();
		}
		if (definition instanceof IVariableDefinition)
		{
			IDefinition resolveVariableType = ((IVariableDefinition) definition).resolveType(new ASDefinitionCache(((IVariableDefinition) definition)).getProject());
			if (resolveVariableType != null)
			{
				return resolveVariableType.getQualifiedName();
			}
		}
		if (definition instanceof IFunctionDefinition)
		{
			IDefinition resolveReturnType = ((IFunctionDefinition) definition).resolveReturnType(CodeModelSupport.findCompilerProjectForDefinition(((IFunctionDefinition) definition)));
			if (resolveReturnType != null)
			{
				return resolveReturnType.getQualifiedName();
			}
			else
			{
				return ((IFunctionDefinition)definition).getReturnTypeAsDisplayString();
			}
		}
		return ""; //$NON-NLS-1$
    }

    /**
     * Returns the qualified name of the left operand only when the reference is the right side of
     * a member access and that operand resolves to a type, as in a static access like Math.abs.
     * Metadata nodes that are themselves definition nodes give their own qualified name, and
     * everything else gives null.
     */
    private String computeContainingType(IASNode reference)
    {
        if (reference.getParent() instanceof IBinaryOperatorNode
        	&& ((IBinaryOperatorNode)reference.getParent()).getOperator() == IBinaryOperatorNode.OperatorType.MEMBER_ACCESS
        	&& ((IBinaryOperatorNode)reference.getParent()).getRightOperandNode() == reference)
        {
            IExpressionNode containingNode = ((IBinaryOperatorNode)reference.getParent()).getLeftOperandNode();
            IDefinition containingDefinition = ExpressionNodeUtils.getDefinition(containingNode);

            if (containingDefinition != null && containingDefinition instanceof ITypeDefinition)
            {
                return ((ITypeDefinition)containingDefinition).getQualifiedName();
            }
        }
        
        if (reference.getParent() instanceof IMetaTagNode)
        {
        	// Return whatever type of IDefinition this is for handling
        	// Standard metadata (the parent is the defining Definition)
        	if (reference.getParent() instanceof IDefinitionNode)
        	{
        		return ((IDefinitionNode)reference.getParent()).getQualifiedName();
        	}
        }
        
        return null;
    }

    /**
     * Gives the name of the type that owns the definition. Class and interface members report
     * their enclosing type, and members of Vector instantiations report Vector. Other variables
     * and functions report their own qualified name, while MXML id variables and all other kinds
     * give the empty string.
     */
    private String computeDefiningType(IDefinition definition)
    {
		if (definition instanceof IClassDefinition || definition instanceof IInterfaceDefinition)
		{
			return definition.getQualifiedName();
		}
		if (definition instanceof IVariableDefinition)
		{
		    // MXML ids are not treated as variables here
			if (((IVariableDefinition)definition).getVariableClassification() != IVariableDefinition.VariableClassification.MXML_ID)
			{
			    IVariableDefinition.VariableClassification classification = ((IVariableDefinition)definition).getVariableClassification();
		    	
		        if (classification == IVariableDefinition.VariableClassification.CLASS_MEMBER)
		        {
		            // The cast assumes every class-member variable has an enclosing class
		            // definition.
		            IClassDefinition containingClass = (IClassDefinition) definition.getAncestorOfType(IClassDefinition.class);

		            if (containingClass instanceof IAppliedVectorDefinition)
		            {
		            	// Typed classes are reported as Vector
		            	return ITypeConstants.Vector;
		            }
		            
		            return containingClass.getQualifiedName();
		        }
		        
			    return definition.getQualifiedName();
			}
		}
		if (definition instanceof IFunctionDefinition)
		{
			IFunctionDefinition.FunctionClassification classification = ((IFunctionDefinition)definition).getFunctionClassification();

			if (classification == IFunctionDefinition.FunctionClassification.CLASS_MEMBER)
			{
				IClassDefinition containingClass = (IClassDefinition) definition.getAncestorOfType(IClassDefinition.class);
				
				if (containingClass instanceof IAppliedVectorDefinition)
				{
					// Typed classes are reported as Vector
					return ITypeConstants.Vector;
				}

				return containingClass.getQualifiedName();
			}
			else if (classification == IFunctionDefinition.FunctionClassification.INTERFACE_MEMBER)
			{
				// Interface members are expected to sit inside an interface definition, so the
				// ancestor is cast without a check.
				IInterfaceDefinition containingInterface = (IInterfaceDefinition)definition.getAncestorOfType(IInterfaceDefinition.class);
				return containingInterface.getQualifiedName();
			}
			else
			{
				return definition.getQualifiedName();
			}
		}

		return ""; //$NON-NLS-1$
    }

    /**
     * @return True if there is no ASDefinition that is paired with the Definition.
     */
    public boolean isImplicit()
    {
    	// True when either the name offset or the name length is still -1.
    	return (fDefinitionOffset != -1 && fDefinitionLength != -1) ? false : true;
    }
    
    /**
     * Equal when hash, type and qualified name match
     */
    @Override
    public boolean equals(Object obj)
    {
        // Two snapshots are equal when the definition hash, the ASType and the qualified name all
        // match; the qualified-name check expects a non-null name on both sides.
        boolean isEqual = false;
        
        if (obj instanceof ASDefinition)
        {
            isEqual = true;
            ASDefinition other = (ASDefinition) obj;
            
            if (other.fHash != fHash)
            {
                isEqual = false;
            }
            else if (other.fDefinitionType != fDefinitionType)
            {
                isEqual = false;
            }
            else if (other.fDefinitionQualifiedName.compareTo(fDefinitionQualifiedName) != 0)
            {
                isEqual = false;
            }
        }
        else
        {
        	// Objects that are not ASDefinition go to the Object comparison.
        	return super.equals(obj);
        }
        
        return isEqual;
    }
    
    /**
     * Open the ASDefinition in the editor
     */
    public boolean openInEditor()
    {
    	// Only snapshots with a known name range and source path can open an editor, which selects
    	// exactly the definition's name.
    	if (!isImplicit() && getDefinitionSourcePath() != null)
    	{
	    	// Open Using the definition offset
	    	return EditorUtility.openEditorForFilePath(getDefinitionSourcePath(),
	    			   								  getDefinitionOffset(),
	    			   								  getDefinitionOffset() + getDefinitionLength());
    	}
    	else 
    	{
    		// The no-source dialog is parented to the active workbench window's shell.
    		Shell shell = ASCorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();

    		String noSourceFor;
			// A detailed message needs both a defining type and an actual path; otherwise the
			// generic message is used.
			if (getDefiningType() != null && 
				!getDefiningType().equals("") &&  //$NON-NLS-1$
				getDefinitionActualPath() != null &&
				!getDefinitionActualPath().equals("")) //$NON-NLS-1$
			{				
				String name = getDefiningType();
				String defName = getDefinitionShortName();
				
				if (defName != null)
				{
					// Drops everything up to the last colon, for example ns:foo becomes foo.
					int lastColon = defName.lastIndexOf(':');
					if (lastColon != -1)
					{
						// As long as the colon was found,
						// generate a substring using the last character
						defName = defName.substring(lastColon + 1);
					}
					
					// Don't append class names
					if (!getDefiningType().equals(defName) && 
						!getDefiningType().endsWith("." + defName)) //$NON-NLS-1$
					{
						// Example: defining type a.B with short name foo gives a.B.foo, whereas
						// short name B for class a.B is already part of the type name and is not
						// appended.
						name += ("." + defName);//$NON-NLS-1$
					}
				}

    			noSourceFor = MessageFormat.format(Messages.getString("EditorUtility.NoSourceFor"), //$NON-NLS-1$
				   	 							   name, getDefinitionActualPath());	
			}
			else
			{
				// Generic because there's no information about the definition
				noSourceFor = Messages.getString("EditorUtility.NoSource"); //$NON-NLS-1$
			}

			// Present an error to the user with a message based on how much we know
			// about the definition
    		MessageDialog.openInformation(shell, Messages.getString("EditorUtility.CodeNavigationErrorTitle"), //$NON-NLS-1$
    									  noSourceFor);
    		// Returns false after the dialog, so the caller knows no editor was opened.
    		return false;
    	}
    }

    /**
     * Only IHelpResource is supported, and it is built fresh from the resolved link on each call;
     * every other adapter class, or a definition without a help page, yields null.
     */
    public Object getAdapter(Class adapter)
    {
    	if (adapter == IHelpResource.class)
        {
            ActionScriptHelpResource helpResource = getHelpResource();
            if (helpResource != null)
            {
                return helpResource;
            }
        }
        return null;
    }
}
