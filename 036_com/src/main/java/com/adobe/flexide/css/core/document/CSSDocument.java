package com.adobe.flexide.css.core.document;

import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.text.DocumentEvent;

/**
 * Document object for CSS files. It builds its CSS code model lazily and throws it away on every
 * edit, and holds the design model (the CSS model) of the file once it is asked for.
 */
public class CSSDocument extends BasicFlexDocument implements ICSSDataProvider, DesignModelPlugin.IDocumentWithModel
{
	private ICSSData fData = null;
	private ICSSModel fModel = null;

	public CSSDocument()
	{
		super();
	}

	public CSSDocument(String content)
	{
		super(content);
	}

	public IFlexDocument createInstance()
	{
		return new CSSDocument();
	}

	public IFlexDocument createInstance(String contentsToSet)
	{
		return new CSSDocument(contentsToSet);
	}

	/**
	 * Any edit drops the parsed data so the next request parses the current text again.
	 */
	public void documentChanged(DocumentEvent event)
	{
		// Cleared before the superclass call, so any code run from that call parses the new text
		// instead of getting data of the old one.
		fData = null;
		super.documentChanged(event);
	}

	/**
	 * The offset is ignored; the whole text is parsed once and kept until the next change.
	 */
	public ICSSData getCSSData(int offset)
	{
		if (fData == null)
			fData = CSSOffsetInformation.getCSSData(get(), 0);
		return fData;
	}

	/**
	 * @return the CSS model of the document, created on first use; null when the document is not
	 * backed by a workspace file
	 */
	public ICSSModel getModel()
	{
		if (fModel == null)
		{
			// A result that is not an ICSSModel is not kept, so every later call asks the manager
			// again.
			IDesignModel model = DesignModelManager.createModelForDocument(this);
			if (model instanceof ICSSModel)
			{
				fModel = (ICSSModel)model;
				// The listener is added once, when the model is kept, and removed only by
				// forgetModel.
				fModel.addModelListener(fModelListener);
			}
		}
		return fModel;
	}

	public IDesignModel getExistingModel()
	{
		return fModel;
	}

	public void setModel(IDesignModel model)
	{
		// The old model's listener goes first, so a later INVALID event from the old model cannot
		// clear the new one.
		forgetModel();
		// Null is accepted and just clears the model; a model of another kind throws
		// ClassCastException here.
		fModel = (ICSSModel)model;
		if (fModel != null)
			fModel.addModelListener(fModelListener);
	}

	public void forgetModel()
	{
		if (fModel != null)
		{
			fModel.removeModelListener(fModelListener);
			fModel = null;
		}
	}

	public void dispose()
	{
		forgetModel();
	}

	/**
	 * A model that dies (an INVALID event of subtype 2) is forgotten.
	 */
	private IDesignModelListener fModelListener = new IDesignModelListener()
	{
		public void modelAboutToBeChanged(DesignModelEvent event)
		{
		}

		public void modelChanged(DesignModelEvent event)
		{
			DesignModelEvent.ItemEvent[] itemEvents = event.getItems();
			for (int i = 0; i < itemEvents.length; i++)
			{
				if (itemEvents[i].type == DesignModelEvent.Type.INVALID && itemEvents[i].subtype == 2)
					forgetModel();
			}
		}
	};
}
