/*
 * A mutable tree of named, typed fields used to view and edit entity structures. copy builds the
 * tree from an introspected DataNode tree, the editing methods rename, add and remove children
 * under name rules, and createEntity turns the tree back into service data types. Each node keeps
 * its current name and type alongside the first ones it was given, and the edit-permission checks
 * compare against those originals. A static map, reset by every createEntityTreeNode call, links
 * DataNodes already converted to the nodes built from them, so a repeated DataNode is cloned
 * rather than rebuilt. The traversal helpers walk the subtree in pre-order, starting with the node
 * itself.
 */
package com.adobe.flexbuilder.DCDService.introspection.data;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.Messages;
import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.FiberTypes;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.NameValidationUtils;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.introspection.data.internal.xml.XMLDataNode;

import fiber.core.api.Location;
import fiber.core.api.entity.EntityChild;
import fiber.core.impl.DefinitionFactoryImpl;
import fiber.core.impl.LocationImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.eclipse.core.runtime.Assert;

public class EntityTreeNode implements Iterable<EntityTreeNode> {

	/**
	 * Maps each source DataNode to the node built from it during one createEntityTreeNode run. It
	 * is shared static state, replaced at the start of each run.
	 */
	private static HashMap<DataNode, EntityTreeNode> _introspectedEntities;
	
    private String _name = null;
    /**
     * Holds the first name ever set. setName fills it only while it is null, so later renames
     * leave it alone, and createEntity compares against it to detect a renamed entity.
     */
    private String _originalName = null;
	private Type _type;
    /**
     * Holds the first Type assigned through setType, unless setOriginalType replaces it. The
     * editability checks read this value, not the current type.
     */
    private Type _originalType = null;
    private boolean _isArray;
    /**
     * Null after the no-arg constructor; the other constructor turns null into an empty array.
     * Methods here treat null and empty alike as having no children.
     */
    private EntityTreeNode[] _children;
    /**
     * Back link set by addChild and addChildChecked. Null marks a root, and setName skips the
     * sibling checks for a root.
     */
    private EntityTreeNode parent;
    /**
     * True for fields the user created through addChild(). Such nodes stay editable whatever their
     * original type.
     */
    private boolean _addedByUser = false;
    
    /**
     * Shared factory and empty location used by createChild for every generated data property.
     */
    private static final DefinitionFactoryImpl defintionFactory = new DefinitionFactoryImpl();
    private static final Location defaultLocation = new LocationImpl("");

    private boolean _isdataManaged = false;
    private String _remoteClassName = null;

    
    public EntityTreeNode() {}
    
    /**
     * Constructor
     * @param name the name of the protperty
     * @param type the property type
     * @param isArray whether this property is an array
     * @param children children
     */
    public EntityTreeNode(String name, String type, boolean isArray, EntityTreeNode[] children) 
    {
        _name = name;
        // _type must exist before setArray runs, because setArray copies the flag into it.
        _type = new Type(type);
        setArray(isArray);
        if (children == null) {
           children = new EntityTreeNode[0]; 
        }
        _children = children;
    }
    
    /*
     * Accessors
     */
   
    public EntityTreeNode[] getChildren() {
        return _children;
    }
    
    public EntityTreeNode getChildByName(String name) {
        return getChildByName(name, false);
    }
    
    /**
     * Returns the first child in array order whose name matches, or null when nothing matches or
     * there are no children. With ignoreFirstLetterCase set, the whole name is compared ignoring
     * case, so "name" also matches "NAME".
     */
    private EntityTreeNode getChildByName(String name, boolean ignoreFirstLetterCase) {
        EntityTreeNode retVal = null;
        if (_children != null) {
            for (int i=0;i<_children.length;++i) {
                EntityTreeNode e = _children[i];
                if (e.getName().equals(name)|| ignoreFirstLetterCase && e.getName().equalsIgnoreCase(name)) {
                    retVal = e;
                    break;
                }
            }
        }
        return retVal;
    }
    
    /**
     * Removes the first child whose name equals the given node's name, which need not be the same
     * object. It copies the parts before and after that child into an array one element shorter.
     */
    public boolean deleteChild(EntityTreeNode child) {        
        int position = -1;
        for (int i=0;i<_children.length;++i) {
            EntityTreeNode e = _children[i];
            if (e.getName().equals(child.getName())) {
                position = i;
                break;
            }           
        }
        
        if (position != -1) {
            // Example: with children [a, b, c] and b at position 1, a is copied to index 0, then c
            // moves from index 2 to index 1, giving [a, c].
            EntityTreeNode[] b = new EntityTreeNode[_children.length-1];
            System.arraycopy(_children,0,b,0,position);
            System.arraycopy(_children,position+1,b,position,b.length-position);
            _children = b;
            return true;
        }
        return false;
    }
    
    public boolean hasChildren() {
        if (getChildren() == null || getChildren().length == 0) {
            return false;
        }
        return true;
    }
    
    /** Delete a descendant node from the tree. Note, this method does
     * nothing if child is the root node of this node's tree and thus
     * cannot be deleted as such.
     * @param child to be deleted
     * @return true if deletion was successfull, false otherwise.
     */
    public boolean deleteDescendant(EntityTreeNode child) {    
        // The pre-order walk includes this node, so child is matched by identity anywhere in the
        // subtree, this node included.
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            EntityTreeNode node = (EntityTreeNode) iterator.next();
            if (node == child) {
                // A match without a parent is a root and cannot be removed from any child array.
                if (node.getParent() == null) {
                    return false;
                }
                node.getParent().deleteChild(child);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Creates a child of the same kind as this node (XML or plain), gives it a generated unique
     * name, marks it as user-added, attaches it and returns it.
     */
    public EntityTreeNode addChild() {    
        EntityTreeNode newNode = null;
        if ((this instanceof XMLEntityTreeNode)) {
            newNode = new XMLEntityTreeNode();
        } else {
            newNode = new EntityTreeNode();
        }
        
        String newName = getNewChildName(this);
        try  {
            newNode.setName(newName);            
        } catch (InvalidNameException e1) {
            // Name failures are only logged. The node is still attached, with a null name when
            // setName rejected the generated one.
            DCDServicePlugin.log("An error occured while trying to auto generate a name for the newly added node. Generated invalid child with name '"
                                 + newName + "'", e1);
        }
        catch (DuplicateNodeException e2) {
            DCDServicePlugin.log("An error occured while trying to auto generate a name for the newly added node. Generated duplicate child with name '" + 
                                 newName + "'", e2);
        }
        
        // Setting opaque first records it as the original type, because setType fills the original
        // type only while it is null. The second call then makes string the visible type, so
        // containsOpaqueType and the opaque-based edit checks treat the field as opaque.
        String newType = "opaque";
        newNode.setType(newType);
        newNode.setType("string");
        newNode.setAddedByUser(true);        
        this.addChild(newNode);
        return newNode;
    }
    
    /**
     * Uses the localized default field name if no child has it; otherwise it appends the smallest
     * free counter starting at 1. With the default and default+"1" both taken, the result is
     * default+"2".
     */
    private String getNewChildName(EntityTreeNode selectedNode) {
        String str = Messages.getString("EntityDefinitionPage.NewFieldDefaultName");	         
        if (selectedNode.getChildByName(str) == null) {
            return str;
        }
        else {
            int i = 1;
            while (selectedNode.getChildByName(str + i) != null) {
                i ++;
            }   
            return str + i;    
        } 
    }
    
    /**
     * Works like addChild, but rechecks the child's name against its siblings after appending it.
     * getChildByName scans in array order, so an existing sibling with the same name sits earlier
     * in the array, is found first and raises DuplicateNodeException. The child stays in the array
     * when that happens. The first child added to a null array is not checked.
     */
    public void addChildChecked(EntityTreeNode child) throws DuplicateNodeException {
        child.setParent(this);
        
        if (_children == null) {
            _children = new EntityTreeNode[1];
            _children[0] = child;
            return;
        }
          
        _children = (EntityTreeNode[]) ArrayUtils.add(_children,child);
        try {
            // Performa a check if the name has some equaling member, but differing in the first letter only.
        	child.setName(child.getName(), false);
        } catch (InvalidNameException e) {
        	// This never happens as the name is already valid and we have no need to validate it.
        }
    }
    
    /**
     * Sets the parent link and appends without any name check. ArrayUtils.add returns a new array
     * one element longer.
     */
    public void addChild(EntityTreeNode child) {
        child.setParent(this);
        
        if (_children == null) {
            _children = new EntityTreeNode[1];
            _children[0] = child;
            return;
        }
        _children = (EntityTreeNode[]) ArrayUtils.add(_children,child);
    }
    
    public void setChildren(EntityTreeNode[] children) {
        _children = children;
    }
    
    public String getName() {
        return _name;
    }
    
    /**
     * Same as setName(name, true): syntax validation plus the sibling checks.
     */
    public void setName(String name) throws InvalidNameException, DuplicateNodeException {
        setName(name, true);
    }
    
    /**
     * Setting of a name though a EntityTreeNode is done here.
     * 
     * @param name property name
     * @param validateNewName If this flag is false it's simply checked,
     * if the tree contains a leave with a name only differing in the first letter
     * to this very leave's name or if it contains a leave with same name as 
     * of this leave. Basically used rather internally.
     * @throws InvalidNameException If the name is not valid
     * @throws DuplicateNodeException If there is a DuplicateNodeException
     */
    public void setName(String name, boolean validateNewName) throws InvalidNameException, DuplicateNodeException {
    	
    	if(validateNewName) {
    		// Maps the validation result onto an InvalidNameException reason. A keyword match is
    		// reported as NAME_MATCHES_AS_TYPE. Invalid characters are split into names that look
    		// like group functions and plainly invalid names.
    		switch(NameValidationUtils.validatePropertyNameReturnReason(name)) {
    			case OK:
    				break;
    			case MATCHES_AS_KEYWORD:
    				throw new InvalidNameException(InvalidNameException.Reason.NAME_MATCHES_AS_TYPE, name);
    			case INVALID_CHARS:
    				if (NameValidationUtils.nameLooksLikeGroupFunction(name)) {
    					throw new InvalidNameException(InvalidNameException.Reason.NAME_GROUP_FUNCTION, name);
    				}
    				else {
    					throw new InvalidNameException(InvalidNameException.Reason.NAME_INVALID, name);
    				}
    				
    			default: 
    				// Any other validation result fails this assertion.
    				Assert.isTrue(false, "This validation reason needs to be handled here. Better still convert NameValidationUtils to throw exceptions directly.");
    		}
    	}

        // If we're not the root node.
        if (this.getParent() != null) {
            // Check if there is a duplicate node.
        	EntityTreeNode node = this.getParent().getChildByName(name);
        	// An exact sibling match other than this node is a SAME_NAME duplicate. A node that
        	// keeps its own name finds only itself and passes.
        	if (node != null && node != this && !node.equals(this)){
            	throw new DuplicateNodeException(DuplicateNodeException.Reason.SAME_NAME, name, node.getName());
            }
            
        	// This second pass matches case-insensitively over the whole name. For example,
        	// "Price" against an existing sibling "price" throws DIFFERS_IN_FIRST_LETTER_ONLY.
        	node = this.getParent().getChildByName(name, true);
        	if (node != null && node != this) {
        		throw new DuplicateNodeException(DuplicateNodeException.Reason.DIFFERS_IN_FIRST_LETTER_ONLY ,name, node.getName());
        	}
        }

        // The name is stored only after every check passes, so a rejected name leaves the node
        // unchanged.
        _name = name;
        
        // The first accepted name becomes the original name.
        if (_originalName == null) {
            _originalName = _name;
        }
    }

    public Type getType() {
        return _type;
    }

    /**
     * Each call builds a fresh Type and copies the node's array flag into it, since a new Type
     * starts as non-array. Only the first call on a node sets the original type.
     */
    public void setType(String type) {
    	_type = new Type(type);
        
        if (_originalType == null) {
            _originalType = _type;
        }
        
        _type.setArray(isArray());
    }

    public boolean isArray() {
        return _isArray;
    }

    /**
     * Keeps the node's flag and the current Type's flag in step. The original Type is not touched.
     */
    public void setArray(boolean isArray) {
        _isArray = isArray;
        _type.setArray(isArray);
    }

    /**
     * 
     * @param serviceType 
     * @return true if the IsArray check box should be displayed
     */
    public boolean canEditIsArrayFlag(ServiceTypeEnum serviceType) {
        // Only RemoteObject is restricted. There the flag is editable only for user-added fields
        // or those whose original type is opaque; other service types always allow it.
        if (serviceType == ServiceTypeEnum.RemoteObject) {
            if (!getOriginalType().toString().equals("opaque") && !isAddedByUser()) {
                
                // case where fibertype is used for introspection only, and there is
                // no opaque type beneath, therefore, do not allow IsArray selection
                return false;

            } else {
                    
                    // case where opaque type is being used to create the new fibertype,
                    // or if field has been added by the user.
                    return true;
            }
        } else {
            return true;
        }
    }
    
    
    public boolean isAddedByUser() {
        return _addedByUser;
    }

    public void setAddedByUser(boolean addedByUser) {
        _addedByUser = addedByUser;
    }
   
    public void setDataManaged(boolean managed) {
        _isdataManaged = managed;
    }
    
    public boolean getisDataManaged() {
        return _isdataManaged;
    }
    
    public void setOriginalName(String originalName) {
        this._originalName = originalName;
    }

    public String getOriginalName() {
        return _originalName;
    }
    
    public void setOriginalType(Type _originalType) {
        this._originalType = _originalType;
    }

    public Type getOriginalType() {
        return _originalType;
    }
    
    public void setRemoteClassName(String remoteClassName) {
        this._remoteClassName = remoteClassName;
    }

    public String getRemoteClassName() {
        return _remoteClassName;
    }
    
    /**
     * The checks run in order. User-added nodes and nodes with an opaque original type are
     * editable for any service. A fiber original type blocks editing for RemoteObject only, and
     * every other case is editable. Opaque also counts as a fiber type in isFiberType, which is
     * why the opaque check must come before the fiber check.
     */
    public boolean canEditNode(ServiceTypeEnum serviceType){
        
        if (isAddedByUser()) {
               
            // Allow editing on all fields added by user
            return true;
        }
       
        if( getOriginalType().toString().equals("opaque")) {
               
            // user can edit fields containing an opaque type
            return true;
        } 

        if(getOriginalType().isFiberType() 
                && serviceType == ServiceTypeEnum.RemoteObject) {
            
            // user CANNOT edit fibertypes for remote object as this
            // node was created for introspection purposes,
            return false;                
        }
     
        // user can edit nodes for data services
        return true;
    }
    
    
    /**
     * The type is set before the array flag, so setArray reaches the Type that setType just
     * created.
     */
    public static EntityTreeNode getInstance(String fiberType, boolean isArray, IntrospectionDataType type) {
    	assert(FiberToASTypeMap.isFiberType(fiberType));
    	
    	EntityTreeNode etn = EntityTreeNodeFactory.createEntityTreeNode(type);
    	etn.setType(fiberType);
    	etn.setArray(isArray);
    	return etn;
    }
    
    /**
     * Converts a node into a data type for the operation's service. Fiber types, opaque included,
     * become simple types. Any other type becomes a complex entity built from the node's children,
     * each through createChild, which calls back into this method for complex children.
     */
    public static IDataType createEntity(IFlexServiceOperation operation, EntityTreeNode node) {

        // A type named object, in any letter case, is written back onto the node as opaque. This
        // changes the node itself, and the node is then handled as a simple type.
        if (node.getType().toString().equalsIgnoreCase("object")) {
            node.setType("opaque");
        }
        
        IDataType entity;
        
        if (node.getType().isFiberType()) {
            entity = ServicesFactory.newSimpleType(node.getType().toString());
        } else {
            entity = ServicesFactory.newComplexEntityType(node.getType().toString(), operation.getService().getProject(),
                    operation.getService().getModelFileLocation());
            
            // A renamed node passes its original type name to the entity as the entity's original
            // name.
            if (!node.getName().equals(node.getOriginalName())) {
                IComplexEntityType complexEntityType = ((IComplexEntityType) entity);
                complexEntityType.setOriginalName(node.getOriginalType().toString());           
            }
            
            if (!StringUtils.isEmpty(node.getRemoteClassName())) {
                ((IComplexEntityType) entity).setRemoteClassName(node.getRemoteClassName());
            }
         
            // The complex entity is registered with the service only when the children array is
            // not null.
            if (node.getChildren() != null) {
                for(EntityTreeNode n : node.getChildren()) {
                    ((IComplexEntityType) entity).addChild(createChild(operation, n));
                }
                operation.getService().addType((IComplexEntityType)entity);
            }
        }
        return entity;
    }

    /**
     * Builds a data property for one node. The type string gets "[]" for arrays, and non-array
     * nodes whose ActionScript type is Number get the default expression "0". For non-fiber nodes,
     * the complex type is also built through createEntity and registered with the service.
     */
    public static EntityChild createChild(IFlexServiceOperation operation, EntityTreeNode node) {
        
        String defaultExpression = null;
        if(!node.isArray()) {
	        String asType = node.getType().asASType();
	        if(asType.equals("Number")) {
	        	defaultExpression = "0";
	        }
        }
        
        EntityChild c = defintionFactory.newDataProperty(defaultLocation, 
                node.getName(), 
                node.getType() + (node.isArray() ? "[]" : ""), 
                null, 
                null, 
                false, 
                true, 
                false,
                0, 
                null, 
                node.isArray() ? null : defaultExpression);

        if (!node.getType().isFiberType()) {
            operation.getService().addType((IComplexEntityType) createEntity(operation, node));
        }

        return c;
    }

    /**
     * A type name plus an array flag. equals compares only the name string, so two Types that
     * differ only in the array flag are equal.
     */
    public static class Type {
        
        public static final String SKIP = Messages.getString("EntityDefinitionPage.SkipNode"); //$NON-NLS-1$ 
        
		private String _type;
        private boolean _array;
        
        public Type(String type) {
           _type = type;
        }
        
        /**
         * Fiber type names are translated through FiberToASTypeMap. Any other name is returned
         * unchanged as the ActionScript name.
         */
        public String asASType() {
            if (FiberToASTypeMap.isFiberType(_type)) {
                return FiberToASTypeMap.getASType(_type);
            }
            return _type;
        }
        
        public boolean isOpaque() {
            return _type.equals("opaque");
        }
        
        /**
         * Opaque counts as a fiber type even if FiberTypes does not list it.
         */
        public boolean isFiberType() {
            return FiberTypes.getTypes().contains(_type) || isOpaque();
        }
        
        public String toString() {
            return _type;
        }
        
        public boolean equals(Object obj) {
            if (!(obj instanceof Type)) {
                return false;
            }
            return _type.equals(obj.toString());
        }
        
        /**
         * Example: a Type named Address with the array flag set displays as "Address[]".
         */
        public String getDisplayName() {
            return asASType() + (isArray() ? "[]" : "");
        }

		public boolean isArray() {
			return _array;
		}

		public void setArray(boolean array) {
			_array = array;
		}
    }

    /**
     * Recursively converts one DataNode into a node of the matching kind. For arrays, the first
     * child DataNode is taken as the element and its entity decides the type; otherwise the node's
     * own entity decides it. Names are checked according to validateNames, and duplicate-name
     * exceptions are rethrown only when validateUncapitalizedName is set.
     */
    private static EntityTreeNode copy(DataNode src, boolean isXml, boolean validateNames, boolean validateUncapitalizedName) 
    	throws InvalidNameException, DuplicateNodeException {
	
        EntityTreeNode dest = EntityTreeNodeFactory.createEntityTreeNode(src);
        IComplexType ce = null;
        List<DataNode> childNodes = src.getChildNodes();
        
        // For arrays, the complex entity comes from the first element DataNode, since the array
        // node itself wraps its elements.
        if (src.getIsArray()) {
            if (src.hasChildren()) {
                DataNode o = (DataNode) childNodes.toArray()[0];
                if (o.getEntity() instanceof IComplexType) {
                    ce = (IComplexType)o.getEntity();
                }
            }
        } else {
            if (src.getEntity() instanceof IComplexType) {
                ce = (IComplexType)src.getEntity();
            } 
        }
        
        try {
            // dest has no parent yet, so setName skips the sibling checks here. Sibling clashes
            // surface later, when the node is added through addChildChecked.
            dest.setName(src.getName(), validateNames);
            if (ce != null) {
                if (!StringUtils.isEmpty(ce.getOriginalName())) {
                    dest.setOriginalName(ce.getOriginalName());               
                }
                if (!StringUtils.isEmpty(ce.getRemoteClassName())) {
                    dest.setRemoteClassName(ce.getRemoteClassName());               
                }
                // The map entry is stored before the children are copied. If the same DataNode
                // appears again further down, it is cloned from this partly built node instead of
                // being copied again.
                if (src.getEntity() != null) {
                	if(_introspectedEntities.get(src) == null) {
                		_introspectedEntities.put(src, dest);
                	}    	
                }
            }
        } catch (DuplicateNodeException e2) {
			if(validateUncapitalizedName) {
        		throw e2;
            }
        }
        
        dest.setAddedByUser(false);
        if (src.getIsArray()) {
            if (src.hasChildren()) {
                DataNode o = (DataNode) childNodes.toArray()[0];
                // An element without an entity gives an unknown-typed array. Its single child is a
                // copy of that element, made with all name checks off.
                if (o.getEntity() == null) {
                    dest.setType(ServicesFactory.newUnknownType().getName());
                    dest.addChild(copy(o, isXml, false, false));
                } else {
                    dest.setType(o.getEntity().getName());
                    
                    if( o.getEntity() instanceof IComplexType) {
                        String originalName = ((IComplexType)o.getEntity()).getOriginalName();
                    	dest.setOriginalName(originalName);
                    }
                    // The element's fields become the array node's children. DataNodes already
                    // converted are cloned and renamed, with duplicate-name errors ignored; all
                    // others are copied recursively.
                    if (o.getChildNodes() != null) {
                        for (DataNode n : o.getChildNodes()) {
                        	EntityTreeNode introspectedChild = null;
                        	
                    		EntityTreeNode t = _introspectedEntities.get(n);
                    		if(t != null) {
                            	introspectedChild = t.clone();
                            	introspectedChild.setParent(dest);
                            	try {
                                	introspectedChild.setName(n.getName(), false);
                            	} catch (DuplicateNodeException e) {
                            		// Ignore this addition here
                            	}
                            } else {
                            	introspectedChild = copy(n, isXml, validateNames, validateUncapitalizedName);
                            }

                    		// With validateUncapitalizedName set, each child goes through
                    		// addChildChecked, so a sibling name clash aborts the copy with
                    		// DuplicateNodeException.
                    		if(validateUncapitalizedName) {
            					dest.addChildChecked(introspectedChild);
                            } else {
                            	dest.addChild(introspectedChild);
                            }
                        }
                    }
                }
            } else {
                // An array with no elements gets the unknown type.
                dest.setType(ServicesFactory.newUnknownType().getName());
            }
            // This must come after setType, because setType copied the still-false flag into the
            // new Type. The call marks both the node and its Type as arrays.
            dest.setArray(true);
        } else {
            // On this fresh node, the first setType also becomes the original type. A non-empty
            // original name on the complex entity then replaces it.
            dest.setType(src.getEntity().getName());
            if (ce != null && !StringUtils.isEmpty(ce.getOriginalName())) {
                dest.setOriginalType(new EntityTreeNode.Type(ce.getOriginalName()));
            }
            if ((src.getEntity() instanceof IComplexType || src.getEntity() instanceof IUnknownType)) {
                if (childNodes != null) {
                    for (DataNode n : childNodes) {
	                    EntityTreeNode introspectedChild = null;
                    	
                		EntityTreeNode t = _introspectedEntities.get(n);
                		// A DataNode seen before is cloned from its earlier node, re-parented to
                		// dest and renamed to this DataNode's name.
                		if(t != null) {
	                    	introspectedChild = t.clone();
	                    	introspectedChild.setParent(dest);
	                    	// Here the rename validates syntax only when validateNames is set;
	                    	// duplicate names propagate out.
	                    	introspectedChild.setName(n.getName(), validateNames);
                    	} else {
                    		introspectedChild = copy(n, isXml, validateNames, validateUncapitalizedName);
                    	}

                		if(validateUncapitalizedName) {
        					dest.addChildChecked(introspectedChild);
                    	} else {
                    		dest.addChild(introspectedChild);
                    	}
                    }
                }
                
                // Complex types end up with a capitalized name, for example "address" becomes
                // "Address", while the original type keeps the name recorded earlier.
                if (src.getEntity() instanceof IComplexType) {
                    dest.setType(WordUtils.capitalize(src.getEntity().getName()));
                }
            }            
        }
        // The casts expect the XML subclasses, which the factory creates for XMLDataNode sources.
        // The namespace prefix and URI are carried over.
        if (isXml) {
            XMLEntityTreeNode xDest = ((XMLEntityTreeNode) dest);
            XMLDataNode xSrc = ((XMLDataNode) src);
            xDest.setNsPrefix(xSrc.getNamespacePrefix());
            xDest.setNsUri(xSrc.getNamespaceURI());
        }
        
        return dest;
	}
    
	/**
	 * Entry point for building a tree. It resets the shared reuse map, then copies with the XML
	 * flag taken from the root DataNode's class.
	 */
	public static EntityTreeNode createEntityTreeNode (DataNode src, boolean validateNames, boolean validateUncapitalizedName) 
        throws InvalidNameException, DuplicateNodeException {
        
		_introspectedEntities = new HashMap<DataNode, EntityTreeNode>();        
        if (src instanceof XMLDataNode) {
            return copy(src, true, validateNames, validateUncapitalizedName);
        } else {
            return copy(src, false, validateNames, validateUncapitalizedName);
        }
    }	
    
    /**
     * Deep copy that creates an instance of the runtime class through its no-arg constructor. The
     * parent is still null when the name is set, so no sibling checks run. The clone then points
     * at the same parent without being added to that parent's children, while each cloned child is
     * attached to the clone. The original Type object is shared, not copied. Any exception is only
     * logged, and the clone is returned possibly partly filled or null.
     */
    public EntityTreeNode clone() {
        Class c = getClass();
        EntityTreeNode clonedNode = null;
        
        try {
            clonedNode = (EntityTreeNode)c.newInstance();
            clonedNode.setName(getName(), false);
            clonedNode.setType(getType().toString());
            clonedNode.setParent(getParent());
            clonedNode.setAddedByUser(isAddedByUser());
            clonedNode.setArray(isArray());
            clonedNode.setRemoteClassName(getRemoteClassName());
            clonedNode.setDataManaged(getisDataManaged());
            clonedNode.setOriginalName(getOriginalName());
            // Replaces the original type that setType recorded from the current type.
            clonedNode.setOriginalType(getOriginalType());
            
            if (_children != null) {
                for (EntityTreeNode child : _children) {
                    clonedNode.addChild(child.clone());
                }
            }
        } catch (Exception e) {
        	DCDServicePlugin.log("Unexpected Exception while cloning EntityTreeNode: ", e);
        }
        return clonedNode;
    }
    
    /**
     * @param node The EntityTreeNode to check if passed node is a subset of
     * @return True if this node is a subset of the passed node.
     */
    public boolean isSubSetOf(EntityTreeNode node) {
    	// Each child of this node must have a same-named child in the given node that is equal to
    	// it. A node with an empty children array is a subset of any node.
    	for (EntityTreeNode child1 : this.getChildren()) {
    		EntityTreeNode child2 = node.getChildByName(child1.getName());
    		if (child2 == null) {
    			return false;
    		} else {
    			if (!child1.equals(child2)) {
    				return false;
    			}
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Iterates in pre-order over a snapshot of the subtree taken now, this node first. Later
     * changes to the tree are not seen by the iterator.
     */
    public Iterator<EntityTreeNode> iterator() {
         return new EntityTreeNodeIterator(this);
    }
    
    /**
     * This node is visited too, so a non-fiber type on the node itself already gives true.
     */
    public boolean containsComplexChild() {
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            EntityTreeNode n = (EntityTreeNode) iterator.next();
            if (!n.getType().isFiberType()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * @return true if the original type of this node or any descendant is opaque
     */
    public boolean containsOpaqueType() {
        // Uses the original type of each node, this one included.
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            EntityTreeNode n = (EntityTreeNode) iterator.next();
            
            if (n.getOriginalType().isOpaque()){
                return true;
            }
        }
        return false;
    }
    
    /**
     * True if this node or any descendant is editable.
     */
    public boolean isDescendantEditable(ServiceTypeEnum serviceType) {
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            EntityTreeNode n = (EntityTreeNode) iterator.next();
            
            if (n.isEditable(serviceType)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * HTTPMultiService always allows edits. RemoteObject, DataService and WebService allow them
     * only for user-added nodes or nodes with an opaque original type. Any other value fails the
     * assertion and returns false.
     */
    public boolean isEditable(ServiceTypeEnum serviceType) {
    	
    	if (serviceType == ServiceTypeEnum.HTTPMultiService) {
            return true;
        }
    	
        if (serviceType == ServiceTypeEnum.RemoteObject ||
            serviceType == ServiceTypeEnum.DataService || 
        	serviceType == ServiceTypeEnum.WebService) {

            if (!getOriginalType().isOpaque() && !isAddedByUser()) {
                return false;
            }
        } else {
            Assert.isTrue(false, "Unsupported service type '" + serviceType + "'");
            return false;
        }
        return true;
    }

    public void setParent(EntityTreeNode parent) {
        this.parent = parent;
    }

    public EntityTreeNode getParent() {
        return parent;
    }
}
