package com.ixvodex.std;

/**
 * Where RemoteInstrument writes its messages.
 */
public interface IQDConsole
{
	/**
	 * One message per call; a lambda or method reference serves.
	 */
	public void println( String msg );
}
