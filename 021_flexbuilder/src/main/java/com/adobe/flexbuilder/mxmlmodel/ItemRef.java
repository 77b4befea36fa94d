/*
 * Links a property on a host component to another model item through a binding expression of the
 * form {id}. Reading takes the property's string value, pulls out a single identifier and looks it
 * up in the host's model. Writing gets or creates the target's id and stores it back wrapped in
 * braces.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemRef implements IItemRef {
	public ItemRef(IComponentInstance aHost, String aProperty) {
		myHost = aHost;
		myProperty = aProperty;
	}
	public boolean exists() {
		if (getItem()!=null) {
			return true;
		}
		return false;
	}
	public String getBindingExpression() {
		Object tmp = myHost.getPropertyValue(myProperty);
		if (tmp instanceof String)	return (String)tmp;
		return null;
	}

	public String getID() {
		String f = getBindingExpression();
		if ((f==null) || f.equals(IMXMLConstants.emptyString))	return null;
		Matcher m = idPattern.matcher(f);
		// matches() needs the whole value to be one braced identifier, so "{ foo }" yields foo,
		// but "{a.b}" or "x{foo}" yields null.
		if (m.matches()) {
			f = m.group(1);
			return f;
		}
		return null;
	}

	public IMXMLItem getItem() {
		String id = getID();
		if (id != null)
			return myHost.getModel().findItemByID(id);
		return null;
	}

	public void setBindingExpression(String ref) throws ModelEditException {
		myHost.setProperty(myProperty, ref);
	}

	public void setItem(IMXMLItem aChild) throws ModelEditException {
		// The batch covers both id creation and the property write, and finally closes it even if
		// either step throws.
		myHost.getModel().beginEditBatch();
		try {
			String ref = ((AbstractMXMLItem)aChild).getOrCreateID();
			setBindingExpression(new StringBuffer("{").append(ref).append("}").toString());
		}
		finally {
			myHost.getModel().endEditBatch();
		}

	}
    protected IComponentInstance myHost;
    protected String myProperty;
    private static final Pattern idPattern=Pattern.compile("\\{\\s*([_a-zA-Z][_a-zA-Z0-9]*)\\s*\\}");

}
