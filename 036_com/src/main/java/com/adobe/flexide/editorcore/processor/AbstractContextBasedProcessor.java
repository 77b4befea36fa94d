package com.adobe.flexide.editorcore.processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps, for each content type, its trigger operations in the order they were added. get returns
 * the first of them whose trigger characters include the typed character.
 */
public class AbstractContextBasedProcessor {
	
	private HashMap<String, ArrayList<ICharacterTriggerOperation> > fMap;

	public AbstractContextBasedProcessor(){
		fMap = new HashMap<String, ArrayList<ICharacterTriggerOperation> >();
	}

	/**
	 * Adds a new Character Triggered Operator to the supported contentTypes specified
	 * @param inserter <code>ICharacterTriggerOperation</code> to install
	 * @param contentTypes <code>String</code> array of contentTypes
	 */
	protected void add(ICharacterTriggerOperation inserter, String[] contentTypes){
		// An operation given several content types is shared by each of their lists. Adding it
		// twice for one type keeps both entries.
		for(int i = 0; i < contentTypes.length; i++){
			if (fMap.containsKey(contentTypes[i])){
				fMap.get(contentTypes[i]).add(inserter);
			}
			else{
				ArrayList<ICharacterTriggerOperation> list = new ArrayList<ICharacterTriggerOperation>(5);
				list.add(inserter);
				fMap.put(contentTypes[i], list);
			}
		}		
	}
	
	/**
	 * Retrieves the <code>ICharacterTriggerOperation</code> from the list that has
	 * registered for the given contentType with the character. If no <code>ICharacterTriggerOperation</code>
	 * is found, returns null.
	 * @param contentType String content type
	 * @param c <code>char</code> character that triggered the operation
	 * @return operation registered for the contentType and <code>char</code> or null
	 */
	protected ICharacterTriggerOperation get(String contentType, char c){
		// An unknown content type gives null, just as no matching character does. When two
		// operations share a character, the one added earlier wins.
		ArrayList<ICharacterTriggerOperation> list = fMap.get(contentType);
		if (list != null)
		{
			Iterator<ICharacterTriggerOperation> it = list.iterator();
			while (it.hasNext()){
				Object next = it.next();
				if (next instanceof ICharacterTriggerOperation){
					ICharacterTriggerOperation op = (ICharacterTriggerOperation)next;
					char[] chars = op.getTriggerCharacters();
					for(int i = 0; i < chars.length; i++){
						if (chars[i] == c)
							return op;
					}
				}
			}
			return null;
		}
		return null;		
	}

}
