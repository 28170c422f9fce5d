// Stand-in for com.macrovision.flexlm.Heartbeat of the proprietary FlexLM Java client
// (flexlm.jar, no public artifact): the keep-alive of a granted licence.
package com.macrovision.flexlm;

public interface Heartbeat {
    int getMinimumHeartbeatInterval();

    void setHeartbeatInterval(int seconds);

    void setRetryInterval(int seconds);

    void addHeartbeatListener(HeartbeatListener listener);
}
