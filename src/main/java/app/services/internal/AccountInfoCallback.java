package app.services.internal;

import app.BaseComponent;
import app.callshow.module.common.util.AdContainer;

/**
 * Has no members; its static block only makes sure AdContainer is initialized before this class.
 */
public final class AccountInfoCallback extends BaseComponent {
    static {
        // Reading the field forces AdContainer to be initialized first.
        Object adContainer = AdContainer.INSTANCE;
        Object adContainer2 = AdContainer.INSTANCE;
    }
}
