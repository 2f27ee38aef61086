/*
 * Tests both hosts by handing them a RecordingPlugIn that logs each callback into m_calls, then
 * asserting the exact order of those entries. The standalone tests take the frame that
 * QDUtil.runStandalonePlugIn returns and close it with a synthetic WINDOW_CLOSING event. The
 * applet test starts StandIn's process and drives init, start and stop by hand. It checks that the
 * plug-in's instrument is connected while closing() runs and disconnected after stop.
 */
package com.ixvodex.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.junit.Test;

/**
 * The two hosts, QDUtil.runStandalonePlugIn and QDPluginApplet, as a caller's plug-in sees them.
 */
public class HostTest
{
	/**
	 * Records what the host calls, and in starting() takes the default instrument when asked to.
	 */
	static class RecordingPlugIn implements IQDPlugIn
	{
		/**
		 * Synchronized so that host callbacks and the test's reads can come from different
		 * threads.
		 */
		List<String> m_calls = Collections.synchronizedList(new ArrayList<String>());
		JPanel m_panel = new JPanel();
		IQDPluginContext m_context;
		boolean m_connect;
		RemoteInstrument m_instr;

		public JPanel getTopPanel( IQDPluginContext context )
		{
			m_context = context;
			m_calls.add("panel");
			return m_panel;
		}

		public void starting()
		{
			// Records whether the panel was already on screen when starting() ran. The standalone
			// host shows its frame first, while an applet never put in a visible window reports
			// "starting hidden".
			m_calls.add(m_panel.isShowing() ? "starting shown" : "starting hidden");
			if (m_connect)
			{
				m_instr = m_context.getConnectionManager().getDefaultInstrument();
			}
		}

		public void closing()
		{
			// "closing connected" shows that closing() runs before the host disconnects the
			// instrument.
			m_calls.add((m_instr != null && m_instr.isConnected()) ? "closing connected" : "closing");
		}
	}

	/**
	 * Closes the frame as its window's close box would; EXIT_ON_CLOSE would end the test JVM.
	 */
	private static void close( JFrame frame )
	{
		// Listeners on the frame still receive the WINDOW_CLOSING event, so closing() is still
		// called; only the frame's own default action changes, to disposal.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	}

	@Test public void standaloneWindowShowsThePanelThenStartsAndCloses()
	{
		RecordingPlugIn plugIn = new RecordingPlugIn();
		JFrame frame = QDUtil.runStandalonePlugIn(plugIn);
		assertEquals(WindowConstants.EXIT_ON_CLOSE, frame.getDefaultCloseOperation());
		assertSame(frame.getContentPane(), plugIn.m_panel.getParent());
		assertFalse(plugIn.m_context.isApplet());
		// Without a caller's context, the host builds its own StdConnectionManager and reports
		// that it is not an applet.
		assertTrue(plugIn.m_context.getConnectionManager() instanceof StdConnectionManager);
		assertEquals(Arrays.asList("panel", "starting shown"), plugIn.m_calls);

		close(frame);
		assertEquals(Arrays.asList("panel", "starting shown", "closing"), plugIn.m_calls);
		assertFalse(frame.isShowing());
	}

	@Test public void standaloneWindowHandsOnTheCallersContext()
	{
		RecordingPlugIn plugIn = new RecordingPlugIn();
		// m_connect stays false, so this manager is never asked for an instrument and its null
		// owner is never used.
		StdConnectionManager manager = new StdConnectionManager(null);
		IQDPluginContext context = new IQDPluginContext()
		{
			public IConnectionManager getConnectionManager() { return manager; }
			public boolean isApplet() { return false; }
		};
		JFrame frame = QDUtil.runStandalonePlugIn(plugIn, context);
		assertSame(context, plugIn.m_context);
		assertEquals(Arrays.asList("panel", "starting shown"), plugIn.m_calls);
		close(frame);
		assertEquals("closing", plugIn.m_calls.get(2));
	}

	@Test public void appletStartsThePlugInAndDisconnectsOnStop() throws Exception
	{
		Process standIn = StandIn.start();
		try
		{
			RecordingPlugIn plugIn = new RecordingPlugIn();
			plugIn.m_connect = true;
			QDPluginApplet applet = new QDPluginApplet(plugIn) { };
			// The applet's connection manager takes its host from this code base, so the plug-in
			// connects to localhost, where StandIn listens.
			applet.setStub(new CodeBaseStub("http://localhost/"));

			applet.init();
			assertSame(applet.getContentPane(), plugIn.m_panel.getParent());
			assertTrue(plugIn.m_context.isApplet());
			applet.start();
			assertTrue(plugIn.m_instr.isConnected());
			assertEquals("localhost", plugIn.m_instr.getConnection().getName());

			applet.stop();
			assertEquals(Arrays.asList("panel", "starting hidden", "closing connected"), plugIn.m_calls);
			assertFalse(plugIn.m_instr.isConnected());
			// After stop the instrument stays in the manager's list; only its connection is
			// closed.
			assertEquals(1, plugIn.m_context.getConnectionManager().getInstrumentCount());
		}
		finally
		{
			StandIn.stop(standIn);
		}
	}
}
