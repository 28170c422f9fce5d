// Stand-in for com.macrovision.flexlm.HeartbeatListener of the proprietary FlexLM Java client
// (flexlm.jar, no public artifact): told when the connection to the licence server is retried.
package com.macrovision.flexlm;

public interface HeartbeatListener {
    void reconnectAttempted(HeartbeatEvent e);

    void reconnectFailed(HeartbeatEvent e);

    void reconnectSucceeded(HeartbeatEvent e);
}
