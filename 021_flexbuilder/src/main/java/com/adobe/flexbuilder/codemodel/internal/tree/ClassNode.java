/*
 * Represents an ActionScript class declaration in the code-model tree, holding the parsed name,
 * extends and implements clauses, interface list, modifiers, metadata and body as nodes.
 * populateScope registers the class and adds synthetic "this" and "super" variables plus a public
 * default constructor when the body declares none. Base-class, ancestry and instance-of questions
 * go first to the project's "classInheritance", "instanceOf", "className" and "interface" indices,
 * and otherwise walk the base chain while threading one shared recursion-guard set.
 * writeObjectData and readObjectData must stay in the same field order. Component tag attributes
 * are built lazily from Event, Effect, Style, Exclude and Inspectable metadata and cached in five
 * arrays that are filled together.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.RecursionGuard;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.internal.common.ASImportTarget;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.definitions.ASScope;
import com.adobe.flexbuilder.codemodel.internal.indices.IClassInheritanceIndex;
import com.adobe.flexbuilder.codemodel.internal.indices.IInstanceOfIndex;
import com.adobe.flexbuilder.codemodel.internal.indices.TagEffectAttribute;
import com.adobe.flexbuilder.codemodel.internal.indices.TagEventAttribute;
import com.adobe.flexbuilder.codemodel.internal.indices.TagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.internal.indices.TagStyleAttribute;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;
import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IProjectRootNode;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * ClassNode - node for an ActionScript class declaration. For example, the
 * following is represented by a ClassNode:
 *  class Foo extends Object implements IFoo {  }
 */
public class ClassNode extends MemberedNode implements IClass, ISerializable
{
	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------
	private void Init(ExpressionNode nameNode)
    {
        // Resets every node field so both constructors start from the same state. fInterfacesNode
        // is the only node created here, so code below can call getChildCount on it without a null
        // check; fModifiersNode and the cached tag arrays are not touched and keep their default
        // null.
        fAttributesNode = null;
    	fNameNode = nameNode;
    	fExtendsKeywordNode = null;
    	fBaseClassNode = null;
    	fImplementsKeywordNode = null;
    	fInterfacesNode = new TransparentContainerNode();
    	fSuperNode = null;
    	fThisNode = null;
    	fConstructorNode = null;
    	fDefaultConstructorNode = null;
    }
    
    public ClassNode(ObjectInputStream anInputStream) throws Exception
    {
    	// Init has to run first because readObjectData adds the read interfaces to the container
    	// that Init creates; reading then replaces the name, base class and contents.
    	Init(null);
        readObjectData(anInputStream);
    }

    public ClassNode(ExpressionNode name)
    {
    	Init(name);
    }

    // -------------------------------------------------------------------------
    // Properties
	// -------------------------------------------------------------------------
	public void setMetaAttributes(MetaAttributesNode attributesNode)
	{
		fAttributesNode = attributesNode;
	}
	
    public IMetaAttributes getMetaAttributes()
    {
    	// The assertion checks only that the caller holds the code-model lock, and it is active
    	// only when assertions are enabled; the result is null when the class has no metadata.
    	assert CMFactory.hasLockObject();
    	
        return fAttributesNode;
    }
    
    public void setModifiers(ModifiersNode modifiersNode)
    {
    	fModifiersNode = modifiersNode;
    }
    
    public ModifiersNode getModifiers()
    {
        return fModifiersNode;
    }
    
    public void setExtendsKeyword(ASToken extendsKeyword)
    {
    	fExtendsKeywordNode = new KeywordNode(extendsKeyword);
    }
    
    public void setBaseClass(ExpressionNode baseClassNode)
    {
    	fBaseClassNode = baseClassNode;
    }

    public void setImplementsKeyword(ASToken implementsKeyword)
    {
    	fImplementsKeywordNode = new KeywordNode(implementsKeyword);
    }
    
    public void addInterface(ExpressionNode interfaceName)
    {
    	fInterfacesNode.addChild(interfaceName);
    }

    protected int getInitialChildCount()
    {
    	// Matches the six addChildInOrder calls in setChildren: name, extends keyword, base class,
    	// implements keyword, interfaces and contents.
    	return 6;
    }

    protected void setChildren()
    {
    	// Children are added in source order. Modifiers and metadata are not children here;
    	// getAdaptableChildren puts the metadata node in front separately.
    	addChildInOrder(fNameNode);
    	addChildInOrder(fExtendsKeywordNode);
    	addChildInOrder(fBaseClassNode);
    	addChildInOrder(fImplementsKeywordNode);
    	// The interfaces container is attached only when an implements keyword was seen or an
    	// interface was added, so a class without an implements clause gets no empty child.
    	if (fImplementsKeywordNode != null || fInterfacesNode.getChildCount() > 0)
    		addChildInOrder(fInterfacesNode);
    	addChildInOrder(fContentsNode);
    }
    
    protected String getLabelForChild(IASNode child)
    {
        // Children are matched by identity against the stored fields, so only the exact node
        // objects held here get these labels.
        if (child == fNameNode)
            return "Name"; //$NON-NLS-1$
    	if (child == fBaseClassNode)
    	    return "Base"; //$NON-NLS-1$
    	if (child == fInterfacesNode)
    	    return "Interfaces"; //$NON-NLS-1$
    	
    	return super.getLabelForChild(child);
    }
    
    protected void populateScope(ASScope scope)
    {
        // The class definition goes into the outer scope passed in, while "this", "super" and the
        // constructor are also registered in the body's own scope.
        scope.addDefinition(this);
        
        // create the built in "this" variable
        fThisNode = new VariableNode(new IdentifierNode("this")); //$NON-NLS-1$;
        // "this" is typed by the class's plain name; for class Foo it becomes a variable of type
        // Foo, parented to the body so it resolves inside it.
        fThisNode.setVariableType(null, new IdentifierNode(getName()));
        fThisNode.normalize();
        fThisNode.setParent(fContentsNode);
        fContentsNode.getASScope().addDefinition(fThisNode);
        
        // create the built in "super" variable
        fSuperNode = new VariableNode(new IdentifierNode("super")); //$NON-NLS-1$;
        String baseClassName = getBaseClassName();
        // For class Foo with no extends clause, the base name is "" and super is typed Object. The
        // class whose qualified name is Object keeps an empty base name, so it is not made its own
        // supertype.
        if (baseClassName.equals("") && !getQualifiedName().equals("Object")) //$NON-NLS-1$ //$NON-NLS-2$
            baseClassName = "Object"; //$NON-NLS-1$
        fSuperNode.setVariableType(null, new IdentifierNode(baseClassName));
        fSuperNode.normalize();
        fSuperNode.setParent(fContentsNode);
        fContentsNode.getASScope().addDefinition(fSuperNode);
        
        // get existing constructor if there is one
        fConstructorNode = null;
        // The loop stops at the first constructor and looks only at direct children of the body,
        // so any later constructor is not the one stored.
        for (int i = 0, childCount = fContentsNode.getChildCount(); i < childCount && fConstructorNode == null; ++i)
        {
        	IASNode childNode = fContentsNode.getChild(i);
        	if ((childNode instanceof FunctionNode) && ((FunctionNode)childNode).isConstructor())
        		fConstructorNode = (FunctionNode)childNode;
        }
        
        // if no constructor found, create default constructor
        if (fConstructorNode == null)
        {
            IdentifierNode constructorNameNode = new IdentifierNode(getName());
            // The synthetic constructor takes the class name's span, so positions reported for it
            // point at the class name; with no name node both ends are -1.
            constructorNameNode.span(getNameStart(), getNameEnd(), -1);
            fDefaultConstructorNode = new FunctionNode(null, constructorNameNode);
            ModifiersNode modifiersNode = new ModifiersNode();
            modifiersNode.addModifier("public"); //$NON-NLS-1$
            fDefaultConstructorNode.setModifiers(modifiersNode);
            fDefaultConstructorNode.normalize();
            fDefaultConstructorNode.setParent(fContentsNode);

            // add default constructor to scope
            fContentsNode.getASScope().addDefinition(fDefaultConstructorNode);
            
            // fDefaultConstructorNode is assigned only in this branch, so it keeps the value Init
            // gave it when the body has an explicit constructor.
            fConstructorNode = fDefaultConstructorNode;
        }
        
        // add constructor to scope
        if (fConstructorNode != null)
        	scope.addDefinition(fConstructorNode);

        // populate contents
        fContentsNode.populateScope(scope);
    }
    
    public String getName()
    {
        // Returns "" rather than null when there is no name node; getShortName and
        // getQualifiedName build on this.
        return (fNameNode != null) ? fNameNode.getNameString() : ""; //$NON-NLS-1$
    }

    public int getNameStart()
    {
        return (fNameNode != null) ? fNameNode.getStart() : -1;
    }

    public int getNameEnd()
    {
        return (fNameNode != null) ? fNameNode.getEnd() : -1;
    }

	public VariableNode getThisNode()
	{
		return fThisNode;
	}

	public VariableNode getSuperNode()
	{
		return fSuperNode;
	}
	
	public FunctionNode getConstructorNode()
	{
		return fConstructorNode;
	}
	
	public FunctionNode getDefaultConstructorNode()
	{
		return fDefaultConstructorNode;
	}

	public String getQualifiedName()
	{
		assert CMFactory.hasLockObject();
		
		// The package name becomes an import target that forms the qualified name; when that
		// yields null, the short name is used instead.
		ASImportTarget importTarget = ASImportTarget.buildImportFromPackageName(getPackageName());
		String qualifiedName = importTarget.getQualifiedName(getName());
		if (qualifiedName == null)
			return getShortName();
		
		return qualifiedName;
	}

    public String getShortName()
    {
        String name = getName();

        // take off prefix packages
        int lastDot = name.lastIndexOf(".");  //$NON-NLS-1$
        if (lastDot != -1)
            name = name.substring(lastDot + 1);

        return name;
    }
    
	public String getBaseClassName()
	{
		// Returns "" rather than null when there is no extends clause; populateScope and
		// computeBaseClassDefinition both test for "".
		return (fBaseClassNode != null) ? fBaseClassNode.getNameString() : ""; //$NON-NLS-1$
	}
	
	public String[] getInterfaceNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		// Only IdentifierNode and FullNameNode children add a name, so the array can be shorter
		// than the child count when other expression kinds appear.
		for (int i = 0; i < fInterfacesNode.getChildCount(); ++i)
		{
			if (fInterfacesNode.getChild(i) instanceof IdentifierNode)
				names.add(((IdentifierNode)fInterfacesNode.getChild(i)).getText());
			else if (fInterfacesNode.getChild(i) instanceof FullNameNode)
				names.add(((FullNameNode)fInterfacesNode.getChild(i)).getNameString());
		}
		return names.toArray(new String[0]);
	}
	
	public KeywordNode getExtendsKeywordNode()
	{
		return fExtendsKeywordNode;
	}
	
    public ExpressionNode getBaseClassNode()
    {
        return fBaseClassNode;
    }
    
    public KeywordNode getImplementsKeywordNode()
    {
        return fImplementsKeywordNode;
    }
    
    public ContainerNode getInterfacesNode()
    {
        return fInterfacesNode;
    }
    
    public boolean hasModifier(String modifier)
    {
        // False when no modifiers node is present, for example a node read back from a stream that
        // recorded no modifiers.
        return (fModifiersNode != null) ? fModifiersNode.hasModifier(modifier) : false;
    }

    public XMLName resolveToComponentTag()
    {
        assert CMFactory.hasLockObject();
        
        // extra class paths don't count
        IPath filePath = new Path(getContainingFilePath());
        IPath extraClassPath = CMFactoryInternal.getManager().getExtraClassPath(); 
        if (extraClassPath.isPrefixOf(filePath))
            return null;
            
        // see if we have a package
        String packageName = getPackageName();
        // With a package, the namespace is the package converted to its import-target string and
        // the local name is the short class name; a null package gives null.
        if (packageName != null)
        {
            // convert to MXML style
            ASImportTarget packageAsTarget = ASImportTarget.buildImportFromPackageName(packageName);
            packageName = packageAsTarget.toString();
            
            // build the XMLName
            return new XMLName(packageName, getShortName());
        }
        
        return null;
    }
    
    public IAdaptableNode[] getAdaptableChildren()
    {
        IAdaptableNode[] children = super.getAdaptableChildren();
        
        // tack on meta attributes
        if (fAttributesNode != null)
        {
            // The new array is one longer so the metadata node can sit at index 0, ahead of the
            // inherited children.
            IAdaptableNode[] allChildren = new IAdaptableNode[children.length + 1];
            allChildren[0] = fAttributesNode;
            for (int i = 0; i < children.length; ++i)
            {
                allChildren[i + 1] = children[i];
            }
            children = allChildren;
        }
        
        return children;
    }
    
    public boolean isImplicit()
    {
        assert CMFactory.hasLockObject();
        
        // Always false for this node type; the assertion only checks the lock.
        return false;
    }
    
    public String[] getAdaptableAttributes()
    {
        String[] attributes = {"name", //$NON-NLS-1$
                               "super" //$NON-NLS-1$
                              };
                
        // Adds "name" and "super" to the inherited attribute names; getAdaptableAttribute maps
        // "super" to the base class name.
        return NodeBase.combineAttributes(super.getAdaptableAttributes(), attributes);
    }
    
    public String getAdaptableAttribute(String attribute)
    {
        if (attribute == "name") //$NON-NLS-1$
            return getName();
        else if (attribute == "super") //$NON-NLS-1$
            return getBaseClassName();
            
        return super.getAdaptableAttribute(attribute);
    }

    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
    	// Written in this order: name, name start, name end, base name, interface count and names,
    	// body children, a flag then metadata, a flag then modifiers. readObjectData reads the
    	// same sequence, so a change on one side must be mirrored on the other. Keyword nodes,
    	// this, super and the constructor fields are not written.
    	anOutputStream.writeUTF(getName());
        anOutputStream.writeInt(getNameStart());
        anOutputStream.writeInt(getNameEnd());
        anOutputStream.writeUTF(getBaseClassName());
        String[] interfaceNames = getInterfaceNames();
        anOutputStream.writeInt(interfaceNames.length);
        for (int i = 0; i < interfaceNames.length; ++i)
        	anOutputStream.writeUTF(interfaceNames[i]);
        fContentsNode.writeAllChildren(anOutputStream);
        anOutputStream.writeBoolean(fAttributesNode != null);
        if (fAttributesNode != null)
            fAttributesNode.writeObjectData(anOutputStream);
        anOutputStream.writeBoolean(fModifiersNode != null);
        if (fModifiersNode != null)
            fModifiersNode.writeObjectData(anOutputStream);
    }

    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
    	// Reads in the order writeObjectData writes. Name, base and interfaces all come back as
    	// plain IdentifierNodes, and only the name gets a span.
    	fNameNode = new IdentifierNode(anInputStream.readUTF());
        int nameStart = anInputStream.readInt();
        int nameEnd = anInputStream.readInt();
        fNameNode.span(nameStart, nameEnd, -1);
    	// A base-class node is always created, holding "" when the class had no extends clause, so
    	// getBaseClassName still returns "".
    	fBaseClassNode = new IdentifierNode(anInputStream.readUTF());
    	int interfaceCount = anInputStream.readInt();
    	for (int i = 0; i < interfaceCount; ++i)
    		fInterfacesNode.addItem(new IdentifierNode(anInputStream.readUTF()));
    	// The body is replaced by a fresh BlockNode and filled from the stream.
    	fContentsNode = new BlockNode();
    	fContentsNode.readAllChildren(anInputStream);
        boolean hasAttributes = anInputStream.readBoolean();
        if (hasAttributes)
            fAttributesNode = new MetaAttributesNode(anInputStream);
        boolean hasModifiers = anInputStream.readBoolean();
        if (hasModifiers)
            fModifiersNode = new ModifiersNode(anInputStream);
    }

	public IClass getBaseClassDefinition(HashSet recursionGuard)
	{
		// Delegates to the project's "classInheritance" index, sharing the caller's guard set; the
		// result is null when the node is not under a project root or when the index returns
		// something other than a ClassNode.
		ProjectRootNode root = getProjectRoot();
		if (root != null)
		{
			IProject project = root.getProject();
			IClassInheritanceIndex dependencyIndex = (IClassInheritanceIndex)project.getIndex("classInheritance"); //$NON-NLS-1$
			
			IClass baseClass = dependencyIndex.getBaseClassDefinition(this, recursionGuard);
			if (baseClass instanceof ClassNode)
				return (ClassNode)baseClass;
		}
		return null;
	}
	
	public ClassNode computeBaseClassDefinition()
	{
		// find base class, if any
		IDefinition temp = null;
		// A fresh definition cache is used for each call. A non-empty base name is resolved first;
		// if it is empty or does not resolve, "Object" is looked up in the project root scope with
		// an all-classes filter, except for the class named Object itself. For class Foo extends
		// Bar where Bar does not resolve, the result is Object's ClassNode if one is found.
		ASDefinitionCache cache = new ASDefinitionCache();
		if (fBaseClassNode != null && ! fBaseClassNode.getNameString().equals(""))//$NON-NLS-1$
			temp = fBaseClassNode.getDefinition(cache);
		
		// if no definition found from base class node, find Object class
		if (temp == null)
		{
		    String qualifiedName = getQualifiedName();
		    if (!qualifiedName.equals("Object")) //$NON-NLS-1$
		    {
		        ProjectRootNode root = getProjectRoot();
		        if (root != null && root instanceof ProjectRootNode)
		        {
		            ASDefinitionFilter filter = ASDefinitionFilter.createAllClassesFilter(this);
		            
		            // import all packages when looking for "Object"
		            ArrayList objectImports = new ArrayList();
		            objectImports.add("*"); //$NON-NLS-1$
		            temp = ((ProjectRootNode)root).getScope().findDefinitionByName("Object", filter, cache); //$NON-NLS-1$
		        }
		    }
		}
		
		ClassNode baseClass = null;
		// Any resolved definition that is not a ClassNode yields null.
		if (temp instanceof ClassNode)
			baseClass = (ClassNode)temp;
	        
	    return baseClass;
	}

	public IInterface[] getInterfaceDefinitions(HashSet recursionGuard)
	{
		// find interfaces, if any
		ASDefinitionCache cache = new ASDefinitionCache();
		// An empty array, never null, is returned when there are no interfaces.
		IInterface[] interfaceNodes = new IInterface[0];
	    if (fInterfacesNode != null && fInterfacesNode.getChildCount() > 0)
	    {
	        ArrayList interfaceNodeList = new ArrayList();
	        for (int i = 0; i < fInterfacesNode.getChildCount(); ++i)
	        {
	        	if (fInterfacesNode.getChild(i) instanceof ExpressionNode)
	        	{
		            IDefinition temp = ((ExpressionNode)fInterfacesNode.getChild(i)).getDefinition(cache);
		            // Each resolved interface is added to the guard, so within one query an
		            // interface already seen is skipped; a class listing IFoo twice yields it
		            // once. Names resolving to non-interfaces are dropped.
		            if (temp instanceof IInterface && !recursionGuard.contains(temp))
		            {
		        		recursionGuard.add(temp);
		        		interfaceNodeList.add(temp);
		            }
	        	}
	        }
	        interfaceNodes = (IInterface[])interfaceNodeList.toArray(interfaceNodes);
	    }
	    return interfaceNodes;
	}

	public IClass[] getAncestry()
	{
		assert CMFactory.hasLockObject();
		
	    ArrayList ancestry = new ArrayList();
	    HashSet recursionGuard = new HashSet();
	    // Starts with this class and follows base definitions until null, with one guard for the
	    // whole walk; for Foo extends Bar the result is Foo, Bar, then Object as far as the index
	    // resolves them.
	    for (IClass node = this; node != null; node = node.getBaseClassDefinition(recursionGuard))
	        ancestry.add(node);
	    return (IClass[])ancestry.toArray(new IClass[0]);
	}
	
    public boolean isInstanceOf(String qualifiedName)
    {
    	assert CMFactory.hasLockObject();
    	
	    // The name is tried as a class first; the interface index is consulted only when no
	    // matching class is found. Without a project root, or when neither lookup matches, the
	    // result is false.
	    HashSet recursionGuard = new HashSet();
        ProjectRootNode root = getProjectRoot();
        if (root != null)
	    {
        	IProject project = root.getProject();
        	IInstanceOfIndex instanceOfIndex = (IInstanceOfIndex)project.getIndex("instanceOf"); //$NON-NLS-1$
        	IClassNameIndex classIndex =  (IClassNameIndex)project.getIndex("className"); //$NON-NLS-1$
	    	IClass matchingClass = as(classIndex.getByQualifiedName(qualifiedName), IClass.class);
	        if (matchingClass != null)
	        	return isDescendedFrom(instanceOfIndex, matchingClass, recursionGuard);
	
	        IInterfaceNameIndex interfaceIndex = (IInterfaceNameIndex)project.getIndex("interface"); //$NON-NLS-1$
	        IInterface matchingInterface = as(interfaceIndex.getByQualifiedName(qualifiedName), IInterface.class);
	        if (matchingInterface != null)
	        	return doesImplement(instanceOfIndex, matchingInterface, recursionGuard);
	    }
	    return false;
    }

    public boolean isInstanceOf(IType type)
    {
        ProjectRootNode root = getProjectRoot();
        if (root != null)
        {
        	IProject project = root.getProject();
        	IInstanceOfIndex instanceOfIndex = (IInstanceOfIndex)project.getIndex("instanceOf"); //$NON-NLS-1$

        	HashSet recursionGuard = new HashSet(); 
        	if (type instanceof IClass)
	        {
	           // Both overloads of isInstanceOf start a fresh guard per query.
	           return isDescendedFrom(instanceOfIndex, (IClass)type, recursionGuard);
	        }
        	if (type instanceof IInterface)
        	{
        		return doesImplement(instanceOfIndex, (IInterface)type, recursionGuard);
        	}
	        // Types that are neither classes nor interfaces trip the assertion; with assertions
	        // off they fall through to false.
	        assert(false);
        }
	    return false;
    }
    
    private boolean isDescendedFrom(IInstanceOfIndex instanceOfIndex, IClass testClass, HashSet recursionGuard)
    {
    	// Uses the index when present and otherwise computes the answer by walking the base chain
    	// directly.
    	if (instanceOfIndex != null)
    		return instanceOfIndex.isDescendedFrom(this, testClass, recursionGuard);

    	return computeIsDescendedFrom(instanceOfIndex, testClass, recursionGuard);
    }
    
    public boolean computeIsDescendedFrom(IInstanceOfIndex instanceOfIndex, IClass testClass, HashSet recursionGuard)
    {
    	// For Foo extends Bar tested against Bar: Foo does not equal Bar, the base is Bar, and the
    	// recursive call finds Bar equals Bar, giving true.
    	if (equals(testClass))
            return true;

    	IClass baseClass = getBaseClassDefinition(recursionGuard);
    	if (baseClass != null && baseClass instanceof ClassNode)
    		return ((ClassNode)baseClass).isDescendedFrom(instanceOfIndex, testClass, recursionGuard);
        return false;
    }
    
    private boolean doesImplement(IInstanceOfIndex instanceOfIndex, IInterface testInterface, HashSet recursionGuard)
    {
    	if (instanceOfIndex != null)
    		return instanceOfIndex.doesImplement(this, testInterface, recursionGuard);

    	return computeDoesImplement(instanceOfIndex, testInterface, recursionGuard);
    }

    public boolean computeDoesImplement(IInstanceOfIndex instanceOfIndex, IInterface testInterface, HashSet recursionGuard)
    {
    	// The class's own interfaces are checked first, each for descent from the tested
    	// interface, and only then the base class; since getInterfaceDefinitions records
    	// interfaces in the guard, one met again through the base class is skipped.
    	IInterface[] interfaces = getInterfaceDefinitions(recursionGuard);
        for (int i = 0; i < interfaces.length; ++i)
        {
            if (((InterfaceNode)interfaces[i]).isDescendedFrom(instanceOfIndex, testInterface, recursionGuard))
                return true;
        }
        
    	IClass baseClass = getBaseClassDefinition(recursionGuard);
    	if (baseClass != null && baseClass instanceof ClassNode)
    		return ((ClassNode)baseClass).doesImplement(instanceOfIndex, testInterface, recursionGuard);
        return false;
    }
    
    /**
     * Collect meta attributes along class chain
     */
    protected void getAllMetaAttributesByName(String name, HashSet recursionGuard, ArrayList allMatchingAttributes)
    {
        // get meta attributes on this class node
        IMetaAttributes metaAttributes = getMetaAttributes();
        // Own matches are added before the base class's, so the list runs from the most derived
        // class to the root; Foo with Event a and base Bar with Event b gives a, b.
        if (metaAttributes != null)
        {
            IMetaAttribute[] matchingAttributes = metaAttributes.getMetaAttributesByName(name);
            allMatchingAttributes.addAll(Arrays.asList(matchingAttributes));
        }
        
        // go up the chain
        IClass baseClass = getBaseClassDefinition(recursionGuard);
        if (baseClass != null && baseClass instanceof ClassNode)
            ((ClassNode)baseClass).getAllMetaAttributesByName(name, recursionGuard, allMatchingAttributes);
    }
    
    public IMetaAttribute[] getAllMetaAttributesByName(String name)
    {
        ArrayList allMatchingAttributes = new ArrayList();
        HashSet recursionGuard = new HashSet();
        getAllMetaAttributesByName(name, recursionGuard, allMatchingAttributes);
        return (IMetaAttribute[])allMatchingAttributes.toArray(new IMetaAttribute[0]);
    }
    
    /**
     * Compute the tag attributes and excluded attribute names for this class
     */
    private void buildTagAttributes()
    {
    	// create list of attributes and exceptions
		LinkedList attributes = new LinkedList();
		LinkedList excludedEffectAttributes = new LinkedList();
		LinkedList excludedEventAttributes = new LinkedList();
		LinkedList excludedInspectableAttributes = new LinkedList();
		LinkedList excludedStyleAttributes = new LinkedList();

        // Only class-level Event, Effect and Style entries with non-empty names become attributes,
        // added in that order, so events come first.
        if (fAttributesNode != null)
        {
        	// find "Event" meta attributes
        	IMetaAttribute[] eventAttributes = fAttributesNode.getMetaAttributesByName("Event");  //$NON-NLS-1$
        	for (int i = 0; i < eventAttributes.length; ++i)
        	{
        		TagEventAttribute attribute = new TagEventAttribute(eventAttributes[i]);
        		if (!attribute.getName().equals("")) //$NON-NLS-1$
        			attributes.add(attribute);
        	}
        	
        	// find "Effect" meta attributes
        	IMetaAttribute[] effectAttributes = fAttributesNode.getMetaAttributesByName("Effect");  //$NON-NLS-1$
        	for (int i = 0; i < effectAttributes.length; ++i)
        	{
        		TagEffectAttribute attribute = new TagEffectAttribute(effectAttributes[i]);
        		if (!attribute.getName().equals("")) //$NON-NLS-1$
        			attributes.add(attribute);
        	}
        	
        	// find "Style" meta attributes
        	IMetaAttribute[] styleAttributes = fAttributesNode.getMetaAttributesByName("Style");  //$NON-NLS-1$
        	for (int i = 0; i < styleAttributes.length; ++i)
        	{
        		TagStyleAttribute attribute = new TagStyleAttribute(styleAttributes[i]);
        		if (!attribute.getName().equals("")) //$NON-NLS-1$
        			attributes.add(attribute);
        	}
        	
        	// find "Exclude" meta attributes
        	IMetaAttribute[] excludeAttributes = fAttributesNode.getMetaAttributesByName("Exclude"); //$NON-NLS-1$
        	for (int i = 0; i < excludeAttributes.length; ++i)
        	{
                String name = excludeAttributes[i].getValue("name", null); //$NON-NLS-1$
                String kind = excludeAttributes[i].getValue("kind", null); //$NON-NLS-1$
                
                // Exclude entries need both name and kind. "method" and "property" both go to the
                // inspectable exclusions, and any other kind is ignored; Exclude(name="x",
                // kind="style") adds x to the excluded styles.
                if (name != null && kind != null)
                {
                    if (kind.equals("event")) //$NON-NLS-1$
                        excludedEventAttributes.add(name);
                    else if (kind.equals("method") || kind.equals("property")) //$NON-NLS-1$ //$NON-NLS-2$
                        excludedInspectableAttributes.add(name);
                    else if (kind.equals("style")) //$NON-NLS-1$
                        excludedStyleAttributes.add(name);
                    else if (kind.equals("effect")) //$NON-NLS-1$
                        excludedEffectAttributes.add(name);
                }
        	}
        }
        
        // find "Inspectable attribute" metadata
        IDefinition[] members = getAllMembers(ASDefinitionFilter.createImmediateMemberFilter(this,
                ASDefinitionFilter.ClassificationValue.VARIABLES, false));
        for (int i = 0; i < members.length; ++i)
        {
            // Only immediate variable members that are public, not static, not const, not getters
            // and not implicit are considered.
            if (members[i] instanceof IVariable
                && ! (members[i] instanceof GetterNode)
            	&& ! members[i].isImplicit() 
            	&& members[i].hasModifier("public") //$NON-NLS-1$
            	&& ! members[i].hasModifier("static") //$NON-NLS-1$
            	&& ! members[i].hasModifier("const")) //$NON-NLS-1$
            {
                boolean shouldInclude = true;
                IMetaAttribute inspectableAttribute = null;

            	IMetaAttributes metaAttributes = members[i].getMetaAttributes();
            	if (metaAttributes != null)
            	{
                    inspectableAttribute = metaAttributes.getFirstMetaAttributeByName("Inspectable");  //$NON-NLS-1$
            		if (inspectableAttribute != null)
            		{
                		// A missing environment value defaults to "", so only an explicit "none"
                		// moves the variable to the excluded inspectable names; a variable without
                		// Inspectable metadata is still included, with a null attribute.
                		String environmentValue = inspectableAttribute.getValue("environment", ""); //$NON-NLS-1$ //$NON-NLS-2$
                		if (environmentValue.equals("none")) //$NON-NLS-1$
                		    shouldInclude = false;
            		}
            	}

            	if (shouldInclude)
            	{
                	TagInspectableAttribute attribute = new TagInspectableAttribute((IVariable)members[i], inspectableAttribute);
            		if (!attribute.getName().equals("")) //$NON-NLS-1$
            			attributes.add(attribute);
            	}
            	else
                    excludedInspectableAttributes.add(members[i].getName());
            }
        }
        
        // transfer computed information into cached lists
        fAttributes = (ITagAttribute[])attributes.toArray(new ITagAttribute[0]);
        fExcludedEffectAttributes = (String[])excludedEffectAttributes.toArray(new String[0]);
        fExcludedEventAttributes = (String[])excludedEventAttributes.toArray(new String[0]);
        fExcludedInspectableAttributes = (String[])excludedInspectableAttributes.toArray(new String[0]);
        fExcludedStyleAttributes = (String[])excludedStyleAttributes.toArray(new String[0]);
    }
    
    public ITagAttribute[] getAttributes()
    {
    	// Each getter checks only its own field, which is enough because buildTagAttributes sets
    	// all five at once.
    	if (fAttributes == null)
    		buildTagAttributes();
    	return fAttributes;
    }
    
    public String[] getExcludedEffectAttributes()
    {
    	if (fExcludedEffectAttributes == null)
    		buildTagAttributes();
    	return fExcludedEffectAttributes;
    }
    
    public String[] getExcludedEventAttributes()
    {
    	if (fExcludedEventAttributes == null)
    		buildTagAttributes();
    	return fExcludedEventAttributes;
    }
    
    public String[] getExcludedInspectableAttributes()
    {
    	if (fExcludedInspectableAttributes == null)
    		buildTagAttributes();
    	return fExcludedInspectableAttributes;
    }
    
    public String[] getExcludedStyleAttributes()
    {
    	if (fExcludedStyleAttributes == null)
    		buildTagAttributes();
    	return fExcludedStyleAttributes;
    }
    
    public String toString()
    {
        return getNodeType() + ": " + getName(); //$NON-NLS-1$
    }
    
    // -------------------------------------------------------------------------
    // Internal Variables
    // -------------------------------------------------------------------------
    
    protected MetaAttributesNode fAttributesNode;            // meta attributes for class
    protected ModifiersNode fModifiersNode;                  // modifiers for class - e.g. "public"
    protected ExpressionNode fNameNode;                      // name node
    protected KeywordNode fExtendsKeywordNode;               // extends keyword node - e.g. "extends"
    protected ExpressionNode fBaseClassNode;                 // base class name node - e.g. "Object"
    protected KeywordNode fImplementsKeywordNode;            // implements keyword node - e.g. "implements"
    protected TransparentContainerNode fInterfacesNode;      // list of interface nodes - e.g. (IFoo, IBar)
    /**
     * this, super and both constructor fields stay null until populateScope runs, and none of them
     * is restored by readObjectData.
     */
    protected VariableNode fThisNode;                        // builtin "this" variable for this class
    protected VariableNode fSuperNode;                       // builtin "super" variable for this class
    protected FunctionNode fConstructorNode;                 // constructor for this class
    protected FunctionNode fDefaultConstructorNode;          // used only if no explicitly-defined constructor
    
    // cached tag attribute information, built lazily
    private ITagAttribute[] fAttributes;
    private String[] fExcludedEffectAttributes;
    private String[] fExcludedEventAttributes;
    private String[] fExcludedInspectableAttributes;
    private String[] fExcludedStyleAttributes;

	public ClassClassification getClassClassification()
	{
		// Only a class whose direct parent is a PackageNode counts as a package member; every
		// other placement is reported as an inner class.
		return isDirectlyInside(PackageNode.class) ? ClassClassification.PACKAGE_MEMBER : ClassClassification.INNER_CLASS;
	}

	public String[] getImplementedInterfaces()
	{
		// Returns the same interface names as getInterfaceNames, with the same skipping of
		// non-name children.
		return getInterfaceNames();
	}

	/**
	 * This tree keeps metadata as meta attributes (see getAllMetaAttributesByName); it builds no
	 * tag objects, so there are none to return.
	 */
	public IMetaTag[] getMetaTagsByName(String name)
	{
		return new IMetaTag[0];
	}

	public IClass getBaseClassDefinition(RecursionGuard guard)
	{
		// Both RecursionGuard overloads unwrap the guard's visitedDefinitions set, so they share
		// state with the HashSet-based overloads.
		return getBaseClassDefinition(guard.visitedDefinitions);
	}

	public IInterface[] getInterfaceDefinitions(RecursionGuard guard)
	{
		return getInterfaceDefinitions(guard.visitedDefinitions);
	}
}
