// Stand-in for the Java Communications API (javax.comm), which no registry serves here. It holds
// only the members that com.ixvodex.std.SerialConnection calls and hands the real work on to
// jSerialComm (com.fazecast.jSerialComm).
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open serial port.
 */
public class SerialPort
{
	private com.fazecast.jSerialComm.SerialPort m_port;

	SerialPort( com.fazecast.jSerialComm.SerialPort port )
	{
		m_port = port;
	}

	/**
	 * @param stopBits 1, 2, or 3 for one and a half
	 * @param parity   0 none, 1 odd, 2 even, 3 mark, 4 space (the same numbers in jSerialComm)
	 */
	public void setSerialPortParams( int baudRate, int dataBits, int stopBits, int parity )
		throws IOException
	{
		int stop = (stopBits == 2) ? com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS
			: (stopBits == 3) ? com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS
			: com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
		// Rejected parameters give IOException in this stub, unlike javax.comm, which throws
		// UnsupportedCommOperationException.
		if (!m_port.setComPortParameters(baudRate, dataBits, stop, parity))
		{
			throw new IOException("Unable to set parameters of port " + m_port.getSystemPortName());
		}
	}

	/**
	 * A read waits at most this long for its first byte, then returns 0 bytes.
	 */
	public void enableReceiveTimeout( int timeoutMs )
	{
		m_port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, timeoutMs, 0);
	}

	/**
	 * Reads return 0 bytes at the receive timeout and -1 once the port is closed.
	 */
	public InputStream getInputStream()
	{
		return new InputStream()
		{
			@Override public int read( byte[] buffer, int offset, int length )
			{
				return m_port.readBytes(buffer, length, offset);
			}

			@Override public int read()
			{
				byte[] one = new byte[1];
				int count;
				while ((count = read(one, 0, 1)) == 0)
				{
				}
				return (count < 0) ? -1 : (one[0] & 0xff);
			}
		};
	}

	public OutputStream getOutputStream()
	{
		return m_port.getOutputStream();
	}

	public void close()
	{
		m_port.closePort();
	}
}
