package app.services.internal;

import app.BaseComponent;
import app.callshow.module.common.util.DialerUtils;

public final class SharedInstance extends BaseComponent {
    public static final SharedInstance instance;

    static {
        // Reading the field forces DialerUtils to be initialized first.
        Object dialerUtils = DialerUtils.INSTANCE;
        // Built once, after DialerUtils is initialized; getInstance always returns this same
        // object.
        instance = new SharedInstance();
    }

    public static SharedInstance getInstance() {
        return instance;
    }
}
