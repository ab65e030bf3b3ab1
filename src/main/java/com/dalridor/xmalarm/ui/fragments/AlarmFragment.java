/*
 * Shows the user's alarms in a RecyclerView, or an empty-state view with an add button when there
 * are none. On each onStart, and on each ChangeFragmentAction with index 0, loadAlarm reads all
 * alarms in a DBAsyncTask. It orders them by interval time, marks past non-cycle alarms disabled
 * and moves disabled ones to the end, then passes the list to updateList in executeFinish. Tapping
 * a row, or picking a type in the add dialog, opens the matching edit activity, with the alarm id
 * when editing. The isLoadingData flag lets only one load run at a time.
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
import com.dalridor.xmalarm.alarm.AlarmTimeUtils;
import com.dalridor.xmalarm.alarm.Utils;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.BaseInfo;
import com.dalridor.xmalarm.event.ChangeFragmentAction;
import com.dalridor.xmalarm.ui.BaseEditAlarmActivity;
import com.dalridor.xmalarm.ui.EditCustomAlarmActivity;
import com.dalridor.xmalarm.ui.EditCycleAlarmActivity;
import com.dalridor.xmalarm.ui.EditGetUpAlarmActivity;
import com.dalridor.xmalarm.ui.adapter.AlarmAdapter;
import com.dalridor.xmalarm.ui.adapter.BaseRecyclerAdapter;
import com.dalridor.xmalarm.ui.adapter.ListSelectAdapter;
import com.dalridor.xmalarm.utils.ListDialogUtils;
import com.dalridor.xmalarm.utils.ViewUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlarmFragment extends MainBaseFragment{

	/**
	 * Filled on the first call to showAlarmTypeDialog and reused afterwards; each entry pairs a
	 * label with the edit activity class that choosing it opens.
	 */
	private ArrayList<UiCheckItem> alarmItems = new ArrayList<>();

	private AlarmAdapter alarmAdapter;
	/**
	 * True while a load is running; loadAlarm's compareAndSet skips new requests until
	 * executeFinish sets it back to false.
	 */
	private AtomicBoolean isLoadingData = new AtomicBoolean(false);

	public static AlarmFragment newInstance() {
		return newInstance(null);
	}

	/**
	 * Arguments are set only when a bundle is given, so newInstance() leaves getArguments() null.
	 */
	public static AlarmFragment newInstance(Bundle bundle) {
		AlarmFragment alarmFragment = new AlarmFragment();
		if (bundle != null) {
			alarmFragment.setArguments(bundle);
		}
		return alarmFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initView();
		// Paired with the unregister in onDestroyView, so ChangeFragmentAction events reach the
		// fragment only while its view exists.
		EventBus.getDefault().register(this);
		return view;
	}

	private void initView() {
		tvEmptyHint.setText(getString(R.string.no_alarm_hint));
		ivEmpty.setImageResource(R.drawable.home_icon_clock);
		alarmAdapter = new AlarmAdapter(getActivity());
		rvList.setAdapter(alarmAdapter);
		rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
		ViewUtils.addRecyclerDivideLine(rvList);
		addListener();
	}

	private void addListener() {
		btnEmptyAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlarmTypeDialog();
			}
		});
		// The alarm's own type picks which edit activity opens for the tapped row.
		alarmAdapter.setOnItemClickListener(new AlarmAdapter.OnItemClickListener() {
			@Override
			public void onRecycleItemClick(AlarmInfo alarmInfo) {
				editAlarmByType(alarmInfo.getAlarmType(), alarmInfo);
			}
		});
		alarmAdapter.setOperateListener(new BaseRecyclerAdapter.OnOperateListener(){

			// The adapter reports an alarm whose time has passed. The first dialog listener
			// disables it, saves it and only redraws the rows. The second deletes it and reloads
			// the whole list, because a row has gone.
			@Override
			public void alarmTimePassed(final BaseInfo baseInfo) {
				AlertDialogUtils.showDoubleBtnDialog(context, R.string.reminder, R.string.alarm_time_passed,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								baseInfo.setEnable(BaseInfo.FALSE);
								try {
									OrmDBUtils.saveAlarmInfo((AlarmInfo) baseInfo);
								} catch (SQLException e) {
									e.printStackTrace();
								}
								// Only a redraw is needed here: the row stays where it is and just
								// shows its new enable state.
								alarmAdapter.notifyDataSetChanged();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								OrmDBUtils.deleteAlarm((AlarmInfo) baseInfo);
								loadAlarm();
							}
						});
			}
		});
	}

	private void showAlarmTypeDialog() {
		// Guard so repeated taps on the add button don't add the three types again.
		if (alarmItems.isEmpty()) {
			alarmItems.add(new UiCheckItem(getString(R.string.get_up_alarm), EditGetUpAlarmActivity.class));
			alarmItems.add(new UiCheckItem(getString(R.string.cycle_alarm), EditCycleAlarmActivity.class));
			alarmItems.add(new UiCheckItem(getString(R.string.custom_alarm), EditCustomAlarmActivity.class));
		}
		ListSelectAdapter adapter = new ListSelectAdapter(getActivity(), alarmItems, true);
		adapter.setHideCheckBox(true);
		final CustomAlertDialog dialog = ListDialogUtils.showSingleListDialog(getActivity(), getString(R.string.add), adapter);
		adapter.setOnItemClickListener(new ListSelectAdapter.OnItemClickListener() {
			@Override
			public void onRecycleItemClick(UiCheckItem item) {
				// A null alarm means editAlarm adds no id extra, so the chosen activity opens
				// without an existing alarm.
				editAlarm(null, item.getActivity());
				dialog.cancel();
			}
		});
	}

	// alarm types: 0 get-up, 1 cycle, 2 custom
	private void editAlarmByType(int alarmType, AlarmInfo alarmInfo) {
		// Any type not matched here falls to default, and no activity is opened.
		switch (alarmType) {
			case AlarmInfo.ALARM_TYPE_GETUP:
				editAlarm(alarmInfo, EditGetUpAlarmActivity.class);
				break;
			case AlarmInfo.ALARM_TYPE_CYCLE:
				editAlarm(alarmInfo, EditCycleAlarmActivity.class);
				break;
			case AlarmInfo.ALARM_TYPE_CUSTOM:
				editAlarm(alarmInfo, EditCustomAlarmActivity.class);
				break;
			default:
				break;
		}
	}

	private void editAlarm(AlarmInfo alarmInfo, Class<? extends Activity> activity) {
		Intent intent = new Intent(getActivity(), activity);
		// The id extra is added only when editing an existing alarm.
		if (alarmInfo != null) {
			intent.putExtra(BaseEditAlarmActivity.EXTRA_INT_ALARM_INFO_ID, alarmInfo.getAlarmId());
		}
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads each time the fragment starts, so changes made in an edit activity show when the
		// user comes back.
		loadAlarm();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ChangeFragmentAction event) {
		// Only index 0 reloads this list; LimitFragment reacts to index 2.
		if (event.getIndex() == 0) {
			loadAlarm();
		}
	}

	private void loadAlarm() {
		// If a load is already running this call does nothing at all, not even showing the loading
		// dialog.
		if (isLoadingData.compareAndSet(false, true)) {
			showLoadingDialog(true);
			new DBAsyncTask<List<AlarmInfo>>(new DBAsyncTask.IDBAsync<List<AlarmInfo>>() {

				List<AlarmInfo> alarmInfos;

				@Override
				public List<AlarmInfo> execute() {
					try {
						// If the query throws, alarmInfos stays null and the else branch returns
						// an empty list.
						alarmInfos = OrmDBUtils.queryAllAlarms();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					if (alarmInfos != null && alarmInfos.size() > 0) {
						// Sorts ascending by alarmIntervalTime, so an alarm at 300000 comes before
						// one at 600000. The three-way compare is used because subtracting two
						// longs and casting to int could overflow.
						Collections.sort(alarmInfos, new Comparator<AlarmInfo>() {
							@Override
							public int compare(AlarmInfo lhs, AlarmInfo rhs) {
								long lhsTime = AlarmTimeUtils.alarmIntervalTime(lhs);
								long rhsTime = AlarmTimeUtils.alarmIntervalTime(rhs);
								return lhsTime == rhsTime ? 0 : lhsTime < rhsTime ? -1:1;
							}
						});

						// non-cycle alarms whose time has passed get disabled; disabled ones move to the end
						List<AlarmInfo> disableInfos = new ArrayList<AlarmInfo>();
						for (AlarmInfo alarmInfo : alarmInfos) {
							// Cycle alarms keep their stored enable state. Other types are checked
							// against the current time and, if past, disabled only on this
							// in-memory object; nothing here saves the change.
							if (alarmInfo.getAlarmType() != AlarmInfo.ALARM_TYPE_CYCLE) {
								long alarmTime = getAlarmTime(alarmInfo);
								if (alarmTime < System.currentTimeMillis()) {
									alarmInfo.setEnable(BaseInfo.FALSE);
								}
							}
							// Alarms that were already disabled are collected here as well, not
							// only ones just marked.
							if (alarmInfo.getEnable() == BaseInfo.FALSE) {
								disableInfos.add(alarmInfo);
							}
						}
						if (!disableInfos.isEmpty()) {
							// Enabled alarms stay in interval order. Disabled ones are appended
							// after them, ordered by type. Collections.sort is stable, so disabled
							// alarms of the same type keep their interval order. For example,
							// disabled types 2 then 0 end up as 0 then 2.
							alarmInfos.removeAll(disableInfos);
							Collections.sort(disableInfos, new Comparator<AlarmInfo>() {
								@Override
								public int compare(AlarmInfo lhs, AlarmInfo rhs) {
									return lhs.getAlarmType() - rhs.getAlarmType();
								}
							});
							alarmInfos.addAll(disableInfos);
						}
					} else {
						// An empty list instead of null, so executeFinish gets a list whenever
						// this branch runs.
						alarmInfos = new ArrayList<AlarmInfo>();
					}
					return alarmInfos;
				}

				@Override
				public void executeFinish(List<AlarmInfo> result) {
					// Cleared before updating the list, so an event that arrives afterwards can
					// start a new load.
					isLoadingData.set(false);
					updateList(result);
					showLoadingDialog(false);
				}
			}).execute();
		}
	}

	/**
	 * 获取闹钟时间，如果获取不到时间，那通过计算获取时间
	 * @param alarmInfo
	 */
	private long getAlarmTime(AlarmInfo alarmInfo) {
		long alarmTime;
		// The lookup key depends on the alarm type. A result of -1 means no stored time was found.
		alarmTime = Utils.queryAlarmTime(
				alarmInfo.getAlarmType() == AlarmInfo.ALARM_TYPE_CYCLE?
						"com.dalridor.alarm.alarm.cycle.clock" : "com.dalridor.alarm.alarm.clock",
				alarmInfo.getAlarmId());
		if (alarmTime == -1) {
			// Fallback: computes the time from the alarm's own fields.
			alarmTime = AlarmTimeUtils.calculateTimeInMillis(alarmInfo);
		}
		return alarmTime;
	}

	private void updateList(List<AlarmInfo> result) {
		// With no alarms, the adapter is not given the empty list; the list is hidden and the
		// empty-state view is shown instead.
		if (result == null || result.isEmpty()) {
			rvList.setVisibility(View.GONE);
			viewEmpty.setVisibility(View.VISIBLE);
		} else {
			rvList.setVisibility(View.VISIBLE);
			viewEmpty.setVisibility(View.GONE);
			alarmAdapter.setAlarmInfos(result);
		}
	}

	@Override
	public void onHeartBeat() {
		super.onHeartBeat();
		// Redraws every row from the adapter's current data without querying the database.
		alarmAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
}
