/*
 * Gives a test applet a fixed code base, which is also returned as its document base. Parameters
 * and the applet context are null, and resize requests are ignored.
 */
package com.ixvodex.std;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The browser's part for a hosted applet: only its code base.
 */
class CodeBaseStub implements AppletStub
{
	private URL m_codeBase;

	CodeBaseStub( String codeBase ) throws MalformedURLException
	{
		// A malformed string fails here with MalformedURLException, before any applet uses the
		// stub.
		m_codeBase = new URL(codeBase);
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return m_codeBase; }
	public URL getCodeBase() { return m_codeBase; }
	public String getParameter( String name ) { return null; }
	public AppletContext getAppletContext() { return null; }
	public void appletResize( int width, int height ) { }
}
