// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// account settings (there is no SIP stack to apply them to).
package org.pjsip.pjsua2;

public class AccountConfig {
    private final AccountRegConfig regConfig = new AccountRegConfig();
    private final AccountSipConfig sipConfig = new AccountSipConfig();
    private final AccountNatConfig natConfig = new AccountNatConfig();

    /**
     * The URI is dropped here; pjsua2 stores it in the config's idUri field as the account's
     * identity.
     */
    public void setIdUri(String idUri) {
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }

    public AccountNatConfig getNatConfig() {
        return natConfig;
    }
}
