/*
 * Drives the ring picker through Robolectric against a fake media provider and shadow media
 * players. It checks which rows the picker lists, which sound a row click previews, and what the
 * screen hands back as its result when the right title button is pressed. Each test builds the
 * screen, reads the laid-out rows through rows, and clicks a row by its text through click. It
 * then unparcels the result through result. The players list is filled in creation order by the
 * create listener, so index 0 is the first player the test created.
 */
package com.dalridor.xmalarm.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.TestSupport;
import com.dalridor.xmalarm.beans.AlarmMusic;
import com.dalridor.xmalarm.beans.AlarmRing;
import com.dalridor.xmalarm.utils.G;
import com.dalridor.xmalarm.utils.SystemMusicManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectRingActivityTest {

    /**
     * The "media" provider: two internal ringtones for RingtoneManager (its query has a selection)
     * and one saved song for SystemMusicManager.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection as its columns, so the columns come back in
            // the order the screen asked for them.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The internal audio table answers two rings whatever the selection. Any other URI
            // answers the saved song only when no selection is given, and nothing otherwise. Each
            // row holds id, name and file path.
            Object[][] rows = uri.toString().startsWith("content://media/internal/audio/media")
                    ? new Object[][]{{5, "Argon", ""}, {7, "Beep", ""}}
                    : selection == null ? new Object[][]{{21, "Morning", "/sdcard/Music/morning.mp3"}} : new Object[0][];
            for (Object[] row : rows) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    // Fills each requested column by its name: _id gets row[0], _data gets the
                    // path, duration is 1000 for every row, and any other column gets the name.
                    // For Argon with a projection of _id and a title column, that gives 5 and
                    // "Argon".
                    builder.add("_id".equals(column) ? row[0] : "_data".equals(column) ? row[2] : "duration".equals(column) ? 1000 : row[1]);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only queries matter here; type, insert, delete and update do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Shadows of every MediaPlayer created during a test, in creation order. JUnit builds a new
     * instance for each test method, so each test starts with an empty list.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Gives every data source a length of 1000 ms and no preparation delay, which the shadow
        // player needs before it will load and play a source.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Collects each new player's shadow so the tests can inspect players by index.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void listsRingsAndReturnsTheChosenOne() {
        SelectRingActivity activity = Robolectric.buildActivity(SelectRingActivity.class).setup().get();
        // The expected order is the no-ring row, then the raw rings in rawRingMap's iteration
        // order, then the two internal rings in the order the provider returns them.
        List<String> expected = new ArrayList<>();
        expected.add(activity.getString(R.string.no_ring));
        expected.addAll(G.rawRingMap().values());
        expected.add("Argon");
        expected.add("Beep");
        assertEquals(expected, rows(activity));

        // 点一行就试听：先是 raw 铃声，换成系统铃声时停掉它
        click(activity, G.getRawRingName(R.raw.bowuqincheng));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        click(activity, "Argon");
        assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(0).getState());
        // The second player plays the Argon row, whose URI is the internal table URI with the ring
        // id 5 appended.
        assertEquals(Uri.parse("content://media/internal/audio/media/5"), players.get(1).getSourceUri());
        // The right title button confirms the choice and sets the result.
        activity.findViewById(R.id.tv_right).performClick();
        Intent data = result(activity);
        // Type 0 marks a system ring. The stored URI is the table URI without the id, and the id
        // sits in getId instead.
        assertEquals(0, data.getIntExtra("ExtraIntRingType", -1));
        AlarmRing ring = data.getParcelableExtra("ExtraObjRing");
        assertEquals(5, ring.getId());
        assertEquals("Argon", ring.getName());
        assertEquals("content://media/internal/audio/media", ring.getUri());
    }

    @Test
    public void savedMusicTabAsksForStorageAndReturnsTheSong() {
        SelectRingActivity activity = Robolectric.buildActivity(SelectRingActivity.class).setup().get();
        activity.findViewById(R.id.rb_saved_music).performClick();
        // Confirming the explanation dialog with its right button is what triggers the runtime
        // permission request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, permissions[0]);
        // an interrupted request answers empty arrays, and the screen waits for the real answer
        activity.onRequestPermissionsResult(BaseActivity.CODE_REQUEST_PERMISSION, new String[0], new int[0]);
        // The permission is granted in the shadow application before the result arrives, so the
        // screen finds it held when it reacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(BaseActivity.CODE_REQUEST_PERMISSION, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // With the saved-music tab active, the list holds only the no-ring row and the one song
        // the provider returns for a query without a selection.
        assertEquals(Arrays.asList(activity.getString(R.string.no_ring), "Morning"), rows(activity));
        // the paged list starts with the page's first song
        assertEquals("Morning", new SystemMusicManager(activity).getAlarmMusics(0, 10).get(0).getName());

        click(activity, "Morning");
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        activity.findViewById(R.id.tv_right).performClick();
        Intent data = result(activity);
        // Type 1 marks a saved song, returned as an AlarmMusic. Its id, name and path come from
        // the provider row's _id, name and _data columns.
        assertEquals(1, data.getIntExtra("ExtraIntRingType", -1));
        AlarmMusic music = data.getParcelableExtra("ExtraObjRing");
        assertEquals(21, music.getId());
        assertEquals("Morning", music.getName());
        assertEquals("/sdcard/Music/morning.mp3", music.getMusicPath());
    }

    @Test
    public void refusedStorageFallsBackToTheRingsWithTheRawRingStillChosen() {
        // The screen starts with type 2 and a raw ring resource id already chosen.
        SelectRingActivity activity = Robolectric.buildActivity(SelectRingActivity.class, new Intent()
                .putExtra("ExtraIntRingType", 2).putExtra("ExtraStringRingName", R.raw.hefengsongluan)).setup().get();
        activity.findViewById(R.id.rb_saved_music).performClick();
        // The left dialog button declines the storage request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left).performClick();
        // Declining puts the radio group back on the system-ring tab.
        assertEquals(R.id.rb_system_ring, ((RadioGroup) activity.findViewById(R.id.rg_ring)).getCheckedRadioButtonId());
        // 无铃声、raw 铃声和两个系统铃声
        assertEquals(1 + G.rawRingMap().size() + 2, rows(activity).size());

        // Confirming without clicking any row returns the preselected raw ring: type 2, the
        // resource id as its id, and the name from G.getRawRingName.
        activity.findViewById(R.id.tv_right).performClick();
        Intent data = result(activity);
        assertEquals(2, data.getIntExtra("ExtraIntRingType", -1));
        AlarmRing ring = data.getParcelableExtra("ExtraObjRing");
        assertEquals(R.raw.hefengsongluan, ring.getId());
        assertEquals(G.getRawRingName(R.raw.hefengsongluan), ring.getName());
    }

    // 把列表全部排开后各行的文字
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_rings);
        // An explicit measure and layout at 480 by 5000 pixels makes the RecyclerView create a
        // child for every row that fits, so a child's index matches its adapter position. Rows
        // beyond 5000 pixels would be missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's text lives in its R.id.tv TextView.
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        }
        return rows;
    }

    private static void click(Activity activity, String row) {
        RecyclerView list = activity.findViewById(R.id.rv_rings);
        // indexOf gives -1 for an unknown text, and getChildAt answers -1 with null, so the click
        // then fails with a NullPointerException.
        list.getChildAt(rows(activity).indexOf(row)).performClick();
    }

    // 结果经过 Parcel，像跨进程交给 BaseActivity.onActivityResult 那样
    private static Intent result(Activity activity) {
        // A result other than RESULT_OK fails the test before any extras are read.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getResultIntent().writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what was just written.
        parcel.setDataPosition(0);
        Intent data = Intent.CREATOR.createFromParcel(parcel);
        // Bundle extras are unmarshalled lazily, and they need the app's class loader to rebuild
        // AlarmRing and AlarmMusic.
        data.setExtrasClassLoader(activity.getClassLoader());
        return data;
    }
}
