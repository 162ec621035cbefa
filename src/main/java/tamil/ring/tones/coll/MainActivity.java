/*
 * Shows a browsable list of ringtone folders and files fetched as text from a server, with one
 * activity instance per folder level. onCreate reads the folder path from the GING extra and
 * starts ListLoadTask to fetch and split the listing. On the top level, where the path is empty,
 * it also starts AdConfigTask, whose parsed fields later decide which dialog the back key shows.
 * Both tasks run on the thread pool and write activity fields that the UI thread reads afterwards.
 * The static interstitial and adCount are shared by every instance in the process, so setup
 * happens once and display is paced across screens.
 */
package tamil.ring.tones.coll;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import b.b.b.a.a.b_2;
import b.b.b.a.a.d;
import b.b.b.a.a.h;
import b.b.b.a.f.a.x32;

import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import tamil.ring.tones.listener.ListItemClickListener;

public class MainActivity extends Activity {

    /**
     * Static, so it counts onCreate calls across all instances; showAdIfNeeded uses it to pace
     * showInterstitial.
     */
    public static int adCount = 0;
    /**
     * Static, so initInterstitial creates it once and every later MainActivity reuses it.
     */
    public static h interstitial;
    /**
     * Sent as the AV query parameter of every listing request.
     */
    public String av = "8";
    public ListView lview;
    public String[] items;
    /**
     * Folder path below the category, where empty means the top-level screen; it comes from the
     * GING extra and is appended to listing and file URLs.
     */
    public String gingPath = "";
    public String category = "Tamil";

    public Button retryButton;
    /**
     * True only on the top-level screen; it makes the back key show a dialog instead of closing.
     */
    public boolean isHome = false;

    /**
     * Set by AdConfigTask only after a well-formed four-part response; it stays false if that
     * request fails or back is pressed before it finishes.
     */
    public boolean hasDialog = false;
    public String dTitle = "",
            dMessage = "", dButton = "",
            dRatePackage = "";

    /**
     * Rebuilds the URL with the multi-argument URI constructor, which percent-encodes illegal
     * characters, so a folder "My Songs" becomes My%20Songs. The scheme is always http, and any
     * port or fragment is dropped.
     */
    public static URI toUri(String source) {
        try {
            URL url = new URL(source);
            return new URI("http", url.getHost(), url.getPath(), url.getQuery(), null);
        } catch (Exception ex) {

        }
        // On a malformed URL callers get null, and null + "" becomes the string "null", which
        // makes getPageContent throw; both tasks catch that.
        return null;
    }

    /**
     * Blocking GET that returns the whole body as UTF-8, so it must run off the main thread.
     * getInputStream throws on an error status, so callers treat any exception as failure.
     */
    public static String getPageContent(String url) throws IOException {
        String content = "";
        URL u = new URL(url);

        HttpURLConnection connection = (HttpURLConnection) u.openConnection();

        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:50.0) Gecko/20100101 Firefox/50.0");

        connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        connection.setRequestProperty("Upgrade-Insecure-Requests", "1");
        connection.setRequestProperty("Cache-Control", "max-age=0");
        connection.setRequestProperty("Access-Control-Request-Method", "POST");
        connection.setRequestProperty("Access-Control-Request-Headers", "content-type");
        connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
        connection.setRequestProperty("Connection", "Keep-Alive");


        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

            String line;
            while ((line = r.readLine()) != null) {
                // readLine drops line breaks and nothing re-adds them, so a body "a\nb" becomes
                // "ab"; separators the callers split on must sit within a line.
                content += line;
            }
            r.close();
        } finally {
            connection.disconnect();
        }
        return content;

    }

    /**
     * Builds a default request with the builder and passes its a field to interstitial.a_5.a; the
     * listener registered in initInterstitial calls this again.
     */
    public void loadInterstitial() {
        d adRequest = new d.a_2()
                .a();
        interstitial.a_5.a(adRequest.a);
    }

    /**
     * Calls interstitial.a_5.c() only when interstitial.a_5.b() returns true, and does nothing
     * otherwise.
     */
    public void showInterstitial() {
        if (interstitial.a_5.b()) {
            interstitial.a_5.c();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Exceptions during view and ad setup are swallowed; if one occurs before the extra is
        // read, gingPath keeps its "" default and the screen acts as the top level.
        try {

            retryButton = findViewById(R.id.retry);

            String APP_ID = getString(R.string.mobappid);

            x32.a().a(this, APP_ID, null);
            lview = findViewById(R.id.lview);

            AdView adView = this.findViewById(R.id.adView);
            d request = new d.a_2().a();
            adView.a(request);

            if (getIntent() != null && getIntent().getExtras() != null) {
                // A missing GING key yields null, which the check below treats like an empty path.
                gingPath = getIntent().getExtras().getString("GING");

                if (gingPath != null && gingPath.length() >= 1) {
                    setTitle(gingPath);
                }

            }
        } catch (Exception ex) {
        }

        // Only the top-level screen fetches the dialog configuration and enables the back-key
        // dialogs.
        if (gingPath == null || gingPath.length() == 0) {
            isHome = true;
            new AdConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        requestPermissions();

        // Runs concurrently with AdConfigTask on the thread pool, so neither task waits for the
        // other.
        new ListLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Retry asks for permissions again, hides itself and starts a fresh ListLoadTask; a failed
        // load makes the button visible again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestPermissions();
                retryButton.setVisibility(View.GONE);
                new ListLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Runs on every onCreate: initInterstitial skips creation after the first time, while
        // showAdIfNeeded counts this screen.
        initInterstitial();
        showAdIfNeeded();
    }

    /**
     * commit writes synchronously on the calling thread, so the RATED flag is stored before the
     * activity finishes.
     */
    public void savePreference(String key, boolean value) {

        SharedPreferences pref = getSharedPreferences("GING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();

    }

    /**
     * Fetches the back-key dialog content once on the top-level screen. onPreExecute and
     * onPostExecute are empty, so results surface only through fields read later.
     */
    public class AdConfigTask extends AsyncTask {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            try {
                String result = getPageContent(toUri("http://tonesserver.example/AD_NOW.txt") + "").trim();

                // Expects title<->message<->button<->package, so "New<->Try this<->Get<->x.y"
                // fills the four fields. Three or five parts leave hasDialog false, and the rate
                // dialog is used instead.
                String[] parts = result.split("<->");

                if (parts.length == 4) {
                    hasDialog = true;
                    dTitle = parts[0];
                    dMessage = parts[1];
                    dButton = parts[2];
                    dRatePackage = parts[3];
                }

            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Object req) {
        }
    }

    /**
     * Only the first call in the process creates the object, applies the FAD string and registers
     * the listener; later activities reuse it.
     */
    public void initInterstitial() {

        if (interstitial == null) {

            interstitial = new h(this);
            interstitial.a(getString(R.string.FAD));

            loadInterstitial();

            // Whenever the listener's no-argument a() is invoked, loadInterstitial runs again; the
            // other two callbacks are empty.
            interstitial.a(new b_2() {
                @Override
                public void a() {
                    loadInterstitial();
                }

                @Override
                public void a(int i) {
                }

                @Override
                public void d() {
                }

            });
        }


    }

    /**
     * Display is attempted on the third screen and on every fifteenth (15, 30, 45…). The two
     * checks never both pass, because 3 is not a multiple of 15.
     */
    public void showAdIfNeeded() {

        adCount++;
        if (adCount == 3) {
            showInterstitial();
        }

        if (adCount % 15 == 0) {
            showInterstitial();
        }
    }

    /**
     * Fetches the listing for gingPath while a blocking progress dialog is shown, then fills lview
     * or shows the retry button.
     */
    public class ListLoadTask extends AsyncTask {

        // Outer activity, used by the list item click listener
        public final MainActivity activity = MainActivity.this;
        public boolean failed = false;
        public AlertDialog progressDialog;
        public String response;

        @Override
        public void onPreExecute() {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
            View dialogView = inflater.inflate(R.layout.custom_dialog, null);
            builder.setView(dialogView);
            builder.setCancelable(true);
            progressDialog = builder.create();
            // The dialog's own setCancelable(false) overrides the builder's true, so neither back
            // nor an outside touch can dismiss it while loading.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {

            // Reset at the start of each run, so a successful retry clears an earlier failure.
            failed = false;

            try {
                // Normalizes null to "" so the query reads GING= rather than GING=null.
                if (gingPath == null || gingPath.length() == 0) {
                    gingPath = "";
                }

                // The top level sends an empty GING; a subfolder sends its full path, such as
                // /Love, which toUri percent-encodes where needed.
                response = getPageContent(toUri("http://tonesserver.example/Ring/list_Tamil.php?AV=" + av + "&GING=" + gingPath) + "").trim();

            } catch (Exception ex) {

                // Any failure, including a null from toUri, ends here and makes onPostExecute show
                // the retry button instead of the list.
                failed = true;
            }

            return null;

        }

        @Override
        public void onPostExecute(Object q) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (failed) {
                retryButton.setVisibility(View.VISIBLE);
            } else {

                if (response != null) {
                    // The separator is escaped because * is a regex metacharacter. "Love***a.mp3"
                    // gives ["Love", "a.mp3"], and an empty body gives one empty item.
                    items = response.split("\\*\\*\\*");
                    lview.setAdapter(new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, items));
                    // The listener receives this task and reaches the activity's items, gingPath
                    // and category through its activity field.
                    lview.setOnItemClickListener(new ListItemClickListener(this));
                }
            }
        }
    }

    /**
     * Shown on back at the top level when no update configuration arrived. Both buttons close the
     * activity; Review This also stores RATED and opens the store page for this app's package.
     */
    public void showRateDialog() {

        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
        adb.setTitle("Rate this");
        adb.setMessage("Review this Android App.");

        adb.setPositiveButton("Review This", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                    savePreference("RATED", true);
                    Intent ratingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    ratingIntent.setPackage("com.android.vending");
                    startActivity(ratingIntent);
                    // If starting the intent throws, the catch skips finish, so the dialog closes
                    // but the activity stays open.
                    MainActivity.this.finish();
                } catch (Exception ex) {
                }
            }
        });

        adb.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });

        adb.show();
    }

    /**
     * Uses the four fields parsed by AdConfigTask, which is why onKeyDown shows it only when
     * hasDialog is true. Its button opens the page for dRatePackage rather than this app.
     */
    public void showUpdateDialog() {

        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
        adb.setTitle(dTitle);
        adb.setMessage(dMessage);

        adb.setPositiveButton(dButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent ratingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + dRatePackage));
                    ratingIntent.setPackage("com.android.vending");
                    startActivity(ratingIntent);
                    MainActivity.this.finish();
                } catch (Exception ex) {
                }
            }
        });

        adb.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });

        adb.show();
    }

    /**
     * On API 23 and up it asks for all three permissions together when any one is missing; below
     * that nothing is requested. It runs at start and on every retry.
     */
    public void requestPermissions(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadContactPermission = ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.READ_CONTACTS);
            int hasWriteContactPermission = ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_CONTACTS);

            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED ||
                    hasReadContactPermission != PackageManager.PERMISSION_GRANTED ||
                    hasWriteContactPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest
                        .permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS},
                        243);
            }
        }
    }
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {

        // Back on the top-level screen shows a dialog and consumes the key, so the activity closes
        // only through the dialog's buttons. On subfolder screens the default handling applies.
        if (key == KeyEvent.KEYCODE_BACK && isHome) {
            if (hasDialog) {
                showUpdateDialog();
            } else {
                showRateDialog();
            }
            // Keep the activity open so the dialog stays visible
            return true;
        }

        return super.onKeyDown(key, event);
    }

}
