/*
 * Lets the user pick an alarm sound from one of two lists, switched by a radio group: built-in
 * rings (a "none" entry, then raw-resource rings, then system alarm rings) and local music, which
 * needs storage permission. The incoming intent supplies the previous ring id and type; the id
 * pre-checks the matching row and the type decides which tab opens first. Each list is loaded into
 * a field cache the first time its tab is shown and reused afterwards. Tapping a row plays a
 * preview through MediaPlayController, and the title's right button returns the chosen object and
 * its type as the activity result. Rows are tied back to data objects only by comparing the row
 * text with the item name.
 */
package com.dalridor.xmalarm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.AlarmMusic;
import com.dalridor.xmalarm.beans.AlarmRing;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.db.dao.BaseInfo;
import com.dalridor.xmalarm.ui.adapter.ListSelectAdapter;
import com.dalridor.xmalarm.utils.MediaPlayController;
import com.dalridor.xmalarm.utils.SystemMusicManager;
import com.dalridor.xmalarm.utils.SystemRingManager;
import com.dalridor.xmalarm.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择铃声界面
 */

public class SelectRingActivity extends BaseActivity {

    /**
     * 铃声类型：0 系统铃声，1 本地音乐，2 原始资源铃声
     */
    public static final String EXTRA_INT_RING_TYPE = "ExtraIntRingType";
    /**
     * Key for the previously chosen ring id, read as an int; the default -1 checks no row unless
     * some item has id -1.
     */
    public static final String EXTRA_INT_RING_ID = "ExtraStringRingName";
    /**
     * Key under which the chosen AlarmRing or AlarmMusic object is returned to the caller.
     */
    public static final String EXTRA_Obj_RING = "ExtraObjRing";

    /**
     * Filled once on the first load of the system tab: the invalid entry at index 0, then raw
     * rings, then system alarm rings.
     */
    private List<AlarmRing> systemRings = new ArrayList<>();
    /**
     * Filled once on the first load of the music tab: the invalid entry at index 0, then every
     * music item from SystemMusicManager.
     */
    private List<AlarmMusic> savedMusics = new ArrayList<>();

    private RadioGroup rgRings;
    private View emptyView;
    private RecyclerView rvRings;

    private ListSelectAdapter ringAdapter;
    private MediaPlayController playController;

    /**
     * getUiItems and getMusicUiItems check every row whose id equals this; tapping a row does not
     * change it.
     */
    private int selectedRingId;

    /**
     * Type of the list on screen; set by the tab listener, changed to RAW_RING in saveSelectedRing
     * when a raw ring is chosen, and returned with the result.
     */
    private int currentRingType;

    private SystemMusicManager musicManager;
    private SystemRingManager ringManager;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ring);
        musicManager = new SystemMusicManager(this);
        ringManager = new SystemRingManager(this);
        playController = new MediaPlayController(this);
        // initView must run first: initData checks a radio button, and the listener that fires
        // then uses the adapter and views set up in initView.
        initView();
        initData();
    }

    private void initData() {
        selectedRingId = getIntent().getIntExtra(EXTRA_INT_RING_ID, -1);
        currentRingType = getIntent().getIntExtra(EXTRA_INT_RING_TYPE, BaseInfo.RING_TYPE_RING);
        // 如果原有铃声是系统铃声则默认显示系统铃声，否则显示本地已有音乐
        if (currentRingType == BaseInfo.RING_TYPE_RING || currentRingType == BaseInfo.RING_TYPE_RAW_RING) {
            // Checking the button fires the checked-change listener, which loads the list; a
            // RAW_RING type opens this tab because raw rings are listed among the system rings.
            rgRings.check(R.id.rb_system_ring);
        } else {
            rgRings.check(R.id.rb_saved_music);
        }
    }

    private void initView() {
        titleView.setTitle(getString(R.string.select_ring));
        titleView.setRightText(getString(R.string.sure));

        rgRings = (RadioGroup) findViewById(R.id.rg_ring);

        View tvNoAlarm = findViewById(R.id.tv_no_alarm);
        View addAlarm = findViewById(R.id.btn_add_alarm);
        // The empty-state text and add button are hidden on this screen, leaving only the empty
        // area.
        tvNoAlarm.setVisibility(View.GONE);
        addAlarm.setVisibility(View.GONE);

        //init list
        emptyView = findViewById(R.id.view_empty);
        rvRings = (RecyclerView) findViewById(R.id.rv_rings);
        ringAdapter = new ListSelectAdapter(this, true);
        rvRings.setAdapter(ringAdapter);
        rvRings.setLayoutManager(new LinearLayoutManager(this));
        // Adds dividers between the list rows.
        ViewUtils.addRecyclerDivideLine(rvRings);

        addListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //用户手动设置权限后，返回再次检查权限
        if (requestCode == CODE_REQUEST_PERMISSION_SETTING) {
            // Permission is checked again because the user may or may not have granted it in
            // system settings.
            if (checkPermission(REQUEST_PERMISSION_STORAGE)) {
                Utility.showToast(getString(R.string.permission_success));
                requestPermissionSuccess(true);
            } else {
                requestPermissionSuccess(false);
            }
        }
    }

    private void addListeners() {
        rgRings.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // The isChecked test makes only a button that is now checked start loading.
                RadioButton rb = (RadioButton) findViewById(i);
                if (rb.isChecked()) {
                    if (i == R.id.rb_system_ring) {
                        currentRingType = BaseInfo.RING_TYPE_RING;
                        loadSystemRings();
                    } else if (i == R.id.rb_saved_music) {
                        currentRingType = BaseInfo.RING_TYPE_MUSIC;
                        // Without storage permission the music list is not loaded here; it loads
                        // when requestPermissionSuccess(true) is called.
                        if (checkPermission(REQUEST_PERMISSION_STORAGE)) {
                            loadSavedMusic();
                        }
                    }
                }
            }
        });

        ringAdapter.setOnItemClickListener(new ListSelectAdapter.OnItemClickListener() {
            @Override
            public void onRecycleItemClick(UiCheckItem recycleItem) {
                // Tapping a row previews it; the choice is only returned when the title's right
                // button is pressed.
                playRing(recycleItem);
            }
        });

        titleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSelectedRing();
            }
        });

    }


    /**
     * 播放所选铃声 音乐或者系统铃声
     *
     * @param recycleItem
     */
    private void playRing(UiCheckItem recycleItem) {
        // 系统铃声
        if (currentRingType == BaseInfo.RING_TYPE_RING) {
            // The row is matched to a ring by name, so with duplicate names the first match wins;
            // no match plays nothing.
            AlarmRing selectedRing = null;
            for (AlarmRing ring : systemRings) {
                if (recycleItem.getContent().equals(ring.getName())) {
                    selectedRing = ring;
                    break;
                }
            }
            if (selectedRing != null) {
                if (selectedRing.isRaw()) {
                    // 播放原始资源文件
                    playController.playRawResSound(selectedRing.getId());
                    // Returning here keeps the raw sound from being played a second time through
                    // playRing.
                    return;
                }
                playController.playRing(selectedRing);
            }
        } else {

            // 音乐
            AlarmMusic selectMusic = null;
            // Same name match against the music cache; the tab type decides which cache is
            // searched.
            for (AlarmMusic ring : savedMusics) {
                if (recycleItem.getContent().equals(ring.getName())) {
                    selectMusic = ring;
                    break;
                }
            }
            if (selectMusic != null) {
                playController.playMusic(selectMusic);
            }
        }
    }


    private void saveSelectedRing() {

        // The adapter's selected row is read at press time, not the last row that was previewed.
        UiCheckItem bean = ringAdapter.getSelectedBean();

        Intent ringIntent = new Intent();
        // 将最终选择的铃声对象存储处理
        if (currentRingType == BaseInfo.RING_TYPE_RING) {
            for (AlarmRing ring : systemRings) {
                if (bean.getContent().equals(ring.getName())) {
                    if (ring.isRaw()) {
                        // A raw ring is returned as RAW_RING so the caller can tell it apart from
                        // a system ring, which keeps the RING type.
                        currentRingType = BaseInfo.RING_TYPE_RAW_RING;
                    }
                    ringIntent.putExtra(EXTRA_Obj_RING, ring);
                    break;
                }
            }
        } else {
            for (AlarmMusic ring : savedMusics) {
                if (bean.getContent().equals(ring.getName())) {
                    // If no item name matches, only the type goes into the result and no ring
                    // object is attached.
                    ringIntent.putExtra(EXTRA_Obj_RING, ring);
                    break;
                }
            }
        }
        // The type is always set, even when no ring object was found.
        ringIntent.putExtra(EXTRA_INT_RING_TYPE, currentRingType);
        setResult(RESULT_OK, ringIntent);
        finish();
    }


    @Override
    protected void requestPermissionSuccess(boolean isSuccess) {
        if (isSuccess) {
            loadSavedMusic();
        } else {
            rgRings.check(R.id.rb_system_ring);
        }
    }

    /**
     * 加载本地音乐
     */
    private void loadSavedMusic() {
        // Music is queried only while the cache is empty; later tab switches reuse it, and index 0
        // is the "none" entry.
        if (savedMusics.isEmpty()) {
            savedMusics.add(0, AlarmMusic.inValidRing());
            List<AlarmMusic> musics = musicManager.getAlarmMusicsAll();
            savedMusics.addAll(musics);
        }

        if (savedMusics == null || savedMusics.isEmpty()) {
            showEmptyView(true);
            return;
        }

        // Rows are rebuilt from the cache on each call, so the check mark again follows
        // selectedRingId and not earlier taps.
        showEmptyView(false);
        List<UiCheckItem> checkItems = getMusicUiItems(savedMusics);
        ringAdapter.setCheckItems(checkItems);
    }

    /**
     * 加载系统铃声
     */
    private void loadSystemRings() {
        // Order is the "none" entry, raw rings from musicManager, then system alarm rings from
        // ringManager; rows appear in this order.
        if (systemRings.isEmpty()) {
            systemRings.add(0, AlarmRing.inValidRing());
            List<AlarmRing> rawRings = musicManager.rawRings();
            List<AlarmRing> rings = ringManager.getAlarmRingList();
            systemRings.addAll(rawRings);
            systemRings.addAll(rings);
        }

        if (systemRings == null || systemRings.isEmpty()) {
            showEmptyView(true);
            return;
        }

        showEmptyView(false);
        List<UiCheckItem> items = getUiItems(systemRings);
        // The adapter's rows are replaced with the rebuilt list.
        ringAdapter.setCheckItems(items);
    }

    private void showEmptyView(boolean isEmpty) {
        // The empty view and the list are always shown one at a time.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        rvRings.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * The parameter hides the field of the same name; for example, with selectedRingId 5 the row
     * for the ring with id 5 is checked, and every ring sharing that id is checked too.
     */
    private List<UiCheckItem> getUiItems(List<AlarmRing> systemRings) {
        List<UiCheckItem> checkItems = new ArrayList<>();
        for (AlarmRing bean : systemRings) {
            UiCheckItem checkItem = new UiCheckItem(bean.getName());
            if (selectedRingId == bean.getId()) {
                checkItem.setChecked(true);
            }
            checkItems.add(checkItem);
        }
        return checkItems;
    }

    /**
     * Same as getUiItems but for music; ids of music and rings are compared with the same
     * selectedRingId.
     */
    private List<UiCheckItem> getMusicUiItems(List<AlarmMusic> musics) {
        List<UiCheckItem> checkItems = new ArrayList<>();
        for (AlarmMusic bean : musics) {
            UiCheckItem checkItem = new UiCheckItem(bean.getName());
            if (selectedRingId == bean.getId()) {
                checkItem.setChecked(true);
            }
            checkItems.add(checkItem);
        }
        return checkItems;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player so a running preview stops when the screen closes.
        playController.releaseMediaPlayer();
    }
}
