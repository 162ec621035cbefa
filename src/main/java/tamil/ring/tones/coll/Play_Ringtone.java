/*
 * Streams one ringtone from the location in the launching intent and shows its file name as the
 * title. The player is prepared asynchronously, and its prepared listener starts playback, so each
 * prepare ends in playing. The replay button prepares it again in the same way, and the player is
 * released when the activity is destroyed.
 */
package tamil.ring.tones.coll;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import java.io.IOException;

public class Play_Ringtone extends Activity {

    public MediaPlayer player = new MediaPlayer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_ringtone);
        setTitle(getIntent().getStringExtra("filename"));

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            player.setDataSource(MainActivity.toUri(getIntent().getStringExtra("ringlocation")) + "");
            player.prepareAsync();

            findViewById(R.id.replay).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Stopping puts the player back in a state from which prepareAsync is allowed
                    // again; the prepared listener then restarts playback from the beginning.
                    player.stop();
                    player.prepareAsync();
                }
            });
        } catch (IOException ex) {
        }
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
