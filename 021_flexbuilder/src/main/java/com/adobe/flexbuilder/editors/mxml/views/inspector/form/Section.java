/*
 * Collapsible panel made of a clickable heading above a body. Clicking the heading toggles
 * expansion; expanding asks the ISectionContent to build into the body and then takes the body
 * height from its getHeight. SectionLayout puts the heading at the top and gives the body that
 * stored height when expanded and zero when collapsed.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * This is a widget class that implements an expandable/collapsible
 * section with a title bar and a body. The body is filled by an
 * ISectionContent whenever the section is expanded.
 */
public class Section extends Composite {
	
	// Uses simple layout manager
	private class SectionLayout extends Layout {
		
		/**
		 * Preferred width is the parent's current width; on any exception the hints are returned
		 * unchanged.
		 */
		protected Point computeSize(Composite inComposite,int inWHint,int inHHint,boolean inFlush) {
			try {
				int width = inComposite.getParent().getSize().x;
				int headingHeight = myHeading.computeSize(-1,-1,inFlush).y;
				int bodyHeight = myIsExpanded ? myBodyHeight : 0;
				return(new Point(width,headingHeight + bodyHeight));
			}
			catch (Exception exception) {
				return(new Point(inWHint,inHHint));
			}
		}
		
		protected void layout(Composite inComposite,boolean inFlush) {
			try {
				Rectangle bounds = inComposite.getClientArea();		
				int headingHeight = myHeading.computeSize(-1,-1,inFlush).y;
				int bodyHeight = myIsExpanded ? myBodyHeight : 0;
				myHeading.setBounds(bounds.x,bounds.y,bounds.width,headingHeight);		
				// The body starts at headingHeight, so a collapsed section shows only its heading.
				myBody.setBounds(bounds.x,headingHeight,bounds.width,bodyHeight);		
			}
			catch (Exception exception) { }	
		}
	}
	
	SectionHeading myHeading;
	Composite      myBody;
	/**
	 * Set from the content's getHeight after each build.
	 */
	int            myBodyHeight;
	boolean        myIsExpanded;
	private ISectionContent mySectionContent;
	private IPropertiesModel myModel;

	// Constructs and lays out this section
	public Section(Composite inParent,String inHeading, ISectionContent content, IPropertiesModel model) {
		super(inParent,SWT.NONE);
		myHeading = new SectionHeading(this,inHeading);
		myBody = new Composite(this,SWT.NONE);
		myBodyHeight = 0;
		myIsExpanded = false;
		mySectionContent = content;
		myModel = model;
		setLayout(new SectionLayout());
		myBody.setLayout(new FillLayout());
		myHeading.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent inEvent) {
				doHeadingClick(inEvent);
			}
		});
	}
	
	public void setBodyHeight(int inBodyHeight) {
		myBodyHeight = inBodyHeight;
	}
	
	// Toggles the expanded state on mouse click
	void doHeadingClick(MouseEvent inEvent) {
		// Flips the state, builds content when opening, then relays out the parent so sections
		// below move.
		myIsExpanded = !myIsExpanded;
		setExpanded(myIsExpanded);
		getParent().layout(true);
	}
	
	// Returns whether the section is expanded
	public boolean getExpanded() {
		return(myIsExpanded);
	}
	
	// Creates our content
	public Control createContent() {
		// The content is rebuilt on every expand, so it reflects the model at that moment.
		Composite composite = mySectionContent.createContent(myBody, myModel);
		
		// Read only after createContent, since the content works out its height while building.
		setBodyHeight(mySectionContent.getHeight());
		getParent().layout(false);
		return(composite);
	}
	
	public String getHeading() {
		return(myHeading.myTitle);
	}
	
	// Sets the expanded state
	public void setExpanded(boolean b) {
		myIsExpanded = b;
		myHeading.setExpanded(b);
		if(myIsExpanded) {
			createContent();
		}
	}
	
	public void dispose() {
		// The content is disposed first, while the body holding its widgets still exists.
		mySectionContent.dispose();
		myBody.dispose();
		myHeading.dispose();
		super.dispose();
	}
}
