/*
 * An inline image-source property that also adds ActionScript imports for FXG sources. The chooser
 * calls back into singleSourceChanged, which writes the attribute and may add one import, or into
 * multiSourceChanged, which generates code for all sources and imports each FXG. Imports go in at
 * the root item's offset inside one design-model edit batch, with any surrounding braces stripped
 * first.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineMultiSourceImageProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.MultiImageSourceData;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.SourceDataHelper;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class InlineMultiSourceFileProperty extends InlineMultiSourceImageProperty {

	public InlineMultiSourceFileProperty(String id, String name) {
		super(id, name);
	}
	
	public IProperty newIPropertyFromObject()
    {
        // Copies the embed settings and class expectation so the copy validates and imports like
        // the original.
        InlineMultiSourceFileProperty eventProperty = new InlineMultiSourceFileProperty(fId, fName);
        eventProperty.setShowEmbed(showEmbed);
        eventProperty.embedFixedValue = embedFixedValue;
        eventProperty.setExpectClass(isClassExpected);
        return eventProperty;
    }

	@Override
	protected void createControl(Composite parent) {
		createPropertyLabel(parent, fName);
		createMultiImageAssetChooser(parent);
	}

	@Override
	protected Label createPropertyLabel(Composite parent, String text) {
		return super.createPropertyLabel(parent, text);
	}

	@Override
	protected void createMultiImageAssetChooser(Composite parent) {
		super.createMultiImageAssetChooser(parent);
		// Registered only after the chooser exists, because fMultiImageChooser is dereferenced
		// here; without it, chooser changes would never reach this property.
		registerListener();
	}

	@Override
	protected void updateAttribute(String value) {
		// The attribute is written first, then an import is added for it.
		super.updateAttribute(value);
		createImport(value);
	}

	private void createImport(String value) {
		// Only values that SourceDataHelper classifies as FXG get an import; all others leave the
		// document alone.
		if(SourceDataHelper.isSourceFXG(isClassExpected, value))
		{
			try
			{
			    // The batch is closed in finally, so it ends even if the cast or insertImport
			    // throws.
			    fModel.getDesignModel().beginEditBatch();
			    
		        MXMLDocument currentMXMLDocument =  (MXMLDocument) fModel.getEditor().getCurrentActiveDocument();
		        // A binding value such as "{a.b.Shape}" becomes "a.b.Shape".
		        if (value.startsWith("{") && value.endsWith("}")) //$NON-NLS-1$ //$NON-NLS-2$
		        {
		            // strip the '{' and '}' characters
		            value = value.substring(1, value.length() - 1);
		        }
			    int insertionOffset = fModel.getDesignModel().getRootItem().getOffset();
		        currentMXMLDocument.insertImport(value, insertionOffset);		        			    
			}
		    finally
			{
			    fModel.getDesignModel().endEditBatch();		    
			}		
		}
	}

	protected void registerListener() {
		fMultiImageChooser.addFileChangedListener(this);
	}
	
	public void singleSourceChanged(final String filePath) {
		updateAttribute(filePath);
	}
	
	public void multiSourceChanged(MultiImageSourceData newData) {
		// Code for all sources is generated before the FXG imports are added.
		newData.generateCode(fModel, getId());
		ArrayList<String> fxgs = newData.getFXGs();
		createMultipleImportForFxgs(fxgs);
	}

	private void createMultipleImportForFxgs(ArrayList<String> fxgs) {
		try
		{
		    fModel.getDesignModel().beginEditBatch();
		    
	        MXMLDocument currentMXMLDocument =  (MXMLDocument) fModel.getEditor().getCurrentActiveDocument();
	        for (String fxg : fxgs) {
				if (fxg.startsWith("{") && fxg.endsWith("}")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					// strip the '{' and '}' characters
					fxg = fxg.substring(1, fxg.length() - 1);
				}
				// The offset is read again on each pass, so every import goes at the root item's
				// current offset.
				int insertionOffset = fModel.getDesignModel().getRootItem().getOffset();
					currentMXMLDocument.insertImport(fxg, insertionOffset);
			}
		}
	    finally
		{
		    fModel.getDesignModel().endEditBatch();		    
		}
	}
}
