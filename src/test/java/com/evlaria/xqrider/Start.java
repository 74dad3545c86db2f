package com.evlaria.xqrider;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.evlaria.xqrider.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test (its name matches no Surefire pattern): `mvn test -Dtest=Start`. Runs
 * XqApplication and HomeActivity against the API stand-in, with a device location and the runtime
 * permissions granted as a phone would, and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView station = home.findViewById(R.id.cur_station_address);
        Ui.waitFor(() -> station.getText().length() > 0);
        Ui.settle();
        System.out.println("==== HomeActivity shows:");
        for (String s : Ui.texts(home.getWindow().getDecorView())) {
            System.out.println(s);
        }
        System.out.println("==== Dialog on top:");
        for (String s : Ui.dialogTexts()) {
            System.out.println(s);
        }
    }
}
