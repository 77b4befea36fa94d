package com.adobe.flexide.as.core.contentassist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.swt.custom.StyleRange;
import org.junit.jupiter.api.Test;

/**
 * The parameter hint of a function call shows the parameter being typed in bold.
 */
class ActionScriptContextInfoValidatorTest
{
	private static final String SIGNATURE = "addItem(name:String,count:int)";

	/** A validator installed on the call "cart.addItem(" typed so far as the given text. */
	private static ActionScriptContextInfoValidator validatorFor(String typed)
	{
		Document document = new Document("cart.addItem(" + typed);
		ActionScriptContextInfoValidator validator = new ActionScriptContextInfoValidator(null);
		validator.fInfo = new ContextInformation("addItem", SIGNATURE);
		validator.fViewer = (ITextViewer) Proxy.newProxyInstance(ITextViewer.class.getClassLoader(),
			new Class<?>[] { ITextViewer.class },
			(proxy, method, args) -> method.getName().equals("getDocument") ? document : null);
		validator.fOffset = "cart.addItem(".length();
		return validator;
	}

	private static String bold(String typed)
	{
		ActionScriptContextInfoValidator validator = validatorFor(typed);
		TextPresentation presentation = new TextPresentation();
		assertTrue(validator.updatePresentation("cart.addItem(".length() + typed.length(), presentation));
		StyleRange range = presentation.getFirstStyleRange();
		return SIGNATURE.substring(range.start, range.start + range.length);
	}

	@Test
	void theParameterBeingTypedIsBold()
	{
		assertEquals("name:String", bold("\"apple\""));
		assertEquals("count:int", bold("\"apple\", "));
	}

	@Test
	void commasInsideStringsAndNestedCallsDoNotCount()
	{
		assertEquals("name:String", bold("'a,b'"));
		assertEquals("name:String", bold("label(x, y)"));
		assertEquals("count:int", bold("label(x, y), "));
	}

	@Test
	void pastTheLastParameterNothingIsBold()
	{
		assertEquals("", bold("\"apple\", 2, "));
	}

	@Test
	void anUnclosedStringLeavesThePresentationAlone()
	{
		ActionScriptContextInfoValidator validator = validatorFor("\"apple, ");
		assertFalse(validator.updatePresentation("cart.addItem(\"apple, ".length(), new TextPresentation()));
	}
}
