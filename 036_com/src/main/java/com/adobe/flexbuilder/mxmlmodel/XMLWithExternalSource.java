/*
 * Raw XML data tag whose content can come from an external source. setExternalContent parses that
 * text into a separate tag tree held in externalChildren, which replaces the tag's own children
 * for hasChildren and getPublicChildElements. useLocalContent drops that tree so the normal
 * children apply again.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.IDesignModelContext;
import com.adobe.flexbuilder.designmodel.IProperty;

import java.util.ArrayList;
import java.util.List;

class XMLWithExternalSource extends TagWithExternalSource implements IData
{
	private IDesignModelContext context; // fallback context when loading external content.
	
	/** The node children for external inclusions. */
	private List externalChildren = null;
	
    @Override
    public boolean hasChildren() 
    {
    	// With external content, tag attributes plus external children decide the answer, so
    	// attributes alone still report children.
    	if ( externalChildren != null )
    	{
    		if (( getTagAttributes().size() + externalChildren.size() ) > 0 )
    			return true;
    		else
    			return false;
    	}
    	
    	return super.hasChildren();
    }

	@Override
	protected List getPublicChildElements() 
	{
		if (externalChildren != null)
			return externalChildren;
		
		return super.getPublicChildElements();
	}

	@Override
	protected void setExternalContent( String content, IDesignModelContext context ) 
	{
		if ( context == null )
			context = this.context;
		else if ( this.context != null )
		{
			assert( context == this.context );  // Shouldn't be passing in two different contexts!
		}
		
		// The children cache is cleared and externalChildren is replaced even when content is
		// null, so sourceMasksContent returns true with an empty child list.
		cachedChildrenList = null;
		externalChildren = new ArrayList();
		if (content != null) 
		{
			Tag xmlContents = MXMLModel.load(content, context, true, null);
			if (xmlContents != null) 
			{
				xmlContents.doSanityCheck(content);
				
				// The parsed tree is marked as not part of the model text and given this tag as
				// its parent.
				xmlContents.setInModelText( false );
				cachedChildrenList = null;
				externalChildren.add( xmlContents );
				xmlContents.setParent( this );
			}
		}
	}
	
	@Override
	protected void useLocalContent()
	{
		cachedChildrenList = null;
		externalChildren = null;
	}

	/**
	 * Check if this item has the given id.
	 */
	@Override
	public boolean hasID(String ID) {
		IProperty property = getAttribute("id");
		
		if (property != null) {
			if (property.getStringValue().equals(ID))
				return true;
		}
		
		return false;
	}
	
	@Override
	boolean canHaveCharacterData() {
		// Raw XML data components can have whatever PCDATA they like.
		return true;
	}

	@Override
    public boolean sourceMasksContent()
	{
		if ( externalChildren != null )
			return true;
		
		return false;
	}
}
