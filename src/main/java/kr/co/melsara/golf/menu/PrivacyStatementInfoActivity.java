/*
 * Loads the text file once in onCreate and puts it in the TextView. The close listener is a field,
 * so it already exists when onCreate attaches it.
 */
package kr.co.melsara.golf.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import kr.co.melsara.golf.R;

/**
 * Shows the privacy statement from assets/txt/privacy.txt; the close button finishes the screen.
 */
public class PrivacyStatementInfoActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.privacy_info_layout);

	((TextView) findViewById(R.id.privacy_info_tv)).setText(ReadTextFile("privacy.txt"));

	ImageButton cancelBtn = findViewById(R.id.privacy_info_cancel_btn);
	cancelBtn.setOnClickListener(cancelListener);
    }

    /**
     * Reads assets/txt/<filename> whole as UTF-8, and returns "" if it cannot be read.
     */
    String ReadTextFile(String filename)
    {
	try
	{
	    InputStream is = getAssets().open("txt/" + filename);
	    // The whole asset is taken in a single read into a buffer sized by available().
	    byte[] buffer = new byte[is.available()];
	    is.read(buffer);
	    is.close();
	    return new String(buffer, "UTF-8");
	}
	catch (IOException e)
	{
	    // Any read failure is only printed, and the method falls through to return "", so the
	    // screen shows empty text rather than failing.
	    e.printStackTrace();
	}
	return "";
    }

    /**
     * This field is initialised when the activity is constructed, before onCreate runs.
     */
    private final View.OnClickListener cancelListener = new View.OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    finish();
	}
    };
}
