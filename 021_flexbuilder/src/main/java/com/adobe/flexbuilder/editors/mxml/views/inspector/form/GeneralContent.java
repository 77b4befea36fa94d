package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.EnumAttribute;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.DynamicPropertyManager;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.IProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.IdProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.InlineComboProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.InlineTextProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.Property;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.ScaleProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ComponentItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;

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
import org.eclipse.swt.widgets.Label;

/**
 * Shows one cached panel per component class name in a StackLayout, reconnecting its properties to
 * the current model instead of rebuilding the controls on each selection.
 */
public class GeneralContent implements ISectionContent {

	private Composite fComposite;

	private Composite fEmptyComposite;

	private class ControlHolder {
		// this holds the composite of real controls
		Composite fComposite;
		// this is a list of proeprties
		ArrayList fControls = new ArrayList();
		/**
		 * Pixel height of the panel, computed when the controls were built and handed back through
		 * getHeight().
		 */
		int fSize = 0;

		ControlHolder(Composite inComposite, ArrayList inControls, int inSize) {
			fComposite = inComposite;
			fControls = inControls;
			fSize = inSize;
		}
	}

	// LRU cache of control holders keyed by class name
	private class LRUCache extends LinkedHashMap {

		private static final long serialVersionUID = 1L;

		/**
		 * Default capacity; the constructor raises it to 20.
		 */
		private int fLRUCacheSize = 15;
		private final int CEILING = 50;

		LRUCache() {
			super();
		}

		/**
		 * Set the LRU cache size as the number of entries. The cache size
		 * must be below 50.
		 * 
		 * @param inSize
		 */
		public void setCacheSize(int inSize) {
			// Values outside 1 to 49 are ignored and the current size is kept, so 0, negatives and
			// 50 or more never change it.
			if (inSize > 0 && inSize < CEILING)
				fLRUCacheSize = inSize;
		}

		/**
		 * Called by LinkedHashMap after each put; returning true drops the eldest entry once more
		 * than fLRUCacheSize class names are held. The evicted holder's properties and composite
		 * are disposed here. Because the map is built in insertion order, "eldest" means first
		 * inserted, not least recently read.
		 */
		protected boolean removeEldestEntry(Map.Entry eldest) {
			if (size() > fLRUCacheSize) {
				ControlHolder holder = (ControlHolder) eldest.getValue();
				Iterator it = holder.fControls.iterator();
				while (it.hasNext()) {
					((IProperty) it.next()).dispose();
				}
				holder.fComposite.dispose();
				return true;
			} else {
				return false;
			}
		}
	}

	private LRUCache fComposites = new LRUCache();

	private int fSize;

	private StackLayout fLayout = new StackLayout();

	public GeneralContent() {
		fLayout.marginHeight = 0;
		fLayout.marginWidth = 0;
		fComposites.setCacheSize(20);
	}

	public Composite createContent(Composite inComposites,
			IPropertiesModel inModel) {
		// The stack composite is created once and reused; later calls only swap its top control.
		if (fComposite == null) {
			fComposite = new Composite(inComposites, SWT.NONE);
			fComposite.setLayout(fLayout);
		}

		// Every cached property is disconnected first, so a cache hit below sees isDisconnected()
		// true for each property unless something reconnected it in between.
		if (fComposites != null) {
			// We force a disconnect. This is because the model may have changed
			// in between the last selection and now.
			Iterator it = fComposites.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();

				ControlHolder holder = (ControlHolder) pair.getValue();
				// for each of the properties do a disconnect
				Iterator itc = holder.fControls.iterator();
				while (itc.hasNext()) {
					IProperty contentItem = (IProperty) itc.next();
					contentItem.disconnect();
				}

			}
		}
		// Reset so that a null display item yields height 0 and an empty panel.
		fSize = 0;
		Composite returnComposite = null;
		ComponentItem item = inModel.getDisplayItem();
		if (item != null && fComposites.containsKey(item.getClassName())) {
			ControlHolder contentItem = (ControlHolder) fComposites.get(item
					.getClassName());

			Iterator it = contentItem.fControls.iterator();
			while (it.hasNext()) {

				Object object = it.next();
				if (object instanceof IProperty) {
					IProperty contentObject = (IProperty) object;

					// A property that is still connected means this call re-entered during the
					// disconnect pass above. Null is returned, and the stack's top control and
					// fSize are left as they are.
					if (contentObject.isDisconnected()) {

						// exception for the id. The id should be enabled and
						// disabled based on the cardinality of the model and
						// the className. The className should also not be
						// derived from mx.core.Application.
						if (contentObject instanceof IdProperty) {
							// The id should only be enabled if the class is not
							// derived from Application and the cardinality
							// of the model is 1.
							if (inModel.getDisplayItemCount() != 1
									|| FormUtilities
											.isDerivedFrom(FormUtilities
													.getClassForTag(item
															.getClassName()),
													"mx.core.Application")) { //$NON-NLS-1$

								((IdProperty) contentObject).setIsEnabled(false);
							} else {

								// The id field is connected only when it is enabled; a disabled id
								// stays disconnected from the model.
								contentObject.connect(inModel);
								((IdProperty) contentObject).setIsEnabled(true);
							}
						} else {
							contentObject.connect(inModel);
						}
					} else {
						// This means that the view is trying to update itself
						// (probably due to an events firing from a disconnect),
						// so we just bail

						return null; // TODO : THIS WILL NOT RETURN THE
									 // 'required' COMPOSITE1!!!!
					}
				}
			}
			// Reuses the stored height, since the cached controls are not measured again.
			returnComposite = contentItem.fComposite;
			fSize = contentItem.fSize;
		} else {
			// Return composite as needed and layout is done on control
			ArrayList inControls = new ArrayList();
			int inSize = 0;
			// A new child of the stack. With a null item one shared empty page is used; it is not
			// cached and becomes the top control.
			Composite view = (item != null || fEmptyComposite == null) ? new Composite(fComposite, SWT.NONE) : fEmptyComposite;
			returnComposite = view;
			if (item != null) {
				// Two columns, label and control, for every property row.
				GridLayout layout = FormControlBuilder.createGridLayout(2);

				layout.marginWidth = 13;
				view.setLayout(layout);

				IdProperty idProperty = new IdProperty();
				idProperty.connect(view, inModel);
				idProperty.setLayoutDataOnText(new GridData(SWT.FILL,
						SWT.CENTER, true, false));
				// Each row adds its preferred height plus 5 pixels of spacing, e.g. a 21 px row
				// adds 26.
				inControls.add(idProperty);
				// Need to compute the size
				inSize += idProperty.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 5;

				// If there are many items, then disable this field
				// If the classname is Application, then disable the id field.
				idProperty
						.setIsEnabled((inModel.getDisplayItemCount() == 1 && !FormUtilities
								.isDerivedFrom(FormUtilities
										.getClassForTag(item.getClassName()),
										"mx.core.Application"))); //$NON-NLS-1$

				// State combo
				AttributeItem currentState = item.findAttribute("currentState");
				// The state combo is added only when currentState is an enum attribute with at
				// least one value.
				if (currentState != null) {

					if (currentState instanceof EnumAttribute) {
						EnumAttribute enumAttrItem = (EnumAttribute) currentState;

						if (enumAttrItem.getEnumerations().length > 0) {
							InlineComboProperty stateProperty = new InlineComboProperty(
									"currentState",
									FormMessages.getString("CommonContent.State"));

							stateProperty.connect(view, inModel);
							inControls.add(stateProperty);
							// Need to compute the size
							inSize += stateProperty.computeSize(SWT.DEFAULT,
									SWT.DEFAULT).y + 5;
						}
					}
				}
				IProperty[] properties = DynamicPropertyManager.Instance()
						.getPropertiesForComponent(item.getClassName());

				// Trailing padding: 5 after a list of properties, or 10 when the class has none.
				if (properties.length > 0) {
					for (int i = 0; i < properties.length; i++) {
						if (properties[i] instanceof InlineTextProperty) {
							properties[i].connect(view, inModel);
							((InlineTextProperty) properties[i])
									.setLayoutDataOnText(new GridData(
											SWT.FILL, SWT.CENTER, true, false));
						} else if (properties[i] instanceof ScaleProperty) {
							Label lbl = new Label(view, SWT.NONE);
							lbl.setText(properties[i].getName());
							lbl.setLayoutData(new GridData(GridData.END,
									GridData.CENTER, false, false));
							((ScaleProperty) properties[i])
									.setLayoutData(new GridData(SWT.FILL,
											SWT.CENTER, true, false, 1, 1));
							properties[i].connect(view, inModel);
						} else if (properties[i] instanceof InlineComboProperty) {
							GridData gData = new GridData(SWT.LEFT,
									SWT.CENTER, true, false);
							// On macOS the combo is shifted 2 pixels left to line up with the
							// other controls.
							if (Platform.getOS().equals("macosx")) {
								gData.horizontalIndent = -2;
							}

							((InlineComboProperty) properties[i])
									.setLayoutDataOnCombo(gData);
							properties[i].connect(view, inModel);
						} else {

							properties[i].connect(view, inModel);
						}

						inControls.add(properties[i]);

						// Only Property instances add to the height; other IProperty rows are laid
						// out but not counted.
						if (properties[i] instanceof Property) {
							int size = ((Property) properties[i]).computeSize(
									SWT.DEFAULT, SWT.DEFAULT).y;
							inSize += size + 5;
						}
					}

					inSize += 5;
				} else {
					inSize += 10;
				}

				// save this into a thing

				ControlHolder holder = new ControlHolder(view, inControls,
						inSize);
				// Cached under the class name, so later selections of the same class reuse these
				// controls.
				fComposites.put(item.getClassName(), holder);
				fSize = inSize;

			} else
				fEmptyComposite = view;

		}

		((StackLayout) fComposite.getLayout()).topControl = returnComposite;
		fComposite.layout();

		return fComposite;
	}

	public int getHeight() {
		return fSize;
	}
	
	/**
	 * Disposes every cached holder's properties and composite, then the stack composite itself.
	 */
	public void dispose() {
		
		if (fComposites != null) {
			Iterator it = fComposites.keySet().iterator();
			while (it.hasNext()) {
				ControlHolder contentHolder = (ControlHolder) fComposites.get(it.next());
				Iterator it2 = contentHolder.fControls.iterator();
				while (it2.hasNext()) {
					((IProperty)it2.next()).dispose();
				}
				contentHolder.fComposite.dispose();
			}
			fComposites.clear();
		}
		if (fComposite != null) {
			fComposite.dispose();
		}
	}

}
