/*
 * Shows a logout confirmation dialog in one of two layouts chosen by whether the user is
 * registered: registered users see two description lines, and others see a single line, a restyled
 * cancel button and an extra sign-up button. Each of the three buttons shares one one-second
 * debounce on mButtonLastClickTime, dismisses the dialog and then notifies the Listener. The
 * listener must be set through setListener before the user taps, and the content view found in
 * onCreate is animated once the window is attached.
 */
package com.gartenex.android.core.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.component.BaseDialog;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.util.VisualUtils;

public class LogoutDialog extends BaseDialog {
    
    /**
     * Each callback fires at most once per accepted click, always after the dialog has been
     * dismissed.
     */
    public interface Listener {
        void onLogout();
        void onCancel();
        void onSignUp();
    }
    
    private View mContentView;
    private Listener mListener;
    
    /**
     * Only the three-argument constructor sets this, so the other two constructors always produce
     * the unregistered, sign-up variant.
     */
    private boolean mIsUserRegistered;
    
    public LogoutDialog(Context context) {
        super(context, R.style.LogoutDialog);
    }

    public LogoutDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public LogoutDialog(Context context, boolean isUserRegistered) {
        super(context, R.style.LogoutDialog);
        
        mIsUserRegistered = isUserRegistered;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog style resource is also used as the window animation style for entering and
        // leaving.
        getWindow().getAttributes().windowAnimations = R.style.LogoutDialog;
        
        // requestFeature must run before setContentView, because Android rejects feature requests
        // once content has been added. The transparent background lets the layout's own shape show
        // instead of the default dialog frame.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_logout);
        
        mContentView = findViewById(R.id.content);
        
        CustomTextView title = (CustomTextView) findViewById(R.id.title);
        CustomTextView description1 = (CustomTextView)  findViewById(R.id.description_line1);
        CustomTextView description2 = (CustomTextView)  findViewById(R.id.description_line2);
        View logoutButton = findViewById(R.id.logout);
        CustomTextView cancelButton = (CustomTextView) findViewById(R.id.cancel);
        
        View signUpButton = findViewById(R.id.sign_up);
        
        if (mIsUserRegistered) {
            title.setText(getContext().getResources().getString(R.string.dialog_logout_title));
            
            description1.setText(getContext().getResources().getString(R.string.dialog_logout_description_line1));
            description2.setText(getContext().getResources().getString(R.string.dialog_logout_description_line2));

        } else {
            
            // In the unregistered variant only the second description line is used, the first is
            // removed from layout, the cancel button gets the blue outline style and the sign-up
            // button is made visible.
            title.setText(getContext().getResources().getString(R.string.dialog_logout_b_title));
            
            description1.setVisibility(View.GONE);
            description2.setText(getContext().getResources().getString(R.string.dialog_logout_b_description_line2));
            
            cancelButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_transparent_blue_button));
            cancelButton.setTextColor(getContext().getResources().getColor(R.color.main_blue_color));
            
            signUpButton.setVisibility(View.VISIBLE);
        }
        
        logoutButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A click at 5000 ms elapsed after an accepted one at 4500 ms gives 500 < 1000 and
                // is ignored without moving the timestamp, while a click at 5600 ms gives 1100 and
                // is accepted. The same timestamp guards all three buttons, so a tap on one also
                // blocks the others for a second.
                if (SystemClock.elapsedRealtime() - mButtonLastClickTime < 1000L) {
                    return;
                } else {
                    mButtonLastClickTime = SystemClock.elapsedRealtime();
                }
                
                // Dismissing first means the listener runs with the dialog already closing, so it
                // can open other UI without this dialog staying on top.
                LogoutDialog.this.dismiss();
                
                if (mListener != null) {
                    mListener.onLogout();
                }
            }
        });
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mButtonLastClickTime < 1000L) {
                    return;
                } else {
                    mButtonLastClickTime = SystemClock.elapsedRealtime();
                }
                
                LogoutDialog.this.dismiss();
                
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        
        signUpButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mButtonLastClickTime < 1000L) {
                    return;
                } else {
                    mButtonLastClickTime = SystemClock.elapsedRealtime();
                }
                
                LogoutDialog.this.dismiss();
                
                if (mListener != null) {
                    mListener.onSignUp();
                }
            }
        });
        
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Relies on mContentView having been looked up in onCreate, which runs before the window
        // is attached.
        VisualUtils.animatePortraitDialogContentView(getContext(), mContentView);
    }
    
    /**
     * With no listener set, the buttons still dismiss the dialog but report nothing.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

}
