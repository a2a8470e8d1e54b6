package com.dalvifen.dictbox.wordlist;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Dialog promoting one app. setAppInfo must be called before it is shown, otherwise the views show
 * empty strings.
 */
public class AdDialog extends DialogFragment implements  View.OnClickListener  {



    AdDialogListener listener;
    String title = "";
    String description = "";
    String iconUrl = "";
    String packageName = "";

    public void setListener(AdDialogListener listener) {
        this.listener = listener;
    }

    public void setAppInfo(String title, String description, String iconUrl, String packageName){
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.packageName = packageName;
    }


    public interface AdDialogListener {
        public void onInstall(String packageName);
        public void onCancel();

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Must run before the content view is set, or requestFeature fails.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(
                R.layout.ads_dialog, container, false);

        TextView tv = (TextView)rootView.findViewById(R.id.tvTitle);
        tv.setText(title);

        tv = (TextView)rootView.findViewById(R.id.tvDescription);
        tv.setText(description);

        ImageView appIcon = (ImageView)rootView.findViewById(R.id.appIcon);
        ImageLoader.getInstance().displayImage(iconUrl, appIcon);


        Button button = (Button)rootView.findViewById(R.id.btnInstallApp);
        button.setOnClickListener(this);

        button = (Button)rootView.findViewById(R.id.btnCancel);
        button.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();

        // Dialog width: 400dp, or 300dp on small screens
        float width = DictBoxUtils.dpToPx(400);
        if (DictBoxUtils.screenType == DictBoxUtils.PHONE_INCH){
            width = DictBoxUtils.dpToPx(300);
        }

        window.setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);
        // Center the dialog
        window.setGravity(Gravity.CENTER);
        // Call super onResume after sizing
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnInstallApp:
                // Listener is optional. The dialog dismisses whether or not a listener is set.
                if (listener != null){
                    listener.onInstall(packageName);
                }
                dismiss();
                break;
            case R.id.btnCancel:
                if (listener != null){
                    listener.onCancel();
                }
                dismiss();
                break;

            default:
                break;
        }

    }


}
