/*
 * Checks QDUtil's resource loading, its digit test and its hex padding. The @After hook resets the
 * static resource root so that a root set by one test does not carry over into another.
 */
package com.ixvodex.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.ImageIcon;

import org.junit.After;
import org.junit.Test;

public class QDUtilTest
{
	@After public void resetResourceRoot()
	{
		QDUtil.setRootResourceClass(null, "");
	}

	@Test public void loadIconResolvesUnderTheRootClassAndPath()
	{
		QDUtil.setRootResourceClass(QDUtilTest.class, "com/ixvodex/std/");
		ImageIcon icon = QDUtil.loadIcon("icon.gif");
		// The test resource icon.gif is expected to be 3 by 2 pixels.
		assertEquals(3, icon.getIconWidth());
		assertEquals(2, icon.getIconHeight());

		// Only the path changes and the root class is kept, so "std/icon.gif" resolves to the same
		// file.
		QDUtil.setRootResourcePath("com/ixvodex/");
		assertEquals(3, QDUtil.loadIcon("std/icon.gif").getIconWidth());
	}

	@Test public void createAppletImageIconLoadsOrGivesNull()
	{
		assertEquals(3, QDUtil.createAppletImageIcon("/com/ixvodex/std/icon.gif").getIconWidth());
		assertEquals(2, QDUtil.createAppletImageIcon("icon.gif", QDUtilTest.class).getIconHeight());
		assertNull(QDUtil.createAppletImageIcon("/com/ixvodex/std/missing.gif"));
		assertNull(QDUtil.createAppletImageIcon("missing.gif", QDUtilTest.class));
	}

	@Test public void isDigitsAcceptsOnlyDigits()
	{
		assertTrue(QDUtil.isDigits("0123456789"));
		assertFalse(QDUtil.isDigits("12a"));
		assertFalse(QDUtil.isDigits("-1"));
	}

	@Test public void fillHexPadsOrCutsToTheWidth()
	{
		assertEquals("000a", QDUtil.fillHex(10, 4));
		// 0x12345 in hex is "12345"; at width 4 the leading digit is cut, leaving the low four
		// digits "2345".
		assertEquals("2345", QDUtil.fillHex(0x12345, 4));
		// -1 prints as eight f digits, its two's-complement form.
		assertEquals("ffffffff", QDUtil.fillHex(-1, 8));
	}
}
