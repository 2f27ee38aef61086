// Stand-in for the Java Communications API (javax.comm), which no registry serves here. It holds
// only the members that com.ixvodex.std.SerialConnection calls and hands the real work on to
// jSerialComm (com.fazecast.jSerialComm).
package javax.comm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Names a serial port: a jSerialComm system port name (ttyS0, COM3, ...) or a device path.
 */
public class CommPortIdentifier
{
	private com.fazecast.jSerialComm.SerialPort m_port;
	private String m_name;

	private CommPortIdentifier( com.fazecast.jSerialComm.SerialPort port, String name )
	{
		m_port = port;
		m_name = name;
	}

	public static CommPortIdentifier getPortIdentifier( String portName )
		throws IOException
	{
		try
		{
			return new CommPortIdentifier(com.fazecast.jSerialComm.SerialPort.getCommPort(portName), portName);
		}
		catch (RuntimeException e)
		{
			// Failure gives IOException in this stub, unlike javax.comm, which throws
			// NoSuchPortException for an unknown port.
			throw new IOException("No such port: " + portName, e);
		}
	}

	/**
	 * Enumerates the ports jSerialComm finds on this machine.
	 */
	public static Enumeration getPortIdentifiers()
	{
		Vector<CommPortIdentifier> ids = new Vector<CommPortIdentifier>();
		for (com.fazecast.jSerialComm.SerialPort port : com.fazecast.jSerialComm.SerialPort.getCommPorts())
		{
			ids.add(new CommPortIdentifier(port, port.getSystemPortName()));
		}
		return ids.elements();
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * Opens the port; the owner name and the timeout are not used, since ports have no owners here.
	 */
	public SerialPort open( String owner, int timeoutMs )
		throws IOException
	{
		if (!m_port.openPort())
		{
			throw new IOException("Unable to open port " + m_name);
		}
		return new SerialPort(m_port);
	}
}
