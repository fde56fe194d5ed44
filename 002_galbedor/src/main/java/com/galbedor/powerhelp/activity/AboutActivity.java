/*
 * Shows an about screen: the full text of the intro.txt asset goes into about_content, and the app
 * name followed directly by the installed versionName goes into about_title. onCreate inflates the
 * layout through initView, which fills both views.
 */
package com.galbedor.powerhelp.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutActivity extends BaseActivity {

    private TextView titleView;

    private TextView contentView;

    private String loadIntroText() {
        String result = readAssetText("intro.txt");
        return result;
    }

    /**
     * Reads the asset line by line and adds a newline after each line, so a file holding "a" and
     * "b" comes back as "a\nb\n". Any exception while opening or reading replaces the whole result
     * with an empty string, never partial text.
     */
    private String readAssetText(String fileName) {
        String result = "";
        try {
            InputStream in = getResources().getAssets().open(fileName);
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader bufReader = new BufferedReader(isr);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                result += new StringBuilder(line).append("\n").toString();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    @Override
    public void initView(int layoutId) {
        super.initView(layoutId);

        setHeadBack("");
        contentView = (TextView) findViewById(R.id.about_content);
        contentView.setText(loadIntroText());


        titleView = (TextView) findViewById(R.id.about_title);

        String appVersion = "";
        try {
            // If the package lookup fails, the version stays empty and the title shows only the
            // app name.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        titleView.setText(new StringBuilder(getResources().getString(R.string.app_name))
                .append("")
                .append(appVersion).toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_about);
    }


}
