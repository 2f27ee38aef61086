package com.ixvodex.std;

import java.io.File;
import java.net.Socket;

/**
 * Starts the instrument stand-in (stubs/InstrumentStandIn.java) in a process of its own, and socat's
 * pseudo-terminal bridge to its serial dialect.
 */
class StandIn
{
	static Process start() throws Exception
	{
		String java = System.getProperty("java.home") + "/bin/java";
		// Relative paths: the tests must run from the project root.
		Process process = new ProcessBuilder(java, "stubs/InstrumentStandIn.java")
			.redirectErrorStream(true).redirectOutput(new File("target/stand-in.log")).start();
		// The serial port is bound last, so once it answers both are ready.
		for (int tries = 0; ; tries++)
		{
			try (Socket probe = new Socket("localhost", 6501))
			{
				return process;
			}
			catch (Exception e)
			{
				// Gives up after about 20 s (200 tries at 100 ms), or at once if the process has
				// died.
				if (tries == 200 || !process.isAlive())
				{
					stop(process);
					throw new IllegalStateException("stand-in did not start, see target/stand-in.log", e);
				}
				Thread.sleep(100);
			}
		}
	}

	static Process bridge( File link ) throws Exception
	{
		// raw,echo=0 keeps the terminal from altering or echoing bytes; the serial dialect does
		// its own echo.
		Process process = new ProcessBuilder("socat", "PTY,link=" + link + ",raw,echo=0", "TCP4:localhost:6501")
			.redirectErrorStream(true).redirectOutput(new File("target/socat.log")).start();
		// The link appears once socat has made the pseudo-terminal; waits up to 5 s (100 tries at
		// 50 ms).
		for (int tries = 0; !link.exists(); tries++)
		{
			if (tries == 100 || !process.isAlive())
			{
				stop(process);
				throw new IllegalStateException("socat did not make " + link + ", see target/socat.log");
			}
			Thread.sleep(50);
		}
		return process;
	}

	static void stop( Process process ) throws InterruptedException
	{
		if (process != null)
		{
			process.destroy();
			// Waits for the process to end, so the next test class can bind the same ports.
			process.waitFor();
		}
	}
}
