package com.ixvodex.std.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps a DOM node. Only a wrapper made with its Document can create children or attributes;
 * wrappers from parsed files are read-only.
 */
public class DbNode
{
	private Document m_document = null;
	private Node     m_domNode;
	/**
	 * Null means every element child counts; otherwise only children with these exact names do.
	 */
	private String[] m_elementTypes;

/**
 * Constructs an instance of a DbNode from a parsed DOM tree but without
 * Document ownership.
 */
	public DbNode(Node node)
	{
		m_domNode = node;
		m_elementTypes=null;
	}

/**
 * Constructs an instance of a DbNode from a DOM tree.
 */
	public DbNode(Document document, Node node)
	{
		m_domNode = node;
		m_document = document;
		m_elementTypes=null;
	}

/**
 * Returns the parent XML document
 */
	public Document getDocument ()
	{
		return m_document;
	}

/**
 * Defines the filter for which nodes accessors and counters are affected.
 * The filter is an array of node element names.  If the array
 * is null, no filtering will be imposed.  Filtering is only affected for
 * element node types.
 */
	public void setElementFilter (String[] filter)
	{
		m_elementTypes = filter;
	}

/**
 * Return the XML element/attribute name
 */
	public String getName ()
	{
		return m_domNode.getNodeName();
	}

	/**
 * Returns this element value.  The easiest way to define the nodes is to
 * use TextNode elements for all data fields.
 * @see getBoolValue
 * @see getIntValue
 */
	public String getValue ()
	{
		return m_domNode.getTextContent();
	}

/**
 * Returns an integer element value.  The easiest way to define the nodes is to
 * use TextNode elements for all data fields.
 * @see getValue
 * @see getBoolValue
 */
	public int getIntValue ()
	{
		int val = 0;
		String text = m_domNode.getTextContent();

		// Empty text gives 0; text that is not a number throws NumberFormatException.
		if (text.length() != 0)
			val = Integer.parseInt(text);
		return val;
	}

/**
 * Returns an boolean element value.  The easiest way to define the nodes is to
 * use TextNode elements for all data fields.
 * @see getValue
 * @see getIntValue
 */
	public boolean getBoolValue ()
	{
		String text = m_domNode.getTextContent();
		// Only "true", in any case, gives true; anything else, including empty text, gives false.
		return text.equalsIgnoreCase(Boolean.TRUE.toString());
	}

/**
 * Returns the count of sub-elements, i.e. those DbNodes contained in this one.
 * @see getNode
 */
	public int getNodeCount ()
	{
		int count = 0;

		if (m_domNode == null)
			return 0;

		NodeList list = m_domNode.getChildNodes();

		// Text, comment and other non-element children are skipped, so counts and indexes agree
		// with getNode(int).
		for (int i=0; i<list.getLength(); i++)
		{
			Node node = list.item(i);

	// ONLY return elements with this method
	//
			if (isElement(node))
				++count;
		}
		return count;
	}

/**
 * Returns the indexed sub-node.
 */
	public DbNode getNode (int index)
	{
		int    count = 0;
		NodeList list = m_domNode.getChildNodes();

		for (int i=0; i<list.getLength(); i++)
		{
			Node n = list.item(i);

	// ONLY return elements with this method
	//
			if (isElement(n))
				if (count++ == index)
				{
					// Child wrappers carry no Document and no filter, so they cannot be edited and
					// list every element child.
					return new DbNode (n);
				}
		}
		return null;
	}

/**
 * Returns a DbNode object that represents the sub-node of this node by name.
 * The XML name space prefix must be included for this method call to succeed.
 */
	public DbNode getNode (String name)
	{
		Node node = getDomNode (name);

		return (node != null) ? new DbNode(node) : null;
	}

/**
 * Creates a new node as a child of this one and returns the wrapper object.
 * This method returns null if this node has no owning document, as is the case
 * for nodes obtained from a parsed XML file.
 * @param name Child node name
 */
	public DbNode createChild (String name)
	{
		if (m_document == null)
			return null;
		// This node must be an Element; a root made by DbUtil.newDocument always is.
		Element elem = (Element)m_domNode;
		Element node = m_document.createElement (name);

		elem.appendChild(node);
		return new DbNode (m_document,node);
	}

/**
 * Returns the named attribute value
 * @param name Name of attribute
 * @see addAttr
 */
	public String getAttr (String name)
	{
		// getAttributes() is null for non-element nodes, so this throws if the node is not an
		// Element.
		NamedNodeMap attrs = m_domNode.getAttributes();
		Node attr = attrs.getNamedItem (name);

	// Return an empty string if the attribute is missing
	//
		if (attr == null)
			return "";
		return attr.getNodeValue();
	}

/**
 * Returns the named attribute value as a boolean.
 * @see addAttr
 * @see getAttr
 */
	public boolean getBoolAttr (String name)
	{
		String attr = getAttr (name);
		return attr.equalsIgnoreCase (Boolean.TRUE.toString());
	}

/**
 * Adds an attribute to this node
 * @param name  Attribute name
 * @param value String attribute value
 */
	public void addAttr(String name, String value)
	{
		// Read-only wrappers have no Document, so the attribute is quietly dropped.
		if (m_document == null)
			return;
		((Element)m_domNode).setAttribute (name,value);
	}

/**
 * Adds a boolean attribute to this node
 * @param name  Attribute name
 * @param value Boolean attribute value
 * @see addAttr
 */
	public void addAttr(String name, boolean value)
	{
		addAttr (name, Boolean.toString(value));
	}

/**
 * Adds a long value attribute to this node
 * @param name  Attribute name
 * @param value long attribute value
 * @see addAttr
 */
	public void addAttr(String name, long value)
	{
		addAttr (name, Long.toString(value));
	}

/**
 * Returns the named element value as a boolean.  The named element is a node
 * held by this DbNode instance.
 * @param elemName Element name.  The XML prefix "ipo:" must be used if files are
 * to be compatible with instrument files.
 * @see getElement
 * @see getIntElement
 * @see addElement
 */
	public boolean getBoolElement (String elemName)
	{
		return getElement(elemName).equalsIgnoreCase (Boolean.TRUE.toString());
	}

/**
 * Returns the named element value as an integer.  The named element is a node
 * held by this DbNode instance.
 * @param elemName Element name.  The XML prefix "ipo:" must be used if files are
 * to be compatible with instrument files.
 * @see getElement
 * @see getBoolElement
 * @see addElement
 */
	public int getIntElement (String elemName)
	{
		int num = 0;
		String str = getElement (elemName);

		if (str.length() != 0)
			num = Integer.parseInt (str);
		return num;
	}

/**
 * Returns the named element value as a string.  The named element is a node
 * held by this DbNode instance.
 * @param name Element name.  The XML prefix "ipo:" must be used if files are
 * to be compatible with instrument files.
 * @see getIntElement
 * @see getBoolElement
 * @see addElement
 */
	public String getElement (String name)
	{
		Node child = getDomNode (name);

		// A missing child gives an empty string, so getIntElement returns 0 and getBoolElement
		// returns false.
		return (child != null) ? child.getTextContent () : "";
	}

/**
 * Adds a text sub-element to this DbNode instance.
 * @param key   Sub-element name.  Make sure to use the "ipo:" prefix if instruments are to
 *              understand the file.
 * @param value Element value
 * @see getElement
 * @see getBoolElement
 * @see getIntElement
 */
	public void addElement (String key, String value)
	{
		// Without an owning Document no element can be created, so the value is quietly dropped.
		if (m_document == null)
			return;

		Element node = m_document.createElement (key);

		node.setTextContent (value);
		((Element)m_domNode).appendChild(node);
	}

/**
 * Adds a boolean sub-element to this DbNode instance.
 * @param key   Sub-element name.  Make sure to use the "ipo:" prefix if instruments are to
 *              understand the file.
 * @param value Element value
 * @see getElement
 * @see getBoolElement
 * @see getIntElement
 * @see addElement
 */
	public void addElement (String key, boolean value)
	{
		addElement (key, Boolean.toString(value));
	}

/**
 * Adds an integer sub-element text node to this DbNode instance.
 * @param key   Sub-element name.  Make sure to use the "ipo:" prefix if instruments are to
 *              understand the file.
 * @param value Numeric element value
 * @see getElement
 * @see getBoolElement
 * @see getIntElement
 * @see addElement
 */
	public void addElement (String key, int value)
	{
		addElement (key, Integer.toString(value));
	}

/**
 * Returns the text content of the node, if any.  This method does not make
 * assumptions about the type of node contents.
 */
	public String getText ()
	{
		return m_domNode.getTextContent();
	}

//----------------------------------------------------
// Required methods for filter checks
//
	private boolean isElement (Node node)
	{
		if (node.getNodeType() != Node.ELEMENT_NODE)
			return false;

		// Names are compared exactly, prefix included, so "ipo:x" does not match "x".
		if (m_elementTypes != null)
		{
			for (String element : m_elementTypes)
				if (element.equals (node.getNodeName()))
				return true;
			return false;
		}
		return true;
	}

	private Node getDomNode (String name)
	{
		Node node = null;
		NodeList list = m_domNode.getChildNodes ();

		for (int i=0; i<list.getLength(); i++)
		{
			Node n = list.item(i);

			if (isElement(n))
				if (name.equals (n.getNodeName()))
				{
					node = n;
					break;
				}
		}
		return node;
	}
}
