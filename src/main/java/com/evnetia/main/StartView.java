/*
 * Runs once at launch. It loads the settings file into CommonDataClass.initialFileObj, fills in
 * defaults, then asks the backend for this device's data by its ANDROID_ID. On success it copies
 * the user, group and system values into CommonDataClass, and the menu replaces this screen. On
 * failure it shows a dialog that cannot be dismissed except through its button, which closes this
 * screen.
 */
package com.evnetia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

import com.evnetia.common.CommonDataClass;
import com.evnetia.db.DBModule;
import com.evnetia.files.FileOperation;
import com.evnetia.xml.XmlProcess;

import java.util.HashMap;

/**
 * Start screen: loads the settings file and this device's user, group, category and system data
 * from the backend, then opens the menu.
 */
public class StartView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		HashMap<String, String> settings = null;
		try {
			settings = FileOperation.readProperties(this, getString(R.string.settingFileName));
		} catch (Exception e) {
			Log.v("readProperties", e.toString());
		}
		// A missing or unreadable file gives an empty map, so the defaults below fill every key.
		CommonDataClass.initialFileObj = settings != null ? settings : new HashMap<String, String>();
		// Values read from the file are kept, so for example radioPosion stays "2" if the file
		// held "2"; the defaults apply only to absent keys.
		putDefault("radioPosion", "0");
		putDefault("twitterName", "-1");
		// A password saved by an earlier version is dropped, so the next save leaves it out.
		CommonDataClass.initialFileObj.remove("twitterPass");
		putDefault("twitterToken", "-1");

		XmlProcess xml = new XmlProcess();
		CommonDataClass.g_xmlDataObj = xml;
		String deviceNo = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The request runs in this call, and the tables are read only after it returns true.
		if (xml.getUserData(CommonDataClass.getUserDataUrl + deviceNo)) {
			DBModule.GroupTable group = xml.getM_groupTable();
			CommonDataClass.g_UserNo = group.getUser_no();
			CommonDataClass.g_GroupNo = group.getGroup_no();
			DBModule.SystemMasterTable system = xml.getM_SystemMasterTable();
			CommonDataClass.g_IpFtp = system.getIp_ftp();
			CommonDataClass.g_FtpId = system.getFtp_id();
			CommonDataClass.g_FtpPass = system.getFtp_pass();
			CommonDataClass.g_PathImgFtp = system.getPath_img_ftp();
			CommonDataClass.g_UrlImg = system.getUrl_img();
			// A ranking that is not integer text throws here and stops the start before the menu
			// opens.
			CommonDataClass.g_Ranking1 = Integer.parseInt(system.getRanking1().trim());
			CommonDataClass.g_Ranking2 = Integer.parseInt(system.getRanking2().trim());
			CommonDataClass.g_Ranking3 = Integer.parseInt(system.getRanking3().trim());
			CommonDataClass.g_Ranking4 = Integer.parseInt(system.getRanking4().trim());

			startActivity(new Intent(this, SelectView.class));
			// Finishing removes the start screen, so Back from the menu does not return to it.
			finish();
		} else {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setMessage("サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。");
			ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			});
			// Back and outside taps are ignored, so the button is the only way out.
			ad.setCancelable(false);
			ad.show();
		}
	}

	/**
	 * Adds the value only when the key is absent, so any value read from the file, even an empty
	 * one, is kept.
	 */
	private void putDefault(String key, String value) {
		if (!CommonDataClass.initialFileObj.containsKey(key)) {
			CommonDataClass.initialFileObj.put(key, value);
		}
	}
}
