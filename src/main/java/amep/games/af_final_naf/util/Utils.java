/*
 * Static helpers for an Android game: copying asset databases and files into storage, logging
 * memory, hashing strings to fixed-width hex, reading the network provider's last known location,
 * building a device identifier, splitting strings, reading text from DOM XML, shifting timestamps
 * and validating usernames and emails. The methods keep no state of their own besides the
 * constants; getAndroidId reads and writes the identifier held by UserProfile and falls back
 * through getUniqueAndroidDeviceId and toSHA1. Many methods catch their own exceptions and print
 * them, returning null, an empty string or a partial result instead of throwing.
 */
package amep.games.af_final_naf.util;

import amep.games.af_final_naf.Constants;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.UserProfile;

import android.content.Context;
import android.content.res.AssetManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utils {
            	
	/**
	 * Compared with both the stored and the system ANDROID_ID in getAndroidId and
	 * getUniqueAndroidDeviceId; a match is handled like a missing id.
	 */
	private static final String BUGGED_ANDROID_ID = "9774d56d682e549c";

	/**
	 * Log tag for logHeap.
	 */
	public static String APP = "AF_MEMORY";
		
	/**
	 * Returns null when the file cannot be opened, so callers must check for null and close the
	 * stream themselves.
	 */
	public static FileInputStream getStreamFromFile(String filepath) {		
		FileInputStream in = null;
		try {
			in = new FileInputStream(filepath);
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
		}
		return in;		
	}
		
	/**
	 * The path sits under the external storage root in a dot-prefixed folder; the mkdirs result is
	 * ignored, so the folder may still be absent. The returned path always ends with a separator,
	 * so callers append just a file name.
	 */
	public static String getDirectorySdPath(Context c) {
		StringBuilder  builder = new StringBuilder();
		builder.setLength(0);
		builder.append(Environment.getExternalStorageDirectory()).append(File.separator).append(".games.angryfrogs");
		File directory = new File(builder.toString());		
		directory.mkdirs();
		
		builder.setLength(0);
		builder.append(directory.getAbsolutePath()).append(File.separator);		
		return builder.toString();
	}
	
	/**
	 * Copies only when DBFile does not exist yet, so an existing database is never overwritten;
	 * copyReplaceFile closes the asset stream.
	 */
	public static void CopyDatabase(Context Ctxt, File DBFile, String assetFile) {
		try	{
			if (!DBFile.exists()) {		    							
				AssetManager am = Ctxt.getAssets();
				InputStream is = am.open(assetFile);
				copyReplaceFile(is, DBFile);	
			}
 	    } catch (Exception e) {	
 	    	e.printStackTrace();
 	    }
 	}

	
	/**
	 * Joins the assets 0.db, 1.db, ... in order into one file, truncating DBFile first. Example:
	 * with assets 0.db, 1.db and 3.db only 0.db and 1.db are written, since the loop stops at the
	 * first missing number.
	 */
	public static void CopyDatabase(Context Ctxt, File DBFile) {
		try	{
			AssetManager am = Ctxt.getAssets();
			OutputStream os = new FileOutputStream(DBFile);
			DBFile.createNewFile();
			 			 			
			byte[] buffer = new byte[1024];
			int bytesRead;      	     
			String[] Files = am.list("");
			// Arrays.binarySearch below gives valid results only on a sorted array.
			Arrays.sort(Files);
			// At most twenty parts, 0.db to 19.db, are read.
			for (int i = 0; i < 20; i++)
			{
				String fn = String.format("%d.db", i);
				if (Arrays.binarySearch(Files, fn) >= 0)
				{
					InputStream is = am.open(fn);
					while((bytesRead = is.read(buffer)) != -1)
						os.write(buffer, 0, bytesRead);
					is.close();					
				}
				else
					break;					
			}						
			os.close();
 	    } catch (Exception e) {				
 	    	e.printStackTrace();
 	    }
	}
	
	/**
	 * Overwrites dstFile and closes the caller's stream. Failures are only printed, and a partial
	 * copy is deleted so that the next call copies again.
	 */
	public static void copyReplaceFile(InputStream in, File dstFile)
	{
		try {
			
			OutputStream out = new FileOutputStream(dstFile);
		  
			byte[] buf = new byte[1024];
			int len;
 
			// Stops when read returns -1 at end of stream, and also on a zero-length read.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			System.out.println("File copied.");
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
			dstFile.delete();
		}
	}
	
	/**
	 * Overwrites dstFile; unlike the stream version it does not delete a partial copy when the
	 * copy fails.
	 */
	public static void copyReplaceFile(File srcFile, File dstFile)
	{
		try {
			InputStream in = new FileInputStream(srcFile);			
			OutputStream out = new FileOutputStream(dstFile);
		  
			byte[] buf = new byte[1024];
			int len;
 
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			System.out.println("File copied.");
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Wrapper that turns the destination path into a File for copyReplaceFile(File, File).
	 */
	public static void copyReplaceFile(File srcFile, String dtFile){
		try {
			File dstFile = new File(dtFile);
			Utils.copyReplaceFile(srcFile, dstFile);
					
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Wrapper that turns both paths into Files for copyReplaceFile(File, File).
	 */
	public static void copyReplaceFile(String srFile, String dtFile){
		try {		
			File srcFile = new File(srFile);
			File dstFile = new File(dtFile);
			Utils.copyReplaceFile(srcFile, dstFile);
					
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Sizes are bytes divided by 1 << 20 = 1048576. The runtime figures are divided as longs
	 * before formatting, so 3,500,000 bytes shows as 3.00MB. Garbage collection is requested after
	 * logging.
	 */
	public static void logHeap(Class clazz, String msg) {

		Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1 << 20));
		Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Log.d(Utils.APP, msg + " - " + "debug. =================================");
		Log.d(Utils.APP, msg + " - " + "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + clazz.getName().replaceAll("com.myapp.android.", "") + "]");
		Log.d(Utils.APP, msg + " - " + "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
		System.gc();
		System.gc();
	}
	
	/**
	 * Returns the MD5 digest as 32 lowercase hex characters, or "" when MD5 is unavailable.
	 */
	public static String getToken(String toEnc) {
		MessageDigest mdEnc;
		String res = "";
		try {
			mdEnc = MessageDigest.getInstance("MD5");
			mdEnc.update(toEnc.getBytes(), 0, toEnc.length());
			res = new BigInteger(1,mdEnc.digest()).toString(16);
			// BigInteger drops leading zeros, so a digest starting with byte 0x0a gives 31
			// characters and one "0" is prepended.
			while(res.length()<32) {
				res = "0"+res;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * The no-op listener is registered only around the getLastKnownLocation call; the result is
	 * the provider's cached fix, and null is returned when it has none. Otherwise the array is
	 * {latitude, longitude}.
	 */
	public static double[] getCurrentLocation(Context c) {

		LocationManager locationManager = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
		// Define a listener that responds to location updates
		LocationListener locationListener = new LocationListener() {
		    public void onLocationChanged(Location location) { }

		    public void onStatusChanged(String provider, int status, Bundle extras) {}

		    public void onProviderEnabled(String provider) {}

		    public void onProviderDisabled(String provider) {}
		};

		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		
		Location l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);		
		
		locationManager.removeUpdates(locationListener);
		
		if (l == null)
			return null;
		
		double lat = l.getLatitude();
		double lng = l.getLongitude();
		
		return new double[] {lat, lng}; 
	}			
	
	/**
	 * Same lookup as getCurrentLocation but returns the Location itself, which may be null.
	 */
	public static Location getLastLocation(Context c) {

		LocationManager locationManager = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
		// Define a listener that responds to location updates
		LocationListener locationListener = new LocationListener() {
		    public void onLocationChanged(Location location) { }

		    public void onStatusChanged(String provider, int status, Bundle extras) {}

		    public void onProviderEnabled(String provider) {}

		    public void onProviderDisabled(String provider) {}
		};

		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		Location l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);		
		locationManager.removeUpdates(locationListener);
				
		return l;
	}			
		
	/**
	 * Adds a whole-number offset from 0 to end - start; the + 1 lets end itself be drawn. Example:
	 * start 2, end 5 gives Math.random() * 4 in [0, 4), cast to 0..3, so 2..5. With start 1.5, end
	 * 3 the candidates are 1.5, 2.5 and 3.5, and 3.5 is clamped to 3.
	 */
	public static float getRandomIntWithInterval(float start, float end) {						
		float rand = start + (int)(Math.random() * ((end - start) + 1));	
		if (rand < start)
			rand = start;
		if (rand > end)
			rand = end;
		return rand;
	}
	
	
	// Removes spaces and line breaks
	public static String fixString(String str) {
		// trim also strips other leading and trailing whitespace such as tabs or \r, which replace
		// leaves alone.
		return str == null ? null:
		str.replace(" ","").
		replace("\n","").
		trim();
	}
	
	/**
	 * Joins characters 6 to 11 of the current millisecond count with 14 characters of a random
	 * UUID, 20 characters in all when the count has 13 digits.
	 */
	public static String getUID(Context c) {		
		String now = "" + System.currentTimeMillis();		
		return now.substring(6, 12) + UUID.randomUUID().toString().substring(14, 28);								
	}

	/**
	 * A stored id is returned unchanged unless it is null, blank after fixString, equal to
	 * BUGGED_ANDROID_ID or "XXXXX". Otherwise candidates are tried in turn: system ANDROID_ID,
	 * "XXYY" plus getUniqueAndroidDeviceId, "XXXXX" plus the username, then Build.PRODUCT plus
	 * "XXXXX"; the result gets the "AFNAFx" prefix and is saved through UserProfile.setAndroidId.
	 */
	public static String getAndroidId(Context c) {		
		String id = UserProfile.getAndroidId();
		if (id == null
		|| "".equals(Utils.fixString(id))		
		|| BUGGED_ANDROID_ID.equals(id)
		|| "XXXXX".equals(id)) {
			
			id = Secure.getString(c.getContentResolver(),	Secure.ANDROID_ID);
				
			if (id == null				
			|| BUGGED_ANDROID_ID.equals(id)  
			|| "".equals(id)
			|| "XXXXX".equals(id)) {
				try {
					String unique = getUniqueAndroidDeviceId(c);
					if (unique != null)
						id = "XXYY" + unique;
				} catch (Exception e) {
					e.printStackTrace();					
				}
			}

			if (id == null				
			||BUGGED_ANDROID_ID.equals(id)					
			|| "".equals(id)
			|| "XXXXX".equals(id)) {
				try {
					// A null username becomes "XXXXXnull" through string concatenation; an empty
					// one leaves exactly "XXXXX", which the next check replaces.
					id = "XXXXX" + Utils.fixString(UserProfile.getUsername());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (id == null					
			|| "".equals(id)
			|| "XXXXX".equals(id)) {
				id = "XXXXX";
				id = Build.PRODUCT + id;
			}
						
			id = "AFNAFx"+ id;

			UserProfile.setAndroidId(id, true);			
		}
		
		return id;
	}
	
	/**
	 * Builds an id from the phone's device id, SIM serial and ANDROID_ID, then prefixes eight
	 * digits of the current time. A null ANDROID_ID, or BUGGED_ANDROID_ID with an all-zero device
	 * id, hashes a fixed string instead; BUGGED_ANDROID_ID with no SIM serial gives "TTT" plus the
	 * time. Any exception in the first stage returns null.
	 */
	public static String getUniqueAndroidDeviceId(Context context) {

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceUniqueIdentifier;
		try {
			String tmDevice, simSerialNumber;
			// A null device id becomes the text "null" through concatenation.
			tmDevice = "" + tm.getDeviceId();
			if (tm.getSimSerialNumber() != null)
				simSerialNumber = "" + tm.getSimSerialNumber();
			else
				simSerialNumber = "";

			String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
			if (androidId == null) {				
				deviceUniqueIdentifier = toSHA1("sdkjfhkjsg56gh5874fgh6yhgid");
			}
			else if (androidId.equals(BUGGED_ANDROID_ID) && "000000000000000".equals(tmDevice)) {
				deviceUniqueIdentifier = toSHA1("sdkjfhkjsh5g65yrt8746yhgid");
			} else if (androidId.equals(BUGGED_ANDROID_ID) && simSerialNumber.equals("")) {				
				deviceUniqueIdentifier = null;
			} else {
				// The mask keeps a negative SIM serial hash from sign-extending into the upper 32
				// bits, which hold the device id hash.
				UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (simSerialNumber.hashCode() & 0xffffffffL));
				deviceUniqueIdentifier = deviceUuid.toString();
			}			
		} catch (Exception e) {
			return null;
		}
		
		try {
			if (deviceUniqueIdentifier != null) {
				String t = String.valueOf(System.currentTimeMillis());
				t = "" + t;
				if (t.length() > 10)
					deviceUniqueIdentifier = t.substring(t.length()-10, t.length()-2) + deviceUniqueIdentifier;
				else
					deviceUniqueIdentifier = t + deviceUniqueIdentifier;
				
				// Example: 8 digits plus a 36-character UUID gives 44 characters, cut to the 35
				// starting at index 1; a 40-character SHA-1 is cut the same way.
				if (deviceUniqueIdentifier.length()>36)
					deviceUniqueIdentifier = deviceUniqueIdentifier.substring(1, 36);
			}
			else {
				String t = String.valueOf(System.currentTimeMillis());
				t = "" + t;
				deviceUniqueIdentifier = "TTT" + t;
			}
		} catch (Exception e) {				
		}

		return deviceUniqueIdentifier;
	}
	
	public static String getRandomIdentifier() {		
		// 40 hex characters from a random UUID and the nanosecond clock.
		return toSHA1(UUID.randomUUID() + ":" + System.nanoTime());
	}
	
	/**
	 * Returns the SHA-1 digest as 40 lowercase hex characters; any exception, including a null
	 * input, yields null.
	 */
	public static String toSHA1(String input) {				
	    MessageDigest sha;
	    byte[] messageDigest;
		String out;
		int lenght = 40;
		
	    try {
			sha = MessageDigest.getInstance("SHA-1");
			messageDigest = sha.digest(input.getBytes());
			out = new BigInteger(1, messageDigest).toString(16);
		    if (out.length() < lenght) {
		        char[] charArray = new char[lenght];
		        Arrays.fill(charArray, '0');
		        // The digest is copied to the right end of a zero-filled array, so a 38-character
		        // result gains two leading zeros.
		        out.getChars(0, out.length(), charArray, lenght - out.length());
		        out = new String(charArray);
		    }					
		} catch (Exception e) {
			out = null;
		}
		return out;
	}
		
	/**
	 * A null str returns null.
	 */
	public static String[] cutString(String str, int partSize) {		
		if (str != null) {
		    // One element is added for a shorter last part: "abcdef" with 3 gives "abc", "def", and
		    // "abcdefg" also "g". An empty input gives one "".
		    int size = (int) ((float) str.length() / (float)partSize);
		    if ((size * partSize) < str.length() || size == 0)
		    	size += 1;
		    	
			String[] strs = new String[size];
			for (int i=0; i<strs.length; i++) {				
				int endIndex = (i+1)*partSize;
				if (endIndex > str.length()) {
					endIndex = str.length();
				}
				strs[i] = str.substring(i*partSize, endIndex);
			}		
			return strs;
		}
		return null;
		
    }
	
	/**
	 * Reads the first child's value of the first element with that tag below itemElement; when no
	 * such element or child exists the exception is swallowed and "" is returned. A first child
	 * that is an element yields null.
	 */
	public static String getXMLElementValue(Element itemElement, String name) {
		String str = "";
		try {
			str =  itemElement.getElementsByTagName(name).item(0).getChildNodes().item(0).getNodeValue();
		} catch (Exception e) {
		}
		return str;		
	}
	
	/**
	 * Every matching element overwrites result, so the last one in document order wins; no match
	 * gives "".
	 */
	public static String getSingleElementFromParent(Document xml, String name) {
		String result = "";
		NodeList itemNodes = xml.getElementsByTagName(name);
						
		for (int i=0; i<itemNodes.getLength(); i++) {
			Node itemNode = itemNodes.item(i);				
			if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
				Element itemElement = (Element) itemNode;											
				// the element's own first text: getElementsByTagName would look only below it
				result = itemElement.getFirstChild() == null ? "" : itemElement.getFirstChild().getNodeValue();
			}
		}
		return result;		
	}
	
	/**
	 * Example: timestamp 0 with a UTC+2 default zone gives an offset of 7200, so 0 + 7200 + 21600
	 * = 28800.
	 */
	public static long getLocalTimestamp(long timestamp) {		
		TimeZone local_tz = TimeZone.getDefault();
		long tz_offset_gmt = local_tz.getOffset(timestamp * 1000) / 1000; // tz offset from GMT, in seconds
		// The timestamp is in seconds: getOffset takes and returns milliseconds. A fixed
		// 6 * 60 * 60 = 21600 is then added on top.
		return timestamp  + tz_offset_gmt + 6 * 60 * 60;
	}
	
	/**
	 * Returns null when the name is valid, otherwise a localized message. Spaces and line breaks
	 * are removed before checking, so "a b" becomes "ab" and fails the 3 to 15 length rule.
	 */
	public static String checkUsername(Context c, String username) {		
		String errStartMsg = c.getString(R.string.Network_UsernameInvalidChar);
		String error = null;
		if (username != null)
			username = fixString(username);
		if (username == null)
		{
			error = c.getString(R.string.HighScore_InvalidUsername);
		}
		else if (username.length() < 3 || username.length() > 15) {
			error=c.getResources().getString(R.string.Network_UsernameInvalidLength) + " " + 3 + " - " + 15; 
		}				
						
		if (error == null)
			for(int i=0; i<username.length(); i++)
			{				
				if (!checkValidChar(username.substring(i, i+1)))
				{
					// Shown to the user as the list of forbidden characters after the localized
					// prefix.
					error = ";,:'%$-|!&";
					break;
				}
			}						
		if (error != null)
			error = errStartMsg + " " + error;
		return error;
	} 
		
	/**
	 * A null or blank address returns null, the same as a valid one; otherwise the trimmed text
	 * must be 4 to 255 characters and contain no forbidden character.
	 */
	public static String checkEmail(Context c, String em) {	
		String errStartMsg = c.getString(R.string.Network_EmailInvalidChar);
		String error = null;
		if (em == null)
			return null;

		String email = em.trim();
		if ("".equals(email))
			return null;

		if (email.length() < 4
		|| email.length() > 255) {			
			error = c.getResources().getString(R.string.Network_EmailInvalidLength) + " " + 4 + " - " + 255;
		}				
		if (error == null)
		for(int i=0; i<email.length(); i++) {				
			if (!checkValidChar(email.substring(i, i+1))) {					
				error = ";,:'%$-|!&";
				break;
			}			
		}						
		if (error != null)
			error = errStartMsg + " " + error;
		return error;
	} 
	
						
	/**
	 * s is a single character from the callers' loops; it is rejected when null or equal to any
	 * entry of Constants.NON_VALID_CHARACTERS.
	 */
	private static boolean checkValidChar(String s) {
		if (s != null)
		for (int i=0; i<Constants.NON_VALID_CHARACTERS.length; i++) {
			if (s.equals(Constants.NON_VALID_CHARACTERS[i]))
				return false;
		}
		else
			return false;
		return true;
	} 
}
