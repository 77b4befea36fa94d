package com.adobe.flexide.as.core.document;

import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexide.as.core.document.internal.ASDocCommentElement;
import com.adobe.flexide.as.core.document.internal.ASDocInsertLocation;
import com.adobe.flexide.as.core.document.internal.ASDocLocationProcessor;
import com.adobe.flexide.as.core.document.internal.ASVariableLocator;
import com.adobe.flexide.as.core.document.internal.AfterLastMemberDefinitionLocator;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.as.core.document.internal.BeforeFirstMemberDefinitionLocator;
import com.adobe.flexide.as.core.document.internal.FunctionElement;
import com.adobe.flexide.as.core.document.internal.FunctionLocationProcessor;
import com.adobe.flexide.as.core.document.internal.IMetaTagInsertLocationProcessor;
import com.adobe.flexide.as.core.document.internal.IVariableLocationProcessor;
import com.adobe.flexide.as.core.document.internal.ImportElement;
import com.adobe.flexide.as.core.document.internal.ImportLocationProcessor;
import com.adobe.flexide.as.core.document.internal.MetaTagElement;
import com.adobe.flexide.as.core.document.internal.MetaTagLocationProcessor;
import com.adobe.flexide.as.core.document.internal.VariableElement;
import com.adobe.flexide.as.core.format.ASAutoIndent;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;

import org.eclipse.jface.text.BadLocationException;

/**
 * Document object for AS files.
 * 
 *
 */
public class ASDocument extends BaseASModel {

	/**
	 * Empty AS document, also used by createInstance and ASDocumentFactory.
	 */
	public ASDocument() {
		super();
	}

	/**
	 * Creates a ASDocument with the supplied content.
	 * @param contentsToSet Content of new document
	 */
	public ASDocument(String contentsToSet) {
		super(contentsToSet);
	}

	/**
	 * {@inheritDoc}
	 */
	public IFlexDocument createInstance() {
		return new ASDocument();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public IFlexDocument createInstance(String contentsToSet) {
		return new ASDocument(contentsToSet);
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public BaseAutoIndent getAutoIndenter() {
		// A new indenter is returned on every call.
		return new ASAutoIndent();
	}
	
	/**
	 * This code is called to get the correct offset for IP.
	 * <p>
	 * AS looks something like. The method goes to the third asterisk and inserts after that.
	 * <p>
	 * /**
	 * &#42;
	 * &#42;
	 * &#42;<p>
	 * </p>
	 * public function xyz()
	 * @param string The as Doc string.
	 * @param offset Current offset
	 * return the corrected offset, -1 if no offste is found.
	 */
	private int findOffsetIP(String string, int offset){
		// Find first occurrence

		int indexofIP = string.indexOf("*"); //$NON-NLS-1$
		// The caret goes right after the third asterisk of the generated text; fewer than three
		// asterisks gives -1.
		if ( indexofIP == -1 ) {
			return -1;
		}
		// find second occurrence
		indexofIP = string.indexOf("*", indexofIP+1); //$NON-NLS-1$
		if ( indexofIP == -1 ) {
			return -1;
		}
		// find third occurrence
		indexofIP = string.indexOf("*", indexofIP+1); //$NON-NLS-1$
		if ( indexofIP == -1 ) {
			return -1;
		}
		String seperatorString = string.substring(0, indexofIP);
		if ( seperatorString != null ) {
			// Result is the insert offset plus the index of the third asterisk plus one. Example:
			// insert at 100, third asterisk at index 7, caret 108.
			return offset + seperatorString.length()+1;
		}
		return -1;
	}

	/**
	 * Generates the AS for the supplied ASDoc element and inserts it at the
	 * correct location in the current model.
	 *
	 * @param element ASDoc Element plan.
	 * @param startOffset Offset in the current doucment
	 * @return the new caret position offset
	 */
	public int insertASDocComment(IASDocCommentElement element, int startOffset) {
		// Works out where the comment goes from startOffset, generates it for that spot, then
		// inserts without replacing any text.
		ASDocLocationProcessor loc = new ASDocLocationProcessor();
		InsertLocation insertLocation = loc.getInsertLocation(this, startOffset);
		String string = element.generate(this, insertLocation);
		try {
			replace(insertLocation.getOffset(), 0, string);
		} catch (BadLocationException e) {
			// A bad location returns -1, the same value as a missing caret position, and the
			// document is left unchanged.
			return -1;
		}
		return findOffsetIP(string, insertLocation.getOffset());
	}

	/**
	 * Using this API AS document can automatically add ASDoc comment to the currently selected function/variable.
	 *
	 * @param startOffset specifies the current offset in the document
	 * @return the new caret position offset
	 */
	public int insertASDocComment(int startOffset ) {
		ASDocLocationProcessor loc = new ASDocLocationProcessor();
		InsertLocation insertLocation = loc.getInsertLocation(this, startOffset);
		IASDocCommentElement element = createASDocCommenElement();
		// The cast assumes ASDocLocationProcessor always returns an ASDocInsertLocation; the node
		// there is the element that gets documented.
		element.setTargetElement(((ASDocInsertLocation)insertLocation).getNode());
		String string = element.generate(this, insertLocation);
		try {
			replace(insertLocation.getOffset(), 0, string);
		} catch (BadLocationException e) {
			return -1;
		}
		return findOffsetIP(string, insertLocation.getOffset());
	}

	/**
	 * {@inheritDoc}
	 */
	public IImportElement createImportElement(){
		return new ImportElement();
	}

	/**
	 * {@inheritDoc}
	 */
	public IFunctionElement createFunctionElement() {
		return new FunctionElement();
	}

	/**
	 * {@inheritDoc}
	 */
	public IMetaTagElement createMetaTagElement() {
		return new MetaTagElement();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IMetaTagInsertLocationProcessor getMetaTagLocationProcessor() {
		return new MetaTagLocationProcessor();
	}

	/**
	 *{@inheritDoc}
	 */
	public IVariableElement createVariableElement(){
		return new VariableElement();
	}

	/**
	 * {@inheritDoc}
	 */
	public IASDocCommentElement createASDocCommenElement(){
		return new ASDocCommentElement();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ILocationProcessor getImportLocator() {
		return new ImportLocationProcessor();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IVariableLocationProcessor getVariableLocationProcessor() {
		return new ASVariableLocator();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FunctionLocationProcessor getFirstMemberLocator(IClassDefinition type) {
		return new BeforeFirstMemberDefinitionLocator(type);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FunctionLocationProcessor getLastMemberLocator(IClassDefinition type) {
		return new AfterLastMemberDefinitionLocator(type);
	}
}
