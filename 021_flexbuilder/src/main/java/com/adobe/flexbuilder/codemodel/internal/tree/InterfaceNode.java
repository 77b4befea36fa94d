/*
 * Holds the syntax-tree node for an interface declaration and also acts as that interface's
 * definition (IInterface) for lookups. The parser fills the name, modifiers, metadata, extends
 * keyword and base-interface list through the setters; setChildren then places them in tree order,
 * and populateScope registers the interface and a synthetic cast function before the body's
 * members. Ancestry questions resolve the base-interface expressions to definitions and walk them
 * depth-first, sharing one visited set so that circular extends lists end. writeObjectData and
 * readObjectData save and restore a reduced form: name, span, base names as text, body, metadata
 * and modifiers.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.RecursionGuard;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.ASImportTarget;
import com.adobe.flexbuilder.codemodel.internal.definitions.ASScope;
import com.adobe.flexbuilder.codemodel.internal.indices.IInstanceOfIndex;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;
import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

public class InterfaceNode extends MemberedNode implements IInterface, ISerializable
{
    /**
     * Shared by both constructors so every field starts in a known state; the base-interface
     * container is always created, so later code can call getChildCount and addChild on it without
     * a null check.
     */
    private void Init(ExpressionNode nameNode)
    {
        fAttributesNode = null;
        fModifiersNode = null;
        fNameNode = nameNode;
        fExtendsKeywordNode = null;
        fBaseInterfacesNode = new TransparentContainerNode();
        fCastFunctionNode = null;
    }

    public InterfaceNode(ObjectInputStream anInputStream)
        throws Exception
    {
        // Init must run before readObjectData, because reading adds base interfaces to
        // fBaseInterfacesNode and needs that container to exist.
        Init(null);
        readObjectData(anInputStream);
    }

    public InterfaceNode(ExpressionNode name)
    {
        Init(name);
    }
    protected MetaAttributesNode fAttributesNode;
    protected ModifiersNode fModifiersNode;
    protected ExpressionNode fNameNode;
    protected KeywordNode fExtendsKeywordNode;
    /**
     * Always non-null after construction; holds one ExpressionNode per name in the extends list,
     * in source order.
     */
    protected TransparentContainerNode fBaseInterfacesNode;
    /**
     * Stays null until populateScope runs; after that it holds the synthetic function named after
     * the interface.
     */
    protected FunctionNode fCastFunctionNode;
    
    protected int getInitialChildCount()
    {
        return 2;
    }
    
    public void setMetaAttributes(MetaAttributesNode attributesNode) {
        fAttributesNode = attributesNode;
    }
    
    /**
     * Returns the Meta attributes node, if present, for the interface context.  
     */
    public IMetaAttributes getMetaAttributes() 
    {
        assert CMFactory.hasLockObject();
        return fAttributesNode;
    }
    
    /**
     * Sets ModifiersNode
     * Sets modifier for the interface
     */
    public void setModifiers(ModifiersNode modifiersNode) {
        fModifiersNode = modifiersNode;
    }
    
    /**
     * Returns ModifiersNode
     * These are the attributes for the interface context.
     */
    public ModifiersNode getModifiers() {
        return fModifiersNode;
    }

    public KeywordNode getExtendsKeywordNode()
    {
        return fExtendsKeywordNode;
    }

    /**
     * sets the extends keyword
     */
    public void setExtendsKeyword(ASToken extendsKeyword)
    {
        fExtendsKeywordNode = new KeywordNode(extendsKeyword);
    }
    
    /**
     * @param interfaceName base interface to be added
     */
    public void addBaseInterface(ExpressionNode interfaceName) {
        fBaseInterfacesNode.addChild(interfaceName);
    }
    
    public ContainerNode getBaseInterfacesNode() {
        return fBaseInterfacesNode;
    }
    
    protected void setChildren()
    {
        addChildInOrder(fNameNode);
        addChildInOrder(fExtendsKeywordNode);
        addChildInOrder(fContentsNode);
        // The base-interface container is attached only when there is an extends keyword or at
        // least one base interface, so an interface with no extends clause gets no empty container
        // in the tree.
        if (fExtendsKeywordNode != null || fBaseInterfacesNode.getChildCount() > 0)
        {
            addChildInOrder(fBaseInterfacesNode);
        }
    }

    /**
     * Only the name, body and base-interface container get labels here; the extends keyword and
     * any other child fall through to the inherited labelling.
     */
    protected String getLabelForChild(IASNode child)
    {
        if (child == fNameNode)
        {
            return "Name"; // $NON-NLS-1$
        }
        else if (child == fContentsNode)
        {
            return "Contents"; // $NON-NLS-1$
        }
        else if (child == fBaseInterfacesNode)
        {
            return "BaseInterfaces"; // $NON-NLS-1$
        }
        
        return super.getLabelForChild(child);
    }

    /**
     * The interface itself goes into the enclosing scope, while its members and the cast function
     * go into the body's own scope.
     */
    protected void populateScope(ASScope scope)
    {
        scope.addDefinition(this);
        
        // Add a cast function named after this interface to the
        // contents node's scope *before* populating the scope there.
        IdentifierNode castNameNode = new IdentifierNode(getName());
        // The cast function's name and return type nodes both take the interface name's span, so
        // they map to the name text in the source; for a name spanning offsets 20 to 27, both get
        // 20 and 27.
        castNameNode.span(getNameStart(), getNameEnd(), -1);

        fCastFunctionNode = new FunctionNode(null, castNameNode);
        
        IdentifierNode castTypeNode = new IdentifierNode(getName());
        castTypeNode.span(getNameStart(), getNameEnd(), -1);
        
        fCastFunctionNode.setReturnType(null, castTypeNode);
        fCastFunctionNode.normalize();
        
        // Linking the function under the body node places it in the same tree position as the real
        // members before it is added to the body's scope.
        fCastFunctionNode.setParent(fContentsNode);
        fContentsNode.getASScope().addDefinition(fCastFunctionNode);
        
        // Then populate the scope with the contents of this interface.
        fContentsNode.populateScope(scope);
    }

    public String getName()
    {
        // An interface with no name node reports the empty string here, and getNameStart and
        // getNameEnd report -1.
        return fNameNode != null ? fNameNode.getNameString() : ""; // $NON-NLS-1$
    }
    
    /**
     * @return The name of this interface, not qualified by any package name.
     * @see com.adobe.flexbuilder.codemodel.definitions.IType#getShortName()
     */
    public String getShortName()
    {
        // The part after the last dot is kept: "a.b.IFoo" gives "IFoo", and a name with no dot is
        // returned unchanged.
        String name = getName();
        int lastDot = name.lastIndexOf("."); //$NON-NLS-1$
        if (lastDot != -1)
        {
            name = name.substring(lastDot+1);
        }
        return name;
    }
    
    /**
     * @return The fully qualified name of this interface, or the short name
     * if no qualified name can be built.
     * @see com.adobe.flexbuilder.codemodel.definitions.IType#getQualifiedName()
     */
    public String getQualifiedName()
    {
        assert CMFactory.hasLockObject();
        // The package name becomes an import target that prefixes the interface name; if it cannot
        // produce a qualified name (null), the short name is returned instead.
        ASImportTarget importTarget = ASImportTarget.buildImportFromPackageName(getPackageName());
        String qualifiedName = importTarget.getQualifiedName(getName());
        if (qualifiedName == null)
        {
            return getShortName();
        }
        return qualifiedName;
    }
    
    /**
     * Returns all the base interfaces listed in this interface.
     *
     * @return List of base interface names
     */
    public String[] getBaseInterfaceNames() 
    {
        // Only IdentifierNode and FullNameNode children are turned into names; any other
        // expression in the extends list is left out, so the array can be shorter than the child
        // count.
        ArrayList names = new ArrayList();

        for(int i = 0; i < fBaseInterfacesNode.getChildCount(); ++i) {
            if(fBaseInterfacesNode.getChild(i) instanceof IdentifierNode) {
                names.add(((IdentifierNode)(fBaseInterfacesNode.getChild(i))).getText());
            }
            else if (fBaseInterfacesNode.getChild(i) instanceof FullNameNode) {
                names.add(((FullNameNode)(fBaseInterfacesNode.getChild(i))).getNameString());
            }
        }

        return (String[]) names.toArray(new String[0]);
    }
    
    /**
     * Returns the FunctionNode for the cast() operator for this interface.
     * 
     * @return the FunctionNode for the cast() operator for this interface.
     */
    public FunctionNode getCastFunctionNode()
    {
        // Returns null until populateScope has been called on this node.
        return fCastFunctionNode;
    }

    /**
     * Returns true if the given modifier is present.
     * 
     * @param modifier The name of the modifier.
     * @return True if the given modifier is present.
     */
    public boolean hasModifier(String modifier)
    {
        // With no modifiers node every modifier is reported as absent.
        return fModifiersNode != null ? fModifiersNode.hasModifier(modifier) : false;
    }
    
    public boolean isImplicit()
    {
        assert CMFactory.hasLockObject();
        return false;
    }
    
    /**
     * Gets all the base interfaces for this interface as definition nodes.
     * 
     * @param recursionGuard The HashSet in which the Definition nodes encountered are stored.
     * Used to prevent any recursion resulting from circular definitions.
     * @return IInterface[]
     */
    public IInterface[] getBaseInterfaceDefinitions(HashSet recursionGuard) 
    {
    	// One definition cache shared by all base interface lookups.
    	ASDefinitionCache cache = new ASDefinitionCache();
    	
        // With no base interfaces the result is this zero-length array, never null.
        IInterface[] interfaceNodes = new IInterface[0];
        
        if((fBaseInterfacesNode != null) && (fBaseInterfacesNode.getChildCount() > 0)) {
            ArrayList interfaceNodeList = new ArrayList();

            for(int i = 0; i < fBaseInterfacesNode.getChildCount(); ++i) {
                if(fBaseInterfacesNode.getChild(i) instanceof ExpressionNode) {
                    // Each base name is resolved through the shared cache; a name that resolves to
                    // null or to something other than an interface is dropped.
                    IDefinition temp = ((ExpressionNode)(fBaseInterfacesNode.getChild(i))).getDefinition(cache);
                    
                    // The guard is changed in place: each interface kept here is added to the
                    // caller's set, so a later lookup with the same set skips it, and a cycle such
                    // as IA extends IB extends IA stops once both are in the set.
                    if(temp instanceof IInterface) {
                    	// Only add interfaces we haven't seen already
                    	if(!recursionGuard.contains(temp)) {
                    		recursionGuard.add(temp);
                    		interfaceNodeList.add(temp);
                    	}
                    }
                }
            }

            // The returned array keeps the order of the extends list, minus dropped or
            // already-seen entries.
            interfaceNodes = (IInterface[])interfaceNodeList.toArray(interfaceNodes);
        }

        return interfaceNodes;
    }
    
    /**
     * Returns true if this interface descends from the interface with the
     * qualified name passed in.
     */
    public boolean isInstanceOf(String qualifiedName)
    {
        assert CMFactory.hasLockObject();
    	
        // One fresh visited set per call, so separate queries do not affect each other.
        HashSet recursionGuard = new HashSet();
        
        ProjectRootNode root = getProjectRoot();
        if(root != null) 
        {
            IProject project = root.getProject();
            IInstanceOfIndex instanceOfIndex = (IInstanceOfIndex)project.getIndex("instanceOf");
    
	        IInterfaceNameIndex interfaceIndex 
	            = (IInterfaceNameIndex)project.getIndex("interface");
	        
	        // The qualified name is resolved through the project's interface index; if the node
	        // has no project root or no interface matches, the answer is false.
	        IInterface matchingInterface = as(interfaceIndex.getByQualifiedName(qualifiedName), IInterface.class);
	        if (matchingInterface != null)
	        {
	        	return isDescendedFrom(instanceOfIndex, matchingInterface, recursionGuard);
	        }
        }

        return false;
    }
    
    /**
     * @see com.adobe.flexbuilder.codemodel.definitions.IType#isInstanceOf(com.adobe.flexbuilder.codemodel.definitions.IType)
     */
    public boolean isInstanceOf(IType type)
    {
    	// Only interface types can be ancestors of an interface; a class or any other IType gives
    	// false.
    	if (type instanceof IInterface)
    	{
	        ProjectRootNode root = getProjectRoot();
	        if(root != null) 
	        {
	            IProject project = root.getProject();
	            IInstanceOfIndex instanceOfIndex = (IInstanceOfIndex)project.getIndex("instanceOf");
	            HashSet recursionGuard = new HashSet();
	            return isDescendedFrom(instanceOfIndex, (IInterface)type, recursionGuard);
	        }
    	}
     
        return false;
    }
    
    protected boolean isDescendedFrom(IInstanceOfIndex instanceOfIndex, IInterface testInterface, HashSet recursionGuard)
    {
    	// The project's instanceOf index answers when there is one; otherwise ancestry is computed
    	// by walking the in-memory tree.
    	if (instanceOfIndex != null)
    	{
    		return instanceOfIndex.isDescendedFrom(this, testInterface, recursionGuard);
    	}
    	else
    	{
    		return computeIsDescendedFrom(instanceOfIndex, testInterface, recursionGuard);
    	}
    }

    /**
     * Compute isDescendedFrom from the information in the in-memory units.
     */
    public boolean computeIsDescendedFrom(IInstanceOfIndex instanceOfIndex, IInterface testInterface, HashSet recursionGuard) 
    {
    	// An interface counts as descended from itself, so the equality test comes before any
    	// base-interface walk.
    	if (equals(testInterface))
    	{
    		return true;
    	}
    	
    	else 
    	{
            // Example: for IC extends IB and IB extends IA, asking IC about IA finds IB (guard now
            // {IB}), then IB finds IA (guard {IB, IA}), and IA equals the target, so true comes
            // back up the chain.
            IInterface[] interfaces =  getBaseInterfaceDefinitions(recursionGuard);
            for (int i=0; i < interfaces.length; i++)
            {
            	// Returns as soon as one branch matches; base interfaces found later in the list
            	// are not visited.
            	if (((InterfaceNode)interfaces[i]).isDescendedFrom(instanceOfIndex, testInterface, recursionGuard))
            		return true;
            }
    	}
        return false;
    }

	//----------------------------------------------------
	//
	//  NodeBase implementations
	//
	//----------------------------------------------------
	
    public IAdaptableNode[] getAdaptableChildren()
    {
        IAdaptableNode[] children = super.getAdaptableChildren();
        // The metadata node is put in front of the inherited children; if the superclass returns
        // three children, the result has four, with the metadata at index 0.
        if (fAttributesNode != null)
        {
            IAdaptableNode[] allChildren = new IAdaptableNode[children.length + 1];
            allChildren[0] = fAttributesNode;
            for (int i = 0; i < children.length; i++)
            {
                allChildren[i+1] = children[i]; 
            }
            children = allChildren;
        }
        
        return children;
    }

	public String[] getAdaptableAttributes()
	{
		// Adds a "name" attribute to the inherited list, answered by getAdaptableAttribute below.
		String[] attributes = new String[] {"name"};
		return NodeBase.combineAttributes(super.getAdaptableAttributes(), attributes);
	}

	public String getAdaptableAttribute(String attribute)
	{
		// "name" is answered with getName, so an unnamed interface gives the empty string; all
		// other attributes go to the superclass.
		if ("name".equals(attribute))
			return getName();
		else
			return super.getAdaptableAttribute(attribute);
	}
	
	//----------------------------------------------------
	//
	//  ISerializable implementations
	//
	//----------------------------------------------------
	
	public void writeObjectData(ObjectOutputStream anOutputStream)
		throws Exception
	{
		// The write order is name, name start, name end, base-interface count, base names, body,
		// metadata flag and data, modifier flag and data; readObjectData reads in exactly this
		// order, so both methods must change together.
		anOutputStream.writeUTF(getName());
		anOutputStream.writeInt(getNameStart());
		anOutputStream.writeInt(getNameEnd());

		// Only the base names that getBaseInterfaceNames produces are written, with the count
		// written first so the reader knows how many strings follow.
		String[] interfaceNames = getBaseInterfaceNames();
		anOutputStream.writeInt(interfaceNames.length);
		for (int i=0; i < interfaceNames.length; i++)
		{
			anOutputStream.writeUTF(interfaceNames[i]);
		}
		
        // Each optional part is preceded by a boolean so the reader knows whether data for it
        // follows.
        fContentsNode.writeAllChildren(anOutputStream);

        anOutputStream.writeBoolean(fAttributesNode != null);
        if (fAttributesNode != null)
        {
        	fAttributesNode.writeObjectData(anOutputStream);
        }
        
        anOutputStream.writeBoolean(fModifiersNode != null);
        if (fModifiersNode != null)
        {
        	fModifiersNode.writeObjectData(anOutputStream);
        }
	}
	
    public void readObjectData(ObjectInputStream anInputStream)
        throws Exception
    {
        // The name comes back as a single IdentifierNode with the saved span, whatever kind of
        // expression it was before writing.
        fNameNode = new IdentifierNode(anInputStream.readUTF());
        int nameStart = anInputStream.readInt();
        int nameEnd = anInputStream.readInt();
        fNameNode.span(nameStart, nameEnd, -1);

        int interfaceCount = anInputStream.readInt();
        for (int i=0; i < interfaceCount; i++)
        {
            // Every base name is restored as an IdentifierNode holding the whole text, so a dotted
            // name written from a FullNameNode comes back as one identifier.
            fBaseInterfacesNode.addItem(new IdentifierNode(anInputStream.readUTF()));
        }

        // The body is replaced by a new BlockNode before its children are read.
        fContentsNode = new BlockNode();
        fContentsNode.readAllChildren(anInputStream);

        boolean hasAttributes = anInputStream.readBoolean();
        if (hasAttributes)
        {
        	fAttributesNode = new MetaAttributesNode(anInputStream);
        }
        
        boolean hasModifiers = anInputStream.readBoolean();
        if (hasModifiers)
        {
        	fModifiersNode = new ModifiersNode(anInputStream);
        }
    }

	public int getNameStart()
	{
		// -1 marks a missing name node in both getNameStart and getNameEnd.
		return fNameNode != null ? fNameNode.getStart() : -1;
	}

	public int getNameEnd()
	{
		return fNameNode != null ? fNameNode.getEnd() : -1;
	}

	//----------------------------------------------------
	//
	//  Object implementations
	//
	//----------------------------------------------------
	
	public String toString()
	{
		return new StringBuffer()
			.append(getNodeType())
			.append(": ") //$NON-NLS-1$
			.append(getName())
			.toString();
	}

	public InterfaceClassification getInterfaceClassification()
	{
		// Only an interface whose direct parent is a package counts as a package member; any other
		// placement is classed as inner.
		return isDirectlyInside(PackageNode.class) ? InterfaceClassification.PACKAGE_MEMBER : InterfaceClassification.INNER_INTERFACE;
	}

	public IInterface[] getBaseInterfaceDefinitions(RecursionGuard guard)
	{
		// Uses the guard's visited set, so the dedup and cycle rules are those of the HashSet
		// overload.
		return getBaseInterfaceDefinitions(guard.visitedDefinitions);
	}
}
