/*
 * Start screen of the app. onCreate stores the application context in a static field that
 * getContext returns, then opens the shared WinemakerDB instance and calls recordCount on it. It
 * also hooks a listener to the NumberErrorEdit with id nee2. The click handlers each open another
 * activity, except share, which sends a text description of one fixed fluid through the system
 * share chooser.
 */
package com.dratalio.android.assistantwinemaker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity___";

    /**
     * Holds the application context, not the activity. It is assigned in onCreate, so getContext
     * returns null until the first onCreate has run.
     */
    private static Context mContext;

    private WinemakerDB winemakerDB;

    // слушатель изминения жидкости

    private NumberErrorEdit.OnSomethingChangeListener editorValueChanged =
            new NumberErrorEdit.OnSomethingChangeListener() {
                // обработчик изминения значения нового NumberErrorEditValue
                @Override
                public void onValueChanged(NumberErrorEdit numberErrorEdit, String text, int errID) {
                    // Runs after each text edit in nee2. The edit's own min/max check has already
                    // run by then, so errID describes the new text.
                    Common.showNumberError(null, numberErrorEdit, errID);

                    Common.LogD(TAG, String.format("onValueChanged val:%s  ErrID: %d", text, errID ));

                }
                @Override
                public void onShowError(NumberErrorEdit numberErrorEdit, String text, int errID) {
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        setContentView(R.layout.activity_main);

        // The database is initialised here, before recordCount queries it.
        winemakerDB = WinemakerDB.getInstance(this);
        winemakerDB.initializeDataBase();

        winemakerDB.recordCount();

        // Attaching the listener after setContentView means any value set in the layout XML has
        // already been applied and does not trigger the listener.
        NumberErrorEdit val = findViewById(R.id.nee2);
        val.setListener(editorValueChanged);

    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    public void onButtonClick(View v){
        Intent intent = new Intent(this, EthanolWaterMixture_activity.class);
        startActivity(intent);
    }

    public void onTablesClick(View v){
        Intent intent = new Intent(this, Tables_activity.class);
        startActivity(intent);
    }

    public void onShareClicked(View v){
        // Uses fixed arguments: temperature 20.0, strength 60.0 and volume 2.2, in the constructor
        // order AlcoholFluid uses elsewhere.
        AlcoholFluid fluid = new AlcoholFluid(this,20.0,60.0,2.2);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, fluid.shareString());
        intent.setType("text/plain");
        // Wrapping the send intent in a chooser asks the user to pick a target app on every share,
        // instead of reusing a default app.
        startActivity(Intent.createChooser(intent,"share..."));

    }

    public void onSettingsClicked(View v){
        Intent intent = new Intent(this, Settings_activity.class);
        startActivity(intent);
    }

    public void onAboutClicked(View v){
        Intent intent = new Intent(this, About_activity.class);
        startActivity(intent);
    }
}
