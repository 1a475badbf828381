/*
 * Shows every player class in PLAYERS as a list of its manifest labels and starts the chosen one;
 * the list position doubles as the index into PLAYERS.
 */
package com.ixtevia.DjDanceMonkey;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's start: lists the players by their titles (their labels in the manifest); choosing one
 * opens it.
 */
public class LauncherActivity extends Activity {
    /**
     * The order here is the list order and AppStart's screen numbering; every entry must be an
     * Activity declared in the manifest, and AppStart treats each as an Audioplayer subclass.
     */
    static final Class<?>[] PLAYERS = {
            AudioplayerActivity.class,
            Audioplayer_1576900258_64f54a0b0a.class,
            Audioplayer_1576900326_a8b9e70001.class,
            Audioplayer_1576900409_9740a11c9b.class,
            Audioplayer_Activity.class,
            Audioplayer_1576900508_9329d00da1.class,
            Audioplayer_1576900611_f76d7b0b2b.class,
            Audioplayer_1576900674_56954d9abb.class,
            Audioplayer_1576900725_936c653a1a.class,
            Audioplayer_1576900796_05b0108246.class,
            Audioplayer_1576901005_c22ee8cb28.class,
            Audioplayer_1576901223_d7cf189df6.class,
            Audioplayer_1576901466_63fac79e7f.class,
            Audioplayer_1581928999_86b3a2b7c5.class,
            Audioplayer_1581929036_1d6c61d380.class,
            Audioplayer_1581929075_63b8bfd75b.class,
            Audioplayer_1581929117_53832b3886.class,
            Audioplayer_1581929286_7280aa96f0.class,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        String[] titles = new String[PLAYERS.length];
        for (int i = 0; i < PLAYERS.length; i++) {
            try {
                // loadLabel gives the activity's label, falling back to the application's, so each
                // row shows a title rather than a class name.
                titles[i] = getPackageManager().getActivityInfo(new ComponentName(this, PLAYERS[i]), 0)
                        .loadLabel(getPackageManager()).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // An entry not found in the manifest still gets a row, named by its simple class
                // name, so positions stay aligned with PLAYERS.
                titles[i] = PLAYERS[i].getSimpleName();
            }
        }
        ListView players = (ListView) findViewById(R.id.players);
        players.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        players.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes PLAYERS directly, which holds because titles was built in the
                // same order.
                startActivity(new Intent(LauncherActivity.this, PLAYERS[position]));
            }
        });
    }
}
