/*
 * Asks for a file upload token by posting an UploadTokenRequest on the shared event bus. The
 * request carries the app, session, account and device IDs. A wrapper callback logs each outcome
 * and forwards it to the caller's callback, so the result reaches the caller through that callback
 * rather than as a return value.
 */
package app.chat.send;

import logging.Logger;

import upload.UploadTokenRequest;

import core.ChatCallback;
import infra.Command;

import events.EventBus;

public class GenUploadTokenCommand implements Command
{

	private              String       appId;
	private              String       accountId;
	private              String       sessionKey;
	private              String       deviceId;
	private              ChatCallback callback;


	public GenUploadTokenCommand( String appId, String accountId, String sessionKey, String deviceId, ChatCallback callback )
	{
		this.appId = appId;
		this.accountId = accountId;
		this.sessionKey = sessionKey;
		this.deviceId = deviceId;
		this.callback = callback;
	}

	/***
	 * Requests an upload token and passes the result to the callback.
	 */
	@Override
	public void execute()
	{
		// The argument order differs from the constructor: the session key comes before the
		// account ID.
		UploadTokenRequest uploadTokenRequest = new UploadTokenRequest( appId, sessionKey, accountId, deviceId );

		uploadTokenRequest.setCallback( new ChatCallback()
		{
			@Override
			public void onSuccess( Object o )
			{
				// On success the caller is notified before the debug line is written; on error the
				// warning is logged first.
				callback.onSuccess( o );
				Logger.AppLog.debug( "SendGenUploadTokenCmd", "onSuccess" );
			}

			@Override
			public void onError( Throwable throwable )
			{
				Logger.AppLog.warn( "SendGenUploadTokenCmd", "an error in parsing", throwable );
				callback.onError( throwable );
			}

		} );

		EventBus.getInstance().post( uploadTokenRequest );
	}
}
