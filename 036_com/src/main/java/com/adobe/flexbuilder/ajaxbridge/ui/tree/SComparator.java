/*
 * Sorts syntactic tree nodes for a JFace viewer. ViewerComparator compares category values first,
 * so lower constants sort earlier. The order is plain folders, ActionScript files, MXML files,
 * inherited folders, classes, variables, functions, inherited variables and then inherited
 * functions. Nodes in the same category are ordered by label through the comparator returned here.
 */
package com.adobe.flexbuilder.ajaxbridge.ui.tree;

import com.adobe.flexbuilder.ajaxbridge.nodes.SAbstractNode;

import java.util.Comparator;

import org.eclipse.jface.viewers.ViewerComparator;

public class SComparator extends ViewerComparator {
	
	public final static int FOLDERS = 0x01;
	public final static int AS_FILES = 0x04;
	public final static int MXML_FILES = 0x08;
	
	public final static int FOLDERS_INHERITED = 0x10;
	public final static int CLASSES = 0x20;
	public final static int VARIABLES = 0x40;
	public final static int FUNCTIONS  = 0x80;
	public final static int VARIABLES_INHERITED = 0x100;
	public final static int FUNCTIONS_INHERITED  = 0x200;

	
	/**
	 * Kinds are tested in the order folder, file, class, function, variable, so the first match
	 * wins. Inherited classes share CLASSES, and a node of no kind gets 0, which sorts before
	 * folders.
	 */
	public int category(Object element) {
		SAbstractNode el = (SAbstractNode)element;
		return el.isFolder()? (el.isInherited() ? FOLDERS_INHERITED : FOLDERS) : 
			el.isFile() ? (el.isAS()? AS_FILES : MXML_FILES) :
				el.isClass() ? CLASSES : 
					el.isFunction() ? (el.isInherited() ? FUNCTIONS_INHERITED : FUNCTIONS) : 
						el.isVariable() ? (el.isInherited() ? VARIABLES_INHERITED : VARIABLES) : 0;
		}
	
	public Comparator<String> getComparator() {
		return new Comparator<String>() {
		    // Removes every space and compares case-insensitively, so "My Class" and "myclass"
		    // compare as equal (0).
		    public int compare(String o1, String o2) {
		        try {
		            String userName1 = o1;
		            String userName2 = o2;

		            userName1 = userName1.replaceAll(" ", "");
		            userName2 = userName2.replaceAll(" ", "");
		            return userName1.compareToIgnoreCase(userName2);
		        } catch (ClassCastException e) {
		            e.printStackTrace();
		            return 0;
		        }
		    }
		};
	}
	
	
}
