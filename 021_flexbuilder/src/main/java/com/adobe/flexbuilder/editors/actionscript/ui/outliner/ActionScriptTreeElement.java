package com.adobe.flexbuilder.editors.actionscript.ui.outliner;

import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Represents an element of the tree
 */
public class ActionScriptTreeElement extends TreeElement implements IAdaptable {

    /**
     * These type codes also fix the order of the alphabetical sort, which groups by ascending
     * type: class, interface, import, variable, function, other.
     */
    public static int FUNCTION      = 4;
    public static int CLASS         = 0;
    public static int INTERFACE     = 1;
    public static int VARIABLE      = 3;
    public static int IMPORT        = 2;
    public static int OTHER         = 5;

    public boolean isPublic    = false;
    public boolean isStatic    = false;
    public int type;
    public boolean isContainer = false;
    
    public boolean isVisible = true;
    public String id;
    /**
     * Set to -1 when no block has been recorded.
     */
    public int blockStart		= -1;
    public int blockLength	= -1;
    
	protected IFlexDocument	document = null;

    ActionScriptTreeElement(String id) {
        this.id = id;
    }
    
    /**
     * Equality is based on getUniqueId, so two distinct elements with the same type, text, offset
     * and length are treated as equal. hashCode is derived from getUniqueId to match.
     */
    public boolean equals(Object other){
    	if(other instanceof ActionScriptTreeElement){
    		return (((ActionScriptTreeElement)other).getUniqueId()).equals(
					getUniqueId());
    	}
    	return super.equals(other);
    }
    
    public int hashCode(){
    	return getUniqueId().hashCode();
    }
    
    /**
     * This is only guaranteed to be unique for 
     * top-level elements like functions/variables.
     * No such assumption can be made for children - i.e.
     * cases like overloading, etc..
     */
	public String getUniqueId() {
		// Values are concatenated without separators, so different field combinations can produce
		// the same string. For example, type 1 with text "2" and type 12 with empty text share the
		// prefix "12".
		return (new StringBuffer(
					Integer.toString(type)).append(
					text).append(
					Integer.toString(offset)).append(
					Integer.toString(length))).toString();
	}

    /**
	 * Returns this element's document, or that of the nearest
	 * ActionScriptTreeElement ancestor if none is set.
	 */
	protected IFlexDocument getDocument() {
		// When this element has no document, it is inherited from the nearest
		// ActionScriptTreeElement ancestor. Ancestors of other types are skipped over. The result
		// is null if no such ancestor has one.
		IFlexDocument	result	=	this.document;
		
		if ( result == null ) {
			TreeElement ancestor = this.parent;
			
			while ( ancestor != null ) {
				if ( ancestor instanceof ActionScriptTreeElement ) {
					result = ((ActionScriptTreeElement) ancestor).getDocument();
					break;
				} 
				
				ancestor = ancestor.parent;
			}
		}
		
		return result;
	}
	
	// IAdaptable stuff.
	
	static Class resourceClass;
	
	/**
	 * Only IResource is supported, and it is answered with the document's IFile. Every other type
	 * gives null.
	 */
	public Object getAdapter(Class required) {
		Object			result	=	null;
		Class			resClass	=	resourceClass;
		
		// IResource is looked up by name and cached.
		
		if ( resClass == null ) {
			try {
				// IResource is looked up by name, so this class loads without the resources
				// bundle. The adapter fails only when a lookup is actually attempted without that
				// bundle.
				resClass	=	Class.forName( "org.eclipse.core.resources.IResource" );
			} catch ( ClassNotFoundException exc ) {
				throw	new	NoClassDefFoundError( exc.getMessage() );
			}
			
			resourceClass = resClass;
		}
		
		if ( required.equals( resClass ) ) {
			IFlexDocument	doc	=	getDocument();
			
			result = ( doc == null ) ? null : doc.getIFile();
		}
		return	result;
	}
}
