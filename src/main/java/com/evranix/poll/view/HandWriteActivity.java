/*
 * Shows a signature pad under a titled header and attaches one listener each to the back button,
 * the save text and the remove text, every listener built around this activity.
 */
package com.evranix.poll.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evranix.poll.R;
import com.evranix.poll.widget.SignatureView;

public class HandWriteActivity extends Activity {
	
	private TextView headerTitle, removeText,saveText;
	private ImageButton backButton;
	
	/**
	 * Package-private, so other classes in this package can reach the pad through the activity.
	 */
	SignatureView signatureView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hand_write);
		
		removeText = findViewById(R.id.remove_textview);
		saveText = findViewById(R.id.save_textview);
		headerTitle = findViewById(R.id.header_title);
		backButton = findViewById(R.id.back_img);
		signatureView = findViewById(R.id.view);

		headerTitle.setText(getString(R.string.handle_write));

		backButton.setOnClickListener(new HandWriteCancelListener(this));
		saveText.setOnClickListener(new HandWriteConfirmListener(this));
		removeText.setOnClickListener(new HandWriteClearListener(this));

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
