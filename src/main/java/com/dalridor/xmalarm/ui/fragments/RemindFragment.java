/*
 * Shows the stored reminds in a RecyclerView and starts the matching edit screen for a tapped
 * remind or a newly chosen type. onCreateView builds on MainBaseFragment's views, sets up the
 * adapter and its listeners, and registers with EventBus. loadRemind runs the query in
 * DBAsyncTask's execute and updates the views in executeFinish, switching between the list and the
 * empty view; an AtomicBoolean drops calls that arrive while a load is running. Reminds whose time
 * has passed raise a two-button dialog that either keeps them switched off or deletes them.
 */
package com.dalridor.xmalarm.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalridor.commonlibs.utils.AlertDialogUtils;
import com.dalridor.commonlibs.utils.DBAsyncTask;
import com.dalridor.commonlibs.views.CustomAlertDialog;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.RemindUtils;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.BaseInfo;
import com.dalridor.xmalarm.db.dao.RemindInfo;
import com.dalridor.xmalarm.event.ChangeFragmentAction;
import com.dalridor.xmalarm.ui.BaseRemindActivity;
import com.dalridor.xmalarm.ui.EditCycleRemindActivity;
import com.dalridor.xmalarm.ui.EditTempRemindActivity;
import com.dalridor.xmalarm.ui.EditWaitItemActivity;
import com.dalridor.xmalarm.ui.adapter.BaseRecyclerAdapter;
import com.dalridor.xmalarm.ui.adapter.ListSelectAdapter;
import com.dalridor.xmalarm.ui.adapter.RemindAdapter;
import com.dalridor.xmalarm.utils.ListDialogUtils;
import com.dalridor.xmalarm.utils.ViewUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists reminds (RemindAdapter groups them by type): reloads on every start and whenever tab
 * index 1 is selected, and opens the matching edit screen per remind type.
 */
public class RemindFragment extends MainBaseFragment {

	/**
	 * Entries for the add dialog, filled on first use in showRemindTypeDialog and reused
	 * afterwards; each pairs a label with the edit activity it opens.
	 */
	private ArrayList<UiCheckItem> remindItems = new ArrayList<>();

	private RemindAdapter remindAdapter;
	/**
	 * Set by loadRemind and cleared in executeFinish, so a load requested while another runs is
	 * skipped, not queued.
	 */
	private AtomicBoolean isLoadingData = new AtomicBoolean(false);

	public static RemindFragment newInstance() {
		// Delegates with null, which leaves the fragment without arguments.
		return newInstance(null);
	}

	public static RemindFragment newInstance(Bundle bundle) {
		RemindFragment remindFragment = new RemindFragment();
		if (bundle != null) {
			remindFragment.setArguments(bundle);
		}
		return remindFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// initView uses the fields that super.onCreateView just bound, so it must come after that
		// call.
		initView();
		// Paired with the unregister in onDestroyView, giving one registration per view. EventBus
		// throws if the same subscriber registers twice, so the pair must stay in these two
		// callbacks.
		EventBus.getDefault().register(this);
		return view;
	}

	private void initView() {
		tvEmptyHint.setText(getString(R.string.no_remind_hint));
		ivEmpty.setImageResource(R.drawable.home_icon_remind);
		remindAdapter = new RemindAdapter(getActivity());
		rvList.setAdapter(remindAdapter);
		rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
		ViewUtils.addRecyclerDivideLine(rvList);
		addListener();
	}

	private void addListener() {
		btnEmptyAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty-state add button has no remind to edit, so it opens the type chooser.
				showRemindTypeDialog();
			}
		});
		remindAdapter.setOnItemClickListener(new RemindAdapter.OnItemClickListener() {
			@Override
			public void onRecycleItemClick(RemindInfo remindInfo) {
				// Maps the stored type to its edit screen and passes the remind so its id goes
				// along.
				editRemind(remindInfo, remindActivity(remindInfo.getRemindType()));
			}
		});
		remindAdapter.setOperateListener(new BaseRecyclerAdapter.OnOperateListener() {
			@Override
			public void alarmTimePassed(final BaseInfo baseInfo) {
				// The adapter raises this for an item whose time has passed. The first button
				// keeps the remind switched off; the second deletes it.
				AlertDialogUtils.showDoubleBtnDialog(context, R.string.reminder, R.string.alarm_time_passed,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 保留：保存为关闭
								baseInfo.setEnable(BaseInfo.FALSE);
								// A failed save is only printed. The list is then redrawn without
								// a database reload.
								try {
									OrmDBUtils.saveRemindInfo((RemindInfo) baseInfo);
								} catch (SQLException e) {
									e.printStackTrace();
								}
								remindAdapter.notifyDataSetChanged();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletes the row, hands the same remind to
								// RemindUtils.createOrCancelRemind with true, then reloads, since
								// the item count changes.
								OrmDBUtils.deleteRemind((RemindInfo) baseInfo);
								RemindUtils.createOrCancelRemind(context, (RemindInfo) baseInfo, true);
								loadRemind();
							}
						});
			}
		});
	}

	private void showRemindTypeDialog() {
		// Filled only on the first call; later calls reuse the same three entries.
		if (remindItems.isEmpty()) {
			remindItems.add(new UiCheckItem(getString(R.string.cycle_remind), EditCycleRemindActivity.class));
			remindItems.add(new UiCheckItem(getString(R.string.temp_remind), EditTempRemindActivity.class));
			remindItems.add(new UiCheckItem(getString(R.string.wait_items), EditWaitItemActivity.class));
		}
		ListSelectAdapter adapter = new ListSelectAdapter(getActivity(), remindItems, true);
		adapter.setHideCheckBox(true);
		final CustomAlertDialog dialog = ListDialogUtils.showSingleListDialog(getActivity(), getString(R.string.add), adapter);
		// Set after showSingleListDialog installed its own cancel-only listener, so this one must
		// cancel the dialog itself as well as open the editor.
		adapter.setOnItemClickListener(new ListSelectAdapter.OnItemClickListener() {
			@Override
			public void onRecycleItemClick(UiCheckItem item) {
				// A null remind means no id extra is added, so the edit screen starts a new
				// remind.
				editRemind(null, item.getActivity());
				dialog.cancel();
			}
		});
	}

	// remind types: 0 cycle, 1 temporary, 2 wait item
	private Class<? extends Activity> remindActivity(int remindType) {
		// Any type that is neither cycle nor temporary, including an unknown value, opens the
		// wait-item editor.
		if (remindType == RemindInfo.TYPE_CYCLE) {
			return EditCycleRemindActivity.class;
		} else if (remindType == RemindInfo.TYPE_TEMP) {
			return EditTempRemindActivity.class;
		}
		return EditWaitItemActivity.class;
	}

	private void editRemind(RemindInfo remindInfo, Class<? extends Activity> activity) {
		Intent intent = new Intent(getActivity(), activity);
		if (remindInfo != null) {
			// Only an existing remind carries its id, under BaseRemindActivity's key.
			intent.putExtra(BaseRemindActivity.EXTRA_INT_REMIND_ID, remindInfo.getRemindId());
		}
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads each time the fragment starts, for example on return from an edit screen opened
		// by editRemind, so saved changes appear.
		loadRemind();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ChangeFragmentAction event) {
		// Other indexes are ignored. ThreadMode.MAIN delivers on the main thread, where loadRemind
		// may touch views.
		if (event.getIndex() == 1) {
			loadRemind();
		}
	}

	private void loadRemind() {
		// Only the caller that flips false to true starts a load. Overlapping triggers, such as
		// onStart and a tab event together, run a single query.
		if (isLoadingData.compareAndSet(false, true)) {
			showLoadingDialog(true);
			new DBAsyncTask<List<RemindInfo>>(new DBAsyncTask.IDBAsync<List<RemindInfo>>() {

				@Override
				public List<RemindInfo> execute() {
					List<RemindInfo> remindInfos = null;
					try {
						remindInfos = OrmDBUtils.queryAllReminds();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Both a null result and a SQLException become an empty list, so executeFinish
					// never sees null and shows the empty view instead.
					return remindInfos == null ? new ArrayList<RemindInfo>() : remindInfos;
				}

				@Override
				public void executeFinish(List<RemindInfo> result) {
					// Cleared first so that a later trigger can start a new load.
					isLoadingData.set(false);
					if (result.isEmpty()) {
						rvList.setVisibility(View.GONE);
						viewEmpty.setVisibility(View.VISIBLE);
					} else {
						rvList.setVisibility(View.VISIBLE);
						viewEmpty.setVisibility(View.GONE);
						remindAdapter.setRemindInfos(result);
					}
					// Closes the loading dialog opened before the query, on both branches.
					showLoadingDialog(false);
				}
			}).execute();
		}
	}

	@Override
	public void onHeartBeat() {
		super.onHeartBeat();
		// Redraws the current rows without a database query.
		remindAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters with each destroyed view so that a recreated view can register again.
		EventBus.getDefault().unregister(this);
	}
}
