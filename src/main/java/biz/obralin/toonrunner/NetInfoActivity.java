/*
 * Debug screen that lists how the network looks to Android and to the game engine side by side, so
 * a disagreement between the two can be seen.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.BaseActivity;
import com.meldelix.alravan.managers.ConnectionManager;

/**
 * Debug screen (from the level debug screen) that shows the network state as the device and the
 * game see it.
 */
public class NetInfoActivity extends BaseActivity {
    private static final String TAG = NetInfoActivity.class.getSimpleName();

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A redirected launch skips setting the layout, and onResume's null check then returns
        // without building any text.
        if (m_isRedirected) {
            return;
        }
        setContentView(R.layout.net_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The report is rebuilt on every resume, so leaving the screen and coming back shows the
        // current state.
        TextView infoText = (TextView) findViewById(R.id.net_info_text);
        if (infoText == null) {
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, or no connectivity service, the type line reads none.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

        StringBuilder info = new StringBuilder();
        info.append("Active network: ").append(networkInfo != null ? networkInfo.getTypeName() : "none").append('\n');
        info.append("Connected: ").append(ConnectionManager.isConnected(this)).append('\n');
        info.append("Cellular: ").append(ConnectionManager.isCellular()).append('\n');
        // These last two lines come from the engine and the lines above from the device, so a
        // mismatch shows here.
        info.append("Engine network connected: ").append(AlravanJNI.isNetworkConnected()).append('\n');
        info.append("Engine online: ").append(ToonInGameJNI.isOnline()).append('\n');
        infoText.setText(info.toString());
    }
}
