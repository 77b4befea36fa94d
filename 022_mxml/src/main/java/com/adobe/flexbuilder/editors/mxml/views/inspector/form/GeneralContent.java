/*
 * Builds the General section's card for the current selection: an id field, an optional state
 * combo and the project's dynamic properties for the selected component class. Cards are cached by
 * display class name in a bounded map, and a stack layout on one host composite shows one card at
 * a time. Each createContent call first disconnects every cached control from the model, then
 * either reconnects the cached card for the class or builds and caches a new one. A selection with
 * no display items shows one shared empty card that is kept out of the cache.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import com.adobe.flexbuilder.editors.common.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editors.common.ui.pi.form.ISectionContent;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.InlineComboProperty;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.InlineTextProperty;
import com.adobe.flexbuilder.editors.common.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editors.common.ui.pi.model.EnumAttribute;
import com.adobe.flexbuilder.editors.common.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.project.internal.EclipseVersion;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.DynamicPropertyManager;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.IdProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class GeneralContent implements ISectionContent
{
	/**
	 * Pairs a card composite with the IProperty controls on it, so they can be reconnected or
	 * disposed together.
	 */
	private class ControlHolder
	{
		ArrayList fControls = new ArrayList();
		Composite fComposite;
		ControlHolder(Composite composite, ArrayList controls)
		{
			fComposite = composite;
			fControls=controls; 
		}
	}
	// use a LinkedHashMap as an LRU cache for composites
	private class LRUCache extends LinkedHashMap
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Entry limit before eviction, which the outer constructor raises to 20.
		 */
		private int fLRUCacheSize = 15;

		// upper bound (exclusive) for the cache size
		private final int CEILING = 50;
		/**
		 * Sizes outside 1 to 49 are ignored and the current limit is kept.
		 */
		public void setCacheSize(int size)
		{
			if(size > 0 && size < CEILING)
				fLRUCacheSize = size;

		}
		/**
		 * Evicted holders are removed from the map and their composite and controls are
		 * disposed here.
		 */
		protected boolean removeEldestEntry(Map.Entry arg0)
		{
			// LinkedHashMap calls this after each put. Once the map exceeds the limit, the first
			// inserted card and its controls are disposed and dropped, e.g. with a limit of 20 the
			// 21st distinct class name evicts the first.
			if(size() > fLRUCacheSize)
			{
				ControlHolder evicted = (ControlHolder) arg0.getValue();
				Iterator itc = evicted.fControls.iterator();
				while (itc.hasNext())
				{
					((IProperty) itc.next()).dispose();
				}
				evicted.fComposite.dispose();
				return true;
			}
			return false;
		}
	}

	private LRUCache fComposites = new LRUCache();
	/**
	 * Host composite whose stack layout shows one card. It is created on the first createContent
	 * call and reused after that.
	 */
	private Composite fComposite;
	/**
	 * Shared card for selections with no display items, held outside the cache.
	 */
	private Composite fEmptyComposite;

	// one card per component class, the current one is shown as topControl
	private StackLayout fLayout = new StackLayout();
	public GeneralContent()
	{
		fLayout.marginHeight = 0;
		fLayout.marginWidth = 0;
		fComposites.setCacheSize(20);
	}

	public Composite createContent(Composite inParent, IPropertiesModel inModel)
	{
		// The host is created once, under the first parent passed in.
		if (fComposite == null)
		{
			fComposite = new Composite(inParent, SWT.NONE);
			fComposite.setLayout(fLayout);
		}

		if (fComposites != null)
		{
			// disconnect any IProperty controls for all cached composites
			Iterator it = fComposites.entrySet().iterator();
			while (it.hasNext())
			{
				Iterator itc = ((ControlHolder)((Map.Entry) it.next()).getValue()).fControls.iterator();
				while (itc.hasNext())
				{
					((IProperty) itc.next()).disconnect();
				}
			}
		}
		Composite composite = null;
		// With no display items a single shared empty composite becomes the top control.
		if (inModel.getDisplayItemCount() > 0 && fComposites.containsKey(inModel.getDisplayClassName()))
		{
			ControlHolder holder = (ControlHolder)fComposites.get(inModel.getDisplayClassName());
			
			// connect the controls up again
			Iterator it = holder.fControls.iterator();
			while(it.hasNext())
			{
				Object object = it.next();
				if(object instanceof IProperty)
				{
					// Every cached control was disconnected just above, so connecting again starts
					// from that state.
					assert(((IProperty) object).isDisconnected());
					
					// could be an id 
					if(object instanceof IdProperty)
					{
						// special case the id
						if (isIdAllowed(inModel))
						{
							((IProperty) object).connect(inModel);
							((IdProperty)object).setVisible(true);
						}
						else
						{
							// hide the id
							((IdProperty)object).setVisible(false);
						}
						
						// relayout after changing the id's visibility
						holder.fComposite.layout(true);
					}
					else 
					{
						((IProperty) object).connect(inModel);
					}
				}
			}

			// The cached card is reused as it is, and only its model connections and the id's
			// visibility change.
			composite = holder.fComposite;
		}
		else
		{
			ArrayList controls = new ArrayList();
			// A new card is made whenever there are display items. With none, the shared empty
			// card is reused once it exists.
			composite = (inModel.getDisplayItemCount() > 0 || fEmptyComposite == null) ? new Composite(fComposite, SWT.NONE) : fEmptyComposite;
			
            if ( inModel.getDisplayItemCount() > 0 )
			{
                // Two-column grid with the same side margin as the other sections.
                GridLayout createGridLayout = FormControlBuilder.createGridLayout( 2 );
                createGridLayout.marginWidth = FormSections.CONTENT_MARGIN;
                composite.setLayout( createGridLayout );


				// The id field is always built and cached, but it is hidden when isIdAllowed
				// fails, so a later selection of the same class only toggles its visibility.
				IdProperty idProp = new IdProperty();
				idProp.connect(composite, inModel);

				idProp.setLayoutDataOnText(new GridData(SWT.FILL, SWT.CENTER, true, false));
				idProp.setVisible(isIdAllowed(inModel));

				controls.add(idProp);

				AttributeItem currentStateItem = inModel.getAttributeByName( "currentState" ); //$NON-NLS-1$
				// The state combo is added only when currentState is an enum attribute with at
				// least one value.
				if ( currentStateItem != null && currentStateItem instanceof EnumAttribute)
				{
					EnumAttribute enumAttrItem = (EnumAttribute) currentStateItem;
					if ( enumAttrItem.getEnumerations().length > 0 )
					{
						InlineComboProperty currentStateCombo = new InlineComboProperty( "currentState",  //$NON-NLS-1$
								                                               FormMessages.getString("CommonContent.State") );  //$NON-NLS-1$
						currentStateCombo.connect(composite, inModel);
						controls.add( currentStateCombo );
					}
				}
				// Dynamic properties come from the manager for this project, keyed by display
				// class name. An empty array adds nothing.
				IProperty[] properties2 = DynamicPropertyManager.Instance().getPropertiesForProject( inModel.getProject() ).getPropertiesForComponent( inModel.getDisplayClassName() );

				if ( properties2.length > 0 )
				{
					for (int i=0; i<properties2.length; i++)
					{
						if ( properties2[i] instanceof InlineTextProperty  )
						{
							properties2[i].connect( composite, inModel );
							((InlineTextProperty)properties2[i]).setLayoutDataOnText(new GridData(SWT.FILL, SWT.CENTER, true, false));
						}
						else if ( properties2[i] instanceof InlineComboProperty )
						{
							GridData gData = new GridData( SWT.LEFT, SWT.CENTER, true, false );
							// On macosx before Eclipse 3.3 the combo is shifted two pixels left.
							if ( Platform.getOS().equals("macosx") && !EclipseVersion.isEclipse33orLater() ) //$NON-NLS-1$
							{
								gData.horizontalIndent = -2;
							}
							((InlineComboProperty)properties2[i]).setLayoutDataOnCombo( gData );
							properties2[i].connect( composite, inModel );
						}
						else
						{
							properties2[i].connect( composite, inModel );
						}
						// Every property is recorded whatever its type, so reconnect and disposal
						// cover all of them.
						controls.add(properties2[i]);
					}
				}
				ControlHolder holder = new ControlHolder(composite, controls);
				// This put may evict the eldest card, which disposes that card and its controls.
				fComposites.put(inModel.getDisplayClassName(), holder);
			}
			else
				fEmptyComposite = composite;
		}
		
		((StackLayout) fComposite.getLayout()).topControl = composite;
		// Relays out the host so the stack layout shows the newly chosen top control.
		fComposite.layout();
		
		return fComposite;
	}

	private static boolean isIdAllowed(IPropertiesModel model)
	{
		// an id is only offered for a single selected item that has a parent
        if (model.getDisplayItemCount() == 1 && model.getMySelectedItem().getParentItem() != null)
			return true;
		return false;
	}

	public int getHeight()
	{
		if (fComposite == null)
			return 0;
		Composite topControl = (Composite) ((StackLayout) fComposite.getLayout()).topControl;
		if (topControl == null || topControl.getChildren().length == 0)
			return 0;
		// Preferred height of the visible card plus 5 pixels. An empty card has no children, so it
		// reports 0.
		return topControl.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 5;
	}

	public void dispose()
	{
		// Each cached card's controls are disposed before its composite. The shared empty card is
		// not in the map and is disposed along with the host, as the host's child.
		if (fComposites != null)
		{
			// dispose the composites and the controls
			Iterator it = fComposites.keySet().iterator();
			while (it.hasNext())
			{
				ControlHolder controlHolder = (ControlHolder)fComposites.get(it.next());
				Iterator itc = controlHolder.fControls.iterator();
				while (itc.hasNext())
				{
					((IProperty) itc.next()).dispose();
				}
				controlHolder.fComposite.dispose();
			}
			fComposites.clear();
		}
		if (fComposite != null)
			fComposite.dispose();
	}
}
