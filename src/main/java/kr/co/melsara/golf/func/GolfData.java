/*
 * Downloads golf-course XML feeds over HTTP into app-private files, then reads those files back
 * and walks them with an XmlPullParser, handing the values to the Tab01Data to Tab05Data and
 * MainData objects. A Download* method builds a URL and a local file name from the same course
 * number, and the matching Read* method later opens that file and passes its text to one parser.
 * The area list and golf list fall back to bundled raw resources until a downloaded copy exists.
 * Downloads report int status codes and parsers report booleans instead of throwing. Parsing the
 * ad feed also starts background image downloads. All storage and system access goes through the
 * Activity given to the constructor.
 */
package kr.co.melsara.golf.func;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import kr.co.melsara.golf.MainData;
import kr.co.melsara.golf.R;
import kr.co.melsara.golf.tab1_currentweather.Tab01Data;
import kr.co.melsara.golf.tab2_golfforecast.Tab02Data;
import kr.co.melsara.golf.tab3_weathercaddy.Tab03Data;
import kr.co.melsara.golf.tab4_scoreboard.Tab04Data;
import kr.co.melsara.golf.tab5_golfinfo.Tab05Data;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Instances hold only the Activity besides constants; each parser builds its own parser, counters
 * and sets, so calls share results only through what they write out.
 */
public class GolfData {
	/**
	 * Embedded in every server URL below, so changing it moves all downloads to another path at
	 * once.
	 */
	final String VER = "v2.0.9";
	
	/**
	 * Switch for CheckNetworkState: true runs the real connectivity test, false makes it report a
	 * connection without checking.
	 */
	private static final boolean NETWORKISCONNECTED = true;
	
	/**
	 * Returns true if either the Wi-Fi or the mobile interface is connected or connecting. A null
	 * anywhere along the way, from the service or from either NetworkInfo lookup, lands in the
	 * catch and is reported as no network. DownloadXML and DownloadAdImage call this first and
	 * open no connection when it returns false.
	 */
	public boolean CheckNetworkState(){
		if(NETWORKISCONNECTED){
			try{
				ConnectivityManager manager = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
				
				NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if( wifi.getState() == NetworkInfo.State.CONNECTED || wifi.getState() == NetworkInfo.State.CONNECTING || mobile.getState() == NetworkInfo.State.CONNECTED || mobile.getState() == NetworkInfo.State.CONNECTING){ 
					return true;
				}
				else
					return false;

			}catch(NullPointerException npex){
				return false;
			}
		}
		else
			return true;
	}
	
	/**
	 * Each query URL ends in num= so the Get*URL methods can append the course number directly.
	 */
	private final String CURRENTGOLFWEATHER_URL = "http://data.golfcast.example/GOLF/xmldata/"+VER+"/getXML_GolfCurrent.php?num=";
	private final String CURRENTGOLFWEATHER_XML_NAME = "CURRENTGOLFWEATHER";
	/**
	 * Local file name for one course's current-weather feed; num 12 gives
	 * CURRENTGOLFWEATHER12.xml, so each course keeps its own file.
	 */
	public String getCurrentGolfWeatherXML(int num){
		return String.format(Locale.getDefault(), "%s%d.xml", CURRENTGOLFWEATHER_XML_NAME, num);
	}
	/**
	 * Appends the number with no separator: num 12 makes the query end in num=12.
	 */
	public String GetCurrentGolfWeatherURL(int num){
		return String.format(Locale.getDefault(), "%s%d", CURRENTGOLFWEATHER_URL, num);
	}
	
	private final String FORECASTGOLFWEATHER_URL = "http://data.golfcast.example/GOLF/xmldata/"+VER+"/getXML_GolfForecast.php?num=";
	private final String FORECASTGOLFWEATHER_XML_NAME = "FORECASTGOLFWEATHER";
	public String getForecastGolfWeatherXML(int num){
		return String.format(Locale.getDefault(), "%s%d.xml", FORECASTGOLFWEATHER_XML_NAME, num);
	}
	public String GetForecastGolfWeatherURL(int num){
		return String.format(Locale.getDefault(), "%s%d", FORECASTGOLFWEATHER_URL, num);
	}

	private final String RESERVEGOLFWEATHER_URL = "http://data.golfcast.example/GOLF/xmldata/"+VER+"/getXML_GolfReserve.php?num=";
	private final String RESERVEGOLFWEATHER_XML_NAME = "RESERVEGOLFWEATHER";
	public String getReserveGolfWeatherXML(int num){
		return String.format(Locale.getDefault(), "%s%d.xml", RESERVEGOLFWEATHER_XML_NAME, num);
	}
	/**
	 * Adds tm as a second query parameter exactly as given, with no encoding; num 12 and tm X end
	 * the URL in num=12&tm=X. The file name depends on num alone, so a download for a new tm
	 * replaces the earlier file for that course.
	 */
	public String GetReserveGolfWeatherURL(int num, String tm){
		return String.format(Locale.getDefault(), "%s%d&tm=%s", RESERVEGOLFWEATHER_URL, num, tm);
	}
	
	private final String GOLFINFO_URL = "http://data.golfcast.example/GOLF/xmldata/"+VER+"/getXML_GolfInfo.php?num=";
	private final String GOLFINFO_XML_NAME = "GOLFINFO";
	String getGolfInfoXML(int n){
		return String.format(Locale.getDefault(), "%s%d.xml", GOLFINFO_XML_NAME, n);
	}
	/**
	 * Builds the same name as getCurrentGolfWeatherXML, which is why ReadCurrentWeather finds the
	 * file DownloadCurrentWeatherXML writes.
	 */
	String getCurrentWeatherXML(int n){
		return String.format(Locale.getDefault(), "%s%d.xml", CURRENTGOLFWEATHER_XML_NAME, n);
	}
	public String GetGolfInfoURL(int num){
		return String.format(Locale.getDefault(), "%s%d", GOLFINFO_URL, num);
	}

	/**
	 * The area list and golf list take no course number: each is one fixed URL saved to one fixed
	 * file name.
	 */
	private final String GOLFAREALIST_URL = "http://data.golfcast.example/GOLF/xmldata/"+VER+"/getXML_GolfAreaInfo.php";
	private final String GOLFAREALIST_XML = "GOLFAREALIST.xml";
	/**
	 * Bundled copy that readGolfAreaListXMLtoString reads while no downloaded GOLFAREALIST.xml
	 * exists.
	 */
	private final int GOLFAREALIST_DEFAULT_XML = R.raw.golfarealist;
	String getGolfAreaListXML(){
		return GOLFAREALIST_XML;
	}
	
	/**
	 * Bundled copy that readGolfListXMLtoString reads while no downloaded GOLFLIST.xml exists.
	 */
	private final int GOLFLIST_DEFAULT_XML = R.raw.scoreboard_golflist;
	private final String GOLFLIST_URL = "http://data.golfcast.example/GOLF/xmldata/"+VER+"/getXML_GolfList.php";
	private final String GOLFLIST_XML = "GOLFLIST.xml";
	String getGolfListXML(){
		return GOLFLIST_XML;
	}
	
	/**
	 * Feed kinds, passed as the type argument of DownloadXML by each Download* wrapper.
	 */
	public static final int DOWNLOAD_ADXML = 0;
	public static final int DOWNLOAD_CURRENTGOLFWEATHERXML = 1;
	public static final int DOWNLOAD_FORECASTGOLFWEATHERXML = 2;
	public static final int DOWNLOAD_RESERVEGOLFWEATHERXML = 3;
	public static final int DOWNLOAD_GOLFLISTXML = 4;
	public static final int DOWNLOAD_GOLFINFOXML = 5;
	public static final int DOWNLOAD_GOLFAREALISTXML = 6;
	
	/**
	 * Status codes returned by DownloadXML; zero means the file was written.
	 */
	public static final int DOWNLOAD_SUCCESS = 0;
	public static final int NON_NETWORKSTATUS = 1;
	public static final int NON_CONNECTSERVER = 2;
	public static final int UNKONWN_NETWORKERROR = 3;
	
	/**
	 * Private app storage; openFileOutput in this mode replaces any earlier file of the same name
	 * instead of appending to it.
	 */
	private final int MODE = Context.MODE_PRIVATE;
	
	/**
	 * Milliseconds, used for both the connect and the read timeout in DownloadXML and
	 * DownloadAdImage.
	 */
	private final int HTTP_TIMEOUT = 5000;

	/**
	 * Every method reaches the connectivity service, private files, raw resources and the Tab*Data
	 * and MainData objects through this Activity.
	 */
	Activity act;
	
	public GolfData(Activity act){
		this.act = act;
	}
		
	/**
	 * Fetches rssurl and saves the body under fileName, returning one of the status codes above.
	 * It asks for gzip and unwraps the body only when the response's Content-Encoding says gzip.
	 * Only UnknownHostException maps to NON_CONNECTSERVER; timeouts and every other exception give
	 * UNKONWN_NETWORKERROR.
	 */
	public int DownloadXML(String rssurl, String fileName, int type){
		if(!CheckNetworkState())
			return NON_NETWORKSTATUS;
    	InputStream httpIS = null;
    	OutputStreamWriter out = null;
    	BufferedReader in = null;
    	try{
			HttpUriRequest request = new HttpGet(rssurl);
    		request.addHeader("Accept-Encoding", "gzip");
    		HttpClient client = new DefaultHttpClient();
    		HttpParams httpparams = client.getParams();
    		HttpConnectionParams.setConnectionTimeout(httpparams, HTTP_TIMEOUT);
        	HttpConnectionParams.setSoTimeout(httpparams, HTTP_TIMEOUT);
        	// Blocks until the response headers arrive or one of the timeouts fires.
        	HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
        	Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
				httpIS =new GZIPInputStream(entity.getContent());
			else
				httpIS = entity.getContent();

    		// The output file is opened only after the response has arrived, so a failure to
    		// connect leaves the previous copy untouched; from here on the old contents are
    		// already being replaced.
    		out = new OutputStreamWriter(act.openFileOutput(fileName, MODE));
    		in = new BufferedReader(new InputStreamReader(httpIS));
    		// Lines are joined with no separator, so the saved file holds the whole document as
    		// one line.
    		String line = "";
    		String allText = "";
    		while( (line = in.readLine()) != null ){
        		allText += line;
    		}
    		in.close();

    		out.write(allText);

    		out.close();
    		return DOWNLOAD_SUCCESS;

    	}catch(UnknownHostException uhex){
    		return NON_CONNECTSERVER;
    	}catch(Exception e){
    		return UNKONWN_NETWORKERROR;
    	}finally{
    		try{
    			// Closing the reader also closes the streams under it; httpIS is closed directly
    			// only when the reader was never made, and errors from either close are dropped.
    			if(in != null) in.close(); else if(httpIS != null) httpIS.close();
    			if(out != null) out.close();
    		}catch(IOException e){
    		}
    	}

    }
	/**
	 * Each Download* wrapper pairs a URL with the file name that the matching Read* method later
	 * opens, so the two name builders must stay in step.
	 */
	public int DownloadAdXML(){
		return DownloadXML(getAdURL(), getAdXML(), DOWNLOAD_ADXML);
	}
	public int DownloadCurrentWeatherXML(int num){
		return DownloadXML(GetCurrentGolfWeatherURL(num), getCurrentGolfWeatherXML(num), DOWNLOAD_CURRENTGOLFWEATHERXML);
	}
	public int DownloadForecastWeatherXML(int num){
		return DownloadXML(GetForecastGolfWeatherURL(num), getForecastGolfWeatherXML(num), DOWNLOAD_FORECASTGOLFWEATHERXML);
	}
	public int DownloadReserveWeatherXML(int num, String tm){
		return DownloadXML(GetReserveGolfWeatherURL(num, tm), getReserveGolfWeatherXML(num), DOWNLOAD_RESERVEGOLFWEATHERXML);
	}
	public int DownloadGolfInfoXML(int num){
		return DownloadXML(GetGolfInfoURL(num), getGolfInfoXML(num), DOWNLOAD_GOLFINFOXML);
	}
	public int DownloadGolfAreaListXML(){
		return DownloadXML(GOLFAREALIST_URL, getGolfAreaListXML(), DOWNLOAD_GOLFAREALISTXML);
	}
	public int DownloadGolfListXML(){
		return DownloadXML(GOLFLIST_URL, getGolfListXML(), DOWNLOAD_GOLFLISTXML);
	}
	
	/**
	 * Each Read* method loads its saved file and parses it without touching the network; a missing
	 * or unreadable file yields null text, and the parser then returns false.
	 */
	public boolean ReadGolfInfoValue(int num){
		return GolfInfoXMLParser(readXMLtoString(getGolfInfoXML(num)));
	}
	public boolean ReadGolfAreaList(){
		return GolfAreaListXMLParser(readGolfAreaListXMLtoString());
	}
	public boolean ReadGolfList(){
		return GolfListXMLParser(readGolfListXMLtoString());
	}
	public boolean ReadCurrentWeather(int num){
		return CurrentWeatherXMLParser(readXMLtoString(getCurrentWeatherXML(num)));
	}
	public boolean ReadGolfForecastWeather(int num){
		return GolfForecastWeatherXMLParser(readXMLtoString(getForecastGolfWeatherXML(num)));
	}	
	public boolean ReadGolfReserveWeather(int num){
		return GolfReserveWeatherXMLParser(readXMLtoString(getReserveGolfWeatherXML(num)));
	}
	public boolean ReadAD(){
		return AdXMLParser(readXMLtoString(getAdXML()));
	}
	
	private boolean AdXMLParser(String XML){
		if(XML==null)
			return false;
		// str collects the fields of the current ad, joined with '#'
		String name = null, adname = "", image = "", str="";
		
		Tab01Data data = new Tab01Data(act);
		try{
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput( new StringReader( XML ) );
            
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
             if(eventType == XmlPullParser.START_DOCUMENT) {
             } else if(eventType == XmlPullParser.END_DOCUMENT) {
             } else if(eventType == XmlPullParser.START_TAG) {
				// An AD_* start tag sets the image file name to the tag plus .png, such as
				// AD_HOT.png, and records the tag so apply text knows whether to add the '-'
				// field; other start tags only set name for the text that follows.
				name = xpp.getName();
				if(name!=null&&!name.equals("")){
					if(name.equals("AD_RAIN")){
						image = String.format(Locale.getDefault(), "%s.png", name);
						adname = name;
					}
					else if(name.equals("AD_SNOW")){
						image = String.format(Locale.getDefault(), "%s.png", name);
						adname = name;
					}
					else if(name.equals("AD_HOT")){
						image = String.format(Locale.getDefault(), "%s.png", name);
						adname = name;
					}
					else if(name.equals("AD_COLD")){
						image = String.format(Locale.getDefault(), "%s.png", name);
						adname = name;
					}
					else if(name.equals("AD_DRY")){
						image = String.format(Locale.getDefault(), "%s.png", name);
						adname = name;
					}
					else if(name.equals("AD_SERENITY")){
						image = String.format(Locale.getDefault(), "%s.png", name);
						adname = name;
					}
					else if(name.equals("AD_UNCONDITIONAL")){
						image = String.format(Locale.getDefault(), "%s.png", name);
						adname = name;
					}
				}
             } else if(eventType == XmlPullParser.END_TAG) {
				// When an AD_* element closes, the record built so far is written under that tag's
				// name.
				name = xpp.getName();
				if(name!=null&&!name.equals("")){
					if(name.equals("AD_RAIN")){
						data.WriteSharedPrefString(xpp.getName(), str);
					}
					else if(name.equals("AD_SNOW")){
						data.WriteSharedPrefString(xpp.getName(), str);
					}
					else if(name.equals("AD_HOT")){
						data.WriteSharedPrefString(xpp.getName(), str);
					}
					else if(name.equals("AD_COLD")){
						data.WriteSharedPrefString(xpp.getName(), str);
					}
					else if(name.equals("AD_DRY")){
						data.WriteSharedPrefString(xpp.getName(), str);
					}
					else if(name.equals("AD_SERENITY")){
						data.WriteSharedPrefString(xpp.getName(), str);
					}
					else if(name.equals("AD_UNCONDITIONAL")){
						data.WriteSharedPrefString(xpp.getName(), str);
					}
				}
				// Clearing name after every end tag makes text that follows a closing tag, such as
				// whitespace between elements, match none of the field names.
				name = "";
             } else if(eventType == XmlPullParser.TEXT) {
            	 // Only title replaces str; every other field appends to it, so title must come
            	 // first in each ad.
            	 if( name.equals("title") ){
            		 str = xpp.getText();
            	 }
            	 else if( name.equals("apply") ){
            		 if( adname.equals("AD_RAIN") || adname.equals("AD_SNOW") || adname.equals("AD_UNCONDITIONAL") )
            			 str = String.format(Locale.getDefault(), "%s#%s#-", str, xpp.getText());
            		 else
            			 str = String.format(Locale.getDefault(), "%s#%s", str, xpp.getText());
            	 }
            	 else if( name.equals("image") ){
            		 str = String.format(Locale.getDefault(), "%s#%s", str, xpp.getText());
            		 // Starts a separate background download of the image into the file named at
            		 // the ad's start tag; parsing does not wait, so a true result says nothing
            		 // about whether the image arrived.
            		 new DownloadThread().execute(xpp.getText(), image);
            		 
            	 }
            	 else if( name.equals("url") ){
            		 str = String.format(Locale.getDefault(), "%s#%s", str, xpp.getText());
            	 }
            	 else if( name.equals("subcondition") ){
            		 str = String.format(Locale.getDefault(), "%s#%s", str, xpp.getText());
            	 }
             }
             eventType = xpp.next();
            }
		}catch(NullPointerException ex){
			return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Copies course details from the info feed into Tab05Data through setData, each value under
	 * the name of the tag around it; text of any other tag is ignored.
	 */
	private boolean GolfInfoXMLParser(String XML){
		if(XML==null)
			return false;
		String name=null;
		
		Tab05Data data = new Tab05Data(act);
		try{
			// Tracks whether OPENTIME text has been seen since the last OPENTIME start tag; an
			// empty OPENTIME element produces no text event and so leaves it false.
			boolean isopentimeactive = false;
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput( new StringReader( XML ) );
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
             if(eventType == XmlPullParser.START_DOCUMENT) {
                
             } else if(eventType == XmlPullParser.END_DOCUMENT) {
                
             } else if(eventType == XmlPullParser.START_TAG) {
				name = xpp.getName();
				if(name.equals("OPENTIME"))
					isopentimeactive = false;
             } else if(eventType == XmlPullParser.END_TAG) {
				name = "";
             } else if(eventType == XmlPullParser.TEXT) {
            	 if( name.equals("GOLFNAME") ){
            		 data.setData(name, xpp.getText());
            	 }
            	 else if( name.equals("ADDR") ){
            		 data.setData(name, xpp.getText());
            	 }
            	 else if( name.equals("TEL") ){
            		 data.setData(name, xpp.getText());
            	 }
            	 else if( name.equals("HOLE") ){
            		 data.setData(name, xpp.getText());
            	 }
            	 else if( name.equals("AWS") ){
            		 data.setData(name, xpp.getText());
            	 }
            	 else if( name.equals("OPENTIME") ){
            		 data.setData(name, xpp.getText());
            		 isopentimeactive = true;
            	 }
            	 else if( name.equals("CHARGE") ){
            		 // When CHARGE arrives with no OPENTIME text before it, OPENTIME is set to '-'
            		 // before CHARGE is saved; the flag is not cleared here, only by the next
            		 // OPENTIME start tag.
            		 if(!isopentimeactive)
            			 data.setData("OPENTIME", "-");
            		 data.setData(name, xpp.getText());
            	 }
            	 else if( name.equals("LOGO") ){
            		 data.setData(name, xpp.getText());
            	 }
             }
             eventType = xpp.next();
            }
		}catch(NullPointerException ex){
			return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Builds the area list for MainData: HEADER gets one index#name entry per area, HEADERCNT one
	 * index#count entry, and each area's course names go to makeStringSet keyed by the area name.
	 * For the first area with ADDR1 text X and LISTCNT 3, HEADER gets 00#X and HEADERCNT gets
	 * 00#3, and GOLF_1 to GOLF_3 add 001#..., 002#... and 003#... to that area's set.
	 */
	private boolean GolfAreaListXMLParser(String XML){
		if(XML==null)
			return false;
		
		String name = null;
		String area = "";
		MainData maindata = new MainData(act);
		Set<String> header = new HashSet<String>();
		Set<String> headercnt = new HashSet<String>();
		Set<String> golf = new HashSet<String>();
		try{
			int cnt = 0;
			int areaCnt = 0, listCnt = 0;
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(XML));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {

				} else if (eventType == XmlPullParser.END_DOCUMENT) {

				} else if (eventType == XmlPullParser.START_TAG) {
					name = xpp.getName();
					if (name != null) {
						// Each AREA start resets the per-area state; cnt restarts at 1 because
						// course tags are numbered GOLF_1, GOLF_2 and so on.
						if (name.equals("AREA")) {
							golf.clear();
							area = "";
							cnt = 1;
							listCnt = 0;
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (xpp.getName() != null) {
						// HEADER and HEADERCNT are passed on only here, when this named closing
						// tag is reached; a document that ends before it leaves them unwritten.
						if (xpp.getName().equals("MELSARA")) {
							maindata.makeStringSet("HEADER", header);
							maindata.makeStringSet("HEADERCNT", headercnt);
						}
					}
					name = "";
				} else if (eventType == XmlPullParser.TEXT) {
					if (name.equals("ADDR1")) {
						area = xpp.getText();
						header.add(String.format(Locale.getDefault(), "%02d#%s",
								areaCnt, area));
					} else if (name.equals("LISTCNT")) {
						// A non-numeric LISTCNT throws NumberFormatException, which the general
						// catch turns into false. areaCnt advances here, so ADDR1 must come before
						// LISTCNT for both header entries of an area to share one index.
						listCnt = Integer.valueOf(xpp.getText());
						headercnt.add(String.format(Locale.getDefault(),
								"%02d#%d", areaCnt, listCnt));
						areaCnt++;
					} else if (name.equals(String.format(Locale.getDefault(),
							"GOLF_%d", cnt))) {
						golf.add(String.format(Locale.getDefault(), "%03d#%s",
								cnt, xpp.getText()));
						cnt++;
					}
					// After any text event that leaves cnt above listCnt the area's set is passed
					// on under its name; with LISTCNT 3 this first happens once GOLF_3 makes cnt
					// 4, and later text in the same area passes the same set again.
					if (cnt > listCnt) {
						maindata.makeStringSet(area, golf);
					}
				}
				eventType = xpp.next();
			}
		}catch(NullPointerException ex){
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Builds the scoreboard's course list in Tab04Data. cnt counts GOLF elements from 1, and each
	 * one's number, name and address are tagged with it as three digits, such as 001#..., in the
	 * GOLFNUM, GOLFNAME and GOLFADDR sets. Each course's layout set is passed on under its
	 * GOLFNAME text.
	 */
	private boolean GolfListXMLParser(String XML){
		if(XML==null)
			return false;
		String name=null;
		String str="", name_hole="";

		Tab04Data data = new Tab04Data(act);

		Set<String> golfnum = new HashSet<String>();
		Set<String> golfname = new HashSet<String>();
		Set<String> golfaddr = new HashSet<String>();
		Set<String> holesstringset = new HashSet<String>();
		try{
			
			int cnt=0, hcnt=0;
			
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput( new StringReader( XML ) );
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
             if(eventType == XmlPullParser.START_DOCUMENT) {
                
             } else if(eventType == XmlPullParser.END_DOCUMENT) {
                
             } else if(eventType == XmlPullParser.START_TAG) {
				name = xpp.getName();
				if(name != null){
					if( name.equals("GOLF") ){
						cnt++;
					}
					else if( name.equals("COURSES") ){
						// Each COURSES block starts a fresh layout set and restarts hcnt, so the
						// index at the front of each layout record starts at 1 again for every
						// course.
						holesstringset.clear();
						hcnt = 0;
					}
					else if( name.equals("COURSE") ){
						hcnt++;
					}
				}
             } else if(eventType == XmlPullParser.END_TAG) {
				if(xpp.getName()!=null){
					if(xpp.getName().equals("MELSARA")){
						data.makeStringSet("GOLFNUM", golfnum);
						data.makeStringSet("GOLFNAME", golfname);
						data.makeStringSet("GOLFADDR", golfaddr);

						// The count passed is the number of GOLF start tags seen, equal to the
						// highest index used in the three sets.
						data.WriteListCount(cnt);
					}
					else if(xpp.getName().equals("COURSE")){
						holesstringset.add(str);
					}
					else if(xpp.getName().equals("COURSES")){
						// Keyed by the most recent GOLFNAME text, so GOLFNAME must come before
						// COURSES inside each GOLF element.
						data.makeStringSet(name_hole, holesstringset);
					}
				}
				name = "";
             } else if(eventType == XmlPullParser.TEXT) {
            	 if( name.equals("GOLFNUM") ){
            		 golfnum.add(String.format(Locale.getDefault(), "%03d#%s", cnt, xpp.getText()));
            	 }
            	 else if( name.equals("GOLFNAME") ){
            		 name_hole = xpp.getText();
            		 golfname.add(String.format(Locale.getDefault(), "%03d#%s", cnt, name_hole));            		 
            	 }
            	 else if( name.equals("GOLFADDR") ){
            		 golfaddr.add(String.format(Locale.getDefault(), "%03d#%s", cnt, xpp.getText()));
            	 }
            	 else if( name.equals("NAME") ){
            		 // NAME starts a layout record as index,name and HOLECNT and PAR append to it:
            		 // the second layout named B with 9 holes and par 36 becomes 2,B,9,36, added
            		 // to the set when its COURSE element closes.
            		 str = String.format(Locale.getDefault(), "%d,%s",hcnt,xpp.getText());
            	 }
            	 else if( name.equals("HOLECNT") ){
            		 str = String.format(Locale.getDefault(), "%s,%s",str,xpp.getText());
            	 }
            	 else if( name.equals("PAR") ){
            		 str = String.format(Locale.getDefault(), "%s,%s",str,xpp.getText());
            	 }
             }
             eventType = xpp.next();
            }
		}catch(NullPointerException ex){
			return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Passes the current-weather feed to Tab01Data: FLAG as a boolean that is true only for the
	 * text Y, DATE and NOW as strings, COURSECNT as an int, and the course and hole details as
	 * string sets. Courses are numbered from 01 by cnt across the whole document, and the name and
	 * hole-count sets are passed on when COURSES closes.
	 */
	private boolean CurrentWeatherXMLParser(String XML){
		if(XML==null)
			return false;
		String name = null;
		String name_hole = "", str="";
		int cnt = 0, hcnt = 0;
		
		Set<String> coursestringset = new HashSet<String>();
		Set<String> holescntstringset = new HashSet<String>();
		Set<String> holesstringset = new HashSet<String>();

		Tab01Data data = new Tab01Data(act);
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput( new StringReader ( XML ) );
			int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_DOCUMENT) {

					} else if (eventType == XmlPullParser.END_DOCUMENT) {

					} else if (eventType == XmlPullParser.START_TAG) {
						name = xpp.getName();
						if(name!=null){
							if(name.equals("COURSE")){
								cnt++;
							}
							else if( name.equals("HOLES") ){
								holesstringset.clear();
								hcnt = 0;
							}
							else if( name.equals("HOLE") ){
								hcnt++;
							}
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						if(xpp.getName()!=null){
							if(xpp.getName().equals("HOLES")){    
								// Each course's hole set is keyed by that course's NAME text, so
								// NAME must come before HOLES.
								data.makeStringSet(name_hole, holesstringset);
							}
							else if( xpp.getName().equals("HOLE") ){
								holesstringset.add(str);
							}
							else if(xpp.getName().equals("COURSES")){
								data.makeStringSet("NAME", coursestringset);
								data.makeStringSet("HOLECNT", holescntstringset);
							}
						}
						name = "";
					} else if (eventType == XmlPullParser.TEXT) {
						if(name.equals("FLAG")){
							data.WriteSharedPrefBoolean(name, xpp.getText().equals("Y"));
						}
						else if(name.equals("DATE")){
							data.WriteSharedPrefString(name, xpp.getText());
						}
						else if(name.equals("NOW")){
							data.WriteSharedPrefString(name, xpp.getText());
						}
						else if(name.equals("COURSECNT")){
							// Integer.valueOf throws on a non-numeric count, which ends the parse
							// with false after earlier values have already been written.
							data.WriteSharedPrefInt(name, Integer.valueOf(xpp.getText()));
						}
						else if( name.equals("NAME") ){
							name_hole = xpp.getText();
							coursestringset.add(String.format(Locale.getDefault(), "%02d#%s", cnt, name_hole));
						}
						else if( name.equals("HOLECNT") ){
							holescntstringset.add(String.format(Locale.getDefault(), "%02d#%s", cnt, xpp.getText()));
						}
						else if(name.equals("HOLENUM")){
							// HOLENUM starts a hole record tagged with the two-digit hole
							// position, and PAR, DEGREE, HOLEIMG and MANUAL append in document
							// order: the third hole with HOLENUM 3 and PAR 4 reads 03#3#4 so far.
							// The record joins the set when HOLE closes.
							str = String.format(Locale.getDefault(), "%02d#%s", hcnt, xpp.getText());
						}
						else if(name.equals("PAR")||name.equals("DEGREE")||name.equals("HOLEIMG")||name.equals("MANUAL")){
							str = String.format(Locale.getDefault(), "%s#%s", str, xpp.getText());
						}
					}
					eventType = xpp.next();
				}
		}catch(NullPointerException ex){
			return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Collects the forecast's numbered entries into four sets, passed to Tab02Data as TODAY,
	 * TOMORROW, DATOMORROW and WEEK when the named closing tag is reached, and writes the three
	 * date strings directly. Each entry is stored as tag#text, such as LST_1#x.
	 */
	private boolean GolfForecastWeatherXMLParser(String XML){
		if(XML==null)
			return false;
		String name = null, str = "";
		int cnt = 0;

		Tab02Data data = new Tab02Data(act);       	
    	Set<String> todaySet = new HashSet<String>();
    	Set<String> tomorrowSet = new HashSet<String>();
    	Set<String> dayaftertomorrowSet = new HashSet<String>();
    	Set<String> weekSet = new HashSet<String>();
    	
		try{
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput( new StringReader( XML ) );
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
             if(eventType == XmlPullParser.START_DOCUMENT) {
                
             } else if(eventType == XmlPullParser.END_DOCUMENT) {
                
             } else if(eventType == XmlPullParser.START_TAG) {
				name = xpp.getName();
				// Any start tag ending in _1 resets the counter, marking the first entry of a new
				// group.
				if(name!=null)
					if (name.endsWith("_1"))
						cnt=1;
             } else if(eventType == XmlPullParser.END_TAG) {
				if(xpp.getName()!=null){
					if(xpp.getName().equals("MELSARA")){
						data.makeStringSet("TODAY", todaySet);
						data.makeStringSet("TOMORROW", tomorrowSet);
						data.makeStringSet("DATOMORROW", dayaftertomorrowSet);
						data.makeStringSet("WEEK", weekSet);
	               }
				}
				name = "";
             } else if(eventType == XmlPullParser.TEXT) {
            	 if( name.equals("TODATE") ){
            		 data.WriteSharedPrefString(name, xpp.getText());
            	 }
            	 else if( name.equals("TMDATE") ){
            		 data.WriteSharedPrefString(name, xpp.getText());
            	 }
            	 else if( name.equals("ATDATE") ){
            		 data.WriteSharedPrefString(name, xpp.getText());
            	 }
            	 else{
                	 // A numbered tag is taken only when its number equals cnt, so each group must
                	 // run LST_1, LST_2 and so on without gaps, and cnt rises by one after each
                	 // match. After a gap, the remaining entries of that group miss until the next
                	 // _1 tag resets cnt.
                	 if(name.equals(String.format(Locale.getDefault(), "LST_%d",cnt))){
                		 str = String.format(Locale.getDefault(), "%s#%s", name, xpp.getText());
                		 todaySet.add(str);
                	 }
                	 else if(name.equals(String.format(Locale.getDefault(), "LSW_%d",cnt))){
                		 str = String.format(Locale.getDefault(), "%s#%s", name, xpp.getText());
                		 tomorrowSet.add(str);
                	 }
                	 else if(name.equals(String.format(Locale.getDefault(), "LSA_%d",cnt))){
                		 str = String.format(Locale.getDefault(), "%s#%s", name, xpp.getText());
                		 dayaftertomorrowSet.add(str);
                	 }
                	 else if(name.equals(String.format(Locale.getDefault(), "WD_%d",cnt))){
                		 str = String.format(Locale.getDefault(), "%s#%s", name, xpp.getText());
                		 weekSet.add(str);
                	 }
                	 else{
                		 // Text matching no entry, such as whitespace after a closing tag,
                		 // advances the parser here and skips the cnt increment below.
                		 eventType = xpp.next();
                		 continue;
                	 }
            		 cnt++;
            	 }
             }
             eventType = xpp.next();
            }
		}catch(NullPointerException ex){
			return false;
		}catch(Exception e){
			return false;
		}
		return true;
	}
	/**
	 * Writes the text of each of the eight listed weather tags to Tab03Data under the tag's own
	 * name, one write per text event; text of any other tag is ignored.
	 */
	private boolean GolfReserveWeatherXMLParser(String XML){
		if(XML==null)
			return false;
		String name = null;

		Tab03Data data = new Tab03Data(act);
		try{
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput( new StringReader( XML ) );
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
             if(eventType == XmlPullParser.START_DOCUMENT) {
                
             } else if(eventType == XmlPullParser.END_DOCUMENT) {
                
             } else if(eventType == XmlPullParser.START_TAG) {
            	 name = xpp.getName();
             } else if(eventType == XmlPullParser.END_TAG) {
				name = "";
             } else if(eventType == XmlPullParser.TEXT) {
            	 if( name.equals("DATE") ){
            		 data.WriteSharedPrefString(name, xpp.getText());
            	 }
            	 else if( name.equals("HOUR") ){
            		 data.WriteSharedPrefString(name, xpp.getText());
            	 }
            	 else if( name.equals("ICON") ){
            		 data.WriteSharedPrefString(name, xpp.getText());
            	 }
            	 else if( name.equals("TEMP") ){
            		 data.WriteSharedPrefString(name, xpp.getText());
            	 }
            	 else if( name.equals("HUMI") ){
            		 data.WriteSharedPrefString(name, xpp.getText());
            	 }
            	 else if( name.equals("WINDSPEED") ){
            		 data.WriteSharedPrefString(name, xpp.getText());
            	 }
            	 else if( name.equals("RAINFALL") ){
            		 data.WriteSharedPrefString(name, xpp.getText());
            	 }
            	 else if( name.equals("RAINPROB") ){
            		 data.WriteSharedPrefString(name, xpp.getText());
            	 }
             }
            	 eventType = xpp.next();
            }
		}catch(NullPointerException ex){
			return false;
		}catch(Exception e){
			return false;
		}
		return true;
	}

	/**
	 * Returns the saved file's text with a newline after every line, or null when the file is
	 * missing or reading fails; each parser treats null as failure.
	 */
	private String readXMLtoString(String _xmlname){
		String str = null;
    	BufferedReader in = null;

		try{
			if( act.getFileStreamPath(_xmlname).exists() ){
	    		in = new BufferedReader( new InputStreamReader(act.openFileInput(_xmlname)) );
	    		StringBuilder buf = new StringBuilder();
	    		String line = null;
	    		while( (line = in.readLine()) != null ){
	        		buf.append(line+'\n');
	    		}
	    		in.close();
	    		str = buf.toString();
			}
		}catch(Exception ex){
			str = null;
		}
		return str;
	}
	/**
	 * Prefers the downloaded area list and otherwise reads the bundled raw copy, so parsing works
	 * before the first download; returns null only when reading fails.
	 */
	public String readGolfAreaListXMLtoString(){
		String str = "";
		BufferedReader in = null;
		String fileName = getGolfAreaListXML();

		try{
			if( act.getFileStreamPath(fileName).exists() ){
				in = new BufferedReader( new InputStreamReader(act.openFileInput(fileName)) );
				StringBuilder buf = new StringBuilder();
				String line = null;
				while( (line = in.readLine()) != null ){
					buf.append(line+'\n');
				}
				in.close();
				str = buf.toString();
			}
			else{
				in = new BufferedReader( new InputStreamReader(act.getResources().openRawResource(GOLFAREALIST_DEFAULT_XML)));
				StringBuilder buf = new StringBuilder();
				String line = null;
				while( (line = in.readLine()) != null ){
					buf.append(line+'\n');
				}
				in.close();
				str = buf.toString();				
			}
		}catch(Exception ex){
			str = null;
		}
		return str;
	}

	/**
	 * Same fallback as the area list, using GOLFLIST.xml and the bundled golf list.
	 */
	public String readGolfListXMLtoString(){
		String str = "";
		BufferedReader in = null;
		String fileName = getGolfListXML();
		
		try{
			if( act.getFileStreamPath(fileName).exists() ){
				in = new BufferedReader( new InputStreamReader(act.openFileInput(fileName)) );
				StringBuilder buf = new StringBuilder();
				String line = null;
				while( (line = in.readLine()) != null ){
					buf.append(line+'\n');
				}
				in.close();
				str = buf.toString();
			}			
			else{
				in = new BufferedReader( new InputStreamReader(act.getResources().openRawResource(GOLFLIST_DEFAULT_XML)));
				StringBuilder buf = new StringBuilder();
				String line = null;
				while( (line = in.readLine()) != null ){
					buf.append(line+'\n');
				}
				in.close();
				str = buf.toString();
			}
		}catch(Exception ex){
			str = null;
		}
		return str;
	}
	
	/**
	 * Only the downloaded file counts here; the bundled fallback does not make this true.
	 */
	public boolean CheckGolfListFileExist(){
		return CheckFileExist(getGolfListXML());
	}
	
	/**
	 * Any exception from the lookup is reported as a missing file.
	 */
	boolean CheckFileExist(String fileName){
		boolean isInternalExist=false;
		
		try{
			isInternalExist = act.getFileStreamPath(fileName).exists();
			return isInternalExist;
		}catch(Exception ex){
			return false;
		}
	}
	/**
	 * Runs one ad image download off the calling thread. Its two arguments are the image URL and
	 * the target file name, and an exception becomes the task's result, which onPostExecute does
	 * not use.
	 */
	private class DownloadThread extends AsyncTask<String, Object, Object>{
		@Override
        protected void onPreExecute(){
			
		}
		@Override
		protected void onPostExecute(Object res) {
			
		}
		@Override
		protected Object doInBackground(String... url) {
		    try{
		    	DownloadAdImage(url[0], url[1]);
		    }
		    catch(Exception ex){
		    	return ex;
		    }
		    catch(Throwable tex){
		    	return tex;
		    }
		    return null;
		}
	}
	/**
	 * Copies the image at urlname into a private file named imagename in 1024-byte chunks and
	 * returns true when the copy finishes. No connection is tried when CheckNetworkState reports
	 * none, and any Throwable during the copy becomes false. Only an error while closing the
	 * streams in the finally block can escape as an exception, which DownloadThread catches.
	 */
	public boolean DownloadAdImage(String urlname, String imagename) throws Throwable{
    	DataInputStream dis = null;
    	DataOutputStream dos = null;

		if(!CheckNetworkState())
			return false;
		
		try{
			act.getFileStreamPath(imagename);
			
    		URL url = new URL(urlname);

    		URLConnection urlConn = url.openConnection();
    		urlConn.setDoInput(true);
    		urlConn.setUseCaches(false);
            urlConn.setConnectTimeout(HTTP_TIMEOUT);
            urlConn.setReadTimeout(HTTP_TIMEOUT);

    		dis = new DataInputStream( urlConn.getInputStream() );
    		dos = new DataOutputStream( act.openFileOutput(imagename, MODE) );

            byte[] buffer = new byte[1024]; 
        	int size;
        	
        	while((size=dis.read(buffer))!=-1)
        		dos.write(buffer, 0, size);

        	dos.flush();
        	dos.close();

        	return true;
		}catch(Throwable tex){
    		return false;
		}finally{
			if(dis != null) dis.close();
			if(dos != null) dos.close();
		}
	}

	/**
	 * The ad feed uses one fixed URL and the fixed file name AD.xml, which DownloadAdXML writes
	 * and ReadAD reads.
	 */
	public String getAdURL(){
		return AD_URL;
	}
	public String getAdXML(){
		return AD_XML;
	}
	private final String AD_URL = "http://data.golfcast.example/GOLF/xmldata/"+VER+"/getXML_AdInfo.php";
	private final String AD_XML = "AD.xml";
}
