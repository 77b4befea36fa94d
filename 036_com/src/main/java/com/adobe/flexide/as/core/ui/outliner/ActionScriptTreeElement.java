package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Extends TreeElement to provide extra info needed by ActionScript file outliner
 * 
 */
public class ActionScriptTreeElement extends TreeElement implements IAdaptable
{
	// These should be in the order you want them to sort when sorting by code
	public static final int FUNCTION = 4;

	/**
	 * Alphabetical sort orders kinds by these values: class, interface, import, variable,
	 * function, other, metadata.
	 */
	public static final int CLASS = 0;

	public static final int INTERFACE = 1;

	public static final int VARIABLE = 3;

	public static final int IMPORT = 2;

	public static final int OTHER = 5;
	
	public static final int METADATA = 6;

	/**
	 * The id identifies this element, e.g. the import container.
	 */
	public String id;

	/**
	 * This is the text used for sorting when alphabetical sorting is desired
	 */
	public String sortableText;

	public boolean isPublic = false;

	/** Used by Actionscript's outliner to indicate static member declaration */
	
	public boolean isStatic = false;

	/**
	 * Theses are the various kinds of declarations available in ActionScript
	 */
	public int type;

	/**
	 * This flag is used to indicate that this has sub-branches 
	 */
	public boolean isContainer = false;
	public boolean isVisible = true;

	/**
	 * Start and length of the element's block, or -1 if not set.
	 */

	public int blockStart = -1;
	public int blockLength = -1;

	/**
	 * The fully qualified name of the package or class that owns this element.
	 */
	public String owningType;

	/**
	 * The document for this element.
	 */
	protected IFlexDocument document = null;

	/**
	 * Create a new instance with the given id.
	 * 
	 * @param param The id of the element
	 */
	ActionScriptTreeElement(String param)
	{
		super();
		id = param;
	}
	
	/**
	 * 
	 * Overrides TreeElement's equals to check ActionScriptTreeElement's unique id.
	 * 
	 */
	public boolean equals(Object object)
	{	
		if (object instanceof ActionScriptTreeElement)
		{
			// Equality uses type, text, offset and length, so an element rebuilt at the same place
			// equals the old one.
			return ((ActionScriptTreeElement)object).getUniqueId().equals(this.getUniqueId());
		}
		else
		{
			// hashCode is not overridden, so hash-based collections may not match elements that
			// are equal here.
			return super.equals(object);
		}
	}
	
	/**
	 * 
	 * @return A unique id for this tree element
	 */
	public String getUniqueId()
	{
		// The parts are joined with no separator; for example, type 4, text "f1" and offset 2 give
		// the same prefix as text "f" and offset 12.
		return Integer.toString(type) + text + Integer.toString(offset) + Integer.toString(length);
	}

	/**
	 * Gets the text used for sorting.
	 * 
	 * @return sortableText if not null and text otherwise
	 */
	public String getSortableText()
	{
		if (sortableText != null)
		{
			return sortableText;
		}
		else
		{
			return text;
		}		
	}

	/**
	 * Get the document for this member, falling back to the nearest ActionScript parent's document
	 */
	protected IFlexDocument getDocument()
	{
		IFlexDocument result = document;
		if (result == null)
		{
			// Child elements inherit the document from the nearest ActionScript ancestor;
			// non-ActionScript nodes are skipped.
			TreeElement node = parent;
			while (node != null)
			{
				if (node instanceof ActionScriptTreeElement)
				{
					result = ((ActionScriptTreeElement)node).getDocument();
					break;
				}
				node = node.parent;
			}
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class required)
	{
		Object result = null;
		// Only IResource is supported, and the result is the document's file; any other class
		// gives null.
		if (required.equals(IResource.class))
		{			
			IFlexDocument doc = getDocument();
			if (doc != null)
			{
				result = doc.getIFile();
			}
		}
		return result;
	}
}
