/*
 * Checked exception for failed instrument commands; its message carries the failing response text,
 * which timedOut inspects.
 */
package com.ixvodex.std;

public class InstrumentException extends Exception
{
    private static final long serialVersionUID = 1L;

    public InstrumentException( String errMsg )
    {
        super(errMsg);
    }

	public InstrumentException( String errMsg, Throwable cause )
	{
        super(errMsg,cause);
    }
	
	public boolean timedOut()
	{
		String errMsg = getMessage();
		// Only the exact prefix of the send-timeout response counts; a null message, such as from
		// a null response text, yields false.
		if ( errMsg != null
		     &&
			 errMsg.startsWith("ERROR: Send Timeout") )
		{
			return true;
		}
		
		return false;
	}
}
