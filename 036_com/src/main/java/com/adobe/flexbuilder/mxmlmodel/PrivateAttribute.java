/*
 * Attribute subtype whose QName check runs the editor on its own name before the inherited check.
 */
package com.adobe.flexbuilder.mxmlmodel;

class PrivateAttribute extends Attribute implements IPrivateAttribute
{
	PrivateAttribute()
	{}
	
	PrivateAttribute( Attribute old )
	{
		super( old );
	}

	public void ensureQNameOK()
	{
		// first do ourselves
		editor.ensureQNameOK( getName() );
		super.ensureQNameOK();
	}
}
