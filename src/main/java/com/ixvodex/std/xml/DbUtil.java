package com.ixvodex.std.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DbUtil
{
	public static DbNode loadDocument (String fileName, String docType)
	{
		return loadDocument (new File(fileName), docType);
	}
	public static DbNode loadDocument (File file, String docType)
	{
		DocumentBuilder builder;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document doc = null;

		try {
	// external entities are not resolved
	//
			factory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware (false);
			builder = factory.newDocumentBuilder();
			addErrorHandler (builder);
			// Recoverable errors are thrown by the handler and end up in the SAXException catch
			// below.
			doc = builder.parse (file);
			// Returns null when no top-level element matches docType, so a wrong type looks the
			// same as a failed parse.
			return getRoot (doc,docType);
		}
		catch (SAXException e)
		{
			Throwable ex = e;
			// A wrapped exception's message is printed in place of the wrapper's.
			if (e.getException() != null)
				ex = e.getException();
			System.out.println (ex.getMessage());
		}
		catch (ParserConfigurationException e)
		{
			System.out.println (e.getMessage());
		}
		catch (IOException e)
		{
			System.out.println (e.getMessage());
		}
		return null;
	}

/**
 * Creates a new document and returns the wrapper object.  The document
 * attributes need to be completed for compliance to the instrument
 * requirements.
 * @param name The root document name
 */
	public static DbNode newDocument (String name)
	{
		Element root;
		Document doc;
		DocumentBuilder builder;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try	{
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			root = doc.createElement(name);
			doc.appendChild(root);
			// This wrapper holds the Document, so it and children made through createChild can be
			// edited.
			return new DbNode (doc,root);
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		return null;
	}

/**
 * Saves the XML document held by the DbNode object in the specified file
 * @param node     The DbNode object with the XML document
 * @param fileName File name to use for the file
 * @return true unless an error occurred trying to create the file
 */
	public static boolean saveDocument (DbNode node, String fileName)
	{
		return saveDocument (node, new File(fileName));
	}

/**
 * Saves the XML document held by the DbNode object in the specified file
 * @param node     The DbNode object with the XML document
 * @param file     File for the output document
 * @return true unless an error occurred trying to create the file
 */
	public static boolean saveDocument (DbNode node, File file)
	{
		// Wrappers from loadDocument hold no Document, so they always give false here.
		if (node.getDocument() == null)
			return false;

		try (FileOutputStream stream = new FileOutputStream (file)) {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();

			transformer.setOutputProperty (OutputKeys.METHOD, "xml");
			transformer.setOutputProperty (OutputKeys.INDENT, "yes");
			transformer.transform (new DOMSource(node.getDocument()), new StreamResult(stream));
			return true;
		} catch (TransformerConfigurationException e) {
			System.out.println ("\n** Transformer Factory error");
            System.out.println ("   " + e.getMessage() );
		} catch (TransformerException e) {
			System.out.println ("\n** Transformation error");
            System.out.println ("   " + e.getMessage());
		} catch (IOException e) {
			System.out.println (e.getMessage());
		}
		return false;
	}

/**
 * Adds default schema attributes.  The namespace attribute uses the "ipo"
 * prefix when the node name has it.
 * @param node    The Dbnode object
 * @param docType The document type
 */
	public static void addSchemaAttrs (DbNode node, String docType)
	{
		addSchemaAttrs (node, docType, false);
	}

/**
 * Adds default schema attributes.  The namespace attribute uses the "ipo"
 * prefix when the node name has it.
 * @param node         The Dbnode object
 * @param docType      The document type
 * @param updateVerify If true, an initial lastUpdate value is added
 */
	public static void addSchemaAttrs (DbNode node,
									   String docType,
									   boolean updateVerify)
	{
		// The namespace declaration must use the same prefix as the root name or the prefixed
		// elements are unbound.
		if (node.getName().startsWith("ipo:"))
			node.addAttr ("xmlns:ipo","http://www.instrument-vendor.example/schema");
		else
			node.addAttr ("xmlns","http://www.instrument-vendor.example/schema");
		node.addAttr ("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");
		if (updateVerify)
			node.addAttr ("lastUpdate","123456");
	}

//----------------------------------------------------
// Internals
//
	private static void addErrorHandler (DocumentBuilder builder)
	throws SAXParseException
	{
		builder.setErrorHandler (new ErrorHandler()
		{
			public void warning (SAXParseException e) throws SAXException
			{
				System.out.println ("** Warning, line " + e.getLineNumber() + ", uri " + e.getSystemId());
				System.out.println ("   " + e.getMessage());
			}
			public void error (SAXParseException e)	throws SAXException
			{
				throw e;
			}
			public void fatalError (SAXParseException e) throws SAXException
			{
			}
		}
		);
	}

	private static DbNode getRoot (Document doc, String docType)
	{
		NodeList children = doc.getChildNodes();
		int count = children.getLength();

		for (int i=0; i<count; i++)
		{
			Node node = children.item(i);

			// Comments and processing instructions at document level are skipped.
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				String name = node.getNodeName();

				// The document type matches the root name without regard to case, and any prefix
				// must be included.
				if (name.equalsIgnoreCase(docType))
				{
					// The wrapper is made without the Document, so a loaded document cannot be
					// edited or saved through it.
					return new DbNode (node);
				}
			}
		}
		return null;
	}
}
