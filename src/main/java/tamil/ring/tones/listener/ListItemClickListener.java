/*
 * Routes a tap on a listing row. Names ending in .mp3 open Play_Ringtone with the file's full URL,
 * its relative path and its name, while any other row opens a new MainActivity one folder deeper.
 * It reads the activity's fields at click time.
 */
package tamil.ring.tones.listener;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import tamil.ring.tones.coll.MainActivity;
import tamil.ring.tones.coll.Play_Ringtone;

public class ListItemClickListener implements AdapterView.OnItemClickListener {

    public final MainActivity.ListLoadTask holder;
    public ListItemClickListener(MainActivity.ListLoadTask holder) {
        this.holder = holder;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The position indexes items directly because the adapter was built from that same array.
        if (holder.activity.items[i].endsWith(".mp3")) {

            String path = "http://tonesserver.example/Ring/R/" + holder.activity.category + "/" + holder.activity.gingPath + "/" + holder.activity.items[i];
            String relPath = "R/" + holder.activity.category + "/" + holder.activity.gingPath + "/" + holder.activity.items[i];

            Intent intent = new Intent(holder.activity, Play_Ringtone.class);
            intent.putExtra("ringlocation", path);
            intent.putExtra("relringlocation", relPath);
            intent.putExtra("filename", holder.activity.items[i]);
            holder.activity.startActivity(intent);

        } else {
            Intent intent = new Intent(holder.activity, MainActivity.class);
            // Appends the row to the current path, so "" with Love gives /Love, and /Love with
            // Hits gives /Love/Hits; the new screen reads this as GING.
            intent.putExtra("GING", holder.activity.gingPath + "/" + holder.activity.items[i]);
            holder.activity.startActivity(intent);
        }

    }

}
