package com.adobe.flexbuilder.mxml.editor.design.internal.errors;

import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * Top-level node of the asset compilation branch; its children are the per-file entries held in
 * the map below.
 */
public class AssetCompilationErrorDetails implements IDesignModeProblemsViewContributor
{
	//one entry per file title, holding that file's compilation errors
	private Map <String , AssetCompilationErrorPerFileInfo> assetCompilationErroDetails = new HashMap<String, AssetCompilationErrorPerFileInfo>();

	public AssetCompilationErrorDetails()
	{
	}
	
	//records the compilation errors for the given file title, replacing any earlier entry
	public void addAssetCompilationError(String title, ArrayList<Problem> compilationErrors)
	{
		AssetCompilationErrorPerFileInfo assetCompilationErrorPerFileInfo = new AssetCompilationErrorPerFileInfo(title, compilationErrors);
		assetCompilationErroDetails.put(title, assetCompilationErrorPerFileInfo);
	}
	
	//removes the entry for the given file title; returns whether one existed
	public boolean removeAssetCompliationError(String title)
	{
		if(assetCompilationErroDetails.containsKey(title))
		{
			assetCompilationErroDetails.remove(title);
			return true;
		}
		return false;
	}
	
	public AssetCompilationErrorPerFileInfo[] getAssetComppilationErrors()
	{
		// Returns a new array built from the map's values, so changing it does not touch the map;
		// the order follows HashMap iteration, not the order the files were added.
		return assetCompilationErroDetails.values().toArray(new AssetCompilationErrorPerFileInfo[0]); 
	}
	
	public boolean hasAnyProblem()
	{
		// The map is set at construction and never reassigned here, so only the size check
		// matters; an empty map means no problem.
		if(assetCompilationErroDetails == null || assetCompilationErroDetails.size() == 0)
			return false;
		else
			return true;
	}
	
	//gets the per-file details for the asset compilation errors
	public ArrayList<IDesignModeProblemsViewContributor> getProblemDetails()
	{
		ArrayList<IDesignModeProblemsViewContributor> values = new ArrayList<IDesignModeProblemsViewContributor>();
		if(assetCompilationErroDetails == null || assetCompilationErroDetails.values() == null)
			return values;
		// Copies the values into a fresh list, so callers may change the returned list without
		// touching the map.
		AssetCompilationErrorPerFileInfo[] persentValues = assetCompilationErroDetails.values().toArray(new AssetCompilationErrorPerFileInfo[0]);
		if(persentValues == null)
			return values;
		int count = persentValues.length;
		for(int index = 0 ; index < count; index++ )
			values.add(persentValues[index]);
		return values;
	}
	
	public ArrayList<String> getDetailedMessage()
	{
		ArrayList<String> message = new ArrayList<String>();
		message.add(Messages.getString("AssetCompilationIssues.Error.TopNodeInfo"));
		return message;
	}

	@Override
	public boolean isLeafNode() {
		return false;
	}

	@Override
	public String getLabel() {
		return Messages.getString("AssetCompilationIssues.Error");
	}

	@Override
	public Image getImage() {
		Image loadImage = FlexImageDatabase.get("P_AssetLoadingError_Group_Sm_N.png"); //$NON-NLS-1$
		return loadImage;
	}

	@Override
	public IDesignModeErrorHandler.DesignModeIssue getIssueType() {
		return IDesignModeErrorHandler.DesignModeIssue.ASSET_COMPILATION;
	}
	
	// gets the corresponding object for the element index path passed. While passing the order of elements inside an array follow the same order in they are in the tree
	public IDesignModeProblemsViewContributor getCurrentObjectForPath(ArrayList<IDesignModeProblemsViewContributor> elements)
	{
		IDesignModeProblemsViewContributor latestObject = null;
		if(elements == null || elements.size() == 0)
			return latestObject;
		
		//the first element identifies the file by its label
		IDesignModeProblemsViewContributor firstElement = elements.remove(0);
		String editorName = firstElement.getLabel();
		// Works only because each per-file entry's label is its title, which is also its key in
		// the map.
		latestObject = assetCompilationErroDetails.get(editorName);
		return latestObject;
	}
}
