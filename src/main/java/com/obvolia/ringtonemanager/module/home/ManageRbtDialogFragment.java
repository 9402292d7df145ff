/*
 * Shows a full-screen dialog listing the songs returned by CrbtService.getCrbtBox through a
 * SongAdapter in manage mode. onCreateDialog builds the view and creates the adapter before
 * calling getData, whose success callback hands the list to adapter.setData. The progress bar
 * serves as the list's empty view until rows appear.
 */
package com.obvolia.ringtonemanager.module.home;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.module.BaseBlurDialogFragment;
import com.obvolia.ringtonemanager.module.SongAdapter;
import com.obvolia.ringtonemanager.module.SongListFragment;
import com.obvolia.ringtonemanager.server.CrbtService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.utils.CommonUtil;

import java.util.List;

public class ManageRbtDialogFragment extends BaseBlurDialogFragment {
	private ListView listView;
	private SongAdapter adapter;

	public static ManageRbtDialogFragment newInstance()
	{
		return new ManageRbtDialogFragment();
	}

	public static void show(FragmentManager manager){
		newInstance().show(manager, ManageRbtDialogFragment.class.getSimpleName());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_manage_rbt, null);
		dialog.setContentView(view);
		listView = view.findViewById(R.id.list);
		listView.setEmptyView(view.findViewById(R.id.progressBar));
		adapter = new SongAdapter(getFragmentManager(), listView, Color.parseColor("#eb5040"), SongListFragment.TYPE_MANAGE);
		listView.setAdapter(adapter.getExpandableAdapter());
		// Must come after the adapter is created, since onSuccess calls adapter.setData.
		getData();
		view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeBlurView();
				dismiss();
			}
		});
		return dialog;
	}
	public void getData() {
		CrbtService.getCrbtBox(new JsonHttpHandler<List<Song>>(true){
			@Override
			public void onSuccess(List<Song> data) {
				adapter.setData(data);
			}
			@Override
			public void onFailure(int errCode, String msg) {
				// A failure shows the server message and leaves the list as it was.
				CommonUtil.showToast(msg);
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// adapter is created only in onCreateDialog, so it can still be null here if the dialog
		// was never built.
		if(adapter != null){
			adapter.onDestroy();
		}
	}
}
