/*
 * Hosts the game's binder: it creates one ServiceBinder when the service is created, returns that
 * same binder to each bind request, and stops its polling when the service is destroyed.
 */
package de.ralvino.wuziqi.BackgroundService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BackgroundService extends Service
{
	private ServiceBinder mBSServiceBinder;
	
	public BackgroundService()
	{
	
	}
	
	@Override
	public void onCreate()
	{
		mBSServiceBinder = new ServiceBinder(BackgroundService.this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_NOT_STICKY tells the system not to recreate the service after killing it unless
		// new start intents are pending.
		return START_NOT_STICKY; 
	}
	
	@Override
	public void onDestroy()
	{
		// The game's polling ends with the service.
		mBSServiceBinder.cancelTimer();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBSServiceBinder;
	}
	
}
