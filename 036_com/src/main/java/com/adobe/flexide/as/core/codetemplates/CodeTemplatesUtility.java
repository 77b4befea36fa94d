/*
 * Static helpers for inserting code templates: a subtype check against the code model, a test of
 * the viewer's selection, and the setup of linked editing over inserted template variables.
 * applyLinkedPositions builds one linked group per ambiguous variable, or one per parameter name
 * for "params" variables. It registers proposal positions under a shared document position
 * category, installs the model and puts the exit at the cursor variable or a fallback offset. The
 * category and its updater live in static state: they are added on first use and removed when
 * linked mode is left, when no model is installed, or on failure.
 */
package com.adobe.flexide.as.core.codetemplates;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.link.ILinkedModeListener;
import org.eclipse.jface.text.link.InclusivePositionUpdater;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.jface.text.link.ProposalPosition;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.swt.graphics.Point;

public class CodeTemplatesUtility {
	/**
	 * Holds the updater created by the last ensurePositionCategoryInstalled call;
	 * ensurePositionCategoryRemoved takes this same instance out of the document.
	 */
	private static InclusivePositionUpdater fUpdater;
	/**
	 * Category name under which variable proposal positions are registered in the document.
	 */
	private final static String CATEGORY = "AutoCodegenCompletionProposal"; //$NON-NLS-1$
	 
	
	
	/**
	 * Looks up varClass by qualified name in the "className" index of the project that owns the
	 * document's file, then asks that definition whether it is an instance of superClass. Returns
	 * false when the document has no file, the file has no code-model project, or the class is not
	 * found.
	 */
	public static boolean isSubType(String varClass, String superClass, IFlexDocument document) {
		synchronized (CMFactory.getLockObject()) {
			IClassDefinition cmVariableClass = null;
			IFile file = document.getIFile();

			if (file != null)
			{
				IProject cmProject = CMFactory.getManager().getProjectForFile(file.getLocation());
				if (cmProject != null)
				{
					IClassNameIndex nameIndex = (IClassNameIndex)cmProject.getIndex("className"); //$NON-NLS-1$
					
					cmVariableClass = nameIndex.getByQualifiedName(varClass);

					if(cmVariableClass != null)
					{
						return cmVariableClass.isInstanceOf(superClass, CodeModelSupport.findCompilerProjectForDefinition(cmVariableClass));
					}
					else
						return false;
				}
				else
					return false;
			}
			else
				return false;
		}
	}
	
	public static boolean areMultipleLinesSelected(ITextViewer viewer) {
		if(viewer == null) return false;
		Point selection = viewer.getSelectedRange();
		if (selection.y == 0) return false;
		try{
			IDocument document = viewer.getDocument();
			int startLine = document.getLineOfOffset(selection.x);
			int endLine = document.getLineOfOffset(selection.x + selection.y);
			IRegion region = document.getLineInformation(startLine);
			// A selection inside one line counts only if it matches that line's offset and length
			// exactly; the line length here excludes the line delimiter.
			if (startLine == endLine && (selection.x != region.getOffset() || selection.y != region.getLength())) return false;
		}
		catch(BadLocationException e){
			return false;
		}
		return true;
	}
	
	/**
	 * cursorOffset, when positive, replaces offset as the fallback exit. typeToPositionInfo may
	 * add extra positions that are linked to variables of a given type. Errors are logged rather
	 * than thrown.
	 */
	public static void applyLinkedPositions(ITextViewer viewer, TemplateBuffer templateBuffer, Map<TemplateVariable, Position[]> variablePositionInfo, int offset, Map<String, Position[]> typeToPositionInfo, int cursorOffset) {
		
		assert viewer != null;
		
		IDocument document = viewer.getDocument();
		LinkedModeModel model= new LinkedModeModel();
		boolean mustInstallLinkedModel= false;
		// Extra type positions are numbered upward from here, so they stay below the variable's
		// own positions, which are numbered from 0.
		int sequenceNumber = -10000;
		try {
			for (Iterator<TemplateVariable> it= variablePositionInfo.keySet().iterator(); it.hasNext(); ) {
				TemplateVariable variable= it.next();
				if (variable.isUnambiguous())
					continue;
				LinkedPositionGroup group= new LinkedPositionGroup();
				Position[] positions= variablePositionInfo.get(variable);
				Position pos= positions[0];
				// Each comma-separated name starts where it first occurs in the default value.
				// Example: "a:int, b:String" at offset 100 gives (100,1) for "a" and (107,1) for
				// "b".
				if (variable.getType().equals("params")) { //$NON-NLS-1$
					String actualParams = variable.getDefaultValue();

					String[] names = actualParams.split(","); //$NON-NLS-1$

					for (int j=0;j<names.length;j++) {
						String name[] = names[j].trim().split(":"); //$NON-NLS-1$
						int start = pos.getOffset() + actualParams.indexOf(name[0]);
						int length = name[0].length();
						group.addPosition(new LinkedPosition(document, start, length));
						// The group is added and then replaced by a new one, so each name is its
						// own tab stop.
						model.addGroup(group);
						group= new LinkedPositionGroup();

					}
					mustInstallLinkedModel = true;
				}else {
					int length= variable.getLength();

					// Zero-length variables get no group.
					if (length == 0) {
						continue; // To avoid exceptions if the length is 0
					}

					if(typeToPositionInfo != null && typeToPositionInfo.containsKey(variable.getType())) {
						Position[] posInfo = typeToPositionInfo.get(variable.getType());
						for (Position position : posInfo) {
							LinkedPosition linkpos = new LinkedPosition(document, position.getOffset(), length);
							linkpos.setSequenceNumber(sequenceNumber++);
							group.addPosition(linkpos);
						}
					}
					int sequence = 0; // sequence numbers for the variable's own positions
					String[] values = variable.getValues();
					ICompletionProposal[] proposals = new ICompletionProposal[values.length];

					//As we are replaceing/ovverriding text, we need to add categgory carefully
					for (int i= 0; i < values.length; i++) {
						// The category must exist before addPosition, or addPosition throws
						// BadPositionCategoryException. Each value gets its own Position at the
						// variable's first offset, which the inclusive updater then keeps in step
						// with edits.
						ensurePositionCategoryInstalled(document, model);
						pos= new Position(pos.getOffset(), length);
						document.addPosition(CATEGORY, pos);
						proposals[i]= new PositionBasedCompletionProposal(values[i], pos, length);
					}
					LinkedPosition first = null;
					// With several values, the first occurrence offers them as choices; otherwise
					// it is a plain linked position.
					if (proposals.length > 1) {
						first = new ProposalPosition(document, pos.getOffset(), length,
								sequence++, proposals);
					} else {
						first = new LinkedPosition(document, pos.getOffset(), length, sequence++);
					}

					int [] offsets = variable.getOffsets();
					// Later occurrences link positions[i] with the same length, so typing in one
					// occurrence updates all of them.
					for (int i= 0; i != offsets.length; i++) {
						// Get the offset. The offsets are based on the template text.
						if (i == 0) {
							group.addPosition(first);
						} else {
							//For now keeping the length different for each intension, 
							//ideally length should match with group-0 position
							group.addPosition(new LinkedPosition(document, positions[i].getOffset(), length, sequence++));
						}
					}
					model.addGroup(group);
					mustInstallLinkedModel = true;
				}
			}
	
			if (mustInstallLinkedModel) {
				// A BadLocationException thrown here falls through to the catch below, which
				// removes the category.
				model.forceInstall();
				LinkedModeUI ui= new LinkedModeUI(model, viewer);
				// move cursor to end of completion
				int caretPosition = (cursorOffset > 0) ? cursorOffset : offset;
				// The exit is the cursor variable's first position, or caretPosition; sequence
				// Integer.MAX_VALUE puts it after every other stop.
				ui.setExitPosition(viewer, getCursorOffset(variablePositionInfo,caretPosition), 0, Integer.MAX_VALUE);
				ui.enter();
			} else {
				// only insert template
				ensurePositionCategoryRemoved(document);
			}
		} catch (BadLocationException e) {
			// Removing the category leaves no stale positions or updater in the document.
			ensurePositionCategoryRemoved(document);
			ASCorePlugin.log("Exception while applying link mode postions inside CodeTemplatesUtility", e);
		} catch (BadPositionCategoryException e) {
			ensurePositionCategoryRemoved(document);
			ASCorePlugin.log("Exception while applying link mode postions inside CodeTemplatesUtility", e);
		}
	
	}
	
	/**
	 * Make sure the position category is installed for the document
	 *
	 */
	private static void ensurePositionCategoryInstalled(final IDocument document, LinkedModeModel model) {
		// Registration happens only while the category is absent, so the per-value calls add the
		// category, updater and leave listener once per installation.
		if (!document.containsPositionCategory(CATEGORY)) {
			document.addPositionCategory(CATEGORY);
			fUpdater= new InclusivePositionUpdater(CATEGORY);
			document.addPositionUpdater(fUpdater);
			model.addLinkingListener(new ILinkedModeListener() {
	
				public void left(LinkedModeModel environment, int flags) {
					ensurePositionCategoryRemoved(document);
				}
	
				public void suspend(LinkedModeModel environment) {}
				public void resume(LinkedModeModel environment, int flags) {}
			});
		}
	}
	
	/**
	 * Remove the position category for the document
	 *
	 */
	private static void ensurePositionCategoryRemoved(IDocument document) {
		if (document.containsPositionCategory(CATEGORY)) {
			try {
				document.removePositionCategory(CATEGORY);
			} catch (BadPositionCategoryException e) {
				// ignore
			}
			// Removes the updater saved at install time.
			document.removePositionUpdater(fUpdater);
		}
	}
	
	/**
	 * Gets the cursor offset.
	 * @param variablePositionInfo positions of the template variables
	 * @param offset offset used when the template has no cursor variable
	 * @return the offset of the cursor variable, or the given offset
	 */
	public static int getCursorOffset(Map<TemplateVariable, Position[]> variablePositionInfo, int offset) {
		// Returns the first position of the variable whose type is named "cursor". If several
		// match, the map's iteration order decides which one.
		for (Iterator<TemplateVariable> it = variablePositionInfo.keySet().iterator(); it.hasNext(); ) {
			TemplateVariable variable= it.next();
			if (variable.getVariableType().getName().equals("cursor")) { //$NON-NLS-1$
				return (variablePositionInfo.get(variable))[0].getOffset();
			}
		}
		return offset;
	}
}
