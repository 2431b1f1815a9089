/*
 * Shows a full-screen instructions menu with a back button and four topic buttons. onCreate sets
 * the window flags, then findView inflates the layout and registers this activity as every
 * button's click listener. onClick matches the clicked view against the stored buttons. It starts
 * WifiControlActivity for back, or AboutActivity with an "About" extra naming the topic. Every
 * launch tags its intent with "fromActivity" set to "InstructionActivity".
 */
package glzt.wificar.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class InstructionActivity  extends Activity implements OnClickListener{

	private Button btnBack;
	private Button btnAboutConnections;
	private Button btnAboutSettings;
	private Button btnAboutPlay;
	private Button btnAboutModels;
	/**
	 * Filled in findView from the launching intent's "fromActivity" extra; it is null when that
	 * extra is absent.
	 */
	private String activityName;
	
	
	
	/** Called when the activity is first created. */

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//The title bar should disappear
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

	
		// Must run after requestWindowFeature, because findView calls setContentView and Android
		// rejects feature requests made once content is set.
		findView();
		
	}
	public void onClick(View v) {
			// Comparing by reference works because these fields hold the exact Button instances
			// that findView registered.
			if(btnBack == v){
				Intent intent = new Intent(InstructionActivity.this, WifiControlActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("fromActivity", "InstructionActivity");
				intent.putExtras(bundle);
				startActivity(intent);
			}else if(btnAboutConnections == v){
				Intent intent = new Intent(InstructionActivity.this, AboutActivity.class);    
				Bundle bundle = new Bundle();
				bundle.putString("fromActivity", "InstructionActivity");
				// AboutActivity receives the topic as a plain string, so "Connections",
				// "Settings", "Play" and "Models" must match the keys it checks.
				bundle.putString("About", "Connections");
				intent.putExtras(bundle);
				startActivity(intent);
			
			} else if(btnAboutSettings == v){
				Intent intent = new Intent(InstructionActivity.this, AboutActivity.class);    
				Bundle bundle = new Bundle();
				bundle.putString("fromActivity", "InstructionActivity");
				bundle.putString("About", "Settings");
				intent.putExtras(bundle);
				startActivity(intent);
			} else if(btnAboutPlay == v){
				Intent intent = new Intent(InstructionActivity.this, AboutActivity.class);    
				Bundle bundle = new Bundle();
				bundle.putString("fromActivity", "InstructionActivity");
				bundle.putString("About", "Play");
				intent.putExtras(bundle);
				startActivity(intent);
				
			} else if(btnAboutModels == v){
				Intent intent = new Intent(InstructionActivity.this, AboutActivity.class);    
				Bundle bundle = new Bundle();
				bundle.putString("fromActivity", "InstructionActivity");
				bundle.putString("About", "Models");
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
	}
	
	private void findView(){
	
		activityName = this.getIntent().getStringExtra("fromActivity");
		
		setContentView(R.layout.instructions);
		// Each id must exist in the instructions layout, otherwise findViewById returns null and
		// the following setOnClickListener call throws.
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnAboutConnections = (Button) this.findViewById(R.id.btnAboutConnections);
		btnAboutConnections.setOnClickListener(this);
		btnAboutSettings = (Button) this.findViewById(R.id.btnAboutSettings);
		btnAboutSettings.setOnClickListener(this);
		btnAboutPlay = (Button) this.findViewById(R.id.btnAboutPlay);
		btnAboutPlay.setOnClickListener(this);
		btnAboutModels = (Button) this.findViewById(R.id.btnAboutModels);
		btnAboutModels.setOnClickListener(this);
		
		
		
		
	}
	
	
}
