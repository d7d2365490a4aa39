/*
 * Shows a one-button alarm dialog for a reserved round, driven by the "key" and "alarmkey" extras.
 * An even alarm key is the four-hour push, and that key is removed from Tab03Data's stored alarm
 * set; an odd key is the three-day push. Reservations loaded through Tab03Data.setData are
 * scanned, and a dialog with the round's date and name opens for each reservation whose key
 * matches. Pressing the button closes this screen, records popup state and key in SharedData, and
 * starts MainIntroActivity as a launcher entry in a new task.
 */
package kr.co.melsara.golf.tab3_weathercaddy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

import kr.co.melsara.golf.MainIntroActivity;
import kr.co.melsara.golf.func.G_Dialog;
import kr.co.melsara.golf.func.SharedData;

public class AlarmDialogActivity extends Activity {

    /**
     * Empty defaults are replaced by getStringExtra, which can return null; both values are
     * checked before use.
     */
    String key = "";
    String alarmKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent recvIntent = getIntent();
        Tab03Data mTab3Data = new Tab03Data(this);

        if (recvIntent != null) {

            key = recvIntent.getStringExtra("key");
            alarmKey = recvIntent.getStringExtra("alarmkey");

            if (alarmKey != null && !alarmKey.equals("") ) {
                // Integer.valueOf throws if alarmkey is not numeric.
                if (Integer.valueOf(alarmKey) % 2 == 0) { // 4시간 전 푸시
                    mTab3Data.delAlarmKeyStringSet(alarmKey);
                }
            }

            // The message branch parses alarmKey again, so alarmkey must be a numeric string
            // whenever key is set.
            if (key != null && !key.equals("")) {
                mTab3Data.setData();
                if (mTab3Data.getReserveSize() != 0) {
                    // Every reservation is checked, so duplicate keys would open one dialog each.
                    for (int i = 0; i < mTab3Data.getReserveSize(); i++) {
                        if (mTab3Data.getKeyValue(i).equals(key)) {

                            String alarmString;

                            if (Integer.valueOf(alarmKey) % 2 == 0) { // 4시간 전 푸시
                                alarmString = String.format(Locale.getDefault(), "%s\n%s\n라운딩 4시간전 입니다.\n골프장 날씨예보를 확인하세요!", mTab3Data.getDateValue(i), mTab3Data.getNameValue(i));
                            } else { // 3일전 푸시
                                alarmString = String.format(Locale.getDefault(), "%s\n%s\n라운딩 3일전 입니다.\n골프장 날씨예보를 확인하세요!", mTab3Data.getDateValue(i), mTab3Data.getNameValue(i));
                            }

                            G_Dialog mDlg = new G_Dialog();
                            mDlg.OneButtonDialog(this, "골프날씨", alarmString,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Inside the listener, AlarmDialogActivity.this is
                                            // needed because plain this refers to the anonymous
                                            // listener.
                                            finish();

                                            SharedData mSData = new SharedData(AlarmDialogActivity.this);
                                            mSData.MakePopupState(true);
                                            mSData.WritePopupKey(key);

                                            // ACTION_MAIN with the LAUNCHER category makes the
                                            // start look like a launch from the home screen.
                                            Intent mMainIntent = new Intent(Intent.ACTION_MAIN);
                                            mMainIntent.setClass(AlarmDialogActivity.this, MainIntroActivity.class);

                                            //Intent 플래그
                                            //FLAG_ACTIVITY_NEW_TASK : 현재 액티비티의 상위 액티비티가 아닌, 새로운 task가 된다.
                                            //FLAG_ACTIVITY_RESET_TASK_IF_NEEDED : 이미 실행 중인 task가 있으면 그 task를 앞으로 가져온다.
                                            mMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                            //Category 를 LAUNCHER 로 변경
                                            mMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                                            startActivity(mMainIntent);
                                        }
                                    }
                            );
                        }
                    }
                }
            }
        }
    }
}
