/*
 * Builds and immediately shows modal AlertDialogs for an Activity: one confirm-or-decline prompt
 * and several single-button notices, some of which append a numeric code to the message. Every
 * dialog sets setCancelable(false), so back presses and outside taps do not dismiss it and the
 * user must press a button. Where no listener is passed, the button uses the shared
 * cancelListener, which just cancels the dialog; a passed listener replaces it for that button.
 */
package kr.co.melsara.golf.func;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Locale;

public class G_Dialog {
    public G_Dialog() {
    }

    /**
     * Only the positive button runs the caller's clickListener; the negative button goes to
     * cancelListener, so declining does nothing beyond closing the dialog.
     */
    public void TwoButtonDialog(final Activity act, String Title, String Msg, DialogInterface.OnClickListener clickListener) {

        AlertDialog.Builder ALERT = new AlertDialog.Builder(act);
        ALERT.setTitle(Title).setMessage(Msg)
                .setCancelable(false)
                .setPositiveButton("예", clickListener)
                .setNegativeButton("아니요", cancelListener);

        AlertDialog Alert = ALERT.create();
        Alert.show();
    }

    public void OneButtonDialog(final Activity act, String Title, String Msg, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder ALERT = new AlertDialog.Builder(act);
        ALERT.setTitle(Title).setMessage(Msg)
                .setCancelable(false)
                .setNeutralButton("확인", clickListener);

        AlertDialog Alert = ALERT.create();
        Alert.show();
    }

    /**
     * Same notice as the overload above, but its button only closes the dialog.
     */
    public void OneButtonDialog(final Activity act, String Title, String Msg) {
        AlertDialog.Builder ALERT = new AlertDialog.Builder(act);
        ALERT.setTitle(Title).setMessage(Msg)
                .setCancelable(false)
                .setNeutralButton("확인", cancelListener);

        AlertDialog Alert = ALERT.create();
        Alert.show();
    }

    public void OneButtonErrorDialog(final Activity act, String Title, String Msg, int componentID, int statusCode) {

        AlertDialog.Builder ALERT = new AlertDialog.Builder(act);
        // The two ints are formatted back to back with no separator, so componentID 8 and
        // statusCode 1 appear as "(81)" after the message, followed by the fixed Korean sentence.
        ALERT.setTitle(Title).setMessage(String.format(Locale.getDefault(), "%s (%d%d) 최종 데이터를 표출합니다.", Msg, componentID, statusCode))
                .setCancelable(false)
                .setNeutralButton("확인", cancelListener);

        final AlertDialog Alert = ALERT.create();
        Alert.show();
    }

    public void OneButtonErrorDialog2(final Activity act, String Title, String Msg, int componentID, int statusCode) {

        AlertDialog.Builder ALERT = new AlertDialog.Builder(act);
        // No trailing sentence is added here; only the code, followed by a space.
        ALERT.setTitle(Title).setMessage(String.format(Locale.getDefault(), "%s (%d%d) ", Msg, componentID, statusCode))
                .setCancelable(false)
                .setNeutralButton("확인", cancelListener);

        final AlertDialog Alert = ALERT.create();
        Alert.show();
    }

    public void OneButtonErrorDialog(final Activity act, String Title, String Msg, int componentID, int statusCode, DialogInterface.OnClickListener clickListener) {

        AlertDialog.Builder ALERT = new AlertDialog.Builder(act);
        ALERT.setTitle(Title)
                .setMessage(String.format(Locale.getDefault(), "%s (%d%d) 최종 데이터를 표출합니다.", Msg, componentID, statusCode))
                .setCancelable(false)
                .setNeutralButton("확인", clickListener);

        final AlertDialog Alert = ALERT.create();
        Alert.show();
    }

    public void OneButtonErrorDialogSimple(final Activity act, String Title, String Msg, int componentID, int statusCode) {

        AlertDialog.Builder ALERT = new AlertDialog.Builder(act);
        // Formats as "Msg (81)" for componentID 8 and statusCode 1, with nothing after the
        // parenthesis.
        ALERT.setTitle(Title)
                .setMessage(String.format(Locale.getDefault(), "%s (%d%d)", Msg, componentID, statusCode))
                .setCancelable(false)
                .setNeutralButton("확인", cancelListener);

        final AlertDialog Alert = ALERT.create();
        Alert.show();
    }

    /**
     * Field initializers run when a G_Dialog is constructed, before any method can be called, so
     * this listener is already set even though it is declared below the methods that use it.
     */
    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            dialog.cancel();
        }
    };
}
