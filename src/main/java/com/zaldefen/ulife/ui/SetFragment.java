package com.zaldefen.ulife.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment representing the Set View.(MainActivity)<br>
 * [setup|new camera|exit]<br>
 */

public class SetFragment extends Fragment {

	private ListView setListView = null;

	private ImageView imgUser = null;

	private TextView txtUser = null;

	private Button btnProgramExit = null;

	private final String TAG = SetFragment.class.getSimpleName();

	private ArrayList map_SetList = null;

	private Button btnNewCamera = null;

	SetFragment$SetListAdapter adapter;

	DBHelper dbHelper=null;
	
	String userName;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper=new DBHelper(getActivity());
		userName = ((AppData) getActivity().getApplication()).getAccountInfo().getUsername();
		Log.d(TAG, "onCreate");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
			View v = inflater.inflate(R.layout.fragment_cameralist_setting,
					container, false);
		map_SetList = new ArrayList();

		
		HashMap hashMap;
		hashMap = new HashMap();
		hashMap.put("item", getString(R.string.menu_setting));
		map_SetList.add(hashMap);
		hashMap = new HashMap();
		hashMap.put("item", getString(R.string.menu_setting));
		map_SetList.add(hashMap);

		setListView = (ListView) v.findViewById(R.id.lv_setting);
		btnNewCamera = (Button) v.findViewById(R.id.button_new_camera);

		btnProgramExit = (Button) v.findViewById(R.id.button_exit);
		txtUser = (TextView) v.findViewById(R.id.txt_user);
		imgUser = (ImageView) v.findViewById(R.id.img_user);


		// 绑定按钮
		btnNewCamera.setOnClickListener((MainActivity) getActivity());
		v.findViewById(R.id.button_add_by_id).setOnClickListener((MainActivity) getActivity());
		btnProgramExit.setOnClickListener((MainActivity) getActivity());
		return v;
	}

	public void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG,"onResume");

		adapter = new SetFragment$SetListAdapter(this, (MainActivity) getActivity());
		setListView.setOnItemClickListener((MainActivity) getActivity());
		setListView.setAdapter(adapter); // inner list
	}

	public void setLoginState(String username) {
		txtUser.setText(username);
		if (username.equals(getString(R.string.not_login_state)))
			imgUser.setBackgroundResource(R.drawable.usericon);
		else
			imgUser.setBackgroundResource(R.drawable.usericon2);
	}

	public void recoverySwitchState(boolean currentUserNeedPush){
		adapter.updateNeedPush(currentUserNeedPush);
		new Thread(new SetFragment$1(this)).start();
	}

}
