/*
 * Reads the device's Android id and a timestamp in seconds, then computes a token with
 * Utils.getToken over both values placed between three fixed strings. The id, the timestamp and
 * the token can then be output as a URL query string or as a run of XML elements.
 */
package amep.games.af_final_naf;

import amep.games.af_final_naf.util.Utils;

import android.content.Context;
import android.net.Uri;

public class TokenInfo {
	public String id_android;
	public String timestamp;
	public String hashToken;
	
	public TokenInfo(Context context) {
		this.id_android = Utils.getAndroidId(context);
		// Seconds since the epoch, cast to int and then turned into text. That same text is both
		// hashed into hashToken and sent, so the two always match.
		this.timestamp = ((int)(System.currentTimeMillis() / 1000L))+"";
		
		String toEnc = this.getPart1() + this.id_android+this.getPart2() +
				   this.timestamp + this.getPart3() ;
		this.hashToken = Utils.getToken(toEnc);
	}
	
	private static String getPart3() {
		return "TOKEN_SALT_PART_3";
	}
	
	private static String getPart2() {
		return "TOKEN_SALT_PART_2";
	}
	
	private static String getPart1() {
		return "TOKEN_SALT_PART_1";
	}
	
	/**
	 * The timestamp is used as given, with no division by 1000, so callers must pass seconds to
	 * get a token built the same way as in the other constructor.
	 */
	public TokenInfo(Context context, long timestamp) {
		this.id_android = Utils.getAndroidId(context);
		this.timestamp = ((int)(timestamp))+"";
		String toEnc = this.getPart1() + this.id_android+this.getPart2() +
				   this.timestamp + this.getPart3() ;
		this.hashToken = Utils.getToken(toEnc);
	}
	
	public String getGETStatement() {
		String stat = "";
		stat += "id_android=" + Uri.encode(this.id_android);
		stat += "&timestamp=" + this.timestamp;
		stat += "&token=" + this.hashToken;
		return stat;
	}
	
	public String getPOST_XMLStatement() {
		String stat = "";
		String tmp = "<id_android>"+this.id_android+"</id_android>";
		stat = stat + tmp;
		tmp = "<timestamp>"+this.timestamp+"</timestamp>";
		stat = stat + tmp;
		tmp = "<hashToken>"+this.hashToken+"</hashToken>";
		stat = stat + tmp;
		return stat;
	}
}
