/*
 * Runs RemoteInstrument over SocketConnection against a StandIn process started once for the
 * class. Each test gets a fresh connected instrument whose console lines go into m_console, and
 * the instrument is disconnected afterwards. The tests cover the returning and throwing forms of
 * commands and queries, error replies, send timeouts, unconnected and unresolvable hosts,
 * notification dispatch and the alternate channel.
 */
package com.ixvodex.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RemoteInstrument over SocketConnection, against the instrument stand-in's TCP dialect.
 */
public class RemoteInstrumentTest
{
	private static Process s_standIn;

	private List<String> m_console = Collections.synchronizedList(new ArrayList<String>());
	private RemoteInstrument m_instr;

	@BeforeClass public static void startStandIn() throws Exception
	{
		s_standIn = StandIn.start();
	}

	@AfterClass public static void stopStandIn() throws Exception
	{
		StandIn.stop(s_standIn);
	}

	@Before public void connect() throws Exception
	{
		// m_console::add serves as the IQDConsole because that interface has the single method
		// println(String).
		m_instr = new RemoteInstrument(new SocketConnection("localhost"), m_console::add);
		m_instr.connect();
	}

	@After public void disconnect()
	{
		m_instr.disconnect();
	}

	/**
	 * Counts live threads whose class name ends in RemoteInstrument$RcvThread. Threads of other
	 * instruments are counted too, so callers compare only the difference across a disconnect.
	 */
	private static long receiveThreads()
	{
		return Thread.getAllStackTraces().keySet().stream()
			.filter(t -> t.getClass().getName().endsWith("RemoteInstrument$RcvThread")).count();
	}

	@Test public void commandsAndQueriesOverTcp() throws Exception
	{
		assertTrue(m_instr.command("LCD Hello there"));
		assertEquals("Hello there", m_instr.query("LCD?"));
		m_instr.tryCommand("LED 2 ON");
		// LED? answers one 0 or 1 per LED, starting with LED 0, so charAt(2) is LED 2.
		assertEquals('1', m_instr.tryQuery("LED?").charAt(2));
		// The second argument is the wait in milliseconds; a 10 ms delay replies well within 2000.
		assertEquals("OK", m_instr.sendCmd("DELAY 10", 2000).getResponse());
		assertEquals("OK", m_instr.tryQuery("LED 2 OFF", 2000));
		assertEquals('0', m_instr.sendCmd("LED?").getResponse().charAt(2));

		long threads = receiveThreads();
		m_instr.disconnect();
		assertFalse(m_instr.isConnected());
		assertEquals(threads - 1, receiveThreads());
		// Once disconnected, sendCmd returns an error response instead of throwing.
		assertEquals("ERROR: Not Connected", m_instr.sendCmd("LCD?").getResponse());
	}

	@Test public void errorRepliesFailEveryForm()
	{
		InstrumentResponse resp = m_instr.sendCmd("BOGUS");
		assertTrue(resp.isError());
		// The instrument's error reply starts with "**:"; the response text has that prefix
		// removed and is flagged by isError().
		assertEquals("Unknown command: BOGUS", resp.getResponse());
		// LED 9 fails the 0 to 7 check. On an error reply, command() gives false, query() gives
		// null and tryQuery throws an InstrumentException with timedOut() false.
		assertFalse(m_instr.command("LED 9 ON"));
		assertNull(m_instr.query("LCD? now"));
		try
		{
			m_instr.tryQuery("DELAY soon", 2000);
			fail();
		}
		catch (InstrumentException e)
		{
			assertFalse(e.timedOut());
			// The reply is "DELAY needs a number of milliseconds", so the message begins with the
			// command word.
			assertTrue(e.getMessage().startsWith("DELAY"));
		}
	}

	@Test public void noReplyInTimeIsASendTimeout()
	{
		try
		{
			// A 1500 ms delay against a 200 ms wait cannot reply in time.
			m_instr.tryQuery("DELAY 1500", 200);
			fail();
		}
		catch (InstrumentException e)
		{
			assertEquals("ERROR: Send Timeout", e.getMessage());
			assertTrue(e.timedOut());
		}
		// The timeout is also written to the console given to the constructor.
		assertTrue(m_console.contains("ERROR: Send Timeout"));
	}

	@Test public void unconnectedOrUnknownHostFails() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			// With a null console, messages go to standard output, which this block captures by
			// swapping System.out. The printed line ends in "!", while the response text does not.
			RemoteInstrument idle = new RemoteInstrument(new SocketConnection("localhost"), null);
			assertEquals("ERROR: Not Connected", idle.sendCmd("LCD?").getResponse());
			assertTrue(printed.toString().contains("ERROR: Not Connected!"));
		}
		finally
		{
			System.setOut(out);
		}

		// The .invalid domain is reserved and never resolves, so connect() must throw.
		RemoteInstrument lost = new RemoteInstrument(new SocketConnection("no-such-host.invalid"), m_console::add);
		try
		{
			lost.connect();
			fail();
		}
		catch (InstrumentException e)
		{
			assertEquals(lost.getErrorMessage(), e.getMessage());
			assertTrue(e.getMessage().contains("no-such-host.invalid"));
		}
		assertFalse(lost.isConnected());
	}

	@Test public void notificationsReachEachHandlerOnceOnTheDispatcher() throws Exception
	{
		BlockingQueue<String> first = new LinkedBlockingQueue<String>();
		BlockingQueue<String> second = new LinkedBlockingQueue<String>();
		InstrumentNotificationHandler handler =
			n -> first.add(n + (Thread.currentThread() instanceof NotificationDispatcher ? "" : " off the dispatcher"));
		m_instr.addNotificationHandler(handler);
		// The same handler added twice still receives each notification only once; the final 300
		// ms poll on first checks that no copy arrives.
		m_instr.addNotificationHandler(handler);
		m_instr.addNotificationHandler(second::add);
		BlockingQueue<Thread> dispatcher = new LinkedBlockingQueue<Thread>();
		// Records the thread that delivers notifications, so the test can later check that
		// disconnect ends it.
		m_instr.addNotificationHandler(n -> dispatcher.add(Thread.currentThread()));

		// The instrument sends LCD-CHANGE before its OK reply.
		m_instr.tryCommand("LCD Notify");
		assertEquals("LCD-CHANGE", first.poll(5, TimeUnit.SECONDS));
		assertEquals("LCD-CHANGE", second.poll(5, TimeUnit.SECONDS));
		m_instr.tryCommand("LED 1 ON");
		assertEquals("LED-CHANGE", first.poll(5, TimeUnit.SECONDS));
		assertEquals("LED-CHANGE", second.poll(5, TimeUnit.SECONDS));
		assertNull(first.poll(300, TimeUnit.MILLISECONDS));

		// Disconnecting ends the dispatcher thread.
		Thread thread = dispatcher.poll(5, TimeUnit.SECONDS);
		m_instr.disconnect();
		thread.join(2000);
		assertFalse(thread.isAlive());
	}

	@Test public void alternateChannelAnswersBesideTheMainConnection() throws Exception
	{
		m_instr.tryCommand("LCD Shared");
		// The alternate channel answers beside the open main connection, sees the LCD text set
		// over it and leaves it usable.
		InstrumentResponse alt = m_instr.sendCmdAltChannel("LCD?", 2000);
		assertFalse(alt.isError());
		assertEquals("Shared", alt.getResponse());
		assertTrue(m_instr.isConnected());
		assertEquals("Shared", m_instr.tryQuery("LCD?"));
	}
}
