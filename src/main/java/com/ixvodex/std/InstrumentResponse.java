package com.ixvodex.std;

/**
 * The reply to one instrument command: its text, or the error text when the instrument or the
 * connection reported an error.
 */
public class InstrumentResponse
{
	private String  m_response;
	private boolean m_isError;

	/**
	 * The flag, not the text, marks failure: error text such as "Unknown command: BOGUS" has no
	 * prefix.
	 */
	public InstrumentResponse( String response, boolean isError )
	{
		m_response = response;
		m_isError = isError;
	}

	public String getResponse()
	{
		return m_response;
	}

	public boolean isError()
	{
		return m_isError;
	}
}
