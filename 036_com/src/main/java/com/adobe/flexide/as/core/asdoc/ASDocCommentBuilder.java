/*
 * Turns ASDoc comments on code-model definitions into HTML for hover and documentation views.
 * getASDocText gathers a comment's tags into a map keyed by tag name, drops comments tagged
 * private, then picks one per-kind builder by the definition's type. Each builder writes the same
 * nested definition-list frame: startComment, an optional deprecation notice, inherited note and
 * description, startTags, tag entries, endComment. generateHTML wraps any fragment in a styled
 * page whose font comes from the workbench theme and whose overflow depends on the resizable flag.
 * Instances hold mutable state, the resizable flag and the last font read, so later calls see
 * earlier changes.
 */
package com.adobe.flexide.as.core.asdoc;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.asdoc.IASDocConstants;
import com.adobe.flexbuilder.codemodel.asdoc.IComment;
import com.adobe.flexbuilder.codemodel.asdoc.ICommentTag;
import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import org.apache.flex.compiler.definitions.IDocumentableDefinition;
import com.adobe.flexbuilder.codemodel.asdoc.ILabeledTagValue;
import com.adobe.flexbuilder.codemodel.asdoc.ILinkTagValue;
import com.adobe.flexbuilder.codemodel.asdoc.IMetaTagComment;
import com.adobe.flexbuilder.codemodel.asdoc.ITagValue;
import com.adobe.flexbuilder.codemodel.asdoc.ITypeComment;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IEffectDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.EditorUtility;

import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ASDocCommentBuilder {

	public static final int MARGIN = 10;
	/**
	 * Tag names read from each SkinState metadata comment to fill the name and owner columns of
	 * the skin-state table.
	 */
	private static final String OWNER = "owner"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	/**
	 * Opening tag for bold text; every use is followed by a matching closing span.
	 */
	private static final String SPAN_BOLD = "<span style=\"font-weight: bold\">"; //$NON-NLS-1$
	/**
	 * The exact markup a builder produces with no deprecation, inherited note, description or tag
	 * entries: startComment, startTags and endComment back to back.
	 */
	private static final String EMPTY_COMMENT = "<dl><dt></dt><dl></dl></dl>"; //$NON-NLS-1$
	/**
	 * Chooses the body overflow style in generateHTML: scroll when true, hidden when false.
	 */
	private boolean fIsResize;

	public ASDocCommentBuilder(boolean isResizable)		
	{
		fIsResize = isResizable;
	}

	/**
	 * Replaces each of the six listed characters with its entity and copies every other character
	 * as it is; null yields an empty string, never null. Example: a<b&c becomes a&lt;b&amp;c.
	 */
	public String escapeHTML(String in)
	{
		StringBuilder out = new StringBuilder();
		if (in != null) {
			for (int i = 0; i < in.length(); i++) {
				switch (in.charAt(i))
				{
				case '~':
					out.append("&tilde;"); //$NON-NLS-1$
					break;
				case '^':
					out.append("&circ;"); //$NON-NLS-1$
					break;
				case '<':
					out.append("&lt;"); //$NON-NLS-1$
					break;
				case '>':
					out.append("&gt;"); //$NON-NLS-1$
					break;
				case '\"':
					out.append("&quot;"); //$NON-NLS-1$
					break;
				case '&':
					out.append("&amp;"); //$NON-NLS-1$
					break;
				default:
					out.append(in.charAt(i));
					break;
				}
			}
		}
		return out.toString();
	}
	
	
	/**
	 * A styled page with an empty body, the same page getASDocText returns for a null or private
	 * comment.
	 */
	public String getEmptyHTML()
	{
		return generateHTML(""); //$NON-NLS-1$
	}

	public String getASDocText(IDefinitionComment comment)
	{
		return getASDocText(comment, true);
	}
	
	/**
	 * With wrapInHTML false the caller gets only the definition-list fragment, which it can pass
	 * to wrapHTMLContent later.
	 */
	public String getASDocText(IDefinitionComment comment, boolean wrapInHTML)
	{
		if (comment == null)
		{
			return wrapInHTML ? generateHTML("") : ""; //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Tags are keyed by name, so when a name appears twice the later tag replaces the earlier
		// one; a null tag array leaves the map empty.
		ICommentTag[] commentTags = comment.getAllCommentTags();
		Map<String, ICommentTag> tags = new HashMap<String, ICommentTag>(
				commentTags != null ? commentTags.length : 0);
		
		if (commentTags != null)
		{
			for (int i = 0; i < commentTags.length; i++)
			{
				tags.put(commentTags[i].getTagName(), commentTags[i]);
			}
		}
		
		// A private tag hides the whole comment, giving the same result as a null comment.
		if (tags.get(IASDocConstants.PRIVATE) != null)
		{
			return wrapInHTML ? generateHTML("") : ""; //$NON-NLS-1$ //$NON-NLS-2$
		}

		String retVal = ""; //$NON-NLS-1$
		// Without a decorated definition only a deprecation notice from the definition link can be
		// shown.
		IDocumentableDefinition definition = comment.resolveDecoratedDefinition();
		if (definition != null)
		{
			// The checks run in this order and the first match wins, so a definition that is also
			// a class but matches an earlier type is rendered by that earlier builder.
			if (definition instanceof IFunctionDefinition)
			{
				retVal += getASDocFunctionText(comment, definition, tags);
			}
			else if (definition instanceof IVariableDefinition)
			{
				retVal += getASDocVariableText(comment, definition, tags);
			}
			else if (definition instanceof IEventDefinition)
			{
				retVal += getASDocEventText(comment, definition, tags);
			}
			else if (definition instanceof IEffectDefinition)
			{
				retVal += getASDocEffectText(comment, definition, tags);
			}
			else if (definition instanceof IStyleDefinition)
			{
				retVal += getASDocStyleText(comment, definition, tags);
			}
			else if (definition instanceof IClassDefinition)
			{
				retVal += getASDocClassText(comment, definition, tags);
			}
			else // Other
			{
				retVal += getASDocStandardText(comment, tags);
			}
		}
		else
		{ // look for deprecation warning
			// Here retVal stays empty unless the linked definition carries deprecation data, in
			// which case the notice alone is framed as a comment.
			IDefinitionLink link = comment.getDefinitionLink();
			if (link != null)
			{
				IDefinition resolveLink = link.resolveLink();
				if (resolveLink != null)
				{
					StringBuilder dep = new StringBuilder();
					processDeprecatedMessage(resolveLink, dep);
					if (dep.length() > 0)
					{
						StringBuilder out = new StringBuilder();
						startComment(out);
						out.append(dep);
						endComment(out);
						retVal = out.toString();
					}
				}
			}
		}

		if (wrapInHTML)
		{
			retVal = generateHTML(retVal);
		}
		return retVal;
	}

	public String getASDocText(IDocumentableDefinition definition)
	{
		return getASDocText(definition, true);
	}
	
	public String getASDocText(IDocumentableDefinition definition, boolean wrapInHTML)
	{
		// The comment is looked up through the compiler project found for the definition; a null
		// comment then yields an empty page or string.
		IDefinitionComment comment = ASDocUtils.getCommentForDefinition(CodeModelSupport.findCompilerProjectForDefinition(definition), definition);
		return getASDocText(comment, wrapInHTML);
	}

	public String wrapHTMLContent(String content)
	{
		return generateHTML(content);
	}
	
	public String wrapHTMLContent(String content, String title)
	{
		return wrapHTMLContent(content, title, null);
	}
	
	/**
	 * A non-null title becomes an h6 heading, with the image shown inline before the title text
	 * when a URL is given.
	 */
	public String wrapHTMLContent(String content, String title, URL image)
	{
		StringBuilder header = new StringBuilder();
		if (title != null)
		{
			header.append("<h6>"); //$NON-NLS-1$
			if (image != null)
			{
				header.append(String.format("<img class=\"defImage\" src=\"%s\"/>", image.toExternalForm())); //$NON-NLS-1$
			}
			header.append(title);
			header.append("</h6>"); //$NON-NLS-1$
		}

		// Content equal to EMPTY_COMMENT is dropped, so a definition with nothing documented shows
		// only its title heading instead of an empty list frame.
		if (content.compareTo(EMPTY_COMMENT) != 0)
		{
			header.append(content);
		}
		
		return generateHTML(header.toString());
	}

	public void setIsResizable(boolean resize)
	{
		fIsResize = resize;
	}
	
	/**
	 * Builds the full page: a fixed style sheet in the head, then a body whose inline style sets
	 * overflow, the theme font if one is found, and the background colour, followed by the comment
	 * text unchanged.
	 */
	private String generateHTML(String commentText)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("<html>"); //$NON-NLS-1$
		builder.append("<head>"); //$NON-NLS-1$
		builder.append("<style>"); //$NON-NLS-1$
		builder.append(" html { font-family: sans-serif; font-size: 9pt; font-style: normal; font-weight: normal; }");
		builder.append(" body, h1, h2, h3, h4, h5, h6, p, table, td, caption, th, ul, ol, dl, li, dd, dt { font-size:1em; }");
		builder.append(" body { margin: 10px; }");
		builder.append(" .defImage	{ display:inline; vertical-align:middle; margin-right: 4px;}");
		builder.append(" pre	{ font-family: monospace; }");
		builder.append(" code { font-family: monospace; }");
		
		builder.append(" th { font-weight: bold; text-align: left; vertical-align: bottom; border: 1px solid #000000; background:#DDDDDD; padding: 2px 3px 2px 3px; }");
		builder.append(" table { background-color: white; border-color: #BBBBBB; border-width: 1px; border-style: solid; border-collapse: collapse;}");
		
		builder.append(" td { border: 1px solid #000000; padding: 2px 3px 2px 3px; }");
		builder.append(" h6 { font-size: .8em; }");
		builder.append(" a:link { color: #0000CC; text-decoration: none; }");
		builder.append(" a:hover { text-decoration: underline; color: #0000CC; }");
		builder.append(" a:active { text-decoration: none; color: #CC0000;}");
		builder.append(" a:visited { color: #0000CC; text-decoration: none; }");
		builder.append(" strong { color: #444444; }");
		builder.append(" .hide { display:none; }");
		
		builder.append("</style>"); //$NON-NLS-1$
		builder.append("</head>"); //$NON-NLS-1$
		builder.append("<body style=\""); //$NON-NLS-1$
		// With fIsResize false the body hides overflow; setIsResizable changes this only for pages
		// built afterwards.
		if (!fIsResize)
		{
			builder.append("overflow:hidden;");
		}
		else
		{
			builder.append("overflow:scroll;");
		}
		
		// The registry is read on the display thread through syncExec, which blocks until run
		// finishes, so font is assigned before it is read below.
		final FontRegistry registry = ASCorePlugin.getDefault().getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry();
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				font = registry.get("com.adobe.flexide.as.core.asdoc_font"); //$NON-NLS-1$
			};
		});
		
		// The font key is looked up on every call; when it yields null the body falls back to the
		// style sheet's sans-serif 9pt.
		if (font != null)
		{
			// Only the first FontData is used, giving the height in points and the face name.
			FontData fontData = font.getFontData()[0];
			builder.append(" font-size: "); //$NON-NLS-1$
			builder.append(fontData.getHeight());
			builder.append("pt; font-family: "); //$NON-NLS-1$
			builder.append(fontData.getName());
			builder.append(";");
		}
		builder.append(" background-color: #FFFFE1"); //$NON-NLS-1$
		builder.append("\">"); //$NON-NLS-1$
		builder.append(commentText);
		builder.append("</body></html>"); //$NON-NLS-1$

		return builder.toString();
	}

	/**
	 * Written inside the syncExec runnable in generateHTML and read right after it, so it holds
	 * the font from the latest call.
	 */
	private Font font;
	
	/**
	 * Emits the tag entries shared by all kinds in a fixed order: see-also links, deprecated,
	 * language, player and product versions, then author; tags that are missing produce no text.
	 */
	private String processStandardTagSet(IComment comment, Map<String, ICommentTag> tags)
	{
		StringBuilder out = new StringBuilder();
		out.append(buildLinkEntry(Messages.getString("ASDocCommentBuilder.See"), tags.get(IASDocConstants.SEE), false)); //$NON-NLS-1$
		out.append(buildASDocSingleTagEntry(tags.get(IASDocConstants.DEPRECATED), Messages.getString("ASDocCommentBuilder.Deprecated"))); //$NON-NLS-1$
		out.append(buildASDocMultiTagEntry(tags.get(IASDocConstants.LANGUAGE_VERSION), Messages.getString("ASDocCommentBuilder.LangVerion"))); //$NON-NLS-1$
		out.append(buildASDocMultiTagEntry(tags.get(IASDocConstants.PLAYER_VERSION), Messages.getString("ASDocCommentBuilder.PlayerVersion"))); //$NON-NLS-1$
		out.append(buildASDocMultiTagEntry(tags.get(IASDocConstants.PRODUCT_VERSION), Messages.getString("ASDocCommentBuilder.ProductVersion"))); //$NON-NLS-1$
		out.append(buildASDocSingleTagEntry(tags.get(IASDocConstants.AUTHOR), Messages.getString("ASDocCommentBuilder.Author"))); //$NON-NLS-1$
		return out.toString();
	}

	private void startTags(StringBuilder builder)
	{
		// Closes the dt opened by startComment and opens the inner list that holds the tag
		// entries.
		builder.append("</dt><dl>"); //$NON-NLS-1$
	}
	
	private void startComment(StringBuilder builder)
	{
		// Opens the outer list and its first term, which holds the deprecation notice and
		// description.
		builder.append("<dl><dt>"); //$NON-NLS-1$
	}
	
	private void endComment(StringBuilder builder)
	{
		// Closes the inner and outer lists, so it must follow startComment and startTags.
		builder.append("</dl></dl>"); //$NON-NLS-1$
	}
	
	/**
	 * Appends a bold deprecation term, an optional replacement hint and an optional message to
	 * builder; nothing is written when no deprecation data is found.
	 */
	private void processDeprecatedMessage(IDefinition definition, StringBuilder builder)
	{
		String message = null;
		String since = null;
		String replacement = null;
		
		boolean found = false;
		
		// Deprecation attributes carried by a metadata tag itself count when at least one of the
		// three is non-empty.
		if (definition instanceof IMetaTag)
		{
			message = ((IMetaTag)definition).getAttributeValue("deprecatedMessage"); //$NON-NLS-1$
			since = ((IMetaTag)definition).getAttributeValue("deprecatedSince"); //$NON-NLS-1$
			replacement = ((IMetaTag)definition).getAttributeValue("deprecatedReplacement"); //$NON-NLS-1$
			found = (message.length() > 0 || since.length() > 0 || replacement.length() > 0);
		}
		// Include metadata based deprecation messages.  Note we need to retrieve both as it is possible that the method
		// is marked as deprecated (similar to constructors).
		IDefinition metaTags = definition;
		if (metaTags != null)
		{
			// A Deprecated metadata tag on the definition replaces all three values, even with
			// null ones, and always marks the definition as deprecated.
			IMetaTag byName = metaTags.getMetaTagByName("Deprecated"); //$NON-NLS-1$
			if (byName != null)
			{
				found = true;
				message = byName.getAttributeValue("message"); //$NON-NLS-1$
				since = byName.getAttributeValue("since"); //$NON-NLS-1$
				replacement = byName.getAttributeValue("replacement"); //$NON-NLS-1$
			}
			
		}
		
		if (found)
		{
			// For example since "4.0" uses the deprecated-since text with 4.0 filled in; an empty
			// or missing since gives the plain deprecated label.
			if (since != null && since.length() > 0)
			{
				builder.append("<dt>"); //$NON-NLS-1$
				builder.append(SPAN_BOLD); 
				builder.append(Messages.format("ASDocCommentBuilder.DeprecatedSince", new Object[]{since})); //$NON-NLS-1$
				builder.append("</span>"); //$NON-NLS-1$
			}
			else
			{
				builder.append("<dt>"); //$NON-NLS-1$
				builder.append(SPAN_BOLD); 
				builder.append(Messages.getString("ASDocCommentBuilder.Deprecated")); //$NON-NLS-1$
				builder.append("</span>"); //$NON-NLS-1$
			}
			// The replacement hint stays inside the same dt as the bold label, after a
			// non-breaking space.
			if (replacement != null && replacement.length() > 0)
			{
				builder.append("&nbsp;"); //$NON-NLS-1$
				builder.append(Messages.format("ASDocCommentBuilder.PleaseUse", new Object[]{replacement})); //$NON-NLS-1$
			}
			builder.append("</dt>"); //$NON-NLS-1$
			if (message != null && message.length() > 0)
			{
				builder.append("</br>"); //$NON-NLS-1$
				builder.append(message);
				builder.append("</br>"); //$NON-NLS-1$
			}
			builder.append("</br>"); //$NON-NLS-1$
		}
	}
	
	private String getASDocFunctionText(IDefinitionComment comment, IDocumentableDefinition definition, Map<String, ICommentTag> tags)
	{
		StringBuilder out = new StringBuilder();
		// The private check repeats the filter in getASDocText, so this builder also returns an
		// empty string when called with such tags.
		if (comment != null && tags.get(IASDocConstants.PRIVATE) == null)
		{
			startComment(out);
			
			processDeprecatedMessage(definition,out);
						
			String title = null;
			// The read-only label is checked first, so when both accessor tags are present only
			// read-only is shown.
			if (tags.get(IASDocConstants.ACCESSOR_READ) != null)
			{
				title = Messages.getString("ASDocCommentBuilder.ReadOnly"); //$NON-NLS-1$
			}
			else if (tags.get(IASDocConstants.ACCESSOR_WRITE) != null)
			{
				title = Messages.getString("ASDocCommentBuilder.WriteOnly"); //$NON-NLS-1$
			}
			
			if (comment.isInherited())
			{
				out.append(Messages.getString("ASDocCommentBuilder.inherited")); //$NON-NLS-1$
				out.append(" ");
			}
			
			if (title != null)
			{
				out.append(title);
				out.append(" "); //$NON-NLS-1$
			}
			// A fresh RecursionGuard is passed on each description lookup, so no guard state is
			// shared between calls.
			String desc = comment.getDescription(new RecursionGuard());
			if (desc != null)
			{
				out.append(desc);
			}
			
			// The data-binding note goes after the description and before startTags, so it appears
			// in the description term.
			processBindable(definition, out);
			
			startTags(out);

			// Function entries come in this order: parameters, return, throws, events, then the
			// shared tag set.
			out.append(buildParamEntry(tags.get(IASDocConstants.PARAM)));
			out.append(buildASDocSingleTagEntry(tags.get(IASDocConstants.RETURN), Messages.getString("ASDocCommentBuilder.Returns"))); //$NON-NLS-1$
			out.append(buildThrowsEntry(tags.get(IASDocConstants.THROWS)));
			out.append(buildASDocSingleTagEntry(tags.get(IASDocConstants.EVENT), Messages.getString("ASDocCommentBuilder.Events"))); //$NON-NLS-1$
			
			out.append(processStandardTagSet(comment, tags));
			endComment(out);
			return out.toString();
		}
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Adds the data-binding note when the definition carries Bindable metadata. Both callers have
	 * already written startComment's markup into out, so out is never empty here and the note is
	 * always wrapped in a paragraph.
	 */
	private void processBindable(IDocumentableDefinition definition, StringBuilder out)
	{
		if (definition != null)
		{
			IDefinition metaTags = definition;
			if (metaTags != null)
			{
				IMetaTag name = metaTags.getMetaTagByName("Bindable"); //$NON-NLS-1$
				if (name != null)
				{
					// existing content means the note follows a description, so it gets its own paragraph
					boolean hasContent = out.length() > 0;
					if (hasContent)
					{
						out.append("<p>"); //$NON-NLS-1$
					}
					out.append(Messages.getString("DataBindingSource")); //$NON-NLS-1$
					if (hasContent)
					{
						out.append("</p>"); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Same frame as the function builder, without the inherited note or accessor title; the
	 * default-value tag is the only entry specific to variables.
	 */
	private String getASDocVariableText(IComment comment, IDocumentableDefinition definition, Map<String, ICommentTag> tags)
	{
		StringBuilder out = new StringBuilder();
		startComment(out);

		processDeprecatedMessage(definition,out);
		
		String desc = comment.getDescription(new RecursionGuard());
		if (desc != null)
		{
			out.append(desc);
		}

		processBindable(definition, out);
		
		startTags(out);

		out.append(buildASDocSingleTagEntry(tags.get(IASDocConstants.DEFAULT_VALUE), Messages.getString("ASDocCommentBuilder.Default_Value"))); //$NON-NLS-1$
		out.append(processStandardTagSet(comment, tags));
		endComment(out);
		
		return out.toString();
	}

	/**
	 * Event text has no data-binding note; the event-type tag comes before the shared tag set.
	 */
	private String getASDocEventText(IComment comment, IDocumentableDefinition definition, Map<String, ICommentTag> tags)
	{
		StringBuilder out = new StringBuilder();
		startComment(out);

		processDeprecatedMessage(definition,out);
		
		String desc = comment.getDescription(new RecursionGuard());
		if (desc != null)
		{
			out.append(desc);
		}

		startTags(out);

		out.append(buildASDocSingleTagEntry(tags.get(IASDocConstants.EVENT_TYPE), Messages.getString("ASDocCommentBuilder.Event_Type"))); //$NON-NLS-1$

		out.append(processStandardTagSet(comment, tags));
		endComment(out);
		
		return out.toString();
	}

	/**
	 * The type, format and theme entries come from the style definition itself rather than from
	 * comment tags, and are written after the shared tag set.
	 */
	private String getASDocStyleText(IComment comment, IDocumentableDefinition definition, Map<String, ICommentTag> tags)
	{
		StringBuilder out = new StringBuilder();
		startComment(out);

		processDeprecatedMessage(definition,out);
		
		String desc = comment.getDescription(new RecursionGuard());
		if (desc != null)
		{
			out.append(desc);
		}

		startTags(out);
		out.append(processStandardTagSet(comment, tags));

		if (definition instanceof IStyleDefinition)
		{
			String type = ((IStyleDefinition)definition).getTypeAsDisplayString();
			if (type != null && type.length() > 0)
			{
				out.append(buildASDocSingleTagEntry(type, Messages.getString("ASDocCommentBuilder.type"))); //$NON-NLS-1$
			}
			String format = ((IStyleDefinition)definition).getFormat();
			if (format != null && format.length() > 0)
			{
				out.append(buildASDocSingleTagEntry(format, Messages.getString("ASDocCommentBuilder.format"))); //$NON-NLS-1$
			}
			
			// Themes are joined with bare commas, so themes a and b display as "a,b"; a null theme
			// array skips the entry.
			String value =  ((IStyleDefinition)definition).getThemes() != null ? String.join(",", ((IStyleDefinition)definition).getThemes()) : null; //$NON-NLS-1$
			if (value != null && value.length() > 0)
			{
				out.append(buildASDocSingleTagEntry(value, Messages.getString("ASDocCommentBuilder.theme"))); //$NON-NLS-1$
			}
			
		}
		endComment(out);
		return out.toString();
	}
	
	/**
	 * The trigger event comes from the effect definition and is listed after the shared tag set.
	 */
	private String getASDocEffectText(IComment comment, IDocumentableDefinition definition, Map<String, ICommentTag> tags)
	{
		StringBuilder out = new StringBuilder();
		startComment(out);

		processDeprecatedMessage(definition,out);
		
		String desc = comment.getDescription(new RecursionGuard());
		if (desc != null)
		{
			out.append(desc);
		}

		startTags(out);
		out.append(processStandardTagSet(comment, tags));

		if (definition instanceof IEffectDefinition)
		{
			String event = ((IEffectDefinition)definition).getEvent();
			if (event != null && event.length() > 0)
			{
				out.append(buildASDocSingleTagEntry(event, Messages.getString("ASDocCommentBuilder.triggerEvent"))); //$NON-NLS-1$
			}
		}
		endComment(out);
		return out.toString();
	}

	/**
	 * Fallback for definitions of any other kind: inherited note, description and the shared tags,
	 * with no deprecation check.
	 */
	private String getASDocStandardText(IDefinitionComment comment, Map<String, ICommentTag> tags)
	{
		StringBuilder out = new StringBuilder();
		startComment(out);
		if (comment.isInherited())
		{
			out.append(Messages.getString("ASDocCommentBuilder.inherited")); //$NON-NLS-1$
			out.append(" ");
		}
		String desc = comment.getDescription(new RecursionGuard());
		if (desc != null)
		{
			out.append(desc);
		}
		startTags(out);
		out.append(processStandardTagSet(comment, tags));
		endComment(out);
		return out.toString();
	}

	/**
	 * Writes only the first matching metadata comment's description in a one-cell table and
	 * returns true, which tells getASDocClassText to skip building the same notice from raw
	 * metadata.
	 */
	private boolean getDescriptionTable(ITypeComment comment, String name, StringBuilder out)
	{
		IMetaTagComment[] tagComment = comment.getMetaTagComment(name);
		if (tagComment.length > 0)
		{
			String description = tagComment[0].getDescription(new RecursionGuard());
			out.append("<table><tr><td>"); //$NON-NLS-1$
			out.append(description);
			out.append("</td></tr></table>"); //$NON-NLS-1$
			out.append("<br/>"); //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	/**
	 * Class text puts discouraged and alternative notices before the description, then adds the
	 * default property and a sorted skin-state table before the shared tags.
	 */
	private String getASDocClassText(IDefinitionComment comment, IDocumentableDefinition definition, Map<String, ICommentTag> tags)
	{
		StringBuilder out = new StringBuilder();
		startComment(out);

		processDeprecatedMessage(definition,out);

		if (definition instanceof IClassDefinition)
		{
			boolean altAdded = false;
			boolean discouragedAdded = false;
			if (comment instanceof ITypeComment)
			{
				ITypeComment itc = (ITypeComment)comment;
				// Both calls write into out at once, so a discouraged notice from the comment
				// always precedes an alternative notice.
				discouragedAdded = getDescriptionTable(itc, "DiscouragedForProfile", out); //$NON-NLS-1$
				
				altAdded = getDescriptionTable(itc, "Alternative", out); //$NON-NLS-1$
			}
			
			IDefinition metaTags = definition;
			String value = null;
			if (metaTags != null)
			{
				// Without a documented discouraged notice, one is built from metadata, but only
				// when the active project in the first workbench window has the multiplatform
				// nature.
				if (!discouragedAdded)
				{
					boolean isMobile = false;
					
					IWorkbenchWindow[] workbenchWindows = EditorCore.getDefault().getWorkbench().getWorkbenchWindows();  
					if (workbenchWindows.length > 0) {  
						IProject project = EditorUtility.getActiveProject(workbenchWindows[0].getActivePage());  
						if (project != null)
						{  
							try
							{
								isMobile = project.hasNature("com.adobe.flexide.project.multiplatform.multiplatformnature"); //$NON-NLS-1$  
							}
							catch (CoreException e)
							{
							} 
						}
					}
					if (isMobile)
					{
						IMetaTag[] tagByName = metaTags.getMetaTagsByName("DiscouragedForProfile"); //$NON-NLS-1$
						if (tagByName != null && tagByName.length > 0)
						{
							String profile = null;
							boolean profileMatch = false;
							StringBuilder profiles = new StringBuilder();
							for (int i = 0; i < tagByName.length; i++)
							{
								IMetaTag metaTag = tagByName[i];
								if (metaTag != null)
								{
									
									// The profile comes from the single attribute, or from the
									// profile attribute when single is missing or empty.
									profile = metaTag.getAttributeValue("single"); //$NON-NLS-1$
									if (profile == null || profile.length() == 0)
									{
										profile = metaTag.getAttributeValue("profile"); //$NON-NLS-1$
									}
									if (profile != null)
									{
										// Matching ignores case and surrounding spaces; every
										// non-null profile is still collected, so profiles web and
										// mobileDevice list as "web, mobileDevice".
										if (profile.trim().equalsIgnoreCase("mobileDevice") || profile.trim().equalsIgnoreCase("extendedMobileDevice")) //$NON-NLS-1$ //$NON-NLS-2$
										{
											profileMatch = true;
										}
	
										if (profiles.length() > 0)
										{
											profiles.append(", "); //$NON-NLS-1$
										}
										profiles.append(profile);
									}
								}
							}
							
							// The notice needs at least one mobile profile but names all collected
							// profiles along with the class's base name.
							if (profileMatch)
							{
								out.append("<table><tr><td>"); //$NON-NLS-1$
								out.append(Messages.format("ASDocCommentBuilder.discouragedMessage", new Object[] {definition.getBaseName(), profiles.toString()})); //$NON-NLS-1$
								out.append("</td></tr></table>"); //$NON-NLS-1$
								out.append("<br/>"); //$NON-NLS-1$
							}
						}
					}
				}

				// Each Alternative metadata tag that has both replacement and since attributes
				// adds its own one-cell table.
				if (!altAdded)
				{
					IMetaTag[] tagByName = metaTags.getMetaTagsByName("Alternative"); //$NON-NLS-1$
					if (tagByName != null)
					{
						for (int i = 0; i < tagByName.length; i++)
						{
							value = tagByName[i].getAttributeValue("replacement"); //$NON-NLS-1$
							String since = tagByName[i].getAttributeValue("since"); //$NON-NLS-1$
							if (value != null && since != null)
							{
								// An empty replacement becomes "none", which selects the
								// no-alternative message naming the class instead of a link.
								if (value.length() == 0)
								{
									value = "none"; //$NON-NLS-1$
								}
								// The replacement name is appended to the ASDoc URI to form the
								// link target, and the same name is used as the link text.
								out.append("<table><tr><td>"); //$NON-NLS-1$
								StringBuilder valueLink = new StringBuilder();
								valueLink.append("<a href=\""); //$NON-NLS-1$
								valueLink.append(IASDocConstants.ASDOC_URI);
								valueLink.append(value);
								valueLink.append("\">"); //$NON-NLS-1$
								valueLink.append(value);
								valueLink.append("</a>"); //$NON-NLS-1$
								
								if (value.compareTo("none") == 0) //$NON-NLS-1$
								{
									out.append(Messages.format("ASDocCommentBuilder.noAlternateMessage", new Object[] {since, definition.getBaseName()})); //$NON-NLS-1$
								}
								else
								{
									out.append(Messages.format("ASDocCommentBuilder.alternateMessage", new Object[] {since, valueLink.toString()})); //$NON-NLS-1$
								}
		
								out.append("</td></tr></table>"); //$NON-NLS-1$
								out.append("<br/>"); //$NON-NLS-1$
							}
						}
					}
				}
			}
		}

		if (comment.isInherited())
		{
			out.append(Messages.getString("ASDocCommentBuilder.inherited")); //$NON-NLS-1$
			out.append(" ");
		}
		String desc = comment.getDescription(new RecursionGuard());
		if (desc != null)
		{
			out.append(desc);
		}

		if (definition instanceof IClassDefinition) {
			IDefinition metaTags = definition;
			
			if (metaTags != null)
			{
				IMetaTag name = metaTags.getMetaTagByName("DefaultProperty"); //$NON-NLS-1$
				if (name != null)
				{
					String value = name.getAttributeValue("single"); //$NON-NLS-1$
					if (value != null)
					{
						// out already holds at least startComment's markup, so the line break is
						// always written before the default-property line.
						if (out.length() > 0)
						{
							out.append("<br/>"); //$NON-NLS-1$
						}
						out.append(Messages.getString("ASDocCommentBuilder.DefaultProp")); //$NON-NLS-1$
						out.append(": "); //$NON-NLS-1$
						out.append(value);
					}
				}
			}
		}

		if (comment instanceof ITypeComment) {
			IMetaTagComment[] tagComment = ((ITypeComment)comment).getMetaTagComment("SkinState"); //$NON-NLS-1$
			if (tagComment.length > 0)
			{
				// Sorts skin states by the value of their name tag; entries lacking a name tag or
				// value sort after those that have one, and ties keep a result of zero.
				Arrays.sort(tagComment, new Comparator<IMetaTagComment>() {

					public int compare(IMetaTagComment o1, IMetaTagComment o2)
					{
						ICommentTag leftTag = o1.getTagByName(NAME);
						ICommentTag rightTag = o2.getTagByName(NAME);
						if (rightTag == null && leftTag == null)
						{
							return 0;
						}
						else if (rightTag == null)
						{
							return -1;
						}
						else if (leftTag == null)
						{
							return 1;
						}
						ITagValue leftValue = leftTag.getValue();
						ITagValue rightValue = rightTag.getValue();
						if (leftValue == null && rightValue == null)
						{
							return 0;
						}
						else if (rightValue == null)
						{
							return -1;
						}
						else if (leftValue == null)
						{
							return 1;
						}
						return leftValue.getValue().compareTo(rightValue.getValue());
					}
				});
				
				// The table has three columns: the state name in strong, the description, and the
				// owner tag value; a missing name or owner leaves its cell empty.
				out.append("<br/>"); //$NON-NLS-1$
				out.append("<br/>"); //$NON-NLS-1$
				out.append("<span style=\"font-weight: bold\">"); //$NON-NLS-1$
				out.append(Messages.getString("ASDocCommentBuilder.SkinStatesTitle")); //$NON-NLS-1$
				out.append("</span>"); //$NON-NLS-1$
				out.append("<table>"); //$NON-NLS-1$
				out.append("<tr>"); //$NON-NLS-1$
				out.append("<th>"); //$NON-NLS-1$
				out.append(Messages.getString("ASDocCommentBuilder.SkinStatesName")); //$NON-NLS-1$
				out.append("</th>"); //$NON-NLS-1$
				out.append("<th>"); //$NON-NLS-1$
				out.append(Messages.getString("ASDocCommentBuilder.SkinStatesDescription")); //$NON-NLS-1$
				out.append("</th>"); //$NON-NLS-1$
				out.append("<th>"); //$NON-NLS-1$
				out.append(Messages.getString("ASDocCommentBuilder.SkinStatesDefineBy")); //$NON-NLS-1$
				out.append("</th>"); //$NON-NLS-1$
				out.append("</tr>"); //$NON-NLS-1$
				for (int i = 0; i < tagComment.length; i++)
				{
					out.append("<tr>"); //$NON-NLS-1$
					out.append("<td>"); //$NON-NLS-1$
					ICommentTag tagByName = tagComment[i].getTagByName(NAME);
					if (tagByName != null && tagByName.getValue() != null)
					{
						out.append("<strong>"); //$NON-NLS-1$
						out.append(tagByName.getValue().getValue());
						out.append("</strong>"); //$NON-NLS-1$
					}
					out.append("</td>"); //$NON-NLS-1$
					out.append("<td>"); //$NON-NLS-1$
					// The description is appended without a null check, unlike the main
					// description above.
					out.append(tagComment[i].getDescription(new RecursionGuard()));
					out.append("</td>"); //$NON-NLS-1$
					out.append("<td>"); //$NON-NLS-1$
					tagByName = tagComment[i].getTagByName(OWNER);
					if (tagByName != null && tagByName.getValue() != null)
					{
						out.append(tagByName.getValue().getValue());
					}
					
					out.append("</td>"); //$NON-NLS-1$
					out.append("</tr>"); //$NON-NLS-1$
				}
				out.append("</table>"); //$NON-NLS-1$
				out.append("<br/>"); //$NON-NLS-1$
			}
		}
		
		startTags(out);
		out.append(processStandardTagSet(comment, tags));
		endComment(out);
		return out.toString();
	}
	
	/**
	 * Writes a bold heading and one dd per value; labeled values show the label in bold followed
	 * by the value, and other values are bold throughout. A tag with no values produces nothing.
	 */
	private String buildBoldedEntry(String title, ICommentTag name)
	{
		StringBuilder out = new StringBuilder();
		if (name != null && name.getValues().length > 0)
		{
			out.append("<dt>"); //$NON-NLS-1$
			out.append(SPAN_BOLD); 
			out.append(title);
			out.append("</span>"); //$NON-NLS-1$
			out.append("</dt>"); //$NON-NLS-1$

			ITagValue[] values = name.getValues();
			for (int i = 0; i < values.length; i++)
			{
				out.append("<dd>"); //$NON-NLS-1$
				if (values[i] instanceof ILabeledTagValue)
				{
					out.append(SPAN_BOLD); 
					out.append(((ILabeledTagValue) values[i]).getLabel());
					out.append("</span>"); //$NON-NLS-1$
					out.append(" "); //$NON-NLS-1$
					out.append(((ILabeledTagValue) values[i]).getValue());
				} else {
					out.append(SPAN_BOLD); 
					out.append(values[i].getValue());
					out.append("</span>"); //$NON-NLS-1$
				}

				out.append("</dd>"); //$NON-NLS-1$
			}
		}
		return out.toString();
	}
	
	/**
	 * Parameters use the bolded layout, so each parameter name stands out from its text.
	 */
	private String buildParamEntry(ICommentTag name)
	{
		return buildBoldedEntry(Messages.getString("ASDocCommentBuilder.Parameters"), name); //$NON-NLS-1$
	}

	/**
	 * Throws entries show the link target as well as any value text.
	 */
	private String buildThrowsEntry(ICommentTag name)
	{
		return buildLinkEntry(Messages.getString("ASDocCommentBuilder.Throws"),name,true); //$NON-NLS-1$
	}
	
	/**
	 * Writes a bold heading followed by one dd per value, turning values with a link into anchors
	 * under the ASDoc URI.
	 */
	private String buildLinkEntry(String tagName, ICommentTag name, boolean urlIsShown)
	{
		StringBuilder out = new StringBuilder();
		if (name != null && name.getValues().length > 0)
		{
			out.append("<dt>"); //$NON-NLS-1$
			out.append(SPAN_BOLD); 
			out.append(tagName);
			out.append("</span>"); //$NON-NLS-1$

			out.append("<dd>"); //$NON-NLS-1$
			out.append("<dt>"); //$NON-NLS-1$

			ITagValue[] values = name.getValues();
			
			for (int i = 0; i < values.length; i++)
			{
				// The loop stops at the first null value or value with neither text nor a link, so
				// every value after it is dropped as well.
				if (values[i] == null || (!values[i].hasValue() && !(values[i] instanceof ILinkTagValue && ((ILinkTagValue)values[i]).hasLink()))) 
				{
					break;
				}
				out.append("<dd>"); //$NON-NLS-1$
				if (values[i] instanceof ILinkTagValue && ((ILinkTagValue)values[i]).hasLink()) 
				{
					// one with a link
					out.append("<a href=\""); //$NON-NLS-1$
					out.append(IASDocConstants.ASDOC_URI);
					out.append(((ILinkTagValue)values[i]).getLink());
					out.append("\">"); //$NON-NLS-1$
					if (values[i].hasValue())
					{
						// With link Foo and value bar, throws entries show anchor text Foo then "
						// - bar", while see-also entries show anchor text " bar".
						if (urlIsShown)
						{
							out.append(((ILinkTagValue)values[i]).getLink()); //In that case show the link + the value if it exists
							out.append("</a>"); //$NON-NLS-1$
							out.append(" - "); //$NON-NLS-1$
							out.append(values[i].getValue());
						} else {
							out.append(" ");//$NON-NLS-1$
							out.append(values[i].getValue()); //In that case show the value
							out.append("</a>"); //$NON-NLS-1$
						}
					} else {
						out.append(((ILinkTagValue)values[i]).getLink()); //In that case show the link only
						out.append("</a>"); //$NON-NLS-1$
					}
				}
				else
				{
					// plain one
					out.append(values[i].getValue());
				}
				out.append("</dd>"); //$NON-NLS-1$
			}
			out.append("</dt>"); //$NON-NLS-1$
			out.append("</dd>"); //$NON-NLS-1$
			out.append("</dt>"); //$NON-NLS-1$
		}
		return out.toString();
	}

	/**
	 * Only the first value is checked before writing, then all values are joined with commas in
	 * one dd; values 3.0 and 4.0 give "3.0, 4.0".
	 */
	private String buildASDocMultiTagEntry(ICommentTag tag, String displayName)
	{
		StringBuilder out = new StringBuilder();
		if (tag != null && tag.getValues().length > 0 && tag.getValues()[0] != null && tag.getValues()[0].hasValue())
		{
			out.append("<dt>"); //$NON-NLS-1$
			out.append(SPAN_BOLD); 
			out.append(displayName);
			out.append("</span>"); //$NON-NLS-1$
			out.append("</dt>"); //$NON-NLS-1$

			if (tag.getValues()[0] != null)
			{
				out.append("<dd>"); //$NON-NLS-1$
				for (int i = 0; i < tag.getValues().length; i++)
				{
					out.append(tag.getValues()[i].getValue());
					if (i+1 < tag.getValues().length)
					{
						out.append(", "); //$NON-NLS-1$
					}
				}
				out.append("</dd>"); //$NON-NLS-1$
			}
		}
		return out.toString();
	}

	/**
	 * Only the first value is shown, even when the tag holds several; a missing tag, null first
	 * value or empty first value gives an empty string.
	 */
	private String buildASDocSingleTagEntry(ICommentTag tag, String displayName)
	{
		StringBuilder out = new StringBuilder();
		if (tag != null && tag.getValues().length > 0 && tag.getValues()[0] != null && tag.getValues()[0].hasValue())
		{
			out.append("<dt>"); //$NON-NLS-1$
			out.append(SPAN_BOLD); 
			out.append(displayName);
			out.append("</span>"); //$NON-NLS-1$
			out.append("</dt>"); //$NON-NLS-1$

			if (tag.getValues()[0] != null)
			{
				out.append("<dd>"); //$NON-NLS-1$
				out.append(tag.getValues()[0].getValue());
				out.append("</dd>"); //$NON-NLS-1$
			}
		}
		return out.toString();
	}
	
	/**
	 * The heading is written even when value is null or blank, and only the dd is skipped; the
	 * style and effect callers check for a non-empty value before calling.
	 */
	private String buildASDocSingleTagEntry(String value, String displayName)
	{
		StringBuilder out = new StringBuilder();
		out.append("<dt>"); //$NON-NLS-1$
		out.append(SPAN_BOLD); 
		out.append(displayName);
		out.append("</span>"); //$NON-NLS-1$
		out.append("</dt>"); //$NON-NLS-1$
		
		if (value != null && value.trim().length() > 0)
		{
			out.append("<dd>"); //$NON-NLS-1$
			out.append(value);
			out.append("</dd>"); //$NON-NLS-1$
		}
		return out.toString();
	}
}
