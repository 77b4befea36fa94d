package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * An implementation of the Null Object pattern
 * This is used as a return value in situations where something should 
 * be passed back but just plain returning a null results in a bunch 
 * of awkward coding at the calling end.
 */
public class NullMXMLItem implements IMXMLItem {
	public NullMXMLItem() {
	}

	public String toShortString() {
	    return null;
    }

	public String toDisplayString() {
	    return null;
    }

	public IMXMLItem getParent() {
	    return null;
    }

	/**
	 * One shared name with empty parts, so getName never returns null, unlike most other getters
	 * here.
	 */
	private static XMLName name = new XMLName(IMXMLConstants.emptyString, IMXMLConstants.emptyString);

	public XMLName getName() {
	    return name;
    }

	public boolean isAncestorOf(IMXMLItem child) {
	    return false;
    }

	public boolean isValid() {
	    return false;
    }

	/**
	 * Does nothing and does not throw, so removing a null item is silently ignored.
	 */
	public void remove()
	throws ModelEditException
	{
    }

	public List getChildren() {
	    return null;
    }

	public boolean hasChildren() {
	    return false;
    }

	public boolean isEditable() {
	    return false;
    }

	public IMXMLModel getModel() {
	    return null;
    }

	public IMXMLItem getNextSibling() {
	    return null;
    }

	public IMXMLItem getPrevSibling() {
	    return null;
    }


	public ITag getTag() {
	    return null;
    }

	public int getOffset() {
	    // Offset and length are both 0, so the null item spans no text.
	    return 0;
    }

	public String getID() {
	    return null;
    }

	public void setID(String anId)
	throws ModelEditException
	{
    }

	public boolean isAttribute() {
	    return false;
    }

	public void visit(IMXMLModel.IMXMLModelVisitor visitor) {
	}

	/**
	 * The only method returning true for this type, which lets callers tell this placeholder apart
	 * from a real item.
	 */
	public boolean isNull() {
		return true;
	}

	public IProperty getChildProperty(String propertyName) {
	 	return null;
	}

	/**
	 * The same shared mutable list is returned from both child-list methods. Adding to it would
	 * make every null item appear to have children.
	 */
	private static List emptyList = new ArrayList();
	public List getNonPropertyChildren() {
		return emptyList;
	}

	public IMXMLModel.IModelPosition getPosition (int mode) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IMXMLItem#getFirstChild()
	 */
	public IMXMLItem getFirstChild() {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IMXMLItem#getLastChild()
	 */
	public IMXMLItem getLastChild() {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IMXMLItem#getNextNonPropertySibling()
	 */
	public IMXMLItem getNextNonPropertySibling() {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IMXMLItem#getPrevNonPropertySibling()
	 */
	public IMXMLItem getPrevNonPropertySibling() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IMXMLItem#getFirstNonPropertyChild()
	 */
	public IMXMLItem getFirstNonPropertyChild() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IMXMLItem#getLastNonPropertyChild()
	 */
	public IMXMLItem getLastNonPropertyChild() {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IMXMLItem#getNonAttributeChildren()
	 */
	public List getNonAttributeChildren() {
		return emptyList;
	}
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IMXMLItem#hasNonAttributeChildren()
	 */
	public boolean hasNonAttributeChildren() {
		return false;
	}
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IMXMLItem#isVirtual()
	 */
	public boolean isVirtual() {
		return false;
	}
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IMXMLItem#getSourceFile()
	 */
	public IFile getSourceFile() {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IMXMLItem#getSource()
	 */
	public String getSource() {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IMXMLItem#isInstanceOf(java.lang.String)
	 */
	public boolean isInstanceOf(String fullyQualifiedClassname) {
		return false;
	}
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IMXMLItem#getLength()
	 */
	public int getLength() {
		return 0;
	}
}
