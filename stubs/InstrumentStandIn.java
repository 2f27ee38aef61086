// Stand-in for an instrument (a device), not a copy of any real one: one front panel, an LCD text
// and eight LEDs, served on loopback in the two dialects RemoteInstrument speaks, to many clients
// at once. The TCP dialect is on port 6500 (SocketConnection.CMD_PORT_NUM); the serial dialect is
// on port 6501, for socat to bridge to a pseudo-terminal:
//     java stubs/InstrumentStandIn.java
//     socat PTY,link=$PWD/ttyQD,raw,echo=0 TCP:127.0.0.1:6501
// Commands: LCD <text>, LCD?, LED <0-7> ON|OFF, LED?, DELAY <ms>. A change sends its notification
// (LCD-CHANGE, LED-CHANGE) to the client that made it, before the reply.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class InstrumentStandIn
{
	private static final int TCP_PORT = 6500;
	private static final int SERIAL_PORT = 6501;

	private static String s_lcd = "";
	private static final boolean[] s_leds = new boolean[8];

	public static void main( String[] args )
		throws IOException
	{
		ServerSocket tcp = listen(TCP_PORT);
		ServerSocket serial = listen(SERIAL_PORT);
		new Thread(() -> serve(tcp, false)).start();
		System.out.println("Instrument stand-in: TCP dialect on port " + TCP_PORT + ", serial dialect on port " + SERIAL_PORT);
		serve(serial, true);
	}

	private static ServerSocket listen( int port )
		throws IOException
	{
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		return server;
	}

	private static void serve( ServerSocket server, boolean serial )
	{
		while (true)
		{
			try
			{
				Socket client = server.accept();
				new Thread(() -> talk(client, serial)).start();
			}
			catch (IOException e)
			{
				System.out.println("accept: " + e.getMessage());
			}
		}
	}

	/**
	 * TCP: [>>:NOTE\r\n;] reply\r\n;   Serial: echo\r\n [>>:NOTE\r\n\r\n] reply\r\n\r\n >
	 * An error reply is **:text.
	 */
	private static void talk( Socket client, boolean serial )
	{
		String end = serial ? "\r\n\r\n" : "\r\n;";
		try (client)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = client.getOutputStream();
			String line;
			while ((line = in.readLine()) != null)
			{
				StringBuilder sent = new StringBuilder(serial ? line + "\r\n" : "");
				List<String> notes = new ArrayList<String>();
				String reply;
				try
				{
					reply = execute(line, notes);
				}
				catch (IllegalArgumentException e)
				{
					reply = "**:" + e.getMessage();
				}
				for (String note : notes)
				{
					sent.append(">>:").append(note).append(end);
				}
				sent.append(reply).append(end).append(serial ? ">" : "");
				out.write(sent.toString().getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
		}
		catch (IOException e)
		{
			System.out.println("client: " + e.getMessage());
		}
	}

	private static String execute( String line, List<String> notes )
	{
		int space = line.indexOf(' ');
		String word = ((space < 0) ? line : line.substring(0, space)).toUpperCase();
		String arg = (space < 0) ? "" : line.substring(space + 1);
		String[] args = arg.trim().isEmpty() ? new String[0] : arg.trim().split(" +");

		if (word.endsWith("?") && args.length > 0)
		{
			throw new IllegalArgumentException(word + " takes no argument");
		}
		switch (word)
		{
		case "LCD?":
			synchronized (s_leds)
			{
				return s_lcd;
			}
		case "LED?":
			StringBuilder leds = new StringBuilder();
			synchronized (s_leds)
			{
				for (boolean led : s_leds)
				{
					leds.append(led ? '1' : '0');
				}
			}
			return leds.toString();
		case "LCD":
			if (args.length == 0)
			{
				throw new IllegalArgumentException("LCD needs a text");
			}
			synchronized (s_leds)
			{
				s_lcd = arg;
			}
			notes.add("LCD-CHANGE");
			return "OK";
		case "LED":
			if (args.length != 2 || !args[0].matches("[0-7]"))
			{
				throw new IllegalArgumentException("LED needs a number from 0 to 7 and ON or OFF");
			}
			boolean on = args[1].equalsIgnoreCase("ON");
			if (!on && !args[1].equalsIgnoreCase("OFF"))
			{
				throw new IllegalArgumentException("LED state must be ON or OFF, not " + args[1]);
			}
			synchronized (s_leds)
			{
				s_leds[args[0].charAt(0) - '0'] = on;
			}
			notes.add("LED-CHANGE");
			return "OK";
		case "DELAY":
			if (args.length != 1 || !args[0].matches("[0-9]{1,7}"))
			{
				throw new IllegalArgumentException("DELAY needs a number of milliseconds");
			}
			try
			{
				Thread.sleep(Integer.parseInt(args[0]));
			}
			catch (InterruptedException e)
			{
				throw new IllegalArgumentException("DELAY interrupted");
			}
			return "OK";
		default:
			throw new IllegalArgumentException("Unknown command: " + word);
		}
	}
}
