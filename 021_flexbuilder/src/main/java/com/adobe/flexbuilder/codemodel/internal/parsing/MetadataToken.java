/*
 * Leaf parse-tree token made from a metadata token type and text, with a fixed placeholder
 * location. Its adaptable name is the token type's constant name with the TOKEN_ prefix removed.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

/**
 * MetadataToken's are terminal nodes in the parse tree.
 * 
 *
 */
public class MetadataToken extends TokenBase
{
	public MetadataToken(int type, String text)
    {
        // Every token gets the same Location of -1 values, so these tokens carry no source
        // position.
        super(type, new Location(-1,-1,-1), text);
    }

	
    /////////
    // IAdaptableNode
    /////////
    

    @Override
    public String getAdaptableName()
    {
    	// For example, a TOKEN_BINDABLE token gives "BINDABLE"; replaceFirst leaves "unknown type"
    	// unchanged because it has no TOKEN_ prefix.
    	String name = getTypeString();
    	return name.replaceFirst("TOKEN_", "");
    }

    
    private String getTypeString()
    {
    	// Maps the type code back to its constant name. Types with no case here, such as
    	// TOKEN_STYLE, TOKEN_FORMAT, EOF or the hidden types, fall through to "unknown type".
    	switch (getType())
    	{
		   case MetadataParser.TOKEN_NUMBER :
			   return "TOKEN_NUMBER";
		   case MetadataParser.TOKEN_EQUALS :
			   return "TOKEN_EQUALS";
		   case MetadataParser.TOKEN_ID :
			   return "TOKEN_ID";
		   case MetadataParser.TOKEN_VALUE :
			   return "TOKEN_VALUE";
		   case MetadataParser.TOKEN_INSPECTABLE :
			   return "TOKEN_INSPECTABLE";
		   case MetadataParser.TOKEN_INSPECTABLELIST :
			   return "TOKEN_INSPECTABLELIST";
		   case MetadataParser.TOKEN_EVENT :
			   return "TOKEN_EVENT";
		   case MetadataParser.TOKEN_BINDABLE :
			   return "TOKEN_BINDABLE";
		   case MetadataParser.TOKEN_CHANGEEVENT :
			   return "TOKEN_CHANGEEVENT";
		   case MetadataParser.TOKEN_COLLECTION :
			   return "TOKEN_COLLECTION";
		   case MetadataParser.TOKEN_ICONFILE :
			   return "TOKEN_ICONFILE";
		   case MetadataParser.TOKEN_NAME :
			   return "TOKEN_NAME";
		   case MetadataParser.TOKEN_TYPE :
			   return "TOKEN_TYPE";
		   case MetadataParser.TOKEN_TRUE :
			   return "TOKEN_TRUE";
		   case MetadataParser.TOKEN_FALSE :
			   return "TOKEN_FALSE";
		   case MetadataParser.TOKEN_CATEGORY :
			   return "TOKEN_CATEGORY";
		   case MetadataParser.TOKEN_DEFAULTVALUE :
			   return "TOKEN_DEFAULTVALUE";
		   case MetadataParser.TOKEN_ENUMERATION :
			   return "TOKEN_ENUMERATION";
		   case MetadataParser.TOKEN_VERBOSE :
			   return "TOKEN_VERBOSE";
		   case MetadataParser.TOKEN_READONLY :
			   return "TOKEN_READONLY";
		   case MetadataParser.TOKEN_WRITEONLY :
			   return "TOKEN_WRITEONLY";
		   case MetadataParser.TOKEN_VARIABLE :
			   return "TOKEN_VARIABLE";
		   case MetadataParser.TOKEN_COLLECTIONCLASS :
			   return "TOKEN_COLLECTIONCLASS";
		   case MetadataParser.TOKEN_COLLECTIONITEM :
			   return "TOKEN_COLLECTIONITEM";
		   case MetadataParser.TOKEN_IDENTIFIER :
			   return "TOKEN_IDENTIFIER";
		   case MetadataParser.TOKEN_START_ATTRS :
			   return "TOKEN_START_ATTRS";
		   case MetadataParser.TOKEN_END_ATTRS :
			   return "TOKEN_END_ATTRS";
		   case MetadataParser.TOKEN_START_META :
			   return "TOKEN_START_META";
		   case MetadataParser.TOKEN_END_META :
			   return "TOKEN_END_META";
		   case MetadataParser.TOKEN_STRING :
			   return "TOKEN_STRING";
		}
		return "unknown type";
    }

    

}
