/*
 * Builds the outline view's toolbar actions: two filters (exclude statics, exclude non-public) and
 * an alphabetical sorter. Each factory method creates a new action and uses its localized title as
 * the tooltip as well. It then assigns an id, binds the action to the given outliner, takes an
 * icon from FlexImageDatabase and enables the action. Every call therefore yields a fresh action
 * with no state shared with earlier ones.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.outliner;

import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFilterAction;
import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractSortAction;

public class ActionFactory
{
  /**
   * These ids are read at each factory call, so reassigning one affects only actions created
   * afterwards.
   */
  public static String SHOW_PUBLIC_ID = "showPublic";
  public static String EXCLUDE_PUBLIC_ID = "excludePublic";
  public static String SORT_ALPHA = "sortAlpha";
  
  public static AbstractFilterAction getExcludeStaticsAction(AbstractFlexOutliner outliner)
  {
    ExcludeStaticsAction excludeStatics = 
      new ExcludeStaticsAction(Messages.getString("ActionFactory.ExcludeStaticTitle"));
    // The exclude-statics action is given SHOW_PUBLIC_ID, not an id of its own.
    excludeStatics.setId(SHOW_PUBLIC_ID);
    excludeStatics.setContentOutliner(outliner);
    excludeStatics.setToolTipText(Messages.getString("ActionFactory.ExcludeStaticTitle"));
    excludeStatics.setImageDescriptor(FlexImageDatabase.getDescriptor("noStatic"));
    excludeStatics.setEnabled(true);
    return excludeStatics;
  }
  
  public static AbstractFilterAction getExcludeNonPublicAction(AbstractFlexOutliner outliner)
  {
    ExcludeNonPublicAction excludeStatics = 
      new ExcludeNonPublicAction(Messages.getString("ActionFactory.ExcludeNonPublicTitle"));
    excludeStatics.setId(EXCLUDE_PUBLIC_ID);
    excludeStatics.setContentOutliner(outliner);
    excludeStatics.setToolTipText(Messages.getString("ActionFactory.ExcludeNonPublicTitle"));
    excludeStatics.setImageDescriptor(FlexImageDatabase.getDescriptor("onlyPublic"));
    excludeStatics.setEnabled(true);
    return excludeStatics;
  }
  
  public static AbstractSortAction getAlphaSorterAction(AbstractFlexOutliner outliner)
  {
    AlphaSorterAction sorter = new AlphaSorterAction(Messages.getString("ActionFactory.SortTitle"));
    sorter.setId(SORT_ALPHA);
    sorter.setContentOutliner(outliner);
    sorter.setToolTipText(Messages.getString("ActionFactory.SortTitle"));
    sorter.setImageDescriptor(FlexImageDatabase.getDescriptor("sort"));
    sorter.setEnabled(true);
    return sorter;
  }
}
