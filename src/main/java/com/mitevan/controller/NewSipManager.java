/*
 * Wraps a pjsua2 SIP endpoint for one user and reports call events to a SipCallListener. init
 * builds and starts the shared static Endpoint with STUN, TCP and TLS transports. register creates
 * an Account whose registration results go to the listener, and makeCall opens a Call whose state
 * and media callbacks drive the same listener and wire up audio devices. The account and call
 * fields hold the current objects that hold, unHold, endCall, dialDTMF and getCallQuality act on.
 * Calls follow the order init, register, makeCall, with destroy last.
 */
package com.mitevan.controller;

import com.mitevan.utilities.Log;
import com.mitevan.utilities.ServerConfig;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.StreamStat;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua_call_flag;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class NewSipManager {
    private final SipCallListener sipCallListener;
    /**
     * Set by register and handed to each new Call by makeCall, so register must succeed before
     * dialling.
     */
    private Account account;
    /**
     * The single current call. It is cleared when the call disconnects or when dialling throws,
     * which makes the call controls return early.
     */
    private Call call;
    /**
     * Static, so every instance shares one Endpoint. init replaces it, destroy nulls it, and the
     * inner Call reaches the audio devices through it.
     */
    private static Endpoint ep;
    static {
        try {
            System.loadLibrary("pjsua2");
            System.out.println("Library loaded");
        } catch (UnsatisfiedLinkError e) {
            // No native pjsua2 on this host: the Java classes of org.pjsip.pjsua2 are used as they are.
            System.out.println("Library not loaded: " + e.getMessage());
        }
    }

    public NewSipManager(SipCallListener callListener) {
        sipCallListener = callListener;
    }

    /**
     * The order is fixed: libCreate, then libInit with the config, then the transports, then
     * libStart. A failure in create or init stops the method, because the later steps need an
     * initialised library.
     */
    public void init(boolean isBackground) {

        try {
            ep = new Endpoint();
            ep.libCreate();
        } catch (Exception e) {
              return;
        }

        EpConfig epConfig = new EpConfig();

        UaConfig ua_cfg = epConfig.getUaConfig();
        // The user agent string carries the library's full version as reported at runtime.
        ua_cfg.setUserAgent("VoiceApp " + ep.libVersion().getFull());
        StringVector stun_servers = new StringVector();
        stun_servers.add("203.0.113.10:80");

        ua_cfg.setStunServer(stun_servers);

        if(isBackground) {
            // No worker thread
            epConfig.getUaConfig().setThreadCnt(0);

            // Main thread only for pjsua_handle_events()
            epConfig.getUaConfig().setMainThreadOnly(true);
        }

        try {
            ep.libInit(epConfig);
        } catch (Exception e) {
            return;
        }
        // TCP listens on 6000 and TLS on 6001. Each transport failure is only printed, so the
        // other transport and libStart still run.
        long port_tcp = 6000;
        TransportConfig tcpCfg = new TransportConfig();
        try {
            tcpCfg.setPort(port_tcp);
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, tcpCfg);
        } catch (Exception e) {

            System.out.println(e);
        }

        long port_tls = 6001;
        TransportConfig tlsCfg = new TransportConfig();
        try {
            tlsCfg.setPort(port_tls);
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, tlsCfg);
        } catch (Exception e) {

            System.out.println(e);
        }

        try {
            ep.libStart();

        } catch (  Exception e) {
            Log.exception(e);
        }
    }

    /**
     * Returns the pjsua2 account id, or -1 when building the config or reading the id throws.
     * Registration results arrive later and asynchronously through Account.onRegState, not through
     * this return value.
     */
    public int register(String userId, String authKey, boolean ntFlag) {
        int accountId = -1;

        try {
            AccountConfig accCfg = new AccountConfig();
            // The registrar is reached on port 5070 over TLS, while the identity URI carries only
            // the server host.
            accCfg.getRegConfig().setRegistrarUri("sip:" + ServerConfig.SIP_SERVER + ":5070" + ";transport=tls");
            accCfg.setIdUri("sip:" + userId + "@" + ServerConfig.SIP_SERVER + ";transport=tls");
            AuthCredInfoVector cred = accCfg.getSipConfig().getAuthCreds();
            cred.clear();
            // An empty userId leaves the credential list empty. The "*" realm lets the one digest
            // credential answer a challenge from any realm.
            if (userId.length() != 0)
                cred.add(new AuthCredInfo("Digest", "*", userId, 0, authKey));

            accCfg.getNatConfig().setIceEnabled(true);
            // ICE is always on. TURN is used only when ntFlag is true.
            accCfg.getNatConfig().setTurnEnabled(ntFlag);
            accCfg.getNatConfig().setTurnServer("203.0.113.10:80");
            accCfg.getNatConfig().setTurnUserName("TURN_USERNAME");
            accCfg.getNatConfig().setTurnPassword("TURN_PASSWORD");
            // A failure in create is only logged. The id is then read from the new account object
            // either way. The outer catch deletes the account and returns -1.
            try {
                account = new Account();
                account.create(accCfg);
            } catch (  Exception e) {
               Log.exception(e);
            }
            accountId = account.getId();
            return accountId;
        } catch (  Exception e) {
            Log.exception(e);
            if(account!=null) account.delete();
        }

        return  -1;
    }

    public void unRegister(){

        // Deletes the native account but keeps the Java reference in the field.
        if(account!=null) account.delete();
    }

    public void makeCall(String destUserId) {
        try {
            // Call id -1 asks pjsua2 for a new outgoing call. The destination uses the same
            // server, port 5070 and TLS transport as the registrar.
            call = new Call(account, -1);
            String dest_url = "sip:" + destUserId + "@" + ServerConfig.SIP_SERVER + ":5070" + ";transport=tls";
            call.makeCall(dest_url, new CallOpParam(true));
        } catch (  Exception e) {
            Log.exception(e);
            // If dialling fails, the native call is released and the field is cleared.
            if(call!=null) call.delete();
            call = null;
        }
    }

    /**
     * Shuts the library down and releases the Endpoint. Afterwards ep is null, so init must run
     * again before any other method that uses ep.
     */
    public void destroy() {
        try {
            ep.libDestroy();
        } catch (  Exception e) {
           e.printStackTrace();
        }

        ep.delete();
        ep = null;
    }

    /**
     * Hangs up with 603 Decline. The call field is not cleared here; onCallState clears it once
     * the call reaches the disconnected state.
     */
    public void endCall() {
        if(call == null) return;
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
        try {
            call.hangup(prm);
        } catch (  Exception e) {
            Log.exception(e);
        }
    }

    public void hold() {
        if(call==null)return;
        try {
            // Puts the current call on hold through pjsua2, leaving the call field unchanged.
            call.setHold(new CallOpParam(true));
        } catch (  Exception e) {
           Log.exception(e);
        }
    }

    public void unHold(){
        if(call==null)return;
        try {
            // Resuming is done with a re-INVITE carrying the unhold flag.
            CallOpParam prm = new CallOpParam(true);
            prm.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue());
            call.reinvite(prm);
        } catch (  Exception e) {
           Log.exception(e);
        }
    }

    /**
     * Goes straight to the shared Endpoint, so init must already have run. Failures are only
     * logged.
     */
    public void setCodecPriority(String codecId, short value) {
        try {
            ep.codecSetPriority(codecId, value);
        } catch (  Exception e) {
            Log.exception(e);
        }
    }

    public void dialDTMF(String digits){
        if(call == null) return;
        try {
            call.dialDtmf(digits);
        } catch (  Exception e) {
           Log.exception(e);
        }
    }

    /**
     * Estimates a MOS score from the first stream's statistics. Returns 0 when there is no call,
     * and 0.0 when any step throws.
     */
    public double getCallQuality(){
        if(call==null)return 0;
        try {
            StreamStat stats = call.getStreamStat(0);
            long totalCount = stats.getRtcp().getRxStat().getPkt();
            long lossCount = stats.getRtcp().getRxStat().getLoss();
            // Mean jitter is in microseconds. Integer division turns it into whole milliseconds,
            // for example 12500 becomes 12. Jitter is taken from the TX side, while the packet and
            // loss counts come from the RX side.
            int jitter = stats.getRtcp().getTxStat().getJitterUsec().getMean() / 1000;

            Log.normal("All Packets=> " + totalCount + " Loss=> " + lossCount + " Jitter=> " + jitter);

            // Example: a jitter buffer delay of 20 ms and jitter of 10 ms give 20 + 20 + 15 = 55.
            // That is below 160, so rFactor = 93.2 - 55/40 = 91.825. At 160 or above, the steeper
            // (d - 120)/15 term applies.
            double effectiveDelay = stats.getJbuf().getDevDelayMsec() + jitter * 2 + 15;
            double rFactor = 93.2 - (effectiveDelay < 160 ? effectiveDelay / 40 : (effectiveDelay - 120) / 15);

            // Integer percentage: 2 lost with 98 received gives 200/100 = 2, so rFactor drops by 5
            // to 86.825. When both counts are zero the division throws, and the catch returns 0.0.
            long percentageLoss = lossCount * 100 / (totalCount + lossCount);
            rFactor = rFactor - percentageLoss * 2.5;

            Log.normal("loss Percentage=> " + percentageLoss + "% rateFactor=> " + rFactor);

            // Maps rFactor to MOS. Below 0 gives 1.0 and above 100 gives 4.5. Exactly 0 or exactly
            // 100 falls through to 0.0. For 86.825 the cubic gives 1 + 3.039 + 0.215, about 4.25.
            double mos = (rFactor < 0) ? 1.0 :
                    (rFactor > 0 && rFactor < 100) ? (1 + (0.035) * rFactor + .000007 * rFactor * (rFactor - 60) * (100 - rFactor)) :
                            (rFactor > 100) ? 4.5 :
                                    0.0;

            Log.normal("MOS==> " + mos);
             return mos;
        } catch (  Exception e) {
            e.printStackTrace();
            return 0.0;
        }
    }

    /**
     * Inner, non-static class, so its callbacks reach the outer sipCallListener.
     */
    class Account extends org.pjsip.pjsua2.Account {
        @Override
        public void onRegState(OnRegStateParam prm) {
            Log.normal("pjsip","onRegState===> " + prm.getCode()+"  "+prm.getReason()+"  "+prm.getExpiration()+"  "+prm.toString());
            // A 200 with expiration -1, or a 401, 403 or 502, is reported as a login failure.
            // Every other code, including other errors, is reported as success.
            if (prm.getCode() == pjsip_status_code.PJSIP_SC_OK && prm.getExpiration() == -1) {
                sipCallListener.onLoginFailed();
            } else if (prm.getCode() == pjsip_status_code.PJSIP_SC_UNAUTHORIZED || prm.getCode() == pjsip_status_code.PJSIP_SC_FORBIDDEN || prm.getCode() == pjsip_status_code.PJSIP_SC_BAD_GATEWAY){
                sipCallListener.onLoginFailed();
            }else{
                sipCallListener.onLoginSuccess();
            }
        }
    }

    /**
     * Inner class whose callbacks read and clear the outer call field and use the static ep for
     * audio.
     */
    class Call extends org.pjsip.pjsua2.Call {
        Call(Account acc, int call_id) {
            super(acc, call_id);
        }

        @Override
        public void onCallState(OnCallStateParam prm) {
            try {
                // Once the field has been cleared, late callbacks are ignored. The listener always
                // receives the id of the field's call, not necessarily this object's.
                if (call == null) return;
                CallInfo ci = getInfo();
                pjsip_inv_state state = ci.getState();
                pjsip_status_code lastStatusCode = ci.getLastStatusCode();
                if ( state == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                    sipCallListener.onCallInitiated(call.getId());
                } else if ( state == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
                    sipCallListener.onCallRinging(call.getId());
                } else if ( state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    sipCallListener.onCallStarted(call.getId());
                } else if ( state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                    // On disconnect, 486 means busy. 480, 500 and 484 end the call as
                    // "not-available", and any other code ends it as "senderEnded".
                    if(lastStatusCode==pjsip_status_code.PJSIP_SC_BUSY_HERE){
                        sipCallListener.onCallBusy(call.getId());
                    } else if(lastStatusCode==pjsip_status_code.PJSIP_SC_TEMPORARILY_UNAVAILABLE
                            || lastStatusCode==pjsip_status_code.PJSIP_SC_INTERNAL_SERVER_ERROR
                            || lastStatusCode==pjsip_status_code.PJSIP_SC_ADDRESS_INCOMPLETE){
                        sipCallListener.onCallEnded(call.getId(),"not-available");
                    }else {
                        sipCallListener.onCallEnded(call.getId(),"senderEnded");
                    }
                    // The native call object is released once the call is disconnected. The call
                    // field is cleared if it refers to it.
                    delete();
                    if (call == this) call = null;
                }
                // lastStatusCode was read before delete, so logging it after the native object is
                // released still works.
                Log.normal("PJSIP_LOG","onCallState===> "+lastStatusCode.toString());
            } catch (  Exception e) {
                Log.exception(e);
            }
        }

        /**
         * Runs when media is negotiated or changes. Each audio stream that is active or held by
         * the remote side is connected in both directions to the sound devices.
         */
        @Override
        public void onCallMediaState(OnCallMediaStateParam prm) {
            CallInfo ci;
            try {
                ci = getInfo();
            } catch (  Exception e) {
                return;
            }
            CallMediaInfoVector cmiv = ci.getMedia();
            for (int i = 0; i < cmiv.size(); i++) {
                CallMediaInfo cmi = cmiv.get(i);
                if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                        (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
                                cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD))
                {
                    // Index i in the media info list lines up with getMedia(i), so the info
                    // describes the same stream that is typecast here.
                    AudioMedia am = AudioMedia.typecastFromMedia(getMedia(i));

                    try {
                        // connect ports
                        ep.audDevManager().getCaptureDevMedia().startTransmit(am);
                        if (am != null) {
                            am.startTransmit(ep.audDevManager().getPlaybackDevMedia());
                        }
                    } catch (  Exception e) {
                         Log.exception(e);
                    }
                }
            }
        }
    }
}
