package com.adobe.flexbuilder.mxmlmodel;

import java.util.ArrayList;
import java.util.List;

// Tag whose children may come from external content instead of its own XML.

class XMLWithExternalSource extends TagWithExternalSource implements IData {
	
	private IMXMLContext context;
	protected List externalChildren = null;

	/**
	 * With external content, only attributes and external children count; the local XML children
	 * are ignored.
	 */
	public boolean hasChildren() {
		if(externalChildren!=null){
			if (this.getTagAttributes().size() + externalChildren.size() > 0)
				return true;
			else return false;
		}
		return super.hasChildren();
	}

	
	protected List getPublicChildElements(){
		if(externalChildren != null)
			return externalChildren;
		return super.getPublicChildElements();	
	}

	/**
	 * Any earlier external children are replaced; null or unparsable content leaves an empty list,
	 * which still hides local children.
	 */
	protected void setExternalContent(String content) {
		// parse content into tag, add as child
		externalChildren = new ArrayList();
		if(content != null){
			Tag xmlContents = MXMLModel.load(content,context,true,null);
			if(xmlContents != null) {
				xmlContents.doSanityCheck(content); 
				xmlContents.setInModelText(false); // is in model, but must operate on it as if not.
				externalChildren.add(xmlContents);
				xmlContents.setParent(this);
				}
		}
	}

	/**
	 * Setting the list back to null makes the local XML children visible again.
	 */
	protected void useLocalContent() {
		externalChildren=null;
	}
	
	public boolean hasID(String id) {
		IProperty p = getAttribute("id");
		if(p != null && p.getStringValue().equals(id)) return true;
		return false;
	}


}
