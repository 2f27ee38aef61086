package com.ixvodex.std;

/**
 * Console that prints each message on standard output; RemoteInstrument uses it when no console
 * is given.
 */
public class SystemConsole implements IQDConsole
{
	public void println( String msg )
	{
		// Uses System.out as it is at each call, so a test can capture it.
		System.out.println(msg);
	}
}
