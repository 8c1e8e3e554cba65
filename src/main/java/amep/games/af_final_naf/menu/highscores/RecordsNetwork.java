/*
 * Talks to the highscore server: it uploads pending level results, downloads the worldwide top
 * list and the user's own rank, and builds the query string for a total-score upload.
 * getWorldRecords sends a GET with the top action and reads the text of each "record" element's
 * child tags into WorldRecord objects. It then reads "my_record" for the user's own entry.
 * createGetInfoForUpload(username, context) gathers the totals and the device id, then hands them
 * to the overload that encodes the fields and appends a checksum token.
 */
package amep.games.af_final_naf.menu.highscores;

import amep.games.af_final_naf.GameNetwork;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.menu.levelmenu.LevelInfo;
import amep.games.af_final_naf.menu.levelmenu.LevelManager;
import amep.games.af_final_naf.menu.levelmenu.LevelNetwork;
import amep.games.af_final_naf.util.Utils;

import android.content.Context;
import android.net.Uri;

import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RecordsNetwork {
	
	public static final String SCRIPT_URL_TOP = "https://highscores.example/game_05_NAF/user_highscore_top.php";
	public static final String ACTION_UPLOAD = "action=save";
	public static final String ACTION_GET_TOP = "action=top";
	
	public static final String XML_RECORDS = "records";
	public static final String XML_RECORD = "record";
	public static final String XML_POSITION = "position";
	public static final String XML_ID = "user_id";
	public static final String XML_EMAIL = "email";
	public static final String XML_SCORE = "tot_score";
	public static final String XML_OS = "os";
	public static final String XML_LEVEL = "max_level";
	public static final String XML_TOKEN = "token";
	public static final String XML_USERNAME = "username";
	
	public static final String XML_MY_RECORD = "my_record";
	
	/**
	 * Stores the context in the static LevelNetwork.context before calling upload, then returns
	 * LevelNetwork.upload's result code for the levels the database lists as pending upload.
	 */
	public static int uploadRecord(String username, Context context) {
		boolean toUploadEverything = false;
		LevelInfo[] levelsToUploadArray;
		if (toUploadEverything) {
			levelsToUploadArray = DBManager.getInstance().getAllLevels();
		} else {
			levelsToUploadArray = DBManager.getInstance().getAllLevelsToUpload();
		}
		LevelNetwork.context = context;
		return LevelNetwork.upload(username, levelsToUploadArray);
	}
	
	/**
	 * Returns null if the request throws or yields no document; otherwise it always returns a
	 * WorldRecords with a non-null myRecord.
	 */
	public static WorldRecords getWorldRecords(Context context) {
		Document xml;
		try {
			xml = GameNetwork.sendGet(SCRIPT_URL_TOP, ACTION_GET_TOP, context);
			if (xml == null)
				return null;
		} catch (Exception e) {
			return null;
		}
		NodeList itemNodes = xml.getElementsByTagName(XML_RECORD);
		// Sized to the number of "record" elements, so the array order follows the document order.
		WorldRecord[] recs = new WorldRecord[itemNodes.getLength()];
		String level, username, position, score, osS;
		for (int i=0; i<itemNodes.getLength(); i++) {
			Node itemNode = itemNodes.item(i);
			if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
				Element itemElement = (Element)itemNode;
				level = "";
				username = "";
				position = "";
				score = "";
				osS = "";
				// Each field starts as "" and is replaced only when the tag exists and has a first
				// child node; only the first matching tag per record is read.
				if (itemElement.getElementsByTagName(XML_LEVEL) != null && itemElement.getElementsByTagName(XML_LEVEL).item(0) != null
						&& itemElement.getElementsByTagName(XML_LEVEL).item(0).getChildNodes() != null
						&& itemElement.getElementsByTagName(XML_LEVEL).item(0).getChildNodes().item(0) != null)
					level = itemElement.getElementsByTagName(XML_LEVEL).item(0).getChildNodes().item(0).getNodeValue();
				if (itemElement.getElementsByTagName(XML_USERNAME) != null && itemElement.getElementsByTagName(XML_USERNAME).item(0) != null
						&& itemElement.getElementsByTagName(XML_USERNAME).item(0).getChildNodes() != null
						&& itemElement.getElementsByTagName(XML_USERNAME).item(0).getChildNodes().item(0) != null)
					username = itemElement.getElementsByTagName(XML_USERNAME).item(0).getChildNodes().item(0).getNodeValue();
				if (itemElement.getElementsByTagName(XML_POSITION) != null && itemElement.getElementsByTagName(XML_POSITION).item(0) != null
						&& itemElement.getElementsByTagName(XML_POSITION).item(0).getChildNodes() != null
						&& itemElement.getElementsByTagName(XML_POSITION).item(0).getChildNodes().item(0) != null)
					position = itemElement.getElementsByTagName(XML_POSITION).item(0).getChildNodes().item(0).getNodeValue();
				if (itemElement.getElementsByTagName(XML_SCORE) != null && itemElement.getElementsByTagName(XML_SCORE).item(0) != null
					&& itemElement.getElementsByTagName(XML_SCORE).item(0).getChildNodes() != null
					&& itemElement.getElementsByTagName(XML_SCORE).item(0).getChildNodes().item(0) != null)
					score = itemElement.getElementsByTagName(XML_SCORE).item(0).getChildNodes().item(0).getNodeValue();
				if (itemElement.getElementsByTagName(XML_OS) != null && itemElement.getElementsByTagName(XML_OS).item(0) != null
					&& itemElement.getElementsByTagName(XML_OS).item(0).getChildNodes() != null
					&& itemElement.getElementsByTagName(XML_OS).item(0).getChildNodes().item(0) != null)
					osS = itemElement.getElementsByTagName(XML_OS).item(0).getChildNodes().item(0).getNodeValue();
				// 1 = iOS, 0 = Android, -1 = unknown
				int os = -1;
				// The match is exact and case-sensitive: "ANDROID" gives 0, "iOS" gives 1, and any
				// other text keeps -1.
				if ("iOS".equals(osS))
					os = 1;
				else if ("ANDROID".equals(osS))
					os = 0;
				// Level and position are parsed to int, while the score is kept as the raw text.
				recs[i] = new WorldRecord(new Integer(level), score, username, new Integer(position), os);
			}
		}
		
		// If several "my_record" elements have all four values, the last one wins; its os is
		// always set to 0.
		NodeList itemNodesMyRecord = xml.getElementsByTagName(XML_MY_RECORD);
		WorldRecord my_rec = null;
		for (int i=0; i<itemNodesMyRecord.getLength(); i++) {
			Node itemNode = itemNodesMyRecord.item(i);
			if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
				Element itemElement = (Element)itemNode;
				level = Utils.getXMLElementValue(itemElement, XML_LEVEL);
				username = Utils.getXMLElementValue(itemElement, XML_USERNAME);
				position = Utils.getXMLElementValue(itemElement, XML_POSITION);
				score = Utils.getXMLElementValue(itemElement, XML_SCORE);
				// Any one of the four values being empty skips this element.
				if (!"".equals(username) && !"".equals(score) && !"".equals(position)
						&& !"".equals(level)) {
					my_rec = new WorldRecord(new Integer(level), score, username, new Integer(position), 0);
				}
			}
		}
		
		// Without a usable own record, a placeholder with level 0, score "0", an empty name and
		// position 0 is used.
		if (my_rec == null) {
			my_rec = new WorldRecord(new Integer(0), "0", "", new Integer(0), 0);
		}
		
		return new WorldRecords(recs, my_rec);
	}
	
	/**
	 * total[0] is the summed score and total[1] the level count sent as max_level; returns null
	 * when no Android id is available.
	 */
	public static String createGetInfoForUpload(String username, Context context) throws NoSuchAlgorithmException {
		long[] total = LevelManager.getTotalHighscore();
		long totalScore = total[0];
		long totalLevelDone = total[1];

		String id = Utils.getAndroidId(context);
		if (id == null)
			return null;
		return RecordsNetwork.createGetInfoForUpload(totalScore, totalLevelDone, id, username);
	}

	/**
	 * The username, id and email are URL-encoded, so a '&' or '=' in them stays part of the value.
	 */
	public static String createGetInfoForUpload(long totScore, long maxLevel, String id, String username)
			throws NoSuchAlgorithmException {
		// Example: username "a b", id "x", score 1200, level 5 gives
		// "username=a%20b&user_id=x&tot_score=1200&max_level=5&email=...&cks=<token>&action=save".
		StringBuffer xml = new StringBuffer();
		xml.append("username="+Uri.encode(username));
		xml.append("&"+XML_ID+"="+Uri.encode(id));
		xml.append("&"+XML_SCORE+"="+totScore);
		xml.append("&"+XML_LEVEL+"="+maxLevel);
		xml.append("&"+XML_EMAIL+"="+ Uri.encode(UserProfile.getEmail()));
		
		// checksum of the uploaded values, salted with shared secrets
		String toHash = "SALT_PART_1" + totScore + "SALT_PART_2" + maxLevel +
				"SALT_PART_3" + id;
		String hash = Utils.getToken(toHash);
		xml.append("&cks=" + hash);
		
		// The action parameter always comes last in the string.
		xml.append("&"+ACTION_UPLOAD);
		return xml.toString();
	}
	
}
