package com.adobe.flexbuilder.editors.mxml.design;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.project.URIEscaper;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class BlueBox implements
        IDesignModelListener, ISelectionChangedListener, IPostPasteProcessor, SelectionListener, TraverseListener	
{
    private IMXMLModel m_mxmlDoc;
    private MXMLDesignPart m_player;
    private Map m_MXMLIDToMXMLItemMap;
    private MXMLDesignEditor m_designEditor;
    private boolean m_autoScrolling = false;
    
    public boolean m_suppressContextMenu = false;
	
    /**
     * Methods invoked by the design-view player, each taking its arguments as a list of strings in
     * a fixed positional order. Arguments after the first are optional: a missing one becomes "",
     * and most methods do nothing when the list is empty.
     */
    public class PlayerCallbacks
    {
        public String addSingleConstraintColumn (ArrayList inParams)
        {
            String retValue = "false";
            if (inParams.size() > 0)
            {
                String itemId = (String) inParams.get(0);
                String colId = inParams.size() > 1 ? (String) inParams.get(1) : "";
                String width = inParams.size() > 2 ? (String) inParams.get(2) : "";
                String beforeID = inParams.size() > 3 ? (String) inParams.get(3) : "";
                String selectNewlyCreated = inParams.size() > 4 ? (String) inParams.get(4) : "";
                // An unknown itemId gives a null container, and the next line throws
                // NullPointerException. This happens before the batch opens, so no endEditBatch is
                // needed.
                IComponentInstance container = (IComponentInstance) m_MXMLIDToMXMLItemMap.get(itemId);
                IArray array = null;
                array = container.getArrayAccessor("constraintColumns");                 
                m_mxmlDoc.beginEditBatch();
            
                try
                {
            	    if (array != null)
            	    {
            		    XMLName fullName = new XMLName("http://www.adobe.com/2006/mxml", "ConstraintColumn");
                        IMXMLItem before = null;
                        // Uses reference comparison, so only the literal "" default set above
                        // counts as absent. An empty string passed in by the caller is a different
                        // object, so it still gets looked up in the map.
                        if (beforeID != "")
                            before = (IMXMLItem) m_MXMLIDToMXMLItemMap.get(beforeID);
                        
                        try 
                        {
                            IComponentInstance tagResult = array.newComponentInstance(fullName, before, 0);
                            if (tagResult != null)
                            {
                                tagResult.setProperty("id", colId);
                                // Reference comparison: only the "" default left by a missing
                                // argument skips the width. An empty width passed in by the caller
                                // still gets set.
                                if (width != "")
                                {
                                    tagResult.setProperty("width", width);
                                }
                            }
                            if (selectNewlyCreated.equals("true"))
                                selectOneItem(tagResult);
                            else
                            {
                                // When the new column is not selected, selection moves to the item
                                // just before it. This needs a non-null tagResult, so a null
                                // result from newComponentInstance throws here and is caught
                                // below.
                                IDesignItem prev = tagResult.getPrevSibling();
                                if (prev instanceof IMXMLItem)
                                    selectOneItem((IMXMLItem)prev);
                            }
                            // Runs inside the edit batch, so any changes it makes are applied
                            // together with the new column.
                            verifyChildConstraints(tagResult, container, "ConstraintColumn");
                        } 
                        catch (Exception e) 
                        {
                            e.printStackTrace();
                        }
            	    }                	
            	}
                finally
                {
            	    // Closes the batch even when the map lookup or an insert throws, so the model
            	    // is never left in an open batch.
            	    m_mxmlDoc.endEditBatch();
                }
                // Returns "true" for any non-empty argument list, even when the container has no
                // constraintColumns array or the insert failed. It returns "false" only when no
                // arguments are given.
                retValue = "true";
            }
            return retValue;
        }
        
        /**
         * Arguments: updated column id, attribute, value, container id, new column id, new width,
         * before-id, select flag. The attribute update and the insert happen in one edit batch, so
         * they are applied as a single change.
         */
        public String addColumnAndUpdateAnotherColumn (ArrayList inParams)
        {
            String retValue = "false";
            if (inParams.size() > 0)
            {
                String updatedColID = (String) inParams.get(0);
				String attribute = inParams.size() > 1 ? (String) inParams.get(1) : "";
				String value = inParams.size() > 2 ? (String) inParams.get(2) : "";
                String itemId = inParams.size() > 3 ? (String) inParams.get(3) : "";
                String newColId = inParams.size() > 4 ? (String) inParams.get(4) : "";
                String newColWidth = inParams.size() > 5 ? (String) inParams.get(5) : "";
                String beforeID = inParams.size() > 6 ? (String) inParams.get(6) : "";
                String selectNewlyCreated = inParams.size() > 7 ? (String) inParams.get(7) : "";
                IComponentInstance container = (IComponentInstance) m_MXMLIDToMXMLItemMap.get(itemId);
                IArray array = null;
                array = container.getArrayAccessor("constraintColumns");                 
                m_mxmlDoc.beginEditBatch();
            
                try
                {
                    // Builds the (id, attribute, value) list in the same order setItemAttribute
                    // takes from the player. The update is made first, so it is part of the same
                    // batch as the new column.
                    ArrayList arr = new ArrayList();
                    arr.add(updatedColID);
                    arr.add(attribute);
                    arr.add(value);
                    setItemAttribute(arr);
                    
                    if (array != null)
                    {
                        XMLName fullName = new XMLName("http://www.adobe.com/2006/mxml", "ConstraintColumn");
                        
                        IMXMLItem before = null;
                        if (beforeID != "")
                            before = (IMXMLItem) m_MXMLIDToMXMLItemMap.get(beforeID);
                        
                        try 
                        {
                            IComponentInstance tagResult = array.newComponentInstance(fullName, before, 0);
                            if (tagResult != null)
                            {
                                tagResult.setProperty("id", newColId);
                                if (newColWidth != "")
                                {
                                    tagResult.setProperty("width", newColWidth);
                                }
                            }
                            if (selectNewlyCreated.equals("true"))
                                selectOneItem(tagResult);
                            else
                            {
                                IDesignItem prev = tagResult.getPrevSibling();
                                if (prev instanceof IMXMLItem)
                                    selectOneItem((IMXMLItem)prev);
                            }
                            verifyChildConstraints(tagResult, container, "ConstraintColumn");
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
                retValue = "true";
            }
            return retValue;
        }
        
        /**
         * Works like addColumnAndUpdateAnotherColumn but on constraintRows, and sets height
         * instead of width.
         */
        public String addRowAndUpdateAnotherRow (ArrayList inParams)
        {
            String retValue = "false";
            if (inParams.size() > 0)
            {
                String updatedRowID = (String) inParams.get(0);
				String attribute = inParams.size() > 1 ? (String) inParams.get(1) : "";
				String value = inParams.size() > 2 ? (String) inParams.get(2) : "";
                String itemId = inParams.size() > 3 ? (String) inParams.get(3) : "";
                String newRowId = inParams.size() > 4 ? (String) inParams.get(4) : "";
                String newRowHeight = inParams.size() > 5 ? (String) inParams.get(5) : "";
                String beforeID = inParams.size() > 6 ? (String) inParams.get(6) : "";
                String selectNewlyCreated = inParams.size() > 7 ? (String) inParams.get(7) : "";
                IComponentInstance container = (IComponentInstance) m_MXMLIDToMXMLItemMap.get(itemId);
                IArray array = null;
                array = container.getArrayAccessor("constraintRows");                 
                m_mxmlDoc.beginEditBatch();
                
                try
                {
                    ArrayList arr = new ArrayList();
                    arr.add(updatedRowID);
                    arr.add(attribute);
                    arr.add(value);
                    setItemAttribute(arr);
                    
                    if (array != null)
                    {
                        XMLName fullName = new XMLName("http://www.adobe.com/2006/mxml", "ConstraintRow");
                        IMXMLItem before = null;
                        if (beforeID != "")
                            before = (IMXMLItem) m_MXMLIDToMXMLItemMap.get(beforeID);
                        
                        try 
                        {
                            IComponentInstance tagResult = array.newComponentInstance(fullName, before, 0);
                            if (tagResult != null)
                            {
                                tagResult.setProperty("id", newRowId);
                                if (newRowHeight != "")
                                {
                                    tagResult.setProperty("height", newRowHeight);
                                }
                            }
                            if (selectNewlyCreated.equals("true"))
                                selectOneItem(tagResult);
                            else
                            {
                                IDesignItem prev = tagResult.getPrevSibling();
                                if (prev instanceof IMXMLItem)
                                    selectOneItem((IMXMLItem)prev);
                            }
                            verifyChildConstraints(tagResult, container, "ConstraintRow");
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
                retValue = "true";
            }
            return retValue;
        }
        
        /**
         * Adds two columns with no before-item and selects the first one. Each column's
         * constraints are checked right after it is inserted. If one insert returns null, the
         * setters are skipped but verifyChildConstraints is still called with null.
         */
        public String addTwoConstraintColumns (ArrayList inParams)
        {
            String retValue = "false";
            if (inParams.size() > 0)
            {
                String itemId = (String) inParams.get(0);
    			String colId = inParams.size() > 1 ? (String) inParams.get(1) : "";
    			String width = inParams.size() > 2 ? (String) inParams.get(2) : "";
    			String secondColId = inParams.size() > 3 ? (String) inParams.get(3) : "";
    			String secondColWidth = inParams.size() > 4 ? (String) inParams.get(4) : "";
                
                IComponentInstance container = (IComponentInstance) m_MXMLIDToMXMLItemMap.get(itemId);
                IArray array = null;
                array = container.getArrayAccessor("constraintColumns");                 
                m_mxmlDoc.beginEditBatch();
                
                try
                {
            	    if (array != null)
            	    {
            		    XMLName fullName = new XMLName("http://www.adobe.com/2006/mxml", "ConstraintColumn");
                        try 
                        {
                            // Passing null for before puts both columns in the position
                            // newComponentInstance chooses when no anchor is given.
                            IComponentInstance tagResult = array.newComponentInstance(fullName, null, 0);
                            if (tagResult != null)
                            {
                                tagResult.setProperty("id", colId);
    
                                if (width != "")
                                {
                                    tagResult.setProperty("width", width);
                                }
                            }
                            verifyChildConstraints(tagResult, container, "ConstraintColumn");
                            
                            IComponentInstance tagResult2 = array.newComponentInstance(fullName, null, 0);
                            if (tagResult2 != null)
                            {
                                tagResult2.setProperty("id", secondColId);

                                if (secondColWidth != "")
                                {
                                    tagResult2.setProperty("width", secondColWidth);
                                }
                            }
                            verifyChildConstraints(tagResult2, container, "ConstraintColumn");

                            if (tagResult != null)
                                selectOneItem(tagResult);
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
                retValue = "true";
            }
            return retValue;
        }
    	
        /**
         * The row version of addSingleConstraintColumn: arguments are container id, row id,
         * height, before-id, select flag.
         */
        public String addSingleConstraintRow (ArrayList inParams)
        {
            String retValue = "false";
            if (inParams.size() > 0)
            {
                String itemId = (String) inParams.get(0);
                String rowId = inParams.size() > 1 ? (String) inParams.get(1) : "";
                String height = inParams.size() > 2 ? (String) inParams.get(2) : "";
                String beforeID = inParams.size() > 3 ? (String) inParams.get(3) : "";
                String selectNewlyCreated = inParams.size() > 4 ? (String) inParams.get(4) : "";
                IComponentInstance container = (IComponentInstance) m_MXMLIDToMXMLItemMap.get(itemId);
                IArray array = null;
                array = container.getArrayAccessor("constraintRows");                 
                m_mxmlDoc.beginEditBatch();
                
                try
                {
            	    if (array != null)
            	    {
            		    XMLName fullName = new XMLName("http://www.adobe.com/2006/mxml", "ConstraintRow");
                        IMXMLItem before = null;
                        if (beforeID != "")
                            before = (IMXMLItem) m_MXMLIDToMXMLItemMap.get(beforeID);
                        
                        try 
                        {
                            IComponentInstance tagResult = array.newComponentInstance(fullName, before, 0);
                            if (tagResult != null)
                            {
                                tagResult.setProperty("id", rowId);
                                if (height != "")
                                {
                                    tagResult.setProperty("height", height);
                                }
                            }
                            if (selectNewlyCreated.equals("true"))
                                selectOneItem(tagResult);
                            else
                            {
                                IDesignItem prev = tagResult.getPrevSibling();
                                if (prev instanceof IMXMLItem)
                                    selectOneItem((IMXMLItem)prev);
                            }
                            verifyChildConstraints(tagResult, container, "ConstraintRow");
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
                retValue = "true";
            }
            return retValue;
        }
    	  
        /**
         * The row version of addTwoConstraintColumns. The first new row is selected at the end.
         */
        public String addTwoConstraintRows (ArrayList inParams)
        {
            String retValue = "false";
            if (inParams.size() > 0)
            {
                String itemId = (String) inParams.get(0);
                String rowId = inParams.size() > 1 ? (String) inParams.get(1) : "";
                String height = inParams.size() > 2 ? (String) inParams.get(2) : "";
                String secondRowId = inParams.size() > 3 ? (String) inParams.get(3) : "";
                String secondItemHeight = inParams.size() > 4 ? (String) inParams.get(4) : "";
                IComponentInstance container = (IComponentInstance) m_MXMLIDToMXMLItemMap.get(itemId);
                IArray array = null;
                array = container.getArrayAccessor("constraintRows");                 
                m_mxmlDoc.beginEditBatch();
                
                try
                {
                    if (array != null)
                    {
                        XMLName fullName = new XMLName("http://www.adobe.com/2006/mxml", "ConstraintRow");
                        try 
                        {
                            IComponentInstance tagResult = array.newComponentInstance(fullName, null, 0);
                            if (tagResult != null)
                            {
                                tagResult.setProperty("id", rowId);
    
                                if (height != "")
                                {
                                    tagResult.setProperty("height", height);
                                }
                            }
                            verifyChildConstraints(tagResult, container, "ConstraintRow");
                            
                            IComponentInstance tagResult2 = array.newComponentInstance(fullName, null, 0);
                            if (tagResult2 != null)
                            {
                                tagResult2.setProperty("id", secondRowId);

                                if (secondItemHeight != "")
                                {
                                    tagResult2.setProperty("height", secondItemHeight);
                                }
                            }
                            verifyChildConstraints(tagResult2, container, "ConstraintRow");
                            
                            if (tagResult != null)
                                selectOneItem(tagResult);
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
                retValue = "true";
            }
            return retValue;
        }   	  
        
        public void warnAgainstContentSizeColumn (ArrayList inParams)
        {
            // The default button is index 1 (Cancel), so pressing Enter or closing the dialog does
            // not make the change.
            MessageDialog dialog = new MessageDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    Messages.getString("BlueBox.ChangingToContentSizeColumnWithNoChildrenTitle"), 
                    null,
                    Messages.getString("BlueBox.ChangingToContentSizeColumnWithNoChildren"), 
                    MessageDialog.WARNING,
                    new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 1);
            // Index 0 is the OK label in the button array above.
            if (dialog.open() == 0) 
            { // OK SELECTED
                if (inParams.size() > 0)
                {
                    String colId = (String) inParams.get(0);
                    String parentId = inParams.size() > 1 ? (String) inParams.get(1) : "";
                    // Deferred with asyncExec so the toggle runs after this player callback has
                    // returned, not inside it.
                    toggleColumnToContentLater(colId, parentId);
                }
            }
        }

        private void toggleColumnToContentLater (final String colId, final String parentId)
        {
            // m_player must be non-null here, since its widget's display is used for scheduling.
            Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
            display.asyncExec(new Runnable() 
            {
                public void run ()
                {
                    // The player may be gone by the time the deferred runnable runs, so check
                    // again.
                    if (m_player == null)
                        return;
                    
                    m_player.toggleColumnToContent(colId, parentId);
                }           
            });
        }
        
        private void toggleRowToContentLater (final String rowId, final String parentId)
        {
            Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
            display.asyncExec(new Runnable() 
            {
                public void run ()
                {
                    if (m_player == null)
                        return;
                    
                    m_player.toggleRowToContent(rowId, parentId);
                }           
            });
        }
        
        public void warnAgainstContentSizeRow (ArrayList inParams)
        {
            MessageDialog dialog = new MessageDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    Messages.getString("BlueBox.ChangingToContentSizeRowWithNoChildrenTitle"), 
                    null,
                    Messages.getString("BlueBox.ChangingToContentSizeRowWithNoChildren"), 
                    MessageDialog.WARNING,
                    new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 1);
            if (dialog.open() == 0) 
            { // OK SELECTED
                if (inParams.size() > 0)
                {
                    String rowId = (String) inParams.get(0);
                    String parentId = inParams.size() > 1 ? (String) inParams.get(1) : "";
                    toggleRowToContentLater(rowId, parentId);
                }
            }
        }
        
        public void changeCursor(ArrayList inParams)
        {        
            if (inParams.size() > 0)
                m_designEditor.updateCursor((String)inParams.get(0));
        }
        
        public String autoScroll (ArrayList inParams)
        {
        	// The flag is true only while the player call is in progress. It is not reset if
        	// autoScroll throws.
        	m_autoScrolling = true;
        	// Expects at least two arguments. With fewer, get throws IndexOutOfBoundsException.
        	String retValue = m_player.autoScroll((String)inParams.get(0), (String)inParams.get(1));
        	m_autoScrolling = false;
            return retValue;
        }
    
        public void dragOver (ArrayList inParams)
        {
            m_designEditor.dragOverDesignView();
        }

        public void designViewInitialized (ArrayList inParams)
        {
            designSwfLoaded();
        }
        
        public void libraryPathSwfsLoaded (ArrayList inParams)
        {
            BlueBox.this.libraryPathSwfsLoaded();
        }
        
        public void embeddedAssetsSwfLoaded (ArrayList inParams)
        {
            BlueBox.this.embeddedAssetsSwfLoaded();            
        }
        
        public void showContextMenu (ArrayList inParams)
        {
            m_designEditor.showContextMenu(true, inParams);
        }

        public void suppressContextMenu (ArrayList inParams)
        {
            if (inParams.size() > 0)
            {
                String suppress = (String)inParams.get(0);
                // Any value other than "true" (ignoring case and surrounding spaces) turns
                // suppression off.
                m_suppressContextMenu = suppress.trim().equalsIgnoreCase("true");
            }
        }
        
        public void exitExpandedContainersMode (ArrayList inParams)
        {
        	m_designEditor.containersNotExpanded();
        }
        
        public boolean getSnappingPreference (ArrayList inParams)
        {
        	MXMLPlugin plugin = MXMLPlugin.getDefault();
        	return plugin.getPluginPreferences().getBoolean("snapping");
        }
    
        public boolean getConstraintsPreference (ArrayList inParams)
        {
            MXMLPlugin plugin = MXMLPlugin.getDefault();
            return plugin.getPluginPreferences().getBoolean("constraints");
        }
    
        public void reportInternalError (ArrayList inParams)
        {
            BlueBox.this.reportInternalError(inParams);
        }
        
        public void errorStateClicked (ArrayList inParams)
        {
        	BlueBox.this.errorStateClicked();
        }
        
        public String getCantInsertText (ArrayList inParams)
        {
        	return Messages.getString("BlueBox.CantInsertIntoCustomComponent");
        }
        
        public void zoomIn (ArrayList inParams)
        {
            // Both arguments must be integer strings. Otherwise parseInt throws
            // NumberFormatException. zoomOut uses the same arguments with false.
            m_designEditor.zoomIn(true, Integer.parseInt((String)inParams.get(0)), Integer.parseInt((String)inParams.get(1)));
        }
        
        public void zoomOut (ArrayList inParams)
        {
            m_designEditor.zoomIn(false, Integer.parseInt((String)inParams.get(0)), Integer.parseInt((String)inParams.get(1)));
        }
        
        public String adjustSourceURL (ArrayList inParams)
        {
            String adjustedURL = BlueBox.this.fixURLPaths((String)inParams.get(0));
            // this URL may or may not reference a file that exists,
            // so return it only if the file is there
            try 
            {
                File sourceFile = null;
                // Only macosx and win32 build a File. On any other OS sourceFile stays null and
                // the empty string is returned.
                if (Platform.getOS().equals("macosx"))
                {
                    // On macosx the path is escaped and parsed as a URI, so File gets a file URI.
                    // A malformed or non-file URI throws, is logged, and leads to the empty
                    // string.
                    adjustedURL = URIEscaper.escape(adjustedURL);
                    sourceFile = new File(new URI(adjustedURL));
                }
                else if (Platform.getOS().equals("win32"))
                {
                    sourceFile = new File(adjustedURL);
                }                
                if (sourceFile != null && sourceFile.exists())
                {
                    return adjustedURL;
                }
            } 
            catch (Exception ex) 
            {
                MXMLPlugin.log("BlueBox couldn't adjustSourceURL: " + adjustedURL, ex);
            }            
            // Returned both when the file is missing and when resolving it failed.
            return IMXMLConstants.emptyString;
        }
            
        public void refreshItem (ArrayList inParams)
        {
            BlueBox.this.refreshItem((String) inParams.get(0));
        }
        
        public void handleDoubleClick (ArrayList inParams)
        {
            // Opens the component only when the editor mode is 0. Double-clicks in any other mode
            // are ignored.
            if (m_designEditor.getMode() == 0)
                openComponent(inParams, false);
        }
        
        public void setBatchAttributes (ArrayList inParams)
        {
            BlueBox.this.setBatchAttributes(inParams);
        }
        
        /**
         * Forwards to the outer class. The add-and-update methods also call it with an (id,
         * attribute, value) list.
         */
        public void setItemAttribute (ArrayList inParams)
        {
            BlueBox.this.setItemAttribute(inParams);
        }
        
        public void unSetAttribute (ArrayList inParams)
        {
            BlueBox.this.unSetAttribute(inParams);
        }
    }
    
}
