/*
 * Writes one line to the system summary for each element that ASNBridge returns. Each element is
 * cast to AbstractFlexLicenseServiceImpl and written as its toString, a hyphen and its edition,
 * ending with CRLF, so each element must be of that type.
 */
package com.adobe.flexbuilder.ui;

import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.asn.AbstractFlexLicenseServiceImpl;

import java.io.PrintWriter;

import org.eclipse.ui.about.ISystemSummarySection;

public class SectionInformation implements ISystemSummarySection {

	public void write(PrintWriter writer) {
		Object[] elements = ASNBridge.getDefault().getElements();
		for (int i = 0; i < elements.length; i++) {		
			AbstractFlexLicenseServiceImpl fls = (AbstractFlexLicenseServiceImpl)elements[i];
			writer.write(fls.toString() + "-" + fls.getEdition() + "\r\n");
		}
	}
}
