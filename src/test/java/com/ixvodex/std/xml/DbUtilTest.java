/*
 * Round-trips a small XML document through DbUtil and DbNode. writeSample builds a root with
 * schema attributes, one channel with typed attributes and child elements, and an empty note, then
 * saves it to a temporary file. The tests read that text back or reload the file. They cover the
 * saved text, typed getters with defaults for absent names, element filtering, rejection of a
 * wrong root name or malformed XML, and a loaded tree ignoring changes and refusing to be saved.
 */
package com.ixvodex.std.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DbUtilTest
{
	private static final String SCHEMA = "http://www.instrument-vendor.example/schema";

	@Rule public TemporaryFolder m_tmp = new TemporaryFolder();

	private File writeSample() throws IOException
	{
		DbNode root = DbUtil.newDocument("ipo:config");
		// The true argument adds lastUpdate; the two-argument form used on the plain document
		// leaves it reading as "".
		DbUtil.addSchemaAttrs(root, "ipo:config", true);
		DbNode channel = root.createChild("ipo:channel");
		channel.addAttr("id", 3L);
		channel.addAttr("enabled", true);
		channel.addElement("ipo:name", "Probe A");
		channel.addElement("ipo:gain", 42);
		channel.addElement("ipo:inverted", true);
		// An empty element that counts as the root's second node.
		root.createChild("ipo:note");

		File file = m_tmp.newFile("config.xml");
		assertTrue(DbUtil.saveDocument(root, file));
		return file;
	}

	@Test public void savedFileHoldsElementsAttributesAndSchema() throws IOException
	{
		String xml = new String(Files.readAllBytes(writeSample().toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.contains("xmlns:ipo=\"" + SCHEMA + "\""));
		assertTrue(xml.contains("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""));
		assertTrue(xml.contains("lastUpdate=\"123456\""));
		assertTrue(xml.contains("id=\"3\""));
		assertTrue(xml.contains("<ipo:name>Probe A</ipo:name>"));

		DbNode plain = DbUtil.newDocument("config");
		DbUtil.addSchemaAttrs(plain, "config");
		// Without a prefix, the schema goes into a default xmlns attribute.
		assertEquals(SCHEMA, plain.getAttr("xmlns"));
		assertEquals("", plain.getAttr("lastUpdate"));
	}

	@Test public void loadedFileReadsBackAsWritten() throws IOException
	{
		// The expected root name is matched regardless of case.
		DbNode root = DbUtil.loadDocument(writeSample(), "IPO:CONFIG");
		assertEquals(2, root.getNodeCount());

		DbNode channel = root.getNode(0);
		assertEquals("ipo:channel", channel.getName());
		assertEquals("3", channel.getAttr("id"));
		assertTrue(channel.getBoolAttr("enabled"));
		// Absent attributes and elements read as "", absent integer elements as 0.
		assertEquals("", channel.getAttr("missing"));
		assertEquals("Probe A", channel.getElement("ipo:name"));
		assertEquals(42, channel.getIntElement("ipo:gain"));
		assertTrue(channel.getBoolElement("ipo:inverted"));
		assertEquals(0, channel.getIntElement("ipo:missing"));
		// Attributes are not nodes, so node 0 is ipo:name and the channel has three nodes, which
		// is why index 3 gives null.
		assertEquals("Probe A", channel.getNode(0).getValue());
		assertEquals(42, channel.getNode("ipo:gain").getIntValue());
		assertTrue(channel.getNode("ipo:inverted").getBoolValue());
		assertNull(channel.getNode(3));

		// The filter limits which child names are visible: the count drops to 1 and the channel
		// can no longer be found by name.
		root.setElementFilter(new String[] { "ipo:note" });
		assertEquals(1, root.getNodeCount());
		assertEquals("ipo:note", root.getNode(0).getName());
		assertNull(root.getNode("ipo:channel"));
	}

	@Test public void wrongTypeOrMalformedFileGivesNull() throws IOException
	{
		assertNull(DbUtil.loadDocument(writeSample(), "ipo:other"));

		File bad = m_tmp.newFile("bad.xml");
		Files.write(bad.toPath(), "<ipo:config><ipo:name>x</ipo:config>".getBytes(StandardCharsets.UTF_8));
		// The unclosed ipo:name makes parsing fail; loading, here from a path string, returns null
		// instead of throwing.
		assertNull(DbUtil.loadDocument(bad.getPath(), "ipo:config"));
	}

	@Test public void loadedWrapperIsReadOnly() throws IOException
	{
		DbNode root = DbUtil.loadDocument(writeSample(), "ipo:config");
		// A loaded tree is read-only: createChild gives null, added elements and attributes are
		// dropped without error, and saving returns false.
		assertNull(root.createChild("ipo:more"));
		root.addElement("ipo:more", "x");
		root.addAttr("more", "x");
		assertEquals(2, root.getNodeCount());
		assertEquals("", root.getAttr("more"));
		assertFalse(DbUtil.saveDocument(root, new File(m_tmp.getRoot(), "copy.xml")));
	}
}
