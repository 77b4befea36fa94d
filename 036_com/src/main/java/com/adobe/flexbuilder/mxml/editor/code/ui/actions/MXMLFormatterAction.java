package com.adobe.flexbuilder.mxml.editor.code.ui.actions;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.mxmlmodel.AttributeFormatter;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.Tag;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.partitioner.fast.MXMLFastPartitioner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextSelection;

/**
 * Action which reformats selected MXML statements
 * 
 */
public class MXMLFormatterAction extends Action
{
	protected AbstractFlexEditor fEditor;

	public MXMLFormatterAction()
	{
		setText(Messages.getString("MXMLFormatting.ApplyFormatting")); //$NON-NLS-1$		
		setEnabled(true);
	}

	public void install(AbstractFlexEditor editor)
	{
		fEditor = editor;
	}

	public void uninstall()
	{
		fEditor = null;
	}

	@Override
	public void run()
	{
		doFormat();
	}

	/**
	 * Applies formatting to all MXML statements in the selection, or to the whole document
	 * if nothing is selected. Does not format embedded AS
	 */
	private void doFormat()
	{
		ITextSelection selection = fEditor.getSelection();
		// A zero-length selection counts as no selection. The start and end then stay -1, which
		// makes getChildTags collect every tag in the document.
		boolean isSingleLine = (selection.isEmpty() || selection.getLength() == 0) ? true : false;
		int selectionStart = -1;
		int selectionEnd = -1;
		int begOffset = -1;
		int endOffset = -1;
		if (!isSingleLine)
		{
			selectionStart = selection.getOffset();
			selectionEnd = selection.getOffset() + selection.getLength();
		}
		IFlexDocument doc = fEditor.getCurrentActiveDocument(); 
		IDesignModel model = null;
		List<Tag> childTags = new ArrayList<Tag>();
			
		// This cast assumes the active document is an MXMLDocument; any other IFlexDocument throws
		// ClassCastException here.
		model = ((MXMLDocument)doc).getNonStatefulModel();
		
		if (model == null)
			return;
		
		IDesignItem rootItem = model.getRootItem();		
		if(rootItem instanceof IMXMLItem)
		{									
			if (((IMXMLItem)rootItem).getNonAttributeChildren() != null)
				childTags = getChildTags(childTags, (IMXMLItem)rootItem, ((IMXMLItem)rootItem).getNonAttributeChildren(), selectionStart, selectionEnd);				

		// All attribute rewrites run inside one edit batch, which is closed after the loop.
		model.beginEditBatch();
			
		for (Tag item : childTags)
		{
			AttributeFormatter formatter = new AttributeFormatter(item);
			formatter.rewriteAllAttributesFormatted();
						
			// Track the smallest tag start and the largest tag end over all formatted tags, so the
			// reveal below covers them all. For example, tags at 10..40 and 25..90 give 10..90.
			if (begOffset == -1)
				begOffset = item.getOffset();
			else
				if(begOffset > item.getOffset())
					begOffset = item.getOffset();
			if (endOffset == -1)
				endOffset = item.getOffset() + item.getLength();
			else
				if(endOffset < item.getOffset() + item.getLength())
					endOffset = item.getOffset() + item.getLength();
		}			

		model.endEditBatch();

		// A new partitioner is connected and installed only after the batch has ended, so it
		// partitions the rewritten text.
		MXMLFastPartitioner partitioner = new MXMLFastPartitioner();
		partitioner.connect(doc);
		doc.setDocumentPartitioner(partitioner);

		// The range is selected again only when the user had a selection and at least one tag was
		// formatted inside it. Otherwise the caret is left where it is.
		if (!isSingleLine && begOffset != -1 && endOffset != -1)
			fEditor.selectAndRevealInCodeView(begOffset, endOffset - begOffset, true);
		}
	}
	
	/**
	 * Helper function that collects the tags of the given item and its descendants
	 * lying inside the selection (or all of them if there is no selection).
	 * @param results list the tags are added to
	 * @param root item whose tag is checked
	 * @param children child items of root
	 * @param selectionStart selection start offset, or -1
	 * @param selectionEnd selection end offset, or -1
	 * @return Returns list of child tags
	 */
	private List<Tag> getChildTags(List<Tag> results, IMXMLItem root, List<? extends IMXMLItem> children, int selectionStart, int selectionEnd)
	{
		// A null child list returns before the item's own tag is checked, so such an item adds
		// nothing.
		if(children == null)
			return results;

		if(root.getTag() instanceof Tag)
		{
			Tag tag = (Tag)root.getTag();
			// With a selection, a tag is taken only if it lies wholly inside it. Tags that only
			// partly overlap are skipped, but their descendants are still visited.
			if (selectionStart != -1 && selectionEnd != -1)
			{
				if (tag.getOffset() >= selectionStart && tag.getOffset() + tag.getLength() <= selectionEnd)
					results.add(tag);
			}
			else
				results.add(tag);
		}

		// Nested calls add to the same results list, so their return values need not be used.
		for(IMXMLItem child: children)
		{
			if(child.getNonAttributeChildren() != null)
				getChildTags(results, child, child.getNonAttributeChildren(), selectionStart, selectionEnd);
		}
		
		return results;
	}
}
