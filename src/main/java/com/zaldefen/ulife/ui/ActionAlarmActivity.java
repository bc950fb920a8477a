/*
 * Lists the account's alarms. onCreate sets up the layout, title bar and list view. Each onResume
 * builds a new AlarmListAdapter from the current account's alarm list, so coming back to the
 * screen shows current data. The activity is also the click listener handed to the adapter, and
 * only btn_return acts, closing the screen.
 */
package com.zaldefen.ulife.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;

import java.util.ArrayList;

public class ActionAlarmActivity extends BaseTitleBarActivity implements View.OnClickListener
{
  private final String TAG = "ActionAlarmActivity";
  private ArrayList alarmList;
  private AlarmListAdapter adapter;
  private ListView listView;
  private AppData appData;

  @Override
  public void onClick(View view)
  {
    if (view.getId() == R.id.btn_return)
    {
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate");

    setContentView(R.layout.activity_action_alarm);
    ((ViewGroup) findViewById(R.id.layout_title)).addView(barView);
    listView = (ListView) findViewById(android.R.id.list);
    // 配合item 中的listener
    listView.setItemsCanFocus(true);

  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    Log.d(TAG, "onDestroy");
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    Log.d(TAG, "onPause");
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    Log.d(TAG, "onRestart");

  }

  @Override
  protected void onResume()
  {
    super.onResume();
    Log.d(TAG, "onResume");
    appData = (AppData) getApplication();

    // Without account info the list keeps whatever adapter it had. If alarmList is null, the
    // adapter from an earlier resume, or null on the first one, is set again.
    if (appData.getAccountInfo() != null)
    {
      alarmList = appData.getAccountInfo().getAlarmList();
      if (alarmList != null)
      {
        adapter = new AlarmListAdapter(this, alarmList, this);
      }
      listView.setAdapter(adapter);
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    Log.d(TAG, "onStart");
    appData = (AppData) getApplication();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    Log.d(TAG, "onStop");
  }

}
