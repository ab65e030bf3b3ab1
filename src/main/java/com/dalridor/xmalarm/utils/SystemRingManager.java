/*
 * Lists the device's ringtone, notification and alarm sounds through RingtoneManager with
 * TYPE_ALL, either as Ringtone objects or as AlarmRing beans holding id, URI and title, and finds
 * a title by id. Each method opens its own manager and cursor and closes the cursor before
 * returning. getDefaultRing returns the first entry of getAlarmRingList.
 */
package com.dalridor.xmalarm.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.dalridor.xmalarm.beans.AlarmRing;

import java.util.ArrayList;
import java.util.List;

/**
 * 【获取系统自带铃声】
 */
public final class SystemRingManager {

	private Context context;
	public SystemRingManager(Context context){
		this.context=context;
	}
	
	/**
	 * 获取系统自带铃声
	 */
	public ArrayList<Ringtone> getSystemRing(){
		ArrayList<Ringtone> ringtones=new ArrayList<>();
		//RingtoneManager：铃声管理器，通过该管理器获取所有的铃声
		RingtoneManager ringtoneManager=new RingtoneManager(context);
		//指定所有铃声类型
		ringtoneManager.setType(RingtoneManager.TYPE_ALL);
		//游标
		Cursor cursor=ringtoneManager.getCursor();
		// getRingtone takes a cursor position, so positions 0 to count - 1 cover every row.
		int count=cursor.getCount();
		for(int i=0;i<count;i++){
			ringtones.add(ringtoneManager.getRingtone(i));
		}
		cursor.close();
		return ringtones;
	}


	public ArrayList<AlarmRing> getAlarmRingList(){
		ArrayList<AlarmRing> resArr = new ArrayList<AlarmRing>();
		RingtoneManager ringtoneManager=new RingtoneManager(context);
		ringtoneManager.setType(RingtoneManager.TYPE_ALL);
		Cursor cursor=ringtoneManager.getCursor();
		if (cursor.moveToFirst()) {
			do {
				AlarmRing ring = new AlarmRing();
				// The id column is read as a string and parsed to int, the same form that
				// getRingNameById and MediaPlayController.getRingtoneById compare against.
				ring.setId(Integer.parseInt(cursor.getString(RingtoneManager.ID_COLUMN_INDEX)));
				ring.setUri(cursor.getString(RingtoneManager.URI_COLUMN_INDEX));
				ring.setName(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
				resArr.add(ring);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return resArr;
	}


	public String getRingNameById(int ringId){
		// Stays empty when no sound has the given id.
		String ringName = "";
		RingtoneManager ringtoneManager = new RingtoneManager(context);
		ringtoneManager.setType(RingtoneManager.TYPE_ALL);
		Cursor cursor = ringtoneManager.getCursor();
		if (cursor.moveToFirst()){
			do {
				int id = Integer.parseInt(cursor.getString(RingtoneManager.ID_COLUMN_INDEX));
				if (ringId == id){
					ringName = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
					break;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ringName;
	}


	public AlarmRing getDefaultRing(){
		List<AlarmRing> rings = getAlarmRingList();
		// Returns null when the device lists no sounds; otherwise it returns the first row in
		// cursor order.
		if (rings == null || rings.isEmpty()) return null;
		return rings.get(0);
	}


}
