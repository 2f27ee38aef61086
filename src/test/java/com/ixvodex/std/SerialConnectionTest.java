/*
 * Runs RemoteInstrument over SerialConnection on a pseudo-terminal that socat bridges to StandIn's
 * serial port. Class setup starts StandIn before the bridge, inside a temporary folder that the
 * class rule removes, and teardown stops them in reverse order. One test drives commands,
 * notifications, a late reply, an error reply, an idle spell and the alternate channel over a
 * single connection. The other shows connect failing on a path where no port exists.
 */
package com.ixvodex.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RemoteInstrument over SerialConnection, on socat's pseudo-terminal bridged to the instrument
 * stand-in's serial dialect.
 */
public class SerialConnectionTest
{
	@ClassRule public static TemporaryFolder s_tmp = new TemporaryFolder();

	private static Process s_standIn;
	private static Process s_socat;
	private static File s_link;

	private List<String> m_console = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass public static void startBridge() throws Exception
	{
		s_standIn = StandIn.start();
		// socat creates a symbolic link at this path to the pseudo-terminal it opens, and bridge
		// waits for that link to appear.
		s_link = new File(s_tmp.getRoot(), "ttyQD");
		s_socat = StandIn.bridge(s_link);
	}

	@AfterClass public static void stopBridge() throws Exception
	{
		StandIn.stop(s_socat);
		StandIn.stop(s_standIn);
	}

	@Test public void commandsOverTheSerialPort() throws Exception
	{
		RemoteInstrument instr = new RemoteInstrument(new SerialConnection(s_link.getPath(), 115200), m_console::add);
		BlockingQueue<String> notes = new LinkedBlockingQueue<String>();
		instr.addNotificationHandler(notes::add);
		instr.connect();
		try
		{
			instr.tryCommand("LCD Over serial");
			assertEquals("LCD-CHANGE", notes.poll(5, TimeUnit.SECONDS));
			assertEquals("Over serial", instr.tryQuery("LCD?"));
			// A reply that arrives after its command timed out is not taken for the next command's.
			assertEquals("ERROR: Send Timeout", instr.sendCmd("DELAY 1000", 300).getResponse());
			// Waiting 1200 ms lets the late OK from the 1000 ms delay arrive before the next
			// query, which must still get the LCD text.
			Thread.sleep(1200);
			assertEquals("Over serial", instr.tryQuery("LCD?"));

			InstrumentResponse resp = instr.sendCmd("LED 1 DIM");
			assertTrue(resp.isError());
			assertEquals("LED state must be ON or OFF, not DIM", resp.getResponse());

			// A quiet spell longer than the 3 s receive timeout keeps the connection.
			Thread.sleep(3500);
			assertTrue(instr.isConnected());
			assertEquals("OK", instr.tryQuery("LED 7 ON"));
			assertEquals('1', instr.tryQuery("LED?").charAt(7));

			// Over a serial connection, the missing alternate channel comes back as an error
			// response, not an exception.
			resp = instr.sendCmdAltChannel("LCD?", 1000);
			assertTrue(resp.isError());
			assertEquals("Alternate channel not available", resp.getResponse());
		}
		finally
		{
			instr.disconnect();
		}
	}

	@Test public void missingPortFailsConnect()
	{
		String port = new File(s_tmp.getRoot(), "no-such-tty").getPath();
		try
		{
			new RemoteInstrument(new SerialConnection(port), m_console::add).connect();
			fail();
		}
		catch (InstrumentException e)
		{
			// The exception message names the port path that could not be opened.
			assertTrue(e.getMessage().contains(port));
		}
	}
}
