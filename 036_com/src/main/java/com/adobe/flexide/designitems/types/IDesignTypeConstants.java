/*
 * Holds the fully qualified class names that the registry can put in place of an item's own type
 * or extension, plus marker strings and property keys.
 */
package com.adobe.flexide.designitems.types;

public interface IDesignTypeConstants
{
  public static final String DesignApplication = "com.adobe.flexide.support.DesignApplication";
  public static final String DesignBitmapImage = "com.adobe.flexide.support.DesignBitmapImage";
  public static final String DesignMultiDPIBitmapSource = "com.adobe.flexide.support.DesignMultiDPIBitmapSource";
  /**
   * Returned instead of the defined class, and not cached, for a SkinnableComponent that lacks its
   * required skin parts.
   */
  public static final String DesignSkinnableComponent = "com.adobe.flexide.support.DesignSkinnableComponent";
  public static final String DummyDataObject = "com.adobe.flexide.data.DummyDataObject";
  public static final String GoneComponent = "com.adobe.flexide.external.GoneComponent";
  /**
   * Flags a UIComponent defined in a SWC outside the registered libraries; the registry caches it
   * per item type, then uses either the filter's info or GoneComponent with
   * GoneComponentExtension.
   */
  public static final String NotLoadedComponent = "com.adobe.flexide.support.NotLoadedComponent";
  public static final String PlaceholderComponent = "com.adobe.flexide.support.PlaceholderComponent";
  /**
   * Used for any IUIComponent item that has no extension registered for its type.
   */
  public static final String UIComponentExtension = "com.adobe.flexide.extensions.components.mx.core.UIComponentExtension";
  public static final String WrapperView = "com.adobe.flexide.support.WrapperView";
  public static final String GoneComponentExtension = "com.adobe.flexide.extensions.components.ide.GoneComponentExtension";
  public static final String NullExtension = "com.adobe.flexide.extensions.components.ide.NullExtension";
  public static final String PlaceholderComponentExtension = "com.adobe.flexide.extensions.components.ide.PlaceholderComponentExtension"; 

  /**
   * An extension name starting with this marks the item as not visual; splitting "NOT_VISUAL a.B"
   * on spaces gives two parts, so a.B becomes the extension class.
   */
  public static final String NotVisualExtensionPrefix = "NOT_VISUAL";

  public static final String customComponent = "DesignVisitor.customComponent";
  public static final String customComponentWithChild = "DesignVisitor.customComponentWithChild"; 
  public static final String customCompRootID = "DesignVisitor.customCompRootID"; 
  public static final String customSelectionOverlay = "customSelectionOverlay"; 
  public static final String dataProviderSet = "_dataProviderSet"; 
  public static final String insideSkinnableContainer = "DesignVisitor.insideSkinnableContainer"; 
  public static final String normalize = "DesignVisitor.normalize";
  public static final String PlaceholderComponent_ColorAlphaBadge = "PlaceholderComponent_ColorAlphaBadge";
  public static final String PlaceholderComponent_Sprite = "PlaceholderComponent_Sprite";
  public static final String usesCustomSkin = "DesignVisitor.usesCustomSkin";
  
}
