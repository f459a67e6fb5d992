/*
 * Copies the "CopyIt" intent extra to the system clipboard and finishes at once, with no layout of
 * its own. Below API 11 it uses the older text ClipboardManager, and otherwise it uses a ClipData
 * entry.
 */
package com.zallador.CloverDemo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;

 @TargetApi(11) 
 public class MyDoCopy extends Activity {
   @Override
   public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState); 	   
     DoAndroidCopy();
    }
   
    @SuppressLint("NewApi")
	public void DoAndroidCopy(){
	   
    	String tagStr = this.getIntent().getStringExtra("CopyIt");
    	
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
	    {
	        android.text.ClipboardManager lcbm = (android.text.ClipboardManager)getSystemService(this.CLIPBOARD_SERVICE); 
	     
			lcbm.setText(tagStr);
	    }
	    else
	    {
	         android.content.ClipboardManager cmb = (android.content.ClipboardManager)getSystemService(this.CLIPBOARD_SERVICE);  
	         	         
	         // The clip label is not read back anywhere in this code; only the text matters.
	         ClipData clip = ClipData.newPlainText("suibianshenme", tagStr);          
	         cmb.setPrimaryClip(clip);     

	    	
	    }
	    
	    // Finishes immediately, so the screen returns to the Unity activity that started this one.
	    this.finish();
    
    }
}
