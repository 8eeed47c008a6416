package host;

import backend.standin.BackendStandIn;
import backend.standin.Seed;
import com.dormezo.caller_id.CallerIdTestEnv;
import org.junit.rules.ExternalResource;

/**
 * The phone a test starts from: the host stand-ins with the app's permissions, online, and the app signed in as
 * PHONE on a backend stand-in that stops after the test.
 */
public final class SignedInPhone extends ExternalResource {
    public static final String PHONE = "+12025550100";

    private final boolean callerId;
    public BackendStandIn backend;

    public SignedInPhone() {
        this(false);
    }

    private SignedInPhone(boolean callerId) {
        this.callerId = callerId;
    }

    /** The phone set up for caller ID as CallerIdTestEnv.phone() sets it; a call it rang is released after the test. */
    public static SignedInPhone forCallerId() {
        return new SignedInPhone(true);
    }

    @Override
    protected void before() throws Throwable {
        if (callerId) {
            CallerIdTestEnv.phone();
        } else {
            HostStandIns.register();
            TestSteps.grantAll();
        }
        backend = BackendStandIn.start();
        Seed.registerApp(backend, PHONE);
    }

    @Override
    protected void after() {
        if (callerId) CallerIdTestEnv.release();
        backend.stop();
    }
}
