package com.adobe.flexbuilder.axis2.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The ActionScript 3 keywords and reserved words: none of them may name a generated class,
 * package part, property or operation.
 */
public interface IDCDServiceKeywordConstants
{
	/**
	 * Lookups are case-sensitive, so "Class" does not match "class". Contextual words such as get,
	 * set, each and namespace are listed too.
	 */
	String[] KEYWORDS = {
		"as", "break", "case", "catch", "class", "const", "continue", "default", "delete", "do", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		"else", "extends", "false", "finally", "for", "function", "if", "implements", "import", "in", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		"instanceof", "interface", "internal", "is", "native", "new", "null", "package", "private", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
		"protected", "public", "return", "super", "switch", "this", "throw", "to", "true", "try", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		"typeof", "use", "var", "void", "while", "with", "each", "get", "set", "namespace", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		"include", "dynamic", "final", "override", "static" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	};

	/**
	 * The set is copied from KEYWORDS once, when the interface is initialized, and later writes to
	 * the array do not reach it.
	 */
	Set<String> KEYWORD_SET = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(KEYWORDS)));
}
