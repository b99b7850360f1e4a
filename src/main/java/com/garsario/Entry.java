/*
 * Shows the entry layout and, when the button found under R.string.hello is clicked, sends a
 * broadcast with action com.android.test and the extra yaner set to broad.
 */
package com.garsario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valbetro.TribalWarsTD.R;

public class Entry extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.string.hello:
		{
			Intent intent = new Intent("com.android.test");
			intent.putExtra("yaner", "broad");
			this.sendBroadcast(intent);
		}
		default:
			break;
		
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry);
		((Button)findViewById(R.string.hello)).setOnClickListener(this);
	}

	
}
