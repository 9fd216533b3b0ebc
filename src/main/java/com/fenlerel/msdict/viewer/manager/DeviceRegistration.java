/*
 * Keeps a per-device registration record on top of Registration, identifying the device by the
 * digits of its telephony device id or Wi-Fi MAC address, or by a random pair when neither is
 * available. The record is read from an app-private file first and from a version-specific file
 * under external storage if that fails. saveRegistration writes both copies whenever the base
 * class reports a change. isRegistered grants access from billing or unlock state first, then from
 * the base class's expiry check, then from LicenseCheck.
 */
package com.fenlerel.msdict.viewer.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.fenlerel.msdict.license.LicenseCheck;
import com.fenlerel.msdict.viewer.MSDictApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class DeviceRegistration extends Registration
{
	
	/**
	 * Shared instance, created on the first getInstance call and kept in the static field from
	 * then on.
	 */
	protected static DeviceRegistration instance;
	/**
	 * Application context, so the shared instance does not hold on to an Activity that a caller
	 * passed in.
	 */
	Context context;
	
	protected DeviceRegistration(Context context)
	{
		// Expiry days come from DictionaryManager, which returns 366 for premium builds and the
		// engine's value otherwise; this also creates the DictionaryManager instance if it does
		// not exist yet.
		super(com.fenlerel.config.AppConfig.registrationKey, DictionaryManager.getInstance(context).getExpiryDays());
		this.context = context.getApplicationContext();
		// Loads the stored record before any caller can read the registration id, so a saved id is
		// reused rather than regenerated.
		loadRegistration();
	}
	
	public static DeviceRegistration getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new DeviceRegistration(context);
			instance.loadRegistration();
		}
		return instance;
	}
	
	public static String fetchRegistrationId(Context context)
	{
		// Builds a separate, unshared instance that loads the stored record itself; if no id is
		// stored, getRegistrationId generates and saves one.
		DeviceRegistration reg = new DeviceRegistration(context);
		return reg.getRegistrationId();
	}
	
	private static String extractDigits(String input)
	{
		// Keeps only ASCII digits, e.g. a MAC of 0a:1b:2c:3d:4e:5f gives 012345.
		StringBuffer result = new StringBuffer();
		for(int i = 0; i < input.length(); ++i)
		{
			char c = input.charAt(i);
			if(c >= '0' && c <= '9')
			{
				result.append(c);
			}
		}
		return result.toString();
	}
	
	/**
	 * Throws NameNotFoundException if the package lookup fails; the result of mkdirs is not
	 * checked.
	 */
	static File getRegistrationFile(Context context) throws PackageManager.NameNotFoundException
	{
		File sdRoot = Environment.getExternalStorageDirectory();
		String fileRoot = "/Android/data/." + context.getPackageName();
		File backupRoot = new File(sdRoot, fileRoot);
				
		backupRoot.mkdirs();
		
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		int versionCode = packageInfo.versionCode;
		// Example: version code 42 gives <external root>/Android/data/.<package>/42, so each
		// version code reads and writes its own backup file.
		return new File(backupRoot, String.valueOf(versionCode)); 
	}
	
	/**
	 * Tries the telephony device id, then the Wi-Fi MAC, both reduced to digits. If both services
	 * are missing or both values are null, it returns two random numbers in 0..65534 joined by a
	 * hyphen, e.g. 1234-56789.
	 */
	String generateDeviceId()
	{
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(manager != null)
		{
			String imei = manager.getDeviceId();
			if(imei != null)
			{
				return extractDigits(imei);
			}
		}
		WifiManager wifiMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if(wifiMan != null)
		{
			String macAddress = wifiMan.getConnectionInfo().getMacAddress();
			if(macAddress != null)
			{
				return extractDigits(macAddress);
			}
		}
		Random rnd = new Random();
		String deviceId = "";
		deviceId += rnd.nextInt(65535); 
		deviceId += '-';
		deviceId += rnd.nextInt(65535);
		return deviceId;
	}
	
	@Override
	public boolean isRegistered(int expiryDays, int maxExpiryDays)
	{
		boolean registered = false;
		if(com.fenlerel.billing.BillingManager.isPremiumUser(context) || MSDictApp.isUnlocked(context))
		{
			registered = true;
		} else {
			
			registered =  super.isRegistered(expiryDays, maxExpiryDays);
			
			// Persists anything the base check changed; saveRegistration writes only when
			// isModified reports a change.
			saveRegistration();
			
			if(!registered) 
			{
				LicenseCheck licenseCheck = LicenseCheck.getInstance();
				if(licenseCheck != null) {
					registered = licenseCheck.isRegistered();
				}
			}
		}
		return registered;
	}
	
	@Override
	public String getRegistrationId()
	{
		// Returns the stored id when there is one. Otherwise it generates an id, stores it in the
		// base record and saves it at once, so later calls and later launches get the same id.
		String registeredDeviceId = super.getRegistrationId();
		if(registeredDeviceId == null)
		{
			registeredDeviceId = generateDeviceId();
			super.setRegistrationId(registeredDeviceId);
			saveRegistration();
		}
		return registeredDeviceId;
	}
	
	/**
	 * Reads the private .reginfo file. If opening or reading it fails, the external backup is read
	 * instead, and if that also fails the record stays as the base class had it.
	 */
	protected void loadRegistration() {
		try
		{
			InputStream loadStream = context.openFileInput(".reginfo");
			super.load(loadStream);
			loadStream.close();
		} catch(IOException e) {
			// We need to rely on backup file
			try
			{
				InputStream primaryRegInfoStream = new FileInputStream(getRegistrationFile(context));
				super.load(primaryRegInfoStream);
				primaryRegInfoStream.close();
			} catch(Exception ignore) {
			}
		}
	}
		
	/**
	 * Writes the same record to the private file and to the external backup. Each write catches
	 * its own errors, so a failure on one target does not stop the other.
	 */
	public void saveRegistration()
	{
		if(isModified())
		{			
			try
			{
				// MODE_PRIVATE replaces any existing content of the file.
				OutputStream saveStream = context.openFileOutput(".reginfo", Context.MODE_PRIVATE);
				try
				{
					super.save(saveStream);
				} finally {
					saveStream.close();
				}
			} catch(IOException e) {
				// Hopefully, we will catch it with registration backup
			}
			
			// Save to execution independent file
			try
			{
				OutputStream primaryRegInfoStream = new FileOutputStream(getRegistrationFile(context));
				try
				{
					super.save(primaryRegInfoStream);
				} finally {
					primaryRegInfoStream.close();
				}
			} catch(Exception e) {
			}
		}
	}
	
	/**
	 * Premium builds report 365 days; otherwise the value comes from LicenseCheck when its
	 * instance exists, and 30 when it does not.
	 */
	public int getTrialDays()
	{
		if(DictionaryManager.getInstance(context).isPremium())
		{
			return 365;
		} else {
			LicenseCheck licenseCheck = LicenseCheck.getInstance();
			if(licenseCheck != null) {
				return licenseCheck.getTrialDays();
			}
			return 30;
		}
	}
	
}
