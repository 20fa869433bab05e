/*
 * Collects a new password typed twice and hands it to the caller without saving it. OK acts only
 * while "pref_pass_sw" in the "Settings" preferences is false; then both entries must match and be
 * at least 4 characters. On success the plain text is kept for getPassword, isCorrectPass turns
 * true, the listener saved by setOnDismissListener is called and the dialog closes.
 */
package com.ixralin.storymemo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixralin.storymemo.R;

public class SetPassDialog extends Dialog implements View.OnClickListener{

    private Context mCtx;
    
    private static final String TAG = "SetPassDialog";
    
    private Button mBtnOk;
    private Button mBtnCancel;
    private TextView mTxtPassAlert;
    private EditText mEdtNewPassword;
    private EditText mEdtRePassword;
    private boolean mIsCorrectPass;
    /**
     * null until a new password is accepted.
     */
    private String mPassword;
    
    private OnDismissListener mDismissListener;
    
    public SetPassDialog(Context context) {
        super(context);
        mCtx = context;
        mIsCorrectPass = false;
        mPassword = null;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.dialog_set_pass);
        
        mEdtNewPassword = (EditText)findViewById(R.id.edtSettingsNewPass01);
        mEdtRePassword  = (EditText)findViewById(R.id.edtSettingsNewPass02);
        mTxtPassAlert   = (TextView)findViewById(R.id.txtPassAlert);
        mBtnOk          = (Button)findViewById(R.id.btnOK);
        mBtnCancel      = (Button)findViewById(R.id.btnCancel);
        
        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        
        mTxtPassAlert.setText("");
        setTitle(R.string.set_password);
    }

    @Override
    public void onClick(View v) {
        
        // Read on each click, so the current setting decides what OK does.
        boolean isPasswordOn = mCtx.getSharedPreferences("Settings", 
                Context.MODE_PRIVATE).getBoolean("pref_pass_sw", false);
        
        if(v == mBtnOk){  
            // With the switch on, OK leaves the dialog open and shows no message.
            if(!isPasswordOn){
                //set new password
                String newPass = mEdtNewPassword.getText().toString();
                String rePass  = mEdtRePassword.getText().toString();
                mTxtPassAlert.setText("");
                // Mismatch is checked first: "abcd" and "abce" give pass_mismatch, while "abc"
                // typed twice gives pass_short.
                if(newPass.equals(rePass)){
                    // Both strings are equal here, so either length test alone gives the same
                    // result.
                    if(newPass.length() < 4 || rePass.length() < 4){
                        mTxtPassAlert.setText(R.string.pass_short);
                    } else {
                        mIsCorrectPass = true;
                        mPassword = newPass;
                        mDismissListener.onDismiss(this);
                        dismiss();
                    }
                } else {
                    mTxtPassAlert.setText(R.string.pass_mismatch);
                }
            }

        } else if(v == mBtnCancel){
            // Cancel calls the listener with mPassword and mIsCorrectPass unchanged.
            mDismissListener.onDismiss(this);
            dismiss();
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }
    
    public String getPassword(){
        return mPassword;
    }
    public boolean isCorrectPass(){
        return mIsCorrectPass;
    }
}
