/*
 * Keeps, for each content type string, the trigger operations registered for it, in the order they
 * were added. A lookup by content type and typed character returns the first of those operations
 * whose trigger characters include that character, or null if none does.
 */
package com.adobe.flexbuilder.editors.common.processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AbstractContextBasedProcessor {

	private HashMap fMap = new HashMap();
	public AbstractContextBasedProcessor() {	
	}

	/**
	 * Registers the operation under every listed content type, creating a list on first use.
	 * Registering it twice for one type stores it twice.
	 */
	protected void add( ICharacterTriggerOperation inserter, String[] contentTypes ) {
		for( int i = 0; i < contentTypes.length; i++ ) {
			if( fMap.containsKey( contentTypes[i] )) {
				((ArrayList)fMap.get( contentTypes[i] )).add( inserter );
			} else {
				ArrayList list = new ArrayList( 5 );
				list.add( inserter );
				fMap.put( contentTypes[i], list );
			}
		}
	}
	
	/**
	 * The first registered match wins. With no list for the content type, or no matching
	 * character, the result is null.
	 */
	protected ICharacterTriggerOperation get( String contentType, char c ) {
		ArrayList list = ((ArrayList)fMap.get( contentType ));
		if( list != null ) { 
			Iterator li = list.iterator();
			while( li.hasNext() ) {
				Object p = li.next();
				if( p instanceof ICharacterTriggerOperation ) {
					char[] chars = ((ICharacterTriggerOperation)p).getTriggerCharacters();
					for( int i = 0; i < chars.length; i++ ) {
						if( chars[i] == c ) {
							return (ICharacterTriggerOperation)p;
						}
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}

}
