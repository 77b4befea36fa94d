package com.adobe.flexbuilder.mxml.editor.design.internal;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignViewController;
import com.adobe.flexbuilder.mxml.editor.design.Messages;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.project.URIEscaper;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.playerview.IPlayerListener;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PlatformUI;

/**
 * Design view controller that also receives player callbacks through the inner PlayerCallbacks
 * class and turns them into MXML document edits, selection changes and editor updates.
 */
public class MXMLDesignView3Controller extends MXMLDesignViewController  implements IDesignModelListener,ISelectionChangedListener,IPostPasteProcessor, SelectionListener, TraverseListener,ICompilationStatusInternalListener
{ 
	
	/**
	 * Callbacks from the design view player, forwarded to the controller.
	 */
	public class PlayerCallbacks implements IPlayerListener
	{
		
		/**
		 * Confirmation before a row is switched to content size. Cancel is the default button
		 * (index 1). Only OK leads to toggleRowToContentLater; parameters are row id and an
		 * optional parent id, which defaults to "".
		 */
		public void warnAgainstContentSizeRow( ArrayList<String> inParams )
		{
			MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					Messages.getString( "MXMLDesignViewController.ChangingToContentSizeRowWithNoChildrenTitle" ), null, 
					Messages.getString( "MXMLDesignViewController.ChangingToContentSizeRowWithNoChildren" ),
					MessageDialog.WARNING, 
					new String[] { IDialogConstants.OK_LABEL,IDialogConstants.CANCEL_LABEL },
					1 );
			
			int result = dialog.open();
			
			if ( result == Window.OK )
			{
				if (inParams.size() > 0) 
				{
					final String rowId = inParams.get( 0 );
					String parentId = "";
					
					if (inParams.size() > 1)
					{
						parentId = inParams.get( 1 );
					}
					
					 toggleRowToContentLater( rowId, parentId );
				}
			}
			
		}
		
		/**
		 * Parameters, all optional after the first: container id, new column id, width, id of the
		 * item to insert before, and "select new" flag. Example: [box1, col2, 50%, col3, true]
		 * adds col2 with width 50% in front of col3 and selects it. Returns FALSE only when
		 * inParams is empty. An id that is not in the map gives a null container and a
		 * NullPointerException.
		 */
		public String addSingleConstraintColumn(ArrayList<String> inParams)
		{
			String retValue = IMXMLConstants.FALSE;
			
			if (inParams.size() > 0) 
			{
				String itemId = inParams.get(0);
				
				String colId = "";
				
				if (inParams.size() > 1)
				{
					colId = inParams.get(1);
				}
				
				String width = "";
				
				if (inParams.size() > 2)
				{
					width = inParams.get(2);
				}
				
				String beforeID = "";
				
				if (inParams.size() > 3)
				{
					beforeID = inParams.get(3);
				}				
				
				String selectNewlyCreated = "";
				
				if (inParams.size() > 4)
				{
					selectNewlyCreated = inParams.get(4);
				}					
				
				IComponentInstance container =
					(IComponentInstance)m_MXMLIDToMXMLItemMap.get(itemId);
				
				IArray array = null;
				
				array = container.getArrayAccessor( "constraintColumns" );
				// Everything between beginEditBatch and the endEditBatch in the finally block
				// counts as one edit batch; the finally makes sure the batch is closed even when
				// an exception escapes, so later edits are not left inside an open batch.
				m_mxmlDoc.beginEditBatch();
				
				try
				{
					
				
					if (array != null) 
					{
						XMLName fullName =
							new XMLName("http://www.adobe.com/2006/mxml",
										"ConstraintColumn");

						IMXMLItem before = null;
						
						// beforeID is tested with != against the "" literal, so this compares
						// references, not contents; an empty string that was built at run time
						// instead of coming from the literal would still count as present here.
						if (beforeID != "")
						{
							before = (IMXMLItem)m_MXMLIDToMXMLItemMap.get(beforeID);
						}
						
						try
						{
							IComponentInstance tagResult =
								(IComponentInstance)array.newComponentInstance(
									fullName, before, 0);
							
							if (tagResult != null)
							{
								tagResult.setProperty("id", colId);
								
								if (width != "")
								{
									tagResult.setProperty("width", width);
								}
							}
							
							// When the caller asks for it, the new column is selected; otherwise
							// selection goes to the column before it, if that sibling is an
							// IMXMLItem. If tagResult is null and selection was requested, null is
							// passed to selectOneItem.
							if (selectNewlyCreated.equals(IMXMLConstants.TRUE))
							{
								selectOneItem((IMXMLItem)tagResult);
							}
							else if (tagResult != null)
							{
								IDesignItem prev = tagResult.getPrevSibling();
								
								if (prev instanceof IMXMLItem)
	            				{
	            					selectOneItem((IMXMLItem)prev);
	            				}
							}

							// verifyChildConstraints is called even when tagResult is null.
							verifyChildConstraints( tagResult, container, "ConstraintColumn");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				finally
				{
					m_mxmlDoc.endEditBatch();
				}
				
				// TRUE only means a first parameter was present; it does not mean a column was
				// added. When the container has no constraintColumns array, nothing is added and
				// TRUE is still returned.
				retValue = IMXMLConstants.TRUE;
			}
			
			return retValue;
		}
		
		 
		/**
		 * Parameters: id of the column to update, attribute, value, container id, new column id,
		 * new width, id to insert before, and select flag. The update and the insert share one
		 * edit batch.
		 */
		public String addColumnAndUpdateAnotherColumn(ArrayList<String> inParams)
		{
			String retValue = IMXMLConstants.FALSE;
			
			if (inParams.size() > 0) 
			{
				String updatedColID = inParams.get(0);

				String attribute = "";
				
				if (inParams.size() > 1)
				{
					attribute = inParams.get(1);
				}
				
				String value = "";
				
				if (inParams.size() > 2)
				{
					value = inParams.get(2);
				}
				
				
				String itemId = "";
				if (inParams.size() > 3)
				{
					itemId = inParams.get(3);
				}
				
				String newColId = "";
				if (inParams.size() > 4)
				{
					newColId = inParams.get(4);
				}
				
				String newColWidth = "";
				
				if (inParams.size() > 5)
				{
					newColWidth = inParams.get(5);
				}
				
				String beforeID = "";
				if (inParams.size() > 6)
				{
					beforeID = inParams.get(6);
				}
				
				String selectNewlyCreated = "";
				
				if (inParams.size() > 7)
				{
					selectNewlyCreated = inParams.get(7);
				}
				
				IComponentInstance container =
					(IComponentInstance)m_MXMLIDToMXMLItemMap.get(itemId);
				
				IArray array = null;
				array = container.getArrayAccessor( "constraintColumns" );
				m_mxmlDoc.beginEditBatch();
				
				try
				{
					// The existing column is updated before the new column is inserted and inside
					// the same batch, so both changes are applied together. This runs even when
					// the container has no constraintColumns array.
					ArrayList<String> arr = new ArrayList<String>();
					arr.add(updatedColID);
					arr.add(attribute);
					arr.add(value);
					setItemAttribute(arr);
					
					if (array != null) 
					{
						XMLName fullName =
							new XMLName("http://www.adobe.com/2006/mxml",
										"ConstraintColumn");
						IMXMLItem before = null;
						
						if (beforeID != "")
						{
							before = (IMXMLItem)m_MXMLIDToMXMLItemMap.get(beforeID);
						}
						
						try
						{
							IComponentInstance tagResult =
								(IComponentInstance)array.newComponentInstance(
									fullName, before, 0);
							
							if (tagResult != null)
							{
								tagResult.setProperty("id", newColId);
								
								if (newColWidth != "")
								{
									tagResult.setProperty("width", newColWidth);
								}
							}
							
							if (selectNewlyCreated.equals(IMXMLConstants.TRUE))
							{
								selectOneItem((IMXMLItem)tagResult);
							}
							else if (tagResult != null)
							{
								IDesignItem prev = tagResult.getPrevSibling();
								
								if (prev instanceof IMXMLItem)
	            				{
	            					selectOneItem((IMXMLItem)prev);
	            				}
							}

							verifyChildConstraints( tagResult, container, "ConstraintColumn");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				finally
				{
					m_mxmlDoc.endEditBatch();
				}
				
				retValue = IMXMLConstants.TRUE;
			}
			
			return retValue;
			
		}
		
		/**
		 * The row version of addColumnAndUpdateAnotherColumn. The sixth parameter sets height
		 * instead of width.
		 */
		public String addRowAndUpdateAnotherRow(ArrayList<String> inParams)
		{
			String retValue = IMXMLConstants.FALSE;
			
			if (inParams.size() > 0) 
			{
				String updatedRowID = inParams.get(0);

				String attribute = "";
				
				if (inParams.size() > 1)
				{
					attribute = inParams.get(1);
				}
				
				String value = "";
				
				if (inParams.size() > 2)
				{
					value = inParams.get(2);
				}
				
				
				String itemId = "";
				if (inParams.size() > 3)
				{
					itemId = inParams.get(3);
				}
				
				String newRowId = "";
				if (inParams.size() > 4)
				{
					newRowId = inParams.get(4);
				}
				
				String newRowHeight = "";
				
				if (inParams.size() > 5)
				{
					newRowHeight = inParams.get(5);
				}
				
				
				String beforeID = "";
				if (inParams.size() > 6)
				{
					beforeID = inParams.get(6);
				}
								
				String selectNewlyCreated = "";
				
				if (inParams.size() > 7)
				{
					selectNewlyCreated = inParams.get(7);
				}
				
				IComponentInstance container =
					(IComponentInstance)m_MXMLIDToMXMLItemMap.get(itemId);
				
				IArray array = null;
				
							
				array = container.getArrayAccessor( "constraintRows" );
				
				m_mxmlDoc.beginEditBatch();
				
				try
				{
					ArrayList<String> arr = new ArrayList<String>();
					arr.add(updatedRowID);
					arr.add(attribute);
					arr.add(value);
					setItemAttribute(arr);
					
					if (array != null) 
					{
						XMLName fullName =
							new XMLName("http://www.adobe.com/2006/mxml",
										"ConstraintRow");
						IMXMLItem before = null;
						
						if (beforeID != "")
						{
							before = (IMXMLItem)m_MXMLIDToMXMLItemMap.get(beforeID);
						}
						
						try
						{
							IComponentInstance tagResult =
								(IComponentInstance)array.newComponentInstance(
									fullName, before, 0);
							
							if (tagResult != null)
							{
								tagResult.setProperty("id", newRowId);
								
								if (newRowHeight != "")
								{
									tagResult.setProperty("height", newRowHeight);
								}
							}
							
							if (selectNewlyCreated.equals(IMXMLConstants.TRUE))
							{
								selectOneItem((IMXMLItem)tagResult);
							}
							else if (tagResult != null)
							{
								IDesignItem prev = tagResult.getPrevSibling();
								
								if (prev instanceof IMXMLItem)
	            				{
	            					selectOneItem((IMXMLItem)prev);
	            				}
							}

							verifyChildConstraints( tagResult, container, "ConstraintRow");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				finally
				{
					m_mxmlDoc.endEditBatch();
				}
				
				retValue = IMXMLConstants.TRUE;
			}
			
			return retValue;
		}
		
		/**
		 * Parameters: container id, first id, first width, second id, second width. Both columns
		 * are appended with a null before item, in order, and the first one is selected
		 * afterwards.
		 */
		public String addTwoConstraintColumns(ArrayList<String> inParams)
		{
			String retValue = IMXMLConstants.FALSE;
			
			if (inParams.size() > 0) 
			{
				String itemId = inParams.get(0);
				
				String colId = "";
				
				if (inParams.size() > 1)
				{
					colId = inParams.get(1);
				}

				String width = "";
				
				if (inParams.size() > 2)
				{
					width = inParams.get(2);
				}

				String secondColId = "";
				
				if (inParams.size() > 3)
				{
					secondColId = inParams.get(3);
				}

				
				String secondColWidth = "";
				
				if (inParams.size() > 4)
				{
					secondColWidth = inParams.get(4);
				}
											
				
				
				IComponentInstance container =
					(IComponentInstance)m_MXMLIDToMXMLItemMap.get(itemId);
				
				IArray array = null;
				
				array = container.getArrayAccessor( "constraintColumns" );
				
				m_mxmlDoc.beginEditBatch();
				
				try
				{
					if (array != null) 
					{
						XMLName fullName =
							new XMLName("http://www.adobe.com/2006/mxml",
										"ConstraintColumn");
						
						try
						{
							IComponentInstance tagResult =
								(IComponentInstance)array.newComponentInstance(
									fullName, null, 0);
							
							if (tagResult != null)
							{
								tagResult.setProperty("id", colId);
								
								if (width != "")
								{
									tagResult.setProperty("width", width);
								}
							}
							
							// Each new column is checked against the container's children right
							// after it is created, before the second column exists.
							verifyChildConstraints( tagResult, container, "ConstraintColumn");
							
							IComponentInstance tagResult2 =
								(IComponentInstance)array.newComponentInstance(
									fullName, null, 0);
							
							if (tagResult2 != null)
							{
								tagResult2.setProperty("id", secondColId);
								
								if (secondColWidth != "")
								{
									tagResult2.setProperty("width", secondColWidth);
								}
							}
							
							verifyChildConstraints( tagResult2, container, "ConstraintColumn");

							if (tagResult != null)
							{
								selectOneItem((IMXMLItem)tagResult);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				finally
				{
					m_mxmlDoc.endEditBatch();
				}
				
				retValue = IMXMLConstants.TRUE;
			}
			
			return retValue;
		}
		
		/**
		 * The row version of addSingleConstraintColumn. Parameters: container id, row id, height,
		 * id to insert before, and select flag.
		 */
		public String addSingleConstraintRow(ArrayList<String> inParams)
		{
			String retValue = IMXMLConstants.FALSE;
			
			if (inParams.size() > 0) 
			{
				String itemId = inParams.get(0);
				
				String rowId = "";
				
				if (inParams.size() > 1)
				{
					rowId = inParams.get(1);
				}
				
				String height = "";
				
				if (inParams.size() > 2)
				{
					height = inParams.get(2);
				}
				
				String beforeID = "";
				
				if (inParams.size() > 3)
				{
					beforeID = inParams.get(3);
				}								
				
				String selectNewlyCreated = "";
				
				if (inParams.size() > 4)
				{
					selectNewlyCreated = inParams.get(4);
				}				
				
				IComponentInstance container =
					(IComponentInstance)m_MXMLIDToMXMLItemMap.get(itemId);
				
				IArray array = null;
				
				array = container.getArrayAccessor( "constraintRows" );
				
				m_mxmlDoc.beginEditBatch();
				
				try
				{
					if (array != null) 
					{
						XMLName fullName =
							new XMLName("http://www.adobe.com/2006/mxml",
										"ConstraintRow");
						IMXMLItem before = null;
						
						if (beforeID != "")
						{
							before = (IMXMLItem)m_MXMLIDToMXMLItemMap.get(beforeID);
						}
						
						try
						{
							IComponentInstance tagResult =
								(IComponentInstance)array.newComponentInstance(
									fullName, before, 0);
							
							if (tagResult != null)
							{
								tagResult.setProperty("id", rowId);
								
								if (height != "")
								{
									tagResult.setProperty("height", height);
								}
							}
													
							if (selectNewlyCreated.equals(IMXMLConstants.TRUE))
							{
								selectOneItem((IMXMLItem)tagResult);
							}
							else if (tagResult != null)
							{
								IDesignItem prev = tagResult.getPrevSibling();
								
								if (prev instanceof IMXMLItem)
	            				{
	            					selectOneItem((IMXMLItem)prev);
	            				}
							}
							
							verifyChildConstraints( tagResult, container, "ConstraintRow");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				finally
				{
					m_mxmlDoc.endEditBatch();
				}
				
				retValue = IMXMLConstants.TRUE;
			}
			
			return retValue;
		}
		
		/**
		 * The row version of addTwoConstraintColumns. Both rows are appended, and the first one is
		 * selected.
		 */
		public String addTwoConstraintRows(ArrayList<String> inParams)
		{
			String retValue = IMXMLConstants.FALSE;
			
			if (inParams.size() > 0) 
			{
				String itemId = inParams.get(0);
				
				String rowId = "";
				
				if (inParams.size() > 1)
				{
					rowId = inParams.get(1);
				}

				String height = "";
				
				if (inParams.size() > 2)
				{
					height = inParams.get(2);
				}
				
				String secondRowId = "";
				
				if (inParams.size() > 3)
				{
					secondRowId = inParams.get(3);
				}
				
				String secondItemHeight = "";
				
				if (inParams.size() > 4)
				{
					secondItemHeight = inParams.get(4);
				}
					
				IComponentInstance container =
					(IComponentInstance)m_MXMLIDToMXMLItemMap.get(itemId);
				
				IArray array = null;
				
				array = container.getArrayAccessor( "constraintRows" );
				
				m_mxmlDoc.beginEditBatch();
				
				try
				{					
					if (array != null) 
					{
						XMLName fullName =
							new XMLName("http://www.adobe.com/2006/mxml",
										"ConstraintRow");
						
						try
						{
							IComponentInstance tagResult =
								(IComponentInstance)array.newComponentInstance(
									fullName, null, 0);
							
							if (tagResult != null)
							{
								tagResult.setProperty("id", rowId);
								
								if (height != "")
								{
									tagResult.setProperty("height", height);
								}
							}
							
							verifyChildConstraints( tagResult, container, "ConstraintRow");
							
							IComponentInstance tagResult2 =
								(IComponentInstance)array.newComponentInstance(
									fullName, null, 0);
							
							if (tagResult2 != null)
							{
								tagResult2.setProperty("id", secondRowId);
								
								if (secondItemHeight != "")
								{
									tagResult2.setProperty("height", secondItemHeight);
								}
							}
							
							verifyChildConstraints( tagResult2, container, "ConstraintRow");

							if (tagResult != null)
							{
								selectOneItem((IMXMLItem)tagResult);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				finally
				{
					m_mxmlDoc.endEditBatch();
				}
				
				retValue = IMXMLConstants.TRUE;
			}
			
			return retValue;
		}
		
		public void changeCursor( ArrayList<String> inParams )
		{
			if ( inParams.size( )  > 0 )
			{
				m_designEditor.updateCursor( inParams.get( 0 ) );
			}
		}
		
		/**
		 * The m_autoScrolling flag stays true only for the duration of the player call. If
		 * autoScroll throws, the flag is left set. Both parameters must be present.
		 */
		public String autoScroll( ArrayList<String> inParams )
		{
			m_autoScrolling = true;
			String retValue = m_player.autoScroll( inParams.get( 0 ) , inParams.get( 1 ));
			m_autoScrolling = false;
			return retValue;
		}
		
		public void dragOver( ArrayList<String> inParams )
		{
			m_designEditor.dragOverDesignView( );
		}
		
		public void designViewInitialized( ArrayList<String> inParams )
		{
			designSwfLoaded( );
		}
		
		public void libraryPathSwfsLoaded( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.libraryPathSwfsLoaded();
		}
		
		public void embeddedAssetsSwfLoaded ( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.embeddedAssetsSwfLoaded();
		}
		
		public void exitExpandedContainersMode ( ArrayList<String> inParams )
		{
			m_designEditor.containersNotExpanded();
		}
		
		public boolean getSnappingPreference ( ArrayList<String> inParams )
		{
			return MXMLCorePlugin.getDefault( ).getPluginPreferences( ).getBoolean( "snapping" );			
		}
		
		public boolean getConstraintsPreference ( ArrayList<String> inParams )
		{
			return MXMLPlugin.getDefault( ).getPluginPreferences( ).getBoolean( "constraints" );			
		}
		
		public void reportInternalError( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.reportInternalError( inParams );
		}
		
		public void reportDesignViewError( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.reportDesignViewError( inParams );
		}
		
		public void errorStateClicked( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.errorStateClicked();
		}
		
		public String getCantInsertText( ArrayList<String> inParams )
		{
			return Messages.getString( "MXMLDesignViewController.CantInsertIntoCustomComponent" );	
		}
		
		public void zoomIn( ArrayList<String> inParams )
		{
			// Parameters are the integer x and y to zoom around; a missing or non-numeric value
			// throws.
			m_designEditor.zoomIn( true, Integer.parseInt( inParams.get( 0 ) ), Integer.parseInt( inParams.get( 1 ) ) );
		}
		
		public void zoomOut( ArrayList<String> inParams )
		{
			m_designEditor.zoomIn( false, Integer.parseInt( inParams.get( 0 ) ), Integer.parseInt( inParams.get( 1 ) ) );
		}
		
		/**
		 * Returns the adjusted URL only when the file exists on disk at this moment, and "" in
		 * every other case. Only Mac OS X and Windows are checked, so on any other OS the result
		 * is always "".
		 */
		public String adjustSourceURL( ArrayList<String> inParams ) 
		{
			String adjustedURL = fixURLPaths( inParams.get( 0 ) );
			// Do a check to see if this file still exists, regardless of 
			// what the design view thinks, if it doesn't then return
			// empty string.
			try
			{			
				File sourceFile = null;
				if (Platform.getOS().equals(Platform.OS_MACOSX)) {
	                // On Mac the path is escaped and parsed as a URI. A URISyntaxException is
	                // dropped without logging, and the method returns "".
	                adjustedURL = URIEscaper.escape(adjustedURL);
	                sourceFile = new File(new URI((String)adjustedURL));
	            }
	            else if (Platform.getOS().equals(Platform.OS_WIN32)) {
	                sourceFile = new File((String)adjustedURL);
	            }
	            if (sourceFile != null && sourceFile.exists()) {
	                return adjustedURL;
	            }
			} 
			catch (URISyntaxException ex1)
			{

			}
			catch (Exception ex)
			{
				GlobalLog.log("MXMLDesignView3Controller couldn't adjustSourceURL: " + adjustedURL , ex);
			}
			return IMXMLConstants.emptyString;
		}
		
		public void refreshItem( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.refreshItem( inParams.get( 0 ) );
		}
		
		public void handleDoubleClick( ArrayList<String> inParams )
		{
			int x = Integer.parseInt( inParams.get( 0 ) );
			int y = Integer.parseInt( inParams.get( 1 ) );
			
			// Double-click opens the component only while the editor is in mode 0.
			if ( m_designEditor.getMode( ) == 0 )
			{
				openComponent( new Point(x,y), false );	
			}
		}
		
		public void setBatchAttributes( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.setBatchAttributes( inParams );
		}
		
		public void setItemAttribute( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.setItemAttribute( inParams );
		}
		
		public void unSetAttribute( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.unSetAttribute( inParams );
		}
	}

	  
	/**
	 * Set while the player is auto-scrolling, so that code can tell a player-driven scroll apart
	 * from other scrolling.
	 */
	private boolean m_autoScrolling = false;
	
	/**
	 * Maps MXML ids sent by the player to items in the document. The add methods cast the values
	 * to IComponentInstance without checking the type.
	 */
	private Map<String, IMXMLItem> m_MXMLIDToMXMLItemMap;
	  
}
