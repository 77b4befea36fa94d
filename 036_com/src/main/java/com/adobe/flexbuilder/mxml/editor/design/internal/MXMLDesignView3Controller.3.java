package com.adobe.flexbuilder.mxml.editor.design.internal;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ISelectorSourceName;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.mxml.editor.design.ComponentExtensionMap;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignViewController;
import com.adobe.flexbuilder.mxml.editor.design.Messages;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.util.XMLUtil;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings("restriction")
public class MXMLDesignView3Controller
	extends MXMLDesignViewController
	implements	IDesignModelListener,
				ISelectionChangedListener,
				IPostPasteProcessor,
				SelectionListener,
				TraverseListener,
				ICompilationStatusInternalListener
{
	private String m_rootClassName = "";
	private int m_nestedCompDepth = 0;
	private Map<IMXMLModel, String> m_nestedItemsMap;
	private ComponentExtensionMap m_componentExtensionMap;
	private boolean m_refreshStylesNeeded = false;
	private String m_lastMainAppStyleID = "";
	
	private IMXMLItem m_customCompItemRenderer = null;
	private IDesignItem m_customCompItemRendererParent = null;
	private IProperty m_itemRendererProperty = null;	
	
	private Map<IProperty, CustomCompItemRendererData> m_propertyToItemRendererMap;
	
	private Map<IMXMLItem, String> m_MXMLItemToMXMLIDMap;
	private Map<String, IMXMLItem> m_MXMLIDToMXMLItemMap;
		
	private class CustomCompItemRendererData
	{
		public String hostID;
		public String factoryID;
		public String compBlockID;
		public IProperty itemRendererProp;
		public IMXMLItem customCompItem;
		public IMXMLModel customModel;
		public String compRootID;
		public CustomCompModelListener modelListener;
	}
	private class CustomCompModelListener
		implements IDesignModelListener
	{
		private CustomCompItemRendererData myItemRendererData;
		
		public CustomCompModelListener( CustomCompItemRendererData inItemRendererData )
		{
			myItemRendererData = inItemRendererData;
			// Constructing the listener registers it with the custom model and stores it in the
			// data, so creating it is enough to hook it up.
			myItemRendererData.customModel.addModelListener( this );
			myItemRendererData.modelListener = this;
		}
		
		public void modelAboutToBeChanged(DesignModelEvent event) 
		{
			// The renderer is removed from the player before the custom model changes, and rebuilt
			// in modelChanged once the change is done.
			deleteCustomCompItemRenderer( myItemRendererData );
		}
		
		public void modelChanged(DesignModelEvent event)
		{
			// The listener unregisters itself first, because rebuilding creates a fresh listener
			// for the new renderer.
			myItemRendererData.customModel.removeModelListener( this );
			
			checkForCustomComponentRenderer( myItemRendererData.itemRendererProp );
			if( m_customCompItemRenderer != null )
			{
				addCustomCompItemRenderer( myItemRendererData.hostID );
			}			
		}
		
	}

	private void refreshItem( String inItemID )
	{
		// The display is taken now, but the rebuild runs later on the UI thread, so the player and
		// widget are checked again there because either may be gone by then.
		final Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
		display.asyncExec(new Runnable()
		{
			public void run() 
			{
				if (m_player == null)
				{
					return;
				}
				
				Control widget = m_player.getSWTFlashPlayerWidget();
				if( (widget == null) || widget.isDisposed())
				{
					return;
				}
				
				IMXMLItem item = getItem( inItemID );
				if( item == null )
				{
					return;
				}
				
				// Selection is read before the item is deleted and re-added, because the re-added
				// item gets a new design ID and the old selection would be lost.
				boolean isSelected = getMXMLDesignView3Commander().isSelected( inItemID );
				
				handleDelete( item );
				handleAdd( item );
				
				if( isSelected )
				{
					ArrayList<String> selectionList = new ArrayList<String>( 1 );
					selectionList.add( getDesignId( item ) );
					
					getMXMLDesignView3Commander().selectItems( selectionList );
				}
			}
		});
	}
	
	/*********************************************************************************************************/
	
	private String getComponentID( IMXMLItem tag )
	{
		if( tag instanceof IComponentInstance )
		{
			IComponentInstance instance = (IComponentInstance)tag;
			String nonQualifiedName = instance.getAsClass();
			return nonQualifiedName;
		}

		String localName = tag.getName().getName();
        if("ConstraintColumn".equals(localName)){
            return "mx.containers.utilityClasses.ConstraintColumn";
        }
        if("ConstraintRow".equals(localName)){
            return "mx.containers.utilityClasses.ConstraintRow";
        }
        return localName;
	}
	
	// returns true if the given item is a nonvisual root component, that Design 
	// view cannot handle
	private boolean checkForNonVisualRoot( IMXMLItem inRootItem )
	{
		if( inRootItem instanceof IComponentInstance )
		{
			if( ((IComponentInstance)inRootItem).isVisual() )
			{
				return false;
			}
		}
		
		// Non-visual root item. Not supported
		String errorMsg = MessageFormat.format( Messages.getString("MXMLDesignViewController.NonVisualRoot"), inRootItem.getName().getName() ); //$NON-NLS-1$
		getMXMLDesignView3Commander().showErrorState( errorMsg, "Message" ); //$NON-NLS-1$
		return true;
	}	
	
	/**
	 * addTagToParent() this function handles most of the details of adding a MXML item to the parent
	 * noting exceptions for IData, Style, Custom Components, and the root component
	 * The additional parameters className and mxmlScope({@link #addCompTags}) really only necessary for custom components 
	 * 	these are necessary to avoid the errors:
	 * 		when a custom component adds itself, normally the realClassName you send to FlexPlayer will be looked up in flash by name, and if you just pass
	 * 	 	the localName it causes a class not found exception 
	 * 		when a custom component adds itself, the downstream components throw an error in the design because of no access to the custom component's class
	 * 	alwaysAdd designed to pass the val:true to addChildTagsToParent(), mainly for Custom components to add children
	 * @param childTag the mxml model item representing the tag we are adding 
	 * @param parentMXMLID the ID, of the parent tag
	 * @param afterMXMLID this is the ID of the tag we want our current item to come after
	 * @param className the name to use in the initObj for our tag
	 * @param mxmlScope
	 * @return the ID of the added item, "" or null if nothing was added
	 */
	private String addTagToParent( IMXMLItem childTag, String parentMXMLID, String afterMXMLID, String className, String mxmlScope, boolean addChildren, boolean alwaysAdd )
	{
		String tagID = ""; //$NON-NLS-1$
		if( childTag instanceof IStyle )
		{
			tagID = addStyleToParent( (IStyle)childTag, parentMXMLID, null );
		}
		else
		{
			if( parentMXMLID.equals("") )
			{
				if( checkForNonVisualRoot( childTag ) )
				{
					return null;
				}
			}
            
            String obj = createInitObj( childTag, className, childTag.getName().getName(), mxmlScope, null );
			
			String component = getComponentID( childTag );
			// An Application tag that is not this document's root is only shown when it belongs to
			// another model; one from this document or with no model is marked invalid and nothing
			// is added.
			if (component != null && component.equals("mx.core.Application") && childTag != m_mxmlDoc.getRoot()) { //$NON-NLS-1$
				IMXMLModel appModel = null;
				if( childTag instanceof IComponentInstance )
				{
					appModel = ((IComponentInstance)childTag).getModel();
				}
				
				if( (appModel == null) || (appModel == m_mxmlDoc) )
				{
					handleInvalid( childTag );
					
					return ""; //$NON-NLS-1$
				}
				
				// an application tag from another model: mark the custom tag of that model valid
				handleValid( m_customModelToTagMap.get( appModel ) );

			}
			else if( childTag instanceof IData )
			{
				component = "node"; //$NON-NLS-1$
			}
			
			if( component == null )
			{
				return null;
			}
			if( isData( childTag ) )
			{
				// test for a DataProvider tag, add its contents to its parent
				tagID = getMXMLDesignView3Commander().addDataToItem( component, parentMXMLID, obj, afterMXMLID );
			}
			else if( isInData( childTag ) )
			{
				IMXMLItem itemParent = childTag.getParent();
				if( itemParent != null )
				{
					handleUpdate( itemParent );
				}
			}
			else if( knownToDesignView( childTag ) )
			{
				IMXMLModel compModel = (childTag instanceof IComponentInstance)? ((IComponentInstance)childTag).getComponentDefinition() : null;
				// A component definition is expanded inline only while fewer than three levels are
				// already nested and the same model is not already being expanded; otherwise it
				// falls through to being added as a plain tag, which stops self-referencing
				// components from recursing forever.
				if((compModel != null) &&
					(4 > m_nestedCompDepth + 1) &&
					(m_nestedItemsMap.get( compModel ) == null))
				{
					String localName = childTag.getName().getName();
					//track encountered component models to avoid an infinite loop
					m_nestedItemsMap.put( compModel, "" ); //$NON-NLS-1$
					//keep track of the compModel
					registerCompModel( childTag, compModel );
					
					IMXMLItem compRoot = compModel.getRoot();
					// A component whose definition root is invalid, or whose tag name matches the
					// root class of this document, is marked invalid instead of being expanded.
					if( ((compRoot != null) && !compRoot.isValid()) || localName.equals( m_rootClassName ))
					{
						handleInvalid( childTag );
					}
					// then handle the sub tree
					else
					{
						//if we were passed a value in className then tagName will be wrong
						if( !className.equals("") ) //$NON-NLS-1$
						{
							localName = className;
						}
						
						tagID = addCompTags( childTag, compModel, parentMXMLID, afterMXMLID, localName, addChildren,  alwaysAdd);
					}
					
					m_nestedItemsMap.remove( compModel );
				}
				else
				{
					// could not add the type as a custom component
					// we either ran out of depth, or have a loop, so add as normal tag
					IMXMLItem myParent = childTag.getParent();
					IMXMLModel parentCompModel = myParent instanceof IComponentInstance? ((IComponentInstance)myParent).getComponentDefinition() : null;
					boolean bCustomCompHasChildren = false;
					if( parentCompModel != null )
					{
						// let's check if the parents root model tag has children
						IMXMLItem parentCompModelRoot = parentCompModel.getRoot();
						List<? extends IMXMLItem> nonAttrChildren = parentCompModelRoot.getNonPropertyChildren();
						Iterator<? extends IMXMLItem> iter = nonAttrChildren.iterator();
						while( iter.hasNext() )
						{
							IMXMLItem child = iter.next();
							if( ModelUtils.isVisualComponent( child ) )
							{
								bCustomCompHasChildren = true;
								break;
							}
						}
					}
					
					// When the parent's custom component definition already has a visual child,
					// this tag cannot be placed and the parent is reported instead.
					if( !bCustomCompHasChildren )
					{
						String extensionName = m_componentExtensionMap.getExtensionName( component );
						if( extensionName == null )
						{
							// then this is from an swc library or something
							// see if we can get the info
							extensionName = m_componentExtensionMap.getExtensionName( component );
							if( extensionName == null )
							{
								if( childTag instanceof IComponentInstance )
								{
									// ok, now check the class hierarchy
									synchronized( CMFactory.getLockObject() )
									{
										IClass tagClass = ((IComponentInstance)childTag).getCodeModelClass();
										String[] names = getExtensionForClass( tagClass, component );
										extensionName = names[0];
										component = names[1];
									}
								}
							}
						}
						
						tagID = getMXMLDesignView3Commander().addItemToContainer( component, parentMXMLID, obj, afterMXMLID, extensionName );
					}
					else
					{
						invalidCustomComponentChild( myParent );
					}
				}
			}
		}

		// Null and "" both mean nothing was added; only a real ID is recorded in the item/ID maps,
		// but postAddItem still runs either way.
		if( (tagID != null) && (!tagID.equals("")) ) //$NON-NLS-1$
		{
			addItemToMap( childTag, tagID );
		}
		
		postAddItem( childTag, tagID );
			
		return tagID;
	} 
	
	private void postAddItem( IMXMLItem inItem, String inItemID )
	{
		if( m_customCompItemRenderer != null )
		{
			if( inItem == m_customCompItemRendererParent )
			{			
				addCustomCompItemRenderer( inItemID );
			}
		}
	}
	
	private void addCustomCompItemRenderer( String inHostID )
	{
		CustomCompItemRendererData rendererData = new CustomCompItemRendererData();
		// The data is stored under the property before the pending renderer fields are cleared,
		// since those fields are reset a few lines down.
		m_propertyToItemRendererMap.put( m_itemRendererProperty, rendererData );
		rendererData.hostID = inHostID;
		rendererData.customCompItem = m_customCompItemRenderer;
		rendererData.customModel = m_customCompItemRenderer.getModel();
		rendererData.itemRendererProp = m_itemRendererProperty;
		
		rendererData.factoryID = getMXMLDesignView3Commander().addInlineFactory( inHostID, "itemRenderer" );
		rendererData.compBlockID = getMXMLDesignView3Commander().addInlineComponentBlock( rendererData.factoryID );
		// The pending fields are cleared before the subtree is added, so adding the renderer's own
		// tags cannot trigger postAddItem to add it again.
		m_customCompItemRenderer = null; // clear this cause we could show more than 1 item renderer
		m_customCompItemRendererParent = null;
		m_itemRendererProperty = null;

		rendererData.compRootID = addTagTreeToParent( rendererData.customCompItem, rendererData.compBlockID, "", "", true, true ); //$NON-NLS-1$ //$NON-NLS-2$
		
		// The factory is completed only after the component root and its children have been added
		// inside the component block.
		getMXMLDesignView3Commander().completeInlineFactory( rendererData.factoryID );
		
		// hook up model listeners
		new CustomCompModelListener( rendererData );
	}
	
	private void deleteCustomCompItemRenderer( CustomCompItemRendererData inRendererData )
	{
		getMXMLDesignView3Commander().deleteItem( inRendererData.factoryID );
		removeFromIDMap( inRendererData.factoryID );
		getMXMLDesignView3Commander().deleteItem( inRendererData.compBlockID );
		removeFromIDMap( inRendererData.compBlockID );
		// The component root ID is not removed from the ID maps here, unlike the factory and block
		// IDs.
		getMXMLDesignView3Commander().deleteItem( inRendererData.compRootID );
		
		
		m_propertyToItemRendererMap.remove( inRendererData.itemRendererProp );
	}
	
	private void removeFromIDMap( String inItemID )
	{
		// Both maps are kept in step; the item found by ID is used to remove the reverse entry.
		IMXMLItem item = m_MXMLIDToMXMLItemMap.remove( inItemID );
		m_MXMLItemToMXMLIDMap.remove( item );
	}
	
	private void invalidCustomComponentChild( IMXMLItem myParent )
	{
		// Visual Child of Custom Component. Not supported
		String errorMsg = MessageFormat.format( Messages.getString("MXMLDesignViewController.InvalidCustomComponent"), myParent.getName().getName() ); //$NON-NLS-1$
		getMXMLDesignView3Commander().showErrorState( errorMsg, "Error" ); //$NON-NLS-1$
	}
	
	// gets the extension name and may get a diff component name if any ancestor
	private String[] getExtensionForClass( IClass inClass, String inComponentName )
	{
		// Classes that are not display classes get the marker "NOT_VISUAL" as their extension
		// name.
		String extensionName = "NOT_VISUAL"; //$NON-NLS-1$
		
		if( isDisplayClass( inClass ) )
		{
			extensionName = null; // default
			IClass tagAncestors[] = inClass.getAncestry();
			int ancestorCount = tagAncestors.length;
			// Ancestry is searched in order and the first ancestor with a known extension wins.
			for( int i = 0; i < ancestorCount; i++ )
			{
				extensionName = m_componentExtensionMap.getExtensionName( tagAncestors[i].getQualifiedName() );
				if( extensionName != null )
				{
					String path = inClass.getContainingFilePath();
					// For classes from a .swc library the original component name is kept; only
					// the extension name is taken from the ancestor.
					if( !path.endsWith( ".swc" ) ) //$NON-NLS-1$
					{
						// only use if not a library class
						inComponentName = tagAncestors[i].getQualifiedName();
					}
					break;
				}
			}
		}
		
		// Index 0 holds the extension name, which may be null, and index 1 the component name to
		// use.
		String result[] = new String[2];
		result[0] = extensionName;
		result[1] = inComponentName;
		
		return result;
	}

	// MXMLID should be the value.id field of the custom component we are about to this tree to
	private String addCompTags( IMXMLItem customTag, IMXMLModel compModel, String parentMXMLID, String afterMXMLID, String className, boolean addChildren, boolean alwaysAdd) 
	{
		IMXMLItem root = compModel.getRoot();
		String tagID = ""; //$NON-NLS-1$
		// If root tag of subtree not known yet don't add anything.
		if( knownToDesignView( root ))
		{
			tagID = addTagToParent(root, parentMXMLID, afterMXMLID, className, "", addChildren, false ); //$NON-NLS-1$
			m_refreshStylesNeeded = true; //triggers a refresh of the advParts once one special style is added
			// The custom tag is mapped to the ID of its definition's root, so both resolve to the
			// same item in the player.
			addItemToMap( customTag, tagID );
		    // Add children and styles
		    if(addChildren)
		    {
		    	// The depth counter is raised only around the children, so the depth limit in
		    	// addTagToParent counts nested component expansions.
		    	m_nestedCompDepth++;
		    	if(isStackedView(root))
		    		addChildStack((IComponentInstance)root,tagID,tagID);
		    	else if(shouldAddChildren(root))
		    	{
		    		String childAfterID = ""; //$NON-NLS-1$
		    		// Only Repeater children keep the caller's afterMXMLID; other containers start
		    		// their children with no predecessor.
		    		if( root.getName().getName().equals( "Repeater" ) )
		    		{
		    			childAfterID = afterMXMLID;
		    		}
		    		addChildTagsToParent(root, tagID, childAfterID, tagID, true, false, alwaysAdd );
		    	}
		    	addCustomCompStyles(root,tagID);
		    	m_nestedCompDepth--;
		    }
		}
		return tagID;
	}
	
	// stores the parent component- child component tag relationship in mappings for use elsewhere
	private void registerCompModel( IMXMLItem compTag, IMXMLModel compModel )
	{
		if( !m_customTagToModelMap.containsKey( compTag ))
		{
			m_customTagToModelMap.put(compTag, compModel);
			m_customModelToTagMap.put(compModel, compTag);
		}
	}

	private static boolean isData( IMXMLItem tag )
	{
		boolean ret = false;
		if(tag != null)
		{
			final String tagName = tag.getName().getName();
			if( tag instanceof IData || 
					tagName.equals("DataGridColumn") || //$NON-NLS-1$
					tagName.equals("AdvancedDataGridColumn") || //$NON-NLS-1$
					tagName.equals("AdvancedDataGridColumnGroup") || //$NON-NLS-1$
           			tagName.equals("columns") || //$NON-NLS-1$
           		tagName.equals("groupedColumns") || //$NON-NLS-1$
                    tagName.equals("ConstraintColumn") || //$NON-NLS-1$
                    tagName.equals("ConstraintRow") || //$NON-NLS-1$
                    tagName.equals("constraintColumns") || //$NON-NLS-1$
                    tagName.equals("constraintRows") || //$NON-NLS-1$
					tagName.equals("content") || //$NON-NLS-1$
					tagName.equals("node") || //$NON-NLS-1$
					tagName.equals("menuitem") //$NON-NLS-1$
				)
			{
				ret = true;
			}
		}
		return ret;
	}
	
	private String addStyleToParent(IStyle childTag, String parentMXMLID, String inAfterID )
	{
		String obj = createStyleBlock( childTag );
		if( inAfterID == null )
		{
			inAfterID = findPreviousStyle( childTag );
		}
		return getMXMLDesignView3Commander().addStyleBlock( obj, parentMXMLID, inAfterID );
	}
	
	private void addStyleForCustomComp(IStyle inStyleTag, String inCompId )
	{
		String propsXML = createStyleBlock( inStyleTag );
		getMXMLDesignView3Commander().addCustomCompStyleBlock( propsXML, inCompId );
		m_refreshStylesNeeded = true;
	}
	
	// adds a style that belongs directly to the main app, returns the ID of the style we added
	private String addStyleForMainApp(IStyle inStyleTag)
	{
		String propsXML = createStyleBlock( inStyleTag );
		m_refreshStylesNeeded = true;
		return getMXMLDesignView3Commander().addMainAppStyleBlock( propsXML );
	}
	
	private String findPreviousStyle(IStyle inStyleTag)
	{
		// With no earlier style sibling, the style goes after the last main application style
		// block.
		String prevId = m_lastMainAppStyleID;
		IMXMLItem parent = inStyleTag.getParent();
		List<? extends IMXMLItem> siblings = parent.getChildren();
		IMXMLItem prevStyle = null;
		// Siblings are scanned up to this style tag, keeping the last style seen before it.
		for ( int i=0; i< siblings.size(); i++ )
		{
			IMXMLItem child = siblings.get(i);
			if ( child == inStyleTag )
			{
				break;
			}
			if ( child instanceof IStyle )
			{
				prevStyle = child;
			}
		}
		
		if(prevStyle != null)
		{
			prevId = getDesignId(prevStyle);
		}
			
		return prevId;
	}
	
	private String createStyleBlock( IStyle childTag )
	{
		StringBuffer obj = new StringBuffer( "<obj _setStyle:Boolean=\"true\">" ); //$NON-NLS-1$
		int ruleCnt = 0;
		Iterator<? extends IStyleRule> rules = childTag.getRules().iterator();
		while ( rules.hasNext() )
		{
			IStyleRule rule = rules.next();
			ISelectorSourceName[] ruleNames = rule.getSourceSelectors();
			for ( int ruleNameCnt = 0; ruleNameCnt < ruleNames.length; ruleNameCnt++ )
			{
				int propCnt = 0;
				Iterator<? extends IDesignItem> rulePropEnum = rule.getChildren().iterator();
				String	className = ruleNames[ruleNameCnt].toString();
				// @font-face rules produce no element, but ruleCnt still advances so later rule
				// indices stay aligned with the rule list.
				if (!className.equals("@font-face")) //$NON-NLS-1$
				{
					// Each element name encodes the rule index, property count and selector index,
					// e.g. rule 2, first selector gives "style_r2_s0_n0"; propCnt is still 0 when
					// the name is written.
					obj.append( "<style_r" + ruleCnt + "_s" + propCnt + "_n" + ruleNameCnt + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"className:String=\"" + className + "\" " ); //$NON-NLS-1$ //$NON-NLS-2$
	
					while ( rulePropEnum.hasNext() )
					{
						IDesignItem ruleProp = rulePropEnum.next();
						propCnt++;
						if ( ruleProp instanceof IStyleProperty )
						{
							String attr = ((IStyleProperty)ruleProp).getName().getName();
							String value = ((IStyleProperty)ruleProp).getStringValue();
							String format = ((IStyleProperty)ruleProp).getValueType();
							
							if(((IStyleProperty)ruleProp).isFunctionCall())
							{
								String funcName = ((IStyleProperty)ruleProp).getFunctionName();
								List<ParameterPair> params = ((IStyleProperty)ruleProp).getFunctionParameterPairs();
								
								if(funcName.equals("Embed"))
								{
									if(m_embedInstanceManager != null)
									{
										String generatedClassname = m_embedInstanceManager.getGeneratedVariableName((IStyleProperty)ruleProp, params);
										if(generatedClassname != null)
										{
											value = "Embed("+generatedClassname+")";
										}
										else
										{
											System.out.println("MXMLDesignView3Controller.createStyleBlock: could not find classname for "+ruleProp.toString());
										}
									}
								}
								else if(funcName.equals("ClassReference"))
								{
									if(params.size() > 0)
									{
										ParameterPair p = params.get(0);
										// A parameter with no attribute name uses its value as the
										// class; otherwise the attribute itself is taken as the
										// class name.
										if(p.attribute.equals(IMXMLConstants.emptyString) && !p.value.equals(IMXMLConstants.emptyString))
										{
											value = "ClassReference("+p.value+")";
										}
										else if(!p.attribute.equals(IMXMLConstants.emptyString))
										{
											value = "ClassReference("+p.attribute+")";
										}
									}
								}
							}
							
							if (attr.equals("backgroundImage"))
							{
								value = fixURLPaths(value);
							}	
							obj.append( " " + attr + ":" + format + "=" ); //$NON-NLS-1$ //$NON-NLS-2$
							// Values not already starting with a double quote are wrapped in
							// quotes; an empty value is tested first so charAt(0) is never called
							// on it and becomes "".
							if (value.equals(new String("")) || (value.charAt(0) != '"')) //$NON-NLS-1$
							{
								obj.append( "\"" );	 //$NON-NLS-1$
							}
							obj.append( value );
							if (value.equals(new String("")) || (value.charAt(0) != '"')) //$NON-NLS-1$
							{
								obj.append("\""); //$NON-NLS-1$
							}
						}
					}
					obj.append(" />"); //$NON-NLS-1$
				}
			}
			ruleCnt++;
		}
		obj.append("</obj>"); //$NON-NLS-1$
		return obj.toString();
	}
	
	private static String attributeEqualsValue(String attrName, String attrFormat, String value)
	{
		return attrName + ":" + attrFormat + "=\"" + value + "\" ";
	}
	
	private static String attributeEqualsEscapedValue(String attrName, String attrFormat, String value)
	{
		return attrName + ":" + attrFormat + "=\"" + XMLUtil.escapeForFlashPlayer(value) + "\" ";
	}
	
}
