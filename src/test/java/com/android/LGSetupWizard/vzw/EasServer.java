package com.android.LGSetupWizard.vzw;

import static com.android.LGSetupWizard.LoopbackHttps.find;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.android.LGSetupWizard.LoopbackHttps;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the carrier's order lookup, on loopback only: it checks the Basic credentials
 * and answers with the order stored for the request's IMSI.
 */
final class EasServer implements AutoCloseable {
    static final String HOST = "eas.carrier.example";
    /** Orders by IMSI: the reply's elements. */
    final Map<String, String> orders = new HashMap<>();

    private final String mAuth;
    private final LoopbackHttps mHost;

    EasServer(String user, String password) throws Exception {
        mAuth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(UTF_8));
        mHost = new LoopbackHttps(HOST, this::answer);
    }

    private String[] answer(String head, String body) {
        if (!head.startsWith("POST /eas-ws/EASSelfActivation/LookupOrder ")
                || !mAuth.equals(find(head, "^Authorization: ([^\r]*)"))) {
            return new String[] {"401 Unauthorized", ""};
        }
        String order = orders.get(find(body, "<imsi>(.*)</imsi>"));
        return new String[] {"200 OK", "<service><requestID>" + find(body, "<requestID>(.*)<")
                + "</requestID>" + (order == null ? "<orderFound>N</orderFound>" : order)
                + "</service>"};
    }

    @Override
    public void close() throws IOException {
        mHost.close();
    }
}
