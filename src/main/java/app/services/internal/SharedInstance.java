package app.services.internal;

import app.BaseComponent;
import app.callshow.module.common.util.AdContainer;

public final class SharedInstance extends BaseComponent {
    public static final SharedInstance instance;

    static {
        // Reading the field forces AdContainer to be initialized first.
        Object adContainer = AdContainer.INSTANCE;
        // Built once, after AdContainer is initialized; getInstance always returns this same
        // object.
        instance = new SharedInstance();
    }

    public static SharedInstance getInstance() {
        return instance;
    }
}
