package com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorer;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.Messages;

import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.ResourceNavigatorAction;

/**
 * One class serves both presentation modes; the label chosen in the constructor decides which mode
 * run applies.
 */
public class FlexPackageExplorerPresentationAction extends
		ResourceNavigatorAction
{
	// Display text for Hierarchical, and flat
	public static final String HIERARCHICAL = Messages.getString("PackagePresentationAction.Hierarchical"); //$NON-NLS-1$
	/**
	 * The mode is read back from these labels, so the flat and hierarchical message strings must
	 * differ.
	 */
	public static final String FLAT = Messages.getString("PackagePresentationAction.Flat"); //$NON-NLS-1$
		
	/**
	 * Creates the action that switches the navigator to the flat or the
	 * hierarchical package presentation.
	 * 
	 * @param navigator
	 * @param drillIntoPackages true for the flat presentation, false for the hierarchical one.
	 */
	public FlexPackageExplorerPresentationAction(IResourceNavigator navigator,
			boolean drillIntoPackages)
	{
		// Flat when drillIntoPackages is true, hierarchical otherwise.
		super(navigator, drillIntoPackages ? FLAT : HIERARCHICAL);
	
		setEnabled(true);
	}

	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run()
	{
		IResourceNavigator navigator = getNavigator();
		
		// Requires the navigator to be a FlexPackageExplorer; any other navigator throws
		// ClassCastException here.
		FlexPackageExplorer farNavigator = (FlexPackageExplorer) navigator;
		
		// The hierarchical action turns the flat presentation off, the flat action turns it on
		if (getText().equals(HIERARCHICAL))
		{
			farNavigator.setPresentationIsFlat(false);
		}
		else
		{
			farNavigator.setPresentationIsFlat(true);
		}
		
	}

	
}
