/*
 * Shows the baidulogin layout for two seconds, then starts Worldship and finishes itself.
 */
package com.alsalin.games.worldship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.alsalin.games.worldship.DKbaidu.R;

public class BaiduLogoActivity extends Activity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baidulogin);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(BaiduLogoActivity.this, Worldship.class);
                startActivity(intent);
                finish();
            }
        };

        handler.postDelayed(r, 2000);
    }

    @Override
    protected void onDestroy() {
        // Removing every pending callback stops the delayed launch if this screen is destroyed
        // within the two seconds.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
