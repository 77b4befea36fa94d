/*
 * Builds and checks Flex web-tier entries for a servlet deployment descriptor (web.xml).
 * existsServlet and existsNode search a parsed DOM for an element with a child whose text matches
 * a value, ignoring case. The get* methods use those checks to return a ready-to-insert XML
 * snippet only when the entry is absent, and null otherwise. insertContent then splices such a
 * snippet into the descriptor text at a position chosen from the standard element order in nodes.
 * Every snippet begins with eol, so it starts on a fresh line after the tag it follows.
 */
package com.adobe.flexbuilder.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebXmlHelper 
{

	/**
	 * The five names getServletNode has snippets for, in the order their declarations are listed.
	 */
	public static String[] flexWebTierServletNames = { "MessageBrokerServlet", "FlexMxmlServlet", "FlexSwfServlet", "FlexForbiddenServlet", "FlexInternalServlet" };
	public static String flexMessBrokerServlet = new String( "MessageBrokerServlet" );
	public static String flexMxmlServlet = new String( "FlexMxmlServlet" );
	/**
	 * Platform line separator used both inside snippets and between an insertion point and the
	 * inserted content.
	 */
	private static String eol = System.getProperty( "line.separator" );

	
	// returns the text node of the servlet-name element matching the given name, or null


	public static Node existsServlet( Document webXml, String serlvetName )
	{
		// Elements are visited in document order, so with duplicate servlet-name values the first
		// one wins; only direct servlet-name children of each servlet are inspected.
		NodeList nodeListServlet = webXml.getElementsByTagName( "servlet" );
		
		for ( int i = 0; i < nodeListServlet.getLength(); i++ )
		{
			Node nodeServlet = nodeListServlet.item( i );
			
			NodeList nodeListServletName = nodeServlet.getChildNodes();
			for ( int k = 0; k < nodeListServletName.getLength(); k++ )
			{
				Node nodeServletName = nodeListServletName.item( k );
				if ( nodeServletName != null && nodeServletName.getNodeName().equalsIgnoreCase( "servlet-name" ) )
				{
					NodeList nodeListText = nodeServletName.getChildNodes();
					for ( int j = 0; j < nodeListText.getLength(); j++ )
					{
						Node curNode = nodeListText.item( j );
						// Only plain text children are compared, and against the whole value, so a
						// name held in a CDATA section or padded with whitespace does not match.
						if ( curNode.getNodeType() == Node.TEXT_NODE )
						{
							if ( curNode.getNodeValue() != null && curNode.getNodeValue().equalsIgnoreCase( serlvetName ) )
								return curNode;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null when a listener whose listener-class is flex.messaging.HttpFlexSession already
	 * exists, ignoring case; otherwise returns the listener block to insert.
	 */
	public static String getListenerNode( Document webXml )
	{
		boolean exists = WebXmlHelper.existsNode( webXml, "listener", "listener-class", "flex.messaging.HttpFlexSession" );
		if ( ! exists )
			return new StringBuilder(
							eol +
							"	<!-- Http Flex Session attribute and binding listener support -->" + eol + 
							"	<listener>" + eol +
							"		<listener-class>flex.messaging.HttpFlexSession</listener-class>" + eol + 
							"	</listener>" ).toString();
		else
			return null;
	}
	
	
	/**
	 * Same pattern as getListenerNode, keyed on a taglib whose taglib-uri is FlexTagLib.
	 */
	public static String getTaglibNode( Document webXml )
	{
		boolean exists = WebXmlHelper.existsNode( webXml, "taglib", "taglib-uri", "FlexTagLib" );
		if ( ! exists )
			return new StringBuilder(
							eol + 
							"	<taglib>" + eol +
							"		<taglib-uri>FlexTagLib</taglib-uri>" + eol + 
							"		<taglib-location>/WEB-INF/lib/flex-bootstrap-jsp.jar</taglib-location>" + eol + 
							"	</taglib>" ).toString();
		else
			return null; 
	}
	
	/**
	 * Same pattern, keyed on a context-param whose param-name is flex.class.path.
	 */
	public static String getContextParam( Document webXml )
	{
		boolean exists = WebXmlHelper.existsNode( webXml, "context-param", "param-name", "flex.class.path" );
		if ( ! exists )
			return new StringBuilder(
					eol + 
					"	<context-param>" + eol +
					"		<param-name>flex.class.path</param-name>" + eol + 
					"		<param-value>/WEB-INF/flex/hotfixes,/WEB-INF/flex/jars</param-value>" + eol + 
					"	</context-param>" ).toString();
		else
			return null;
	}
	
	/**
	 * Returns {servlet declaration, servlet-mapping} for an exact, case-sensitive name match, or
	 * null for any other name; a null name throws NullPointerException from equals.
	 */
	public static String[] getServletNode( String servletName )
	{
		String [] rv = new String[2];
		if ( servletName.equals( "MessageBrokerServlet" ) )
		{
			rv[0] = new StringBuilder(
				eol + 
				"	<!-- MessageBroker Servlet -->" + eol +
				"	<servlet>" + eol +
				"		<servlet-name>MessageBrokerServlet</servlet-name>" + eol +
				"		<servlet-class>flex.messaging.MessageBrokerServlet</servlet-class>" + eol +
				"		<init-param>" + eol +
				"			<param-name>services.configuration.file</param-name>" + eol +
				"			<param-value>/WEB-INF/flex/services-config.xml</param-value>" + eol +
				"		</init-param>" + eol +
				"		<init-param>" + eol +
				"			<param-name>flex.write.path</param-name>" + eol +
				"			<param-value>/WEB-INF/flex</param-value>" + eol +
				"		</init-param>" + eol +
				"		<load-on-startup>1</load-on-startup>" + eol +
				"	</servlet>" ).toString();
	
			rv[1] = new StringBuilder(
				eol +
				"	<servlet-mapping>" + eol +
				"		<servlet-name>MessageBrokerServlet</servlet-name>" + eol +
				"		<url-pattern>/messagebroker/*</url-pattern>" + eol +
				"	</servlet-mapping>" ).toString();
			
			return rv;
		}
		else if ( servletName.equals( "FlexMxmlServlet" ) )
		{
			rv[0] = new StringBuilder(
					eol + 
					"	<servlet>" + eol +
					"		<servlet-name>FlexMxmlServlet</servlet-name>" + eol +
					"		<servlet-class>flex.bootstrap.BootstrapServlet</servlet-class>" + eol +
					"		<init-param>" + eol +
					"			<param-name>servlet.class</param-name>" + eol +
					"			<param-value>flex2.server.j2ee.MxmlServlet</param-value>" + eol +
					"		</init-param>" + eol + 
					"		<init-param>" + eol +
					"			<param-name>webtier.configuration.file</param-name>" + eol +
					"			<param-value>/WEB-INF/flex/flex-webtier-config.xml</param-value>" + eol +
					"		</init-param>" + eol +
					"		<load-on-startup>1</load-on-startup>" + eol +
					"	</servlet>" ).toString();
			
			rv[1] = new StringBuilder(
				eol +
				"	<servlet-mapping>" + eol +
				"		<servlet-name>FlexMxmlServlet</servlet-name>" + eol +
				"		 <url-pattern>*.mxml</url-pattern>" + eol +
				"	</servlet-mapping>" ).toString();

			return rv;
		}
		else if ( servletName.equals( "FlexSwfServlet" ) )
		{
			rv[0] = new StringBuilder(
				eol +
				"	<servlet>" + eol +
				"		<servlet-name>FlexSwfServlet</servlet-name>" + eol + 
				"		<servlet-class>flex.bootstrap.BootstrapServlet</servlet-class>" + eol +
				"		<init-param>" + eol + 
				"			<param-name>servlet.class</param-name>" + eol + 
				"			<param-value>flex2.server.j2ee.SwfServlet</param-value>" + eol + 
				"		</init-param>" + eol +
				"		<!-- SwfServlet must be initialized after MxmlServlet -->" + eol + 
				"		<load-on-startup>2</load-on-startup>" + eol + 
				"	</servlet>" ).toString();
			
			rv[1] = new StringBuilder(
				eol +
				"	<servlet-mapping>" + eol + 
				"		<servlet-name>FlexSwfServlet</servlet-name>" + eol + 
				"		<url-pattern>*.swf</url-pattern>" + eol + 
				"	</servlet-mapping>" ).toString();
			
			return rv;
		}
		else if ( servletName.equals( "FlexForbiddenServlet" ) )
		{
			// Unlike the other declarations, this one has no load-on-startup element.
			rv[0] = new StringBuilder(
				eol +
				"	<servlet>" + eol +
				"		<servlet-name>FlexForbiddenServlet</servlet-name>" + eol +
				"		<servlet-class>flex.bootstrap.BootstrapServlet</servlet-class>" + eol +
				"		<init-param>" + eol +
				"			<param-name>servlet.class</param-name>" + eol +
				"			<param-value>flex.server.j2ee.ForbiddenServlet</param-value>" + eol +
				"			</init-param>" + eol +
				"	</servlet>" ).toString();
			
			rv[1] = new StringBuilder(
				eol +
				"	<servlet-mapping>" + eol +
				"		<servlet-name>FlexForbiddenServlet</servlet-name>" + eol +
				"		<url-pattern>*.as</url-pattern>" + eol + 
				"	</servlet-mapping>" ).toString();
			
			return rv;
		}
		else if ( servletName.equals( "FlexInternalServlet" ) )
		{
			rv[0] = new StringBuilder(
				eol +
				"	<servlet>" + eol + 
				"		<servlet-name>FlexInternalServlet</servlet-name>" + eol + 
				"		<servlet-class>flex.bootstrap.BootstrapServlet</servlet-class>" + eol + 
				"		<init-param>" + eol + 
				"			<param-name>servlet.class</param-name>" + eol + 
				"			<param-value>flex.server.j2ee.filemanager.FileManagerServlet</param-value>" + eol + 
				"		</init-param>" + eol + 
				"		<load-on-startup>10</load-on-startup>" + eol + 
				"	</servlet>" ).toString();
			
			rv[1] = new StringBuilder(
				eol +
				"	<servlet-mapping>" + eol +
				 "		<servlet-name>FlexInternalServlet</servlet-name>" + eol +
				"		<url-pattern>/flex-internal/*</url-pattern>" + eol +
				 "	</servlet-mapping>" ).toString();
			return rv;
		}
		// Reached for names outside flexWebTierServletNames, or for names that differ from them
		// only by case.
		return null;
	}
	
	/**
	 * Only the exact value "WebSphere" produces a snippet; every other server name yields null.
	 */
	public static String getResourceRef( Document webXml, String appServerName ) throws CoreException
	{
		if ( appServerName.equals( "WebSphere" ) )
		{
			boolean exists = WebXmlHelper.existsNode( webXml, "resource-ref", "description", "Flex Messaging WorkManager" );
			if ( exists )
				return null;
			
			// The snippet is emitted inside an XML comment, so once inserted it is not an element
			// and existsNode cannot see it. The serialized text is therefore searched for the
			// marker comment, which keeps a second call from adding the block again.
			String xml = XMLUtil.toString(webXml);
			
			// The marker may use any case and any whitespace between its words. The (\s\S)* groups
			// can match zero characters, so find() in effect only locates the marker.
			Pattern p = Pattern.compile( "(\\s\\S)*(<!--\\s*for\\s*WebSphere\\s*deployment,\\s*please\\s*uncomment\\s*-->)(\\s\\S)*", Pattern.CASE_INSENSITIVE );
			Matcher m = p.matcher( xml );
			
			if (!m.find())
			{
				return new StringBuilder( eol +
					"	<!-- for WebSphere deployment, please uncomment -->" + eol + 
					"	<!--" + eol +
					"		<resource-ref>" + eol +
					"		<description>Flex Messaging WorkManager</description>" + eol +
					"		<res-ref-name>wm/MessagingWorkManager</res-ref-name>" + eol +
					"		<res-type>com.ibm.websphere.asynchbeans.WorkManager</res-type>" + eol +
					"		<res-auth>Container</res-auth>" + eol +
					"		<res-sharing-scope>Shareable</res-sharing-scope>" + eol + 
					"	</resource-ref>" + eol +
					"	-->" ).toString();
			}
		}

		return null;
	}
	
	/**
	 * Three levels of match: a null subNode means any element named node is enough. A null
	 * subNodeValue means any child named subNode is enough. Otherwise that child's text must equal
	 * subNodeValue, ignoring case. A null document or node name gives false.
	 */
	public static boolean existsNode( Document webXml, String node, String subNode, String subNodeValue )
	{
		if ( webXml == null || node == null )
			return false;
		
		boolean exists = false;
		NodeList nodeList = webXml.getElementsByTagName( node );
		for ( int i = 0; i < nodeList.getLength(); i++ )
		{
			// The check sits inside the loop, so with no element named node the result is false
			// even when subNode is null.
			if (subNode == null)
				return true;
						
			Node curParentNode = nodeList.item( i );
			
			NodeList nodeListServletName = curParentNode.getChildNodes();
			for ( int k = 0; k < nodeListServletName.getLength(); k++ )
			{
				Node curNode = nodeListServletName.item( k );
				if ( curNode != null && curNode.getNodeName().equalsIgnoreCase( subNode ) )
				{
					if (subNodeValue == null)
						return true;
						
					NodeList nodeListValue = curNode.getChildNodes();
					for ( int j = 0; j < nodeListValue.getLength(); j++ )
					{
						Node curNodeValue = nodeListValue.item( j );
						if ( curNodeValue.getNodeType() == Node.TEXT_NODE )
						{
							if ( curNodeValue.getNodeValue() != null && curNodeValue.getNodeValue().equalsIgnoreCase( subNodeValue ) )
							{
							    exists = true;
							    // This break leaves only the text-node loop; the child loop keeps
							    // running but cannot reset exists, and the check below stops the
							    // outer loop.
							    break;
							}
						}
					}
				}
			}
			if (exists)
				break;
		}
		
		return exists;
	}
	
	/**
	 * Top-level web-app child elements in descriptor order. An entry's index marks where content
	 * of that kind belongs relative to the others.
	 */
	private static final String[] nodes = { "icon", "display-name", "description", "distributable",
		"context-param", "filter", "filter-mapping", "listener", "servlet", "servlet-mapping",
		"session-config","mime-mapping",
		"welcome-file-list","error-page","taglib","resource-env-ref",
		"resource-ref","security-constraint","login-config","security-role",
		"env-entry","ejb-ref","ejb-local-ref" }; 
	
	/**
	 * Returns xml unchanged when node or content is null or empty.
	 */
	public static String insertContent(String xml, String node, String content)
	{
        if(node==null || "".equals(node) || content==null || "".equals(content)) 
        	return xml;
        
        int idx = -1;
        for(int i=0; i<nodes.length; i++)
        {
        	if(nodes[i].equalsIgnoreCase(node)) 
        	{
        		idx = i;
        		break;
        	}
        }
        // An unrecognised element name gets the last index, so every closing tag in the list is a
        // candidate anchor.
        if(idx==-1) idx = nodes.length-1; // last one is 'ejb-local-ref'

        
        // Walks back from the node's own position to earlier element kinds. For node "listener"
        // (index 7) it tries </listener>, then </filter-mapping>, </filter>, and so on down to
        // </icon>, and inserts after the first of these present.
        for (int i = idx; i >= 0; i--)
		{
        	String n = "</" + nodes[i] + ">";
			// Matching ignores case, so </SERVLET> is found. group(2) then holds the tag exactly
			// as written in xml, so the case-sensitive replaceFirst below locates the same text.
			Pattern p = Pattern.compile("(\\s\\S)*(" + n+ ")(\\s\\S)*", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher( xml );
			if (m.find())
			{
				// replaceFirst acts on the first occurrence of that tag. With several servlet
				// elements, content lands after the first </servlet>, not the last.
				xml = xml.replaceFirst(m.group(2), m.group(2) + eol + content);
				return xml;
			}
		}
        
		// Fallback when no listed closing tag exists. This literal matches only a bare <web-app>
		// start tag without attributes; if that is absent too, xml is returned unchanged.
		Pattern p = Pattern.compile("(\\s\\S)*(<web-app>)(\\s\\S)*", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher( xml );
		if (m.find())
		{
			xml = xml.replaceFirst(m.group(2), m.group(2) + eol + content);
		}
		return xml;
	}

}
