/*
 * Calls GolfData's download and read methods directly on a bare Activity and inspects what the
 * readers store in the named preferences files. Most stored values are "#"-joined fields, and
 * several sets use a numeric prefix as their order key. Other tests feed each reader a missing,
 * plain-text or cut-off file, check the download result codes for each kind of failure, and check
 * how MainData.DataInit pairs regions with counts.
 */
package kr.co.melsara.golf;

import static kr.co.melsara.golf.StartAndMainTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import kr.co.melsara.golf.func.GolfData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Rules the jobs rest on: GolfData's parsers and result codes, and MainData.DataInit's region lists. */
public class DataRulesTest extends AppTest {

	Activity act;
	GolfData golf;

	@Before
	public void setUp() {
		// A bare Activity is enough as GolfData's context. @Before runs before every test, so each
		// test gets its own instances.
		act = Robolectric.buildActivity(Activity.class).setup().get();
		golf = new GolfData(act);
	}

	/** Makes Robolectric's connectivity report neither mobile data nor Wi-Fi. */
	static void disconnect() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false,
					NetworkInfo.State.DISCONNECTED));
		}
	}

	/**
	 * Stored string sets have no order, so the expected values are built as HashSets and compared
	 * as sets.
	 */
	static Set<String> set(String... values) {
		return new HashSet<>(Arrays.asList(values));
	}

	static String stored(String prefs, String key) {
		return prefs(prefs).getString(key, null);
	}

	void write(String file, String text) throws IOException {
		// Mode 0 is MODE_PRIVATE, which replaces the file. The readers react to these files by
		// name, so writing one overrides what a download saved.
		try (FileOutputStream out = act.openFileOutput(file, 0)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	public void parsersStoreTheServerAnswersInTheirShapes() throws IOException {
		String img = "http://data.golfcast.example/GOLF/img/";
		assertEquals(0, golf.DownloadCurrentWeatherXML(0));
		assertTrue(golf.ReadCurrentWeather(0));
		assertTrue(prefs("tab01data").getBoolean("FLAG", false));
		assertTrue(stored("tab01data", "DATE").matches("\\d{10}"));
		// NOW has eight "#"-separated fields: digits, a signed decimal, free text without "#", a
		// decimal, digits, a decimal, a single digit, and digits.
		assertTrue(stored("tab01data", "NOW").matches("\\d+#[-\\d.]+#[^#]+#[\\d.]+#\\d+#[\\d.]+#\\d#\\d+"));
		assertEquals(3, prefs("tab01data").getInt("COURSECNT", 0));
		// Course names are stored as "NN#name", and each name is also its own key holding that
		// course's holes. "힐코스" has 9 entries, one of which is checked whole, including its image
		// URL and text.
		assertEquals(set("01#힐코스", "02#레이크코스", "03#밸리코스"), prefs("tab01data").getStringSet("NAME", null));
		assertEquals(set("01#9", "02#9", "03#9"), prefs("tab01data").getStringSet("HOLECNT", null));
		Set<String> holes = prefs("tab01data").getStringSet("힐코스", null);
		assertEquals(9, holes.size());
		assertTrue(holes.contains("03#3#3#10#" + img + "hole_0_1_3.png#아일랜드 그린을 직접 노리는 홀입니다. 그린 뒤쪽 벙커를 피하세요."));

		golf.DownloadGolfAreaListXML();
		assertTrue(golf.ReadGolfAreaList());
		// HEADER and HEADERCNT share the "NN" prefix that ties a region to its count. For example,
		// "01#강원" goes with "01#2", and the "강원" key holds those 2 courses as
		// "NNN#area#name#logo".
		assertEquals(set("00#경기", "01#강원", "02#제주"), prefs("maindata").getStringSet("HEADER", null));
		assertEquals(set("00#2", "01#2", "02#1"), prefs("maindata").getStringSet("HEADERCNT", null));
		assertEquals(set("001#2#산너울CC#" + img + "logo_2.png", "002#3#설악바람CC#" + img + "logo_3.png"), prefs("maindata").getStringSet("강원", null));

		golf.DownloadGolfListXML();
		assertTrue(golf.ReadGolfList());
		assertEquals(5, prefs("tab04data").getInt("GOLFLISTCOUNT", 0));
		// Each club's entries are comma-separated, ending in a "#"-joined list with one number per
		// hole: 9 holes give 9 numbers.
		assertEquals(set("1,동코스,9,4#5#4#3#4#4#3#4#5", "2,서코스,9,4#4#3#5#4#4#3#5#4"), prefs("tab04data").getStringSet("한빛CC", null));

		golf.DownloadForecastWeatherXML(0);
		assertTrue(golf.ReadGolfForecastWeather(0));
		assertTrue(stored("tab02data", "TODATE").matches("\\d{8}(#[-\\d.]+){6}"));
		assertTrue(prefs("tab02data").getStringSet("TODAY", null).iterator().next().matches("LST_[123]#\\d+#[-\\d]+#[-\\d]+"));
		assertEquals(5, prefs("tab02data").getStringSet("WEEK", null).size());
		StringBuilder days = new StringBuilder("<MELSARA>");
		for (int i = 1; i <= 12; i++) {
			days.append("<WD_").append(i).append(">20261201#1#2#3#4#5#6</WD_").append(i).append('>');
		}
		write("FORECASTGOLFWEATHER0.xml", days.append("</MELSARA>").toString());
		assertTrue(golf.ReadGolfForecastWeather(0));
		// A hand-written file with twelve WD_n tags gives twelve WEEK entries, so the reader takes
		// every tag present, not a fixed five like the downloaded answer.
		assertEquals(12, prefs("tab02data").getStringSet("WEEK", null).size());

		// Tomorrow is taken in Asia/Seoul and sent with "100000" appended. Only the yyyyMMdd part
		// is stored as DATE, and HOUR lists the six hours from 10 to 15.
		String tomorrow = LocalDate.now(ZoneId.of("Asia/Seoul")).plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
		golf.DownloadReserveWeatherXML(0, tomorrow + "100000");
		assertTrue(golf.ReadGolfReserveWeather(0));
		assertEquals(tomorrow, stored("tab03data", "DATE"));
		assertEquals("10#11#12#13#14#15", stored("tab03data", "HOUR"));

		golf.DownloadGolfInfoXML(1);
		assertTrue(golf.ReadGolfInfoValue(1));
		assertEquals("-", stored("tab05data", "OPENTIME"));
		golf.DownloadGolfInfoXML(0);
		assertTrue(golf.ReadGolfInfoValue(0));
		// TEL keeps its "~" part as stored; CourseInfoTest shows the split happening on screen.
		assertEquals("031-000-0000~2", stored("tab05data", "TEL"));
		assertEquals("06:00~19:00", stored("tab05data", "OPENTIME"));

		golf.DownloadAdXML();
		assertTrue(golf.ReadAD());
		String ad = "http://data.golfcast.example/GOLF/";
		// Ad values take the form title#TRUE#a number or "-"#image URL#page URL.
		assertEquals("무더위 라운드 쿨링 용품 특가#TRUE#30#" + ad + "img/ad_hot.png#" + ad + "ad/hot.html", stored("tab01data", "AD_HOT"));
		assertEquals("비 오는 날엔 실내 스크린 라운드 할인#TRUE#-#" + ad + "img/ad_rain.png#" + ad + "ad/rain.html", stored("tab01data", "AD_RAIN"));
		// The ad image file appears only after ReadAD returns, so the test idles until it has a
		// non-zero length.
		idleUntil(() -> act.getFileStreamPath("AD_SERENITY.png").length() > 0);
	}

	@Test
	public void parsersRejectMissingAndBrokenAnswers() throws IOException {
		// A LinkedHashMap keeps the readers in insertion order, so a failure always names the same
		// first file.
		Map<String, BooleanSupplier> readers = new LinkedHashMap<>();
		readers.put("CURRENTGOLFWEATHER0.xml", () -> golf.ReadCurrentWeather(0));
		readers.put("FORECASTGOLFWEATHER0.xml", () -> golf.ReadGolfForecastWeather(0));
		readers.put("RESERVEGOLFWEATHER0.xml", () -> golf.ReadGolfReserveWeather(0));
		readers.put("GOLFINFO0.xml", () -> golf.ReadGolfInfoValue(0));
		readers.put("AD.xml", golf::ReadAD);
		readers.put("GOLFAREALIST.xml", golf::ReadGolfAreaList);
		readers.put("GOLFLIST.xml", golf::ReadGolfList);
		for (Map.Entry<String, BooleanSupplier> r : readers.entrySet()) {
			// With no file at all, only the readers whose names end in "LIST.xml" return true.
			// GOLFLIST.xml gives true, for example, while AD.xml gives false.
			assertEquals("missing " + r.getKey(), r.getKey().endsWith("LIST.xml"), r.getValue().getAsBoolean());
			write(r.getKey(), "not found");
			assertFalse("text " + r.getKey(), r.getValue().getAsBoolean());
			// A cut-off tag must make the reader return false rather than throw.
			write(r.getKey(), "<MELSARA><DATE>2026</DA");
			assertFalse("cut " + r.getKey(), r.getValue().getAsBoolean());
		}
	}

	@Test
	public void downloadsReportTheirResultCodes() {
		assertEquals(GolfData.DOWNLOAD_SUCCESS, golf.DownloadAdXML());
		// An unresolvable host gives NON_CONNECTSERVER. Port 1 on loopback refuses the connection,
		// which gives UNKONWN_NETWORKERROR.
		assertEquals(GolfData.NON_CONNECTSERVER, golf.DownloadXML("http://unknown.golfcast.example/x", "X.xml", 0));
		assertEquals(GolfData.UNKONWN_NETWORKERROR, golf.DownloadXML("http://127.0.0.1:1/x", "X.xml", 0));
		// disconnect comes last because it changes connectivity for the rest of this test.
		disconnect();
		assertEquals(GolfData.NON_NETWORKSTATUS, golf.DownloadAdXML());
	}

	@Test
	public void dataInitPairsRegionsWithCountsByPrefixAndStopsAtAShortRegion() {
		// Values are written through one MainData and read through a second one, so the test
		// covers what is stored rather than one object's memory.
		MainData stored = new MainData(act);
		stored.makeHeaderSet(set("00#제주", "01#경기", "02#강원"));
		// The count set is given in a different order from the headers. DataInit still pairs by
		// prefix, so "01#2" goes with "01#경기".
		stored.makeHeaderCntSet(set("02#1", "00#1", "01#2"));
		stored.makeStringSet("제주", set("001#4#제주바람결CC#u4"));
		// Courses are ordered by their "NNN" prefix, and the area number is the second field. That
		// is why GetAreaName(1, 0) is the "001" entry and GetAreaNum(1, 1) is 1, from
		// "002#1#한빛CC".
		stored.makeStringSet("경기", set("002#1#한빛CC#u1", "001#0#가평베네스트#u0"));
		stored.makeStringSet("강원", set("001#2#산너울CC#u2"));
		MainData regions = new MainData(act);
		regions.DataInit();
		assertEquals(3, regions.GetHeaderSize());
		assertEquals("제주", regions.GetHeaderName(0));
		assertEquals(1, regions.GetHeaderValueCnt(0));
		assertEquals("경기", regions.GetHeaderName(1));
		assertEquals(2, regions.GetHeaderValueCnt(1));
		assertEquals("가평베네스트", regions.GetAreaName(1, 0));
		assertEquals(1, regions.GetAreaNum(1, 1));

		// 경기 now claims 3 courses but stores 2. DataInit keeps 제주 at index 0 and stops at 경기, so
		// GetHeaderSize is 1 and 강원 is dropped too.
		stored.makeHeaderCntSet(set("00#1", "01#3", "02#1"));
		MainData overCount = new MainData(act);
		overCount.DataInit();
		assertEquals("제주바람결CC", overCount.GetAreaName(0, 0));
		assertEquals(1, overCount.GetHeaderSize());
	}
}
