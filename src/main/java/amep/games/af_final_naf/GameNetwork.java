/*
 * Sends form-encoded POST and query-string GET requests to a game server, parses each XML reply
 * into a DOM Document, and reads its integer "result" code. Every request carries a server-time
 * timestamp with token fields from TokenInfo. A cached server timestamp is reused if it is under
 * twenty minutes old, advanced by the local time elapsed since it was taken; otherwise a fresh one
 * is fetched with getTimestamp. The two static timestamp fields are shared by sendPost and
 * sendGet. Up to MAX_TRY attempts are made when the reply is missing, unparsable, or carries a
 * token or unknown error code.
 */
package amep.games.af_final_naf;

import amep.games.af_final_naf.util.Utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/** Manage all network connection involved with GAME */

public class GameNetwork {

	/**
	 * Tag name of the element whose text holds the reply's numeric status code.
	 */
	public static final String XML_RESULT = "result";
	
	/**
	 * Status codes read from the server's "result" element; ERROR_NO_CONNECTION is also returned
	 * locally by getTimestamp and getResultFromDocument when no reply is available.
	 */
	public static final int ERROR_NO_CONNECTION = 11;
	public static final int ERROR_USERNAME_ALREADY_EXIST = 10;
	public static final int ERROR_USERNAME_ALREADY_EXIST_BUT_COMPLETE = 15;

	public static final int ERROR_STOPPED = 20;
	public static final int ERROR_TOKEN = -1;
	public static final int UNKNOWN_ERROR = -999;
	public static final int APP_TO_UPDATE_ERROR = -98;
	public static final int NEWER_VERSION = 22;
	public static final int OK = 0;
	/**
	 * Number of attempts sendPost and sendGet make before giving up; any attempt after the first
	 * always fetches a new server timestamp.
	 */
	public static final int MAX_TRY = 3;
	
	/**the timestamp when it is used the last time the server*/
	public static long lastValidTimeStampUsed = 0;
	/** The time when it used the last time the server*/
	public static long lastEndingCurrentMillis = 0;
	
	
	/**this is the time limit of the validity of the last timestamp*/
	public static final int MAX_TIMESTAMP_VALIDITY = 60*20;
	
	
	public static Context context;
	public static final String WEB_PATH = "https://game-server.example/game/";
	public static final String PHP_SCRIPT_GET_TIMESTAMP = "https://game-server.example/game/get_timestamp_server_gmt.php?action=getTimestamp";
	
	/**
	 * Returns the first parsed reply whose result code is not ERROR_TOKEN or UNKNOWN_ERROR, or
	 * null when the timestamp request or the POST itself fails.
	 */
	public static Document sendPost(String action, String url, String xml, Context context, String username) {
		Document xmlResult = null;
		
		for (int i=0; i<MAX_TRY; i++) {
			long timestamp;
			// A fresh timestamp is fetched on every retry, or when the cache is older than
			// 1,200,000 ms; because lastEndingCurrentMillis starts at 0, the first call in a
			// process always fetches.
			if (i>0 || (System.currentTimeMillis()-lastEndingCurrentMillis)>MAX_TIMESTAMP_VALIDITY*1000 ||
					lastEndingCurrentMillis<0) {
				//means that it saves an old timestamp or that it never take the timestamp
				timestamp = getTimestamp();
				lastValidTimeStampUsed = timestamp;
				lastEndingCurrentMillis = System.currentTimeMillis();
			} else {
				//means that it took the time from the local timestamp
				long previousTimestamp = lastValidTimeStampUsed;
				long currentMillis = System.currentTimeMillis();
				long differenceMills = currentMillis - lastEndingCurrentMillis;
				// Example: cached timestamp 1000 taken 90,500 ms ago gives 1000 + 90500/1000 =
				// 1090, as integer division drops the remaining 500 ms.
				timestamp = previousTimestamp + differenceMills/1000;
			}
			
			
			
			// getTimestamp reports a failed connection as 11, so that value ends the whole call at
			// once instead of retrying.
			if (timestamp == ERROR_NO_CONNECTION) return null;
			// A non-positive value, such as the -1 getTimestamp returns for an unparsable reply,
			// skips sending; the next attempt fetches again because i is then above 0.
			if (timestamp>0) {
			
				HttpPost httppost = new HttpPost(url);
				HttpClient httpclient = new DefaultHttpClient();
    		
				final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			  	nameValuePairs.add(new BasicNameValuePair("xml", xml));
			  	
			  	// The token is built from the same timestamp sent in the "timestamp" field, so
			  	// both reach the server in one request.
			  	final TokenInfo ti = new TokenInfo(context, timestamp);
			  	nameValuePairs.add(new BasicNameValuePair("timestamp", ti.timestamp+""));
			  	nameValuePairs.add(new BasicNameValuePair("id_android", ti.id_android));
			  	nameValuePairs.add(new BasicNameValuePair("token", ti.hashToken));
			  	final String email = UserProfile.getEmail(); 
			  	nameValuePairs.add(new BasicNameValuePair("email", email));
			  	
			  	nameValuePairs.add(new BasicNameValuePair("username", username));
			  	nameValuePairs.add(new BasicNameValuePair("action", action));
			  	
			  	
			  	InputStream result;
		    		try {
		    			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    			HttpResponse response;
		    			
		    			response = httpclient.execute(httppost);
			    		
		    			HttpEntity entity = response.getEntity();
			    		result = entity.getContent();
			    	} catch(Exception e){
			    		// Any failure in building or executing the request returns null at once
			    		// and makes no further attempts.
			    		return null;
			    	}
			 	if(result != null) {
			 		xmlResult = getXmlDocFromInputStream(result);
			 		if(xmlResult != null) {
			 			String rStr = Utils.getSingleElementFromParent(xmlResult, "result");
			 			int resultCode = UNKNOWN_ERROR;
			 						try {
			 							// A null or non-numeric string throws
			 							// NumberFormatException here, leaving resultCode at
			 							// UNKNOWN_ERROR so the attempt is retried.
			 							resultCode = new Integer(rStr);
			 						} catch (Exception e) {
			 							//in this case it was not possible to convert the given String to an Integer
			 							e.printStackTrace();
			 						}
			 						
			 						// Codes other than -1, -999 and -98 (OK, username errors and
			 						// so on) end the loop; the caller interprets them.
			 						if(ERROR_TOKEN!=resultCode && UNKNOWN_ERROR!=resultCode && APP_TO_UPDATE_ERROR!=resultCode) {
			 							return xmlResult;
			 						} else if( APP_TO_UPDATE_ERROR == resultCode) {
			 							//TODO far apparire la schermata di update
			 							Game.ALERT_TITLE = "ERROR";
			 					 		Game.ALERT_MSG = "APPLICATION MUST BE UPDATED!!";
			 					 		// The update alert is posted to the game's handler and the
			 					 		// reply is still returned to the caller.
			 					 		Game.sendEmptyMessage(Game.alert);
			 							return xmlResult;
			 						}
			 		}
			 	}
		    	
			}
		   }
	    		
	    	// After MAX_TRY rejected attempts this is the last parsed reply, which may hold a
	    	// token or unknown error, or null if none parsed.
	    	return xmlResult;
	    }
	    
		/**
		 * Follows the same timestamp, retry and result-code rules as sendPost, but appends the
		 * parameters and token to the URL of a GET request.
		 */
		public static Document sendGet(String endP, String getParameteres, Context context) {
				    	
	    	InputStream result = null;
	    	Document xmlResult = null;
	    	for(int i=0; i<MAX_TRY; i++) {
	    		long timestamp;
	    		if (i>0 || (System.currentTimeMillis()-lastEndingCurrentMillis)>MAX_TIMESTAMP_VALIDITY*1000 ||
	    				lastEndingCurrentMillis<0) {
	    			//means that it saves an old timestamp or that it never take the timestamp
	    			timestamp = getTimestamp();
	    			lastValidTimeStampUsed = timestamp;
	    			lastEndingCurrentMillis = System.currentTimeMillis();
		    	} else {
		    		//means that it took the time from the local timestamp
		    		long previousTimestamp = lastValidTimeStampUsed;
		    		long currentMillis = System.currentTimeMillis();
		    		long differenceMills = currentMillis - lastEndingCurrentMillis;
		    		timestamp = previousTimestamp + differenceMills/1000;
		    	}
				
				if (timestamp == ERROR_NO_CONNECTION) return null;
				if (timestamp>0) {
				
					TokenInfo ti = new TokenInfo(context, timestamp);
					
					//add the token GET statement to the parameters
					String parametersWithToken = getParameteres + "&"+ti.getGETStatement();
					
	    			final String endParStr = endP;
				    final String toStart = "https://";
				    
				    if (endParStr.startsWith(toStart)) {
				    	try {
				    		
				    		String urlString, param;
				    		urlString = endParStr;
				    		param = parametersWithToken;
				    		if (null == param || 0 >= param.length()) {
				    			//no parameteres
				    		} else {
				    			urlString+="?"+param;
				    		}
				    		
				    		URL url = new URL(urlString);
				    		URLConnection conn = url.openConnection();
				    		result = conn.getInputStream();
				    	} catch(Exception e){
				    		return null;
				    	}
				    	
				     }
				    
				    if (result != null) {
				           	    		   		
				    	xmlResult = getXmlDocFromInputStream(result);
				    	if (xmlResult != null) {
				    		String rStr = Utils.getSingleElementFromParent(xmlResult, "result");
				    		int resultCode = UNKNOWN_ERROR;
							try {
								resultCode = new Integer(rStr);
							} catch (Exception e) {
								//in this case it was not possible to convert the given String to an Integer
								e.printStackTrace();
							}
							if(ERROR_TOKEN!=resultCode && UNKNOWN_ERROR!=resultCode && APP_TO_UPDATE_ERROR!=resultCode) {
								return xmlResult;
							} else if( APP_TO_UPDATE_ERROR == resultCode) {
								Game.ALERT_TITLE = "ERROR";
						 		Game.ALERT_MSG = "APPLICATION MUST BE UPDATED!!";
						 		Game.sendEmptyMessage(Game.alert);
								return xmlResult;
							}
						}
					}
				}
				
				
	    	}
				
				return xmlResult;
    }
		
		
		/** return timestamp if success, {@link ERROR_NO_CONNECTION} if fails*/
		public static long getTimestamp() {
			final String urlStr = PHP_SCRIPT_GET_TIMESTAMP;
			InputStream result;
			try {
		    	URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();
				result = conn.getInputStream();
	    	} catch(Exception e){
	    		return ERROR_NO_CONNECTION;
	    	}
	    	
	    	long resultCode = -1;
	    	if(result != null) {
	    		Document xmlResult = getXmlDocFromInputStream(result);
	    		if(xmlResult != null) {
					final String rStr = Utils.getSingleElementFromParent(xmlResult, "result");
					try {
						resultCode = new Integer(rStr);
					} catch (Exception e) {
						//in this case it was not possible to convert the given String to an Integer
						e.printStackTrace();
					}
				}
			}
			return resultCode;
		}
		
	    /**
	     * Returns null on any read or parse failure, so callers test for null rather than catching
	     * exceptions.
	     */
	    public static Document getXmlDocFromInputStream(InputStream in) {
	    	Document doc  = null;
	    	final DocumentBuilderFactory dbf;
	    	try {
				dbf = DocumentBuilderFactory.newInstance();
				// refuse DOCTYPE declarations so no external entities are resolved
				try {
					// With this feature set, a reply containing a DOCTYPE declaration fails with
					// SAXException and yields null; parsers lacking the feature carry on without
					// it.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// this parser does not support the feature
				}
				
	    	    DocumentBuilder db;

				db = dbf.newDocumentBuilder();
				doc = db.parse(in);
	    	} catch (IOException e) {
				
	    	} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
	    	catch (Exception e) {
	    		
	    	}
	    	return doc;
	    }
	    
	    /**
	     * Joins the lines with no separators, so "a\nb" comes back as "ab"; returns null if
	     * reading fails.
	     */
	    public static String getStringFromInputStream(InputStream in) {
	    	StringBuffer sb = new StringBuffer();
	    	String text = null;
		    try {
		    	BufferedReader rd = new BufferedReader(new InputStreamReader(in));
		    	String line;
		 		while ((line = rd.readLine()) != null) { 
		 			sb.append(line);
		 		} 
		 		rd.close(); 
		 		text = sb.toString();
		    } catch (Exception e) {
		    }
		    return text;
	    }
	    
	    /**
	     * A null document or a non-numeric result gives ERROR_NO_CONNECTION (11), not
	     * UNKNOWN_ERROR.
	     */
	    public static int getResultFromDocument(Document doc) {
			int result = ERROR_NO_CONNECTION;
			if(doc!=null) {
				String res = Utils.getSingleElementFromParent(doc, XML_RESULT);
				try {
					result = new Integer(res);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	    
	    /**
	     * A null stream, unparsable XML or non-numeric text gives UNKNOWN_ERROR; an unparsed
	     * document leaves res empty, which fails the Integer conversion.
	     */
	    public static int getResultFromInputStream(InputStream in) {
			int result = UNKNOWN_ERROR;
			if(in != null) {
				final Document doc = getXmlDocFromInputStream(in);
				String res = "";
				if(doc != null) res = Utils.getSingleElementFromParent(doc, XML_RESULT);
				try {
					result = new Integer(res);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}



}
