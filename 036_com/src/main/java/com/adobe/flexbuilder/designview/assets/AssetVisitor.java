package com.adobe.flexbuilder.designview.assets;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.designview.IItemVisitor;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.assets.EmbedAsset;
import com.adobe.flexide.editorcore.assets.StyleAsset;
import com.adobe.flexide.editorcore.dvswfbuilder.AssetUtils;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.flex.compiler.definitions.IClassDefinition;

/** 
 * Walks through the items in the MXML and adds the asset references it
 * finds to the AssetManager.
 */
public class AssetVisitor implements IItemVisitor 
{

    private AssetManager myAssetManager;

    public AssetVisitor(AssetManager assetMgr)
    {
	myAssetManager = assetMgr;
    }
    
    /** Returns the parsed embed directive of the value, or null if there is
     * none or if the prop is SWFLoader.source pointing at a plain SWF,
     * which is loaded at runtime instead of being embedded. */
    private static EmbedDirective isDynamicallyLoadableProperty(IProperty prop, String value)
    {
	final EmbedDirective ed = EmbedDirective.parse(value);

	// mx.controls.SWFLoader.source with a TYPE_GRAPHIC directive and no
	// scale grid is not treated as an embedded asset.
	if ((ed != null) &&
	    (isSwfLoader(prop.getParentItem())) &&
	    ("source".equals(prop.getName().getName())) &&
	    (ed.getType() == EmbedDirective.TYPE_GRAPHIC &&
	     !ed.hasScaleGrid()))
        {
	    return null;
        }

	return ed;
    }

    private static boolean isSwfLoader(IDesignItem parent)
    {
	if (parent instanceof IComponentInstance)
        {
	    // The code-model class lookup and isInstanceOf run under the shared code-model lock, so
	    // the class hierarchy is read consistently with other code-model users. The lock is held
	    // only for these two calls.
	    synchronized (CMFactory.getLockObject())
	    {
		final IClassDefinition cl = ((IComponentInstance)parent).getCodeModelClass();
		// An instance whose class cannot be resolved is treated as not being a SWFLoader, which
		// means its embeds are kept.
		if (cl == null)
		    return false;

		return cl.isInstanceOf("mx.controls.SWFLoader", DesignModelManager.getCompilerProject(parent));
	    }
        }

	return false;
    }    

    private void addStyleRule(final IDesignItem parent,
			      final IStyleRule styleRule)
        {
        final Iterator<? extends IDesignItem> rulePropEnum =
	    styleRule.getChildren().iterator();

	// Iteration is created before the branch so both paths share it; a @font-face rule passes the
	// iterator unconsumed to the font asset, while other rules consume it here.
	if (!styleRule.isFontFace())
        {
	    /*
	     * This isn't a @font-face rule. Walk through each sub-style
	     * property and look for embed asset properties.
	     */
	    while (rulePropEnum.hasNext())
            {
		final Object o = rulePropEnum.next();
		// Children that are not style properties, such as nested items, are skipped.
		if (!(o instanceof IStyleProperty))
                {
		    continue;
                }


		addEmbeddedStyleProp(parent, o);
            }

	    return;
        }
		
	/*
	 * A @font-face rule: its properties are handed to the asset manager
	 * as a font asset.
	 */

	addFontFace(rulePropEnum);
        }

        private void addFontFace
	(final Iterator<? extends IDesignItem> enumeration)
        {
	    // The asset manager takes the iterator as is; it must not have been advanced, or font
	    // properties would be lost.
	    myAssetManager.addFontAsset (enumeration);

        }

        private void addClassReference(String className)
        {
	    myAssetManager.addClassReference(className);
        }

        /** Given a style property, checks whether its value is a function
	 * call. For Embed(...) a StyleAsset is created and added to the
	 * asset manager when it has a key; for ClassReference(...) with an
	 * unnamed, non-empty first parameter the class reference is added.
	 *
	 * @param parent the owner of the style rule for the property
	 * @param prop the flex style property to analyze
	 */
    private void addEmbeddedStyleProp(IDesignItem parent, Object prop)
    {
	IStyleProperty styleProp = (IStyleProperty) prop;

	if (! styleProp.isFunctionCall())
		return;
	
	String functionName = styleProp.getFunctionName();
	List<ParameterPair> functionParams = styleProp.getFunctionParameterPairs();

	if ( functionName.equals ( "Embed" ) )
	{
	    // we process Embed(...)
	    StyleAsset styleInfo = StyleAsset.makeStyleAsset(
		myAssetManager, parent, styleProp,functionParams );

	    // A StyleAsset whose key could not be resolved is dropped rather than added, so the asset
	    // manager never receives an entry without a key.
	    if (styleInfo.getKey() != null )
	    {
			myAssetManager.addStyleAsset(styleInfo);
	    }
	}
	else if ( functionName.equals ( "ClassReference" ) )
	{
	    if ( functionParams.size() > 0 )
	    {
		ParameterPair pp = functionParams.get(0);
		// Only a positional first parameter counts: a named one such as name="x" or an empty value
		// like ClassReference("") is ignored. Parameters after the first are never read.
		if ( pp.attribute.equals(IMXMLConstants.emptyString) &&
		     !pp.value.equals(IMXMLConstants.emptyString) )
		{
		    this.addClassReference(pp.value);
		}
	    }
	}
    }

	private void addReference (final String fileName,
				   final AssetUtils.AssetKey ref,
				   final boolean isSkinClass,
				   final Map<String, String> extraArgs)
        {
            EmbedAsset eai = EmbedAsset.makeEmbedAsset(
		myAssetManager,
		fileName,
		ref, isSkinClass, extraArgs);
            // The asset is registered under the key of the reference it was built from.
            myAssetManager.addClassAsset(eai, ref.getKey());
        }
        
        /* ################################################################
         *		I D e s i g n V i s i t o r  M e t h o d s
         * ################################################################
         */

        /** 
         * Called when visiting an item, before its properties and sub-items
         * are visited. For component instances, the attribute properties
         * are checked for embeds and skin classes.
         *
         * @param item the {@link IDesignItem} being visited.
         * @param parentItem the parent {@link IDesignItem} for this item.
         * @param attributeProperties a {@link List} of attribute {@link IProperty}
         * instance's.
         * @param properties a {@link List} of the {@link IProperty} instance's.
         * @param bindingProperties a {@link List} of the {@link IProperty} instance's.
         * @param children a {@link List} of the {@link IDesignItem}'s.
         */
    public void beginItem(IDesignItem item, 
			  IDesignItem parentItem, 
			  List<IProperty> attributeProperties, 
			  List<IProperty> properties, 
			  List<IProperty> bindingProperties, 
			  List<IDesignItem> children)
       {
           // Only component instances are inspected, and only their attribute properties;
           // child-tag properties reach this visitor through beginObjectProperty instead.
           if (item instanceof IComponentInstance)
	   {
	       for (IProperty inObjectProperty: attributeProperties)
	       {
		   // Embed is checked before skin class here, while beginRootItem checks in the reverse
		   // order; each check ignores the other's properties.
		   this.checkForEmbed (inObjectProperty);
		   this.checkForSkinClass (inObjectProperty);
	       }
           }
       }

	/**
	 * Called when a value of a {@link IProperty} of type DESIGNMODEL_ARRAY
     * is being visited.
     *
     * @param propHostedOn the parent {@link IDesignItem} that has the 
	 * {@link IProperty} that is being visited.
     * @param arrayProperty the {@link IProperty} of type DESIGNMODEL_ARRAY that
     * is to be visited
     * @param elements the only array elements that are {@link IDesignItem}'s.
     * @return always true
     */
	public boolean beginArrayProperty(IDesignItem propHostedOn, 
										IProperty arrayProperty, 
										List<IDesignItem> elements)
	{
		// Returning true lets the traversal continue into the array elements.
		return true;
	}
	
	/**
	 * If the string value of the property is an embed directive that is
	 * not dynamically loaded, adds a reference to the embedded asset.
	 */
	private void checkForEmbed (IProperty inObjectProperty)
	{
		IProperty prop = inObjectProperty;
			
		Object obj = prop.getValue();
		// Only literal string values can hold an embed directive; bound, object or array values
		// are skipped here. getValue() is tested but getStringValue() is what gets parsed.
		if (! (obj instanceof String))
		{
		    return;
		}	    
		String value = prop.getStringValue();

		EmbedDirective ed = isDynamicallyLoadableProperty(prop, value);
		if (ed != null)
                {
		    AssetUtils.AssetKey ref = AssetUtils.getReferenceForEmbed(
			inObjectProperty,
			ed);
		    // A directive for which no asset key can be built is silently skipped, with no
		    // reference added.
		    if (ref != null)
			{
			    // Only TYPE_CLASSREF directives can carry the skin-class flag; for every other type
			    // isSkinnable is false whatever isSkinClass() says.
			    final boolean isSkinnable =
				ed.getType() == EmbedDirective.TYPE_CLASSREF &&
				ed.isSkinClass();

			    ITextProvider mmac =
				inObjectProperty.getDesignModel().getTextProvider();

			    // The file name of the document holding the property is passed along, presumably
			    // so relative embed sources are resolved against it.
			    this.addReference (mmac.getFileName(),
					   ref, isSkinnable, ed.getExtraArgs());
			}
                }
	}

    private void checkForSkinClass (IProperty inObjectProperty)
    {
	    IProperty prop =inObjectProperty;

		// Only the attribute literally named skinClass is considered; the match is exact and
		// case-sensitive.
		if(! prop.getName().getName().equals("skinClass") )
			return;

		Object obj = prop.getValue();
		if ( obj instanceof String )
		{
		    String value = prop.getStringValue();

		    // The value becomes a class reference only when it resolves to styling code in the
		    // property's context and the currently active project.
		    if ( ModelUtils.hasStylingCode( value,
						    prop.getDesignModel().getContext(),
						    EditorUtility.getActiveProject() ) )
			{
			    this.addClassReference(value);
			}
		}
	}

	/**
	 * Called when a value of a {@link IProperty} of type DESIGNMODEL_OBJECT
	 * is being visited; the property is checked for embeds.
	 *
	 * @param hostItem the {@link IDesignItem} that hosts the {@link IProperty}
	 * that is being visited.
	 * @param objectProperty the {@link IProperty} being visited.
	 * @return always true
	 */
	public boolean beginObjectProperty(IDesignItem hostItem, 
									  IProperty objectProperty)
	{
		this.checkForEmbed (objectProperty);
		// Returning true lets the traversal continue into the object's contents.
		return true;
	}
	
    /**
     * Called when visiting the root item, before its properties and
     * sub-items are visited. The attribute properties are checked for
     * skin classes and embeds.
     *
     * @param applicationRootItem the root application {@link IDesignItem} 
	 * being visited.
     * @param attributeProperties a {@link List} of attribute {@link IProperty}
     * instance's.
     * @param properties a {@link List} of the {@link IProperty} instance's.
     * @param bindingProperties a {@link List} of the {@link IProperty} instance's.
     * @param children a {@link List} of the {@link IDesignItem}'s.
     */
    public void beginRootItem(IDesignItem applicationRootItem, 
			      List<IProperty> attributeProperties, 
			      List<IProperty> properties, 
			      List<IProperty> bindingProperties, 
			      List<IDesignItem> children)
	{
	    // The root item is not tested for being a component instance; every attribute property of
	    // it is checked.
	    for (IProperty op: attributeProperties)
	    {
		this.checkForSkinClass (op);
		this.checkForEmbed (op);
	    }
	}

	
	/**
	 * The style block might be of type style rule, style property...
	 */
	public boolean beginStyleBlock(IStyle styleBlock)
	{
		List<? extends IStyleRule> styleRules = styleBlock.getRules();

		// A block that is itself a rule or a property is handled first, then each of its rules is
		// walked as well. A rule returned both as the block and in getRules() would be added
		// twice.
		if ( styleBlock instanceof IStyleRule )
			this.addStyleRule (styleBlock, (IStyleRule) styleBlock);
		else if ( styleBlock instanceof IStyleProperty )
			this.addEmbeddedStyleProp(styleBlock.getParentItem(), styleBlock );

		for ( IStyleRule rule : styleRules )
			this.addStyleRule(styleBlock, rule);


		// Returning true lets the traversal continue into the block's contents.
		return true;
	}
	
    /**
     * Called to signal the end of a root IDesignItem visit.
     *
     * @param appRoot the root application {@link IDesignItem} being visited.
     */
    public void endRootItem(final IDesignItem appRoot)
        {
        }
	
    /**
     * Called when visiting an item, after it and its properties, and sub-items
     * have been visited.
     * 
     * @param item the {@link IDesignItem} being visited.
     * @param parentItem the parent {@link IDesignItem} for this item.
     */
	public void endItem(IDesignItem item, IDesignItem parentItem)
	{
	}

    /**
     * Called at the end of the visit of a {@link IProperty} of type
     * DESIGNMODEL_ARRAY.
     *
     * @param arrayProperty the {@link IProperty} of type DESIGNMODEL_ARRAY that
     * was visited
     */
	public void endArrayProperty(final IProperty arrayProperty) {}

    /**
     * Called at the end of the visit of a {@link IProperty} of type
     * DESIGNMODEL_OBJECT.
     *
     * @param objectProperty the {@link IProperty} of type DESIGNMODEL_OBJECT that
     * was visited
     * @see #beginObjectProperty(com.adobe.flexbuilder.designmodel.IDesignItem, com.adobe.flexbuilder.designmodel.IProperty)
     */
	public void endObjectProperty(IProperty objectProperty) {}

    /**
     * Called to mark the end of a {@link IStyle} visit.
     */
    public void endStyleBlock(IStyle styleBlock) {}

    /**
     * Called to visit a style rule; its embedded style properties or
     * font face are added.
     *
     * @param parent the {@link IDesignItem} 'host' of the style rule.
     * @param styleRule the {@link IStyleRule} being visited.
     */
    public void visitStyleRule(final IDesignItem parent, IStyleRule styleRule)
        {
        addStyleRule(parent, styleRule);
        }


    /**
     * Called to visit a {@link IStyleProperty}; an embedded asset or class
     * reference in it is added.
     *
     * @param parent the {@link IDesignItem} that hosts the {@link IStyleProperty}.
     * @param styleProperty the {@link IStyleProperty} being visited.
     */
    public void visitStyleProperty(final IDesignItem parent, IStyleProperty styleProperty)
         {
			 addEmbeddedStyleProp(parent, styleProperty);
         }
        
}
