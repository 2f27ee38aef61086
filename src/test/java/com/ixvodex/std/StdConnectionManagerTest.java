/*
 * Tests StdConnectionManager in its two modes. Given a component inside an applet, it connects to
 * the applet's code-base host; given a plain frame, it asks the user for a host through an input
 * dialog. answer() plays the user from a daemon thread that polls for a showing JDialog, then
 * fills it in and clicks it on the event thread. answer() must therefore be called before the
 * blocking call that opens the dialog. StandIn runs for the whole class.
 */
package com.ixvodex.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * StdConnectionManager in an applet (code-base host) and in a standalone window (asks the user).
 */
public class StdConnectionManagerTest
{
	private static Process s_standIn;

	@BeforeClass public static void startStandIn() throws Exception
	{
		s_standIn = StandIn.start();
	}

	@AfterClass public static void stopStandIn() throws Exception
	{
		StandIn.stop(s_standIn);
	}

	/**
	 * A bare JApplet with a CodeBaseStub is enough for the manager to find the code base from a
	 * component nested inside it.
	 */
	private static JApplet applet( String codeBase ) throws Exception
	{
		JApplet applet = new JApplet();
		applet.setStub(new CodeBaseStub(codeBase));
		return applet;
	}

	/**
	 * Answers the next input dialog as a user would: types the text and presses OK, or presses
	 * Cancel when the text is null.
	 */
	private static void answer( String text )
	{
		Thread user = new Thread(() -> {
			// Polls up to 200 times, 50 ms apart, which is about ten seconds; if no dialog shows,
			// the thread ends quietly.
			for (int tries = 0; tries < 200; tries++)
			{
				for (Window window : Window.getWindows())
				{
					if (window instanceof JDialog && window.isShowing())
					{
						// The field and the button are changed on the event thread, as Swing
						// requires.
						SwingUtilities.invokeLater(() -> {
							List<Component> all = new ArrayList<Component>();
							collect((Container) window, all);
							List<JButton> buttons = new ArrayList<JButton>();
							for (Component c : all)
							{
								if (c instanceof JTextField && text != null)
									((JTextField) c).setText(text);
								if (c instanceof JButton)
									buttons.add((JButton) c);
							}
							// The input dialog shows OK, then Cancel.
							buttons.get(text != null ? 0 : 1).doClick();
						});
						return;
					}
				}
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		});
		// Daemon, so a dialog that never appears does not keep the JVM alive.
		user.setDaemon(true);
		user.start();
	}

	/**
	 * Depth-first walk that adds every descendant, so text fields and buttons nested in inner
	 * panels are found.
	 */
	private static void collect( Container parent, List<Component> all )
	{
		for (Component child : parent.getComponents())
		{
			all.add(child);
			if (child instanceof Container)
				collect((Container) child, all);
		}
	}

	@Test public void appletManagerConnectsToTheCodeBaseHostAndKeepsItsList() throws Exception
	{
		JPanel inside = new JPanel();
		applet("http://localhost/").getContentPane().add(inside);
		StdConnectionManager manager = new StdConnectionManager(inside);

		RemoteInstrument instr = manager.getDefaultInstrument();
		assertTrue(instr.isConnected());
		assertEquals("localhost", instr.getConnection().getName());
		assertSame(instr, manager.getDefaultInstrument());
		assertSame(instr, manager.getAppletInstrument());
		assertSame(instr, manager.getInstrument(0));
		// Lookup by name ignores case, while an index out of range, -1 included, gives null.
		assertSame(instr, manager.getInstrument("LocalHost"));
		assertNull(manager.getInstrument(1));
		assertNull(manager.getInstrument(-1));
		assertNull(manager.getInstrument("elsewhere"));

		RemoteInstrument other = new RemoteInstrument(new SocketConnection("localhost", SocketConnection.CMD_PORT_NUM), null);
		other.connect();
		// addInstrument returns true even for an instrument already listed, yet the count of 2
		// shows that no duplicate is stored.
		assertTrue(manager.addInstrument(instr));
		assertTrue(manager.addInstrument(other));
		assertTrue(manager.addInstrument(other));
		assertEquals(2, manager.getInstrumentCount());
		assertSame(other, manager.getInstrument(1));

		// Removing all instruments also disconnects each one.
		manager.removeAllInstruments();
		assertEquals(0, manager.getInstrumentCount());
		assertFalse(instr.isConnected());
		assertFalse(other.isConnected());
	}

	@Test public void appletManagerGivesNullWhenTheCodeBaseHostFails() throws Exception
	{
		// An unresolvable code-base host gives null rather than an exception.
		StdConnectionManager manager = new StdConnectionManager(applet("http://no-such-host.invalid/"));
		assertNull(manager.getDefaultInstrument());
		assertNull(manager.getAppletInstrument());
	}

	@Test public void standaloneManagerAsksTheUserForTheHost()
	{
		StdConnectionManager manager = new StdConnectionManager(new JFrame());
		// A frame is not an applet, so there is no applet instrument.
		assertNull(manager.getAppletInstrument());

		answer("localhost");
		RemoteInstrument instr = manager.getDefaultInstrument();
		assertTrue(instr.isConnected());
		assertEquals("localhost", instr.getConnection().getName());
		// The instrument is kept after the first call, so this second call opens no dialog; only
		// one answer was set up.
		assertSame(instr, manager.getDefaultInstrument());
		manager.removeAllInstruments();
	}

	@Test public void instrumentIpDialogGivesWhatWasTypedOrEmptyWhenCancelled()
	{
		answer("instrument-7");
		assertEquals("instrument-7", QDUtil.getInstrumentIP(null));
		answer(null);
		// Cancelling gives the empty string, even when a second argument is passed.
		assertEquals("", QDUtil.getInstrumentIP(null, "localhost"));
	}
}
