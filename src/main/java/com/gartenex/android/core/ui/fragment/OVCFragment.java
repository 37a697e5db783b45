/*
 * Shows a summary of upcoming sessions (how many, over what period, and the date of the next one)
 * plus a single button whose action depends on the session state. newInstance stores the wrapped
 * parameters as a Parcelable argument, and onCreate reads them back into mOVCParams. onCreateView
 * binds every view and calls updateView once with those parameters. updateView records the
 * button's action as an ActionEnum tag, and onClick reads that tag to either start a session or
 * upgrade the subscription through the controller.
 */
package com.gartenex.android.core.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartenex.android.R;
import com.gartenex.android.core.common.model.ModelWrapper;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.model.OVCParams;
import com.gartenex.android.core.ui.util.FontManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OVCFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The two actions the start button can trigger: updateView stores one of them as the button's
     * tag, and onClick switches on it.
     */
    private static enum ActionEnum {
        SUBSCRIBE,
        START_SESSION
    }

    private static final String ARG_OVC_PARAMS = "arg_ovc_params";
    
    private OVCParams mOVCParams = null;
    
    private CustomTextView mSessionQuantity;
    private CustomTextView mSessionQuantityLabel;
    private CustomTextView mSessionPeriod;
    
    private ImageView mSessionImg;
    private CustomTextView mSessionDay;
    private CustomTextView mSessionMonth;
    private CustomTextView mSessionWeek;
    private CustomTextView mStartButton;
    
    public static OVCFragment newInstance(ModelWrapper.Wrapper<OVCParams> params) {
        OVCFragment fragment = new OVCFragment();
        fragment.setArguments(createFragmentArguments(params));
        return fragment;
    }
    
    /**
     * Public so a caller can build the same argument Bundle without creating the fragment; the key
     * used here must match the one onCreate reads.
     */
    public static final Bundle createFragmentArguments(ModelWrapper.Wrapper<OVCParams> params) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_OVC_PARAMS, params);
        return bundle;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so mOVCParams is already set while the base class runs its
        // own onCreate.
        mOVCParams = (OVCParams) getWrappedArgument(ARG_OVC_PARAMS);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ovc_fragment, null);
        
        mSessionQuantity = (CustomTextView) rootView.findViewById(R.id.ovc_session_quantity);
        mSessionQuantityLabel = (CustomTextView) rootView.findViewById(R.id.ovc_session_quantity_label);
        mSessionPeriod = (CustomTextView) rootView.findViewById(R.id.ovc_session_perion);
        
        mSessionImg = (ImageView) rootView.findViewById(R.id.ovc_session_img);
        mSessionDay = (CustomTextView) rootView.findViewById(R.id.ovc_session_day);
        mSessionMonth = (CustomTextView) rootView.findViewById(R.id.ovc_session_month);
        mSessionWeek = (CustomTextView) rootView.findViewById(R.id.ovc_session_week);
        mStartButton = (CustomTextView) rootView.findViewById(R.id.ovc_start);
        
        mStartButton.setOnClickListener(this);

        // Called only after every view field is assigned, because updateView writes to each of
        // them.
        updateView(mOVCParams);
        
        return rootView;
    }
    
    private void updateView(OVCParams params) {
        
        mSessionQuantity.setText(params.getSessionQuantity() + "");
        mSessionPeriod.setText(params.getSessionPeriod().getValue());
        // Only quantities above 1 take the plural string, so 0 and 1 both show the singular label;
        // for a quantity of 3 the views read "3" and the plural string.
        mSessionQuantityLabel.setText(params.getSessionQuantity() > 1 ? 
                getResources().getString(R.string.ovc_sessions) : 
                getResources().getString(R.string.ovc_session));
        
        // getNextSession is treated as milliseconds since the epoch. The "d" pattern formats the
        // day without padding (the 5th shows "5") and "MMMM" gives the full month name, both in
        // the default locale.
        Date date = new Date(params.getNextSession());
        
        mSessionDay.setText(new SimpleDateFormat("d").format(date));
        mSessionMonth.setText(new SimpleDateFormat("MMMM").format(date));
        
        // Each state sets the icon, the date colours, the weekday line and the button text
        // together. EXPIRED replaces the weekday with an expired notice and turns the button into
        // a subscribe action. Any other state leaves the views and the tag as they were.
        switch (params.getSessionState()) {
            case NORMAL:
                mSessionImg.setImageResource(R.drawable.ic_ovc_cal_reg);
                mSessionDay.setTextColor(getResources().getColor(R.color.main_gray_color));
                mSessionMonth.setTextColor(getResources().getColor(R.color.main_gray_color));
                mSessionWeek.setTextAppearance(getActivity(), R.style.OVCLightGrayTextView);
                mSessionWeek.setText(new SimpleDateFormat("EEEE").format(date));
                mStartButton.setText(getResources().getString(R.string.ovc_btn_text_start));
                mStartButton.setTag(ActionEnum.START_SESSION);
                break;
            case DELAYED:
                mSessionImg.setImageResource(R.drawable.ic_ovc_cal_over);
                mSessionDay.setTextColor(getResources().getColor(R.color.ovc_session_delay));
                mSessionMonth.setTextColor(getResources().getColor(R.color.ovc_session_delay));
                mSessionWeek.setTextAppearance(getActivity(), R.style.OVCLightRedTextView);
                mSessionWeek.setText(new SimpleDateFormat("EEEE").format(date));
                mStartButton.setText(getResources().getString(R.string.ovc_btn_text_start));
                mStartButton.setTag(ActionEnum.START_SESSION);
                break;
            case EXPIRED:
                mSessionImg.setImageResource(R.drawable.ic_ovc_cal_exp);
                mSessionDay.setTextColor(getResources().getColor(R.color.main_gray_color));
                mSessionMonth.setTextColor(getResources().getColor(R.color.main_gray_color));
                mSessionWeek.setTextAppearance(getActivity(), R.style.SmallGrayBoldTextView);
                mSessionWeek.setText(getResources().getString(R.string.ovc_subscription_expired));
                mStartButton.setText(getResources().getString(R.string.ovc_btn_text_subscribe));
                mStartButton.setTag(ActionEnum.SUBSCRIBE);
                break;
            default:
                break;
        }
        
        // Applied after the switch so this typeface replaces any typeface the text appearance
        // above may have set: bold Open Sans for EXPIRED, light for every other state.
        Typeface tf = FontManager.getTypeFace(getActivity(), FontManager.TYPE_FACE_OPEN_SANS, 
                params.getSessionState() == OVCParams.SessionStateEnum.EXPIRED ? FontManager.TEXT_STYLE_BOLD : FontManager.TEXT_STYLE_LIGHT);
        mSessionWeek.setTypeface(tf);
    }
    
    @Override
    public void onClick(View v) {
        
        // Drops clicks that come within 1000 ms of the last accepted one, timed with
        // elapsedRealtime so changes to the wall clock have no effect. For example, after a click
        // at 5000 ms, one at 5600 ms is ignored and one at 6100 ms goes through.
        if (SystemClock.elapsedRealtime() - mButtonLastClickTime < 1000L)  {
            return;
        }
        mButtonLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
        case R.id.ovc_start:
            // updateView set this tag for the current session state, so the action always matches
            // the text the button shows.
            ActionEnum action = (ActionEnum) v.getTag();
            switch (action) {
                case START_SESSION:
                    getController().onStartPsySessionClicked();
                    break;
                case SUBSCRIBE:
                    getController().onUpgradeSubscriptionClicked(false);
                default:
                    break;
            }
            break;

        default:
            break;
        }
    }
}
