/*
 * Asset chooser property that writes the chosen file into the attribute and, for FXG assets, also
 * adds an import to the active MXML document. File-change events from the chooser reach
 * updateAttribute through fileChanged. newIPropertyFromObject builds a copy carrying the same
 * embed and type settings.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.AssetProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.swt.widgets.Composite;

/**
 * A control for asset types.
 */
public class AssetFileProperty extends AssetProperty
{
	public AssetFileProperty(String inId, String inPropertyName)
	{
		super(inId, inPropertyName);
	}
	
	public AssetFileProperty(String inId, String inPropertyName, String inTooltip)
	{
		super(inId, inPropertyName, inTooltip);
	}

	protected void createControl(Composite parent)
	{
		super.createControl(parent);
		// Without this registration, picks made in the chooser would not reach fileChanged and the
		// attribute would stay unchanged.
		fChooser.addFileChangedListener(this);
	}
		
	public IProperty newIPropertyFromObject()
	{
		// The two-argument constructor sets only the id and name, so the display options are
		// copied explicitly.
		AssetFileProperty pProp = new AssetFileProperty(fId, fName);
		pProp.setShowEmbed(showEmbed);
		pProp.setWrapInEmbed(fIsEmbed);
		pProp.setComponentType(componentType); 
		pProp.setExpectClass(expectClass); 
		return pProp;
	}

	public void fileChanged(String inFileName)
	{
		updateAttribute(inFileName);
	}
	
	protected void updateAttribute(String inString)
	{	
		super.updateAttribute(inString);
		
		// The attribute is written first; the import is added only when the chooser reports an FXG
		// file.
		if(fChooser.isFXG())
		{
			try
			{
				// add an import
				fModel.getDesignModel().beginEditBatch();
	
				MXMLDocument doc = (MXMLDocument)fModel.getEditor().getCurrentActiveDocument();
				String path = inString;
				// A braced value such as "{assets.Logo}" becomes "assets.Logo" before it is used
				// as the import path.
				if (path.startsWith("{") && path.endsWith("}")) {
					path = path.substring(1,path.length()-1);
				}
				int rootOffset = fModel.getDesignModel().getRootItem().getOffset();
				// The import is placed using the root item's offset in the document.
				doc.insertImport(path, rootOffset);
			}
			finally
			{
				fModel.getDesignModel().endEditBatch();
			}
		}
	}
}
