/*
 * Lists limit entries in a RecyclerView and inflates and looks up its own views. On each onStart,
 * and on each ChangeFragmentAction with index 2, loadLimitFromDB queries all limits in a
 * DBAsyncTask. It sorts them by trigger time and then puts enabled ones first, and hands the
 * result to updateList. The add button and row taps open EditLimitActivity, with the limit id when
 * editing.
 */
package com.dalridor.xmalarm.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.DBAsyncTask;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.LimitTimeUtils;
import com.dalridor.xmalarm.alarm.Utils;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.LimitInfo;
import com.dalridor.xmalarm.event.ChangeFragmentAction;
import com.dalridor.xmalarm.ui.EditLimitActivity;
import com.dalridor.xmalarm.ui.adapter.LimitAdapter;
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

public class LimitFragment extends BaseFragment{

	/**
	 * Found in initView. They must be set before updateList or onHeartBeat use them.
	 */
	private RecyclerView rvList;
	private View viewEmpty;
	private TextView tvEmptyHint;
	private Button btnEmptyAdd;
	private ImageView ivEmpty;

	private LimitAdapter limitAdapter;
	private AtomicBoolean isLoadingData = new AtomicBoolean(false);

	public static LimitFragment newInstance() {
		return newInstance(null);
	}

	public static LimitFragment newInstance(Bundle bundle) {
		LimitFragment limitFragment = new LimitFragment();
		if (bundle != null) {
			limitFragment.setArguments(bundle);
		}
		return limitFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_limit, null);
		initView(view);
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		loadLimitFromDB();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ChangeFragmentAction event) {
		// Only index 2 reloads this list; AlarmFragment reacts to index 0.
		if (event.getIndex() == 2) {
			loadLimitFromDB();
		}
	}

	private void loadLimitFromDB() {
		// Skips the request while a previous load is still running. The flag is set here, before
		// the background task starts, and cleared in executeFinish.
		if (isLoadingData.compareAndSet(false, true)) {
			// Shown for the whole background query and dismissed in executeFinish.
			showLoadingDialog(true);
			new DBAsyncTask<List<LimitInfo>>(new DBAsyncTask.IDBAsync<List<LimitInfo>>() {

				List<LimitInfo> limitInfos;

				@Override
				public List<LimitInfo> execute() {
					try {
						// If the query throws, limitInfos stays null and an empty list is returned
						// instead.
						limitInfos = OrmDBUtils.queryAllLimits();
					} catch (SQLException e) {
						e.printStackTrace();
					}

					if (limitInfos != null && !limitInfos.isEmpty()) {
						// The first pass orders by time. getAlarmTime runs a lookup on every
						// comparison, not once per entry.
						Collections.sort(limitInfos, new Comparator<LimitInfo>() {
							@Override
							public int compare(LimitInfo lhs, LimitInfo rhs) {
								long lhsTime = getAlarmTime(lhs);
								long rhsTime = getAlarmTime(rhs);
								return lhsTime == rhsTime ? 0 : lhsTime < rhsTime ? -1:1;
							}
						});

						// The second pass orders by enable value, highest first: with lhs enabled
						// (1) and rhs disabled (0), rhs minus lhs is -1, so enabled comes first.
						// Collections.sort is stable, so the time order from the first pass stays
						// within each group.
						Collections.sort(limitInfos, new Comparator<LimitInfo>() {
							@Override
							public int compare(LimitInfo lhs, LimitInfo rhs) {
								return rhs.getEnable() - lhs.getEnable();
							}
						});
					} else {
						limitInfos = new ArrayList<LimitInfo>();
					}
					return limitInfos;
				}

				@Override
				public void executeFinish(List<LimitInfo> result) {
					// Cleared before the list is updated, so the next event or onStart can start a
					// new load.
					isLoadingData.set(false);
					updateList(result);
					showLoadingDialog(false);
				}
			}).execute();
		}
	}

	private long getAlarmTime(LimitInfo limitInfo) {
		long alarmTime;
		alarmTime = Utils.queryAlarmTime("com.dalridor.alarm.limit.clock", limitInfo.getLimitId());
		// -1 means no stored time was found, so the time is computed from the limit's own fields.
		if (alarmTime == -1) {
			alarmTime = LimitTimeUtils.calculateTimeInMillis(limitInfo);
		}
		return alarmTime;
	}

	private void updateList(List<LimitInfo> result) {
		// With no limits, the adapter is not given the empty list; only the empty-state view is
		// shown.
		if (result == null || result.isEmpty()) {
			rvList.setVisibility(View.GONE);
			viewEmpty.setVisibility(View.VISIBLE);
		} else {
			rvList.setVisibility(View.VISIBLE);
			viewEmpty.setVisibility(View.GONE);
			limitAdapter.setLimitInfos(result);
		}
	}

	private void initView(View view) {
		tvEmptyHint = (TextView) view.findViewById(R.id.tv_no_alarm);
		btnEmptyAdd = (Button) view.findViewById(R.id.btn_add_alarm);
		ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
		rvList = (RecyclerView) view.findViewById(R.id.rv_alarm);
		viewEmpty = view.findViewById(R.id.view_empty);

		// Runs after the findViewById calls above, which fill these fields.
		tvEmptyHint.setText(getString(R.string.no_limit_hint));
		ivEmpty.setImageResource(R.drawable.home_icon_limitline);

		limitAdapter = new LimitAdapter(getActivity());
		rvList.setAdapter(limitAdapter);
		rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
		ViewUtils.addRecyclerDivideLine(rvList);
		addListener();
	}

	private void addListener() {
		btnEmptyAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null limit opens EditLimitActivity with no id extra.
				editLimit(null);
			}
		});
		limitAdapter.setOnItemClickListener(new LimitAdapter.OnItemClickListener() {
			@Override
			public void onRecycleItemClick(LimitInfo limitInfo) {
				editLimit(limitInfo);
			}
		});
	}

	private void editLimit(LimitInfo limitInfo) {
		Intent intent = new Intent(getActivity(), EditLimitActivity.class);
		if (limitInfo != null) {
			// The id extra is added only when editing an existing limit.
			intent.putExtra(EditLimitActivity.EXTRA_INT_Limit_INFO_ID, limitInfo.getLimitId());
		}
		startActivity(intent);
	}

	@Override
	public void onHeartBeat() {
		super.onHeartBeat();
		// Redraws the rows from the adapter's current data without querying the database.
		limitAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the register call in onCreateView.
		EventBus.getDefault().unregister(this);
	}
}
