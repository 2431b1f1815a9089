/*
 * Shows one of four full-screen help pages without a title bar. The page is chosen by the "About"
 * extra of the starting intent: Connections, Settings, Play or Models. Its back button starts
 * InstructionActivity and passes "AboutActivity" as fromActivity.
 */
package glzt.wificar.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class AboutActivity extends Activity implements View.OnClickListener{
	private Button btnBack;
	
	private Button btnAboutConnections;
	private Button btnAboutModels;
	private Button btnAboutPlay;
	private Button btnAboutSettings;
	private String about;
	
	private String activityName;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题  
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		// 去掉信息栏 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		// The window features are requested before findView calls setContentView, because Android
		// rejects requestWindowFeature once content has been set.
		findView();
	}
	
	@Override
	public void onClick(View v) {
		if (btnBack == v) {
			// Back opens a new InstructionActivity instead of finishing this one, and tags the
			// intent with where it came from.
			Intent intent = new Intent(AboutActivity.this, InstructionActivity.class);			
			Bundle bundle = new Bundle();			
			bundle.putString("fromActivity", "AboutActivity");
			intent.putExtras(bundle);
	        startActivity(intent);
		}
	}

	private void findView() {
		Intent it = getIntent();
		activityName = it.getStringExtra("fromActivity");
		if(activityName.equals("InstructionActivity")){
			
		}
		
		// Each of the four layouts has to contain a button with id btnBack, since it is looked up
		// and wired right after the layout is set.
		about = it.getStringExtra("About");
		if(about.equals("Connections")){
			setContentView(R.layout.about_connections);
		}else if(about.equals("Settings")){
			setContentView(R.layout.about_settings);
		}else if(about.equals("Play")){
			setContentView(R.layout.about_play);
		}else if(about.equals("Models")){
			setContentView(R.layout.about_models);
		}
		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
	}
}
