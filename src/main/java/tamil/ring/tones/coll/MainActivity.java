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
import android.widget.ProgressBar;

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

    public static int adCount = 0;
    public static h interstitial;
    public String av = "8";
    public ListView lview;
    public String[] items;
    public String gingPath = "";
    public String category = "Tamil";

    public Button bt;
    public boolean isHome = false;

    public boolean hasDialog = false;
    public String dTitle = "",
            dMessage = "", dIcon = "",
            dRatePackage = "";

    public static URI toUri(String source) {
        try {
            URL url = new URL(source);
            URI uri = new URI("http", url.getHost(), url.getPath(), url.getQuery(), null);
            return uri;
        } catch (Exception h) {

        }
        return null;
    }

    public static String getPageContent(String url) throws IOException {
        String content = "";
        URL u = new URL(url + "");

        HttpURLConnection h = (HttpURLConnection) u.openConnection();

        h.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:50.0) Gecko/20100101 Firefox/50.0");

        h.setRequestProperty("Accept", "status_text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        h.setRequestProperty("Upgrade-Insecure-Requests", "1");
        h.setRequestProperty("Cache-Control", "max-age=0");
        h.setRequestProperty("Access-Control-Request-Method", "POST");
        h.setRequestProperty("Access-Control-Request-Headers", "content-type");
        h.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
        h.setRequestProperty("Connection", "Keep-Alive");


        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(h.getInputStream(), "UTF-8"));

            String strt = "";
            while ((strt = r.readLine()) != null) {
                content += strt;
            }
            r.close();
        } finally {
            h.disconnect();
        }
        return content;

    }

    public void loadInterstitial() {
        d adRequest = new d.a_2()
                .a();
        interstitial.a_5.a(adRequest.a);
    }

    public void showInterstitial() {
        if (interstitial.a_5.b()) {
            interstitial.a_5.c();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {

            bt = (Button) findViewById(R.id.retry);

            String APP_ID = getString(R.string.mobappid);

            x32.a().a(this, APP_ID, null);
            lview = (ListView) findViewById(R.id.lview);

            AdView adView = (AdView) this.findViewById(R.id.adView);
            d request = new d.a_2().a();
            adView.a(request);

            if (getIntent() != null && getIntent().getExtras() != null) {
                gingPath = getIntent().getExtras().getString("GING");

                if (gingPath != null && gingPath.length() >= 1) {
                    setTitle("" + gingPath);
                }

            }
        } catch (Exception eeex) {
        }

        if (gingPath != null && gingPath.length() > 0) {
        } else {
            isHome = true;
            new AdConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        requestPermissions();

        new ListLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestPermissions();
                bt.setVisibility(View.GONE);
                new ListLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        initInterstitial();
        showAdIfNeeded();
    }

    public void savePreference(String key, boolean value) {

        SharedPreferences pref = getSharedPreferences("GING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();

    }

    public class AdConfigTask extends AsyncTask {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            try {
                final String URL = "http://tonesserver.example/AD_NOW.txt";
                String result = getPageContent(toUri(URL) + "").trim();

                String[] AVt = result.split("<->");

                if (AVt.length == 4) {
                    hasDialog = true;
                    dTitle = AVt[0];
                    dMessage = AVt[1];
                    dIcon = AVt[2];
                    dRatePackage = AVt[3];
                }

            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Object req) {
        }
    }

    public void initInterstitial() {

        if (interstitial == null) {

            interstitial = new h(this);
            interstitial.a(getString(R.string.FAD));

            loadInterstitial();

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

    public void showAdIfNeeded() {

        String tex = "adcount " + adCount;

        adCount++;
        if (adCount == 3) {
            showInterstitial();
        }

        if (adCount % 15 == 0) {
            showInterstitial();
        }
    }

    public class ListLoadTask extends AsyncTask {

        // Outer activity, used by the list item click listener
        public final MainActivity activity = MainActivity.this;
        public boolean rcevd = false;
        public AlertDialog al;
        public String s;

        @Override
        public void onPreExecute() {

            AlertDialog.Builder alb = new AlertDialog.Builder(MainActivity.this);
            LayoutInflater aLf = LayoutInflater.from(MainActivity.this);
            View aV = aLf.inflate(R.layout.custom_dialog, null);
            alb.setView(aV);
            alb.setCancelable(true);
            ProgressBar prg = (ProgressBar) aV.findViewById(R.id.progressBar);
            al = alb.create();
            al.setCancelable(false);
            al.setCanceledOnTouchOutside(false);
            al.show();
        }

        @Override
        public Object doInBackground(Object[] params) {

            rcevd = false;

            try {
                String GO = "";
                if (gingPath == null || gingPath.length() == 0) {
                    gingPath = "";
                }

                GO = getPageContent(toUri("http://tonesserver.example/Ring/list_Tamil.php?AV=" + av + "&GING=" + gingPath) + "").trim();
                s = GO;

            } catch (Exception ex) {

                rcevd = true;
            }

            return null;

        }

        @Override
        public void onPostExecute(Object q) {

            if (al.isShowing()) {
                al.dismiss();
            }

            if (rcevd) {
                new StringBuilder().append(rcevd).append(" received");
                bt.setVisibility(View.VISIBLE);
            } else {

                if (s != null) {
                    items = s.split("\\*\\*\\*");
                    lview.setAdapter(new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, items));
                    lview.setOnItemClickListener(new ListItemClickListener(this));
                }
            }
        }
    }

    public void showRateDialog() {

        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
        adb.setTitle("Rate this");
        adb.setMessage("Review this Android App.");

        adb.setPositiveButton("Review This", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                    savePreference("RATED", true);
                    String package1 = getPackageName();
                    Intent ratingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package1));
                    ratingIntent.setPackage("com.android.vending");
                    startActivity(ratingIntent);
                    MainActivity.this.finish();
                } catch (Exception h) {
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

    public void showUpdateDialog() {

        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
        adb.setTitle(dTitle);
        adb.setMessage(dMessage);

        adb.setPositiveButton(dIcon, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String package1 = dRatePackage;
                    Intent ratingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package1));
                    ratingIntent.setPackage("com.android.vending");
                    startActivity(ratingIntent);
                    MainActivity.this.finish();
                } catch (Exception h) {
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

    public void requestPermissions(){

        if (Build.VERSION.SDK_INT >= 23) {
            // Marshmallow+
            int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadContactPermission = ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.READ_CONTACTS);
            int hasWriteContactPermission = ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_CONTACTS);

            if (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED &&
                    hasReadContactPermission == PackageManager.PERMISSION_GRANTED &&
                    hasWriteContactPermission == PackageManager.PERMISSION_GRANTED) {
            } else {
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
