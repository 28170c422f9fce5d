// Stand-in for com.macrovision.flexlm.ConnectionDataAdapter of the proprietary FlexLM Java client
// (flexlm.jar, no public artifact): a ConnectionData that leaves the heartbeat as it is.
package com.macrovision.flexlm;

public class ConnectionDataAdapter implements ConnectionData {
    public void initHeartbeat(Heartbeat hbt) throws FlexlmException {
    }
}
