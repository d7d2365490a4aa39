/*
 * Activity form for adding a reservation: two spinners pick an area group and an area within it,
 * and date and time pickers set the reservation time held in cal. On confirm it builds the
 * six-field '#'-joined record, adds it to the RESERVEKEY set through Tab03Data, schedules reminder
 * alarms and closes. Alarms are broadcasts to AlarmReciever carrying the reservation key and one
 * of a pair of alarm keys, set for 72 hours and 4 hours before the reservation when those moments
 * are still ahead.
 */
package kr.co.melsara.golf.tab3_weathercaddy;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import kr.co.melsara.golf.MainData;
import kr.co.melsara.golf.R;
import kr.co.melsara.golf.func.GolfData;

public class WeatherCaddyAddReserve extends Activity {

    final String ALARM_ACTION = "weathercaddy.RESERVE_ALARM";

    MainData areaData;
    GolfData golfData;

    ArrayAdapter<String> listAdapter1;
    ArrayAdapter<String> listAdapter2;
    Spinner areaList1;
    Spinner areaList2;
    TimePicker timePicker;
    DatePicker datePicker;
    Button confirm_Btn;
    Button cancel_Btn;

    /**
     * Starts at the Seoul time when the form opened; the time listener and confirm handler
     * overwrite its date and clock fields, while seconds and milliseconds keep their initial
     * values.
     */
    Calendar cal = null;

    /**
     * Group and area positions chosen in the two spinners, used together to look up the area's
     * name, number and URL.
     */
    int m_areaChoice = 0;
    int m_areaPosition = 0;

    Tab03Data data;

    /**
     * mReserveDate is the 14-digit reservation time, mReserveKey that time followed by the
     * 14-digit creation time, and mReserveValue the full stored record.
     */
    String mReserveDate;
    String mReserveKey;
    String mReserveValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.weathercaddy_addreserve_layout);

        data = new Tab03Data(this);

        areaData = new MainData(this);
        // Area data must be initialised before InitView fills the spinners from it.
        areaData.DataInit();

        golfData = new GolfData(this);

        InitView();
    }

    void InitView() {
        cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));

        areaList1 = findViewById(R.id.weathercaddy_addreserve_arealist1);
        listAdapter1 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item);
        areaList1.setOnItemSelectedListener(arealist1Listener);

        areaList2 = findViewById(R.id.weathercaddy_addreserve_arealist2);
        listAdapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item);
        areaList2.setOnItemSelectedListener(arealist2Listener);

        // Needs both adapters created above, since it fills both lists.
        AreaListReload();

        timePicker = findViewById(R.id.weathercaddy_addreserve_timepicker);
        timePicker.setOnTimeChangedListener(timeListener);

        datePicker = findViewById(R.id.weathercaddy_addreserve_datepicker);
        datePicker.setCalendarViewShown(false);

        confirm_Btn = findViewById(R.id.weathercaddy_addreserve_confirm_btn);
        confirm_Btn.setOnClickListener(confirmListener);
        cancel_Btn = findViewById(R.id.weathercaddy_addreserve_cancel_btn);
        cancel_Btn.setOnClickListener(cancelListener);
    }

    final AdapterView.OnItemSelectedListener arealist1Listener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            AreaListReload(position);
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    final AdapterView.OnItemSelectedListener arealist2Listener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            m_areaPosition = position;
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Fills the first spinner with all group names and the second with the areas of group 0, which
     * matches the first spinner's default position.
     */
    void AreaListReload() {
        listAdapter1.clear();
        for(int i = 0; i < areaData.GetHeaderSize(); i++) {
            listAdapter1.add(areaData.GetHeaderName(i));
        }
        areaList1.setAdapter(listAdapter1);
        listAdapter1.notifyDataSetChanged();

        listAdapter2.clear();
        for (int i = 0; i < areaData.GetHeaderValueCnt(0); i++) {
            listAdapter2.add(areaData.GetAreaName(0, i));
        }
        areaList2.setAdapter(listAdapter2);
        listAdapter2.notifyDataSetChanged();
    }

    /**
     * Records the chosen group and refills the second spinner with that group's areas.
     */
    void AreaListReload(int choice) {
        m_areaChoice = choice;
        listAdapter2.clear();
        for (int i = 0; i < areaData.GetHeaderValueCnt(choice); i++) {
            listAdapter2.add(areaData.GetAreaName(choice, i));
        }
        areaList2.setAdapter(listAdapter2);
        listAdapter2.notifyDataSetChanged();
    }

    final TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // Takes the date from the picker as well, so cal matches both pickers at the moment of
            // each time change.
            cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), hourOfDay, minute);
        }
    };

    final View.OnClickListener confirmListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only the date is set here; hour and minute come from the last time change, or from
            // when the form opened if the time picker was never touched.
            cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            mReserveDate = data.getReserveDateToKey(cal);
            // Appending the creation time keeps keys distinct for two reservations at the same
            // slot, unless both are made within the same second.
            mReserveKey = String.format(Locale.getDefault(), "%s%s", mReserveDate, data.getReserveDateToDate());
            // Field order key, time, name, number, URL, formatted date matches what
            // Tab03Data.setData splits apart.
            mReserveValue = String.format(Locale.getDefault(), "%s#%s#%s#%s#%s#%s", mReserveKey, mReserveDate, areaData.GetAreaName(m_areaChoice, m_areaPosition), areaData.GetAreaNum(m_areaChoice, m_areaPosition), areaData.GetAreaUrl(m_areaChoice, m_areaPosition), data.getReserveDateTime(mReserveDate));
            data.addReserveKeyStringSet(mReserveValue);
            // setAlarm reads mReserveDate and mReserveKey, so it must run after they are set
            // above.
            setAlarm();
            finish();
        }
    };

    final View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    void setAlarm() {
        // Skipped when checkReserveTime returns 1, meaning a past or unparsable time; results 0
        // and 2 are treated alike.
        if(data.checkReserveTime(mReserveDate) != 1) {
            Intent intent2 = new Intent(ALARM_ACTION);
            intent2.setClass(this, AlarmReciever.class);

            Intent intent = new Intent(ALARM_ACTION);
            intent.setClass(this, AlarmReciever.class);

            // The pair is recorded in the preferences here, before either time check, so it is
            // taken even when neither alarm ends up scheduled.
            int[] alarmKeys = data.createAlarmKey();

            intent2.putExtra("key", mReserveKey);
            // The 72-hour reminder carries the odd key and the 4-hour reminder the even key; each
            // key is also that alarm's PendingIntent request code.
            intent2.putExtra("alarmkey", String.valueOf(alarmKeys[1]));
            intent.putExtra("key", mReserveKey);
            intent.putExtra("alarmkey", String.valueOf(alarmKeys[0]));

            if(data.checkReserve3Days(cal)) {
                Calendar compareTime = (Calendar)cal.clone();
                compareTime.add(Calendar.HOUR_OF_DAY, -72);

                AlarmManager mAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // Because the request code equals the alarm key, each reservation's alarm gets its
                // own PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of an existing one
                // with the same code.
                PendingIntent mSender = PendingIntent.getBroadcast(this.getApplicationContext(), alarmKeys[1], intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                mAlarm.set(AlarmManager.RTC_WAKEUP, compareTime.getTimeInMillis(), mSender);
            }

            // Scheduled only if four hours before the reservation is still ahead. Example: a
            // reservation at 14:00 made at 11:00 the same day gets neither reminder, although
            // checkReserveTime returned 0.
            if(data.checkReserve4Hours(cal)) {
                Calendar compareTime = (Calendar)cal.clone();
                compareTime.add(Calendar.HOUR_OF_DAY, -4);

                AlarmManager mAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                PendingIntent mSender = PendingIntent.getBroadcast(this.getApplicationContext(), alarmKeys[0], intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mAlarm.set(AlarmManager.RTC_WAKEUP, compareTime.getTimeInMillis(), mSender);
            }

        }
    }
}
