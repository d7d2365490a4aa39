/*
 * Builds the main screen from values held in SharedData: the title is the stored area name, and
 * tab buttons 0 to 4 each carry their index as a tag. ShowTab creates a new fragment on each call.
 * Its "state" argument is true when SharedData reports that tab's page as not ready, and the tab
 * is marked ready as soon as the fragment is built. Refresh and the course dialog both reset the
 * page states through RefreshPageState and then redraw curTab. If the popup state is set at start,
 * the flag is cleared, tab 2 is shown and WeatherCaddyPopup opens with the stored key.
 */
package kr.co.melsara.golf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.melsara.golf.func.SharedData;
import kr.co.melsara.golf.menu.Menu01_GolfClinicActivity;
import kr.co.melsara.golf.menu.Menu02_WeatherGolfTechnicActivity;
import kr.co.melsara.golf.menu.Menu03_GolfIndexInfoActivity;
import kr.co.melsara.golf.menu.Menu05_AboutActivity;
import kr.co.melsara.golf.menu.Menu06_ProgramInfoActivity;
import kr.co.melsara.golf.tab1_currentweather.CurrentWeatherFragment;
import kr.co.melsara.golf.tab2_golfforecast.GolfForecastFragment;
import kr.co.melsara.golf.tab3_weathercaddy.WeatherCaddyFragment;
import kr.co.melsara.golf.tab3_weathercaddy.WeatherCaddyPopup;
import kr.co.melsara.golf.tab4_scoreboard.ScoreBoardFragment;
import kr.co.melsara.golf.tab5_golfinfo.GolfInfoFragment;

/**
 * The main screen: the chosen course as title, five tabs (page numbers 0 to 4 of SharedData's
 * page states), the course choice, refresh and the menu.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * ShowMenu maps any item index below this array's length straight to a class here.
	 * R.array.main_menu_screens must therefore list exactly this many titles, in this order, or
	 * the web pages and apps that follow shift to the wrong items.
	 */
	static final Class<?>[] MENU_SCREENS = { Menu01_GolfClinicActivity.class, Menu02_WeatherGolfTechnicActivity.class,
			Menu03_GolfIndexInfoActivity.class, Menu05_AboutActivity.class, Menu06_ProgramInfoActivity.class };

	/**
	 * Position in this array is the tab number. onCreate tags button i with i, and ShowTab gets
	 * that value back, so the order must match ShowTab's switch.
	 */
	static final int[] TAB_IDS = { R.id.main_tab0_btn, R.id.main_tab1_btn, R.id.main_tab2_btn, R.id.main_tab3_btn, R.id.main_tab4_btn };

	SharedData sharedData;
	TextView titleTv;
	Button[] tabBtns = new Button[5];
	/**
	 * This is the tab last shown, which refresh and a course change redraw. It starts at 0 to
	 * match the ShowTab(0) call onCreate makes when no popup is pending.
	 */
	int curTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		// SharedData must exist before the views are wired, because the title and every ShowTab
		// call read from it.
		sharedData = new SharedData(this);

		titleTv = findViewById(R.id.main_title_tv);
		titleTv.setText(sharedData.ReadAreaName());
		findViewById(R.id.main_course_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { ChooseCourse(); }
		});
		findViewById(R.id.main_refresh_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This call must come before ShowTab, because ShowTab reads the page state to set
				// the fragment's "state" argument.
				sharedData.RefreshPageState();
				ShowTab(curTab);
			}
		});
		findViewById(R.id.main_menu_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { ShowMenu(); }
		});
		for (int i = 0; i < tabBtns.length; i++) {
			tabBtns[i] = findViewById(TAB_IDS[i]);
			// The tag is boxed as an Integer, and the listener unboxes it, so the same listener
			// code serves all five buttons.
			tabBtns[i].setTag(i);
			tabBtns[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { ShowTab((Integer) v.getTag()); }
			});
		}

		// Set by the reservation reminder: show that reservation's forecast.
		if (sharedData.CheckPopupState()) {
			// The flag is cleared first so that a later onCreate that reads the same flag does not
			// open the popup again.
			sharedData.MakePopupState(false);
			// Tab 2 is the WeatherCaddyFragment, shown beneath the popup.
			ShowTab(2);
			Intent intent = new Intent(this, WeatherCaddyPopup.class);
			intent.putExtra("key", sharedData.getPopupKey());
			startActivity(intent);
		} else {
			ShowTab(0);
		}
	}

	// A tab downloads when its page is not ready yet, then the page counts as ready.
	void ShowTab(int tab) {
		Fragment fragment;
		switch (tab) {
			case 1: fragment = new GolfForecastFragment(); break;
			case 2: fragment = new WeatherCaddyFragment(); break;
			case 3: fragment = new ScoreBoardFragment(); break;
			case 4: fragment = new GolfInfoFragment(); break;
			// The default case covers tab 0 and any out-of-range value. Such a value still sets
			// curTab and its own page state, and no button is then selected.
			default: fragment = new CurrentWeatherFragment(); break;
		}
		Bundle args = new Bundle();
		// The argument is the negation of readiness. On the first showing after a reset,
		// ReadPageState gives false, so "state" is true. Showing the same tab again gives true, so
		// "state" is false.
		args.putBoolean("state", !sharedData.ReadPageState(tab));
		fragment.setArguments(args);
		// The page is marked ready before the fragment has started, so this code never checks
		// whether the fragment's download succeeds.
		sharedData.SetPageState(tab, true);

		curTab = tab;
		for (int i = 0; i < tabBtns.length; i++) {
			tabBtns[i].setSelected(i == tab);
		}
		// replace removes the previous fragment, and each showing builds a new instance from its
		// arguments.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
	}

	// Region first, then a course of it.
	void ChooseCourse() {
		// DataInit rereads the stored region lists each time the dialog opens. DataRulesTest shows
		// it stops at a region that has fewer courses than its count, so there may be fewer
		// regions than were stored.
		final MainData mainData = new MainData(this);
		mainData.DataInit();
		final String[] regions = new String[mainData.GetHeaderSize()];
		for (int i = 0; i < regions.length; i++) {
			regions[i] = mainData.GetHeaderName(i);
		}
		new AlertDialog.Builder(this).setTitle("지역 선택").setItems(regions, new DialogInterface.OnClickListener() {
			// region is the clicked item's index. Because the items were built in header order, it
			// also indexes MainData's headers.
			public void onClick(DialogInterface dialog, final int region) {
				final String[] courses = new String[mainData.GetHeaderValueCnt(region)];
				for (int i = 0; i < courses.length; i++) {
					courses[i] = mainData.GetAreaName(region, i);
				}
				new AlertDialog.Builder(MainActivity.this).setTitle(regions[region]).setItems(courses, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int course) {
						// The area number from GetAreaNum is stored, not the list position. In
						// DataRulesTest, region 1 item 1 gives area number 1 but item 0 gives 0,
						// because each course carries its own number.
						sharedData.WriteAreaIndex(mainData.GetAreaNum(region, course));
						sharedData.WriteAreaName(courses[course]);
						// Page states are reset before the redraw, as refresh does, so the current
						// tab is rebuilt for the new course.
						sharedData.RefreshPageState();
						titleTv.setText(sharedData.ReadAreaName());
						ShowTab(curTab);
					}
				}).show();
			}
		}).show();
	}

	// The menu screens, then the weather web pages, then the sister apps.
	void ShowMenu() {
		final String[] webUrls = getResources().getStringArray(R.array.main_menu_web_urls);
		final String[] webTitles = getResources().getStringArray(R.array.main_menu_web_titles);
		final String[] apps = getResources().getStringArray(R.array.main_menu_app_packages);
		// Items are listed as screens, then web titles, then app titles, and onClick splits the
		// index by ranges. With 5 screens and 3 URLs, item 6 opens webTitles[1] with webUrls[1],
		// and item 9 checks apps[1]. Titles must be parallel to the URLs and to the packages.
		ArrayList<String> items = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.main_menu_screens)));
		items.addAll(Arrays.asList(webTitles));
		items.addAll(Arrays.asList(getResources().getStringArray(R.array.main_menu_app_titles)));

		new AlertDialog.Builder(this).setTitle("메뉴").setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which < MENU_SCREENS.length) {
					startActivity(new Intent(MainActivity.this, MENU_SCREENS[which]));
				} else if (which - MENU_SCREENS.length < webUrls.length) {
					new MainData(MainActivity.this).MobileWeb(webTitles[which - MENU_SCREENS.length], webUrls[which - MENU_SCREENS.length]);
				} else {
					// The index is shifted past both the screens and the web items. Any index
					// beyond the app packages reaches no branch that checks it.
					new MainData(MainActivity.this).checkPackage(apps[which - MENU_SCREENS.length - webUrls.length]);
				}
			}
		}).show();
	}
}
