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
    static final Class<?>[] PLAYERS = {
            AudioplayerActivity.class,
            Audioplayer_1576900258_64f54a0b0a.class,
            Audioplayer_1576900611_f76d7b0b2b.class,
            Audioplayer_1576901466_63fac79e7f.class,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        String[] titles = new String[PLAYERS.length];
        for (int i = 0; i < PLAYERS.length; i++) {
            try {
                titles[i] = getPackageManager().getActivityInfo(new ComponentName(this, PLAYERS[i]), 0)
                        .loadLabel(getPackageManager()).toString();
            } catch (PackageManager.NameNotFoundException e) {
                titles[i] = PLAYERS[i].getSimpleName();
            }
        }
        ListView players = (ListView) findViewById(R.id.players);
        players.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        players.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(LauncherActivity.this, PLAYERS[position]));
            }
        });
    }
}
