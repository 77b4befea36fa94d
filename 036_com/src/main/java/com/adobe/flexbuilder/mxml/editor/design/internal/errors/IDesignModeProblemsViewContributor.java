package com.adobe.flexbuilder.mxml.editor.design.internal.errors;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

/**
 * One node in the design mode problems tree. A non-leaf node returns its children from
 * getProblemDetails; a leaf node returns null there.
 */
public interface IDesignModeProblemsViewContributor
{
	boolean hasAnyProblem();
	
	ArrayList<IDesignModeProblemsViewContributor> getProblemDetails();
	
	ArrayList<String> getDetailedMessage();
	
	boolean isLeafNode();
	
	String 	getLabel();
	
	Image 	getImage();
	
	IDesignModeErrorHandler.DesignModeIssue getIssueType();
	
	// gets the corresponding object for the element index path passed. While passing the order of elements inside an array follow the same order in they are in the tree
	IDesignModeProblemsViewContributor getCurrentObjectForPath(ArrayList<IDesignModeProblemsViewContributor> elements);
}
