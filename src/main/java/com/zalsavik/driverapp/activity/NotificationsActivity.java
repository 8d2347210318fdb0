/*
 * Shows the user's notifications in a list. On creation it asks StreetsmartSession for them and,
 * if the request succeeds, binds them to the list view on the main thread through
 * NotifcationsAdapter.
 */
package com.zalsavik.driverapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.zalsavik.SDK.Notifications.NotifResult;
import com.zalsavik.driverapp.R;
import com.zalsavik.driverapp.application.NotifcationsAdapter;
import com.zalsavik.driverapp.application.StreetsmartSession;
import com.zalsavik.driverapp.util.Action;

public class NotificationsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		
		loadNotifcations();
	}

	private void loadNotifcations() {
		StreetsmartSession.getInstance().getNotifcations(new Action<NotifResult>() {
			@Override
			public void onCompleted(final NotifResult result) {
				// On failure nothing is bound and the list stays empty.
				if(result.success) {
					NotificationsActivity.this.runOnUiThread(new Runnable() { @Override
					public void run() {
						ListView notif_list = (ListView) findViewById(R.id.notif_list);
						notif_list.setAdapter(new NotifcationsAdapter(NotificationsActivity.this, result.notifcations));
					}});
				}
			}
		});
	}
	
	/**
	 * Closes the screen; the View parameter lets it serve as a click handler.
	 */
	public void onCloseClick(View view) {
		finish();
	}
}
