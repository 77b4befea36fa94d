/*
 * Inserts an ActionScript import statement into the Script block of the MXML document open in the
 * active editor. doInsert asks findOffsetForInsert for the first Script element in the editor's
 * model, or for a new Script child tag of the root when there is none. It then places the text
 * just after the opening tag, or just after a CDATA opener inside it, matching that line's indent
 * and line delimiter, and returns the inserted region. setDocument and setImportName must be
 * called first, since doInsert reads both fields. When the model is not valid, nothing is inserted
 * and a status-line error stays up until a model change makes it valid.
 */
package com.adobe.flexbuilder.editors.mxml.code.imports;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.editors.actionscript.imports.ISmartImportProcessor;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.common.strategies.WhitespaceUtility;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelListener;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

public class MXMLSmartImportProcessor implements ISmartImportProcessor
	{
		private IFlexDocument fDocument;
		private String fImportName;
	
		public MXMLSmartImportProcessor()
			{
				super();
			}
	
		public void setDocument(IFlexDocument document)
			{
				this.fDocument = document;
			}

		public void setImportName(String importName)
			{
				this.fImportName = importName;
			}
	
		public void setCursorOffset(int offset)
			{
			}
	
		public IRegion doInsert()
			{
				IMXMLItem item = findOffsetForInsert();
				if (item != null)
					{
						try
							{
								// Reads the body between the tags: if the open tag ends at 20 and
								// the close tag starts at 30, this reads 9 characters from 21 to
								// 29.
								String script = fDocument.get(item.getTag().getOpenRange().getLast() + 1, item.getTag().getCloseRange().getFirst() - item.getTag().getOpenRange().getLast() - 1);
								// Adds the open tag's length (last - first + 1) to the item's
								// offset; an open range of 10..20 puts the insert point 11
								// characters past the item start.
								int proposedOffset = item.getOffset() + item.getTag().getOpenRange().getLast() - item.getTag().getOpenRange().getFirst() + 1;
								Pattern pattern = Pattern.compile("<!\\[CDATA\\["); //$NON-NLS-1$
								Matcher matcher = pattern.matcher(script);
								// matcher.end() counts from the start of the body, so the import
								// lands just after an existing CDATA opener instead of before it.
								if(matcher.find())
									proposedOffset += matcher.end();
								String lineSeparator = null;
								String indent = null;
								indent = WhitespaceUtility.getLineWhitespace(fDocument, proposedOffset);
								lineSeparator = fDocument.getLineDelimiter(fDocument.getLineOfOffset(proposedOffset));
								// A line with no delimiter, such as the document's last line,
								// falls back to the system separator.
								if (lineSeparator == null)
									lineSeparator = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
								// A name ending in a dot is taken as a package, so "mx.controls."
								// becomes the wildcard import "mx.controls.*".
								if (fImportName.charAt(fImportName.length() - 1) == '.')
									{
										fImportName += "*"; //$NON-NLS-1$
									}
								StringBuffer buffer = new StringBuffer();
								// An empty body with the insertCdata preference set gets a new
								// CDATA section one indent deeper, with the import one further
								// indent inside it. The trailing separator and indent keep the
								// closing tag on its own line.
								if (script.trim().length() == 0 && MXMLPlugin.getDefault().getPreferenceStore().getBoolean("insertCdata")) //$NON-NLS-1$
									{
										String nestedIndent = indent + FlexProjectCore.getDefault().getIndentString();
										buffer.append(lineSeparator);
										buffer.append(nestedIndent);
										buffer.append("<![CDATA["); //$NON-NLS-1$
										buffer.append(lineSeparator);
										buffer.append(nestedIndent);
										buffer.append(FlexProjectCore.getDefault().getIndentString());
										buffer.append("import " + fImportName + ";");
										buffer.append(lineSeparator);
										buffer.append(nestedIndent);
										buffer.append("]]>"); //$NON-NLS-1$
										buffer.append(lineSeparator);
										buffer.append(indent);
									}
								else
									{
										// The import goes on a new line one indent past the line's
										// own indent. The trailing separator is added only for an
										// empty body, so the closing tag moves to the next line.
										buffer.append(lineSeparator);
										buffer.append(indent);
										buffer.append(FlexProjectCore.getDefault().getIndentString());
										buffer.append("import " + fImportName+ ";");
										if (script.trim().length() == 0) {
											buffer.append(lineSeparator);
											buffer.append(indent);
										}
									}

								// A zero-length replace inserts without removing text, and the
								// returned region spans exactly the inserted characters.
								fDocument.replace(proposedOffset, 0, buffer.toString());
								IRegion region = new Region(proposedOffset, buffer.length());
								return region;
							}
						catch (BadLocationException exception)
							{
							}
					}
				else
					{
						// A null item can also come from a non-MXML editor or a swallowed
						// exception; the status-line error is shown only when the model is not
						// valid.
						IFlexEditor editor = EditorUtility.getActiveEditor();
						if (editor instanceof MXMLEditor)
							{
								try
									{
										MXMLEditor mxmlEditor = (MXMLEditor) editor;
										final IMXMLModel model = mxmlEditor.getModel();
										if (!model.isValid())
											{
												final IStatusLineManager manager = EditorUtility.getActiveEditor().getEditorSite().getActionBars().getStatusLineManager();
												manager.setErrorMessage(Messages.getString("MXMLSmartImportProcessor.WellFormedError") + fImportName);
												// The listener removes itself on the first change
												// that leaves the model valid, so the error is
												// cleared once and the listener does not stay
												// registered.
												model.addModelListener(new IMXMLModelListener()
													{
														public void modelAboutToBeChanged(MXMLModelEvent e)
															{
															}
														public void modelChanged(MXMLModelEvent e)
															{
																if (model.isValid())
																	{
																		manager.setErrorMessage(null);
																		model.removeModelListener(this);
																	}
															}
													});
											}
									}
								catch (Exception e)
									{
									}
							}
					}

				return null;
			}
		
		/**
		 * Returns the first Script element in the collection's iteration order; when none exists,
		 * returns the root tag's new child tag. It returns null when there is no active MXML
		 * editor, the model is not valid, the root tag is null, or an exception is thrown.
		 */
		private IMXMLItem findOffsetForInsert()
			{
				IFlexEditor editor = EditorUtility.getActiveEditor();
				if(editor instanceof MXMLEditor)
					{
						try
							{
								MXMLEditor mxmlEditor = (MXMLEditor)editor;
								IMXMLModel model = mxmlEditor.getModel();
								if(model.isValid())
									{
										XMLName name = new XMLName("http://www.adobe.com/2006/mxml", "Script"); //$NON-NLS-1$ //$NON-NLS-2$
										Collection scripts = model.findElementsByName(name);
										if(scripts.size() > 0)
											{					
												// The loop body returns on its first pass, so only
												// the first element is ever used.
												for(Iterator it = scripts.iterator(); it.hasNext(); )
													return (IMXMLItem) it.next();
											}
										else
											{
												ITag root = model.getRoot().getTag();
												if(root == null)
													 return null;
												return root.newChildTag(name, null, 2);
											}												
									}
							}
						catch(Exception e)
							{															
							}							
					}
				
				return null;
			}
	}
