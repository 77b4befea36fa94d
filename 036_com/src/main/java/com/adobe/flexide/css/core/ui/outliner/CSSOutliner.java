package com.adobe.flexide.css.core.ui.outliner;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelEvent.ItemEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSItem;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexide.css.core.code.CSSCoreEditor;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexide.editorcore.ui.outliner.DesignItemContentProvider;
import com.adobe.flexide.editorcore.ui.outliner.DesignItemLabelProvider;
import com.adobe.flexide.editorcore.ui.outliner.DesignItemOutlineUpdater;
import com.adobe.flexide.editorcore.ui.outliner.IFlexOutlineUpdater;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * Outline of a CSS file: its style rules and their properties, from the file's CSS model.
 */
public class CSSOutliner extends AbstractFlexOutliner
{
	/**
	 * The updater is created with this outliner while the instance is still being constructed and
	 * is returned by getUpdater.
	 */
	private CSSItemOutlineUpdater myUpdater = new CSSItemOutlineUpdater(this);

	/**
	 * Field initializers run after super(editor) returns, so getUpdater returns null to anything
	 * the superclass constructor calls.
	 */
	public CSSOutliner(IFlexEditor editor)
	{
		super(editor);
	}

	public ITreeContentProvider getContentProvider()
	{
		// A new content provider is created on every call.
		return new CSSContentProvider();
	}

	public void createControl(Composite parent)
	{
		super.createControl(parent);
		// Runs after the control exists, so the outline selection is synced once the tree is
		// built.
		myUpdater.syncSelection();
	}

	/**
	 * When the product has expired or the editor is not a CSS editor, a plain object is returned,
	 * which the content provider turns into an empty outline.
	 */
	public Object getInput()
	{
		// Checked before the model is touched, so an expired product or a non-CSS editor never
		// reads the model.
		if (ASNBridge.getDefault().isFlexBuilderExpired() || !(fEditor instanceof CSSCoreEditor))
			return new Object();

		// Any failure while getting the model also gives a placeholder object.
		try
		{
			ICSSModel model = ((CSSCoreEditor)fEditor).getModel();
			return model != null ? model : new Object();
		}
		catch (Exception e)
		{
			return new Object();
		}
	}

	public ILabelProvider getLabelProvider()
	{
		return new DesignItemLabelProvider();
	}

	public IFlexOutlineUpdater getUpdater()
	{
		return myUpdater;
	}

	private static class CSSContentProvider extends DesignItemContentProvider
	{
		/**
		 * Only CSS items expand in the outline; other elements are shown without children.
		 */
		protected boolean showChildren(Object element)
		{
			return element instanceof ICSSItem;
		}

		/**
		 * Any input that is not a CSS model, such as the placeholder object, gives an empty tree.
		 */
		public Object[] getElements(Object element)
		{
			if (element instanceof ICSSModel)
				return ((ICSSModel)element).getRootItem().getChildren().toArray();
			return new Object[0];
		}
	}

	private static class CSSItemOutlineUpdater extends DesignItemOutlineUpdater
	{
		public CSSItemOutlineUpdater(AbstractFlexOutliner outliner)
		{
			super(outliner);
			// The CSS outline starts with its tree collapsed.
			super.setIsCollapsed(true);
		}

		/**
		 * Returning true asks for a tree refresh for this event; all other event types return
		 * false.
		 */
		protected boolean refreshTreeHook(ItemEvent event, IDesignItem parent)
		{
			// invalid items and code undo always refresh the tree
			if (event.type == DesignModelEvent.Type.INVALID || event.type == DesignModelEvent.Type.CODE_UNDO)
				return true;

			// additions and deletions refresh only for top level items
			if (event.type == DesignModelEvent.Type.ADD || event.type == DesignModelEvent.Type.DELETE)
				return parent.getParentItem() instanceof ICSSRoot;
			return false;
		}
	}
}
