package app.services.internal;

import app.BaseComponent;
import app.callshow.module.common.util.DialerUtils;

/**
 * Has no members; its static block only makes sure DialerUtils is initialized before this class.
 */
public final class AccountInfoCallback extends BaseComponent {
    static {
        // Reading the field forces DialerUtils to be initialized first.
        Object dialerUtils = DialerUtils.INSTANCE;
    }
}
