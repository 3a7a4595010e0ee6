/*
 * Callback contract for server controllers: a data-changed signal, plus info text routed to a
 * named eInfoReciever target.
 */
package com.dradefen.sudokuduel.server;

public interface ServerDataUpdatedListener
{
	public static enum eInfoReciever 
	{
		Debug,
		Unknown,
		All,
		GameList,
		Game,
		Chat
	}
	
	public void serverDataUpdated( );
	public void showInfoText( eInfoReciever infoReciever, String text );
}
