/*
 * Lets a name of the form prefix, separator, type name match on its type name. matches tries the
 * whole name with the added matchers, then the part after the separator. With matchWithoutPrefix,
 * it then falls back to a NoPrefixMatcher that drops the prefix from the filter. Prefixes
 * registered through addPrefix are consulted by that fallback.
 */
package com.adobe.flexide.editorcore.matching;

import java.util.HashSet;

public abstract class PrefixCompositeFlexNameMatcher extends CompositeFlexNameMatcher {	
		
	protected String fPrefix="";
	private boolean fMatchWithoutPrefix;
	
	private HashSet<String> fExistingPrefixes=new HashSet<String>();
	
	public static final String NO_PREFIX_MATCH="NoPrefixMatch";
	
	protected abstract String getPrefixSeparator();
	
	/**
	 * Returns the prefix for which the matcher matches in
	 *  <code>matches(String)</code>.
	 *
	 * @return the last encountered prefix.
	 */
	public String getPrefix() {
		return fPrefix;
	}
	
	private class NoPrefixMatcher extends StartsWithMatcher {
		
		private boolean fHasPrefix=true;
		
		public String getId() {
			return NO_PREFIX_MATCH;
		}
			
		public void addPrefix(String prefix) {
			fPrefix=prefix;
		}
		
		public void initFilterString(String filter) {
			fHasPrefix=true;
			
			// With separator ':', a filter such as "mx:But" is cut to "But". A filter with no
			// separator that is a registered prefix, such as "m" after addPrefix("mx"), turns off
			// comparison so that matches returns true.
			int offset=filter.indexOf(getPrefixSeparator());
			if (offset!=-1) {
				filter=filter.substring(offset+1);
			} else {					
				if (fExistingPrefixes.contains(filter)) {
					fHasPrefix=false;
				}			
			}			
			super.initFilterString(filter);
		}
		
		public boolean matches( String test) {						
			
			if (!fHasPrefix) {			
				return true;
			}
			
			return super.matches(test);
		}
		
	};

	private NoPrefixMatcher fNoPrefixMatcher;
	
	/**
	 * Creates a <code>PrefixMatcher</code>
	 *
	 * @param matchWithoutPrefix determines if the matcher matches elements without searching for
	 *	a prefix in the pattern. If set to <code>false</code> filtering only uses matchers added
	 *	with addMatcher.
	 */
	public PrefixCompositeFlexNameMatcher(boolean matchWithoutPrefix) {
		fMatchWithoutPrefix= matchWithoutPrefix;
		fNoPrefixMatcher= new NoPrefixMatcher();
	}
	

	/**
	 * Leaves fNoPrefixMatcher null; it is reached only when fMatchWithoutPrefix is true, which
	 * this constructor never sets.
	 */
	public PrefixCompositeFlexNameMatcher() {
		fMatchWithoutPrefix= false;
	}
	
	
	/**
	 * Clears the known prefixes.
	 */
	public void resetPrefixes() {
		fExistingPrefixes.clear();
	}	
	
	public void addPrefix(String prefix) {
		fExistingPrefixes.add(prefix);
		// Every proper leading part is registered too, e.g. "mx" adds "mx" and "m", so a partly
		// typed prefix is also recognised.
		for (int i = 1; i < prefix.length(); i++) {
			fExistingPrefixes.add(prefix.substring(0, i));
		}		
	}

	public boolean matches(String name) {
		boolean matched;
		
		matched=super.matches(name);
		if (matched) {
			return true;
		}

		// When matchWithoutPrefix is off and the filter itself contains the separator, a name that
		// failed as a whole is rejected without trying its type name.
		if (!fMatchWithoutPrefix &&	getFilterString().indexOf(getPrefixSeparator()) >= 0) {
			return false;	
		}
		
		int offset=name.indexOf(getPrefixSeparator());
		boolean useTypeName= false;
		String typeName= name;

		
		// prefix is present
		if (offset>=0) {			
			// A name that ends in the separator, such as "mx:", has no type name and so does not
			// match.
			if (offset>=0 && name.length() > offset + 1) {
				useTypeName= true;
				fPrefix= name.substring(0, offset);				
				typeName= name.substring(offset + 1);
			}
		}

		if (useTypeName) {			
			matched= super.matches(typeName);
			if (!matched && fMatchWithoutPrefix) {
				fNoPrefixMatcher.initFilterString(getFilterString());
				matched= fNoPrefixMatcher.matches(typeName);
				if (matched) {
					fId=NO_PREFIX_MATCH;
				}
			}
		} else {			
			matched= false;  
		}
		
		return matched;
	}	

}
