/*
 * Asks for the app password and checks it against the salted hash saved under "pref_password" in
 * the private "Settings" preferences. The caller registers a listener with setOnDismissListener,
 * which this class keeps and calls itself just before the dialog closes; in that callback the
 * caller reads isCorrectPass, and getRowId to learn which row the check was for. hashPassword both
 * creates the stored "salt:hash" form and recomputes it from typed text for the comparison.
 */
package com.ixralin.storymemo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixralin.storymemo.R;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class ConfirmPassDialog extends Dialog implements View.OnClickListener{

    private Context mCtx;
    
    private static final String TAG = "ConfirmPassDialog";
    
    private Button mBtnOk;
    private Button mBtnCancel;
    private TextView mTxtPassAlert;
    private EditText mEdtConfirmPass;
    /**
     * Becomes true only after OK with a matching password; no code here sets it back to false.
     */
    private boolean mIsCorrectPass;
    /**
     * -1 until setRowId; the dialog only keeps the value for the caller to read back.
     */
    private long mRowId;
    
    /**
     * Kept here instead of passed to Dialog and called directly in onClick, so it must be set
     * before a button is tapped.
     */
    private OnDismissListener mDismissListener;
    
    public ConfirmPassDialog(Context context) {
        super(context);
        mCtx = context;
        mIsCorrectPass = false;
        mRowId = -1;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_pass);
        
        mEdtConfirmPass = (EditText)findViewById(R.id.edtConfirmPass);
        mTxtPassAlert   = (TextView)findViewById(R.id.txtPassAlert);
        mBtnOk          = (Button)findViewById(R.id.btnOK);
        mBtnCancel      = (Button)findViewById(R.id.btnCancel);
        
        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == mBtnOk){
            //check entered password against the saved one
            String confirmPass = mEdtConfirmPass.getText().toString();
            String savedPassword = mCtx.getSharedPreferences(
                    "Settings", Context.MODE_PRIVATE).getString(
                            "pref_password", "");
            
            // Input shorter than 4 characters gets the wrong-password message without being
            // hashed, matching the 4-character minimum in SetPassDialog.
            if(confirmPass.length() < 4){
                mTxtPassAlert.setText(R.string.pass_wrong);
            } else {
                // Compared, hashed with the saved salt, with "pref_password" in the "Settings"
                // preferences. A hash never equals the "" default.
                if(hashPassword(confirmPass, savedPassword).equals(savedPassword)){
                    mTxtPassAlert.setText("");
                    mIsCorrectPass = true;
                    // The listener runs before dismiss, with mIsCorrectPass already true.
                    mDismissListener.onDismiss(this);
                    dismiss(); 
                } else {
                    mTxtPassAlert.setText(R.string.pass_wrong);
                }
            }
        } else if(v == mBtnCancel){
            // Cancel also calls the listener, which then reads isCorrectPass as false unless an
            // earlier OK succeeded.
            mDismissListener.onDismiss(this);
            cancel();
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }
    
    public void setRowId(long rowId){
        mRowId = rowId;
    }
    
    public long getRowId(){
        return mRowId;
    }
        
    public boolean isCorrectPass(){
        return mIsCorrectPass;
    }

    /**
     * The form in which a password is saved to "pref_password": "salt:hash" in Base64, the hash
     * by PBKDF2 of the password with the salt. The salt is taken from the saved value given, or
     * is a new random one when it holds none.
     */
    public static String hashPassword(String password, String saved){
        // -1 when saved is null or has no colon, which selects a new random salt below.
        int colon = (saved == null) ? -1 : saved.indexOf(':');
        byte[] salt;
        if(colon < 0){
            salt = new byte[16];
            new SecureRandom().nextBytes(salt);
        } else {
            // Reuses the Base64 salt before the first colon; the stored hash after it is ignored
            // here and recomputed for comparison.
            salt = Base64.decode(saved.substring(0, colon), Base64.NO_WRAP);
        }
        try {
            // PBKDF2 with HMAC-SHA1, 10000 iterations and a 160-bit output, so the hash is 20
            // bytes.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                    new PBEKeySpec(password.toCharArray(), salt, 10000, 160)).getEncoded();
            // With a new 16-byte salt the result is 24 Base64 characters, a colon and 28 more, 53
            // in all; a reused salt keeps its own length.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }
}
