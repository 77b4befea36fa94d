/*
 * Filters an open-type list by definition name, trying camel-case, starts-with and
 * regular-expression matchers through one composite matcher. The base name is tried first, and the
 * qualified name only when the current pattern contains a dot.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexide.editorcore.matching.CamelCaseMatcher;
import com.adobe.flexide.editorcore.matching.CompositeFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.RegExMatcher;
import com.adobe.flexide.editorcore.matching.StartsWithMatcher;

import org.eclipse.ui.dialogs.FilteredList;

public class CamelCaseFilterMatcher implements FilteredList.FilterMatcher {

	private CompositeFlexNameMatcher fMatcher;

	private boolean fMatchQualifedName;

	public CamelCaseFilterMatcher() {
		fMatcher = new CompositeFlexNameMatcher();
		fMatcher.addMatcher(new CamelCaseMatcher());
		fMatcher.addMatcher(new StartsWithMatcher());
		fMatcher.addMatcher(new RegExMatcher());
	}

	@Override
	public boolean match(Object element) {
		// Elements that are not definitions never match.
		if (element instanceof IDefinition) {
			boolean isMatch = fMatcher.matches(((IDefinition) element)
					.getBaseName());
			if (!isMatch && fMatchQualifedName) {
				isMatch = fMatcher.matches(((IDefinition) element)
						.getQualifiedName());
			}
			return isMatch;
		}
		return false;
	}

	@Override
	public void setFilter(String pattern, boolean ignoreCase,
			boolean ignoreWildCards) {
		// The composite matcher receives the inverse of ignoreCase as its second argument.
		fMatcher.setFilter(pattern, !ignoreCase);
		if (pattern != null && pattern.length() > 0) {
			// Example: "mx.Button" turns qualified-name matching on, and "Butt" turns it off.
			fMatchQualifedName = pattern.indexOf('.') != -1;
		}
	}

}
