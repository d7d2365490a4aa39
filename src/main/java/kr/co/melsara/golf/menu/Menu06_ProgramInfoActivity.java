/*
 * Shows the app's program-information screen: onCreate inflates the layout and then calls
 * initView, which wires a cancel button that closes the screen, fills a text view with the
 * installed package's version name from Version, and makes the privacy row open
 * PrivacyStatementInfoActivity. initView must run after setContentView, because each findViewById
 * looks up a view in that layout.
 */
package kr.co.melsara.golf.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.melsara.golf.R;

public class Menu06_ProgramInfoActivity extends Activity
{
    Context m_context;
    ImageButton cancelBtn;
    RelativeLayout rLayoutPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.menu06_programinfo_layout);

	m_context = getApplicationContext();
	initView();
    }

    public String Version()
    {
	PackageInfo pInfo = null;
	try
	{
	    // Flags 0 asks for no extra package details, since only versionName is read from this
	    // app's own package entry.
	    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	}
	catch (PackageManager.NameNotFoundException e)
	{
	    e.printStackTrace();
	}
	return pInfo.versionName;
    }

    public void initView()
    {
	cancelBtn = findViewById(R.id.menu06_cancel_btn);
	cancelBtn.setOnClickListener(cancelListener);

	TextView versionTv = findViewById(R.id.menu06_programinfo_ver_tv);
	versionTv.setText(Version());

	rLayoutPrivacy = findViewById(R.id.rlayout_privacy_statement);
	rLayoutPrivacy.setOnClickListener(privacyListener);
    }

    /** back button **/
    private final View.OnClickListener cancelListener = new View.OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    finish();
	}
    };
    
    View.OnClickListener privacyListener = new View.OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    // The privacy screen is started on top of this one, so leaving it returns here.
	    startActivity(new Intent(Menu06_ProgramInfoActivity.this, PrivacyStatementInfoActivity.class));
	}
    };
}
