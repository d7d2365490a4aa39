/*
 * Shows a searchable list of golf courses and, when one is tapped, creates an empty scorecard for
 * it and opens ModifyScoreBoard. On create, a background task either reads the course list file
 * already on the device or downloads it first. ReadData then copies Tab04Data's index-aligned
 * number, name and address lists into rows for the ListView. Typing or pressing search rebuilds
 * the adapter from a substring filter over those same lists. A tap stores zero-filled scores under
 * a fresh key through Tab04Data, passes name, key and date to the editor, and closes this screen.
 */
package kr.co.melsara.golf.tab4_scoreboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import kr.co.melsara.golf.R;
import kr.co.melsara.golf.func.G_Dialog;
import kr.co.melsara.golf.func.GolfData;
import kr.co.melsara.golf.func.MyProgressDialog;
import kr.co.melsara.golf.func.SharedData;

public class AddScoreBoard extends Activity {

	Context m_context;

	GolfData golfData;
	SharedData sharedData;

	Tab04Data data;
	/**
	 * Filled together by ReadData, so index i in number, name and addr always describes the same
	 * course.
	 */
	ArrayList<String> number;
	ArrayList<String> name;
	ArrayList<String> addr;

	ImageButton cancelBtn;
	ImageButton refreshBtn;
	EditText golfNameEv;
	Button searchBtn;
	ListView addList;

	ArrayList<ListItem> items;
	ListItemAdapter listAdapter;

	final View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View view) {
			finish();
		}
	};

	final View.OnClickListener refreshListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Refresh always forces a network download, even when a saved list file exists.
			new DownloadThread().execute("down");
		}
	};

	final View.OnClickListener searchListener = new View.OnClickListener() {
		public void onClick(View view) {

			String tmpStr;

			ArrayList<ListItem> listItems = new ArrayList<ListItem>();

			tmpStr = golfNameEv.getText().toString();

			// Select Search List
			for (int i = 0; i < data.ReadListCount(); i++) {
				// indexOf is a case-sensitive substring match, and an empty query matches every
				// name, so clearing the box shows the whole list again.
				if (name.get(i).indexOf(tmpStr) >= 0) {
					listItems.add(new ListItem(number.get(i), name.get(i), addr
							.get(i)));
				}
			}

			// New List
			listAdapter = new ListItemAdapter(AddScoreBoard.this,
					R.layout.scoreboard_golflist_item_layout, listItems);
			// A new adapter over a fresh list is set each time, so the full items list built by
			// ReadData is never altered by filtering.
			addList.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		}
	};

	// ### Search Text Change Listener ###
	final TextWatcher searchListWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			ArrayList<ListItem> listItems = new ArrayList<ListItem>();

			// Select Search List
			for (int i = 0; i < data.ReadListCount(); i++) {
				// Same filter as the search button, rerun on every keystroke.
				if (name.get(i).indexOf(s.toString()) >= 0) {
					listItems.add(new ListItem(number.get(i), name.get(i), addr
							.get(i)));
				}
			}

			// New List
			listAdapter = new ListItemAdapter(AddScoreBoard.this,
					R.layout.scoreboard_golflist_item_layout, listItems);
			addList.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab04_addscoreboard_layout);

		m_context = this.getApplicationContext();

		golfData = new GolfData(this);
		sharedData = new SharedData(this);

		data = new Tab04Data(this);

		InitView();

		// An existing file skips the network ("read"); otherwise "down" fetches the list and then
		// reads it.
		if (golfData.CheckGolfListFileExist()) {
			new DownloadThread().execute("read");
		} else {
			new DownloadThread().execute("down");
		}
	}

	void InitView() {
		cancelBtn = findViewById(R.id.add_scoreboard_cancel_btn);
		cancelBtn.setOnClickListener(cancelListener);

		refreshBtn = findViewById(R.id.add_scoreboard_refresh_btn);
		refreshBtn.setOnClickListener(refreshListener);

		golfNameEv = findViewById(R.id.add_scoreboard_golfname_ev);
		golfNameEv.addTextChangedListener(searchListWatcher);

		searchBtn = findViewById(R.id.add_scoreboard_search_btn);
		searchBtn.setOnClickListener(searchListener);

		addList = findViewById(R.id.add_scoreboard_list);

		items = new ArrayList<ListItem>();
	}

	/**
	 * Called from onPostExecute only after GolfData has loaded the list; data.setData() must run
	 * first because the three lists and ReadListCount come from it.
	 */
	void ReadData() {

		items.clear();

		data.setData();
		number = data.getNumberList();
		name = data.getNameList();
		addr = data.getAddressList();

		for (int i = 0; i < data.ReadListCount(); i++) {
			items.add(new ListItem(number.get(i), name.get(i), addr.get(i)));
		}

		listAdapter = new ListItemAdapter(this,
				R.layout.scoreboard_golflist_item_layout, items);
		addList.setAdapter(listAdapter);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	void HideKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(golfNameEv.getWindowToken(), 0);
	}

	/**
	 * The argument "down" downloads then reads, and any other value only reads. flag turns true
	 * only when ReadGolfList succeeds, and ret keeps the download status for the error message.
	 */
	private class DownloadThread extends AsyncTask<String, Object, Object> {

		boolean flag = false;
		int ret = 0;
		MyProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {

			progressDialog = MyProgressDialog.show(AddScoreBoard.this, "", "",
					true, false);
		}

		@Override
		protected Object doInBackground(String... params) {

			try {

				if (params[0].equals("down")) {
					ret = golfData.DownloadGolfListXML();
					if (ret == GolfData.DOWNLOAD_SUCCESS) {
						if (golfData.ReadGolfList()) {
							flag = true;
						} else {
							// The download worked but reading failed, so ret is overwritten with
							// 4, which is passed on to the error dialog.
							ret = 4;
						}
					}
				} else {
					if (golfData.ReadGolfList()) {
						flag = true;
					}
				}

			} catch (Exception e) {

				// The returned exception is ignored by onPostExecute; flag stays false, so the
				// error dialog appears with whatever ret held.
				return e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (flag) {
				ReadData();
			} else {
				String msg;

				// Only the no-network status gets the connection message; every other failure,
				// including a failed "read", gets the general one.
				if (ret == GolfData.NON_NETWORKSTATUS) {
					msg = getString(R.string.NotConnectErrorMsg);
				} else {
					msg = getString(R.string.FailErrorMsg);
				}

				new G_Dialog().OneButtonErrorDialog(AddScoreBoard.this, "골프날씨",
						msg, 4, ret);
			}

		}
	}

	class ListItem {
		String number;
		String name;
		String addr;

		ListItem(String number, String name, String addr) {
			this.number = number;
			this.name = name;
			this.addr = addr;
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return addr;
		}
	}

	private class ListItemAdapter extends ArrayAdapter<ListItem> {

		private ArrayList<ListItem> items;

		public ListItemAdapter(Context context, int textViewResourceId,
				ArrayList<ListItem> aItems) {
			super(context, textViewResourceId, aItems);
			items = aItems;
		}

		/**
		 * Reuses convertView when given and inflates a row only for new views; the tag set below
		 * carries the course name to the click handler.
		 */
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.scoreboard_golflist_item_layout,
						null);
			}

			ListItem item = items.get(pos);
			if (item != null) {

				((TextView) view.findViewById(R.id.scoreboard_golflist_item_name))
						.setText(item.getName());
				((TextView) view
						.findViewById(R.id.scoreboard_golflist_item_address))
						.setText(item.getAddress());

				view.setTag(item.getName());
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String golfname = (String) v.getTag();

						Set<String> strValues = data.getStringSet(golfname);
						ArrayList<String> mList = data.ParsingValueSet(strValues, ",");
						Set<String> scoreValueSet = new HashSet<String>();

						for (int m = 0; m < mList.size(); m++) {

							String[] itemArray = mList.get(m).split(",");

							String holeScore = "0";
							// Builds one "0" per hole joined by '#': itemArray[1] = "3" runs i = 1
							// and 2, giving "0#0#0", while a count of 0 or 1 still yields "0".
							for (int i = 1; i < Integer.valueOf(itemArray[1]); i++) {
								holeScore += "#0";
							}

							// With m = 0 and entry "A,3" this gives "00,A,3,0#0#0,0#0#0". A
							// HashSet keeps no order, so the two-digit prefix is the only record
							// of each entry's position.
							String strValue = String.format(Locale
									.getDefault(), "%02d,%s,%s,%s", m, mList
									.get(m), holeScore, holeScore);

							scoreValueSet.add(strValue);
						}

						// Tab04Data-> makeScoreKey
						String[] saveKey = data.makeScoreKey().split("#");

						// Tab04Data-> makeScoreValueStringSet (HOLE Number
						// SCORE & PAR)
						data.makeScoreValueStringSet(saveKey[0], scoreValueSet);

						// Tab04Data-> addScoreKeyStringSet(TOTAL SCORE Number
						// KEY & TOTAL SCORE)
						data.addScoreKeyStringSet(saveKey, golfname);

						// 골프장이름 전달
						Intent intent = new Intent(AddScoreBoard.this,
								ModifyScoreBoard.class);
						// makeScoreKey's result is split on '#': saveKey[0] is the key the scores
						// were just stored under and saveKey[1] is a date. The editor receives
						// both, and the scores exist before it starts.
						intent.putExtra("name", golfname);

						// 저장key(갯수) 전달
						intent.putExtra("key", saveKey[0]);

						// 저장date 전달
						intent.putExtra("date", saveKey[1]);

						startActivity(intent);
						// Finishing here removes the picker, so going back from the editor skips
						// this list.
						finish();

					}
				});

			}

			return view;
		}
	}
}
