// Stand-in for the MoEngage Firebase module, which no registry here serves: push tokens and
// MoEngage payloads are accepted and dropped (there is no MoEngage service here).
package com.moengage.firebase;

import android.content.Context;

import java.util.Map;

public class MoEFireBaseHelper {
    private static final MoEFireBaseHelper INSTANCE = new MoEFireBaseHelper();

    public static MoEFireBaseHelper getInstance() {
        return INSTANCE;
    }

    public void passPushToken(Context context, String token) {
    }

    public void passPushPayload(Context context, Map<String, String> payload) {
    }
}
