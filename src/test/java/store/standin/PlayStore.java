package store.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.dormezo.syncmeapp.App;
import org.robolectric.shadows.ShadowPackageManager;

/** The Play Store's billing service on the phone (the stand-in), and what the user owns there. */
public final class PlayStore {
    public static final PlayStoreStandIn STORE = new PlayStoreStandIn();

    /** The app as installed on a phone with the Play Store: the store is there before the app starts. */
    public static class WithStoreApp extends App {
        @Override
        public void onCreate() {
            register(this);
            super.onCreate();
        }
    }

    static void register(Application app) {
        Intent bind = new Intent(PlayStoreStandIn.BIND).setPackage(PlayStoreStandIn.PACKAGE);
        ComponentName service = new ComponentName(PlayStoreStandIn.PACKAGE, PlayStoreStandIn.SERVICE);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = PlayStoreStandIn.PACKAGE;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = PlayStoreStandIn.PACKAGE;
        pm.installPackage(store);
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(PlayStoreStandIn.BIND));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setComponent(service), service, STORE);
    }

    /** The user has bought productId on the store. */
    public static void paid(String productId) {
        synchronized (STORE) {
            STORE.owned.add(productId);
        }
    }
}
